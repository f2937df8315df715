/*
 * Models rich text as paragraphs of runs, with a document-level font, an alignment and a stored
 * delta value, and converts it to and from plain text and the UDF binary format. Setting plain
 * text keeps the first paragraph and first run and clones that run into every new line, so its
 * formatting carries over. Reading text joins paragraph texts with a newline. Character offsets
 * used by pointers and by run splitting count run text only, with no separator between paragraphs.
 * deserialize and serialize must keep the same field order: delta, alignment ordinal, font,
 * paragraph count, then each paragraph.
 */
package com.garderio.printengine.udf.richtextdocument;

import android.text.TextUtils;

import com.garderio.printengine.common.StringConstants;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RichTextDocument extends RichTextElement implements Cloneable, IUdfSerializable {
    /**
     * Points per pixel, 0.75, at 72 points and 96 pixels per inch; coerceLineSpacings multiplies
     * by it to reach points and divides by it to come back.
     */
    public static final double PixelToPoint = (72.0 / 96.0);
    public static final double PointToPixel = 6912.0;


    private final Object m_lockObj = new Object();
    /**
     * Created with this document passed in; getParagraphs hands out this same instance, so caller
     * edits change the document directly.
     */
    private RichTextParagraphCollection paragraphs;
    private TextAlignment textAlignment;
    /**
     * Only stored here and carried through serialize and deserialize as the first double of the
     * record.
     */
    private double autoSizeDoubleDelta;

    public RichTextDocument() {
        this.paragraphs = new RichTextParagraphCollection(this);
        this.textAlignment = TextAlignment.Left;
    }

    /**
     * Keeps or creates the first paragraph and its first run, drops everything after them, then
     * writes one paragraph per non-empty line. Every CR or LF splits, so "A\r\nB\n\nC" gives A,
     * "", B, "", C and yields three paragraphs; blank lines vanish. plainText must be non-null,
     * since split is called on it.
     */
    private void overwriteWithPlainText(String plainText) {
        RichTextParagraph firstParagraph = null;
        if (!getParagraphs().isEmpty()) {
            firstParagraph = this.paragraphs.get(0);
            while (this.paragraphs.size() > 1) {
                this.paragraphs.remove(1);
            }
        } else {
            firstParagraph = new RichTextParagraph();
            // A fresh paragraph takes only the document's text alignment.
            firstParagraph.copyFrom(this);
            this.paragraphs.add(firstParagraph);
        }

        RichTextRun firstRun = null;
        if (!firstParagraph.getRuns().isEmpty()) {
            firstRun = firstParagraph.getRuns().get(0);
            while (firstParagraph.getRuns().size() > 1) {
                firstParagraph.getRuns().remove(1);
            }
        } else {
            firstRun = new RichTextRun();
            firstRun.copyFrom(firstParagraph);
            firstParagraph.getRuns().add(firstRun);
        }

        List<String> addedParagraphs = new ArrayList<String>();
        for (String tempString : plainText.split("\r|\n"))
            if (!TextUtils.isEmpty(tempString))
                addedParagraphs.add(tempString);

        if (!addedParagraphs.isEmpty()) {
            firstRun.setText(addedParagraphs.get(0));
            for (int i = 1; i < addedParagraphs.size(); i++) {
                RichTextParagraph tempParagraph = new RichTextParagraph();
                tempParagraph.assignFields(firstParagraph);
                this.paragraphs.add(tempParagraph);

                // Each extra line gets a clone of the first run, so its formatting repeats and
                // only the text changes.
                RichTextRun tempRun = firstRun.clone();
                tempRun.setText(addedParagraphs.get(i));
                tempParagraph.getRuns().add(tempRun);
            }
        } else {
            // Text with no lines leaves the first run empty.
            firstRun.setText("");
        }
    }

    /**
     * Adds the separator only once something has been written, so paragraphs "" then "B" give "B"
     * with no leading newline.
     */
    private String retrievePlainText() {
        StringBuilder plainTextBuilder = new StringBuilder();
        for (RichTextParagraph tempParagraph : this.paragraphs) {
            if (plainTextBuilder.length() > 0)
                plainTextBuilder.append(StringConstants.NEWLINE);

            plainTextBuilder.append(tempParagraph.getText());
        }

        return plainTextBuilder.toString();
    }

    /**
     * Ensures a run begins exactly at the given offset and returns it. If the offset falls inside
     * a run, that run is cut: a clone holding the prefix is inserted before it, and the original
     * keeps the suffix and is returned. Example: runs "Hello" and "World" with index 7 give a
     * previous sum of 5 and a total of 10, so the cut is at 2, the clone "Wo" is inserted and the
     * original becomes "rld". Returns null when no run starts at or spans the offset, as past the
     * total length.
     */
    private RichTextRun prepareStartOfRunAtIndex(int index) {
        if (index < 0)
            throw new IllegalArgumentException("index must be greater than 0");

        int accumulatedRunLengths = 0;
        for (RichTextParagraph tempParagraph : this.paragraphs) {
            for (RichTextRun tempRun : tempParagraph.getRuns()) {
                int previousAccumulatedLength = accumulatedRunLengths;
                accumulatedRunLengths += tempRun.getText().length();
                // An exact boundary needs no split; empty runs count too, so the first run
                // starting at that offset wins even if it is empty.
                if (previousAccumulatedLength == index)
                    return tempRun;
                if (previousAccumulatedLength < index && index < accumulatedRunLengths) {
                    int runStartIndex = index - previousAccumulatedLength;
                    int runEndIndex = accumulatedRunLengths - previousAccumulatedLength;
                    RichTextRun runBeforeInsert = tempRun.clone();
                    runBeforeInsert.setText(tempRun.getText().substring(0, runStartIndex));
                    tempRun.setText(tempRun.getText().substring(runStartIndex, runEndIndex));
                    // Returning right after the insert means the loops never resume over the
                    // changed collection.
                    tempParagraph.getRuns().insertBefore(tempRun, runBeforeInsert);

                    return tempRun;
                }
            }
        }

        return null;
    }

    private RichTextRun prepareEndOfRunAtIndex(int index, RichTextRun firstRun) {
        if (index < 0)
            throw new IllegalArgumentException("index must be greater than 0");

        RichTextRun nextRun = null;
        for (RichTextParagraph tempParagraph : this.paragraphs) {
            for (RichTextRun tempRun : tempParagraph.getRuns()) {
                tempRun.getText().length();
            }
        }
        return nextRun;
    }

    private void setParagraphs(RichTextParagraphCollection paragraphs) {
        this.paragraphs = paragraphs;
    }

    public RichTextPointer getDocumentStart() {
        return new RichTextPointer(this, 0);
    }

    /**
     * Sums run lengths only, so paragraphs "ab" and "cd" end at 4, although getText also puts
     * NEWLINE between them.
     */
    public RichTextPointer getDocumentEnd() {
        int accumulatedLengths = 0;
        for (RichTextParagraph tempParagraph : this.paragraphs) {
            for (RichTextRun tempRun : tempParagraph.getRuns()) {
                accumulatedLengths += tempRun.getText().length();
            }
        }

        return new RichTextPointer(this, accumulatedLengths);
    }

    /**
     * True when every run's text is null or empty, and also when there are no paragraphs or runs;
     * TextUtils.isEmpty treats null as empty.
     */
    public boolean isEmpty() {
        for (RichTextParagraph tempParagraph : this.paragraphs) {
            for (RichTextRun tempRun : tempParagraph.getRuns()) {
                if (!TextUtils.isEmpty(tempRun.getText()))
                    return false;
            }
        }

        return true;
    }

    public String getText() {
        return retrievePlainText();
    }

    public void setText(String value) {
        overwriteWithPlainText(value);
    }


    /**
     * Snaps each spacing so its point value is a whole point, leaving exact half points alone. A
     * fraction above .5 rounds up and one below rounds down. For example, 15 px is 11.25 pt, which
     * is floored to 11 pt and stored as about 14.67 px. 17 px is 12.75 pt, which goes to 13 pt,
     * about 17.33 px. 14 px is 10.5 pt and stays.
     */
    public void coerceLineSpacings() {
        for (RichTextParagraph temp : this.paragraphs) {
            double exactPointValue = temp.getLineSpacing() * PixelToPoint;

            double frac = exactPointValue - Math.floor(exactPointValue);
            if (frac != 0.0 && frac != 0.5) {
                double roundedPointValue;
                if (frac > 0.5)
                    roundedPointValue = Math.ceil(exactPointValue);
                else
                    roundedPointValue = Math.floor(exactPointValue);

                temp.setLineSpacing(roundedPointValue / PixelToPoint);
            }
        }

    }

    public String toRtf(RichTextDocument doc) {
        if (doc == null)
            throw new IllegalArgumentException("document");

        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.toRtf(RichTextDocument document)");
    }

    public FlowDocument toFlowDocument() {
        throw new UnsupportedOperationException("toFlowDocument");
    }

    @Override
    public void copyFrom(FlowDocument source) {
        throw new UnsupportedOperationException("copyFrom(FlowDocument source)");
    }

    public void copyTo(FlowDocument destination) {
        throw new UnsupportedOperationException("copyTo(FlowDocument destination)");
    }

    public void CopyTo(Paragraph target) {
        throw new UnsupportedOperationException("CopyTo(Paragraph target)");
    }

    /**
     * Overloads rather than overrides Object.equals, so calls typed as Object use identity.
     * Compares the font family, size, style flags and color, then the alignment, the paragraph
     * count and the paragraph collections.
     */
    public boolean equals(RichTextDocument other) {
        if (other == null) return false;
        if (other == this) return true;

        return (this.getFont().getFontFamily().equals(other.getFont().getFontFamily())
                && this.getFont().getSize() == other.getFont().getSize()
                && this.getFont().isItalic() == other.getFont().isItalic()
                && this.getFont().isBold() == other.getFont().isBold()
                && this.getFont().isUnderline() == other.getFont().isUnderline()
                && this.getFont().getColor() == other.getFont().getColor()
                && this.getTextAlignment() == other.getTextAlignment()
                && this.getParagraphs().size() == other.getParagraphs().size()
                && this.getParagraphs().equals(other.getParagraphs()));
    }

    /**
     * Works inside each run separately: "ab" spread over runs "xa" and "by" stays, and runs
     * emptied this way are kept.
     */
    public void removeCharacter(String characterSequence) {
        for (RichTextParagraph tempParagraph : this.paragraphs)
            for (RichTextRun tempRun : tempParagraph.getRuns())
                tempRun.setText(tempRun.getText().replace(characterSequence, ""));
    }

    /**
     * Matches paragraphs by index through isParagraphVisuallyEqualTo, ignoring the document font
     * and alignment.
     */
    public boolean isDocumentVisuallyEqualTo(RichTextDocument other) {
        if (other == null) return false;
        if (other == this) return true;
        if (this.getParagraphs().size() != other.getParagraphs().size())
            return false;

        for (int i = 0; i < this.paragraphs.size(); i++)
            if (!this.getParagraphs().get(i).isParagraphVisuallyEqualTo(other.getParagraphs().get(i)))
                return false;

        return true;
    }

    /**
     * Appends clones of every later paragraph's runs, in order, to the first paragraph, deleting
     * each source paragraph after copying; their alignment and spacing are dropped. With zero or
     * one paragraph nothing changes.
     */
    public void collapseDownToOneParagraph() {
        RichTextParagraph firstParagraph = this.getParagraphs().getFirstOrDefault();
        while (this.paragraphs.size() > 1) {
            for (RichTextRun run : this.paragraphs.get(1).getRuns())
                firstParagraph.getRuns().add(run.clone());
            this.paragraphs.remove(1);

        }
        // TODO: continue impl
    }

    /**
     * Requires startIndex <= endIndex. Splits at startIndex, then follows nextRun from that run,
     * giving each run the font until it reaches the run returned for endIndex.
     */
    public void setFont(UdfFont font, int startIndex, int endIndex) {
        if (startIndex > endIndex)
            throw new IllegalArgumentException("start index cannot be greater than end index");

        RichTextRun firstRun = prepareStartOfRunAtIndex(startIndex);
        RichTextRun lastRun = prepareEndOfRunAtIndex(endIndex, firstRun);
        RichTextRun currentRun = firstRun;
        do {
            currentRun.setFont(font);
            currentRun = currentRun.nextRun();
        } while (currentRun != lastRun);
    }


    /**
     * Clears existing paragraphs first; each new paragraph gets this document as parent before
     * reading its own data.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        setAutoSizeDoubleDelta(reader.readUdfDouble());

        setTextAlignment(readTextAlignment(reader));
        getFont().deserialize(reader, context);

        getParagraphs().clear();
        int paragraphCount = reader.readUdfInt();
        for (int i = 0; i < paragraphCount; ++i) {
            RichTextParagraph paragraph = new RichTextParagraph();
            paragraph.setParent(this);
            paragraph.deserialize(reader, context);
            getParagraphs().add(paragraph);
        }
    }

    /**
     * Maps the stored int by ordinal, so stored values depend on TextAlignment's declaration
     * order; out-of-range values raise IOException instead of an array index error.
     */
    private static TextAlignment readTextAlignment(UdfBinaryReader reader) throws IOException {
        int ordinal = reader.readUdfInt();
        TextAlignment[] values = TextAlignment.values();
        if (ordinal < 0 || ordinal >= values.length)
            throw new IOException("Invalid text alignment: " + ordinal);
        return values[ordinal];
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfDouble(getAutoSizeDoubleDelta());

        writer.writeUdfInt(getTextAlignment().ordinal());
        getFont().serialize(writer, context);

        writer.writeUdfInt(getParagraphs().size());
        for (RichTextParagraph paragraph : getParagraphs()) {
            paragraph.serialize(writer, context);
        }
    }


    /**
     * Returns the live collection, not a copy.
     */
    public RichTextParagraphCollection getParagraphs() {
        return paragraphs;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment value) {
        this.textAlignment = value;
    }

    public double getAutoSizeDoubleDelta() {
        return autoSizeDoubleDelta;
    }

    public void setAutoSizeDoubleDelta(double value) {
        this.autoSizeDoubleDelta = value;
    }

    public void RestoreFormatingTo(RichTextDocument oldDoc) {
        RichTextParagraphCollection newParagraphs = this.paragraphs;
        List<RichTextParagraph> oldParagraphs = oldDoc.paragraphs;

        for (int i = 0; i < newParagraphs.size() && i < oldParagraphs.size(); i++) {
            RichTextParagraph p = oldParagraphs.get(i);

            RichTextParagraph newFirstParagraph = newParagraphs.get(0);
            p.copyFrom(newFirstParagraph);
            RichTextRun r = newFirstParagraph.getRuns().get(0);
            r.assignFields(p);
            List<RichTextRun> oldRuns = oldParagraphs.get(i).getRuns();
            for (RichTextRun run : oldRuns) {
                r.assignFields(run);
            }
        }
    }
}
