package com.garderio.printengine.printinginterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fasterxml.jackson.databind.JsonNode;
import com.garderio.api.printerconnection.CutOption;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.rfid.RfidCommandType;
import com.garderio.api.rfid.RfidInputType;
import com.garderio.api.rfid.RfidLocation;
import com.garderio.api.rfid.RfidOperation;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printing.JobDecoders;
import com.garderio.printengine.printing.PrintRange;
import com.garderio.printengine.printing.enums.LabelsToPrint;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.testsupport.TestTemplates;
import com.garderio.standin.StandInPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PrinterDetails.print hands the caller's PrintingOptions through PrintOptionsViewModel into the job the printer gets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintOptionsViewModelTest {
    private Application context;
    /**
     * Holds the jobs sent to it in arrival order; job reads them from here.
     */
    private StandInPrinter standIn;
    private PrinterDetails details;
    private int port;

    @Before
    public void connect() throws Exception {
        context = RuntimeEnvironment.getApplication();
        standIn = new StandInPrinter();
        // A printable area of the whole 2 x 1 in label, so a 600 x 300 picture prints dot for dot at 300 dpi.
        standIn.set(PICLProperties.SubstrateArea0Width, "2000");
        standIn.set(PICLProperties.SubstrateArea0Height, "1000");
        // Asking for port 0 lets the system pick a free port, which listenTcp returns.
        port = standIn.listenTcp("127.0.0.1", 0, StandInPrinter.DEFAULT_PRINT_PORT);
        // Connecting through discovery produces the PrinterDetails that the tests print with.
        details = PrinterDiscoveryFactory.getPrinterDiscovery(context, new ArrayList<>())
                .connectToDiscoveredPrinter(context, PrinterConnectionTest.wifiPrinter(port), new ArrayList<>());
    }

    @After
    public void disconnect() {
        PrinterConnectionHelper.PICLServiceInstance().StopService(true, false);
        standIn.close();
    }

    /** The JSON documents of the n-th job the stand-in received. */
    private List<JsonNode> job(int n) throws Exception {
        // Polls every 100 ms, for up to 150 tries (about 15 s), until job n has arrived; if it
        // never does, get fails.
        for (int i = 0; i < 150 && standIn.getPrintJobs().size() <= n; i++) Thread.sleep(100);
        return JobDecoders.json(standIn.getPrintJobs().get(n));
    }

    @Test
    public void templateAndBitmapJobsCarryThePrintingOptions() throws Exception {
        PrintingOptions options = new PrintingOptions();
        options.setNumberOfCopies(2);
        options.setCutOption(CutOption.CutAfterRow);
        options.setCutAfterRowValue(2);
        options.setRfidOperations(Arrays.asList(new RfidOperation(RfidCommandType.Lock, RfidInputType.HEX,
                RfidLocation.User, "0A0B", null, null, null, null)));
        assertEquals(PrintingStatus.PrintingSucceeded, details.print(context, TemplateFactory.getTemplate(TestTemplates.stream(), context), options, false));
        List<JsonNode> docs = job(0);
        // Two copies give two pages; with the job header that makes three documents.
        assertEquals(2, docs.get(0).get("NumberOfPages").asInt());
        assertEquals("Cut;4;2", docs.get(0).get("PostPrintOption").asText());
        assertEquals(3, docs.size());
        // RFID operations travel on the page documents, and this checks the second page.
        JsonNode rfid = docs.get(2).get("Pages").get("PrePrintOperations").get(0).get("RfidOperations").get(0);
        assertEquals("Lock", rfid.get("Command").asText());
        assertEquals("User", rfid.get("Location").asText());
        // The hex input "0A0B" is sent as the bytes 0x0A 0x0B, with a length prefix and LZ4
        // compression.
        assertArrayEquals(new byte[]{0x0A, 0x0B}, JobDecoders.lengthPrefixedLz4(rfid.get("Data").asText()));

        Bitmap picture = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        // A new Paint draws black by default, so the rectangle counts as ink.
        Paint paint = new Paint();
        canvas.drawRect(40, 30, 500, 90, paint);
        options = new PrintingOptions();
        options.setCutOption(CutOption.Never);
        assertEquals(PrintingStatus.PrintingSucceeded, details.print(context, picture, options, false));
        docs = job(1);
        // CutOption.Never arrives as a different post-print option from the row cut.
        assertEquals("Cut;2", docs.get(0).get("PostPrintOption").asText());
        boolean[][] printed = JobDecoders.layer(docs.get(1).get("Pages").get("Layers").get(0));
        for (int y = 0; y < 300; y++) {
            boolean[] expected = new boolean[600];
            for (int x = 0; x < 600; x++) expected[x] = picture.getPixel(x, y) != Color.WHITE;
            // Each row is compared on its own, so a failure names the row.
            assertArrayEquals("row " + y, expected, printed[y]);
        }
    }

    @Test
    public void aChosenRangeIsWhatPrints() throws Exception {
        // The view model is built directly rather than through PrinterDetails.print, so the range
        // setting is tested.
        PrintOptionsViewModel model = new PrintOptionsViewModel(TemplateFactory.getTemplate(TestTemplates.stream(), context),
                new PrintingOptions(), PrinterConnectionTest.wifiPrinter(port), false);
        PrintRange range = new PrintRange();
        range.setCopies(3);
        model.setLabelsToPrint(LabelsToPrint.Ranges);
        model.setPrintRange(range);
        // A range with 3 copies gives three pages.
        assertEquals(PrintingStatus.PrintingSucceeded, model.SendToPrinter(context, false));
        assertEquals(3, job(0).get(0).get("NumberOfPages").asInt());
    }

    @Test
    public void cutOptionsThePrinterCannotDoFailTheJob() throws Exception {
        PrintingOptions options = new PrintingOptions();
        // The print call must report failure for this cut option.
        options.setCutOption(CutOption.UsePrinterSettings);
        assertEquals(PrintingStatus.PrintingFailed, details.print(context, TemplateFactory.getTemplate(TestTemplates.stream(), context), options, false));
        // The pause gives a stray job time to arrive before checking that none did.
        Thread.sleep(500);
        assertTrue(standIn.getPrintJobs().isEmpty());
    }
}
