package com.garderio.printengine.barcodelibrary.code128;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a message into DataMatch tokens, each tagged with the table that encodes it. All parse
 * state is static and shared, so Parse calls must not overlap.
 */
public class EncodingParser {

    // Characters that each code table (A, B, C) can hold in a message for encoding.
    public static String A = "[\\x00-\\x5F\\uff00-\\uff04\\uff06-\\uff0a\\uff98\\uff99]";
    public static String B = "[\\x20-\\x7F\\uff00-\\uff05\\uff07-\\uff0a\\uff98\\uff99]";
    /**
     * C is anchored with ^ and $, so it must match the whole tested substring. For example, "1234"
     * matches but "12A" does not.
     */
    public static String C = "^([\\uff01\\uff05\\uff06\\uff08-\\uff0a\\uff98\\uff99]|(\\d{2,}))+$";

    private static List<DataMatch> result;
    private static Code128Table currentTable;
    private static RowIndexer indexInRow;
    /**
     * The final SwitchToTable of each Parse leaves this empty for the next call.
     */
    private static String currentString = "";
    private static final Pattern aPattern = Pattern.compile(A);
    private static final Pattern bPattern = Pattern.compile(B);
    private static final Pattern cPattern = Pattern.compile(C);

    /**
     * An empty message throws ArrayIndexOutOfBoundsException at the first-character check.
     */
    public static List<DataMatch> Parse(String message) {
        // first look for start characters

        int firstChar = 0; // 1 if the first character is a start character, else 0
        boolean hasTwoChars = message.length() > 1;

        result = new ArrayList<>();

        switch (message.toCharArray()[0]) {
            case '\uFF05':
                currentTable = Code128Table.A;
                firstChar = 1;
                currentString = String.valueOf(message.toCharArray()[0]);
                break;
            case '\uFF06':
                currentTable = Code128Table.B;
                firstChar = 1;
                currentString = String.valueOf(message.toCharArray()[0]);
                break;
            case '\uFF07':
                currentTable = Code128Table.C;
                firstChar = 1;
                currentString = String.valueOf(message.toCharArray()[0]);
                break;
            default:
                // && binds tighter than ||. The message starts in C when its first two characters
                // match C, or when its first character matches C and characters 1-2 do too in a
                // message longer than 3. Otherwise it starts in A if the first character fits A,
                // else in B.
                if (hasTwoChars && cPattern.matcher(message.substring(0,2)).find() ||
                        cPattern.matcher(message.substring(0,1)).find() && message.length() > 3 &&
                                cPattern.matcher(message.substring(1,1+2)).find())
                    currentTable = Code128Table.C;
                else
                    currentTable = aPattern.matcher(message.substring(0,1)).find() ? Code128Table.A
                            : Code128Table.B;
                break;
        }
        // Scan the rest of the string, separating it into tokens whose
        // characters match the current code set
        int i = firstChar;
        while (i < message.length()) {
            boolean canMoveForward = i + 1 < message.length();

            // A character fitting the current A or B table is appended one at a time.
            if (currentTable == Code128Table.A &&
                    (aPattern.matcher(message.substring(i, i + 1)).find()) ||
                    currentTable == Code128Table.B &&
                            bPattern.matcher(message.substring(i, i + 1)).find() ) {
                currentString += message.toCharArray()[i];
                i += 1;
            } else {
                // add a token
                if (currentTable == Code128Table.C && canMoveForward &&
                        cPattern.matcher(message.substring(i,i+2)).find()){
                    currentString += message.substring(i, i+2);
                    i += 2;
                }
                else if (currentTable == Code128Table.C &&
                        cPattern.matcher(message.substring(i,i+1)).find()){
                    currentString += message.toCharArray()[i];
                    i += 1;
                }
            }

            if (i >= message.length())
                continue;

            canMoveForward = i + 1 < message.length();

            // 4 or more digits forces use of table C
            Pattern p = Pattern.compile("\\d{4,}");
            // From A or B, four digits ahead switch to C. For example, "AB1234" switches at index
            // 2.
            if (currentTable != Code128Table.C &&
                    canMoveForward && i+4 <= message.length() && p.matcher( message.substring(i ,i+ 4)).find()) {
                SwitchToTable(Code128Table.C);
            } else if ((currentTable == Code128Table.A &&
                    aPattern.matcher(message.substring(i,i+1)).find()) ||
                    (currentTable == Code128Table.B &&
                            bPattern.matcher(message.substring(i,i+1)).find()) ||

                    (currentTable == Code128Table.C &&
                            ((canMoveForward &&
                                    Pattern.compile("\\d{2,}").matcher(message.substring(i,i+2)).find()
                            ) || cPattern.matcher(message.substring(i,i+1)).find()))) {
                // ok - stay in the current table
            } else if (currentTable != Code128Table.B &&
                    bPattern.matcher(message.substring(i,i+1)).find()) {
                SwitchToTable(Code128Table.B);
            } else if (currentTable != Code128Table.A &&
                    aPattern.matcher(message.substring(i,i+1)).find()) {
                SwitchToTable(Code128Table.A);
            }
            // 2 or more sequential digits forces Table C
            else if (currentTable != Code128Table.C &&
                    ((canMoveForward && Pattern.compile("\\d{2,}").matcher(message.substring(i,i+2)).find())
                            || cPattern.matcher(message.substring(i,i+1)).find())) {
                SwitchToTable(Code128Table.C);
            }
        }

        // add the last remaining token
        SwitchToTable(currentTable);

        return result;
    }

    private static void SwitchToTable(Code128Table table) {
        // Empty tokens are never emitted, so back-to-back switches add nothing.
        if (!currentString.isEmpty()) {
            result.add(new DataMatch(currentString, currentTable));
        }
        // A switch takes a row position unless the row index is 0. The row counter only exists
        // after Parse(String, int).
        if (indexInRow != null && indexInRow.GetRowIndex() != 0) {
            indexInRow.Increment();
        }
        currentTable = table;
        currentString = "";

    }

    /**
     * Splits the message into segments for the Code 128 tables A, B and C, using the shift
     * and switch characters, while counting positions in rows of amountOfLines characters.
     * @param message data to parse
     * @param amountOfLines row length used to count positions
     * @return List<DataMatch>
     */
    public static List<DataMatch> Parse(String message, int amountOfLines) {

        // currentString is not reset here; it relies on the previous call ending with it empty.
        result = new ArrayList<>();


        // first look for a start pattern that indicates the optimal start table
        currentTable = cPattern.matcher(message).find() ? Code128Table.C : Code128Table.B;
        int i = 0;
        indexInRow = new RowIndexer(amountOfLines);
        while (i < message.length()) {
            // Only one of these three checks can fire per pass, because each requires a different
            // current table.
            if (currentTable == Code128Table.A && aPattern.matcher(String.valueOf(message.toCharArray()[i])).find()) {
                currentString += message.toCharArray()[i++];
                indexInRow.Increment();
            }
            if (currentTable == Code128Table.B && bPattern.matcher(String.valueOf(message.toCharArray()[i])).find()) {
                currentString += message.toCharArray()[i++];
                indexInRow.Increment();
            }
            if (currentTable == Code128Table.C && message.toCharArray()[i] == '\uFF01') {
                currentString += message.toCharArray()[i++];
                indexInRow.Increment();
            }

            // evaluated also if the last compare worked
            boolean canMoveForward = i + 1 < message.length();

            // A digit pair advances the row counter once, since it takes one position.
            if (currentTable == Code128Table.C && i < message.length() && Character.isDigit(message.toCharArray()[i]) &&
                    canMoveForward && Character.isDigit(message.toCharArray()[i+1])) {
                // a digit pair stays in table C
                currentString += message.toCharArray()[i];
                currentString += message.toCharArray()[i+1];
                i += 2;
                indexInRow.Increment();
                continue;
            }

            if (i >= message.length())
                continue;

            if (currentTable == Code128Table.A || currentTable == Code128Table.B) {
                // test for numbers (an odd count keeps its first digit in the current table)
                Matcher numberMatch = Pattern.compile("^\\d{2,}").matcher(message.substring(i));
                if (numberMatch.find()) {
                    // An odd-length run keeps its first digit in the current table so C gets whole
                    // pairs. For example, in "AB12345" the "1" stays in B.
                    if (numberMatch.group(0).length() % 2 != 0) {
                        currentString += message.toCharArray()[i++];
                        indexInRow.Increment();
                    }
                    // switch to table C only if at least 3 positions remain in the row
                    if (indexInRow.GetExpects() >= 3) {
                        SwitchToTable(Code128Table.C);
                        continue;
                    }
                }
            }
            if (currentTable == Code128Table.B && aPattern.matcher(String.valueOf(message.toCharArray()[i])).find() &&
                    !bPattern.matcher(String.valueOf(message.toCharArray()[i])).find()) {
                if (i + 1 < message.length() && bPattern.matcher(String.valueOf(message.toCharArray()[i + 1])).find()) {
                    // just use the "special shift" to A
                    currentString += "\uFF00";
                    indexInRow.Increment();
                    currentString += message.toCharArray()[i++];
                    indexInRow.Increment();
                } else { // full switch to table A
                    SwitchToTable(Code128Table.A);
                }
            } else if (currentTable == Code128Table.A && bPattern.matcher(String.valueOf(message.toCharArray()[i])).find() &&
                    !aPattern.matcher(String.valueOf(message.toCharArray()[i])).find()) {
                if (i + 1 < message.length() && aPattern.matcher(String.valueOf(message.toCharArray()[i + 1])).find()) {
                    // just use the "special shift" to B
                    currentString += "\uFF00";
                    indexInRow.Increment();

                    currentString += message.toCharArray()[i++];
                    indexInRow.Increment();
                } else { // full switch to table B
                    SwitchToTable(Code128Table.B);
                }
            } else if (currentTable == Code128Table.C) {
                // a control character (after an optional digit) needs table A
                int next = Character.isDigit(message.toCharArray()[i]) ? i + 1 : i;
                if (next >= message.length() || !Character.isISOControl(message.toCharArray()[next]))
                {
                    SwitchToTable(Code128Table.B);
                }
                else {
                    SwitchToTable(Code128Table.A);
                }
            }
        }
        // Flushes the last pending token under its table.
        SwitchToTable(currentTable);

        return result;
    }
}
