/*
 * Maps brace-wrapped tokens such as "{CR}" or "{FNC1}" to single characters and rewrites strings
 * with that map, with small BitSet and UTF-8 helpers alongside. One lazily built map serves both
 * the replace and the remove method, and both walk it in insertion order. FromUint puts an int's
 * least significant bit at index 0, and Reverse mirrors a set end to end.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class Extensions {

    /**
     * Built once, then handed out as the same mutable instance, so a put by any caller changes
     * every later replace or remove.
     */
    private static LinkedHashMap<String, String> EscapeSequenceDictionary;

    /**
     * The null check and the build both run under the class lock, so concurrent first calls cannot
     * fill two maps. The keyword entries use characters from 0xFF00 upward, outside the ASCII
     * range of the control-character entries.
     */
    public static synchronized LinkedHashMap<String, String> getEscapeSequenceDictionary(){
        if (EscapeSequenceDictionary != null) return EscapeSequenceDictionary;
        EscapeSequenceDictionary = new LinkedHashMap<>();
        EscapeSequenceDictionary.put("{NUL}", Character.toString((char)0));
        EscapeSequenceDictionary.put("{SOH}", Character.toString((char)1));
        EscapeSequenceDictionary.put("{STX}", Character.toString((char)2));
        EscapeSequenceDictionary.put("{ETX}", Character.toString((char)3));
        EscapeSequenceDictionary.put("{EOT}", Character.toString((char)4));
        EscapeSequenceDictionary.put("{ENQ}", Character.toString((char)5));
        EscapeSequenceDictionary.put("{ACK}", Character.toString((char)6));
        EscapeSequenceDictionary.put("{BEL}", Character.toString((char)7));
        EscapeSequenceDictionary.put("{BS}", Character.toString((char)8));
        EscapeSequenceDictionary.put("{HT}", Character.toString((char)9));
        EscapeSequenceDictionary.put("{LF}", Character.toString((char)10));
        EscapeSequenceDictionary.put("{VT}", Character.toString((char)11));
        EscapeSequenceDictionary.put("{FF}", Character.toString((char)12));
        EscapeSequenceDictionary.put("{CR}", Character.toString((char)13));
        EscapeSequenceDictionary.put("{SO}", Character.toString((char)14));
        EscapeSequenceDictionary.put("{SI}", Character.toString((char)15));
        EscapeSequenceDictionary.put("{DLE}", Character.toString((char)16));
        EscapeSequenceDictionary.put("{DC1}", Character.toString((char)17));
        EscapeSequenceDictionary.put("{DC2}", Character.toString((char)18));
        EscapeSequenceDictionary.put("{DC3}", Character.toString((char)19));
        EscapeSequenceDictionary.put("{DC4}", Character.toString((char)20));
        EscapeSequenceDictionary.put("{NAK}", Character.toString((char)21));
        EscapeSequenceDictionary.put("{SYN}", Character.toString((char)22));
        EscapeSequenceDictionary.put("{ETB}", Character.toString((char)23));
        EscapeSequenceDictionary.put("{CAN}", Character.toString((char)24));
        EscapeSequenceDictionary.put("{EM}", Character.toString((char)25));
        EscapeSequenceDictionary.put("{SUB}", Character.toString((char)26));
        EscapeSequenceDictionary.put("{ESC}", Character.toString((char)27));
        EscapeSequenceDictionary.put("{FS}", Character.toString((char)28));
        EscapeSequenceDictionary.put("{GS}", Character.toString((char)29));
        EscapeSequenceDictionary.put("{RS}", Character.toString((char)30));
        EscapeSequenceDictionary.put("{US}", Character.toString((char)31));
        EscapeSequenceDictionary.put("{DEL}", Character.toString((char)127));
        EscapeSequenceDictionary.put("{SHIFT}", Character.toString((char)0xFF00));
        EscapeSequenceDictionary.put("{FNC1}", Character.toString((char)0xFF01));
        EscapeSequenceDictionary.put("{FNC2}", Character.toString((char)0xFF02));
        EscapeSequenceDictionary.put("{FNC3}", Character.toString((char)0xFF03));
        EscapeSequenceDictionary.put("{FNC4}", Character.toString((char)0xFF04));
        EscapeSequenceDictionary.put("{START}",Character.toString((char)0xFF98));
        EscapeSequenceDictionary.put("{STOP}",Character.toString((char)0xFF99));
        EscapeSequenceDictionary.put("{STARTA}",Character.toString((char)0xFF05));
        EscapeSequenceDictionary.put("{STARTB}",Character.toString((char)0xFF06));
        EscapeSequenceDictionary.put("{STARTC}",Character.toString((char)0xFF07));
        EscapeSequenceDictionary.put("{SWITCHA}",Character.toString((char)0xFF08));
        EscapeSequenceDictionary.put("{SWITCHB}",Character.toString((char)0xFF09));
        EscapeSequenceDictionary.put("{SWITCHC}",Character.toString((char)0xFF0A));


        return EscapeSequenceDictionary;
    }

    /**
     * Unknown names such as "{FOO}" stay as written. "A{CR}{LF}" becomes three characters: A, CR,
     * LF. A null input makes the StringBuilder constructor throw NullPointerException.
     */
    public static String ReplaceEscapeSequences(String input) {
        StringBuilder output = new StringBuilder(input);
        for (Map.Entry<String, String> entry : getEscapeSequenceDictionary().entrySet()) {
            int index = output.indexOf(entry.getKey());
            while (index != -1) {
                output = output.replace(index, index + entry.getKey().length(), entry.getValue());
                // The search resumes past the inserted character, so that character is not scanned
                // again; no value contains a brace, so a replacement cannot form a new token.
                index = output.indexOf(entry.getKey(), index + entry.getValue().length());
            }
        }
        return output.toString();
    }

    /**
     * Removing a token joins the text on either side of it, and a token formed that way is removed
     * only if its key comes later in the map: "{{LF}CR}" becomes "{CR}" and then "", while
     * "{{CR}LF}" ends as "{LF}" because "{LF}" was already handled.
     */
    public static String RemoveEscapeSequences(String input) {
        if (input == null || input.isEmpty()) return "";
        StringBuilder output = new StringBuilder(input);
        for (Map.Entry<String, String> entry : getEscapeSequenceDictionary().entrySet()) {
            int index = output.indexOf(entry.getKey());
            while (index != -1) {
                output = output.replace(index, index + entry.getKey().length(), "");
                // Nothing was inserted, so continue searching at the same position
                index = output.indexOf(entry.getKey(), index);
            }
        }
        return output.toString();
    }

    /**
     * BitSet.length() is the index of the highest set bit plus one, so only bits up to that bit
     * are mirrored: bit i of the result is bit length()-1-i of the input. {1} has length 2 and
     * becomes {0}; an empty set stays empty.
     */
    public static BitSet Reverse(BitSet input) {
        BitSet output = new BitSet(input.length());
        for (int i = 0; i < input.length(); i++)
        {
            output.set(i, (input.get((input.length() - i) - 1)));
        }
        return output;
    }

    /**
     * Input 6 with totalBits 4 gives {1, 2}. Java uses only the low five bits of an int shift
     * count, so from index 32 onward the pattern repeats bit 0, bit 1 and so on.
     */
    public static BitSet FromUint(BitSet bytes, int input, int totalBits)
    {
        BitSet output = new BitSet(totalBits);
        for (int i = 0; i < totalBits; i++)
        {
            output.set(i, (input & (1 << i)) != 0);
        }
        return output;
    }

    /**
     * In UTF-8 the map's control characters take one byte each and its 0xFF00-range characters
     * take three bytes each.
     */
    public static byte[] GetBytesForString(String word) throws UnsupportedEncodingException
    {
        return word.getBytes(StandardCharsets.UTF_8);
    }
}
