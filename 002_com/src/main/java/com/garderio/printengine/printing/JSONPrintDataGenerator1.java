/*
 * Produces the JSON print-job stream through the PrinterLanguageGenerator callbacks. PrintJobStart
 * writes a 16-byte marker and a length-prefixed JSON job header. Each page then gets the marker
 * again at PrintPageStart and a length-prefixed JSON page object at PrintPageEnd. In between,
 * SendGraphicsLine fills a padded 1-bit bitmap stream that SendMonoBitmap turns into an
 * LZ4-compressed Base64 layer, and CutPageStart and CutPath collect cut paths as lists of relative
 * coordinates. The page object, its layers and the cut list live in instance fields that
 * PrintPageEnd serializes and then releases, so calls must run in the order job start, page start,
 * content, page end.
 */
package com.garderio.printengine.printing;

import android.util.Base64;
import android.util.Log;

import com.garderio.api.rfid.RfidOperation;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.printing.serialization.JsonLayer;
import com.garderio.printengine.printing.serialization.JsonPostPrintOperation;
import com.garderio.printengine.printing.serialization.JsonPrintJobHeader;
import com.garderio.printengine.printing.serialization.JsonPrintJobPage;
import com.garderio.printengine.printing.serialization.JsonPrePrintOperation;
import com.garderio.printengine.printing.serialization.JsonRfidOperation;
import com.garderio.printengine.printing.utilities.BitmapUtility;
import com.garderio.printengine.printing.utilities.StreamUtility;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Triple;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

class JSONPrintDataGenerator1 implements PrinterLanguageGenerator {
    /**
     * Page object under construction between StartJSONPrintPage and EndJSONPrintPage; it is null
     * outside that window.
     */
    private JsonPrintJobPage _jsonPrintPage;
    /**
     * Dashless hex UUID created once per job in PrintJobStart and stamped into the job header and
     * every page.
     */
    private String _printJobGuid;
    /**
     * Layers for the current page, one appended per SendMonoBitmap call.
     */
    private List<JsonLayer> _jsonLayers;
    /**
     * Number of layers added to the current page; reset to zero in PrintPageStart.
     */
    long _pageBmpLayersAdded;
    /**
     * Bytes per bitmap row, padded to a 4-byte boundary; set in PrintPageStart and used by
     * SendGraphicsLine to pad each line.
     */
    private int _bmpPixelLineByteCount;


    /**
     * Per-path relative coordinate lists; MoveCutterPos points renderData.m_xYCuts at this same
     * list.
     */
    private List<List<Double>> _xYCuts;
    private long _pageHeaderSizePos;
    /**
     * Last cutter position in device units, used by ConstructPoint as the origin for relative end
     * points.
     */
    private Point _currentCutterPos;
    /**
     * When true, SetPageProcessingStartLocation lowers landscape start locations by two.
     */
    private boolean landscapeIsRotated = false;
    private final byte[] originalpData = new byte[12000];
    private final byte[] flippedpData = new byte[12000];

    public JSONPrintDataGenerator1() {
        _xYCuts = new ArrayList<>();
    }

    /**
     * Writes the fixed 16-byte marker that precedes the job header and, again, every page record.
     */
    private void InitializeJsonHeader(ByteArrayOutputStream PrintJobOutputStream) {
        // File format header
        byte[] rstdHeader;
        int rstdHeaderLen;
        rstdHeader = new byte[]{127, 66, (byte)238, 65, (byte)169, 29, 64, (byte)144, (byte)155, (byte)236, (byte)255, 122, 102, (byte)20, (byte)204, 34};
        rstdHeaderLen = 16;

        // std JSON file format header
        PrintJobOutputStream.write(rstdHeader,0, rstdHeaderLen);
    }

    /**
     * Writes the marker, then the header JSON preceded by its byte length. The document name and
     * creator default to empty strings when the options or the values are null.
     */
    private void GenerateJSONPrintJobHeader(DirectRenderData renderData) {
        InitializeJsonHeader((ByteArrayOutputStream) renderData.PrintJobOutputStream);

        String docName = "";
        if (renderData.getOptions() != null && renderData.getOptions().getDocumentName() != null) {
            docName = renderData.getOptions().getDocumentName();
        }

        String printJobCreator = "";
        if (renderData.getOptions() != null && renderData.getOptions().getPrintJobCreator() != null) {
            printJobCreator = renderData.getOptions().getPrintJobCreator();
        }


        // Keeps only the text before the first space, e.g. "ABC 12mm" becomes "ABC"; a name with
        // no space is kept whole. This rewrites the field on renderData itself.
        renderData.substrateTapePartName = renderData.substrateTapePartName.split(" ")[0];

        // Wrap it up in an object with additional "extra" fields for completeness
        JsonPrintJobHeader oDATFileHeaderObject = new JsonPrintJobHeader(_printJobGuid,
                docName,
                printJobCreator,
                LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                renderData.printJobPageCount,
                renderData.substrateTapePartName,
                "Print",
                renderData.getOptions().getUserPostPrintOperation());

        // Write out the JSON format header object describing the file
        byte[] utf8Encoded = new byte[0];

        ObjectMapper jsonMapper = new ObjectMapper();
        try {
            // If serialization fails, the buffer stays empty, so a zero length with no payload is
            // written below.
            utf8Encoded = jsonMapper.writeValueAsBytes(oDATFileHeaderObject);
            Log.d("Serializing json header", new String(utf8Encoded, StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) { // TODO: validation, error handling?
            System.out.println(e.getMessage());
        }

        // The length is written before the JSON bytes so a reader knows how many bytes follow.
        try {
            // Write out the JSON header UTF8 buffer length
            StreamUtility.WriteLong(renderData.PrintJobOutputStream, utf8Encoded.length);
            renderData.PrintJobOutputStream.write(utf8Encoded);
        } catch (IOException e) { // TODO: validation, error handling?
            System.out.println(e.getMessage());
        }
    }

    private void StartJSONPrintPage(DirectRenderData renderData) {
        String pageName = "Page" + renderData.currentPagePrinting + ".prn";

        InitializeJsonHeader((ByteArrayOutputStream) renderData.PrintJobOutputStream);

        // The page index is zero-based (currentPagePrinting minus one), while the name uses the
        // page number as given. Width and height are scaled by 1000 and truncated, e.g. 4.25
        // becomes 4250.
        _jsonPrintPage = new JsonPrintJobPage(pageName, _printJobGuid, renderData.currentPagePrinting - 1, (int) (renderData.fPageWidth*1000), (int) (renderData.fPageHeight*1000));
        _jsonLayers = new ArrayList<>();
    }


    /**
     * Builds one layer from the bitmap stream. The colour becomes "R:G:B", or null when none is
     * given. The bitmap is built by BitmapUtility.CreateMonoBitmap from the raster dimensions,
     * then LZ4-compressed, trimmed and Base64-encoded without line breaks.
     */
    private void AddJSONPrintPageLayer(DirectRenderData renderData, Integer colorData, OutputStream bitmapOutputStream) {
        final String rgb;

        if (colorData != null) {
            // Example: 0x00FF8000 gives red 255, green 128 and blue 0, so rgb is "255:128:0"; the
            // top byte is masked off.
            int red = (colorData & 0x00FF0000) >> 16;
            int green = (colorData & 0x0000FF00) >> 8;
            int blue = colorData & 0x000000FF;
            rgb = String.valueOf(red) + ":" + String.valueOf(green) + ":" + String.valueOf(blue);
        } else {
            rgb = null;
        }



        // Create a simple 1-bit mono render bitmap

        byte[] bmpBuffer = BitmapUtility.CreateMonoBitmap(bitmapOutputStream, renderData.nRasterLinePixelCount, renderData.nRasterLineCount);

        LZ4Factory factory = LZ4Factory.fastestInstance();

        int decompressedSize_ = bmpBuffer.length;
        LZ4Compressor compressor = factory.fastCompressor();
        // Sizing the buffer to the worst-case output means the single compress call below cannot
        // overrun it.
        int maxCompressedLength = compressor.maxCompressedLength(decompressedSize_);
        byte[] compressed = new byte[maxCompressedLength];
        int compressedLength = compressor.compress(bmpBuffer, 0, decompressedSize_, compressed, 0, maxCompressedLength);


        // fit size perfectly
        byte[] compressed24bit = new byte[compressedLength];
        // compress returns the actual length, and copying that many bytes drops the unused tail of
        // the worst-case buffer.
        System.arraycopy(compressed, 0, compressed24bit, 0, compressedLength);

        String base64compressed = android.util.Base64.encodeToString(compressed24bit, Base64.NO_WRAP);
        // add everything into layer
        _jsonLayers.add(new JsonLayer(rgb, base64compressed, "lz4"));
        _pageBmpLayersAdded += 1;
    }

    /**
     * Finishes the page object in order: layers, optional RFID pre-print operation, optional cuts,
     * then either the printer-settings marker or the shear/cut-mark choice. It then writes the
     * length-prefixed JSON and releases the page state.
     */
    private void EndJSONPrintPage(DirectRenderData renderData) {
        // The required Layer and optional Cuts arrays are added last, after potentially processing 1000's of print page graphics lines.
        _jsonPrintPage.getPages().setLayers(_jsonLayers);

        // The job's RFID operations run before each page prints.
        List<RfidOperation> rfidOperations = renderData.getOptions().getRfidOperations();
        // All RFID operations go into a single JsonPrePrintOperation; none is added when the list
        // is null or empty.
        if (rfidOperations != null && !rfidOperations.isEmpty()) {
            List<JsonRfidOperation> jsonRfidOperations = new ArrayList<>();
            for (RfidOperation rfidOperation : rfidOperations) {
                jsonRfidOperations.add(JsonRfidOperation.fromRfidOperation(rfidOperation));
            }
            _jsonPrintPage.getPages().getPrePrintOperations().add(new JsonPrePrintOperation(jsonRfidOperations));
        }

        // m_xYCuts is non-null here when the cutter was moved for this page, through CutPageStart
        // or CutLine.
        if (renderData.m_xYCuts != null) {
            // Has cut data to compress
            // Each path's relative points are written as little-endian shorts, lz4 compressed and prefixed with the uncompressed length.

            List<String> b64CutsCollection = new ArrayList<>();


            for (int pathIndex = 0; pathIndex < renderData.m_xYCuts.size(); pathIndex++) {
                // Two bytes per value, and each point contributes an x and a y value, so a 3-point
                // path gives 6 values and 12 bytes.
                byte[] bb = new byte[renderData.m_xYCuts.get(pathIndex).size() * 2];

                for (int pathPoint = 0; pathPoint < renderData.m_xYCuts.get(pathIndex).size(); pathPoint++) {

                    byte b[] = new byte[2];

                    // Truncated to int and then to 16 bits, e.g. 12.7 becomes 12; values outside
                    // -32768..32767 keep only their low 16 bits.
                    short cutInt = (short) (int) renderData.m_xYCuts.get(pathIndex).get(pathPoint).doubleValue();

                    ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putShort(cutInt);

                    System.arraycopy(b, 0, bb, pathPoint * 2, 2);
                }

                LZ4Factory factory = LZ4Factory.fastestInstance();
                LZ4Compressor compressor = factory.fastCompressor();
                byte[] compressed = compressor.compress(bb, 0, bb.length);

                // add int length header
                byte[] compressedWithHeader = new byte[4 + compressed.length];
                byte[] lengthByte = new byte[4];
                // The uncompressed byte count goes first, little-endian, ahead of the compressed
                // bytes, e.g. 12 for a 3-point path.
                ByteBuffer.wrap(lengthByte).order(ByteOrder.LITTLE_ENDIAN).putInt(bb.length);

                System.arraycopy(lengthByte, 0, compressedWithHeader, 0, 4);
                System.arraycopy(compressed, 0, compressedWithHeader, 4, compressed.length);

                String compressedBase64 = android.util.Base64.encodeToString(compressedWithHeader, Base64.NO_WRAP);
                b64CutsCollection.add(compressedBase64);
            }
            // All paths share one post-print operation as a list of Base64 strings, one per path.
            _jsonPrintPage.getPages().getPostPrintOperations().add(new JsonPostPrintOperation(null, null, b64CutsCollection, null));

        }

        // When printer settings are used, a SetByPrinter marker takes the place of the
        // shear/cut-mark choice.
        if (renderData.getOptions().getUsePrinterSettings()) {
            _jsonPrintPage.getPages().getPostPrintOperations().add(new JsonPostPrintOperation(null, null, null, "SetByPrinter"));
        } else {
            SetPostPrintOperations(renderData);
        }

        // Write out the JSON format print page data object.
        byte[] utf8Encoded = new byte[0];

        ObjectMapper jsonMapper = new ObjectMapper();
        try {
            utf8Encoded = jsonMapper.writeValueAsBytes(_jsonPrintPage);
            Log.d("Serializing json print page", new String(utf8Encoded, StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) { // TODO: validation, error handling?
            System.out.println(e.getMessage());
        }

        try {
            // The page record gets the same length prefix as the job header.
            StreamUtility.WriteLong(renderData.PrintJobOutputStream, utf8Encoded.length);
            renderData.PrintJobOutputStream.write(utf8Encoded, 0, utf8Encoded.length);
        } catch (IOException e) { // TODO: validation, error handling?
            System.out.println(e.getMessage());
        }

        // Reset page specific fields; a later page without cut entities carries no cuts.
        _jsonPrintPage = null;
        _jsonLayers = null;
        renderData.m_xYCuts = null;
    }


    /**
     * Clips the segment to the page's cut window with ClipLine.Clip. It moves to the clipped start
     * if the cutter is elsewhere, then draws to the clipped end if that differs from the current
     * position. Nothing is emitted when Clip reports false.
     */
    private void CutLine(DirectRenderData renderData, Point startPoint, Point endPoint, Point minCut, Point maxCut) {
        // Clip the line to the page cut area

        Triple<Boolean, Point, Point> result = ClipLine.Clip(startPoint, endPoint, minCut, maxCut);

        Point clippedStartPoint = result.getSecond();
        Point clippedEndPoint = result.getThird();
        boolean bDrawLine = result.getFirst();


        if (bDrawLine) {
            if (_currentCutterPos.getX() != clippedStartPoint.getX() || _currentCutterPos.getY() != clippedStartPoint.getY()) {
                // End point and start point are different, so move to new line segment start first
                Point pt = ConstructPoint(new Point(clippedStartPoint.getX(), clippedStartPoint.getY()), false);
                MoveCutterPos(renderData, pt);
                // Restores an absolute position, since the object ConstructPoint stored as the
                // cutter position now holds converted values.
                _currentCutterPos = clippedStartPoint;
            }
            if (_currentCutterPos.getX() != clippedEndPoint.getX() || _currentCutterPos.getY() != clippedEndPoint.getY()) {
                // With isLineEnd true, the copy becomes the offset from the current cutter
                // position, e.g. moving from (10,20) to (15,20) gives (5,0).
                Point pt = ConstructPoint(new Point(clippedEndPoint.getX(), clippedEndPoint.getY()), true);
                // Only add a line segment if the start and end are different.
                CutLineTo(renderData, pt);
                // Reset to the absolute end point, because ConstructPoint left the cutter position
                // on the relative copy.
                _currentCutterPos = clippedEndPoint;
            }
        }
    }

    /**
     * Converts the point in place to integer coordinates and stores that same object as the cutter
     * position. The coordinates are absolute, or relative to _currentCutterPos for line ends.
     * Callers therefore pass a copy and reassign _currentCutterPos afterwards. The int cast
     * truncates toward zero, e.g. -2.7 becomes -2.
     */
    private Point ConstructPoint(Point point, boolean isLineEnd) {
        int x, y;

        if (isLineEnd) {
            // relative pos
            x = (int) (point.getX() - _currentCutterPos.getX());
            y = (int) (point.getY() - _currentCutterPos.getY());
        } else {
            // absolute pos
            x = (int) point.getX();
            y = (int) point.getY();
        }

        // Update the cutter position global
        _currentCutterPos = point;

        point.setX(x);
        point.setY(y);
        return point;
    }

    /**
     * Records the position and points renderData.m_xYCuts at this generator's cut list, which
     * EndJSONPrintPage later encodes; it adds no data to that list.
     */
    private void MoveCutterPos(final DirectRenderData renderData, Point point) {
        _currentCutterPos = point;

        // Publish the complete cut structure.
        renderData.m_xYCuts = _xYCuts;
    }

    private void CutLineTo(DirectRenderData renderData, Point point) {

    }


    private void SetPostPrintOperations(DirectRenderData renderData) {
        // decides whether to "shear" or to "draw cut marks" post print operations
        if (isShearByOptions(renderData)) {
            _jsonPrintPage.getPages().getPostPrintOperations().add(new JsonPostPrintOperation("Shear", null, null, null));
        } else {
            _jsonPrintPage.getPages().getPostPrintOperations().add(new JsonPostPrintOperation(null, "DrawCutMarks", null, null));
        }
    }

    /**
     * With the Never option, every page returns false. Otherwise the last page always shears, and
     * earlier pages shear for EndOfLabel, or for CutAfterIndex on a matching page. Example:
     * CutAfterIndex, cut-after row 3, page 6 of 8 shears, but page 5 does not.
     */
    private boolean isShearByOptions(DirectRenderData renderData) {
        if (renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.Never) {
            return false;
        }

        boolean isLastPage = renderData.currentPagePrinting == renderData.printJobPageCount;

        boolean isCutAfterLabel = renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfLabel;
        boolean isEndOfJob = renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfJob && isLastPage;
        boolean isCutAfterIndex = (renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.CutAfterIndex) && isCutAfterIndexReady(renderData);

        return isCutAfterLabel || isEndOfJob || isCutAfterIndex || isLastPage;
    }

    private boolean isCutAfterIndexReady(DirectRenderData renderData) {
        // A zero row setting turns index cuts off, which also keeps the modulo below from dividing
        // by zero.
        if (renderData.getOptions().getPostPrintCutAfterRow() != 0) {
            // cut after index
            // Example:  If set to 3, do a cut on the 3rd, 6th, 9th, etc... sets of printed labels.
            return (renderData.currentPagePrinting % renderData.getOptions().getPostPrintCutAfterRow() == 0);
        } else {
            return false;
        }
    }


    public List<List<Double>> getXYCuts() {
        return _xYCuts;
    }

    public void setXYCuts(List<List<Double>> _xYCuts) {
        this._xYCuts = _xYCuts;
    }

    public void setLandscapeIsRotated(boolean landscapeIsRotated) {
        this.landscapeIsRotated = landscapeIsRotated;
    }

    @Override
    public void SetPageProcessingStartLocation(DirectRenderData renderData) {
        // Start location codes are: portrait 0, or 1 when mirrored; landscape 2, or 3 when
        // mirrored. Landscape codes are lowered by 2 when landscapeIsRotated is set, e.g. mirrored
        // rotated landscape gives 1.
        if (renderData.bLandscape) {
            if (renderData.bMirrorPrint) {
                renderData.nPageProcessingStartLoc = 3;
            } else {
                renderData.nPageProcessingStartLoc = 2;
            }
            // Shift the start location by 2 (180 deg from the top) when landscape is rotated
            if (this.landscapeIsRotated) {
                renderData.nPageProcessingStartLoc = renderData.nPageProcessingStartLoc - 2;
            }
        } else {
            // portrait
            if (renderData.bMirrorPrint) {
                renderData.nPageProcessingStartLoc = 1;
            } else {
                renderData.nPageProcessingStartLoc = 0;
            }
        }
    }

    @Override
    public void PrintJobStart(DirectRenderData renderData, boolean bAddEOS)  {
        // A fresh 32-hex-character id for each job; it must exist before any page starts so pages
        // carry it.
        _printJobGuid = UUID.randomUUID().toString().replace("-", "");
        GenerateJSONPrintJobHeader(renderData);
    }

    @Override
    public void PrintPageStart(DirectRenderData renderData) {

        _pageBmpLayersAdded = 0;

        // Row bytes are rounded up to whole 32-bit words, e.g. 100 pixels gives (100+31)/32*4 = 16
        // bytes.
        _bmpPixelLineByteCount = (((int) (renderData.fPageWidth * renderData.xUPI)) + 31) / 32 * 4;
        StartJSONPrintPage(renderData);
    }

    @Override
    public void PrintPageEnd(DirectRenderData renderData) {
        EndJSONPrintPage(renderData);
    }

    @Override
    public void PrintJobEnd(DirectRenderData renderData) {
        // No trailer for JSON print job data.
    }

    @Override
    public void SetRibbonColor(OutputStream PrintJobOutputStream, boolean bTransferMode, int nRGBARibbonColor, boolean bUse2ndRibbonColor, int nRGBARibbon2ndColor) {
        // Ribbon color is not used by the JSON print data format.
    }

    private int count = 0;
    @Override
    public void SendGraphicsLine(OutputStream outputStream, byte[] rasterDataBytes, short nRasterDataCount) {
        // Invert raster bit values
        for (int i = 0; i < nRasterDataCount; i++)
        {
            // Bits are flipped in the caller's own array, and only the first nRasterDataCount
            // bytes, e.g. 0x0F becomes 0xF0.
            rasterDataBytes[i] = (byte)~rasterDataBytes[i];
        }
        count += rasterDataBytes.length;
        try {
            outputStream.write(rasterDataBytes, 0, nRasterDataCount);
        } catch (IOException e) { // TODO: validation, error handling?
            System.out.println(e.getMessage());
        }

        // Padding covers only a 1 to 3 byte shortfall, e.g. a 16-byte row with 13 data bytes gets
        // three 0xFF bytes. A gap of 4 or more, or a line longer than the row, gets none.
        int bmpByteCountToFill = _bmpPixelLineByteCount - nRasterDataCount;

        // Pad the 1bpp bitmap line to be DWORD aligned
        if (bmpByteCountToFill > 0 && bmpByteCountToFill < 4) {
            byte[] buffer = {(byte)255, (byte)255, (byte)255, (byte)255};

            try {
                outputStream.write(buffer, 0, bmpByteCountToFill);
            } catch (IOException e) { // TODO: validation, error handling?
                System.out.println(e.getMessage());
            }
        }
    }

    @Override
    public void SendEmptyLines(OutputStream PrintJobOutputStream, int nNumLines) {
    }

    @Override
    public void StartRunLengthLine(OutputStream PrintJobOutputStream, int lineCount) {
        // do nothing
    }

    @Override
    public void SendLineRepeat(OutputStream PrintJobOutputStream, int nNumRepeats) {
        // SupportsLineRepeat returns false, and this throws if it is called anyway.
        throw new IllegalArgumentException("not supported");
    }

    @Override
    public boolean SupportsLineRepeat() {
        return false;
    }
    public boolean SupportsLineRepeats() {
        return false;
    }

    @Override
    public boolean UseStartGraphicsLine() {
        // Returns true, though StartGraphicsLine writes nothing for this format.
        return true;
    }
    @Override
    public void StartGraphicsLine(OutputStream PrintJobOutputStream, short iByteCount) {
    }

    @Override
    public void SendMonoBitmap(DirectRenderData renderData, Integer rgbColor, OutputStream outputStream) {
        // Each call adds one coloured layer to the current page, so PrintPageStart must have run
        // first.
        AddJSONPrintPageLayer(renderData, rgbColor, outputStream);
    }
    @Override
    public void CutPageStart(DirectRenderData renderData) {
        // Initialize cut variables to blank value
        _currentCutterPos = new Point(0.0, 0.0);
        // A new list for each cut page, published to renderData.m_xYCuts by the MoveCutterPos call
        // below so EndJSONPrintPage encodes only this page's paths.
        _xYCuts = new ArrayList<>();
        MoveCutterPos(renderData, _currentCutterPos);
    }

    @Override
    public void CutPageEnd(DirectRenderData renderData) {
        // Lift cutter, go back to point of origin.

        double pageLength = renderData.fCumulativeCutPageLen < renderData.fMinPageLength ? renderData.fMinPageLength : renderData.fCumulativeCutPageLen;
        // Parks the cutter at the page's right edge, at the larger of the cumulative and the
        // minimum page length. E.g. width 4, xUPI 300, lengths 2 and 3, yUPI 300 gives (1200,
        // 900). Only the position changes; no cut data is added.
        MoveCutterPos(renderData, new Point((int) (renderData.fPageWidth * renderData.xUPI), (int) (pageLength * renderData.yUPI)));
    }

    @Override
    public void CutPath(DirectRenderData renderData, List<Point> path, int pathLength, boolean isPerimeter) {
        // A "path" is a group of points.


        double minimumPageLength;
        // The cut window spans one page height, starting at the cumulative cut length. E.g.
        // cumulative 2, height 3 and yUPI 100 give y from 200 to 500, with x from 0 to the page
        // width in pixels.
        minimumPageLength = renderData.fCumulativeCutPageLen;

        Point minCut = new Point(0, (int) (minimumPageLength * renderData.yUPI));
        Point maxCut = new Point((int) (renderData.fPageWidth * renderData.xUPI), (int) ((minimumPageLength + renderData.fPageHeight) * renderData.yUPI));

        // Prepare one list of doubles for each set of cuts
        // cuts with a total of n points contains absolute start, then two values are points n-1 relative pos from prior.



        List<Double> xCuts = new ArrayList<>();


        // Starting from (0,0) makes the first pair absolute, and each later pair is the step from
        // the previous point, e.g. (5,5),(8,5) gives 5,5,3,0.
        Point prevXyPoint = new Point(0, 0);

        // First two values contains absolute reference
        for (Point xyPoint : path) {
            xCuts.add(xyPoint.getX() - prevXyPoint.getX());
            xCuts.add(xyPoint.getY() - prevXyPoint.getY());
            prevXyPoint = xyPoint;
        }

        // A perimeter also gets the step back to its first point, e.g. -3,0 for the example above.
        if (isPerimeter){
            xCuts.add(path.get(0).getX() - prevXyPoint.getX());
            xCuts.add(path.get(0).getY() - prevXyPoint.getY());
        }


        // This list, added to the one shared with renderData.m_xYCuts, is what EndJSONPrintPage
        // encodes; the CutLine calls below only track cutter position.
        getXYCuts().add(xCuts);


        // Walks each segment from point 1 up to pathLength-1 through CutLine, which clips it to
        // the window and updates the cutter position.
        for (int i = 1; i < pathLength; i++) {
            CutLine(renderData, path.get(i - 1), path.get(i), minCut, maxCut);
        }

        if (isPerimeter) {
            // Closed figure.
            CutLine(renderData, path.get(pathLength - 1), path.get(0), minCut, maxCut);
        }
    }

    @Override
    public PrinterLanguageImageType PrinterLanguageImageTypeSupported() {
        return PrinterLanguageImageType.JSON;
    }
}
