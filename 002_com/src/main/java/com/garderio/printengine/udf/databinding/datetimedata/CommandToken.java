/*
 * Produces a date-time string for a token, from either a stored Calendar or the current system
 * time, with formatting driven by referenceCommand. For native commands the constructors turn the
 * one-letter pattern into a SimpleDateFormat pattern with getReferenceFormat; other patterns go to
 * CustomDateTimeFormatter. getValue first applies any DateTimeIncrement steps in list order. It
 * then either formats directly or, for three full-date patterns, formats with a numeric month and
 * expands day and month names afterwards. State round-trips through serialize and deserialize, and
 * schema version checks decide whether referenceCommand and the increments are read.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garderio.printengine.common.DaysOfWeek;
import com.garderio.printengine.common.MonthsOfYear;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Represent a command token.
 * Use this to have a token that can create date strings out of an input date using a format.
 */
public class CommandToken extends DateTimeToken {
    private static final long serialVersionUID = 1L;

    public static final UUID TOKEN_GUID = UUID.fromString("91F40FDC-5D22-4991-9AB4-C83003A6B870");

    /**
     * Used by getValue when useSystemDateTime is false. The same object is held rather than a
     * copy, so changes getValue makes to it, such as the GMT zone for r, stay on it.
     */
    protected Calendar date;
    private boolean useSystemDateTime;
    private boolean useDefaultCulture;
    /**
     * Passed as the language of the Locale given to SimpleDateFormat for native formatting.
     */
    private String cultureName = "us-EN";
    private boolean nativeCommand;
    /**
     * The pattern actually used for formatting. The constructors derive it only for native
     * commands, so a non-native token needs it from setReferenceCommand or deserialize before
     * getValue, which calls equals on it.
     */
    private String referenceCommand;
    private List<DateTimeIncrement> dateTimeIncrements; // this is used to hold when the user needs to skip days o months or whatever

    /**
     * Keeps the given Calendar as it is. useSystemDateTime starts false, so getValue formats this
     * date rather than the current time.
     */
    public CommandToken(String command, boolean nativeCommand, Calendar date, int offSetIndex) {
        super(offSetIndex);
        this.command = command;
        this.nativeCommand = nativeCommand;
        this.date = date;
        this.useSystemDateTime = false; //define default values
        this.useDefaultCulture = true;
        this.typeId = TOKEN_GUID;
        this.dateTimeIncrements = new ArrayList<>();

        if (nativeCommand) {
            this.referenceCommand = getReferenceFormat(command);
        }
    }
    /**
     * date stays null here. Before getValue, either turn useSystemDateTime on or call setDate,
     * which sets the date and also turns that flag on.
     */
    public CommandToken(String command, boolean nativeCommand, int offSetIndex)
    {
        super(offSetIndex);
        this.command = command;
        this.nativeCommand = nativeCommand;
        this.useSystemDateTime = false; //define default values for date and time
        this.useDefaultCulture = true;
        this.typeId = TOKEN_GUID;
        this.dateTimeIncrements = new ArrayList<>();

        if (nativeCommand) {
            this.referenceCommand = getReferenceFormat(command);
        }
    }

    // for deserialize
    public CommandToken() {
        // Offset index is -1. command, date and referenceCommand stay null until deserialize fills
        // them.
        super(-1);
        this.nativeCommand = true;
        this.useDefaultCulture = true;
        this.typeId = TOKEN_GUID;
        this.dateTimeIncrements = new ArrayList<>();
    }


    /**
     * When nativeCommand is true, mask is formatted with a Locale built from cultureName.
     * Otherwise mask is ignored and referenceCommand goes to CustomDateTimeFormatter. Day names
     * are expanded before month names. Example: Monday, March 4, 2024 with mask "EEEE, M d, yyyy"
     * gives "Monday, 3 4, 2024" when the formatter uses English names. The day step leaves that
     * unchanged, and the month step turns it into "Monday, March 4, 2024".
     */
    private String createDateStringFromFormat(Calendar dateToFormat, String mask) {
        String date;
        if (nativeCommand) {
            SimpleDateFormat numberFormat = new SimpleDateFormat(mask, new Locale(cultureName));
            date = numberFormat.format(dateToFormat.getTime());
        } else {
            date = CustomDateTimeFormatter.format(dateToFormat, referenceCommand);
        }

        return convertToFullMonthName(convertToFullDayName(date));
    }

    /**
     * Treats the second space-separated word as the month number and replaces its first occurrence
     * with the MonthsOfYear name. A number outside 1 to 12 leaves monthName empty, so that number
     * is removed from the string. replaceFirst reads monthNumber as a regular expression, and
     * plain digits match themselves.
     */
    private String convertToFullMonthName(String date) {
        String monthNumber = date.split(" ")[1];
        String monthName = "";
        switch (Integer.parseInt(monthNumber)) {
            case 1: {
                monthName = MonthsOfYear.January.name();
                break;
            }
            case 2: {
                monthName = MonthsOfYear.February.name();
                break;
            }
            case 3: {
                monthName = MonthsOfYear.March.name();
                break;
            }
            case 4: {
                monthName = MonthsOfYear.April.name();
                break;
            }
            case 5: {
                monthName = MonthsOfYear.May.name();
                break;
            }
            case 6: {
                monthName = MonthsOfYear.June.name();
                break;
            }
            case 7: {
                monthName = MonthsOfYear.July.name();
                break;
            }
            case 8: {
                monthName = MonthsOfYear.August.name();
                break;
            }
            case 9: {
                monthName = MonthsOfYear.September.name();
                break;
            }
            case 10: {
                monthName = MonthsOfYear.October.name();
                break;
            }
            case 11: {
                monthName = MonthsOfYear.November.name();
                break;
            }
            case 12: {
                monthName = MonthsOfYear.December.name();
                break;
            }
            default: {
                break;
            }
        }
        return date.replaceFirst(monthNumber, monthName);

    }

    /**
     * Takes the text before the first comma. Only the three-letter forms Mon through Sun are
     * swapped for the DaysOfWeek name; anything else, including a full name such as "Monday",
     * returns the string unchanged.
     */
    private String convertToFullDayName(String date) {
        String dayNumber = date.split(",")[0];
        String dayName = "";
        switch (dayNumber) {
            case "Mon": {
                dayName = DaysOfWeek.Monday.name();
                break;
            }
            case "Tue": {
                dayName = DaysOfWeek.Tuesday.name();
                break;
            }
            case "Wed": {
                dayName = DaysOfWeek.Wednesday.name();
                break;
            }
            case "Thu": {
                dayName = DaysOfWeek.Thursday.name();
                break;
            }
            case "Fri": {
                dayName = DaysOfWeek.Friday.name();
                break;
            }
            case "Sat": {
                dayName = DaysOfWeek.Saturday.name();
                break;
            }
            case "Sun": {
                dayName = DaysOfWeek.Sunday.name();
                break;
            }
            default: {
                return date;
            }

        }
        return date.replaceFirst(dayNumber, dayName);
    }

    /**
     * Get patterns and converts them to formats.
     */
    public static String getReferenceFormat(String pattern) {
        // Maps the one-letter patterns d, D, t, T, F to the first entry for that letter in
        // LM_PREDEFINED_PATTERNS_MAP. f, g and G join a date entry and a time entry with one
        // space: f is D + t, g is d + t, G is d + T. Matching is case-sensitive, except for r and
        // R, which both give the RFC 1123 form in GMT. A null, empty or other pattern gives "".
        if (TextUtils.isEmpty(pattern)) {
            return "";
        }

        if (pattern.equals("d")) {
            String[] convertedCommands = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("d");
            return convertedCommands[0];
        }

        if (pattern.equals("D")) {
            String[] convertedCommands = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("D");
            return convertedCommands[0];
        }

        if (pattern.equals("t")) {
            String[] convertedCommands = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("t");
            return convertedCommands[0];
        }

        if (pattern.equals("T")) {
            String[] convertedCommands = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("T");
            return convertedCommands[0];
        }

        if (pattern.equals("f")) {
            String dateFormat = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("D")[0];
            String timeFormat = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("t")[0];

            StringBuilder builder = new StringBuilder();
            builder.append(dateFormat).append(" ").append(timeFormat);

            return builder.toString();
        }

        if (pattern.equals("F")) {
            String[] convertedCommands = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("F");
            return convertedCommands[0];
        }

        if (pattern.equals("g")) {
            String dateFormat = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("d")[0];
            String timeFormat = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("t")[0];

            StringBuilder builder = new StringBuilder();
            builder.append(dateFormat).append(" ").append(timeFormat);

            return builder.toString();
        }

        if (pattern.equals("G")) {
            String dateFormat = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("d")[0];
            String timeFormat = NetToJavaDateTimeFormatConvertor.LM_PREDEFINED_PATTERNS_MAP.get("T")[0];

            StringBuilder builder = new StringBuilder();
            builder.append(dateFormat).append(" ").append(timeFormat);

            return builder.toString();
        }

        if (pattern.equalsIgnoreCase("r")) {
            return "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
        }

        return "";
    }

    /**
     * @return the date-time in string format for this token.
     */
    @Override
    synchronized public String getValue() {
        // Uses the current time when useSystemDateTime is set, otherwise the stored Calendar
        // object itself.
        Calendar dateToUse = null;
        if (useSystemDateTime) {
            dateToUse = Calendar.getInstance();
        } else {
            dateToUse = date;
        }
        // For r or R the Calendar's zone is switched to GMT so the formatted time matches the
        // literal 'GMT' in that pattern. With a stored date, this changes the token's own
        // Calendar.
        if (command.equalsIgnoreCase("r")) {
            TimeZone tz = TimeZone.getTimeZone("GMT");
            dateToUse.setTimeZone(tz);
        }

        // Increments run in list order, each one receiving the result of the previous one.
        for (DateTimeIncrement increment : dateTimeIncrements) {
            dateToUse = increment.addStepToDateTime(dateToUse);
        }

        // These three long patterns are formatted with a numeric month M, and
        // createDateStringFromFormat then expands the month number and any short day name.
        if (referenceCommand.equals("dddd, MMMM d, yyyy h:mm:ss tt")) {
            return createDateStringFromFormat(dateToUse, "EEEE, M d, yyyy h:mm:ss a");
        }

        if (referenceCommand.equals("dddd, MMMM d, yyyy h:mm tt")) {
            return createDateStringFromFormat(dateToUse, "EEEE, M d, yyyy h:mm a");
        }

        if (referenceCommand.equals("dddd, MMMM d, yyyy")) {
            return createDateStringFromFormat(dateToUse, "EEEE, M d, yyyy");
        }

        // Replaces every t with SimpleDateFormat's AM/PM letter a, so "h:mm:ss tt" becomes
        // "h:mm:ss aa". The field itself is rewritten, so later calls already see the replaced
        // form.
        if (referenceCommand.contains("t")) {
            referenceCommand = referenceCommand.replace("t", "a");
        }
        if (nativeCommand) {
            SimpleDateFormat format = new SimpleDateFormat(referenceCommand, new Locale(cultureName));
            // Formats in the date's own zone, so the GMT set above for r shows.
            format.setTimeZone(dateToUse.getTimeZone());
            String value = format.format(dateToUse.getTime());

            return value;
        } else {
            // A non-native pattern must equal one of CustomDateTimeFormatter's codes exactly, such
            // as "#jjj", or the result is an empty string.
            return CustomDateTimeFormatter.format(dateToUse, referenceCommand);
        }
    }

    @Override
    synchronized public String getCommand() {
        return command;
    }

    @Override
    synchronized public void setCommand(String command) {
        this.command = command;
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Also turns useSystemDateTime on, so getValue then formats the current time until the flag is
     * cleared again.
     */
    public void setDate(Calendar date) {
        this.date = date;
        setUseSystemDateTime(true);
    }

    public boolean isUseSystemDateTime() {
        return useSystemDateTime;
    }

    public void setUseSystemDateTime(boolean useSystemDateTime) {
        this.useSystemDateTime = useSystemDateTime;
    }

    public boolean isUseDefaultCulture() {
        return useDefaultCulture;
    }

    public void setUseDefaultCulture(boolean useDefaultCulture) {
        this.useDefaultCulture = useDefaultCulture;
    }

    public String getCultureName() {
        return cultureName;
    }

    public void setCultureName(String cultureName) {
        this.cultureName = cultureName;
    }

    public boolean isNativeCommand() {
        return nativeCommand;
    }

    public void setNativeCommand(boolean nativeCommand) {
        this.nativeCommand = nativeCommand;
    }

    public String getReferenceCommand() {
        return referenceCommand;
    }

    public void setReferenceCommand(String referenceCommand) {
        this.referenceCommand = referenceCommand;
    }

    @NonNull
    @Override
    synchronized public CommandToken clone() {
        // setDate turns useSystemDateTime on, so the next call must follow it to restore the
        // source's flag; keep this order. The clone ends up holding the same Calendar object as
        // the original.
        CommandToken token = (CommandToken) super.clone();
        token.setDate(this.date);
        token.setUseSystemDateTime(this.useSystemDateTime);
        token.setUseDefaultCulture(this.useDefaultCulture);

        if (cultureName != null) {
            token.setCultureName(cultureName);
        }

        token.setNativeCommand(nativeCommand);

        if (command != null) {
            token.setCommand(command);
        }

        if (referenceCommand != null) {
            token.setReferenceCommand(referenceCommand);
        }

        return token;
    }

    /**
     * Reads fields in the order serialize writes them, after the base token's data.
     * referenceCommand is read only from schema V_30 on, and the increment list only above version
     * 57. Older data leaves referenceCommand null and adds no increments. typeId is set back to
     * TOKEN_GUID after reading.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        date = reader.readUdfDate();
        useSystemDateTime = reader.readUdfBoolean();
        useDefaultCulture = reader.readUdfBoolean();
        cultureName = reader.readUdfString();
        nativeCommand = reader.readUdfBoolean();
        command = reader.readUdfString();

        if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_30) {
            referenceCommand = reader.readUdfString();
        }

        if (context.getUdfSchemaVersion() > 57) {
            int incrementCount = reader.readUdfInt();
            for (int i = 0; i < incrementCount; i++) {
                DateTimeIncrement increment = new DateTimeIncrement();
                increment.deserialize(reader, context);
                dateTimeIncrements.add(increment);
            }
        }

        typeId = TOKEN_GUID;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);
        writer.writeUdfDate(date);
        writer.writeUdfBoolean(useSystemDateTime);
        writer.writeUdfBoolean(useDefaultCulture);
        writer.writeUdfString(cultureName);
        writer.writeUdfBoolean(nativeCommand);
        writer.writeUdfString(command);
        writer.writeUdfString(referenceCommand);
        writer.writeUdfInt(dateTimeIncrements.size());
        for (DateTimeIncrement increment : dateTimeIncrements) {
            increment.serialize(writer, context);
        }
    }

}
