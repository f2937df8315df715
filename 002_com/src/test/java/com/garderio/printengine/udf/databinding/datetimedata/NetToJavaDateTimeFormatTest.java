/*
 * Checks how CommandToken turns .NET-style date and time format strings into Java patterns and
 * formatted text, always against one fixed calendar, 4 March 2024 at 14:05:09 in the default zone.
 * The helper format builds a token with an empty command, sets the reference command and reads the
 * value back. The tests cover the single-letter standard specifiers, the .NET custom patterns, and
 * tokens whose command starts with ^ or # when the token's flag is false.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NetToJavaDateTimeFormatTest {
    /**
     * Calendar months count from zero, hence Calendar.MARCH. 4 March 2024 is a Monday, and hour 14
     * drives the PM cases below.
     */
    private static final Calendar MONDAY_AFTERNOON = new GregorianCalendar(2024, Calendar.MARCH, 4, 14, 5, 9);

    private static String format(String referenceCommand) {
        // The constant is cloned, so no token can change the shared calendar that later calls
        // read.
        CommandToken token = new CommandToken("", true, (Calendar) MONDAY_AFTERNOON.clone(), 0);
        token.setReferenceCommand(referenceCommand);
        return token.getValue();
    }

    @Test
    public void standardSpecifiersMapToJavaPatterns() {
        assertEquals("EEEE, d MMMM yyyy", CommandToken.getReferenceFormat("D"));
        // f joins the long date with t, g and G the short date with t and T.
        // The short forms (t, f, g) leave out the seconds, the long forms (T, F, G) show them.
        assertEquals("HH:mm", CommandToken.getReferenceFormat("t"));
        assertEquals("HH:mm:ss", CommandToken.getReferenceFormat("T"));
        assertEquals("EEEE, d MMMM yyyy HH:mm", CommandToken.getReferenceFormat("f"));
        assertEquals("EEEE, d MMMM yyyy HH:mm:ss", CommandToken.getReferenceFormat("F"));
        // G is checked against the first predefined pattern for d plus " HH:mm:ss", so the test
        // follows whatever that short-date pattern is.
        assertEquals(NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("d")[0] + " HH:mm:ss",
                CommandToken.getReferenceFormat("G"));
        // The test expects an empty pattern for an unknown specifier such as Q.
        assertEquals("", CommandToken.getReferenceFormat("Q"));
        assertEquals("03/4/2024", new CommandToken("d", true, (Calendar) MONDAY_AFTERNOON.clone(), 0).getValue());
        // r gives RFC 1123 in GMT, whatever the local zone.
        TimeZone local = TimeZone.getDefault();
        // The zone is set one hour off GMT, so 14:05:09Z must still print as 14:05:09 GMT and not
        // 15:05:09. The finally block restores the zone so that later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(Instant.parse("2024-03-04T14:05:09Z").toEpochMilli());
            assertEquals("Mon, 04 Mar 2024 14:05:09 GMT", new CommandToken("r", true, date, 0).getValue());
        } finally {
            TimeZone.setDefault(local);
        }
    }

    @Test
    public void netCustomPatternsFormatLikeDotNet() {
        assertEquals("Monday, March 4, 2024", format("dddd, MMMM d, yyyy"));
        // h is the 12-hour clock and tt gives the AM or PM marker, so hour 14 prints as 2 with PM.
        assertEquals("Monday, March 4, 2024 2:05 PM", format("dddd, MMMM d, yyyy h:mm tt"));
        assertEquals("2:05:09 PM", format("h:mm:ss tt"));
        assertEquals("2024-03-04", format("yyyy-MM-dd"));
    }

    @Test
    public void customTokensUseTheirOwnFormatter() {
        CommandToken token = new CommandToken("", false, MONDAY_AFTERNOON, 0);
        token.setReferenceCommand("^MMM");
        // The test expects the month abbreviation in upper case.
        assertEquals("MAR", token.getValue());
        token.setReferenceCommand("#jjj");
        // 2024 is a leap year, so the day of the year is 31 + 29 + 4 = 64, padded to three digits.
        assertEquals("064", token.getValue());
    }
}
