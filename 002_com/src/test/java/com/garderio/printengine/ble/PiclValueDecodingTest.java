/*
 * Checks how PICL notification data is rebuilt and read. PiclDataProcessor gathers bytes pushed in
 * pieces and gives back nothing until a whole packet is there, for both the compact JSON header
 * and an LZ4-wrapped one. JSONApolloPICLObject builds and unpacks the JSON packets, and the
 * unpacked PropertyGetResponses go into BlePiclState.addOrUpdatePiclValues, which types, replaces
 * or removes stored values on each later call.
 */
package com.garderio.printengine.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PiclValueDecodingTest {

    /**
     * One response object as the printer sends it, with ID, Value and Status all as JSON strings.
     */
    private static String response(String id, String value, String status) {
        return "{\"ID\":\"" + id + "\",\"Value\":\"" + value + "\",\"Status\":\"" + status + "\"}";
    }

    @Test
    public void compactResponseSplitOverNotificationsIsTypedByPropertyAndRemovedWhenGone() {
        // Invalid media is reported so part identification needs no parts database.
        String json = "{\"PropertyGetResponses\":[" + response("000A", "True", "OK") + ","
                + response("0005", "TRUE", "OK") + "," + response("0006", "yes", "OK") + ","
                + response("000C", "150", "OK") + "," + response("0020", "2.1.7", "OK") + ","
                + response("0004", "True", "OK") + "]}";
        byte[] packet = JSONApolloPICLObject.buildJsonPiclPacket(json);

        PiclDataProcessor processor = new PiclDataProcessor();
        // The packet is pushed in three pieces, cut at bytes 12 and 40; the processor returns null
        // until the last piece completes it.
        processor.PushData(Arrays.copyOfRange(packet, 0, 12));
        assertNull(processor.getNextPiclPacket());
        processor.PushData(Arrays.copyOfRange(packet, 12, 40));
        assertNull(processor.getNextPiclPacket());
        processor.PushData(Arrays.copyOfRange(packet, 40, packet.length));
        byte[] complete = processor.getNextPiclPacket();
        assertEquals(PiclDataProcessor.PICLType.Compact, processor.getHeaderType());
        // A complete compact packet is returned whole, header included, and the processor reports
        // the Compact header it read.
        assertArrayEquals(packet, complete);

        BlePiclState state = new BlePiclState();
        state.clearPiclResponses();
        state.addOrUpdatePiclValues(JSONApolloPICLObject.unpackJsonPiclPacket(complete).getPropertyGetResponses());

        assertTrue(state.isPropertyTrue(state, BlePiclState.PropertyKey.CutError));
        assertFalse(state.isPropertyTrue(state, BlePiclState.PropertyKey.FatalError));
        // Values are typed by property: the printable width comes back as an integer and the
        // firmware version as a string.
        assertEquals(150, ((BlePiclState.IntegerPiclValue) state.getPiclValue(BlePiclState.PropertyKey.SubstratePrintableWidth)).value);
        assertEquals("2.1.7", ((BlePiclState.StringPiclValue) state.getPiclValue(BlePiclState.PropertyKey.FirmwareVersion)).value);
        // The cut button id is not a registered property, so it is not stored.
        assertFalse(state.tryGetValue(BlePiclState.PropertyKey.CutButtonIdentifier));
        // Part identification is read from the same responses without a parts database.
        assertEquals(IdentifiedPartInfoType.MediaInvalid, state.getIdentifiedPart().getPartInfoType());

        // 91 bytes of JSON: the length field's low byte is '[', which must not be read as JSON.
        String gone = "{\"PropertyGetResponses\":[" + response("0005", "", "Property No Longer Available") + "]}";
        state.addOrUpdatePiclValues(JSONApolloPICLObject.unpackJsonPiclPacket(JSONApolloPICLObject.buildJsonPiclPacket(gone)).getPropertyGetResponses());
        // A response with status "Property No Longer Available" removes the property it names,
        // while values the packet does not mention, such as the width, stay.
        assertFalse(state.tryGetValue(BlePiclState.PropertyKey.CutError));
        assertTrue(state.tryGetValue(BlePiclState.PropertyKey.SubstratePrintableWidth));

        // A value holding '[' keeps the whole response list.
        String bracket = "{\"PropertyGetResponses\":[" + response("0020", "2.1.8 [beta]", "OK") + ","
                + response("0005", "True", "OK") + "]}";
        // The bracket in the value must not be taken for the start of the response list; both
        // responses are read, and the removed property returns as true.
        state.addOrUpdatePiclValues(JSONApolloPICLObject.unpackJsonPiclPacket(JSONApolloPICLObject.buildJsonPiclPacket(bracket)).getPropertyGetResponses());
        assertEquals("2.1.8 [beta]", ((BlePiclState.StringPiclValue) state.getPiclValue(BlePiclState.PropertyKey.FirmwareVersion)).value);
        assertTrue(state.isPropertyTrue(state, BlePiclState.PropertyKey.CutError));
    }

    @Test
    public void lz4WrappedPacketIsDecompressedOnceComplete() {
        // Repeated padding gives LZ4 something to compress, so the compressed body differs in
        // length from the plain one.
        byte[] body = "{\"PropertyGetResponses\":[{\"ID\":\"x\"}]} padding padding padding".getBytes(StandardCharsets.US_ASCII);
        LZ4Compressor compressor = LZ4Factory.fastestInstance().fastCompressor();
        byte[] compressed = compressor.compress(body);
        ByteBuffer packet = ByteBuffer.allocate(10 + compressed.length).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: two identifier bytes, then little-endian the compressed length plus 4 (counting
        // the next field), the uncompressed length, and the compressed bytes: a 10-byte header in
        // all.
        packet.put((byte) 0x8F).put((byte) 0x99).putInt(compressed.length + 4).putInt(body.length).put(compressed);

        PiclDataProcessor processor = new PiclDataProcessor();
        processor.PushData(Arrays.copyOfRange(packet.array(), 0, 24));
        // 24 bytes hold the header but not the whole compressed body, so no packet is returned
        // yet.
        assertNull(processor.getNextPiclPacket());
        processor.PushData(Arrays.copyOfRange(packet.array(), 24, packet.capacity()));
        assertArrayEquals(body, processor.getNextPiclPacket());
        // The decompressed body is returned without the header, and the header type then reads
        // None.
        assertEquals(PiclDataProcessor.PICLType.None, processor.getHeaderType());
    }
}
