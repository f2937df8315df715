/*
 * Turns Code 128 text into a linear barcode model built from 11-module symbol segments and a
 * 13-module stop pattern. validate checks the extracted text against a regex for the table the
 * Extractor reports, then runs the base check. encode maps characters to symbol values in one of
 * two ways: through TableA, TableB or TableC for a fixed table, or through EncodingParser runs
 * when the table is Auto. It then adds start values and turns each value up to 105 into a segment
 * via EncodingTable. Check digits come from the reflected method passed to encode and go where 153
 * markers stood or at the end. The static tables are shared by all instances and are not changed
 * in this file.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.linear.LinearEncoder;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Code128Encoder extends LinearEncoder {
    /**
     * Maps each character allowed in table A to its symbol value. Reading the nesting from the
     * inside, the n-th character listed sits in the putEntry call numbered n. SPACE through _ sit
     * in calls 0 to 63, NUL through US in 64 to 95, and the ten #-marked characters in 96 to 105.
     * 65432 sits in call 152, and the outer put stores 65433 with 153.
     */
    public static Map<Character, Integer> TableA = new HashMap<Character, Integer>(){{
        put(Code128MapEntryA.putEntry(152, this, Code128MapEntryA.putEntry(105, this, Code128MapEntryA.putEntry(104, this, Code128MapEntryA.putEntry(103, this, Code128MapEntryA.putEntry(102, this, Code128MapEntryA.putEntry(101, this, Code128MapEntryA.putEntry(100, this, Code128MapEntryA.putEntry(99, this, Code128MapEntryA.putEntry(98, this, Code128MapEntryA.putEntry(97, this, Code128MapEntryA.putEntry(96, this, Code128MapEntryA.putEntry(95, this, Code128MapEntryA.putEntry(94, this, Code128MapEntryA.putEntry(93, this, Code128MapEntryA.putEntry(92, this, Code128MapEntryA.putEntry(91, this, Code128MapEntryA.putEntry(90, this, Code128MapEntryA.putEntry(89, this, Code128MapEntryA.putEntry(88, this, Code128MapEntryA.putEntry(87, this, Code128MapEntryA.putEntry(86, this, Code128MapEntryA.putEntry(85, this, Code128MapEntryA.putEntry(84, this, Code128MapEntryA.putEntry(83, this, Code128MapEntryA.putEntry(82, this, Code128MapEntryA.putEntry(81, this, Code128MapEntryA.putEntry(80, this, Code128MapEntryA.putEntry(79, this, Code128MapEntryA.putEntry(78, this, Code128MapEntryA.putEntry(77, this, Code128MapEntryA.putEntry(76, this, Code128MapEntryA.putEntry(75, this, Code128MapEntryA.putEntry(74, this, Code128MapEntryA.putEntry(73, this, Code128MapEntryA.putEntry(72, this, Code128MapEntryA.putEntry(71, this, Code128MapEntryA.putEntry(70, this, Code128MapEntryA.putEntry(69, this, Code128MapEntryA.putEntry(68, this, Code128MapEntryA.putEntry(67, this, Code128MapEntryA.putEntry(66, this, Code128MapEntryA.putEntry(65, this, Code128MapEntryA.putEntry(64, this, Code128MapEntryA.putEntry(63, this, Code128MapEntryA.putEntry(62, this, Code128MapEntryA.putEntry(61, this, Code128MapEntryA.putEntry(60, this, Code128MapEntryA.putEntry(59, this, Code128MapEntryA.putEntry(58, this, Code128MapEntryA.putEntry(57, this, Code128MapEntryA.putEntry(56, this, Code128MapEntryA.putEntry(55, this, Code128MapEntryA.putEntry(54, this, Code128MapEntryA.putEntry(53, this, Code128MapEntryA.putEntry(52, this, Code128MapEntryA.putEntry(51, this, Code128MapEntryA.putEntry(50, this, Code128MapEntryA.putEntry(49, this, Code128MapEntryA.putEntry(48, this, Code128MapEntryA.putEntry(47, this, Code128MapEntryA.putEntry(46, this, Code128MapEntryA.putEntry(45, this, Code128MapEntryA.putEntry(44, this, Code128MapEntryA.putEntry(43, this, Code128MapEntryA.putEntry(42, this, Code128MapEntryA.putEntry(41, this, Code128MapEntryA.putEntry(40, this, Code128MapEntryA.putEntry(39, this, Code128MapEntryA.putEntry(38, this, Code128MapEntryA.putEntry(37, this, Code128MapEntryA.putEntry(36, this, Code128MapEntryA.putEntry(35, this, Code128MapEntryA.putEntry(34, this, Code128MapEntryA.putEntry(33, this, Code128MapEntryA.putEntry(32, this, Code128MapEntryA.putEntry(31, this, Code128MapEntryA.putEntry(30, this, Code128MapEntryA.putEntry(29, this, Code128MapEntryA.putEntry(28, this, Code128MapEntryA.putEntry(27, this, Code128MapEntryA.putEntry(26, this, Code128MapEntryA.putEntry(25, this, Code128MapEntryA.putEntry(24, this, Code128MapEntryA.putEntry(23, this, Code128MapEntryA.putEntry(22, this, Code128MapEntryA.putEntry(21, this, Code128MapEntryA.putEntry(20, this, Code128MapEntryA.putEntry(19, this, Code128MapEntryA.putEntry(18, this, Code128MapEntryA.putEntry(17, this, Code128MapEntryA.putEntry(16, this, Code128MapEntryA.putEntry(15, this, Code128MapEntryA.putEntry(14, this, Code128MapEntryA.putEntry(13, this, Code128MapEntryA.putEntry(12, this, Code128MapEntryA.putEntry(11, this, Code128MapEntryA.putEntry(10, this, Code128MapEntryA.putEntry(9, this, Code128MapEntryA.putEntry(8, this, Code128MapEntryA.putEntry(7, this, Code128MapEntryA.putEntry(6, this, Code128MapEntryA.putEntry(5, this, Code128MapEntryA.putEntry(4, this, Code128MapEntryA.putEntry(3, this, Code128MapEntryA.putEntry(2, this, Code128MapEntryA.putEntry(1, this, Code128MapEntryA.putEntry(0, this, /* SPACE */ (char)32, /* ! */ (char)33), /* " */ (char)34), /* # */ (char)35), /* $ */ (char)36), /* % */ (char)37), /* & */ (char)38), /* ' */ (char)39), /* ( */ (char)40), /* ) */ (char)41), /* * */ (char)42), /* + */ (char)43), /* , */ (char)44), /* - */ (char)45), /* . */ (char)46), /* / */ (char)47), /* 0 */ (char)48), /* 1 */ (char)49), /* 2 */ (char)50), /* 3 */ (char)51), /* 4 */ (char)52), /* 5 */ (char)53), /* 6 */ (char)54), /* 7 */ (char)55), /* 8 */ (char)56), /* 9 */ (char)57), /* : */ (char)58), /* ; */ (char)59), /* < */ (char)60), /* = */ (char)61), /* > */ (char)62), /* ? */ (char)63), /* @ */ (char)64), /* A */ (char)65), /* B */ (char)66), /* C */ (char)67), /* D */ (char)68), /* E */ (char)69), /* F */ (char)70), /* G */ (char)71), /* H */ (char)72), /* I */ (char)73), /* J */ (char)74), /* K */ (char)75), /* L */ (char)76), /* M */ (char)77), /* N */ (char)78), /* O */ (char)79), /* P */ (char)80), /* Q */ (char)81), /* R */ (char)82), /* S */ (char)83), /* T */ (char)84), /* U */ (char)85), /* V */ (char)86), /* W */ (char)87), /* X */ (char)88), /* Y */ (char)89), /* Z */ (char)90), /* [ */ (char)91), /* \ */ (char)92), /* ] */ (char)93), /* ^ */ (char)94), /* _ */ (char)95), /* NUL */ (char)0), /* SOH */ (char)1), /* STX */ (char)2), /* ETX */ (char)3), /* EOT */ (char)4), /* ENQ */ (char)5), /* ACK */ (char)6), /* BEL */ (char)7), /* BS */ (char)8), /* HT */ (char)9), /* LF */ (char)10), /* VT */ (char)11), /* FF */ (char)12), /* CR */ (char)13), /* SO */ (char)14), /* SI */ (char)15), /* DLE */ (char)16), /* DC1 */ (char)17), /* DC2 */ (char)18), /* DC3 */ (char)19), /* DC4 */ (char)20), /* NAK */ (char)21), /* SYN */ (char)22), /* ETB */ (char)23), /* CAN */ (char)24), /* EM */ (char)25), /* SUB */ (char)26), /* ESC */ (char)27), /* FS */ (char)28), /* GS */ (char)29), /* RS */ (char)30), /* US */ (char)31), /* #1 */ (char)65283), /* #2 */ (char)65282), /* #3 */ (char)65296), /* #4 */ (char)65290), /* #5 */ (char)65289), /* #6 */ (char)65284), /* #7 */ (char)65281), /* #8 */ (char)65285), /* #9 */ (char)65286), /* #10 */ (char)65287), (char)65432), (char)65433), 153);

    }};

    /**
     * Same layout as TableA, with SPACE through DEL in calls 0 to 95. The #-marked characters
     * differ in two places: 65284 is in call 100 here but 101 in TableA, and 65289 appears only in
     * TableA while 65288 appears only here.
     */
    public static Map<Character, Integer> TableB = new HashMap<Character, Integer>(){{
        put(Code128MapEntryB.putEntry(152, this, Code128MapEntryB.putEntry(105, this, Code128MapEntryB.putEntry(104, this, Code128MapEntryB.putEntry(103, this, Code128MapEntryB.putEntry(102, this, Code128MapEntryB.putEntry(101, this, Code128MapEntryB.putEntry(100, this, Code128MapEntryB.putEntry(99, this, Code128MapEntryB.putEntry(98, this, Code128MapEntryB.putEntry(97, this, Code128MapEntryB.putEntry(96, this, Code128MapEntryB.putEntry(95, this, Code128MapEntryB.putEntry(94, this, Code128MapEntryB.putEntry(93, this, Code128MapEntryB.putEntry(92, this, Code128MapEntryB.putEntry(91, this, Code128MapEntryB.putEntry(90, this, Code128MapEntryB.putEntry(89, this, Code128MapEntryB.putEntry(88, this, Code128MapEntryB.putEntry(87, this, Code128MapEntryB.putEntry(86, this, Code128MapEntryB.putEntry(85, this, Code128MapEntryB.putEntry(84, this, Code128MapEntryB.putEntry(83, this, Code128MapEntryB.putEntry(82, this, Code128MapEntryB.putEntry(81, this, Code128MapEntryB.putEntry(80, this, Code128MapEntryB.putEntry(79, this, Code128MapEntryB.putEntry(78, this, Code128MapEntryB.putEntry(77, this, Code128MapEntryB.putEntry(76, this, Code128MapEntryB.putEntry(75, this, Code128MapEntryB.putEntry(74, this, Code128MapEntryB.putEntry(73, this, Code128MapEntryB.putEntry(72, this, Code128MapEntryB.putEntry(71, this, Code128MapEntryB.putEntry(70, this, Code128MapEntryB.putEntry(69, this, Code128MapEntryB.putEntry(68, this, Code128MapEntryB.putEntry(67, this, Code128MapEntryB.putEntry(66, this, Code128MapEntryB.putEntry(65, this, Code128MapEntryB.putEntry(64, this, Code128MapEntryB.putEntry(63, this, Code128MapEntryB.putEntry(62, this, Code128MapEntryB.putEntry(61, this, Code128MapEntryB.putEntry(60, this, Code128MapEntryB.putEntry(59, this, Code128MapEntryB.putEntry(58, this, Code128MapEntryB.putEntry(57, this, Code128MapEntryB.putEntry(56, this, Code128MapEntryB.putEntry(55, this, Code128MapEntryB.putEntry(54, this, Code128MapEntryB.putEntry(53, this, Code128MapEntryB.putEntry(52, this, Code128MapEntryB.putEntry(51, this, Code128MapEntryB.putEntry(50, this, Code128MapEntryB.putEntry(49, this, Code128MapEntryB.putEntry(48, this, Code128MapEntryB.putEntry(47, this, Code128MapEntryB.putEntry(46, this, Code128MapEntryB.putEntry(45, this, Code128MapEntryB.putEntry(44, this, Code128MapEntryB.putEntry(43, this, Code128MapEntryB.putEntry(42, this, Code128MapEntryB.putEntry(41, this, Code128MapEntryB.putEntry(40, this, Code128MapEntryB.putEntry(39, this, Code128MapEntryB.putEntry(38, this, Code128MapEntryB.putEntry(37, this, Code128MapEntryB.putEntry(36, this, Code128MapEntryB.putEntry(35, this, Code128MapEntryB.putEntry(34, this, Code128MapEntryB.putEntry(33, this, Code128MapEntryB.putEntry(32, this, Code128MapEntryB.putEntry(31, this, Code128MapEntryB.putEntry(30, this, Code128MapEntryB.putEntry(29, this, Code128MapEntryB.putEntry(28, this, Code128MapEntryB.putEntry(27, this, Code128MapEntryB.putEntry(26, this, Code128MapEntryB.putEntry(25, this, Code128MapEntryB.putEntry(24, this, Code128MapEntryB.putEntry(23, this, Code128MapEntryB.putEntry(22, this, Code128MapEntryB.putEntry(21, this, Code128MapEntryB.putEntry(20, this, Code128MapEntryB.putEntry(19, this, Code128MapEntryB.putEntry(18, this, Code128MapEntryB.putEntry(17, this, Code128MapEntryB.putEntry(16, this, Code128MapEntryB.putEntry(15, this, Code128MapEntryB.putEntry(14, this, Code128MapEntryB.putEntry(13, this, Code128MapEntryB.putEntry(12, this, Code128MapEntryB.putEntry(11, this, Code128MapEntryB.putEntry(10, this, Code128MapEntryB.putEntry(9, this, Code128MapEntryB.putEntry(8, this, Code128MapEntryB.putEntry(7, this, Code128MapEntryB.putEntry(6, this, Code128MapEntryB.putEntry(5, this, Code128MapEntryB.putEntry(4, this, Code128MapEntryB.putEntry(3, this, Code128MapEntryB.putEntry(2, this, Code128MapEntryB.putEntry(1, this, Code128MapEntryB.putEntry(0, this, /* SPACE */ (char)32, /* ! */ (char)33), /* " */ (char)34), /* # */ (char)35), /* $ */ (char)36), /* % */ (char)37), /* & */ (char)38), /* ' */ (char)39), /* ( */ (char)40), /* ) */ (char)41), /* * */ (char)42), /* + */ (char)43), /* , */ (char)44), /* - */ (char)45), /* . */ (char)46), /* / */ (char)47), /* 0 */ (char)48), /* 1 */ (char)49), /* 2 */ (char)50), /* 3 */ (char)51), /* 4 */ (char)52), /* 5 */ (char)53), /* 6 */ (char)54), /* 7 */ (char)55), /* 8 */ (char)56), /* 9 */ (char)57), /* : */ (char)58), /* ; */ (char)59), /* < */ (char)60), /* = */ (char)61), /* > */ (char)62), /* ? */ (char)63), /* @ */ (char)64), /* A */ (char)65), /* B */ (char)66), /* C */ (char)67), /* D */ (char)68), /* E */ (char)69), /* F */ (char)70), /* G */ (char)71), /* H */ (char)72), /* I */ (char)73), /* J */ (char)74), /* K */ (char)75), /* L */ (char)76), /* M */ (char)77), /* N */ (char)78), /* O */ (char)79), /* P */ (char)80), /* Q */ (char)81), /* R */ (char)82), /* S */ (char)83), /* T */ (char)84), /* U */ (char)85), /* V */ (char)86), /* W */ (char)87), /* X */ (char)88), /* Y */ (char)89), /* Z */ (char)90), /* [ */ (char)91), /* \ */ (char)92), /* ] */ (char)93), /* ^ */ (char)94), /* _ */ (char)95), /* ` */ (char)96), /* a */ (char)97), /* b */ (char)98), /* c */ (char)99), /* d */ (char)100), /* e */ (char)101), /* f */ (char)102), /* g */ (char)103), /* h */ (char)104), /* i */ (char)105), /* j */ (char)106), /* k */ (char)107), /* l */ (char)108), /* m */ (char)109), /* n */ (char)110), /* o */ (char)111), /* p */ (char)112), /* q */ (char)113), /* r */ (char)114), /* s */ (char)115), /* t */ (char)116), /* u */ (char)117), /* v */ (char)118), /* w */ (char)119), /* x */ (char)120), /* y */ (char)121), /* z */ (char)122), /* { */ (char)123), /* | */ (char)124), /* } */ (char)125), /* ~ */ (char)126), /* DEL */ (char)127), /* #1 */ (char)65283), /* #2 */ (char)65282), /* #3 */ (char)65296), /* #4 */ (char)65290), /* #5 */ (char)65284), /* #6 */ (char)65288), /* #7 */ (char)65281), /* #8 */ (char)65285), /* #9 */ (char)65286), /* #10 */ (char)65287), (char)65432), (char)65433), 153);
    }};

    /**
     * Holds only the non-digit characters allowed in table C. Digits are not keys; both GetValues
     * methods read them as two-digit numbers 00 to 99. GetValues(String, Map) takes any character
     * missing here as the first of such a pair.
     */
    public static Map<Character, Integer> TableC = new HashMap<Character, Integer>(){{
        put((char)65289, 100);
        put((char)65288, 101);
        put((char)65281, 102);
        put((char)65285, 103);
        put((char)65286, 104);
        put((char)65287, 105);
        put((char)65432, 152);
        put((char)65433, 153);
    }};

    /**
     * A whole-string pattern handed to the base encoder: ASCII 0 to 127 plus U+FF00 to U+FF0A,
     * U+FF98 and U+FF99. The star lets an empty string match, and the mapped value is null.
     */
    public static Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^[\\x00-\\x7F\\uff00-\\uff0a\\uff98\\uff99]*$", null);
    }};

    /**
     * Closes every barcode that encode builds, and the same instance is added to each model. It is
     * 13 modules long, two more than a data symbol.
     */
    public static Segment StopSegment = new Segment(SegmentType.Guard, (byte)13, 0b1100011101011);
    /**
     * Reads only the first character and uses its char code as the symbol value, which is the
     * index into EncodingTable, so encode passes one-character substrings. A code above 105 falls
     * outside the table.
     */
    private static Segment CreateCheckDigitSegment(String checkDigit) {
        if (!checkDigit.isEmpty()) {
            char c = checkDigit.charAt(0);
            return new Segment(SegmentType.Data, (byte)11, EncodingTable[c]);
        }

        // An empty string has no value to encode; a null string fails earlier, at isEmpty.
        throw new IllegalArgumentException("input is null or empty");
    }

    /**
     * Patterns for the 106 symbols, indexed by symbol value 0 to 105, each read as 11 bits. The
     * labels name the TableA character that has that value: 64 to 95 are the control characters,
     * and 96 to 105 are the #-marked specials.
     */
    public static int[] EncodingTable = new int[] {
        ///SPACE///
        0b11011001100,
        ///!///
        0b11001101100,
        ///"///
        0b11001100110,
        ///#///
        0b10010011000,
        ///$///
        0b10010001100,
        ///%///
        0b10001001100,
        ///&///
        0b10011001000,
        ///'///
        0b10011000100,
        ///(///
        0b10001100100,
        ///)///
        0b11001001000,
        ///*///
        0b11001000100,
        ///+///
        0b11000100100,
        ///,///
        0b10110011100,
        ///-///
        0b10011011100,
        ///.///
        0b10011001110,
        ///////
        0b10111001100,
        ///0///
        0b10011101100,
        ///1///
        0b10011100110,
        ///2///
        0b11001110010,
        ///3///
        0b11001011100,
        ///4///
        0b11001001110,
        ///5///
        0b11011100100,
        ///6///
        0b11001110100,
        ///7///
        0b11101101110,
        ///8///
        0b11101001100,
        ///9///
        0b11100101100,
        ///:///
        0b11100100110,
        ///;///
        0b11101100100,
        ///<///
        0b11100110100,
        ///=///
        0b11100110010,
        ///>///
        0b11011011000,
        ///?///
        0b11011000110,
        ///@///
        0b11000110110,
        ///A///
        0b10100011000,
        ///B///
        0b10001011000,
        ///C///
        0b10001000110,
        ///D///
        0b10110001000,
        ///E///
        0b10001101000,
        ///F///
        0b10001100010,
        ///G///
        0b11010001000,
        ///H///
        0b11000101000,
        ///I///
        0b11000100010,
        ///J///
        0b10110111000,
        ///K///
        0b10110001110,
        ///L///
        0b10001101110,
        ///M///
        0b10111011000,
        ///N///
        0b10111000110,
        ///O///
        0b10001110110,
        ///P///
        0b11101110110,
        ///Q///
        0b11010001110,
        ///R///
        0b11000101110,
        ///S///
        0b11011101000,
        ///T///
        0b11011100010,
        ///U///
        0b11011101110,
        ///V///
        0b11101011000,
        ///W///
        0b11101000110,
        ///X///
        0b11100010110,
        ///Y///
        0b11101101000,
        ///Z///
        0b11101100010,
        ///[///
        0b11100011010,
        ///\///
        0b11101111010,
        ///]///
        0b11001000010,
        ///^///
        0b11110001010,
        ///_///
        0b10100110000,
        ///NUL/// 00
        0b10100001100,
        ///SOH/// 01
        0b10010110000,
        ///STX/// 02
        0b10010000110,
        ///ETX/// 03
        0b10000101100,
        ///EOT/// 04
        0b10000100110,
        ///ENQ/// 05
        0b10110010000,
        ///ACK/// 06
        0b10110000100,
        ///BEL/// 07
        0b10011010000,
        ///BS/// 08
        0b10011000010,
        ///HT/// 09
        0b10000110100,
        ///LF/// 0A
        0b10000110010,
        ///VT/// 0B
        0b11000010010,
        ///FF/// 0C
        0b11001010000,
        ///CR/// 0D
        0b11110111010,
        ///SO/// 0E
        0b11000010100,
        ///SI/// 0F
        0b10001111010,
        ///DLE/// 10
        0b10100111100,
        ///DC1/// 11
        0b10010111100,
        ///DC2/// 12
        0b10010011110,
        ///DC3/// 13
        0b10111100100,
        ///DC4/// 14
        0b10011110100,
        ///NAK/// 15
        0b10011110010,
        ///SYN/// 16
        0b11110100100,
        ///ETB/// 17
        0b11110010100,
        ///CAN/// 18
        0b11110010010,
        ///EM/// 19
        0b11011011110,
        ///SUB/// 1A
        0b11011110110,
        ///ESC/// 1B
        0b11110110110,
        ///FS/// 1C
        0b10101111000,
        ///GS/// 1D
        0b10100011110,
        ///RS/// 1E
        0b10001011110,
        ///US/// 1F
        0b10111101000,
        ///#1///
        0b10111100010,
        ///#2///
        0b11110101000,
        ///#3///
        0b11110100010,
        ///#4/// CODE C
        0b10111011110,
        ///#5/// CODE B
        0b10111101110,
        ///#6/// CODE A
        0b11101011110,
        ///#7///
        0b11110101110,
        ///#8/// START A
        0b11010000100,
        ///#9/// START B
        0b11010010000,
        ///#10/// START C
        0b11010011100

    };

    /**
     * Fixes MOD103 as both the default and the only accepted check digit algorithm, and gives the
     * base class CHARSET as its character rule.
     */
    public Code128Encoder() {
        super(CheckDigitAlgorithm.MOD103, Collections.singletonList(CheckDigitAlgorithm.MOD103), CHARSET);
    }

    /**
     * Auto mode: EncodingParser splits the text into runs, each with its own table. The method
     * emits a start value for the first run and a switch value wherever the table changes, then
     * that run's values. Example: a B run "ab" followed by a C run "1234" gives 104, 65, 66, 99,
     * 12, 34.
     */
    private static List<Integer> GetValues(String substring) {
        List<Integer> values = new ArrayList<Integer>();
        // Auto here means nothing has been emitted yet, so the first run gets a start value rather
        // than a switch value.
        Code128Table previousTable = Code128Table.Auto;

        List<DataMatch> dataList = EncodingParser.parse(substring);

        for (DataMatch dataMatch : dataList) {
            if (dataMatch.GetTable() == Code128Table.C) {
                if (previousTable == Code128Table.Auto) {
                    // A first C run that begins with 65287 (105 in TableC) supplies its own start
                    // value, so none is added; an empty first run adds nothing either.
                    if (!dataMatch.GetData().isEmpty() && dataMatch.GetData().charAt(0) != (char)65287)
                        values.add(105);
                } else {
                    // 99 switches into table C; it is added whenever an earlier run exists,
                    // whatever that run's table.
                    values.add(99);
                }
                // The index moves inside the body: by two for a digit pair and by one for a
                // special character.
                for (int index = 0; index < dataMatch.GetData().length();) {
                    if (dataMatch.GetData().charAt(index) >= '0' && dataMatch.GetData().charAt(index) <= '9') {
                        // A digit starts a pair, so "07" adds 7. Digits must come in pairs: a lone
                        // final digit makes substring run past the end, and a digit followed by a
                        // special makes parseInt throw.
                        values.add(Integer.parseInt(dataMatch.GetData().substring(index, index += 2)));
                    } else {
                        // Non-digits are looked up in TableC; an unlisted character adds null.
                        values.add(TableC.get(dataMatch.GetData().charAt(index++)));
                    }
                }
            } else {
                if (previousTable == Code128Table.Auto) {
                    // 103 starts table A and 104 starts table B.
                    values.add(dataMatch.GetTable() == Code128Table.A ? 103 : 104);
                } else if (previousTable != dataMatch.GetTable()) {
                    // On any change of table, 101 switches into A and 100 into B. A run in the
                    // same table as the one before it needs no symbol.
                    values.add(dataMatch.GetTable() == Code128Table.A ? 101 : 100);
                }
                // Character values come from the table of this run, with no digit pairing.
                values.addAll(Code128Encoder.GetValues(dataMatch.GetData(), dataMatch.GetTable() == Code128Table.A ? TableA : TableB));
            }

            // Updated after every run, so the next run is compared against this one.
            previousTable = dataMatch.GetTable();
        }

        return values;
    }

    /**
     * Maps text to symbol values in one fixed table and adds no start value. TableC is recognised
     * by identity, not by content. In TableC, any character that is not a key is taken together
     * with the next one as a two-digit number. In TableA and TableB every character must be a key,
     * or null is added.
     */
    public static List<Integer> GetValues(String input, Map<Character, Integer> table) {
        List<Integer> values = new ArrayList<Integer>();

        if (table == TableC) {
            for (int index = 0; index < input.length();) {
                if (!table.containsKey(input.charAt(index))) {
                    // Example: "1234" adds 12 then 34; an odd count of such characters makes
                    // substring run past the end.
                    values.add(Integer.parseInt(input.substring(index, index += 2)));
                }
                else {
                    values.add(table.get(input.charAt(index++)));
                }
            }
        } else {
            // Characters are mapped one by one; the same character can give different values in
            // TableA and TableB.
            for (char c : input.toCharArray()) {
                values.add(table.get(c));
            }
        }

        return values;
    }

    /**
     * Checks that the text inside the input fits the table the Extractor reports, then lets the
     * base class check the full input. In Auto mode only the base check runs.
     */
    @Override
    public String validate(String input) {
        // Precondition.
        if (input.isEmpty())
            throw new InvalidArgumentException("input is null or empty", input);

        // Delegate.
        Extractor extractor = new Extractor();

        // Extract.
        String substring = extractor.Extract(input);

        // Check-in.
        if (substring == null)
            throw new InvalidArgumentException("substring is null or empty", substring);

        // Remove escape sequences.
        substring = Extensions.RemoveEscapeSequences(substring);

        // According to the table to use will depend the regex pattern to use.
        String pattern = "";
        // The table comes from the same Extractor that produced substring.
        switch (extractor.GetCode128Table()) {
            case A:
                // Table A: ASCII 0x00 to 0x5F, the U+FF00 to U+FF0A specials except U+FF05, plus
                // U+FF98 and U+FF99.
                pattern = "^[\\x00-\\x5F\\uff00-\\uff04\\uff06-\\uff0a\\uff98\\uff99]+$";
                break;
            case B:
                // Table B: ASCII 0x20 to 0x7F and the same specials except U+FF06.
                pattern = "^[\\x20-\\x7F\\uff00-\\uff05\\uff07-\\uff0a\\uff98\\uff99]+$";
                break;
            case C:
                // The plus on every pattern rejects an empty extracted text. In C, digits are
                // accepted only in pairs, so every digit run has an even length.
                pattern = "^([\\uff01\\uff05\\uff06\\uff08-\\uff0a\\uff98\\uff99]|(\\d{2}))+$";
                break;
            // Auto has no pattern of its own, so the text is left to the base check alone.
            default:
                return super.validate(input);
        }

        // With the ^ and $ anchors, find succeeds only when the whole extracted text matches.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(substring);

        // Check-in.
        if (!m.find())
            throw new InvalidArgumentException("input contains invalid symbol", substring);

        // The base check receives the original input, not the extracted text.
        return super.validate(input);
    }

    /**
     * method must be static, take one String and return a String, because it is invoked with a
     * null target. The result is the model described in the file overview.
     */
    @Override
    public BarcodeModel encode(String input, Method method) {
        // Delegate.
        Extractor extractor = new Extractor();

        // Extract.
        String substring = extractor.Extract(input);

        // Check-in.
        if (substring == null)
            throw new InvalidArgumentException("substring is null or empty", substring);

        List<Integer> values = null;

        // For a fixed table the start value is put at index 0 here; in Auto, GetValues(String)
        // adds start and switch values itself.
        switch (extractor.GetCode128Table()) {
            case A:
                values = GetValues(substring, TableA);
                values.add(0, 103);
                break;
            case B:
                values = GetValues(substring, TableB);
                values.add(0, 104);
                break;
            case C:
                values = GetValues(substring, TableC);
                values.add(0, 105);
                break;
            case Auto:
                values = GetValues(substring);
                break;
        }

        // list collects segments, shiftedList the positions kept for check digits, and
        // checkDigitData the values as chars for the check digit method.
        List<Segment> list = new ArrayList<Segment>();
        List<Integer> shiftedList = new ArrayList<Integer>();
        StringBuilder checkDigitData = new StringBuilder();

        // Transform values to segments.
        for (int value : values) {
            // Every value goes in as the char with that code, start, switch, 152 and 153 included,
            // so 104 becomes 'h'.
            checkDigitData.append((char)value);

            // 153 marks where a check digit goes. Each earlier marker gets a digit inserted before
            // this spot, so their count is added. Values 104, X, 153, Y, 153 record positions 2
            // and 4, which is exactly where the two digits land after insertion.
            if (value == 153)
                shiftedList.add(list.size() + shiftedList.size());

            // Only 0 to 105 have patterns, so 152 and 153 produce no segment.
            if (value <= 105)
                list.add(new Segment(SegmentType.Data, (byte)11, Code128Encoder.EncodingTable[value]));
        }

        // Calculate check digit.
        String checkDigit = "";
        // Any exception from the reflective call is dropped and checkDigit stays empty, so the
        // barcode gets no check digit.
        try {
            checkDigit = (String) method.invoke(null, checkDigitData.toString());
        } catch (Exception exc) { }

        // A null result also skips the check digit step, and null is passed to the model.
        if (checkDigit != null) {
            // Add check digit to codeword.
            for (int i = 0; i < checkDigit.length(); i++) {
                // The i-th check digit fills the i-th marker. Digits beyond the markers are
                // appended after the data, before the stop pattern.
                if (i < shiftedList.size())
                    list.add(shiftedList.get(i), CreateCheckDigitSegment(checkDigit.substring(i, i + 1)));
                else
                    list.add(CreateCheckDigitSegment(checkDigit.substring(i, i + 1)));
            }

            // Convert to human readable.
            for (char c : checkDigit.toCharArray()) {
                // Replaces each raw check value with the TableA character that has that value: a
                // char with code 33 becomes 'A', and a value with no TableA key stays as it is.
                // The segments were already built from the raw values.
                for (Character key : TableA.keySet()) {
                    if (Objects.equals(TableA.get(key), Integer.valueOf(c))) {
                        checkDigit = checkDigit.replace(String.valueOf(c), String.valueOf(key));
                        break;
                    }
                }
            }
        }

        // Stop char.
        list.add(StopSegment);

        // Remove escape sequences.
        String annot = Extensions.RemoveEscapeSequences(substring);

        // The annotation is the extracted text without escape sequences; checkDigit is the
        // readable form, or null.
        return new LinearBarcodeModel(BarcodeType.Code128, list, annot, checkDigit);
    }
}
