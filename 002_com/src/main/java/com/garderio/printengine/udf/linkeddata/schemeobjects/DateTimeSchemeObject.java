/*
 * Holds a date-time text expression as a list of command and literal tokens, plus a date value and
 * two flags for a custom format and a custom value. serialize writes the base fields, then each
 * token as type id, index and the fields of its kind, then the date and both flags. deserialize
 * reads them back in the same order and appends the tokens to the existing expression. clone
 * copies the expression, while cloneWithoutExpression leaves the copy pointing at the same
 * container, so changes to its tokens show in both objects.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.databinding.datetimedata.CommandToken;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;
import com.garderio.printengine.udf.dataproviders.datetime.DateTimeTokensContainer;
import com.garderio.printengine.udf.linkeddata.BoundDataType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Represents the DateTimeBoundDataType scheme object.
 */
@SuppressWarnings("unused")
public class DateTimeSchemeObject extends SchemeObjectBase implements IUdfSerializable, Cloneable {
    /**
     * Dynamic text expression
     */
    private DateTimeTokensContainer expression;

    /**
     * Current date and time
     */
    private Date dateTimeValue;

    /**
     * Use custom format
     */
    private boolean useCustomFormat;

    /**
     * Use custom datetime value
     */
    private boolean useCustomDateTimeValue;

    /**
     * Initializes an instance of the DateTimeSchemeObject class.
     */
    public DateTimeSchemeObject() {
        // Starts with an empty container so that deserialize and getExpression have a token list
        // to add to.
        expression = new DateTimeTokensContainer();
    }

    @Override
    public UUID getTypeId() {
        return BoundDataType.DateTimeBoundDataType.getValue();
    }

    /**
     * Clones the instance of the DateTimeSchemeObject class.
     */
    @Override
    public SchemeObjectBase clone() {
        DateTimeSchemeObject cloned;
        try {
            cloned = (DateTimeSchemeObject) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            // It couldn't actually happen
            throw new InternalError();
        }
        // The check uses the clone's field, which super.clone copied from this instance, so a null
        // expression stays null instead of failing.
        if (cloned.expression != null) cloned.expression = this.expression.clone();
        cloned.dateTimeValue = this.dateTimeValue;
        cloned.useCustomFormat = this.useCustomFormat;
        cloned.useCustomDateTimeValue = this.useCustomDateTimeValue;
        return cloned;
    }

    /**
     * Clones the instance without copying the expression; the clone shares it with this instance.
     */
    public SchemeObjectBase cloneWithoutExpression() {
        try {
            DateTimeSchemeObject cloned = (DateTimeSchemeObject) super.clone();
            cloned.dateTimeValue = this.dateTimeValue;
            cloned.useCustomFormat = this.useCustomFormat;
            cloned.useCustomDateTimeValue = this.useCustomDateTimeValue;
            return cloned;
        }
        catch (CloneNotSupportedException ex) {
            // It couldn't actually happen
            throw new InternalError();
        }
    }

    /**
     * @param writer  writes to DateTimeSchemeObject
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // Base fields come first, matching the read order in deserialize.
        super.serialize(writer, context);

        List<DateTimeToken> tokens = this.getExpression().getTokens();
        writer.writeUdfInt(tokens.size());

        for (DateTimeToken dynTxtPart1 : tokens) {
            writer.writeUdfGuid(dynTxtPart1.getTypeId());
            // The stored index is written as-is, so token positions survive the round trip instead
            // of being recomputed from token lengths.
            writer.writeUdfInt(dynTxtPart1.getIndex());
            // Command tokens add their command, native flag and date; literals add only their
            // value; any other token class writes just its id and index.
            if (dynTxtPart1 instanceof CommandToken) {
                writer.writeUdfString(dynTxtPart1.getCommand());
                writer.writeUdfBoolean(((CommandToken) dynTxtPart1).isNativeCommand());
                writer.writeUdfDate(((CommandToken) dynTxtPart1).getDate());
            }
            else if (dynTxtPart1 instanceof LiteralToken) {
                writer.writeUdfString(dynTxtPart1.getValue());
            }
        }

        // Write value
        Calendar date = Calendar.getInstance();
        // The date passes through a Calendar in the default time zone; dateTimeValue has to be
        // set, because setTime rejects null.
        date.setTime(this.getDateTimeValue());

        writer.writeUdfDate(date);

        writer.writeUdfBoolean(this.isUseCustomFormat());

        writer.writeUdfBoolean(this.isUseCustomDateTimeValue());
    }

    /**
     * @param reader  reads from DateTimeSchemeObject
     * @param context Processes context of version
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        // This is the token count written by serialize; a count of zero leaves the expression
        // unchanged.
        int length = reader.readUdfInt();

        for (int i = 0; i < length; i++) {
            UUID guid = reader.readUdfGuid();
            int index = reader.readUdfInt();

            DateTimeToken dynTxtPart = null;
            // The type id decides which fields follow, mirroring the branches in serialize.
            if (CommandToken.TOKEN_GUID.equals(guid)) {
                String command = reader.readUdfString();
                boolean isNative = reader.readUdfBoolean();
                Calendar date = reader.readUdfDate();
                dynTxtPart = new CommandToken(command, isNative, date, index);
            }
            else if (LiteralToken.TOKEN_GUID.equals(guid)) {
                String value = reader.readUdfString();
                dynTxtPart = new LiteralToken(value, index);
            }

            // Tokens are appended rather than replacing existing ones, so deserialize expects an
            // instance whose expression is still empty, such as a newly constructed one.
            this.getExpression().getTokens().add(dynTxtPart);
        }

        // Set the date value
        this.setDateTimeValue(reader.readUdfDate().getTime());
        // The two flags follow the date in the same order serialize wrote them.
        this.setUseCustomFormat(reader.readUdfBoolean());

        this.setUseCustomDateTimeValue(reader.readUdfBoolean());
    }

    public DateTimeTokensContainer getExpression() {
        return expression;
    }

    public void setExpression(DateTimeTokensContainer value) {
        this.expression = value;
    }

    public Date getDateTimeValue() {
        return dateTimeValue;
    }

    public void setDateTimeValue(Date value) {
        this.dateTimeValue = value;
    }

    public boolean isUseCustomFormat() {
        return useCustomFormat;
    }

    public void setUseCustomFormat(boolean value) {
        this.useCustomFormat = value;
    }

    public boolean isUseCustomDateTimeValue() {
        return useCustomDateTimeValue;
    }

    public void setUseCustomDateTimeValue(boolean value) {
        this.useCustomDateTimeValue = value;
    }
}
