/*
 * Stores one table row as a fixed-size array of rich-text cells indexed by column. Cells are read
 * and written by index, and an index outside the array throws ArrayIndexOutOfBoundsException. The
 * row serializes as a column count followed by each cell's document, and deserialize rebuilds the
 * array at the count it reads.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UdfRowData implements IUdfSerializable {
    private RichTextDocument[] colData;

    public UdfRowData(int size) {
        colData = new RichTextDocument[size];
    }

    public void setData(int colIndex, RichTextDocument value) {
        colData[colIndex] = value;
    }

    public RichTextDocument getData(int colIndex) {
        return colData[colIndex];
    }

    public List<RichTextDocument> getColumnData() {
        // Arrays.asList returns a fixed-size view backed by the array: set writes through to the
        // row, while add and remove throw.
        return Arrays.asList(colData);
    }

    @Override
    public void deserialize(UdfBinaryReader binaryReader, UdfSerializationContext serializationContext) throws IOException {
        int count = binaryReader.readUdfInt();
        // A negative count is rejected before any cell is read.
        if (count < 0)
            throw new IOException("Invalid column count: " + count);
        var columns = new ArrayList<RichTextDocument>();
        for (int i = 0; i < count; ++i) {
            var doc = new RichTextDocument();
            doc.deserialize(binaryReader, serializationContext);
            columns.add(doc);
        }
        colData = columns.toArray(new RichTextDocument[0]);
    }

    @Override
    public void serialize(UdfBinaryWriter binaryWriter, UdfSerializationContext serializationContext) throws IOException {
        // A null array is written as zero columns.
        int count = colData != null ? colData.length : 0;
        binaryWriter.writeUdfInt(count);
        for (int i = 0; i < count; ++i) {
            // Every cell must hold a document here, so a row made by addNewRow needs each cell set
            // before it is saved.
            colData[i].serialize(binaryWriter, serializationContext);
        }
    }
}
