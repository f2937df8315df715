/*
 * Checks the IPP print-job path end to end by decoding its output with small decoders kept in this
 * class. A Print-Job request is built from one job and one page configuration, then parsed back
 * into its IPP attributes, the 1796-byte PWG raster page header and the run-length line data. The
 * same job written in pieces must decode to the same content, and sent through the chunked HTTP
 * client over a loopback socket it must give the same body bytes. Other cases check that stream
 * failures surface as IOException and that printer responses, chunked or with Content-Length,
 * parse into HTTP and IPP statuses or PARSE_ERROR.
 */
package com.bribelia.brady_printing_core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric like the other tests, so that one class loader (the sandbox's) loads the
// native library in the test JVM.
@RunWith(RobolectricTestRunner.class)
public class IppNativeTest {
  /**
   * Page size in pixels; HEIGHT matches the six row patterns image() draws.
   */
  private static final int WIDTH = 300;
  private static final int HEIGHT = 6;

  @Test
  public void generatedJobDecodesToItsAttributesAndRaster() throws IOException {
    IppJobConfig job = jobConfig();
    PwgPageConfig page = pageConfig();
    // 905 bytes per row: five bytes of padding after the 900 pixel bytes, which the generator has
    // to skip; packed() drops them to build the expected raster.
    int stride = WIDTH * 3 + 5;
    page.setStride(stride);
    byte[] pixels = image(stride);

    ByteBuffer in = ByteBuffer.wrap(IppJobGenerator.generate(job, page, pixels));
    // decodeIpp consumes the request up to its end tag, leaving the buffer at the raster's "RaS2"
    // sync word.
    Map<String, String> attrs = decodeIpp(in);
    // Keys are group tag and name, values are the value tag in hex and the value. Map equality
    // ignores order, so the attribute order in the request is not checked.
    Map<String, String> expected = new LinkedHashMap<>();
    expected.put("1:attributes-charset", "47:utf-8");
    expected.put("1:attributes-natural-language", "48:en-us");
    expected.put("1:printer-uri", "45:ipp://10.0.0.7:631/ipp/print");
    expected.put("1:requesting-user-name", "42:User");
    // The non-ASCII name must arrive as UTF-8 bytes, with its byte length as the value length.
    expected.put("1:job-name", "42:Label \u00e9t\u00e9");
    expected.put("1:document-format", "49:image/pwg-raster");
    expected.put("1:job-impressions", "21:4");
    // Built from the catalog number and the 2.0 by 1.25 inch size, with 2.0 written as "2".
    expected.put("2:media", "44:custom_M4C-500-422_2x1.25in");
    expected.put("2:brady-job-id", "30:0123456789abcdef");
    // The job's copies of 2 land here, while the header's NumCopies below takes the page config's
    // 1.
    expected.put("2:copies", "21:2");
    expected.put("2:print-speed", "21:5");
    expected.put("2:finishings", "23:60");
    assertEquals(expected, attrs);

    assertEquals("RaS2", ascii(in, 4));
    ByteBuffer header = header(in);
    assertEquals(WIDTH, header.getInt(372));
    assertEquals(HEIGHT, header.getInt(376));
    // The two resolutions differ (300 by 600), so a swapped pair would fail.
    assertEquals(300, header.getInt(276));
    assertEquals(600, header.getInt(280));
    assertEquals(1, header.getInt(340)); // NumCopies
    assertEquals(4, header.getInt(268)); // CutMedia: after each page
    assertEquals(3, header.getInt(484)); // PrintQuality: draft
    // 300 px times 3 bytes is 900; stride padding is not counted.
    assertEquals(WIDTH * 3, header.getInt(392));
    assertEquals(19, header.getInt(400)); // sRGB
    assertEquals(72, header.getInt(352)); // 300 px at 300 dpi is 72 pt
    assertArrayEquals(packed(pixels, stride), decodeRaster(in, WIDTH, HEIGHT));
    // One page only, so nothing may follow its line data.
    assertFalse(in.hasRemaining());

    // The same job pushed to a stream in pieces, the raster in two bands without stride padding.
    byte[] packed = packed(pixels, stride);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Stride 0 goes with the bands below, which are passed as packed rows.
    page.setStride(0);
    IppJobGenerator.writeJobHeader(out, job);
    IppJobGenerator.writePageHeader(out, page);
    // The first band is rows 0 and 1 (1800 bytes), the second rows 2 to 5; the cut falls inside
    // the three equal rows, yet the decoded raster must still match.
    IppJobGenerator.writePageBand(out, Arrays.copyOfRange(packed, 0, WIDTH * 3 * 2), WIDTH);
    IppJobGenerator.writePageBand(out, Arrays.copyOfRange(packed, WIDTH * 3 * 2, packed.length), WIDTH);
    in = ByteBuffer.wrap(out.toByteArray());
    assertEquals(expected, decodeIpp(in));
    assertEquals("RaS2", ascii(in, 4));
    header(in);
    assertArrayEquals(packed, decodeRaster(in, WIDTH, HEIGHT));
    assertFalse(in.hasRemaining());
  }

  @Test
  public void chunkedRequestIsWellFramed() throws IOException {
    IppJobConfig job = jobConfig();
    PwgPageConfig page = pageConfig();
    // With stride equal to the row size, packed() is a plain copy, so band holds all six rows.
    byte[] band = packed(image(WIDTH * 3), WIDTH * 3);
    byte[] received;
    int port;
    // Port 0 takes a free port on loopback; the client socket connects before accept(), and the
    // backlog of 1 lets that connection wait.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
        Socket accepted = server.accept()) {
      port = server.getLocalPort();
      // The host and port given here must show up in the Host header checked below.
      try (IppHttpClient client =
          new IppHttpClient(socket.getOutputStream(), "127.0.0.1", port)) {
        client.writeChunkedHttpRequestHeader();
        client.writeJobHeaderChunk(job);
        client.writePageHeaderChunk(page);
        client.writePageBandChunk(band, WIDTH);
        client.writeChunkedHttpRequestFooter();
      }
      // readAll runs until end of stream, which this output shutdown signals to the accepted side.
      socket.shutdownOutput();
      received = readAll(accepted.getInputStream());
    }
    ByteBuffer in = ByteBuffer.wrap(received);
    assertEquals("POST /ipp/print HTTP/1.1", line(in));
    String headers = "";
    // Header lines run until the empty line that ends them.
    for (String l = line(in); !l.isEmpty(); l = line(in)) {
      headers += l + "\n";
    }
    assertTrue(headers, headers.contains("Host: 127.0.0.1:" + port + "\n"));
    assertTrue(headers.contains("Content-Type: application/ipp\n"));
    assertTrue(headers.contains("Transfer-Encoding: chunked\n"));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    int chunks = 0;
    // Chunked framing: a hex size line, that many bytes, then CR LF; size 0 ends the body, so
    // "1a0" would mean 416 bytes.
    for (int size = Integer.parseInt(line(in), 16); size > 0; size = Integer.parseInt(line(in), 16)) {
      byte[] chunk = new byte[size];
      in.get(chunk);
      body.write(chunk);
      assertEquals("", line(in));
      chunks++;
    }
    // No trailer fields follow the zero chunk, only the final empty line.
    assertEquals("", line(in));
    assertFalse(in.hasRemaining());
    // One chunk per write after the request header (job header, page header, band); the footer
    // only adds the zero chunk.
    assertEquals(3, chunks);

    ByteArrayOutputStream direct = new ByteArrayOutputStream();
    IppJobGenerator.writeJobHeader(direct, job);
    IppJobGenerator.writePageHeader(direct, page);
    IppJobGenerator.writePageBand(direct, band, WIDTH);
    // Without its framing, the body must equal the generator's own output for the same calls.
    assertArrayEquals(direct.toByteArray(), body.toByteArray());
  }

  @Test
  public void failedWritesBecomeIOExceptions() throws IOException {
    // Only write(int) is overridden; OutputStream's array writes go through it too, so every write
    // fails.
    OutputStream broken = new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        throw new IOException("link lost");
      }
    };
    try {
      // The failure must reach the caller as an IOException, not as another exception type.
      IppJobGenerator.writeJobHeader(broken, jobConfig());
      fail();
    } catch (IOException expected) {
    }
    IppHttpClient client = new IppHttpClient(new ByteArrayOutputStream());
    client.writeChunkedHttpRequestHeader();
    // After close, a further write must throw IOException.
    client.close();
    try {
      client.writeChunkedHttpRequestFooter();
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void printerSuccessAndErrorResponsesParse() throws IOException {
    byte[] ok = ippResponse(0x0000, "successful-ok");
    // The IPP body goes in two chunks, all but the last five bytes and then those five, so the
    // reader must join chunks.
    String chunked = "HTTP/1.1 200 OK\r\nContent-Type: application/ipp\r\n"
        + "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(ok.length - 5) + "\r\n";
    IppResponse r = IppHttpResponseReader.read(new ByteArrayInputStream(concat(
        chunked.getBytes(StandardCharsets.ISO_8859_1), Arrays.copyOf(ok, ok.length - 5),
        ("\r\n5\r\n").getBytes(StandardCharsets.ISO_8859_1),
        Arrays.copyOfRange(ok, ok.length - 5, ok.length),
        "\r\n0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1))));
    assertEquals(IppResponseStatus.SUCCESS, r.getStatus());
    assertEquals("HTTP/1.1 200 OK", r.getHttpStatusLine());
    assertEquals(200, r.getHttpStatusCode());
    // Header lines come back joined by CR LF, without the status line or the closing empty line.
    assertEquals("Content-Type: application/ipp\r\nTransfer-Encoding: chunked", r.getHttpHeaders());
    assertEquals(0, r.getIppStatusCode());
    assertEquals("successful-ok", r.getIppStatusDescription());
    // getBody gives the de-chunked IPP bytes.
    assertArrayEquals(ok, r.getBody());

    byte[] error = ippResponse(0x040A, "document-format-not-supported");
    // The interim 100 Continue response must be skipped and the body read by its Content-Length.
    r = IppHttpResponseReader.read(new ByteArrayInputStream(concat(
        ("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nContent-Length: " + error.length
            + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1), error)));
    // SUCCESS means the response parsed; the printer's IPP error 0x040A is reported separately by
    // getIppStatusCode.
    assertEquals(IppResponseStatus.SUCCESS, r.getStatus());
    assertEquals(0x040A, r.getIppStatusCode());
    assertEquals("document-format-not-supported", r.getIppStatusDescription());

    // parseIppBody takes an already split status line, code and body, so no HTTP framing is
    // involved.
    r = IppHttpResponseReader.parseIppBody("HTTP/1.1 200 OK", 200, error);
    assertEquals(IppResponseStatus.SUCCESS, r.getStatus());
    assertEquals(0x040A, r.getIppStatusCode());
    assertEquals(200, r.getHttpStatusCode());
  }

  @Test
  public void garbageIsParseError() throws IOException {
    // HTML with no HTTP status line, though it ends in an empty line like a header block.
    byte[] garbage = "<html>not ipp</html>\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
    assertEquals(IppResponseStatus.PARSE_ERROR,
        IppHttpResponseReader.read(new ByteArrayInputStream(garbage)).getStatus());
    assertEquals(IppResponseStatus.PARSE_ERROR,
        IppHttpResponseReader.parseIppBody("HTTP/1.1 200 OK", 200, garbage).getStatus());
    byte[] ok = ippResponse(0, "successful-ok");
    byte[] truncated = Arrays.copyOf(ok, ok.length - 1); // no end-of-attributes tag
    assertEquals(IppResponseStatus.PARSE_ERROR,
        IppHttpResponseReader.parseIppBody("HTTP/1.1 200 OK", 200, truncated).getStatus());
    // A body shorter than its Content-Length.
    byte[] cut = concat(("HTTP/1.1 200 OK\r\nContent-Length: " + (ok.length + 1) + "\r\n\r\n")
        .getBytes(StandardCharsets.ISO_8859_1), ok);
    // Content-Length is one byte more than the body, so the stream ends early.
    IppResponse r = IppHttpResponseReader.read(new ByteArrayInputStream(cut));
    assertEquals(IppResponseStatus.PARSE_ERROR, r.getStatus());
    // The status line was read before the body failed, so its code is still reported.
    assertEquals(200, r.getHttpStatusCode());
  }

  /**
   * Each value is checked against the expected attributes: impressions go to group 1; copies,
   * speed and finishings go to group 2.
   */
  private static IppJobConfig jobConfig() {
    IppJobConfig job = new IppJobConfig();
    job.setPrinterUri("ipp://10.0.0.7:631/ipp/print");
    job.setJobName("Label \u00e9t\u00e9");
    job.setMediaCatalogNumber("M4C-500-422");
    job.setMediaWidthIn(2.0);
    job.setMediaHeightIn(1.25);
    job.setBradyJobId("0123456789abcdef");
    job.setImpressions(4);
    job.setCopies(2);
    job.setPrintSpeed(5);
    job.setFinishings(Finishings.TRIM_AFTER_PAGES);
    return job;
  }

  /**
   * 300 by 600 dpi, Draft and AFTER_PAGE show up as header values 300, 600, 3 and 4.
   */
  private static PwgPageConfig pageConfig() {
    PwgPageConfig page = new PwgPageConfig();
    page.setWidth(WIDTH);
    page.setHeight(HEIGHT);
    page.setDpiX(300);
    page.setDpiY(600);
    page.setNumCopies(1);
    page.setCutMode(CutMode.AFTER_PAGE);
    page.setQuality("Draft");
    return page;
  }

  /** Three equal lines (a long run, then distinct pixels), a distinct line, a flat one, pairs. */
  private static byte[] image(int stride) {
    byte[] px = new byte[stride * HEIGHT];
    for (int y = 0; y < HEIGHT; y++) {
      for (int x = 0; x < WIDTH; x++) {
        // Rows 0 to 2 are equal: 200 red pixels, more than one run of at most 128 holds, then x*7
        // values that all differ. Row 3 has 300 distinct pixels, row 4 is one colour, and row 5
        // holds equal pairs since x/2 repeats each value twice. All values are below 2^24, so
        // distinct ints give distinct pixels.
        int rgb = y < 3 ? (x < 200 ? 0xff0000 : x * 7) : y == 3 ? x * 11 : y == 4 ? 0x123456 : x / 2;
        // Red comes from bits 16 to 23, then green, then blue.
        px[y * stride + x * 3] = (byte) (rgb >> 16);
        px[y * stride + x * 3 + 1] = (byte) (rgb >> 8);
        px[y * stride + x * 3 + 2] = (byte) rgb;
      }
    }
    return px;
  }

  private static byte[] packed(byte[] px, int stride) {
    byte[] out = new byte[WIDTH * 3 * HEIGHT];
    for (int y = 0; y < HEIGHT; y++) {
      // Keeps the first 900 bytes of each row; with stride 905, row 1 is read from byte 905.
      System.arraycopy(px, y * stride, out, y * WIDTH * 3, WIDTH * 3);
    }
    return out;
  }

  /** The request's attributes as "group:name" to "tag:value" (integers in decimal). */
  private static Map<String, String> decodeIpp(ByteBuffer in) {
    // Version 2.0, then operation and request id, all big-endian as ByteBuffer reads by default.
    assertEquals(0x0200, in.getShort());
    assertEquals(IppConstants.OPERATION_PRINT_JOB, in.getShort());
    assertEquals(IppConstants.DEFAULT_REQUEST_ID, in.getInt());
    Map<String, String> attrs = new LinkedHashMap<>();
    int group = 0;
    // Tags below 0x10 are delimiters that open a group; others are value tags followed by a
    // two-byte name length, name, two-byte value length and value.
    for (int tag = in.get(); tag != IppConstants.Tags.DOCUMENT_DATA; tag = in.get()) {
      if (tag < 0x10) {
        group = tag;
        continue;
      }
      String name = ascii(in, in.getShort());
      byte[] value = new byte[in.getShort()];
      in.get(value);
      // Integer and enum values are four big-endian bytes, shown in decimal.
      String text = tag == IppConstants.Tags.INTEGER || tag == IppConstants.Tags.ENUM
          ? String.valueOf(ByteBuffer.wrap(value).getInt())
          : new String(value, StandardCharsets.UTF_8);
      // A repeated group and name would overwrite the earlier entry.
      attrs.put(group + ":" + name, String.format("%02x:%s", tag, text));
    }
    return attrs;
  }

  private static ByteBuffer header(ByteBuffer in) {
    byte[] header = new byte[1796];
    in.get(header);
    assertEquals("PwgRaster\0", new String(header, 0, 10, StandardCharsets.US_ASCII));
    return ByteBuffer.wrap(header);
  }

  /** PWG 5102.4 line data: a line repeat count, then runs of repeated or literal pixels. */
  private static byte[] decodeRaster(ByteBuffer in, int width, int height) {
    byte[] out = new byte[width * 3 * height];
    for (int y = 0; y < height; ) {
      // The count byte plus one is how many equal lines this record covers, so 2 means three
      // lines.
      int repeat = (in.get() & 0xff) + 1;
      int start = y * width * 3;
      for (int x = 0; x < width; ) {
        int n = in.get() & 0xff;
        // Below 128, one pixel is repeated n + 1 times (1 to 128); otherwise 257 - n literal
        // pixels follow, so 0xFE gives 3 pixels, 9 bytes.
        if (n < 128) {
          byte[] pixel = new byte[3];
          in.get(pixel);
          for (int i = 0; i <= n; i++, x++) {
            System.arraycopy(pixel, 0, out, start + x * 3, 3);
          }
        } else {
          in.get(out, start + x * 3, (257 - n) * 3);
          x += 257 - n;
        }
      }
      // Copies the decoded line into the next repeat - 1 lines.
      for (int i = 1; i < repeat; i++) {
        System.arraycopy(out, start, out, (y + i) * width * 3, width * 3);
      }
      y += repeat;
    }
    return out;
  }

  /** An IPP response: charset, language and status-message, then end-of-attributes. */
  private static byte[] ippResponse(int status, String message) {
    // 200 bytes fits the fixed fields and three short attributes; the result is trimmed to what
    // was written.
    ByteBuffer b = ByteBuffer.allocate(200);
    // Version 2.0, status code, request id 1, then tag 1 opening the operation attributes group.
    b.put((byte) 2).put((byte) 0).putShort((short) status).putInt(1).put((byte) 1);
    attr(b, 0x47, "attributes-charset", "utf-8");
    attr(b, 0x48, "attributes-natural-language", "en-us");
    attr(b, 0x41, "status-message", message);
    // Tag 3 ends the attributes; the truncated body in garbageIsParseError drops this byte.
    b.put((byte) 3);
    return Arrays.copyOf(b.array(), b.position());
  }

  private static void attr(ByteBuffer b, int tag, String name, String value) {
    // The lengths count chars, which equal bytes only because callers pass ASCII.
    b.put((byte) tag).putShort((short) name.length()).put(name.getBytes(StandardCharsets.US_ASCII));
    b.putShort((short) value.length()).put(value.getBytes(StandardCharsets.US_ASCII));
  }

  private static String ascii(ByteBuffer in, int n) {
    byte[] b = new byte[n];
    in.get(b);
    return new String(b, StandardCharsets.US_ASCII);
  }

  private static String line(ByteBuffer in) {
    StringBuilder s = new StringBuilder();
    // Reads up to a CR, then asserts that an LF follows; neither is returned.
    for (byte c = in.get(); c != '\r'; c = in.get()) {
      s.append((char) c);
    }
    assertEquals('\n', in.get());
    return s.toString();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n = in.read(buf); n > 0; n = in.read(buf)) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      out.write(p, 0, p.length);
    }
    return out.toByteArray();
  }
}
