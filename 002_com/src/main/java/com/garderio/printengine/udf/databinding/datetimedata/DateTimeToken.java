/*
 * Base type for the pieces of a date-time expression: each token holds its text value, an index
 * into the expression text, a length and a type id. Its accessors are synchronized on the token.
 * The base command accessors and serialization do nothing, which leaves payload and command
 * behavior to subclasses.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class DateTimeToken implements IUdfSerializable {
    private static final long serialVersionUID = 1L;

    protected String value;
    protected String command;
    /**
     * Position in the expression text; DateTimeExpression sorts by it and shifts it when tokens
     * are added or removed.
     */
    protected int index = 0;
    /**
     * Span counted from index; DateTimeExpression uses it to find tokens to split and to shift
     * later tokens.
     */
    protected int length;
    /**
     * Written before each token's payload and compared on read to pick the subclass; LiteralToken
     * sets its own TOKEN_GUID.
     */
    protected UUID typeId;
    protected Date dateTime;

    public DateTimeToken(int index) {
        this.index = index;
        typeId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    }

    public DateTimeToken() {
        typeId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    }

    public synchronized Date getDateTime() {
        return dateTime;
    }

    /**
     * Also replaces value with the date's toString text, so a null date throws
     * NullPointerException.
     */
    public synchronized void setDateTime(Date value) {
        dateTime = value;
        this.value = value.toString();
    }

    public synchronized String getValue() {
        return value;
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized void setIndex(int value) {
        index = value;
    }

    public synchronized int getLength() {
        return length;
    }

    public synchronized UUID getTypeId() {
        return typeId;
    }

    public synchronized void setTypeId(UUID value) {
        typeId = value;
    }

    public String getCommand() {
        return null;
    }

    public void setCommand(String command) {
    }

    @Override
    public String toString() {
        return value;
    }

    public synchronized DateTimeToken clone() {
        Object clone = null;

        try {
            // call the default clone method
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
        }

        DateTimeToken token = (DateTimeToken) clone;
        token.setIndex(index);
        token.setTypeId(typeId);

        if (value != null) {
            token.value = value;
        }

        return token;
    }


    /**
     * The base type has no payload, so only the GUID and index written by DateTimeExpression are
     * stored.
     */
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
    }

    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
    }
}
