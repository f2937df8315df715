// Stand-in for the label printer device (a PICL printer): not part of the SDK, it lets the code run
// without the hardware. Its core takes PICL packets in and gives PICL packets out
// (openSession/handle); listenTcp and serveBluetooth put that core behind the two transports the
// SDK speaks. It answers from its own state and keeps what it received so a run can read it back.
package com.garderio.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garderio.printengine.monitoringengine.PICLProperty;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNsdManager;

public class StandInPrinter implements Closeable {

    /** The port the SDK sends raw print data to over TCP (DroidTcpConnectionClient.SendPrintData). */
    public static final int DEFAULT_PRINT_PORT = 9100;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Property state: key "COMPONENT|GROUP:PROPERTY" (upper case) to {component, guid, value}. */
    private final Map<String, String[]> properties = new LinkedHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> propertySets = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> printJobs = Collections.synchronizedList(new ArrayList<>());
    private final List<Closeable> transports = new CopyOnWriteArrayList<>();
    private int sessionsOpened;
    private ServerSocket monitorServer;
    private ServerSocket printServer;

    /** An M611 loaded with the yellow 2.0 x 1.0 inch die-cut part DC-200-100-YL and a black ribbon, charged and on AC. */
    public StandInPrinter() {
        set(PICLProperties.FirmwareDriverName, "M611");
        set(PICLProperties.FirmwareVersion, "1.2.106500");
        set(PICLProperties.PrinterSerialNumber, "STANDIN0001");
        set(PICLProperties.PostPrintAccessoryType, "5");
        set(PICLProperties.PrinterDpi, "300");
        set(PICLProperties.SubstratePartNumber, "DC-200-100-YL");
        set(PICLProperties.SubstrateYNumber, "1000002");
        set(PICLProperties.SubstrateWidth, "2000");
        set(PICLProperties.SubstrateHeight, "1000");
        set(PICLProperties.SubstratePrintableWidth, "1900");
        set(PICLProperties.SubstratePrintableHeight, "900");
        set(PICLProperties.SubstrateLabelColor, String.valueOf(0xFFE600));
        set(PICLProperties.SubstrateRemainingPercent, "80");
        set(PICLProperties.SubstrateNumberOfAreas, "1");
        set(PICLProperties.SubstrateArea0IsPrintable, "True");
        set(PICLProperties.SubstrateArea0Shape, "Rectangle");
        set(PICLProperties.SubstrateArea0Width, "1900");
        set(PICLProperties.SubstrateArea0Height, "900");
        set(PICLProperties.SubstrateArea0HorizontalOffset, "50");
        set(PICLProperties.SubstrateArea0VerticalOffset, "50");
        set(PICLProperties.SubstrateArea0Rotation, "0");
        set(PICLProperties.SubstrateIsInvalid, "False");
        set(PICLProperties.SubstrateIsTearoff, "False");
        set(PICLProperties.SubstrateIsContinuous, "False");
        set(PICLProperties.SubstrateIsDirectThermal, "False");
        set(PICLProperties.RibbonPartNumber, "M61-R6010");
        set(PICLProperties.RibbonYNumber, "5678");
        set(PICLProperties.RibbonWidth, "2000");
        set(PICLProperties.RibbonColor, "0");
        set(PICLProperties.RibbonRemainingPercent, "70");
        set(PICLProperties.RibbonIsInvalid, "False");
        set(PICLProperties.BatteryChargePercentage, "90");
        set(PICLProperties.AcConnected, "True");
        set(PICLProperties.TotalJobsQueued, "0");
        for (PICLProperty p : new PICLProperty[]{PICLProperties.DisplayedErrorBody, PICLProperties.DisplayedErrorRemedy,
                PICLProperties.DisplayedErrorSeverity, PICLProperties.DisplayedErrorShortTitle, PICLProperties.DisplayedErrorTitle,
                PICLProperties.MainEditorDisplayedErrorBody, PICLProperties.MainEditorDisplayedErrorRemedy,
                PICLProperties.MainEditorDisplayedErrorSeverity, PICLProperties.MainEditorDisplayedErrorShortTitle,
                PICLProperties.MainEditorDisplayedErrorTitle}) {
            set(p, "");
        }
    }

    // ---- state ----

    public void set(PICLProperty property, String value) {
        set(property.getComponentId(), property.getGroupAndPropertyIdentifier(), value);
    }

    /** Stores the value and pushes it to every open session subscribed to it. */
    public void set(String component, String guid, String value) {
        store(component, guid, value);
        for (Session s : sessions) {
            s.pushIfSubscribed(Collections.singletonList(new String[]{component, guid}));
        }
    }

    /** Stores several values and pushes those each session subscribed to in one packet, as one change. */
    public void update(Map<PICLProperty, String> values) {
        List<String[]> changed = new ArrayList<>();
        for (Map.Entry<PICLProperty, String> e : values.entrySet()) {
            store(e.getKey().getComponentId(), e.getKey().getGroupAndPropertyIdentifier(), e.getValue());
            changed.add(new String[]{e.getKey().getComponentId(), e.getKey().getGroupAndPropertyIdentifier()});
        }
        for (Session s : sessions) {
            s.pushIfSubscribed(changed);
        }
    }

    public String get(PICLProperty property) {
        String[] entry;
        synchronized (properties) {
            entry = properties.get(key(property.getComponentId(), property.getGroupAndPropertyIdentifier()));
        }
        return entry == null ? null : entry[2];
    }

    private void store(String component, String guid, String value) {
        synchronized (properties) {
            properties.put(key(component, guid), new String[]{component, guid, value});
        }
    }

    private static String key(String component, String guid) {
        return (component + "|" + guid).toUpperCase(Locale.ROOT);
    }

    // ---- what it received ----

    /** The JSON of every PICL packet received, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Every property set request received, as {component, guid, value}. */
    public List<String[]> getPropertySets() {
        synchronized (propertySets) {
            return new ArrayList<>(propertySets);
        }
    }

    /** Every complete print job received, in order. */
    public List<byte[]> getPrintJobs() {
        synchronized (printJobs) {
            return new ArrayList<>(printJobs);
        }
    }

    public int getOpenSessionCount() {
        return sessions.size();
    }

    public synchronized int getSessionsOpened() {
        return sessionsOpened;
    }

    public void addPrintJob(byte[] job) {
        printJobs.add(job);
    }

    /** Applies and keeps a property set command, as a PropertySetRequest does. */
    public void recordPropertySet(String component, String guid, String value) {
        propertySets.add(new String[]{component, guid, value});
        store(component, guid, value);
    }

    // ---- core: PICL packets in, PICL packets out ----

    /** One connection to the printer. Pushes of subscribed property changes go to pushOut. */
    public Session openSession(Consumer<byte[]> pushOut) {
        Session session = new Session(pushOut);
        sessions.add(session);
        synchronized (this) {
            sessionsOpened++;
        }
        return session;
    }

    public class Session {
        private final Consumer<byte[]> pushOut;
        private final Set<String> subscriptions = Collections.synchronizedSet(new HashSet<>());
        private volatile boolean subscribedToAll;

        private Session(Consumer<byte[]> pushOut) {
            this.pushOut = pushOut;
        }

        /** Takes one framed PICL packet (identifier, length, JSON) and returns the reply packets. */
        public List<byte[]> handle(byte[] packet) {
            List<byte[]> replies = new ArrayList<>();
            byte[] json = unframe(packet);
            if (json == null) {
                return replies;
            }
            JsonNode root;
            try {
                root = MAPPER.readTree(json);
            } catch (IOException e) {
                return replies;
            }
            requests.add(root.toString());

            ArrayNode responses = MAPPER.createArrayNode();
            for (JsonNode r : root.path("PropertyGetRequests")) {
                responses.add(response(r.path("Component").asText(), r.path("GUID").asText()));
            }
            for (JsonNode r : root.path("PropertySubscribeRequests")) {
                subscriptions.add(key(r.path("Component").asText(), r.path("GUID").asText()));
                responses.add(response(r.path("Component").asText(), r.path("GUID").asText()));
            }
            for (JsonNode r : root.path("PropertySetRequests")) {
                String component = r.path("Component").asText();
                String guid = r.path("GUID").asText();
                String value = r.path("Value").asText();
                recordPropertySet(component, guid, value);
                responses.add(response(component, guid));
                for (Session s : sessions) {
                    if (s != this) {
                        s.pushIfSubscribed(Collections.singletonList(new String[]{component, guid}));
                    }
                }
            }
            if (root.path("SubscribeAllCurrentAndNewProperties").asBoolean(false)) {
                subscribedToAll = true;
            }
            if (root.path("SubscribeAllCurrentAndNewProperties").asBoolean(false) || root.path("GetAllProperties").asBoolean(false)) {
                synchronized (properties) {
                    for (String[] p : properties.values()) {
                        responses.add(response(p[0], p[1]));
                    }
                }
            }
            if (responses.size() > 0) {
                replies.add(responsesPacket(responses));
            }
            return replies;
        }

        private void pushIfSubscribed(List<String[]> changed) {
            ArrayNode responses = MAPPER.createArrayNode();
            for (String[] p : changed) {
                if (subscribedToAll || subscriptions.contains(key(p[0], p[1]))) {
                    responses.add(response(p[0], p[1]));
                }
            }
            if (responses.size() > 0) {
                pushOut.accept(responsesPacket(responses));
            }
        }

        public void close() {
            sessions.remove(this);
        }
    }

    private ObjectNode response(String component, String guid) {
        String[] entry;
        synchronized (properties) {
            entry = properties.get(key(component, guid));
        }
        ObjectNode node = MAPPER.createObjectNode();
        node.put("Component", component);
        node.put("GUID", guid);
        node.put("Value", entry == null ? "" : entry[2]);
        node.put("Status", entry == null ? "Property Not Found" : "Successful");
        return node;
    }

    private static byte[] responsesPacket(ArrayNode responses) {
        ObjectNode root = MAPPER.createObjectNode();
        root.set("PropertyGetResponses", responses);
        return frame(root.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A PICL packet: the 16-byte JSON identifier, the JSON length (4 bytes, little-endian), the JSON. */
    public static byte[] frame(byte[] json) {
        ByteBuffer b = ByteBuffer.allocate(20 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(PacketIdentiferGUID.JSONIdentifierGUID).putInt(json.length).put(json);
        return b.array();
    }

    /** The JSON of a PICL packet, or null when the identifier or length does not fit. */
    private static byte[] unframe(byte[] packet) {
        if (packet.length < 20 || !Arrays.equals(Arrays.copyOf(packet, 16), PacketIdentiferGUID.JSONIdentifierGUID)) {
            return null;
        }
        int length = ByteBuffer.wrap(packet, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length != packet.length - 20) {
            return null;
        }
        return Arrays.copyOfRange(packet, 20, packet.length);
    }

    // ---- TCP: a monitor port for PICL packets and a print port for raw job data ----

    /**
     * Listens on host: monitorPort (0 picks a free port) carries PICL packets, printPort takes print
     * jobs, one per connection, ended by the sender closing it. Returns the monitor port.
     */
    public int listenTcp(String host, int monitorPort, int printPort) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        monitorServer = new ServerSocket();
        monitorServer.setReuseAddress(true);
        monitorServer.bind(new InetSocketAddress(address, monitorPort));
        printServer = new ServerSocket();
        printServer.setReuseAddress(true);
        printServer.bind(new InetSocketAddress(address, printPort));
        transports.add(monitorServer);
        transports.add(printServer);
        startThread("standin-monitor-accept", () -> {
            while (!monitorServer.isClosed()) {
                Socket socket = monitorServer.accept();
                transports.add(socket);
                startThread("standin-monitor", () -> serveMonitor(socket));
            }
        });
        startThread("standin-print-accept", () -> {
            while (!printServer.isClosed()) {
                Socket socket = printServer.accept();
                transports.add(socket);
                startThread("standin-print", () -> {
                    byte[] job = socket.getInputStream().readAllBytes();
                    socket.close();
                    if (job.length > 0) {
                        addPrintJob(job);
                    }
                });
            }
        });
        return monitorServer.getLocalPort();
    }

    public int getMonitorPort() {
        return monitorServer.getLocalPort();
    }

    /**
     * Plays the network's part in network service discovery for this printer's own print data
     * service (Robolectric's NsdManager only records listeners): every discovery listener for
     * "_pdl-datastream._tcp." finds it under name, and every resolve listener then registered for it
     * resolves it to the address and print port listenTcp bound.
     */
    public void announceOverNsd(Context context, String name) {
        ShadowNsdManager nsd = Shadow.extract(context.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(name);
        service.setServiceType("_pdl-datastream._tcp.");
        List<NsdManager.DiscoveryListener> discovering = nsd.getDiscoveryListeners(service.getServiceType());
        if (discovering == null) {
            return; // nobody is looking for it
        }
        for (NsdManager.DiscoveryListener listener : discovering) {
            listener.onServiceFound(service);
        }
        service.setHost(printServer.getInetAddress());
        service.setPort(printServer.getLocalPort());
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(service)) {
            listener.onServiceResolved(service);
        }
    }

    private void serveMonitor(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        OutputStream out = socket.getOutputStream();
        Session session = openSession(packet -> writeQuietly(out, packet));
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[20];
                in.readFully(header);
                int length = ByteBuffer.wrap(header, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (length < 0) {
                    break;
                }
                byte[] packet = Arrays.copyOf(header, 20 + length);
                in.readFully(packet, 20, length);
                for (byte[] reply : session.handle(packet)) {
                    writeQuietly(out, reply);
                }
            }
        } catch (EOFException e) {
            // the SDK closed the connection
        } finally {
            session.close();
            socket.close();
        }
    }

    private static void writeQuietly(OutputStream out, byte[] data) {
        synchronized (out) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // the connection is gone; the reading side ends the session
            }
        }
    }

    // ---- Bluetooth: 10-byte segment headers carrying PICL packets (port 2) and print data (port 1) ----

    private static final int CMD_OPEN = 0, CMD_CLOSE = 1, CMD_WRITE = 2, PRINT_PORT = 1, PICL_PORT = 2;

    /**
     * Serves one Bluetooth link: fromApp is what the SDK writes to its socket, toApp what it reads.
     * Each segment header is [command][port][session id:2][size:4][checksum:2], little-endian.
     */
    public void serveBluetooth(InputStream fromApp, OutputStream toApp) {
        transports.add(fromApp);
        startThread("standin-bluetooth", () -> {
            int[] sessionId = {0};
            Session session = openSession(packet -> writeQuietly(toApp, bluetoothSegment(sessionId[0], packet)));
            ByteArrayOutputStream job = null;
            boolean jobWhole = true;
            try {
                DataInputStream in = new DataInputStream(fromApp);
                while (true) {
                    byte[] h = new byte[10];
                    in.readFully(h);
                    int command = h[0], port = h[1];
                    int size = ByteBuffer.wrap(h, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    int checksum = ByteBuffer.wrap(h, 8, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
                    byte[] data = new byte[Math.max(size, 0)];
                    in.readFully(data);
                    if (port == PICL_PORT) {
                        sessionId[0] = (h[2] & 0xFF) | (h[3] & 0xFF) << 8;
                        if (command == CMD_WRITE) {
                            for (byte[] reply : session.handle(data)) {
                                writeQuietly(toApp, bluetoothSegment(sessionId[0], reply));
                            }
                        }
                    } else if (port == PRINT_PORT) {
                        if (command == CMD_OPEN) {
                            job = new ByteArrayOutputStream();
                            jobWhole = true;
                        } else if (command == CMD_WRITE && job != null) {
                            jobWhole &= checksum(data) == checksum;
                            job.write(data);
                        } else if (command == CMD_CLOSE && job != null) {
                            if (jobWhole && job.size() > 0) {
                                addPrintJob(job.toByteArray());
                            }
                            job = null;
                        }
                    }
                }
            } catch (IOException e) {
                // the SDK closed the link
            } finally {
                session.close();
            }
        });
    }

    /**
     * Serves the Bluetooth link the SDK opens to this Robolectric device. Needs the
     * BluetoothDeviceShadow below, so that the SDK's insecure RFCOMM socket is Robolectric's shared
     * one whose streams are served here.
     */
    public void serveBluetooth(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        serveBluetooth(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
    }

    /** Hands out Robolectric's shared RFCOMM socket for insecure sockets too (add to @Config shadows). */
    @Implements(BluetoothDevice.class)
    public static class BluetoothDeviceShadow extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    private static byte[] bluetoothSegment(int sessionId, byte[] packet) {
        ByteBuffer b = ByteBuffer.allocate(10 + packet.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) CMD_WRITE).put((byte) PICL_PORT).putShort((short) sessionId).putInt(packet.length)
                .putShort((short) checksum(packet)).put(packet);
        return b.array();
    }

    private static int checksum(byte[] data) {
        int sum = 0;
        for (byte value : data) {
            sum += value & 0xFF;
        }
        return sum % 0x10000;
    }

    // ---- lifetime ----

    private interface IoAction {
        void run() throws IOException;
    }

    private static void startThread(String name, IoAction action) {
        Thread t = new Thread(() -> {
            try {
                action.run();
            } catch (IOException e) {
                // socket closed
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    /** Stops listening and closes every connection and link. */
    @Override
    public void close() {
        for (Closeable c : transports) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
        transports.clear();
    }
}
