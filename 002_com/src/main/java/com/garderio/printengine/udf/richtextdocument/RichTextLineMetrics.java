/*
 * Stores width, height, baseLine, length, position and hasCollapsed for one entry of a paragraph's
 * line-metrics list, and reads or writes them as a fixed UDF binary record. RichTextParagraph
 * creates instances only while deserializing and writes them back out when it serializes. Every
 * getter and setter locks the same private monitor. The copy constructor fills a new instance
 * through those setters.
 */
package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class RichTextLineMetrics implements IUdfSerializable {
    public double width;
    public double height;
    public double baseLine;
    public int length;
    public int position;
    public boolean hasCollapsed;


    /**
     * Guards each accessor, so a double is read or written whole, and a value set through a setter
     * is seen by getters on other threads.
     */
    private final Object m_lockObj = new Object();

    public RichTextLineMetrics() {
    }

    /**
     * Copies all six values from another instance, which must be non-null.
     */
    public RichTextLineMetrics(RichTextLineMetrics metrics) {
        this.setWidth(metrics.width);
        this.setHeight(metrics.height);
        this.setBaseLine(metrics.baseLine);
        this.setLength(metrics.length);
        this.setPosition(metrics.position);
        this.setHasCollapsed(metrics.hasCollapsed);
    }

    public double getWidth() {
        synchronized (m_lockObj) {
            return width;
        }
    }

    public void setWidth(double value) {
        synchronized (m_lockObj) {
            width = value;
        }
    }

    public double getHeight() {
        synchronized (m_lockObj) {
            return height;
        }
    }

    public void setHeight(double value) {
        synchronized (m_lockObj) {
            height = value;
        }
    }

    public double getBaseLine() {
        synchronized (m_lockObj) {
            return baseLine;
        }
    }

    public void setBaseLine(double value) {
        synchronized (m_lockObj) {
            baseLine = value;
        }
    }

    public int getLength() {
        synchronized (m_lockObj) {
            return length;
        }
    }

    public void setLength(int value) {
        synchronized (m_lockObj) {
            length = value;
        }
    }

    public int getPosition() {
        synchronized (m_lockObj) {
            return position;
        }
    }

    public void setPosition(int value) {
        synchronized (m_lockObj) {
            position = value;
        }
    }

    public boolean isHasCollapsed() {
        synchronized (m_lockObj) {
            return hasCollapsed;
        }
    }

    public void setHasCollapsed(boolean value) {
        synchronized (m_lockObj) {
            hasCollapsed = value;
        }
    }

    /**
     * The record holds three doubles (width, height, baseLine), then two ints (length, position),
     * then one boolean. serialize must write the same order, or every later field in the stream
     * shifts.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        setWidth(reader.readUdfDouble());
        setHeight(reader.readUdfDouble());
        setBaseLine(reader.readUdfDouble());
        setLength(reader.readUdfInt());
        setPosition(reader.readUdfInt());
        setHasCollapsed(reader.readUdfBoolean());
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfDouble(getWidth());
        writer.writeUdfDouble(getHeight());
        writer.writeUdfDouble(getBaseLine());
        writer.writeUdfInt(getLength());
        writer.writeUdfInt(getPosition());
        writer.writeUdfBoolean(isHasCollapsed());
    }
}
