/*
 * Encodes printer commands as raw bytes on a caller-supplied OutputStream. Each public static
 * method writes one complete command or record: usually an STX (0x02) byte, a command letter and
 * its arguments, or for the image-row methods a marker byte and a count. Numeric arguments go
 * through ConvertNum, which writes them as ASCII decimal digits, either at a fixed width with an
 * optional sign or at the width the value needs. The class keeps no state, so the caller alone
 * sets the order of commands. Each method catches IOException and only prints its message, so the
 * caller is not told of a failure and a command may be left half written.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.common.EndOfJobCutOption;

import java.io.IOException;
import java.io.OutputStream;

class VglStxCommands {

    /**
     * Does nothing for an empty name, and a null name throws NullPointerException from isEmpty,
     * which is not caught. Unlike SendLabelPartName, the name is written at its full length.
     */
    public static void SendPrintJobName(OutputStream stream, String printJobName) {
        if (!printJobName.isEmpty()) {
            // {STX}K{0}10{CR}
            byte[] buf = new byte[]{0x2, 0x4b, 0x0, 0xa};

            try {
                stream.write(buf, 0, buf.length);

                int length = printJobName.length();
                char[] chars = printJobName.toCharArray();
                for (int i = 0; i < length; i++) {
                    // Casting each char to byte keeps only its low 8 bits, so a character above
                    // 0xFF is not sent as its code point.
                    stream.write((byte) chars[i]);
                }

                // The carriage return closes the name field.
                stream.write(0xD);

            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public static void SendLabelPartName(OutputStream stream, String labelPartName) {
        if (!labelPartName.isEmpty()) {
            // {STX}K{0}9<name, at most 10 chars>{CR}
            byte[] buf = new byte[]{0x02, 0x4B, 0x00, 0x09};
            try {
                stream.write(buf, 0, buf.length);

                // Caps the name at 10 characters, so "ShippingLabel01" sends only "ShippingLa".
                int length = Math.min(labelPartName.length(), 10);
                char[] chars = labelPartName.toCharArray();
                for (int i = 0; i < length; i++) {
                    stream.write((byte) chars[i]);
                }

                stream.write(0xD);

            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public static void SendLabelPageSize(OutputStream stream, int pageWidth, int pageLength) {
        // {STX}K{0}12{<x><y><x><y>}
        byte[] buf = new byte[]{0x02, 0x4B, 0x00, 0x0C};
        try {
            stream.write(buf, 0, buf.length);

            byte[] numberBytes = new byte[4];

            // Page Width
            ConvertNum(numberBytes, 4, pageWidth, false, false, true, 10);
            stream.write(numberBytes, 0, 4);

            // Page Height
            ConvertNum(numberBytes, 4, pageLength, false, false, true, 10);
            stream.write(numberBytes, 0, 4);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public static void SendLabelPrintableRegionOffset(OutputStream stream, int xOffset, int yOffset) {
        // {STX}K{0}14{<x><y><x><y>}
        byte[] buf = new byte[]{0x02, 0x4B, 0x00, 0x0E};
        try {
            stream.write(buf, 0, buf.length);

            byte[] numberBytes = new byte[4];

            // xOffset
            ConvertNum(numberBytes, 4, xOffset, false, false, true, 10);
            stream.write(numberBytes, 0, 4);

            // yOffset
            ConvertNum(numberBytes, 4, yOffset, false, false, true, 10);
            stream.write(numberBytes, 0, 4);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public static void SendSTXp(OutputStream stream, int value){
        // {STX}p000
        byte[] buf = new byte[]{0x02, 0x70};
        try {
            stream.write(buf, 0, buf.length);
            byte[] valueBytes = new byte[3];
            // With numsize 2 and the sign flag set, ConvertNum fills three bytes: the sign, then
            // two digits. So 7 becomes "+07" and -12 becomes "-12", which is why the buffer size
            // and the write length are both 3.
            ConvertNum(valueBytes, 2, value, true, false, true, 10);
            stream.write(valueBytes, 0, 3);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendSTXo(OutputStream stream, int value){
        // {STX}o000
        byte[] buf = new byte[]{0x02, 0x6F};
        try {
            stream.write(buf, 0, buf.length);
            byte[] valueBytes = new byte[3];
            // Uses the same signed three-byte argument layout as SendSTXp.
            ConvertNum(valueBytes, 2, value, true, false, true, 10);
            stream.write(valueBytes, 0, 3);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendSTXO(OutputStream stream, int value){
        // {STX}O000
        byte[] buf = new byte[]{0x02, 0x4F};
        try {
            stream.write(buf, 0, buf.length);
            byte[] valueBytes = new byte[3];
            ConvertNum(valueBytes, 2, value, true, false, true, 10);
            stream.write(valueBytes, 0, 3);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendSTXb(OutputStream stream, int value){
        // {STX}b000
        byte[] buf = new byte[]{0x02, 0x62};
        try {
            stream.write(buf, 0, buf.length);
            byte[] valueBytes = new byte[3];
            ConvertNum(valueBytes, 2, value, true, false, true, 10);
            stream.write(valueBytes, 0, 3);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Sends a two-byte command with no argument, and SendSTXQ, SendSTXa and SendSTXG have the same
     * form.
     */
    public static void SendSTXA(OutputStream stream){
        // {STX}A
        byte[] buf = new byte[]{0x02, 0x41};
        try {
            stream.write(buf, 0, buf.length);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendSTXQ(OutputStream stream){
        // {STX}Q
        byte[] buf = new byte[]{0x02, 0x51};
        try {
            stream.write(buf, 0, buf.length);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendSTXa(OutputStream stream){
        // {STX}a
        byte[] buf = new byte[]{0x02, 0x61};
        try {
            stream.write(buf, 0, buf.length);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendSTXG(OutputStream stream){
        // {STX}G
        byte[] buf = new byte[]{0x02, 0x47};
        try {
            stream.write(buf, 0, buf.length);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendSTXI(OutputStream stream, int id){
        // {STX}IBUlbl{id}{CR}
        byte[] buf = new byte[]{0x02, 0x49, 0x42, 0x55, 0x6C, 0x62, 0x6C};
        try {
            stream.write(buf, 0, buf.length);
            byte[] idBytes = new byte[10];
            // Passing numsize 0 makes ConvertNum use as many digits as the id needs, with no
            // padding, so 42 gives "42" and a length of 2. Ten bytes are enough for the largest
            // positive int.
            int length = ConvertNum(idBytes, 0, id, false, false, true, 10);
            stream.write(idBytes, 0, length);
            stream.write(0xD);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public static void SendStxM(OutputStream stream, EndOfJobCutOption endOfJobCutOption){
        // {STX}M<cut mode>
        // Cut Mode:
        // ‘0’: at end of job,
        // ‘1’: at end of part,
        // ‘2’: never

        byte[] buf = new byte[]{0x02, 0x4D};

        try {
            stream.write(buf, 0, buf.length);
            // The cut mode goes out as a raw byte 0, 1 or 2, not as an ASCII digit. An option that
            // none of the branches below matches, including null, keeps 0.
            int cutMode = 0;

            if (endOfJobCutOption == EndOfJobCutOption.EndOfLabel){
                cutMode = 1;
            }
            else if (endOfJobCutOption == EndOfJobCutOption.EndOfJob){
                cutMode = 0;
            }
            else if(endOfJobCutOption == EndOfJobCutOption.Never){
                cutMode = 2;
            }

            stream.write(cutMode);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }



    }

    public static void SendStxW(OutputStream stream, boolean status){
        byte[] buf = new byte[]{0x02, 0x57};
        try {
            stream.write(buf, 0, buf.length);
            // Writes the raw byte 0 or 1, not an ASCII digit.
            int enable = 0;
            if(status){
                enable = 1;
            }

            stream.write(enable);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendStxD(OutputStream stream, int dotsPerMilimeter){
        // {STX}D 0000
        byte[] buf = new byte[]{0x02, 0x44};
        try {
            stream.write(buf, 0, buf.length);
            byte[] dotsPerMilimeterBytes = new byte[5];
            // Four digits plus a sign fill all five bytes, so 12 becomes "+0012". ConvertNum
            // returns 5, so the whole buffer is sent.
            int length = ConvertNum(dotsPerMilimeterBytes, 4, dotsPerMilimeter, true, false, true, 10);
            stream.write(dotsPerMilimeterBytes, 0, length);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendStxC(OutputStream stream, int copies){
        // {STX}C 0000
        byte[] buf = new byte[]{0x02, 0x43};
        try {
            stream.write(buf, 0, buf.length);
            byte[] bytes = new byte[5];
            // Uses the same layout as SendStxD. A count above 9999 keeps only its last four
            // digits, so 12345 sends "+2345".
            int length = ConvertNum(bytes, 4, copies, true, false, true, 10);
            stream.write(bytes, 0, length);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendStxc(OutputStream stream, boolean smartLabelSensor){
        // {STX}c<0|1>
        byte[] buf = new byte[]{0x02, 0x63};
        try {
            stream.write(buf, 0, buf.length);
            int i = 0;
            if(smartLabelSensor){
                i = 1;
            }

            // Writes the raw byte 0 or 1 after the command letter.
            stream.write((byte) i);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendXCURS(OutputStream stream, int value)
    {
        // !XCURS
        byte[] buf = new byte[]{0x58};

        try {
            stream.write(buf, 0, buf.length);
            // Sends the position as 16 bits, low byte first, and drops any bits above 16. For
            // example, 300 (0x012C) writes 0x2C and then 0x01.
            stream.write((byte) value);
            stream.write((byte)(value >> 8));
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }


    }

    public static void SendYCURS(OutputStream stream, int value)
    {
        // !YCURS
        byte[] buf = new byte[]{0x59};

        try {
            stream.write(buf, 0, buf.length);
            // Uses the same low-byte-first 16-bit layout as SendXCURS.
            stream.write((byte) value);
            stream.write((byte)(value >> 8));
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }


    }

    public static void SendSTXITerminator(OutputStream stream) {
        // <0xFF><0xFF><CR>
        byte[] buf = new byte[]{(byte)0xFF, (byte)0xFF, 0xD};

        try {
            stream.write(buf, 0, buf.length);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    public static void SendPrintJobNameEnd(OutputStream stream, String printJobName) {
        // {STX}K{0}11
        if (printJobName.toCharArray().length > 0) {
            byte[] buf = new byte[]{0x02, 0x4b, 0x00, 0x0b};
            try {
                stream.write(buf, 0, buf.length);
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }

        }
    }

    /**
     * The length goes out as a single byte, so only values 0 to 255 are carried intact. The dots
     * array must hold offset plus length bytes, or the write throws an unchecked exception that is
     * not caught here.
     */
    public static void SendDotRow(OutputStream stream, byte[] dots, int offset, int length) {

        // set one pixel/dot mode
        // {<0x80>}<length><dots>
        byte[] buf = new byte[]{(byte)0x80};

        try {
            stream.write(buf, 0, 1);

            stream.write((byte) length);
            stream.write(dots, offset, length);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Writes only the 0x81 marker and a one-byte count, with no row data.
     */
    public static void SendRleRow(OutputStream stream, int length)
    {
        // set run-length encoded mode

        byte[] buf = new byte[]{(byte)0x81};

        try {
            stream.write(buf, 0, buf.length);

            stream.write((byte) length);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public static void SendLineRepeat(OutputStream stream, int repCount)
    {
        // Two zero bytes and 0xFF come before the repeat count, and only the low 8 bits of
        // repCount are sent.
        byte[] buf = new byte[]{(byte)0x00,(byte)0x00,(byte)0xff};

        try {
            stream.write(buf, 0, buf.length);

            stream.write((byte) repCount);

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }


    /// <sum>
    /// Convert a number in a byte array.
    /// </sum>
    /// <param name="numarray">Resultant number.</param>
    /// <param name="numsize">Number of digits to write; 0 to use as many as the number needs.</param>
    /// <param name="number">Number to convert.</param>
    /// <param name="sign">True to enable sign prefix.</param>
    /// <param name="reverse">True to write the least significant digit first.</param>
    /// <param name="ascii">True to write digits as ASCII characters.</param>
    /// <param name="radix">Base.</param>
    /// <returns>Returns the number of bytes written.</returns>
    private static int ConvertNum(byte[] numarray, int numsize, int number, boolean sign, boolean reverse, boolean ascii, int radix)
    {
        int nlen = 0;
        int pos = 0;
        int zc = 0;
        int inc;
        if (ascii)
        {
            // Adding 0x30 turns the digit values 0 to 9 into ASCII '0' to '9'. With ascii false,
            // the raw digit values are stored instead.
            zc = 0x30;
        }
        if (sign)
        {
            if (number < 0)
            {
                numarray[pos] = (byte)'-';
                number = -number;
            }
            else numarray[pos] = (byte)'+';
            // Digits start after the sign byte, and nlen makes the sign count toward the returned
            // length.
            pos = 1;
            nlen = 1;
        }
        if (numsize == 0)
        {
            if (number == 0)
            {
                numsize = 1;
            }
            else
            {
                // Counts digits by repeated division. For example, 305 in base 10 divides three
                // times before reaching 0, so numsize becomes 3.
                for (int tmp = number; tmp != 0; tmp /= radix)
                {
                    numsize++;
                }
            }
        }
        if (reverse)
        {
            inc = 1;
        }
        else
        {
            // Without reverse, writing starts at the last digit slot and moves left, so the most
            // significant digit ends up first. With a sign and numsize 4, writing starts at index
            // 4.
            pos = numsize - 1 + pos;
            inc = -1;
        }
        for (int i = 0; i < numsize; i++)
        {
            // Each pass stores number modulo radix and then divides that digit away. After numsize
            // passes any higher digits are discarded, and a smaller value is padded with zeros: 25
            // with numsize 4 fills "0025" from right to left.
            int dgs = number / radix;
            numarray[pos] = (byte)(number - dgs * radix + zc);
            number = dgs;
            pos += inc;
        }
        // The result is the sign byte, if any, plus the digit count, which is the number of bytes
        // the callers then write.
        return nlen + numsize;
    }

}
