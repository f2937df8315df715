/*
 * Decodes the bytes the print engine writes back into values a test can compare. vgl and esc
 * replay two printer command languages into boolean pixel pages (true means ink) and add each
 * non-pixel command to the caller's list as short text. json splits a framed job into JSON
 * documents, whose layer bitmaps and compressed blocks layer and lengthPrefixedLz4 unpack. ipp
 * removes chunked HTTP framing and reads the IPP attributes to reach PWG raster pages of packed
 * RGB. The run-length rows of vgl and esc share runs, and ipp reads its pixels through rgb.
 */
package com.garderio.printengine.printing;

import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.jpountz.lz4.LZ4Factory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads print job bytes back into pages of pixels and the commands or attributes around them. */
public final class JobDecoders {
    private JobDecoders() {
    }

    /** Adds the pixels of one run-length line (bit 7 black, low 7 bits the run length - 1) to row. */
    private static void runs(ByteBuffer in, int n, boolean[] row) {
        // n counts run bytes, not pixels, and x moves on by each run's length, so the runs fill
        // the row from column 0 onward. Example: 0x83 then 0x01 paints 4 black pixels, then 2
        // white ones.
        for (int i = 0, x = 0; i < n; i++) {
            int r = in.get() & 0xff;
            for (int j = 0; j <= (r & 0x7f); j++, x++) row[x] = (r & 0x80) != 0;
        }
    }

    private static String until(ByteBuffer in, int end) {
        StringBuilder s = new StringBuilder();
        // Reads single bytes up to the terminator, which is consumed but left out of the result;
        // each byte is widened straight to a char, so only ASCII text comes back intact.
        for (int c = in.get(); c != end; c = in.get()) s.append((char) c);
        return s.toString();
    }

    /**
     * VGL job: a page count, then sub-jobs of an 8-byte header (payload length, header length) and
     * STX commands with dot rows (0x80), run-length rows (0x81) and X/Y cursor moves. Commands go to
     * cmds as text; each page size command starts a new page of black pixels.
     */
    public static List<boolean[][]> vgl(byte[] job, List<String> cmds) {
        ByteBuffer all = ByteBuffer.wrap(job).order(ByteOrder.LITTLE_ENDIAN);
        // The job starts with a little-endian page count, read before the first sub-job header.
        cmds.add("pages " + all.getInt());
        List<boolean[][]> pages = new ArrayList<>();
        boolean[][] page = null;
        while (all.hasRemaining()) {
            // Each sub-job header is the payload length followed by the header length; the second
            // value is read only to skip it.
            int length = all.getInt();
            all.getInt();
            // Limiting the slice to length keeps the command loop inside this sub-job, and moving
            // all past the payload leaves it at the next header; a slice starts big-endian, so its
            // byte order is set again.
            ByteBuffer in = all.slice().order(ByteOrder.LITTLE_ENDIAN);
            in.limit(length);
            all.position(all.position() + length);
            // The cursor restarts at the top left for each sub-job, but page carries over, so rows
            // in a sub-job with no size command of its own land on the last page created.
            int x = 0, y = 0;
            while (in.hasRemaining()) {
                int b = in.get() & 0xff;
                if (b == 0x02) {
                    // A command letter follows STX, and the letter decides how many argument bytes
                    // are consumed; a miscount would put every later byte out of step.
                    char c = (char) in.get();
                    if (c == 'K') {
                        // One byte between K and its number is skipped.
                        in.get();
                        int k = in.get();
                        if (k == 12) {
                            byte[] d = new byte[8];
                            in.get(d);
                            String s = new String(d, StandardCharsets.US_ASCII);
                            // The 8 ASCII digits hold the width and then the height, four digits
                            // each: "06000300" gives 300 rows of 600 pixels. The page is added at
                            // once, and later row commands fill it in.
                            page = new boolean[Integer.parseInt(s.substring(4))][Integer.parseInt(s.substring(0, 4))];
                            pages.add(page);
                            cmds.add("size " + s.substring(0, 4) + "x" + s.substring(4));
                        } else if (k == 9 || k == 10) {
                            cmds.add((k == 9 ? "part " : "name ") + until(in, 0x0d));
                        } else {
                            cmds.add("K" + k);
                        }
                    } else if ("poOb".indexOf(c) >= 0) {
                        // These four letters each carry three argument bytes, which are not
                        // recorded.
                        in.position(in.position() + 3);
                    } else if (c == 'D' || c == 'C') {
                        byte[] d = new byte[5];
                        in.get(d);
                        // The five ASCII digits are parsed as a decimal number, so "00003" is
                        // listed as "C 3".
                        cmds.add(c + " " + Integer.parseInt(new String(d, StandardCharsets.US_ASCII)));
                    } else if (c == 'M' || c == 'W' || c == 'c') {
                        // The single argument byte is recorded as a signed number.
                        cmds.add(c + " " + in.get());
                    } else if (c == 'I') {
                        cmds.add("I " + until(in, 0x0d));
                    } else {
                        cmds.add(String.valueOf(c));
                    }
                } else if (b == 'X') {
                    // X and Y read little-endian shorts. X only sets where dot rows start, because
                    // run-length rows always begin at column 0.
                    x = in.getShort();
                } else if (b == 'Y') {
                    y = in.getShort();
                } else if (b == 0x81) {
                    // A size command must already have created page. The count byte gives the
                    // number of run bytes, and the row index moves on once the row is drawn.
                    runs(in, in.get() & 0xff, page[y++]);
                } else if (b == 0x80) {
                    int n = in.get() & 0xff;
                    // n bytes give n * 8 pixels from column x, most significant bit first; b is
                    // reused to hold the current data byte.
                    for (int i = 0; i < n * 8; i++) {
                        if (i % 8 == 0) b = in.get();
                        page[y][x + i] = (b & (0x80 >> (i % 8))) != 0;
                    }
                    y++;
                } else if (b == 0xff) {
                    // 0xff is followed by two bytes, which are skipped.
                    in.get();
                    in.get();
                } else {
                    // Any other byte stops decoding, so a new command byte in the encoder needs a
                    // case here.
                    throw new AssertionError("unknown VGL byte " + b);
                }
            }
        }
        return pages;
    }

    /** ESC job (BMP61): ESC X, ESC M cut byte, then ESC h run-length, ESC g raw and ESC Z empty rows; ESC E ends a page. */
    public static List<boolean[][]> esc(byte[] job, int width, int height, List<String> cmds) {
        // The page size comes from the caller because the stream does not carry one; each page
        // starts all white.
        ByteBuffer in = ByteBuffer.wrap(job).order(ByteOrder.LITTLE_ENDIAN);
        List<boolean[][]> pages = new ArrayList<>();
        boolean[][] page = new boolean[height][width];
        int y = 0;
        while (in.hasRemaining()) {
            // Each command must start with ESC, and the message gives the offset of the byte that
            // did not.
            if (in.get() != 0x1b) throw new AssertionError("ESC expected at " + (in.position() - 1));
            char c = (char) in.get();
            if (c == 'X') {
                // ESC X has one argument byte, which is skipped.
                in.get();
            } else if (c == 'M') {
                // The first byte after M is recorded as the cut mode, and the second is skipped.
                cmds.add("M " + in.get());
                in.get();
            } else if (c == 'h') {
                // The short after h counts the run bytes, which runs decodes into the current row.
                runs(in, in.getShort(), page[y++]);
            } else if (c == 'g') {
                int n = in.getShort();
                // Bits are read from job itself, because the buffer wraps job from offset 0 and
                // its position is therefore an array index; the position is then moved past the n
                // bytes by hand.
                for (int i = 0; i < n * 8; i++) page[y][i] = (job[in.position() + i / 8] & (0x80 >> (i % 8))) != 0;
                in.position(in.position() + n);
                y++;
            } else if (c == 'Z') {
                // Z skips the given number of rows and leaves them white.
                y += in.getShort();
            } else if (c == 'E') {
                // Only ESC E hands a page over, so rows after the last E are dropped; y is reset
                // for the next page.
                pages.add(page);
                page = new boolean[height][width];
                y = 0;
            } else {
                // Letters with no argument rule are listed as they are, such as D.
                cmds.add(String.valueOf(c));
            }
        }
        return pages;
    }

    /** JSON job: records of a 16-byte marker, a little-endian length and a JSON document. */
    public static List<JsonNode> json(byte[] job) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(job).order(ByteOrder.LITTLE_ENDIAN);
        List<JsonNode> docs = new ArrayList<>();
        while (in.hasRemaining()) {
            // Each record skips its 16-byte marker without checking it, then reads a little-endian
            // length and exactly that many bytes of JSON.
            in.position(in.position() + 16);
            byte[] doc = new byte[in.getInt()];
            in.get(doc);
            docs.add(new ObjectMapper().readTree(doc));
        }
        return docs;
    }

    /** A JSON layer's Base64 LZ4 1-bit BMP: bits set to 0 are black (palette entry 0). */
    public static boolean[][] layer(JsonNode layer) {
        // The output buffer caps a decompressed bitmap at 1 MiB; the safe decompressor fails
        // rather than write past the buffer.
        byte[] bmp = new byte[1 << 20];
        byte[] lz4 = Base64.decode(layer.get("Bitmap").asText(), Base64.NO_WRAP);
        LZ4Factory.fastestInstance().safeDecompressor().decompress(lz4, bmp);
        ByteBuffer in = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
        // Width and height come from the BMP info header. The height is stored negative for
        // top-down rows, so it is negated and row 0 is the top. Each row is padded to 4 bytes, so
        // 600 pixels take 76 bytes.
        int width = in.getInt(18), height = -in.getInt(22), stride = (width + 31) / 32 * 4;
        boolean[][] page = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            // Pixel data starts after the 62 bytes of headers and the two-entry palette. A clear
            // bit selects palette entry 0 (black), so it counts as ink.
            for (int x = 0; x < width; x++) page[y][x] = (bmp[62 + y * stride + x / 8] & (0x80 >> (x % 8))) == 0;
        }
        return page;
    }

    /** A Base64 block of a 4-byte little-endian length and LZ4 data, as RFID data and cut paths carry. */
    public static byte[] lengthPrefixedLz4(String base64) {
        ByteBuffer in = ByteBuffer.wrap(Base64.decode(base64, Base64.NO_WRAP)).order(ByteOrder.LITTLE_ENDIAN);
        // The first 4 decoded bytes give the uncompressed size, which the fast decompressor needs;
        // the compressed data starts at offset 4.
        byte[] out = new byte[in.getInt()];
        LZ4Factory.fastestInstance().fastDecompressor().decompress(in.array(), 4, out, 0, out.length);
        return out;
    }

    /**
     * Chunked HTTP IPP request: the IPP attributes ("name" -> value, integers as numbers) go to
     * attrs; the PWG raster pages come back as packed RGB rows.
     */
    public static List<int[][]> ipp(byte[] request, Map<String, Object> attrs) {
        // ISO-8859-1 maps each byte to exactly one char, so string offsets equal byte offsets and
        // the text searches can index the raw request.
        String text = new String(request, StandardCharsets.ISO_8859_1);
        // Skips past the HTTP headers to the first chunk-size line.
        int pos = text.indexOf("\r\n\r\n") + 4;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each chunk is a hex size line, the data and a CRLF, and a size of 0 ends the body.
        // Example: "1f4\r\n" copies 500 bytes.
        for (int size; (size = Integer.parseInt(text.substring(pos, text.indexOf("\r\n", pos)), 16)) > 0; ) {
            pos = text.indexOf("\r\n", pos) + 2;
            body.write(request, pos, size);
            pos += size + 2;
        }
        ByteBuffer in = ByteBuffer.wrap(body.toByteArray());
        // Skips the 8-byte IPP header of version, operation and request id.
        in.position(8);
        // Tag 0x03 ends the attributes. The other tags below 0x10 open attribute groups and carry
        // no name or value.
        for (int tag; (tag = in.get()) != 0x03; ) {
            if (tag < 0x10) continue;
            byte[] name = new byte[in.getShort()];
            in.get(name);
            byte[] value = new byte[in.getShort()];
            in.get(value);
            // Integer (0x21) and enum (0x23) values are 4-byte big-endian numbers, and all other
            // values are kept as UTF-8 text; a repeated name overwrites the earlier value.
            attrs.put(new String(name, StandardCharsets.UTF_8), tag == 0x21 || tag == 0x23
                    ? (Object) ByteBuffer.wrap(value).getInt() : new String(value, StandardCharsets.UTF_8));
        }
        List<int[][]> pages = new ArrayList<>();
        // The raster stream must begin with its sync word; after it, each page is a fixed header
        // followed by compressed lines.
        if (!new String(new byte[]{in.get(), in.get(), in.get(), in.get()}, StandardCharsets.US_ASCII).equals("RaS2")) {
            throw new AssertionError("PWG raster expected");
        }
        while (in.hasRemaining()) {
            int headerStart = in.position();
            int width = in.getInt(headerStart + 372), height = in.getInt(headerStart + 376);
            // Records each page's width, height and a third header field under "page N"; the test
            // expects "600x300@300".
            attrs.put("page " + pages.size(), width + "x" + height + "@" + in.getInt(headerStart + 276));
            // Pixel data starts after the 1796-byte page header.
            in.position(headerStart + 1796);
            int[][] page = new int[height][width];
            for (int y = 0; y < height; ) {
                // Each line begins with a count of extra copies, so 0 means the line occurs once.
                int repeat = (in.get() & 0xff) + 1;
                for (int x = 0; x < width; ) {
                    int c = in.get() & 0xff;
                    // A byte below 128 repeats the next pixel c + 1 times, 128 fills the rest of
                    // the line with white, and a byte above 128 gives 257 - c literal pixels, so
                    // 255 gives 2 and 129 gives 128.
                    if (c < 128) {
                        int rgb = rgb(in);
                        for (int i = 0; i <= c; i++) page[y][x++] = rgb;
                    } else if (c == 128) {
                        while (x < width) page[y][x++] = 0xffffff;
                    } else {
                        for (int i = 0; i < 257 - c; i++) page[y][x++] = rgb(in);
                    }
                }
                // The copies are cloned so that each row is its own array.
                for (int i = 1; i < repeat; i++) page[y + i] = page[y].clone();
                y += repeat;
            }
            pages.add(page);
        }
        return pages;
    }

    private static int rgb(ByteBuffer in) {
        // Three bytes, red first, make up 0xRRGGBB.
        return (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | in.get() & 0xff;
    }
}
