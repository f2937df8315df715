/*
 * Represents one paragraph as an ordered run collection plus its own font, alignment and line
 * spacing, and converts it to plain text and to the UDF binary format. Setting text collapses the
 * paragraph to its first run so that run's formatting survives; reading text concatenates all
 * runs. split redistributes runs around a one-character separator. The two equality checks differ
 * in whether the paragraph font is compared.
 */
package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.common.StringConstants;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Line metrics are filled only by deserialize. serialize writes alignment, spacing, font, runs
 * and line metrics.
 */
public class RichTextParagraph extends RichTextElement implements IUdfSerializable {
    /**
     * Final, so deserialize refills the same list; a paragraph built any other way serializes a
     * count of zero here.
     */
    private final Collection<RichTextLineMetrics> richTextLineMetricsList = new ArrayList<RichTextLineMetrics>();
    private RichTextRunCollection runs;
    private RichTextDocument parent;
    private TextAlignment textAlignment;
    private double lineSpacing;

    /**
     * New paragraphs default to left alignment and zero line spacing.
     */
    public RichTextParagraph() {
        this.runs = new RichTextRunCollection(this);
        this.textAlignment = TextAlignment.Left;
        this.lineSpacing = 0;
    }

    /**
     * Rejects text containing StringConstants.NEWLINE. Keeps only the first run: runs "Ab" and
     * "cd" set to "xyz" leave one run "xyz" formatted like "Ab". With no runs, a new run receives
     * a clone of this paragraph's font.
     */
    private void overwriteWithPlainText(String plainText) {
        if (plainText.contains(StringConstants.NEWLINE))
            throw new IllegalArgumentException("Argument cannot contain a new line character.");

        RichTextRun run;

        if (this.runs.size() > 0) {
            run = this.runs.get(0);
            this.runs.clear();
            this.runs.add(run);
        } else {
            run = new RichTextRun();
            this.assignFields(run);

            this.runs.add(run);
        }

        run.setText(plainText);
    }

    private void setRuns(RichTextRunCollection runs) {
        this.runs = runs;
    }

    /**
     * Concatenates run texts with nothing in between; no runs gives an empty string.
     */
    public String getText() {
        StringBuilder plainTextBuilder = new StringBuilder();
        for (RichTextRun tempRun : this.runs)
            plainTextBuilder.append(tempRun.getText());

        return plainTextBuilder.toString();
    }

    public void setText(String plainText) {
        overwriteWithPlainText(plainText);
    }

    @Override
    public void copyFrom(TextElement source) {
        throw new UnsupportedOperationException("com.garderio.labelmark.datamodel.richtextdocument.RichTextParagraph.copyFrom(TextElement source)");
    }

    /**
     * Takes only the document's alignment; font and spacing stay as they were.
     */
    public void copyFrom(RichTextDocument source) {
        this.setTextAlignment(source.getTextAlignment());
    }

    /**
     * Gets a clone of the source font, its alignment and its line spacing; the source runs are not
     * copied.
     */
    public void copyFrom(RichTextParagraph source) {
        source.assignFields(this);
        this.setTextAlignment(source.getTextAlignment());

        this.setLineSpacing(source.getLineSpacing());
    }

    public void copyTo(Paragraph destination) {
        throw new UnsupportedOperationException("com.garderio.labelmark.datamodel.richtextdocument.RichTextParagraph.copyTo(Paragraph destination)");
    }

    /**
     * Compares font family, size, italic, bold and underline, then alignment, spacing, run count
     * and the run collections; unlike RichTextDocument.equals, font color is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;

        RichTextParagraph rtp = (RichTextParagraph) obj;
        return (this.getFont().getFontFamily().equals(rtp.getFont().getFontFamily())
                && this.getFont().getSize() == rtp.getFont().getSize()
                && this.getFont().isItalic() == rtp.getFont().isItalic()
                && this.getFont().isBold() == rtp.getFont().isBold()
                && this.getFont().isUnderline() == rtp.getFont().isUnderline()
                && this.getTextAlignment() == rtp.getTextAlignment()
                && this.getLineSpacing() == rtp.getLineSpacing()
                && this.getRuns().size() == rtp.getRuns().size()
                && this.getRuns().equals(rtp.getRuns()));
    }

    //Use only one character as separator, cannot work properly with more.
    public List<RichTextParagraph> split(String separator) {
        // Separators longer than one character are rejected.
        if (separator.length() > 1)
            throw new IllegalArgumentException("separator can only be 1 character");

        List<RichTextParagraph> result = new ArrayList<RichTextParagraph>();

        // Snapshots the runs because the live collection is cleared below and refilled while the
        // snapshot is walked.
        List<RichTextRun> originalRuns = new ArrayList<RichTextRun>();
        for (RichTextRun tempRun : this.runs)
            originalRuns.add(tempRun);

        this.getRuns().clear();
        for (RichTextRun tempRun : originalRuns) {
            // Runs without the separator are kept as the same objects, in the same order.
            if (!tempRun.getText().contains(separator)) {
                this.getRuns().add(tempRun);
            } else {
                List<String> splitText = RichTextRun.splitTextInRun(tempRun, separator);
                for (String strTmp : splitText) {
                    if (!strTmp.contains(separator)) {
                        // Each piece becomes a fresh run carrying only the text and a clone of the
                        // original run's font.
                        RichTextRun newRun = new RichTextRun();
                        newRun.setText(strTmp);
                        newRun.setFont(tempRun.getFont().clone());
                        this.getRuns().add(newRun);
                    } else {
                        result.add(this);
                        this.getRuns().clear();
                        RichTextRun newRun = new RichTextRun();
                        newRun.setText(strTmp);
                        newRun.setFont(tempRun.getFont().clone());
                        this.getRuns().add(newRun);
                        result.add(this);
                        this.getRuns().clear();
                    }
                }
            }
        }

        // Adds this paragraph to the result when runs remain after the last piece.
        if (!this.getRuns().isEmpty())
            result.add(this);
        return result;
    }

    /**
     * Skips the paragraph font, checking only alignment, line spacing, run count and the run
     * collections; other must be non-null.
     */
    public boolean isParagraphVisuallyEqualTo(RichTextParagraph other) {
        return this.textAlignment == other.textAlignment
                && this.lineSpacing == other.lineSpacing
                && this.runs.size() == other.runs.size()
                && this.runs.equals(other.runs);
    }

    /**
     * Reads the alignment ordinal, spacing, paragraph font, run count and runs, giving each run
     * this paragraph as parent first. Line metrics follow only at schema version 61 or higher;
     * older streams carry none, so the list stays empty after clearing.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.setTextAlignment(readTextAlignment(reader));
        this.setLineSpacing(reader.readUdfDouble());

        this.getFont().deserialize(reader, context);

        this.getRuns().clear();
        int runCount = reader.readUdfInt();
        for (int i = 0; i < runCount; ++i) {
            RichTextRun richTextRun = new RichTextRun();
            richTextRun.setParent(this);
            richTextRun.deserialize(reader, context);
            this.getRuns().add(richTextRun);
        }

        this.richTextLineMetricsList.clear();
        if (context.getUdfSchemaVersion() >= 61) {
            int richTextLineMetricsCount = reader.readUdfInt();
            for (int i = 0; i < richTextLineMetricsCount; ++i) {
                RichTextLineMetrics richTextLineMetric = new RichTextLineMetrics();
                richTextLineMetric.deserialize(reader, context);
                this.richTextLineMetricsList.add(richTextLineMetric);
            }
        }
    }

    /**
     * Same mapping as RichTextDocument: stored values follow TextAlignment's declaration order,
     * and out-of-range ints raise IOException.
     */
    private static TextAlignment readTextAlignment(UdfBinaryReader reader) throws IOException {
        int ordinal = reader.readUdfInt();
        TextAlignment[] values = TextAlignment.values();
        if (ordinal < 0 || ordinal >= values.length)
            throw new IOException("Invalid text alignment: " + ordinal);
        return values[ordinal];
    }

    /**
     * Writes in deserialize's order and always appends the metrics count and entries, the layout
     * read at schema version 61 and above.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfInt(this.getTextAlignment().ordinal());
        writer.writeUdfDouble(this.getLineSpacing());

        this.getFont().serialize(writer, context);

        writer.writeUdfInt(this.getRuns().size());
        for (RichTextRun run : this.getRuns()) {
            run.serialize(writer, context);
        }

        writer.writeUdfInt(this.richTextLineMetricsList.size());
        for (RichTextLineMetrics richTextLineMetric : this.richTextLineMetricsList) {
            richTextLineMetric.serialize(writer, context);
        }
    }

    /**
     * Live collection created with this paragraph as owner; callers edit it in place.
     */
    public RichTextRunCollection getRuns() {
        return runs;
    }

    public RichTextDocument getParent() {
        return parent;
    }

    public void setParent(RichTextDocument parent) {
        this.parent = parent;
    }

    public TextAlignment getTextAlignment() {
        return this.textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public double getLineSpacing() {
        return this.lineSpacing;
    }

    public void setLineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
    }
}
