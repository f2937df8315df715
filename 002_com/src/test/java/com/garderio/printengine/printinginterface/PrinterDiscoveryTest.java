/*
 * Runs printer discovery over classic Bluetooth, Wi-Fi network service discovery and BLE scanning,
 * plus the stored last connected printer, through a PrinterDiscovery from PrinterDiscoveryFactory.
 * The single listener appends each callback to events as a string and each discovered printer to
 * found, so tests can assert both the order of callbacks and what was reported. Robolectric
 * shadows of the Bluetooth adapter, NsdManager and LE scanner let the tests inject devices,
 * resolved services and scan results, and read back which scans and listeners are still active.
 * tearDown always calls onDestroy, and only stops the shared PICL service and closes the
 * StandInPrinter when a test created one.
 */
package com.garderio.printengine.printinginterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.standin.StandInPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Bluetooth, Wi-Fi and BLE discovery and the last connected printer, through the public API. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInPrinter.BluetoothDeviceShadow.class)
public class PrinterDiscoveryTest {

    /**
     * Callbacks can arrive off the test thread, such as BLE removal after a timeout, so both lists
     * are copy-on-write.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<DiscoveredPrinterInformation> found = new CopyOnWriteArrayList<>();
    private final PrinterDiscoveryListener listener = new PrinterDiscoveryListener() {
        public void printerDiscovered(DiscoveredPrinterInformation p) { found.add(p); events.add("found " + p.getName()); }
        public void printerDiscoveryStarted() { events.add("started"); }
        public void printerDiscoveryStopped() { events.add("stopped"); }
        public void printerRemoved(DiscoveredPrinterInformation p) { events.add("removed " + p.getName()); }
    };
    private Application context;
    private PrinterDiscovery discovery;
    private StandInPrinter standIn;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The adapter is reported as enabled so the discovery start calls act on it as on a device
        // with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        discovery = PrinterDiscoveryFactory.getPrinterDiscovery(context, Collections.singletonList(listener));
    }

    @After
    public void tearDown() {
        discovery.onDestroy();
        // Only the last connected printer test creates a StandInPrinter; the others leave it null.
        if (standIn != null) {
            PrinterConnectionHelper.PICLServiceInstance().StopService(true, false);
            standIn.close();
        }
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void broadcastFound(BluetoothDevice device) {
        // The broadcast is queued on the main looper, and idling the looper runs the receiver
        // before this method returns, so results can be checked right after.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The condition is checked ten times per second for the given number of seconds, then once
        // more by the assertion.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void bluetoothReportsBondedAndFoundPrintersWhileResumed() {
        // Only devices whose names the engine takes for printers are reported: "Headset" and later
        // "Phone" are not. The driver name comes out as the model before the dash, "M611" and
        // "i5300".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(List.of(
                device("00:11:22:33:44:01", "M611-Bonded"), device("00:11:22:33:44:02", "Headset"))));
        // onResume registers the receiver that hears found devices; onPause below releases it.
        discovery.onResume();

        discovery.startBluetoothPrinterDiscovery(false);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        broadcastFound(device("00:11:22:33:44:03", "i5300-Found"));
        broadcastFound(device("00:11:22:33:44:04", "Phone"));
        discovery.stopPrinterDiscovery();

        // Bonded printers are reported right after started and before any device found by
        // scanning, and stop adds a final stopped.
        assertEquals(List.of("started", "found M611-Bonded", "found i5300-Found", "stopped"), events);
        BluetoothPrinterInformation bonded = (BluetoothPrinterInformation) found.get(0);
        assertEquals("M611", bonded.getDriverName());
        assertEquals("00:11:22:33:44:01", bonded.getMacAddress());
        assertEquals("i5300", ((PrinterInformation) found.get(1)).getDriverName());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // paused: the receiver is released and hears no more devices
        discovery.onPause();
        // Sent after onPause, so the count stays at the two printers found earlier.
        broadcastFound(device("00:11:22:33:44:05", "M611-Late"));
        assertEquals(2, found.size());
    }

    @Test
    public void wifiReportsPrintersThatNetworkServiceDiscoveryResolves() throws Exception {
        discovery.startWifiPrinterDiscovery();
        ShadowNsdManager nsd = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE));
        // The test takes the NsdManager listener discovery registered for the service type and
        // drives its callbacks itself.
        NsdManager.DiscoveryListener nsdListener = nsd.getDiscoveryListeners("_pdl-datastream._tcp.").get(0);
        nsdListener.onDiscoveryStarted("_pdl-datastream._tcp.");

        // Each service is found, then given a host and resolved through the resolve listener that
        // onServiceFound registered; only "M611-Office" is reported, "LaserJet" is not.
        for (String name : new String[] {"M611-Office", "LaserJet"}) {
            NsdServiceInfo service = new NsdServiceInfo();
            service.setServiceName(name);
            service.setServiceType("_pdl-datastream._tcp.");
            nsdListener.onServiceFound(service);
            service.setHost(InetAddress.getByAddress(name.toLowerCase() + ".local", new byte[] {10, 0, 0, 7}));
            nsd.getResolveListeners(service).get(0).onServiceResolved(service);
        }
        discovery.stopPrinterDiscovery();

        assertEquals(List.of("found M611-Office"), found.stream().map(p -> "found " + p.getName()).toList());
        WifiPrinterInformation printer = (WifiPrinterInformation) found.get(0);
        assertEquals(ConnectionType.Wifi, printer.getConnectionType());
        assertEquals("M611", printer.getDriverName());
        // The expected port 9102 does not come from the NsdServiceInfo, which has no port set.
        assertEquals(9102, printer.getPort());
        assertEquals("started", events.get(0));
        // NSD discovery ended: its listener is gone
        assertNull(nsd.getDiscoveryListeners("_pdl-datastream._tcp."));

        // pausing ends a running NSD discovery too
        discovery.startWifiPrinterDiscovery();
        nsd.getDiscoveryListeners("_pdl-datastream._tcp.").get(0).onDiscoveryStarted("_pdl-datastream._tcp.");
        discovery.onPause();
        assertNull(nsd.getDiscoveryListeners("_pdl-datastream._tcp."));
    }

    /** An advertisement carrying the printers' 16-bit service UUID 0xFD1C and the given local name. */
    private static ScanResult advertisement(BluetoothDevice device, String name) {
        // Each advertising structure is a length byte that counts its type byte and data: flags,
        // the 16-bit UUID list written low byte first, then the complete local name, whose length
        // is nameBytes.length + 1, for example 9 for "M511-Ble".
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        record.writeBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x1C, (byte) 0xFD, (byte) (nameBytes.length + 1), 0x09});
        record.writeBytes(nameBytes);
        // The scan result carries an RSSI of -50 and a timestamp of 0.
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, 0);
    }

    @Test
    public void bleReportsAdvertisingPrintersAndRemovesSilentOnes() throws Exception {
        // the shadow scanner hands the advertisements in range to a scan when it starts
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Two results are queued, but only the one whose name marks a printer is reported; "Watch"
        // is not.
        scanner.addScanResult(advertisement(device("00:11:22:33:55:01", "M511-Ble"), "M511-Ble"));
        scanner.addScanResult(advertisement(device("00:11:22:33:55:02", "Watch"), "Watch"));

        discovery.startBlePrinterDiscovery();
        // Starting BLE discovery leaves exactly one active scan on the shadow scanner.
        assertEquals(1, scanner.getActiveScans().size());
        // (the shadow delivers them inside startScan, before the listeners hear started)
        assertEquals(List.of("found M511-Ble", "started"), events);
        assertEquals(ConnectionType.BLE, found.get(0).getConnectionType());

        // no advertisement for 10 s: the printer is removed
        await(() -> events.contains("removed M511-Ble"), 20);

        // a batch announces every printer in it, also those after one it already knows
        scanner.getScanCallbacks().iterator().next().onBatchScanResults(List.of(
                advertisement(device("00:11:22:33:55:03", "M211-Ble"), "M211-Ble"),
                advertisement(device("00:11:22:33:55:04", "M610-Ble"), "M610-Ble")));
        assertTrue(events.contains("found M211-Ble"));
        assertTrue(events.contains("found M610-Ble"));

        // Stopping reports stopped last, and the scan ends within 5 s.
        discovery.stopPrinterDiscovery();
        assertEquals("stopped", events.get(events.size() - 1));
        await(() -> scanner.getActiveScans().isEmpty(), 5);
    }

    @Test
    public void lastConnectedPrinterIsKeptUntilForgotten() throws Exception {
        standIn = new StandInPrinter();
        // Binds a free loopback port for the Wi-Fi printer.
        int port = standIn.listenTcp("127.0.0.1", 0, 0);
        WifiPrinterInformation wifi = new WifiPrinterInformation();
        wifi.setName("M611-Wifi");
        wifi.setDriverName("M611");
        wifi.setConnectionType(ConnectionType.Wifi);
        wifi.setIpAddress("127.0.0.1");
        wifi.setPort(port);
        wifi.setPiclEnabled(true);
        wifi.setPiclConnectionContext(new TcpConnectionContext("127.0.0.1", port));
        // Nothing is stored before the first connection.
        assertNull(discovery.getLastConnectedPrinter());

        assertNotNull(discovery.connectToDiscoveredPrinter(context, wifi, new ArrayList<>()));

        // a new discovery object reads the stored printer back, with its connection context
        WifiPrinterInformation last = (WifiPrinterInformation) PrinterDiscoveryFactory.getPrinterDiscovery(context, new ArrayList<>()).getLastConnectedPrinter();
        assertEquals("M611-Wifi", last.getName());
        assertEquals(ConnectionType.Wifi, last.getConnectionType());
        // The context read back equals a newly built one with the same address and port.
        assertEquals(new TcpConnectionContext("127.0.0.1", port), last.getPiclConnectionContext());
        // a Wi-Fi connection learns nothing about ownership
        assertNull(discovery.getHaveOwnership());

        // After forgetting, getLastConnectedPrinter returns null until another printer connects.
        discovery.forgetLastConnectedPrinter();
        assertNull(discovery.getLastConnectedPrinter());

        // a Bluetooth printer found by discovery is the next one kept (the connection side, C's,
        // re-dials the current session here; only what discovery stores is checked)
        BluetoothDevice device = device("00:11:22:33:66:01", "M611-Last");
        // Making the device bonded means Bluetooth discovery reports it first, so found.get(0) is
        // this printer.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(List.of(device)));
        standIn.serveBluetooth(device);
        discovery.startBluetoothPrinterDiscovery(true);
        assertNotNull(discovery.connectToDiscoveredPrinter(context, found.get(0), new ArrayList<>()));
        BluetoothPrinterInformation lastBluetooth = (BluetoothPrinterInformation) discovery.getLastConnectedPrinter();
        assertEquals("M611-Last", lastBluetooth.getName());
        assertEquals("00:11:22:33:66:01", lastBluetooth.getMacAddress());
    }
}
