/*
 * Splits Code 128 input text into DataMatch segments, each tagged with the Code128Table (A, B or
 * C) that encodes it. Both parse overloads walk the text one or two characters at a time,
 * appending to _currentString while the current table can take the next character and calling
 * switchToTable when it cannot. switchToTable closes the pending segment into _result and starts
 * the next one. All state lives in static fields shared by the overloads, and each call starts a
 * new _result list. The stepCount overload also counts symbols with a RowIndexer, so it switches
 * to C only when enough symbols remain in the row.
 */
package com.garderio.printengine.barcodelibrary.encoders.linear.code128;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncodingParser {
    private static List<DataMatch> _result;
    private static String _currentString = "";
    private static Code128Table _currentTable;
    /**
     * Created only by the stepCount overload and never cleared, so once it is set, switchToTable
     * also advances it during later one-argument parses.
     */
    private static RowIndexer _indexInRow;

    /**
     * A and B each match a single character and overlap on 0x20-0x5F, so control characters fit
     * only A and 0x60-0x7F fits only B.
     */
    public static final String A = "[\\x00-\\x5F\\uff00-\\uff04\\uff06-\\uff0a\\uff98\\uff99]";
    public static final String B = "[\\x20-\\x7F\\uff00-\\uff05\\uff07-\\uff0a\\uff98\\uff99]";
    /**
     * Anchored over the whole input: one or more listed markers or runs of at least two digits, so
     * a single digit never matches, while an odd run such as '12345' does.
     */
    public static final String C = "^([\\uff01\\uff05\\uff06\\uff08-\\uff0a\\uff98\\uff99]|(\\d{2,}))+$";

    private static final Pattern _aPattern = Pattern.compile(A);
    private static final Pattern _bPattern = Pattern.compile(B);
    private static final Pattern _cPattern = Pattern.compile(C);

    @Deprecated
    public static List<DataMatch> Parse(String text) {
        return parse(text);
    }

    public static List<DataMatch> parse(String text) {
        _result = new ArrayList<>();
        var index = 0;
        // A boolean that is true when the text has at least two characters; it guards substring(0,
        // 2) below.
        var length = text.length() > 1;

        switch (text.toCharArray()[index]) {
            case '\uff05':
                _currentTable = Code128Table.A;
                _currentString = String.valueOf(text.toCharArray()[index]);
                index += 1;
                break;

            case '\uff06':
                _currentTable = Code128Table.B;
                _currentString = String.valueOf(text.toCharArray()[index]);
                index += 1;
                break;

            case '\uff07':
                _currentTable = Code128Table.C;
                _currentString = String.valueOf(text.toCharArray()[index]);
                index += 1;
                break;

            default:
                // Starts in C when the first two characters match C ('1234' gives '12'), or when a
                // lone first marker is followed by two matching characters; otherwise A if the
                // first character fits A, else B, so 'a1' starts in B.
                var canBeC = (length && _cPattern.matcher(text.substring(0, 2)).find()) ||
                        (_cPattern.matcher(text.substring(0, 1)).find() &&
                                text.length() > 3 &&
                                _cPattern.matcher(text.substring(1, 3)).find());
                if (canBeC) {
                    _currentTable = Code128Table.C;
                } else {
                    _currentTable = _aPattern.matcher(text.substring(0, 1)).find()
                            ? Code128Table.A :
                            Code128Table.B;
                }
                break;
        }

        while (index < text.length()) {
            // Whether a second character exists for a digit pair; it is taken before any A or B
            // step below.
            var canProcess = index + 1 < text.length();
            if (_currentTable == Code128Table.A && _aPattern.matcher(text.substring(index, index + 1)).find()
                    || _currentTable == Code128Table.B && _bPattern.matcher(text.substring(index, index + 1)).find())
            {
                _currentString += text.toCharArray()[index];
                index += 1;
            }

            // In C, two matching characters are consumed as one pair; a lone digit fails
            // _cPattern, so only single marker characters take the second branch.
            if (_currentTable == Code128Table.C && canProcess
                    && _cPattern.matcher(text.substring(index, index + 2)).find())
            {
                _currentString += text.substring(index, index + 2);
                index = index + 2;
            } else if (_currentTable == Code128Table.C && _cPattern.matcher(text.substring(index, index + 1)).find()) {
                _currentString += text.toCharArray()[index];
                index += 1;
            }

            // After the last character, the look-ahead below would read past the end; continue
            // lets the loop test finish instead.
            if (index >= text.length())
                continue;

            canProcess = index + 1 < text.length();
            var pattern = Pattern.compile("\\d{4,}");

            // Four upcoming digits move A or B to C: in 'AB1234', after 'B' the substring '1234'
            // switches tables and the digits are then paired.
            if (_currentTable != Code128Table.C && canProcess && index + 4 <= text.length() && pattern.matcher(text.substring(index, index + 4)).find()) {
                switchToTable(Code128Table.C);
            } else if (_currentTable != Code128Table.A || !_aPattern.matcher(text.substring(index, index + 1)).find()) {
                if (_currentTable != Code128Table.B || !_bPattern.matcher(text.substring(index, index + 1)).find()) {
                    if (_currentTable != Code128Table.C || (!canProcess ||
                            !Pattern.compile("\\d{2,}").matcher(text.substring(index, index + 2)).find()) &&
                            !_cPattern.matcher(text.substring(index, index + 1)).find())
                    {
                        if (_currentTable != Code128Table.B && _bPattern.matcher(text.substring(index, index + 1)).find()) {
                            switchToTable(Code128Table.B);
                        } else if (_currentTable != Code128Table.A && _aPattern.matcher(text.substring(index, index + 1)).find()) {
                            switchToTable(Code128Table.A);
                        } else if (_currentTable != Code128Table.C && (canProcess &&
                                Pattern.compile("\\d{2,}").matcher(text.substring(index, index + 2)).find() ||
                                _cPattern.matcher(text.substring(index, index + 1)).find()))
                        {
                            switchToTable(Code128Table.C);
                        }
                    }
                }
            }
        }

        // Flushes the final pending segment; the table itself stays the same.
        switchToTable(_currentTable);
        return _result;
    }

    private static void switchToTable(Code128Table code128Table) {
        // The segment is tagged with the outgoing table, so this must run before _currentTable is
        // reassigned; empty segments are dropped.
        if (!_currentString.isEmpty()) {
            _result.add(new DataMatch(_currentString, _currentTable));
        }

        // Counts the switch itself as a symbol unless a row has just begun: with stepCount 10 and
        // current 8 the counter moves to 9, while at current 10 (row index 0) it stays.
        if (_indexInRow != null && _indexInRow.GetRowIndex() != 0) {
            _indexInRow.Increment();
        }

        _currentTable = code128Table;
        _currentString = "";
    }

    @Deprecated
    public static List<DataMatch> Parse(String text, int stepCount) {
        return parse(text, stepCount);
    }

    /**
     * stepCount is the number of symbols per row and must not be zero, because the row index is
     * taken modulo it.
     */
    public static List<DataMatch> parse(String text, int stepCount) {
        _result = new ArrayList<>();
        // Because _cPattern is anchored, C is chosen only when the whole text is markers and digit
        // runs, such as '12345'; anything else starts in B.
        _currentTable = _cPattern.matcher(text).find() ? Code128Table.C : Code128Table.B;
        var index = 0;
        _indexInRow = new RowIndexer(stepCount);

        while (index < text.length()) {
            if (_currentTable == Code128Table.A && _aPattern.matcher(String.valueOf(text.toCharArray()[index])).find()) {
                _currentString += text.toCharArray()[index++];
                _indexInRow.Increment();
            }

            if (_currentTable == Code128Table.B && _bPattern.matcher(String.valueOf(text.toCharArray()[index])).find()) {
                _currentString += text.toCharArray()[index++];
                _indexInRow.Increment();
            }

            if (_currentTable == Code128Table.C && text.toCharArray()[index] == '\uff01') {
                _currentString += text.toCharArray()[index++];
                _indexInRow.Increment();
            }

            var canProcess = index + 1 < text.length();
            // A digit pair in C adds two characters but counts as one symbol.
            if (_currentTable == Code128Table.C &&
                    canProcess &&
                    Character.isDigit(text.toCharArray()[index]) &&
                    Character.isDigit(text.toCharArray()[index + 1]))
            {
                _currentString += text.toCharArray()[index];
                _currentString += text.toCharArray()[index + 1];
                index += 2;
                _indexInRow.Increment();
            } else if (index < text.length()) {
                Matcher matcher;
                if ((_currentTable == Code128Table.A || _currentTable == Code128Table.B) &&
                        (matcher = Pattern.compile("^\\d{2,}").matcher(text.substring(index))).find())
                {
                    // An odd run gives one digit to the current table so the rest pairs evenly:
                    // for 'x12345', after 'x' the '1' stays in B and '2345' goes to C.
                    if (Objects.requireNonNull(matcher.group(0)).length() % 2 != 0) {
                        _currentString += text.toCharArray()[index++];
                        _indexInRow.Increment();
                    }

                    // Switch to C only when at least three symbols remain in the row; with
                    // stepCount 10 and 8 used, two remain and no switch occurs.
                    if (_indexInRow.GetExpects() >= 3) {
                        switchToTable(Code128Table.C);
                        continue;
                    }
                }

                if (_currentTable == Code128Table.B &&
                        _aPattern.matcher(String.valueOf(text.toCharArray()[index])).find() &&
                        !_bPattern.matcher(String.valueOf(text.toCharArray()[index])).find())
                {
                    if (index + 1 < text.length() && _bPattern.matcher(String.valueOf(text.toCharArray()[index + 1])).find()) {
                        _currentString += '\uff00';
                        _indexInRow.Increment();
                        _currentString += text.toCharArray()[index++];
                        _indexInRow.Increment();
                    } else {
                        switchToTable(Code128Table.A);
                    }
                } else if (_currentTable == Code128Table.A &&
                        _bPattern.matcher(String.valueOf(text.toCharArray()[index])).find() &&
                        !_aPattern.matcher(String.valueOf(text.toCharArray()[index])).find()) {
                    if (index + 1 < text.length() && _aPattern.matcher(String.valueOf(text.toCharArray()[index + 1])).find()) {
                        _currentString += '\uff00';
                        _indexInRow.Increment();
                        _currentString += text.toCharArray()[index++];
                        _indexInRow.Increment();
                    } else {
                        switchToTable(Code128Table.B);
                    }
                } else if (_currentTable == Code128Table.C) {
                    // On leaving C, a lone digit looks one character ahead; A is chosen if that
                    // character (or the current non-digit) is an ISO control character, else B, so
                    // '1234\t' goes to A and '12345x' to B.
                    var next = index + (Character.isDigit(text.toCharArray()[index]) ? 1 : 0);
                    if (next < text.length() && Character.isISOControl(text.toCharArray()[next])) {
                        switchToTable(Code128Table.A);
                    } else {
                        switchToTable(Code128Table.B);
                    }
                }
            }
        }

        switchToTable(_currentTable);
        return _result;
    }
}
