/*
 * A token of fixed text in a date-time expression. Its value also serves as its command, and its
 * stored payload is just that string, marked in the stream by TOKEN_GUID.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

public class LiteralToken extends DateTimeToken {

    public static final UUID TOKEN_GUID = UUID.fromString("214BE28A-3470-42EA-BE79-5086FE8F1B8D");

    public LiteralToken(String value, int index) {
        super(index);
        this.value = value;
        this.typeId = TOKEN_GUID;
    }

    public LiteralToken() {
        // The index stays -1 until DateTimeExpression.deserialize sets the stored index.
        super(-1);
        this.typeId = TOKEN_GUID;
    }

    public synchronized void setValue(String value){
        this.value = value;
    }

    public synchronized String getValue(){
        return super.getValue();
    }

    /**
     * Returning the value makes getFormat reproduce literal text unchanged.
     */
    public synchronized String getCommand() {
        return this.getValue();
    }

    public synchronized void setCommand(String command) {
        this.setValue(command);
    }

    public LiteralToken clone() {
        LiteralToken clone = (LiteralToken) super.clone();  // call the default clone method
        return clone;
    }

    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.value = reader.readUdfString();
        // typeId is set again so a token filled from the stream always carries the literal GUID.
        this.typeId = TOKEN_GUID;
    }

    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfString(this.value);
    }
}
