// The start: drives the SDK from end to end through its public API, as an app would, against the
// stand-in printer (stubs/printer). Not one of the tests: the Maven profile `example` runs it, its
// input given as -D properties (README.md, "Example").
package com.garderio.example;

import android.content.Context;
import android.graphics.Bitmap;

import com.garderio.api.SdkApiException;
import com.garderio.api.analytics.Analytics;
import com.garderio.api.printerconnection.CutOption;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.printengine.exceptions.InvalidPlaceholderDataException;
import com.garderio.printengine.printinginterface.AnalyticsFactory;
import com.garderio.printengine.printinginterface.PrinterDiscoveryFactory;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.standin.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Runs as a Robolectric JUnit test. Native graphics mode lets the Bitmap preview be drawn with
 * real pixels and saved as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintLabelExample {

    /**
     * Only SdkApiException is caught and printed, so an SDK error ends the run with a message. Any
     * other exception fails the test.
     */
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            run(context);
        } catch (SdkApiException e) {
            System.out.println("SDK error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private static void run(Context context) throws Exception {
        Analytics analytics = AnalyticsFactory.getAnalytics(context);
        System.out.println("tracking enabled: " + analytics.isTrackingEnabled());
        analytics.setTrackingEnabled(false);
        System.out.println("tracking enabled: " + analytics.isTrackingEnabled() + " (switched off: nothing is posted)");

        // The template path comes from -Dtemplate and defaults to the test template.
        Template template = TemplateFactory.getTemplate(System.getProperty("template", "002_com/src/test/res/raw/test_template.udf"), context);
        System.out.println("template supply: " + template.getSupplyName());
        TemplateObjectData[] objects = template.getTemplateData();
        // Values take the form name=value;name=value. An empty property gives no pairs, because
        // "".split(";") would give one empty pair.
        String values = System.getProperty("values", "");
        for (String pair : values.isEmpty() ? new String[0] : values.split(";")) {
            // A limit of 2 lets a value contain "=". A pair without "=" sets the value to an empty
            // string.
            String[] nameValue = pair.split("=", 2);
            // An unknown name throws InvalidPlaceholderDataException, which lists every object
            // name in the template.
            TemplateObjectData object = Arrays.stream(objects).filter(o -> o.getName().equals(nameValue[0])).findFirst()
                    .orElseThrow(() -> new InvalidPlaceholderDataException("The template has no object named " + nameValue[0]
                            + "; its objects are " + Arrays.stream(objects).map(TemplateObjectData::getName).collect(Collectors.joining(", "))));
            object.setValue(nameValue.length > 1 ? nameValue[1] : "");
        }
        for (TemplateObjectData object : objects) {
            System.out.println("object " + object.getName() + " (" + object.getTemplateObjectType() + ") = \"" + object.getValue() + "\"");
        }

        // The absolute file is used so that getParentFile is not null for a bare file name.
        File png = new File(System.getProperty("preview", "target/example/preview.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        Bitmap preview = template.getPreview(600, 300, 300, null);
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            preview.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("preview: " + preview.getWidth() + " x " + preview.getHeight() + " px written to " + png);

        // The stand-in printer listens on the given port and announces itself on the (Robolectric) network.
        StandInPrinter standIn = new StandInPrinter();
        standIn.listenTcp("127.0.0.1", Integer.parseInt(System.getProperty("port", "9102")), StandInPrinter.DEFAULT_PRINT_PORT);
        // A copy-on-write list, because the listener may add printers from another thread while
        // this one reads.
        List<DiscoveredPrinterInformation> found = new CopyOnWriteArrayList<>();
        PrinterDiscovery discovery = PrinterDiscoveryFactory.getPrinterDiscovery(context, List.of(new PrinterDiscoveryListener() {
            public void printerDiscovered(DiscoveredPrinterInformation printer) { found.add(printer); }
            public void printerDiscoveryStarted() { }
            public void printerDiscoveryStopped() { }
            public void printerRemoved(DiscoveredPrinterInformation printer) { }
        }));
        discovery.startWifiPrinterDiscovery();
        standIn.announceOverNsd(context, "M611-STANDIN");
        discovery.stopPrinterDiscovery();
        for (DiscoveredPrinterInformation printer : found) {
            System.out.println("discovered: " + printer.getName() + " over " + printer.getConnectionType());
        }

        // If nothing was discovered, get(0) throws IndexOutOfBoundsException. That is not an
        // SdkApiException, so the test fails.
        PrinterDetails details = discovery.connectToDiscoveredPrinter(context, found.get(0), new ArrayList<>());
        System.out.println("connectToDiscoveredPrinter: " + (details == null ? "null (no connection)" : "connected"));
        if (details == null) {
            standIn.close();
            return;
        }
        System.out.println("printer: " + details.getPrinterName() + ", model " + details.getPrinterModel() + ", " + details.getConnectionType()
                + ", status " + details.getPrinterStatus() + " \"" + details.getPrinterStatusMessage() + "\"");
        System.out.println("power: battery " + details.getBatteryLevelPercentage() + "%, AC " + details.getIsAcConnected());
        System.out.println("supply: " + details.getSupplyName() + " (Y " + details.getYNumber() + "), " + details.getSupplyDimensions()
                + " in, " + details.getSupplyRemainingPercentage() + "% left, colour " + details.getSupplyColor()
                + ", pre-sized " + details.getIsSupplyPreSized() + ", direct thermal " + details.isDirectThermalSupply());
        System.out.println("ribbon: " + details.getRibbonName() + ", " + details.getRibbonRemainingPercentage() + "% left, colour " + details.getRibbonColor());
        System.out.println("head: " + details.getDotsPerInch() + " dpi, post-print accessory " + details.getPostPrintAccessoryType());

        PrintingOptions options = new PrintingOptions();
        options.setNumberOfCopies(Integer.parseInt(System.getProperty("copies", "1")));
        // The -Dcut name must match a CutOption constant exactly, or valueOf throws
        // IllegalArgumentException.
        options.setCutOption(CutOption.valueOf(System.getProperty("cut", "EndOfLabel")));
        System.out.println("print (" + options.getNumberOfCopies() + " copies, cut " + options.getCutOption() + "): "
                + details.print(context, template, options, false));
        for (int i = 0; i < 100 && standIn.getPrintJobs().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Each action runs through attempt, so a failed cut or feed is printed and disconnect
        // still runs.
        attempt("cutSupply", details::cutSupply);
        attempt("feedSupply", details::feedSupply);
        details.disconnect();
        System.out.println("disconnect: done");

        System.out.println("stand-in received: " + standIn.getRequests().size() + " PICL requests, "
                + standIn.getPropertySets().size() + " property sets, " + standIn.getPrintJobs().size() + " print job(s) of "
                + standIn.getPrintJobs().stream().map(job -> job.length + " bytes").collect(Collectors.joining(", ")));
        standIn.close();
    }

    /**
     * Only SdkApiException is caught. Other runtime exceptions go on to the caller.
     */
    private static void attempt(String action, Runnable call) {
        try {
            call.run();
            System.out.println(action + ": done");
        } catch (SdkApiException e) {
            System.out.println(action + ": " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }
}
