/*
 * Runs Type1DirectPrintProcessor end to end under Robolectric with native graphics. A fixed 600 x
 * 300 picture, or a test template, is printed for printers chosen by driver name, and JobDecoders
 * reads the output back. The tests compare the result pixel for pixel with the picture and check
 * the copies, collation, cut and page-size settings that went into the options. printer() and
 * options() build the printer information and PrintOptions that each test varies, and print() or
 * printTemplate() runs the processor into an in-memory stream. The run-length, ESC, JSON and IPP
 * outputs are all covered.
 */
package com.garderio.printengine.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fasterxml.jackson.databind.JsonNode;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.printerservices.PrinterFactory;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.templateinterface.TemplateImpl;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Prints a bitmap through Type1DirectPrintProcessor for printers of each print language and reads
 * the job bytes back to the picture and the options that went in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobTest {
    /**
     * Application context used by the printer factory, the parts database and template loading.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 2 x 1 in picture at 300 dpi: a filled box and a one-pixel vertical line. */
    private static Bitmap picture() {
        // 600 x 300 matches the 2 x 1 in region at 300 dpi, so each picture pixel maps to one
        // printed dot. The box covers columns 100 to 249 and rows 50 to 199, and the line is
        // column 400 on every row.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(100, 50, 250, 200, paint);
        canvas.drawRect(400, 0, 401, 300, paint);
        return bitmap;
    }

    private static boolean[][] ink(Bitmap bitmap) {
        // Ink is any pixel that is not pure white, which matches the true value the decoders give
        // for a printed dot.
        boolean[][] ink = new boolean[bitmap.getHeight()][bitmap.getWidth()];
        for (int y = 0; y < ink.length; y++) {
            for (int x = 0; x < ink[y].length; x++) ink[y][x] = bitmap.getPixel(x, y) != Color.WHITE;
        }
        return ink;
    }

    private static PrinterInformation printer(String driver) {
        // The driver name decides which print language the processor uses; PICL is switched on for
        // every printer built here.
        WifiPrinterInformation info = new WifiPrinterInformation();
        info.setDriverName(driver);
        info.setInitialPrinterName(driver);
        info.setPiclEnabled(true);
        return info;
    }

    private PrintOptions options(PrinterInformation printer, int copies, EndOfJobCutOption cut) {
        PrintOptions options = new PrintOptions();
        // The printer object comes from PrinterFactory, so it is the one the SDK creates for the
        // same information.
        options.setSelectedPrinter(new PrinterFactory().CreatePrinter(context, printer));
        // UserLabelCopies makes the label copy count decide how many copies print.
        options.setCopiesToPrint(CopiesToPrint.UserLabelCopies);
        options.setLabelCopies(copies);
        options.setEndOfJobCutOption(cut);
        return options;
    }

    /** Prints picture() as the bitmap job the SDK makes for the 2 x 1 in die-cut part. */
    private byte[] print(PrinterInformation printer, PrintOptions options) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture goes through PNG so that BitmapImage loads it the same way as an outside
        // image.
        picture().compress(Bitmap.CompressFormat.PNG, 0, png);
        BitmapImage image = new BitmapImage();
        image.LoadBitmap(new ByteArrayInputStream(png.toByteArray()));
        LabelPartInfo part = new PartsDatabase(context).getPartById(TestTemplates.PART_ID);
        Region region = new Region();
        region.setWidth(2.0);
        region.setHeight(1.0);
        region.setLabelPartInfo(part);
        // The same part is set on both the region and the options, so both see the 2 x 1 in
        // die-cut size.
        options.setLabelPartInfo(part);
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        // The job goes to an in-memory stream rather than a printer connection.
        new Type1DirectPrintProcessor().Print(image, options, printer, region, new DroidDrawingContextFactory(), job);
        return job.toByteArray();
    }

    @Test
    public void runLengthJobsDecodeToThePictureWithCopiesAndCuts() {
        boolean[][] expected = ink(picture());

        // M511: whole-job header with the page count, the printer's own copies and collation, and
        // the cut mode once.
        PrinterInformation m511 = printer("M511");
        // Because the printer handles copies and collation itself, a single page is sent and the
        // copy count travels as the "C 3" command.
        m511.setSupportsCopiesAndCollating(true);
        PrintOptions options = options(m511, 3, EndOfJobCutOption.EndOfJob);
        options.setCollate(true);
        List<String> cmds = new ArrayList<>();
        List<boolean[][]> pages = JobDecoders.vgl(print(m511, options), cmds);
        assertEquals(1, pages.size());
        assertArrayEquals(expected, pages.get(0));
        // The list order is the order in which the commands appear in the job.
        assertEquals(Arrays.asList("pages 1", "name 12345678901234567890123456789012", "part DC-200-100", "D 1", "C 3", "c 1",
                "M 0", "size 0600x0300", "A", "Q", "a", "I BUlbl0", "a", "G", "A", "K11"), cmds);

        // M211 at 203 dpi copies by sending each label, one sub-job per page; an end-of-job cut
        // comes only with the last page.
        cmds.clear();
        // Without printer-side copies, each of the 2 copies becomes a page of its own.
        pages = JobDecoders.vgl(print(printer("M211"), options(printer("M211"), 2, EndOfJobCutOption.EndOfJob)), cmds);
        assertEquals(2, pages.size());
        // 406 x 203 is the 2 x 1 in label at 203 dpi, so this page is not compared with the 300
        // dpi picture.
        assertEquals(203, pages.get(1).length);
        assertEquals(406, pages.get(1)[0].length);
        // Keeping only the commands that start with M leaves each sub-job's cut mode, in job
        // order.
        assertEquals(Arrays.asList("M 2", "M 0"), cmds.stream().filter(c -> c.startsWith("M")).collect(Collectors.toList()));

        // M710 (ESC language): cut mode byte 1 for end of label, each copy a page of run-length rows.
        cmds.clear();
        // The ESC decoder is given the page size because the job does not state it.
        pages = JobDecoders.esc(print(printer("M710"), options(printer("M710"), 2, EndOfJobCutOption.EndOfLabel)), 600, 300, cmds);
        assertEquals(2, pages.size());
        assertArrayEquals(expected, pages.get(0));
        assertArrayEquals(expected, pages.get(1));
        // "D" appears because the decoder records any ESC letter it has no argument rule for.
        assertEquals(Arrays.asList("M 1", "D"), cmds);
    }

    @Test
    public void jsonJobDecodesToThePictureWithCopiesAndCuts() throws Exception {
        PrinterInformation m611 = printer("M611");
        // CutAfterIndex with row 2 cuts after every second label.
        PrintOptions options = options(m611, 3, EndOfJobCutOption.CutAfterIndex);
        options.setPostPrintCutAfterRow(2);
        List<JsonNode> docs = JobDecoders.json(print(m611, options));

        JsonNode header = docs.get(0);
        assertEquals(3, header.get("NumberOfPages").asInt());
        assertEquals("Print", header.get("JobType").asText());
        // The post-print option names the cut and its interval.
        assertEquals("Cut;4;2", header.get("PostPrintOption").asText());
        assertEquals("DC-200-100-YL", header.get("SubstratePart").asText());
        // One header document plus one document per copy.
        assertEquals(4, docs.size());
        List<String> cuts = new ArrayList<>();
        for (JsonNode page : docs.subList(1, 4)) {
            // Each page document carries the header's job id.
            assertEquals(header.get("JobID"), page.get("JobID"));
            // 2000 x 1000 is the 2 x 1 in label in thousandths of an inch.
            assertEquals(2000, page.get("LabelWidth").asInt());
            assertEquals(1000, page.get("LabelHeight").asInt());
            // The first layer's bitmap must match the picture dot for dot.
            assertArrayEquals(ink(picture()), JobDecoders.layer(page.get("Pages").get("Layers").get(0)));
            cuts.add(page.get("Pages").get("PostPrintOperations").toString());
        }
        // Cut after every second label, and always after the last.
        assertEquals(Arrays.asList("[{\"Separator\":\"DrawCutMarks\"}]", "[{\"Cut\":\"Shear\"}]", "[{\"Cut\":\"Shear\"}]"), cuts);
    }

    @Test
    public void endOfJobCutShearsOnlyAfterTheLastLabel() throws Exception {
        PrinterInformation m611 = printer("M611");
        List<JsonNode> docs = JobDecoders.json(print(m611, options(m611, 3, EndOfJobCutOption.EndOfJob)));
        List<String> cuts = new ArrayList<>();
        // The first document is the job header, so label pages start at index 1.
        for (JsonNode page : docs.subList(1, docs.size())) cuts.add(page.get("Pages").get("PostPrintOperations").toString());
        // The first two labels get cut marks only, and the last one is sheared.
        assertEquals(Arrays.asList("[{\"Separator\":\"DrawCutMarks\"}]", "[{\"Separator\":\"DrawCutMarks\"}]", "[{\"Cut\":\"Shear\"}]"), cuts);
    }

    @Test
    public void clonedOptionsKeepTheirOwnRangesAndSelection() {
        PrintOptions options = new PrintOptions();
        // A range and a selected label are added to the original before it is cloned.
        options.getPrintRanges().add(new PrintRange());
        options.getSelectedLabels().add(2);
        PrintOptions copy = options.clone();
        assertEquals(1, copy.getPrintRanges().size());
        assertEquals(Arrays.asList(2), copy.getSelectedLabels());
        // The original still holds its selection after the clone.
        assertEquals(Arrays.asList(2), options.getSelectedLabels());
    }

    @Test
    public void fullColourJobGoesOverIppAndDecodesToThePicture() {
        PrinterInformation colour = printer("C1");
        // A colour-capable printer sends the job as an IPP request.
        colour.setSupportsColor(true);
        PrintOptions options = options(colour, 1, EndOfJobCutOption.EndOfLabel);
        ByteArrayOutputStream ipp = new ByteArrayOutputStream();
        // The IPP request is written to this stream, which leaves the processor's own output
        // empty.
        options.setCustomIppStream(ipp);
        assertEquals(0, print(colour, options).length);

        Map<String, Object> attrs = new LinkedHashMap<>();
        List<int[][]> pages = JobDecoders.ipp(ipp.toByteArray(), attrs);
        // The media attribute names the part and the label size.
        assertEquals("custom_DC-200-100-YL_2x1in", attrs.get("media"));
        assertEquals(60, attrs.get("finishings"));
        // The page is 600 x 300, with 300 in the third header field the decoder records.
        assertEquals("600x300@300", attrs.get("page 0"));
        assertEquals(1, pages.size());
        Bitmap picture = picture();
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 600; x++) {
                // Alpha is masked off, so only RGB is compared with the decoded pixel.
                assertEquals(picture.getPixel(x, y) & 0xffffff, pages.get(0)[y][x]);
            }
        }
    }

    /** Labels 0 to 2 of the standard template, told apart by a text on labels 1 and 2; label 0's text is also cut. */
    private Region threeLabelTemplate() throws Exception {
        Design design = TestTemplates.design();
        Region region = design.getRegions().firstElement();
        // Only label 0's rich text entities are marked cuttable; every other entity on label 0 is
        // marked not cuttable.
        for (Object entity : region.getLabelContents().find(0).getLabelEntities()) {
            ((EntityBase) entity).setCanCut(entity instanceof RichTextEntity);
        }
        for (int label = 1; label <= 2; label++) {
            RichTextEntity text = new RichTextEntity();
            text.initialize();
            // Different texts make the three labels' bitmaps distinct.
            text.getValue().setText(label == 1 ? "B" : "CCCC");
            text.setPosition(new Point(0.2, 0.2));
            text.setWidth(1.5);
            text.setHeight(0.5);
            region.addLabelEntity(text, label);
        }
        // Serialising and loading again gives a region as the SDK reads it from a template stream,
        // so the colours are set on the loaded region rather than on the design.
        TemplateImpl template = (TemplateImpl) TemplateFactory.getTemplate(new ByteArrayInputStream(TestTemplates.serialize(design)), context);
        region = template.getDesign().getRegions().get(0);
        region.setBackColor(Color.valueOf(Color.WHITE));
        region.setForeColor(Color.valueOf(Color.BLACK));
        return region;
    }

    private List<JsonNode> printTemplate(boolean collate) throws Exception {
        Region region = threeLabelTemplate();
        PrinterInformation s3700 = printer("S3700");
        // Each of the three labels prints twice, with a cut after every label.
        PrintOptions options = options(s3700, 2, EndOfJobCutOption.EndOfLabel);
        options.setCollate(collate);
        options.setLabelPartInfo(region.getLabelPartInfo());
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        // This Print overload takes no image, so the labels are rendered from the region.
        new Type1DirectPrintProcessor().Print(options, s3700, region, new DroidDrawingContextFactory(), job);
        List<JsonNode> docs = JobDecoders.json(job.toByteArray());
        // Drops the job header, leaving one document per printed label.
        return docs.subList(1, docs.size());
    }

    @Test
    public void templateLabelsArePaginatedWithCopiesAndCutPaths() throws Exception {
        List<String> collated = new ArrayList<>(), uncollated = new ArrayList<>();
        for (JsonNode page : printTemplate(true)) collated.add(page.get("Pages").get("Layers").get(0).get("Bitmap").asText());
        List<JsonNode> pages = printTemplate(false);
        for (JsonNode page : pages) uncollated.add(page.get("Pages").get("Layers").get(0).get("Bitmap").asText());
        assertEquals(6, collated.size());
        // Three labels give three distinct bitmaps, each printed twice.
        assertEquals(3, new HashSet<>(collated).size());
        // Collated copies go through all the labels before repeating.
        assertEquals(Arrays.asList(collated.get(0), collated.get(1), collated.get(2), collated.get(0), collated.get(1), collated.get(2)), collated);
        // Uncollated copies print each label twice in a row.
        assertEquals(Arrays.asList(collated.get(0), collated.get(0), collated.get(1), collated.get(1), collated.get(2), collated.get(2)), uncollated);
        // Label 0's text box (0.1, 0.1, 1.8 x 0.3 in) is cut at 300 dpi: the start corner, then each
        // step relative to the one before, back round to the start.
        ByteBuffer path = ByteBuffer.wrap(JobDecoders.lengthPrefixedLz4(
                pages.get(0).get("Pages").get("PostPrintOperations").get(0).get("XYCuts").get(0).asText())).order(ByteOrder.LITTLE_ENDIAN);
        List<Short> points = new ArrayList<>();
        while (path.hasRemaining()) points.add(path.getShort());
        // At 300 dpi, 0.1 in gives 30 dots, 1.8 in gives 540 and 0.3 in gives 90. The path is:
        // start at (30, 30), right 540, down 90, left 540, up 90.
        assertEquals(Arrays.asList((short) 30, (short) 30, (short) 540, (short) 0, (short) 0, (short) 90, (short) -540, (short) 0, (short) 0, (short) -90), points);
        // In uncollated order, index 2 is the first copy of label 1, whose text is not cuttable,
        // so it has no cut path.
        assertEquals(null, pages.get(2).get("Pages").get("PostPrintOperations").get(0).get("XYCuts"));
    }
}
