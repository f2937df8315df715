package com.garderio.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.garderio.printengine.monitoringengine.PICLProperty;
import com.garderio.printengine.monitoringengine.constants.CompactPacketIdentifierGUID;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;

import net.jpountz.lz4.LZ4Factory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Bluetooth LE side of the stand-in printer (StandInPrinter holds its state and PICL core; the
 * SDK's "ble" package talks to it). It advertises through Robolectric's BLE scanner, offers the
 * printer's GATT service to Robolectric's shadow GATT client, takes the packets the SDK writes to
 * its characteristics and answers with notifications on the response characteristic.
 *
 * Writes arrive in packets of a 3 byte header (type 1 data, 2 checkpoint, 3 last; 16 bit
 * little-endian index) and data; a message is complete with its type 3 packet. Property requests
 * and answers are compact PICL packets: a 16 byte identifier, a 32 bit little-endian JSON length
 * and the JSON. Their values are the printer's state under the component COMPACT, group BLE and the
 * compact id,
 * except those PICL has too. Full PICL packets (LZ4 compressed without their 20 byte header, as the
 * SDK sends them to PICL printers) go to a session of the core, and its answers come back as
 * notifications. Print jobs and IPP requests are kept as the printer's print jobs.
 */
public class StandInBlePrinter {
    public static final UUID SERVICE = UUID.fromString("0000fd1c-0000-1000-8000-00805f9b34fb");
    public static final UUID SESSION = UUID.fromString("fc0018d8-cf12-46be-87b1-cce29b1e6c34");
    public static final UUID PRINT_JOB = UUID.fromString("7d9d9a4d-b530-4d13-8d61-e0ff445add19");
    public static final UUID PICL_REQUEST = UUID.fromString("a61ae408-3273-420c-a9db-0669f4f23b69");
    public static final UUID PICL_RESPONSE = UUID.fromString("786af345-1b68-c594-c643-e2867da117e3");
    public static final UUID IPP_RX = UUID.fromString("73CC3617-B38C-4365-A59A-C4A14E6BB06D");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The component under which the printer keeps its compact-only values. */
    public static final String COMPACT = "COMPACT";
    /** Compact property ids (as the SDK's BlePiclState numbers them) of the values it keeps. */
    public static final String BATTERY_CHARGE = "0001", PRINTABLE_WIDTH = "000C", LEFT_OFFSET = "000D",
            PRINTABLE_HEIGHT = "000E", VERTICAL_OFFSET = "000F", DIE_CUT = "0013", REMAINING_PERCENT = "0016",
            FIRMWARE = "0020", AC_CONNECTED = "0024", SHUTDOWN_MINUTES = "0026", JOB_ID_AND_STATUS = "0029";
    /** Compact ids whose value is the printer's PICL property. */
    private static final Map<String, PICLProperty> SHARED = new LinkedHashMap<>();

    static {
        SHARED.put(FIRMWARE, PICLProperties.FirmwareVersion);
        SHARED.put(AC_CONNECTED, PICLProperties.AcConnected);
        SHARED.put(REMAINING_PERCENT, PICLProperties.SubstrateRemainingPercent);
    }

    private final StandInPrinter printer;
    private final Context context;
    private final BluetoothDevice device;
    private final String name;
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();

    private final Set<String> subscribed = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<UUID, TreeMap<Integer, byte[]>> incoming = new LinkedHashMap<>();
    private final ByteArrayOutputStream ippRequest = new ByteArrayOutputStream();
    /** The session id last written to the session characteristic. */
    public volatile byte[] sessionOwner;

    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback client;
    private volatile StandInPrinter.Session session;
    private BluetoothGattCharacteristic response;
    private volatile int mtu = 23;

    /**
     * Puts the printer at the given address, with the name it advertises. Compact values it does
     * not have yet start as a charged battery, 0.50 in continuous tape at 0.09 in from the left and
     * a 15 minute shutdown time.
     */
    public StandInBlePrinter(StandInPrinter printer, Context context, String address, String name) {
        this.printer = printer;
        this.context = context;
        this.name = name;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);

        String[][] defaults = {{BATTERY_CHARGE, "High"}, {PRINTABLE_WIDTH, "50"}, {PRINTABLE_HEIGHT, "0"},
                {LEFT_OFFSET, "9"}, {VERTICAL_OFFSET, "0"}, {DIE_CUT, "False"}, {SHUTDOWN_MINUTES, "15"}};
        for (String[] value : defaults) {
            if (getProperty(value[0]) == null) {
                printer.set(compact(value[0]), value[1]);
            }
        }
    }

    public String getProperty(String id) {
        return printer.get(SHARED.containsKey(id) ? SHARED.get(id) : compact(id));
    }

    private static PICLProperty compact(String id) {
        return new PICLProperty(id, COMPACT, "BLE", id);
    }

    /** Changes a value; a client subscribed to it is told. */
    public void setProperty(String id, String value) {
        printer.set(SHARED.containsKey(id) ? SHARED.get(id) : compact(id), value);
        if (subscribed.contains(id)) {
            send(compactAnswer(Collections.singletonList(id)));
        }
    }

    /** Makes the printer visible to a BLE scan started afterwards. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(6 + nameBytes.length);
        record.put((byte) 3).put((byte) ScanRecord.DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE).put((byte) 0x1c).put((byte) 0xfd);
        record.put((byte) (nameBytes.length + 1)).put((byte) ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE).put(nameBytes);
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record.array()), -50, System.nanoTime()));
    }

    /** The printer drops the link, as when it is switched off. */
    public void dropConnection() {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.notifyDisconnection(device.getAddress());
    }

    /** Called by Robolectric when the SDK opens a GATT client to this printer. */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{SESSION, PRINT_JOB, PICL_REQUEST, IPP_RX}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid, writable, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        response = new BluetoothGattCharacteristic(PICL_RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(response);

        synchronized (incoming) {
            incoming.clear();
        }
        subscribed.clear();
        if (session != null) {
            session.close();
        }
        session = printer.openSession(this::send);
        gatt = newGatt;
        client = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        ShadowBluetoothManager manager = Shadow.extract(context.getSystemService(BluetoothManager.class));
        manager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        newGatt.connect();
    }

    /** Sits between the shadow GATT and the SDK's callback: sees every write before it is acknowledged. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            client.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            client.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            received(characteristic.getUuid(), value);
            client.onCharacteristicWrite(g, characteristic, status);
        }
    }

    private void received(UUID uuid, byte[] value) {
        if (uuid.equals(SESSION)) {
            sessionOwner = value;
            return;
        }
        byte[] message = null;
        synchronized (incoming) {
            TreeMap<Integer, byte[]> packets = incoming.computeIfAbsent(uuid, u -> new TreeMap<>());
            int index = (value[1] & 0xff) | (value[2] & 0xff) << 8;
            if (index == 0) {
                packets.clear();
            }
            // A resend after a failed checkpoint repeats indexes; the latest copy counts.
            packets.put(index, Arrays.copyOfRange(value, 3, value.length));
            if (value[0] == 3) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] part : packets.values()) {
                    all.write(part, 0, part.length);
                }
                packets.clear();
                message = all.toByteArray();
            }
        }
        if (message != null) {
            byte[] complete = message;
            notifier.execute(() -> handle(uuid, complete));
            // The last packet is acknowledged only once the printer has taken the message in.
            try {
                notifier.submit(() -> { }).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void handle(UUID uuid, byte[] message) {
        if (uuid.equals(PRINT_JOB)) {
            printer.addPrintJob(message);
            String jobId = vglJobName(message);
            if (jobId != null) {
                setProperty(JOB_ID_AND_STATUS, jobId + ":Successful");
            }
        } else if (uuid.equals(IPP_RX)) {
            // An IPP request is chunked HTTP; the empty last chunk ends it.
            ippRequest.write(message, 0, message.length);
            byte[] request = ippRequest.toByteArray();
            byte[] end = "0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
            if (request.length >= end.length && Arrays.equals(Arrays.copyOfRange(request, request.length - end.length, request.length), end)) {
                printer.addPrintJob(request);
                ippRequest.reset();
            }
        } else if (uuid.equals(PICL_REQUEST) && isCompact(message)) {
            handleCompact(message);
        } else if (uuid.equals(PICL_REQUEST)) {
            for (byte[] reply : session.handle(decompressed(message))) {
                send(reply);
            }
        }
    }

    /**
     * A PICL packet sent LZ4 compressed (0x8F 0x99, compressed size + 4, body size, LZ4 block of
     * the body) gets its identifier and length back; any other packet is taken as it is.
     */
    private static byte[] decompressed(byte[] message) {
        if (message.length < 10 || message[0] != (byte) 0x8F || message[1] != (byte) 0x99) {
            return message;
        }
        int bodyLength = ByteBuffer.wrap(message, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] body = LZ4Factory.fastestInstance().fastDecompressor().decompress(message, 10, bodyLength);
        return StandInPrinter.frame(body);
    }

    private static boolean isCompact(byte[] packet) {
        byte[] id = CompactPacketIdentifierGUID.JSONIdentifierUuid;
        return packet.length >= 20 && Arrays.equals(Arrays.copyOf(packet, id.length), id);
    }

    private void handleCompact(byte[] packet) {
        int length = ByteBuffer.wrap(packet, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        try {
            JSONObject request = new JSONObject(new String(packet, 20, length, StandardCharsets.UTF_8));
            JSONArray subscribe = request.optJSONArray("PropertySubscribeRequests");
            if (subscribe != null) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < subscribe.length(); i++) {
                    ids.add(subscribe.getJSONObject(i).getString("ID"));
                }
                subscribed.addAll(ids);
                send(compactAnswer(ids));
            }
            JSONArray set = request.optJSONArray("PropertySetRequests");
            if (set != null) {
                for (int i = 0; i < set.length(); i++) {
                    String id = set.getJSONObject(i).getString("ID");
                    String value = set.getJSONObject(i).getString("Value");
                    printer.recordPropertySet(COMPACT, compact(id).getGroupAndPropertyIdentifier(), value);
                    if (subscribed.contains(id)) {
                        send(compactAnswer(Collections.singletonList(id)));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a PICL request: " + e.getMessage(), e);
        }
    }

    /** A compact answer with each requested value; ids the printer does not have are reported as not found. */
    private byte[] compactAnswer(List<String> ids) {
        JSONArray answers = new JSONArray();
        try {
            for (String id : ids) {
                String value = getProperty(id);
                answers.put(new JSONObject().put("ID", id).put("Value", value == null ? "" : value)
                        .put("Status", value == null ? "Property Not Found" : "Success"));
            }
            byte[] json = new JSONObject().put("PropertyGetResponses", answers).toString().getBytes(StandardCharsets.UTF_8);
            byte[] id = CompactPacketIdentifierGUID.JSONIdentifierUuid;
            return ByteBuffer.allocate(20 + json.length).order(ByteOrder.LITTLE_ENDIAN)
                    .put(id).putInt(json.length).put(json).array();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The job name of a VGL job: the text of its first {STX}K{0}10 command, up to CR. */
    private static String vglJobName(byte[] job) {
        for (int i = 0; i + 4 < job.length; i++) {
            if (job[i] == 2 && job[i + 1] == 'K' && job[i + 2] == 0 && job[i + 3] == 10) {
                int end = i + 4;
                while (end < job.length && job[end] != 0xD) {
                    end++;
                }
                return new String(job, i + 4, end - i - 4, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** Notifies a packet in pieces that fit the negotiated MTU, in order. */
    private void send(byte[] packet) {
        BluetoothGattCallback callback = client;
        if (callback == null) {
            return;
        }
        int piece = Math.max(20, mtu - 3);
        synchronized (this) {
            for (int offset = 0; offset < packet.length; offset += piece) {
                response.setValue(Arrays.copyOfRange(packet, offset, Math.min(packet.length, offset + piece)));
                callback.onCharacteristicChanged(gatt, response);
            }
        }
    }
}
