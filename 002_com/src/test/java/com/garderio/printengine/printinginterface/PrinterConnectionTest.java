/*
 * Runs the print engine's public connection API against a StandInPrinter reached on a loopback TCP
 * port or as a shadowed Bluetooth device, then checks both what PrinterDetails reports and what
 * the StandInPrinter recorded: requests, print jobs, property sets and sessions. setUp grants the
 * Bluetooth permissions and builds a PrinterDiscovery, and connectOverWifi opens a TCP listener
 * and connects through that discovery. Status updates land in heard through the single update
 * listener. tearDown stops the shared PICL service before closing the StandInPrinter, so no
 * session outlives its test. The engine finishes sending and updating on other threads, so results
 * are polled with await rather than read at once.
 */
package com.garderio.printengine.printinginterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.garderio.api.printerconnection.PostPrintAccessoryType;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.templates.Template;
import com.garderio.printengine.exceptions.UnsupportedPrinterException;
import com.garderio.printengine.monitoringengine.DroidTcpConnectionClient;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printerservices.ExtensionMethods;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.testsupport.TestTemplates;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.garderio.standin.StandInPrinter;

/** Connection, status, printing and printer actions through the public API, against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInPrinter.BluetoothDeviceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterConnectionTest {

    private Application context;
    private StandInPrinter standIn;
    private PrinterDiscovery discovery;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        standIn = new StandInPrinter();
        // The discovery gets no discovery listeners because these tests only use it to connect.
        discovery = PrinterDiscoveryFactory.getPrinterDiscovery(context, new ArrayList<>());
    }

    @After
    public void tearDown() {
        // PICLServiceInstance is one shared service, so it is stopped after every test; otherwise
        // a session from this test could still be open when the next test connects.
        PrinterConnectionHelper.PICLServiceInstance().StopService(true, false);
        standIn.close();
    }

    /** The stand-in as Wi-Fi discovery describes an M611 listening on 127.0.0.1 at the given port. */
    static WifiPrinterInformation wifiPrinter(int port) {
        // Fills in the fields Wi-Fi discovery would supply, with PICL enabled and its
        // TcpConnectionContext on the same address and port, so both the PICL session and printing
        // go to the local listener.
        WifiPrinterInformation info = new WifiPrinterInformation();
        info.setName("M611-STANDIN");
        info.setInitialPrinterName("M611-STANDIN");
        info.setDriverName("M611");
        info.setConnectionType(ConnectionType.Wifi);
        info.setIpAddress("127.0.0.1");
        info.setPort(port);
        info.setPiclEnabled(true);
        info.setPiclConnectionContext(new TcpConnectionContext("127.0.0.1", port));
        return info;
    }

    private PrinterDetails connectOverWifi() throws IOException {
        // Port 0 lets the system choose a free port, and listenTcp returns the port actually
        // bound, which is then handed to wifiPrinter.
        int port = standIn.listenTcp("127.0.0.1", 0, StandInPrinter.DEFAULT_PRINT_PORT);
        // Passing listeners makes every status update the connection reports arrive in heard.
        PrinterDetails details = discovery.connectToDiscoveredPrinter(context, wifiPrinter(port), listeners);
        assertNotNull(details);
        return details;
    }

    /**
     * The update listener adds to heard while the test thread streams over it during polling,
     * hence a copy-on-write list.
     */
    private final List<List<PrinterProperties>> heard = new CopyOnWriteArrayList<>();
    /**
     * Each update delivers the list of PrinterProperties that changed, and the list is stored
     * whole, so tests search it with contains.
     */
    private final List<PrinterUpdateListener> listeners = Collections.singletonList(heard::add);

    /** A JSON print job is a run of frames (16-byte identifier, little-endian length, payload); whole when they tile it. */
    private static boolean isWholeJob(byte[] job) {
        // Each frame is 20 header bytes followed by the length read at offset 16, and i jumps to
        // the next frame start. Example: a 25-byte job whose length field is 5 ends with i == 25
        // and is whole. A 23-byte job with the same header leaves i at 25, past the end, so it is
        // not whole.
        int i = 0;
        while (i + 20 <= job.length) {
            i += 20 + java.nio.ByteBuffer.wrap(job, i + 16, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        }
        // An empty job never enters the loop and is rejected by the length check.
        return job.length > 0 && i == job.length;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked up to 150 times, 100 ms apart, which gives about 15 s. The
        // final assertTrue re-reads the condition, so a timeout fails the test.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectOverWifiGivesThePrintersValues() throws Exception {
        PrinterDetails details = connectOverWifi();

        // Every expected value is what the StandInPrinter's starting state gives after the engine
        // maps it.
        assertEquals("M611-STANDIN", details.getPrinterName());
        assertEquals("M611", details.getPrinterModel());
        assertEquals(ConnectionType.Wifi, details.getConnectionType());
        assertEquals(PrinterStatus.Connected, details.getPrinterStatus());
        assertEquals("PrinterStatus_Initialized", details.getPrinterStatusMessage());
        assertEquals(Integer.valueOf(90), details.getBatteryLevelPercentage());
        assertTrue(details.getIsAcConnected());
        assertEquals("DC-200-100-YL", details.getSupplyName());
        assertEquals("1000002", details.getYNumber());
        assertEquals(Integer.valueOf(80), details.getSupplyRemainingPercentage());
        // The supply colour is compared as an opaque ARGB value.
        assertEquals(Color.valueOf(0xFFFFE600), details.getSupplyColor());
        assertEquals(2.0, details.getSupplyWidth(), 1e-9);
        assertEquals(1.0, details.getSupplyHeight(), 1e-9);
        // The dimensions read height by width: height 1.0 and width 2.0 give "1.0 x 2.0".
        assertEquals("1.0 x 2.0", details.getSupplyDimensions());
        assertEquals(0.0, details.getSupplyLeftOffset(), 1e-9);
        assertEquals(0.0, details.getSupplyVerticalOffset(), 1e-9);
        assertEquals(Boolean.TRUE, details.getIsSupplyPreSized());
        assertEquals("M61-R6010", details.getRibbonName());
        assertEquals(Integer.valueOf(70), details.getRibbonRemainingPercentage());
        assertEquals(Color.valueOf(Color.BLACK), details.getRibbonColor());
        assertEquals(300, details.getDotsPerInch());
        assertEquals(PostPrintAccessoryType.None, details.getPostPrintAccessoryType());
        assertFalse(details.isDirectThermalSupply());
        // the session booted, then subscribed to the status properties
        assertTrue(standIn.getRequests().get(1).contains("PropertySubscribeRequests"));
    }

    @Test
    public void listenersHearStatusChanges() throws Exception {
        PrinterDetails details = connectOverWifi();
        // LinkedHashMap keeps the four properties in insertion order when update sends them as a
        // single change.
        Map<com.garderio.printengine.monitoringengine.PICLProperty, String> change = new LinkedHashMap<>();
        change.put(PICLProperties.BatteryChargePercentage, "40");
        change.put(PICLProperties.DisplayedErrorSeverity, "Error");
        change.put(PICLProperties.DisplayedErrorTitle, "Printhead open");
        change.put(PICLProperties.DisplayedErrorBody, "Close the printhead.");
        standIn.update(change);

        // Only the CurrentStatus update is waited for; the battery assertions that follow rely on
        // its update having arrived by then too.
        await(() -> heard.stream().anyMatch(l -> l.contains(PrinterProperties.CurrentStatus)));
        assertTrue(heard.stream().anyMatch(l -> l.contains(PrinterProperties.BatteryChargePercentage)));
        assertEquals(Integer.valueOf(40), details.getBatteryLevelPercentage());
        // The "Error" severity turns into the Error status, and the displayed title and body
        // become the status message title and message.
        assertEquals(PrinterStatus.Error, details.getPrinterStatus());
        assertEquals("Printhead open", details.getPrinterStatusMessageTitle());
        assertEquals("Close the printhead.", details.getPrinterStatusMessage());
    }

    @Test
    public void printSendsTheWholeJob() throws Exception {
        PrinterDetails details = connectOverWifi();
        Template template = TemplateFactory.getTemplate(TestTemplates.stream(), context);

        // print returns its status directly, but the job reaches the printer later, hence the
        // await that follows.
        PrintingStatus status = details.print(context, template, new PrintingOptions(), false);

        assertEquals(PrintingStatus.PrintingSucceeded, status);
        await(() -> standIn.getPrintJobs().size() == 1);
        assertTrue(isWholeJob(standIn.getPrintJobs().get(0)));
    }

    @Test
    public void supplyMismatchFollowsTheLoadedSupply() throws Exception {
        PrinterDetails details = connectOverWifi();
        Template template = TemplateFactory.getTemplate(TestTemplates.stream(), context);
        // The loaded supply DC-200-100-YL matches the template, so there is no mismatch at first.
        assertFalse(details.checkForSupplyMismatch(template));

        // Changing the substrate part number on the printer changes the supply name; the test
        // waits for that before checking the mismatch again.
        standIn.set(PICLProperties.SubstratePartNumber, "CL-100-WT");
        await(() -> "CL-100-WT".equals(details.getSupplyName()));
        assertTrue(details.checkForSupplyMismatch(template));
    }

    @Test
    public void printerActionsOverWifiTakeTheUnsupportedPath() throws Exception {
        PrinterDetails details = connectOverWifi();
        // Over Wi-Fi, cut, feed and automatic shutdown each throw UnsupportedPrinterException.
        assertThrows(UnsupportedPrinterException.class, details::cutSupply);
        assertThrows(UnsupportedPrinterException.class, details::feedSupply);
        assertThrows(UnsupportedPrinterException.class, () -> details.setAutomaticShutdownTime(10));
        // None of the three actions reached the printer as a property set.
        assertTrue(standIn.getPropertySets().isEmpty());
    }

    @Test
    public void disconnectAndReconnect() throws Exception {
        PrinterDetails details = connectOverWifi();

        // disconnectWithoutForget keeps the printer, so reconnect still has a target.
        details.disconnectWithoutForget();
        await(() -> standIn.getOpenSessionCount() == 0);
        assertTrue(details.reconnect());
        // Two sessions were opened in total, the first connect and the reconnect, and only the
        // second is still open.
        assertEquals(2, standIn.getSessionsOpened());
        assertEquals(1, standIn.getOpenSessionCount());

        // disconnect forgets the printer, so there is nothing left to reconnect to
        details.disconnect();
        await(() -> standIn.getOpenSessionCount() == 0);
        assertFalse(details.reconnect());
    }

    @Test
    public void portWithoutPrinterGivesNoDetailsAndTheNextPrinterStillConnects() throws Exception {
        int deadPort;
        // Binding and closing a socket yields a port that nothing listens on, so connecting to it
        // is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        // The failed connect returns null rather than PrinterDetails.
        assertNull(discovery.connectToDiscoveredPrinter(context, wifiPrinter(deadPort), listeners));
        // the client itself reports the failed connect rather than acting connected
        assertThrows(RuntimeException.class,
                () -> new DroidTcpConnectionClient(new TcpConnectionContext("127.0.0.1", deadPort)).Connect(context, 0));
        // and a write after the printer closed the link fails rather than passing as sent
        try (ServerSocket printer = new ServerSocket(0)) {
            // A client connected to a plain ServerSocket whose peer end is accepted and closed at
            // once.
            DroidTcpConnectionClient client = new DroidTcpConnectionClient(new TcpConnectionContext("127.0.0.1", printer.getLocalPort()));
            client.Connect(context, 0);
            printer.accept().close();
            assertThrows(RuntimeException.class, () -> {
                // A TCP write to a closed peer can succeed until the peer's reset arrives, so up
                // to 50 writes of 1024 bytes are made 20 ms apart, and one of them must throw.
                for (int i = 0; i < 50; i++, Thread.sleep(20)) client.Write(new byte[1024]);
            });
            // Releases the client's socket before the ServerSocket closes.
            client.Disconnect();
        }

        // the failed session must not stand in for the printer asked for next
        connectOverWifi();
        // The connect after the failures opened exactly one session on the StandInPrinter.
        assertEquals(1, standIn.getSessionsOpened());
    }

    @Test
    public void connectAndPrintOverBluetooth() throws Exception {
        // Robolectric supplies the remote device, and the StandInPrinter answers Bluetooth
        // connections to that address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("M611-BT");
        standIn.serveBluetooth(device);
        // Builds the connection information for this device with driver "M611".
        PrinterInformation info = ExtensionMethods.DeviceToInformation(context, device, "M611", true);

        PrinterDetails details = discovery.connectToDiscoveredPrinter(context, info, listeners);

        assertNotNull(details);
        assertEquals(ConnectionType.Bluetooth, details.getConnectionType());
        assertEquals("M611-BT", details.getPrinterName());
        assertEquals("DC-200-100-YL", details.getSupplyName());
        // A 200 x 100 bitmap is printed directly, without a template.
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertEquals(PrintingStatus.PrintingSucceeded, details.print(context, image, new PrintingOptions(), false));
        await(() -> standIn.getPrintJobs().size() == 1);
        assertTrue(isWholeJob(standIn.getPrintJobs().get(0)));
        // a job the printer can no longer take fails
        standIn.close();
        assertEquals(PrintingStatus.PrintingFailed, details.print(context, image, new PrintingOptions(), false));
    }
}
