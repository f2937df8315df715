/*
 * Checks the framing of PICL packets on the monitoring side. BluetoothProtocolHelper's segment
 * header is written and parsed back. PacketManager builds the boot and subscribe packets and sends
 * dispatched responses to its consumers, and DroidTcpConnectionClient reads packets from a local
 * socket that writes them in pieces. The bytes the client reads are then handed to DispatchPacket,
 * so a packet makes the whole trip from socket to consumers.
 */
package com.garderio.printengine.monitoringengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The PICL packet framing: identifier, little-endian JSON length, JSON; split over reads and corrupt. */
@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {

    private static String response(PICLProperty p, String value) {
        return "{\"Component\":\"" + p.getComponentId() + "\",\"GUID\":\"" + p.getGroupAndPropertyIdentifier()
                + "\",\"Value\":\"" + value + "\",\"Status\":\"Successful\"}";
    }

    /**
     * A 16-byte identifier, a 4-byte little-endian JSON length and the UTF-8 JSON, so a 100-byte
     * body gives a 120-byte packet.
     */
    private static byte[] packet(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(20 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID.JSONIdentifierGUID)
                .putInt(body.length).put(body).array();
    }

    @Test
    public void bluetoothSegmentHeaderReadsBackWhatWasWritten() {
        // Session 300 does not fit in one byte and size 70000 does not fit in 16 bits, so a field
        // narrower than that would fail the round trip.
        byte[] header = BluetoothProtocolHelper.CreateSegmentHeader(BluetoothProtocolHelper.PICL_PORT, BluetoothProtocolHelper.CMD_WRITE, 300, 70000, 0xFFFE);
        byte[] port = new byte[1], command = new byte[1];
        int[] session = new int[1], checkSum = new int[1];
        long[] size = new long[1];
        BluetoothProtocolHelper.ParseSegmentHeader(header, port, command, session, size, checkSum);
        assertEquals(BluetoothProtocolHelper.PICL_PORT, port[0]);
        assertEquals(BluetoothProtocolHelper.CMD_WRITE, command[0]);
        assertEquals(300, session[0]);
        assertEquals(70000, size[0]);
        assertEquals(0xFFFE, checkSum[0]);
    }

    @Test
    public void splitPacketIsReadWholeAndCorruptOnesAreDropped() throws Exception {
        List<List<PropertyGetResponse>> all = new ArrayList<>(), bidi = new ArrayList<>();
        // The first consumer gets every response list and the second only the status (bidi)
        // responses; the third is not used here.
        PacketManager manager = new PacketManager(all::add, bidi::add, l -> { });

        // the boot packet asks for the boot properties, framed with the JSON length
        byte[] boot = manager.GetBootPacket();
        // Bytes 16 to 19 of the boot packet hold the JSON length, which must equal the packet
        // length minus the 20-byte header.
        assertEquals(boot.length - 20, ByteBuffer.wrap(boot, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertTrue(new String(boot, 20, boot.length - 20, StandardCharsets.UTF_8).contains(PICLProperties.FirmwareDriverName.getPropertyId()));

        // a new firmware subscribes to the listed status properties only
        byte[] subscribe = manager.GetSubscribeRequests(packet("{\"PropertyGetResponses\":["
                + response(PICLProperties.FirmwareDriverName, "M611") + "," + response(PICLProperties.FirmwareVersion, "1.2.106500") + ","
                + response(PICLProperties.PrinterDpi, "600") + "]}"));
        assertTrue(new String(subscribe, StandardCharsets.UTF_8).contains("PropertySubscribeRequests"));
        // The manager keeps the DPI from the responses it is given, so it can be read after
        // GetSubscribeRequests.
        assertEquals(Integer.valueOf(600), manager.getPrinterDpi());

        byte[] update = packet("{\"PropertyGetResponses\":[" + response(PICLProperties.BatteryChargePercentage, "55") + ","
                + response(PICLProperties.PrinterSerialNumber, "S1") + "]}");
        byte[] received;
        // Port 0 lets the system pick a free port, and the accepted socket plays the printer.
        try (ServerSocket server = new ServerSocket(0)) {
            DroidTcpConnectionClient client = new DroidTcpConnectionClient(new TcpConnectionContext("127.0.0.1", server.getLocalPort()));
            client.Connect(null, 0);
            try (Socket printer = server.accept()) {
                OutputStream out = printer.getOutputStream();
                // The first 40 bytes take in the whole header and part of the JSON; after the
                // pause the rest follows, and Read must still return the packet whole.
                out.write(Arrays.copyOf(update, 40));
                out.flush();
                Thread.sleep(200);
                out.write(Arrays.copyOfRange(update, 40, update.length));
                out.flush();
                received = client.Read(false, false);

                // a header split inside its first 20 bytes while a read waits is read whole
                FutureTask<byte[]> splitRead = new FutureTask<>(() -> client.Read(false, false));
                new Thread(splitRead).start();
                out.write(Arrays.copyOf(update, 10));
                out.flush();
                Thread.sleep(200);
                out.write(Arrays.copyOfRange(update, 10, update.length));
                out.flush();
                assertArrayEquals(update, splitRead.get());

                // an unknown identifier is not a PICL packet
                byte[] wrongId = update.clone();
                // XOR with 0x55 changes the first identifier byte, so the client rejects the
                // packet and returns null.
                wrongId[0] ^= 0x55;
                out.write(wrongId);
                out.flush();
                assertNull(client.Read(false, false));
            }
            client.Disconnect();
        }
        assertArrayEquals(update, received);

        manager.DispatchPacket(received);
        assertEquals(1, all.size());
        // One dispatch gives the all consumer one list holding both responses.
        assertEquals(2, all.get(0).size());
        // only the status property is passed on as bidi
        assertEquals(1, bidi.size());
        assertTrue(bidi.get(0).get(0).EqualTo(PICLProperties.BatteryChargePercentage));

        // a packet whose JSON is cut short reaches no consumer
        manager.DispatchPacket(Arrays.copyOf(update, update.length - 5));
        // The all consumer still has only the earlier list, so the cut packet reached no consumer.
        assertEquals(1, all.size());
    }
}
