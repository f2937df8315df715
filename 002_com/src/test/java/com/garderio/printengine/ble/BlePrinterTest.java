/*
 * Drives BLE printers through the public discovery and connection API under Robolectric, using a
 * StandInBlePrinter over a shared StandInPrinter that records each print job and property set for
 * the assertions. setUp grants the Bluetooth permissions, enables the shadow adapter and builds a
 * discovery whose listener fills found. Tests either discover the printer or call connectTo, which
 * describes it by hand; both store details so tearDown can disconnect it. Results that arrive
 * later are checked with await, and the update listener appends every reported property list to
 * heard.
 */
package com.garderio.printengine.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;

import com.bribelia.brady_printing_core.IppHttpClient;
import com.bribelia.brady_printing_core.IppJobConfig;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.ble.Operations.BlePrinterOperationRequestResult;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.PrinterFactory;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printinginterface.PrinterDiscoveryFactory;
import com.garderio.standin.StandInBlePrinter;
import com.garderio.standin.StandInPrinter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BLE printers through the public API, against the stand-in printer's GATT side. */
@RunWith(RobolectricTestRunner.class)
public class BlePrinterTest {
    private static final String ADDRESS = "00:11:22:33:44:01";

    private Application context;
    private StandInPrinter standIn;
    private StandInBlePrinter blePrinter;
    private PrinterDiscovery discovery;
    private PrinterDetails details;
    private BleGenericPrinterInformation described;
    /**
     * Copy-on-write lists because await reads them from the test thread while discovery and update
     * callbacks add to them.
     */
    private final List<DiscoveredPrinterInformation> found = new CopyOnWriteArrayList<>();
    private final List<List<PrinterProperties>> heard = new CopyOnWriteArrayList<>();
    /**
     * The single update listener passed on every connect; each call appends the list of properties
     * that changed, which droppedLinkIsReportedToTheListeners searches for CurrentStatus.
     */
    private final List<PrinterUpdateListener> listeners = Collections.singletonList(heard::add);

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both permissions are granted before discovery is built, since scanning and connecting
        // both go through the shadowed Bluetooth stack.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        standIn = new StandInPrinter();
        discovery = PrinterDiscoveryFactory.getPrinterDiscovery(context, Collections.singletonList(new PrinterDiscoveryListener() {
            public void printerDiscovered(DiscoveredPrinterInformation p) { found.add(p); }
            public void printerDiscoveryStarted() { }
            public void printerDiscoveryStopped() { }
            public void printerRemoved(DiscoveredPrinterInformation p) { }
        }));
    }

    @After
    public void tearDown() {
        // Disconnect only when a test connected and the monitoring engine still holds a
        // connection; the PICL service is stopped after every test either way.
        if (details != null && BleMonitoringEngine.currentMonitoringEngineConnection != null) {
            details.disconnect();
        }
        PrinterConnectionHelper.PICLServiceInstance().StopService(true, false);
    }

    /** A BLE printer the app describes by its address, name and model. */
    private PrinterDetails connectTo(String name, String model, boolean picl) {
        // The advertising side is created first so the connection below has a GATT peer at ADDRESS
        // to reach.
        blePrinter = new StandInBlePrinter(standIn, context, ADDRESS, name);
        // The information is built here instead of taken from discovery, and kept in described so
        // a test can make a second toolkit for the same printer.
        BleGenericPrinterInformation info = described = new BleGenericPrinterInformation(ADDRESS);
        info.setName(name);
        info.setInitialPrinterName(name);
        info.setDriverName(model);
        info.setConnectionType(ConnectionType.BLE);
        // The picl flag picks the connection path: false for the M211 tests, true for the M611
        // print test.
        info.setPiclEnabled(picl);
        details = discovery.connectToDiscoveredPrinter(context, info, listeners);
        assertNotNull(details);
        return details;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 100 ms sleeps, so a condition gets about 20 seconds before
        // the final assertTrue fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> propertySets() {
        // Each recorded property set becomes "s[1]=s[2]", e.g. "BLE:0004=True", so a whole
        // sequence can be compared with one List.of.
        return standIn.getPropertySets().stream().map(s -> s[1] + "=" + s[2]).collect(Collectors.toList());
    }

    @Test
    public void discoveredPrinterConnectsAndGivesTheStandInsValues() throws Exception {
        blePrinter = new StandInBlePrinter(standIn, context, ADDRESS, "M211-STANDIN");
        blePrinter.advertise();
        discovery.startBlePrinterDiscovery();
        await(() -> !found.isEmpty());
        discovery.stopPrinterDiscovery();
        // A new session announces the printer again, though it was seen by the last one.
        found.clear();
        discovery.startBlePrinterDiscovery();
        await(() -> !found.isEmpty());
        discovery.stopPrinterDiscovery();

        // Connects with the printer information discovery produced, not with a hand-built one as
        // in connectTo.
        details = discovery.connectToDiscoveredPrinter(context, found.get(0), listeners);

        assertEquals("M211-STANDIN", details.getPrinterName());
        assertEquals(ConnectionType.BLE, details.getConnectionType());
        // The battery level can still be null just after connecting, so the test waits for it
        // before reading the other values, which must equal what StandInPrinter reports.
        await(() -> details.getBatteryLevelPercentage() != null);
        assertEquals(Integer.valueOf(100), details.getBatteryLevelPercentage());
        assertTrue(details.getIsAcConnected());
        assertEquals(Integer.valueOf(80), details.getSupplyRemainingPercentage());
        assertEquals("M21-500-403", details.getSupplyName());
        assertEquals(0.5, details.getSupplyWidth(), 1e-9);
        assertEquals(0.09, details.getSupplyLeftOffset(), 1e-9);
    }

    @Test
    public void printCutFeedAndShutdownTimeReachThePrinter() throws Exception {
        connectTo("M211-STANDIN", "M211", false);

        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertEquals(PrintingStatus.PrintingSucceeded, details.print(context, image, new PrintingOptions(), false));
        // The non-PICL print is already recorded when print returns, so no await is needed here,
        // unlike the PICL test.
        assertEquals(1, standIn.getPrintJobs().size());
        // The printer answered the job id the SDK wrote into the job's name with success.
        String status = blePrinter.getProperty(StandInBlePrinter.JOB_ID_AND_STATUS);
        // The property reads as "<jobId>:<status>"; the text before the first colon is the job id.
        String jobId = status.substring(0, status.indexOf(':'));
        assertEquals(32, jobId.length());
        // ISO-8859-1 maps each byte to one char, so the binary job can be searched for the id's
        // text.
        assertTrue(new String(standIn.getPrintJobs().get(0), StandardCharsets.ISO_8859_1).contains(jobId));

        details.cutSupply();
        details.feedSupply();
        details.setAutomaticShutdownTime(30);
        // Each of the three calls writes one property set, in call order, and the shutdown time 30
        // is sent as the value of the third.
        assertEquals(List.of("BLE:0004=True", "BLE:0007=True", "BLE:0026=30"), propertySets());
    }

    @Test
    public void operationsForNoOrAnotherPrinterAreRefusedBeforeTheyStart() throws Exception {
        BleGenericPrinterInformation other = new BleGenericPrinterInformation("00:11:22:33:44:55");
        other.setName("OTHER");
        other.setInitialPrinterName("OTHER");
        other.setDriverName("M211");
        other.setConnectionType(ConnectionType.BLE);
        // A toolkit for a second address made straight from PrinterFactory, without connecting to
        // it.
        IBlePrinterToolKit printer = (IBlePrinterToolKit) new PrinterFactory().CreatePrinter(context, other);
        // Before any connection exists, an operation on this toolkit is answered Busy.
        assertEquals(BlePrinterOperationRequestResult.Busy, printer.feedLabel().getRequestResult());

        connectTo("M211-STANDIN", "M211", false);
        // Once ADDRESS is connected, the other toolkit gets WrongPrinter, and the empty property
        // list shows nothing was written to the printer.
        assertEquals(BlePrinterOperationRequestResult.WrongPrinter, printer.cutLabel().getRequestResult());
        assertTrue(standIn.getPropertySets().isEmpty());

        BleDisconnectResult refused = new BleDisconnectResult(false, DisconnectReason.NoOwnership);
        // The completed task is run before get, and get then returns the result's success flag,
        // false for a NoOwnership refusal.
        refused.getCompletedTask().run();
        assertFalse(refused.getCompletedTask().get());
    }

    @Test
    public void piclPrinterReceivesThePrintJob() throws Exception {
        connectTo("M611-STANDIN", "M611", true);

        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertEquals(PrintingStatus.PrintingSucceeded, details.print(context, image, new PrintingOptions(), false));
        // Through PICL the job reaches the printer after print returns, so the test waits for it.
        await(() -> standIn.getPrintJobs().size() == 1);
    }

    @Test
    public void ippJobReachesThePrinterThroughTheBleIppStream() throws Exception {
        connectTo("M211-STANDIN", "M211", false);
        // Same address as the connected printer, so this toolkit's IPP stream goes over the open
        // link.
        IBlePrinterToolKit printer = (IBlePrinterToolKit) new PrinterFactory().CreatePrinter(context, described);

        // try-with-resources closes the IPP client after the footer, so the request is finished
        // before the test waits for it to arrive.
        try (IppHttpClient ipp = new IppHttpClient(printer.getIppStream())) {
            ipp.writeChunkedHttpRequestHeader();
            IppJobConfig job = new IppJobConfig();
            job.setPrinterUri("ipp://M211-STANDIN/ipp/print");
            job.setJobName("ble-ipp");
            ipp.writeJobHeaderChunk(job);
            ipp.writeChunkedHttpRequestFooter();
        }
        await(() -> standIn.getPrintJobs().size() == 1);
        String request = new String(standIn.getPrintJobs().get(0), StandardCharsets.ISO_8859_1);
        // The request line's path equals the path of the printer URI set on the job.
        assertTrue(request.startsWith("POST /ipp/print HTTP/1.1"));
        assertTrue(request.contains("ble-ipp"));
    }

    @Test
    public void droppedLinkIsReportedToTheListeners() throws Exception {
        connectTo("M211-STANDIN", "M211", false);
        await(() -> details.getBatteryLevelPercentage() != null);
        // Updates from the connect are cleared once the battery has arrived, so only updates
        // caused by the drop are searched below.
        heard.clear();

        blePrinter.dropConnection();

        await(() -> heard.stream().anyMatch(l -> l.contains(PrinterProperties.CurrentStatus)));
        // Besides the notification, the details themselves report the printer as Disconnected.
        assertEquals(PrinterStatus.Disconnected, details.getPrinterStatus());
    }
}
