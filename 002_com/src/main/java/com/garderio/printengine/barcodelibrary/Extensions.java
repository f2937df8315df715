package com.garderio.printengine.barcodelibrary;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <para><b>INTERNAL USE ONLY:</b>A list of extension methods for the library.</para>
 */
public class Extensions {
    /**
     * <para>INTERNAL USE ONLY: Getter for escape sequence dictionary</para>
     * @return map from escape sequence text to the character it stands for
     */
    public static synchronized LinkedHashMap<String, String> getEscapeSequenceDictionary(){
        if(EscapeSequenceDictionary != null){
            return EscapeSequenceDictionary;
        }

        EscapeSequenceDictionary = new LinkedHashMap<>();
        EscapeSequenceDictionary.put("{NUL}", "\u0000");
        EscapeSequenceDictionary.put("{SOH}", "\u0001");
        EscapeSequenceDictionary.put("{STX}", "\u0002");
        EscapeSequenceDictionary.put("{ETX}", "\u0003");
        EscapeSequenceDictionary.put("{EOT}", "\u0004");
        EscapeSequenceDictionary.put("{ENQ}", "\u0005");
        EscapeSequenceDictionary.put("{ACK}", "\u0006");
        EscapeSequenceDictionary.put("{BEL}", "\u0007");
        EscapeSequenceDictionary.put("{BS}", "\u0008");
        EscapeSequenceDictionary.put("{HT}", "\u0009");
        EscapeSequenceDictionary.put("{LF}", "\n");
        EscapeSequenceDictionary.put("{VT}", "\u000B");
        EscapeSequenceDictionary.put("{FF}", "\u000C");
        EscapeSequenceDictionary.put("{CR}", "\r");
        EscapeSequenceDictionary.put("{SO}", "\u000E");
        EscapeSequenceDictionary.put("{SI}", "\u000F");
        EscapeSequenceDictionary.put("{DLE}", "\u0010");
        EscapeSequenceDictionary.put("{DC1}", "\u0011");
        EscapeSequenceDictionary.put("{DC2}", "\u0012");
        EscapeSequenceDictionary.put("{DC3}", "\u0013");
        EscapeSequenceDictionary.put("{DC4}", "\u0014");
        EscapeSequenceDictionary.put("{NAK}", "\u0015");
        EscapeSequenceDictionary.put("{SYN}", "\u0016");
        EscapeSequenceDictionary.put("{ETB}", "\u0017");
        EscapeSequenceDictionary.put("{CAN}", "\u0018");
        EscapeSequenceDictionary.put("{EM}", "\u0019");
        EscapeSequenceDictionary.put("{SUB}", "\u001A");
        EscapeSequenceDictionary.put("{ESC}", "\u001B");
        EscapeSequenceDictionary.put("{FS}", "\u001C");
        EscapeSequenceDictionary.put("{GS}", "\u001D");
        EscapeSequenceDictionary.put("{RS}", "\u001E");
        EscapeSequenceDictionary.put("{US}", "\u001F");
        EscapeSequenceDictionary.put("{DEL}", "\u007F");
        EscapeSequenceDictionary.put("{SHIFT}", "\uFF00");
        EscapeSequenceDictionary.put("{FNC1}", "\uFF01");
        EscapeSequenceDictionary.put("{FNC2}", "\uFF02");
        EscapeSequenceDictionary.put("{FNC3}", "\uFF03");
        EscapeSequenceDictionary.put("{FNC4}", "\uFF04");
        EscapeSequenceDictionary.put("{START}", "\uFF98");
        EscapeSequenceDictionary.put("{STOP}", "\uFF99");
        EscapeSequenceDictionary.put("{STARTA}", "\uFF05");
        EscapeSequenceDictionary.put("{STARTB}", "\uFF06");
        EscapeSequenceDictionary.put("{STARTC}", "\uFF07");
        EscapeSequenceDictionary.put("{SWITCHA}", "\uFF08");
        EscapeSequenceDictionary.put("{SWITCHB}", "\uFF09");
        EscapeSequenceDictionary.put("{SWITCHC}", "\uFF0A");

        return EscapeSequenceDictionary;
    }
    private static LinkedHashMap<String, String> EscapeSequenceDictionary;

    /**
     * <para>INTERNAL USE ONLY: Replaces the string representations of escape sequences in a string with unicode representations of the control characters</para>
     * @param input  string containing escape sequences
     * @return string with escape sequences replaced by their unicode representations
     */
    public static String ReplaceEscapeSequences(String input){
        StringBuilder output = new StringBuilder(input);
        for(Map.Entry<String, String> entry : getEscapeSequenceDictionary().entrySet()) {
            int index = output.indexOf(entry.getKey());
            while(index != -1){
                output = output.replace(index, index+entry.getKey().length(), entry.getValue());
                // continue searching after the inserted character
                index = output.indexOf(entry.getKey(), index + entry.getValue().length());
            }
        }
        return output.toString();
    }

    /**
     * <para>INTERNAL USE ONLY: Removes escape sequences found in a string</para>
     * @param input string containing escape sequences
     * @return string with escape sequences removed
     */
    public static String RemoveEscapeSequences(String input){
        StringBuilder output = new StringBuilder(input);
        for(Map.Entry<String, String> entry : getEscapeSequenceDictionary().entrySet()) {
            int index = output.indexOf(entry.getKey());
            while(index != -1){
                output = output.replace(index, index+entry.getKey().length(), "");
                // nothing was inserted, so continue searching at the same position
                index = output.indexOf(entry.getKey(), index);
            }
        }
        return output.toString();
    }



    /**
     * <para>INTERNAL USE ONLY: Reverses a bit array.</para>
     * @param arrayToReverse bit set to reverse
     * @return  inverted array
     */
    public static BitSet Reverse(BitSet arrayToReverse) {
        BitSet reversed = new BitSet(arrayToReverse.length());

        for (int i = 0; i < arrayToReverse.length(); i++) {
            reversed.set(i, arrayToReverse.get(arrayToReverse.length() - i - 1));
        }

        return reversed;
    }

    /**
     * <para>INTERNAL USE ONLY:  Converts an unsigned integer to a bit set</para>
     * @param bitSet ignored; a new bit set is created
     * @param source unsigned integer data to convert to a bitset
     * @param length number of bits to represent
     * @return bitarray
     */
    public static BitSet FromUint(BitSet bitSet, int source, int length){
        bitSet = new BitSet(length);

        for(int b = 0; b < length; ++b){
            bitSet.set(b, ((source & (1 << b)) != 0));
            }
        return bitSet;
    }

    public static byte[] GetBytesForString(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
