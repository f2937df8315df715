/*
 * Sends one IPP print job over an IppHttpClient, driven by a fixed sequence of calls.
 * PrintJobStart opens the connection and writes the chunked request header and a job header chunk.
 * PrintPageStart then writes one page header chunk per page, and ProcessAndSendFullColorPage packs
 * a band of pixels into 3-byte RGB and writes it as a page band chunk. PrintJobEnd writes the
 * chunked footer and closes the stream and socket. The stream, socket and client fields are shared
 * by all these calls, so every later write depends on PrintJobStart having connected first. Each
 * network write is retried up to five times with a one-second pause.
 */
package com.garderio.printengine.printing;

import android.util.Log;

import com.bribelia.brady_printing_core.Finishings;
import com.bribelia.brady_printing_core.IppHttpClient;
import com.bribelia.brady_printing_core.IppJobConfig;
import com.bribelia.brady_printing_core.PwgPageConfig;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.EndOfJobCutOption;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

/**
 * class FullColorPrintDataGenerator - Sends RGB page data to a printer as a
 * chunked IPP print job, over a custom stream or a TCP connection.
 */
public class FullColorPrintDataGenerator implements PrinterLanguageGenerator {

    /**
     * Running total of band bytes written in the current job; zeroed by PrintJobStart and
     * PrintJobEnd, and increased only after a band write succeeds.
     */
    private long printJobDataSize;
    /**
     * Job start time in milliseconds, set by PrintJobStart and cleared to zero by PrintJobEnd.
     */
    private long startTimeMs;
    /**
     * Job identifier made of a random UUID with its dashes removed, giving 32 hex characters; it
     * is passed into the job header chunk.
     */
    private String printJobGuid;
    /**
     * "BLE" when a custom IPP stream is supplied, otherwise "WiFi"; null once the job ends.
     */
    private String communicationType;
    /**
     * Stream the IPP client writes to, either the caller's custom stream or the socket's output
     * stream; PrintJobEnd closes it in both cases.
     */
    private OutputStream stream;
    /**
     * Socket to port 631, opened only when no custom stream is given.
     */
    private Socket tcpClient;
    /**
     * Client for the chunked IPP request; it is replaced on each connection attempt and used by
     * every later write.
     */
    private IppHttpClient ippHttpClient;

    /**
     * Connects and writes the request header and job header chunk, retrying the whole sequence up
     * to five times and throwing a RuntimeException with the last error after the fifth failure.
     * With null options or no selected printer it returns without connecting.
     */
    private void GeneratePrintJobHeader(DirectRenderData wRenderData) {
        if (wRenderData == null || wRenderData.getOptions() == null || wRenderData.getOptions().getSelectedPrinter() == null) {
            return;
        }

        int duplicates = wRenderData.getOptions().getLabelCopies();
        // Impressions are total pages divided by the copy count, with the divisor clamped to at
        // least 1 so zero copies cannot divide by zero; 12 pages with 3 copies gives 4.
        int expandedLabelCount = wRenderData.printJobPageCount / Math.max(duplicates, 1);
        int brotherExtra = 0;

        // Job-level extra copies are copies minus one (0 when copies is 0 or less), set only when
        // collating. PrintPageStart applies the same formula only when not collating, so 3
        // collated copies give job copies 2 and page copies 0.
        if (wRenderData.getOptions().getCollate()) {
            brotherExtra = wRenderData.getOptions().getLabelCopies() > 0 ? wRenderData.getOptions().getLabelCopies() - 1 : 0;
        }

        int maxRetries = 5;
        String ipAddressText = "";
        for (int i = 1; i <= maxRetries; i++) {
            try {
                // A custom stream is used as-is, and the printer name, or empty text when null,
                // fills the host part of the printer URI.
                if (wRenderData.getOptions().getCustomIppStream() != null) {
                    this.stream = wRenderData.getOptions().getCustomIppStream();
                    this.ippHttpClient = new IppHttpClient(this.stream);
                    ipAddressText = wRenderData.getOptions().getSelectedPrinter().getName() == null ? "" : wRenderData.getOptions().getSelectedPrinter().getName();
                } else {
                    String ipAddress = wRenderData.getOptions().getIpAddress();
                    if (ipAddress == null || ipAddress.isEmpty()) {
                        // A missing or empty address falls back to a fixed default address.
                        ipAddress = "192.168.3.1";
                    }

                    // 631 is the standard IPP port.
                    int port = 631;

                    try {
                        // Any socket or stream left from an earlier failed attempt is closed
                        // before reconnecting; errors while closing are ignored.
                        if (this.tcpClient != null) {
                            this.tcpClient.close();
                        }
                        if (this.stream != null) {
                            this.stream.close();
                        }
                    } catch (IOException ignored) {
                    }

                    this.tcpClient = new Socket(ipAddress, port);
                    this.stream = this.tcpClient.getOutputStream();

                    ipAddressText = ipAddress + ":" + port;
                    this.ippHttpClient = new IppHttpClient(this.stream, ipAddress, port);
                }

                // The request header must go out before the job header chunk, and both before any
                // page chunk.
                ippHttpClient.writeChunkedHttpRequestHeader();

                IppJobConfig jobOptions = new IppJobConfig();

                jobOptions.setJobName(wRenderData.getOptions().getDocumentName());
                jobOptions.setBradyJobId(this.printJobGuid);
                jobOptions.setCopies(brotherExtra);
                jobOptions.setPrinterUri("ipp://" + ipAddressText + "/ipp/print");
                jobOptions.setImpressions(expandedLabelCount);
                jobOptions.setMediaCatalogNumber(wRenderData.substrateTapePartName);
                jobOptions.setMediaHeightIn(wRenderData.fPageHeight);
                jobOptions.setMediaWidthIn(wRenderData.fPageWidth);
                // A null cut option is treated as EndOfLabel, which getCutMode maps to
                // TRIM_AFTER_PAGES.
                jobOptions.setFinishings(getCutMode(wRenderData.getOptions().getEndOfJobCutOption() == null ? EndOfJobCutOption.EndOfLabel : wRenderData.getOptions().getEndOfJobCutOption()));

                ippHttpClient.writeJobHeaderChunk(jobOptions);
                break;
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "Error connecting to printer at " + ipAddressText + " (attempt " + i + " of " + maxRetries + ").", e);

                try {
                    Thread.sleep(1_000);
                } catch (InterruptedException ignored) {
                }

                if (i == maxRetries) {
                    throw new RuntimeException("Error connecting to printer at " + ipAddressText + " after " + maxRetries + " attempts - " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Never maps to NONE and EndOfJob to TRIM_AFTER_JOB; every other value, null included, maps to
     * TRIM_AFTER_PAGES.
     */
    private Finishings getCutMode(EndOfJobCutOption cutOption) {
        Finishings finishings;

        if (cutOption == EndOfJobCutOption.Never) {
            finishings = Finishings.NONE;
        } else {
            if (cutOption == EndOfJobCutOption.EndOfJob) {
                finishings = Finishings.TRIM_AFTER_JOB;
            } else {
                finishings = Finishings.TRIM_AFTER_PAGES;
            }
        }

        return finishings;
    }

    @Override
    public void SetPageProcessingStartLocation(DirectRenderData wRenderData) {
        boolean bLandscape = wRenderData.bLandscape;
        boolean bMirror = wRenderData.bMirrorPrint;

        if (bLandscape) {
            if (bMirror) {
                wRenderData.nPageProcessingStartLoc = 3;
            } else {
                wRenderData.nPageProcessingStartLoc = 2;
            }
        } else if (bMirror) {
            wRenderData.nPageProcessingStartLoc = 1;
        } else {
            wRenderData.nPageProcessingStartLoc = 0;
        }
    }

    /**
     * The line-based output methods do nothing here, because page data is sent as colour bands by
     * ProcessAndSendFullColorPage.
     */
    @Override
    public void SendEmptyLines(OutputStream outStream, int lineCount) {
    }

    @Override
    public void StartRunLengthLine(OutputStream outStream, int runLength) {
    }

    @Override
    public void SendGraphicsLine(OutputStream outStream, byte[] lineData, short compressMode) {
    }

    @Override
    public boolean SupportsLineRepeat() {
        return false;
    }

    @Override
    public void SendLineRepeat(OutputStream outStream, int repeatCount) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    public void SendMonoBitmap(DirectRenderData wRenderData, Integer tapePartNumber, OutputStream stream) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    public boolean UseStartGraphicsLine() {
        return false;
    }

    @Override
    public void StartGraphicsLine(OutputStream outStream, short bytesInLine) {
    }

    @Override
    public PrinterLanguageImageType PrinterLanguageImageTypeSupported() {
        return PrinterLanguageImageType.JSON;
    }

    @Override
    public void PrintJobStart(DirectRenderData wRenderData, boolean emptyPageFirst) {
        this.printJobGuid = UUID.randomUUID().toString().replace("-", "");
        this.startTimeMs = System.currentTimeMillis();
        this.printJobDataSize = 0;
        this.communicationType = wRenderData.getOptions().getCustomIppStream() != null ? "BLE" : "WiFi";
        this.GeneratePrintJobHeader(wRenderData);
    }

    @Override
    public void PrintPageStart(DirectRenderData wRenderData) {
        if (wRenderData.getOptions() == null) {
            return;
        }

        int brotherExtra = 0;

        if (!wRenderData.getOptions().getCollate()) {
            brotherExtra = wRenderData.getOptions().getLabelCopies() > 0 ? wRenderData.getOptions().getLabelCopies() - 1 : 0;
        }

        PwgPageConfig pageOptions = new PwgPageConfig();
        // Page size in dots is inches times units per inch, truncated; 4.0 by 6.0 inches at 300 by
        // 300 gives 1200 by 1800.
        int width = (int) (wRenderData.fPageWidth * wRenderData.xUPI);
        int height = (int) (wRenderData.fPageHeight * wRenderData.yUPI);

        pageOptions.setWidth(width);
        pageOptions.setHeight(height);
        pageOptions.setDpiX(wRenderData.xUPI);
        pageOptions.setDpiY(wRenderData.yUPI);
        pageOptions.setNumCopies(brotherExtra);
        // A null quality mode is sent as "Default".
        pageOptions.setQuality(wRenderData.getOptions().getPrinterQualityMode() == null ? "Default" : wRenderData.getOptions().getPrinterQualityMode());

        int maxRetries = 5;

        for (int i = 1; i <= maxRetries; i++) {
            try {
                ippHttpClient.writePageHeaderChunk(pageOptions);
                break;
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "Error occurred while starting print page (attempt " + i + " of " + maxRetries + "): " + e.getMessage(), e);

                // This loop throws before sleeping, so the last attempt adds no delay.
                if (i == maxRetries) {
                    throw new RuntimeException(e);
                }

                try {
                    Thread.sleep(1_000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public void PrintPageEnd(DirectRenderData wRenderData) {
    }

    @Override
    public void PrintJobEnd(DirectRenderData wRenderData) {
        int maxRetries = 5;
        RuntimeException failure = null;

        for (int i = 1; i <= maxRetries; i++) {
            try {
                ippHttpClient.writeChunkedHttpRequestFooter();
                break;
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "Error occurred while ending print job (attempt " + i + " of " + maxRetries + "): " + e.getMessage(), e);

                if (i == maxRetries) {
                    failure = new RuntimeException(e);
                    break;
                }

                try {
                    Thread.sleep(1_000);
                } catch (InterruptedException ignored) {
                }
            }
        }

        this.startTimeMs = 0;
        this.printJobDataSize = 0;
        this.communicationType = null;

        try {
            // A custom stream is closed here as well, so the caller's stream cannot be reused
            // after the job.
            if (this.stream != null) {
                this.stream.close();
                this.stream = null;
            }

            if (this.tcpClient != null) {
                this.tcpClient.close();
                this.tcpClient = null;
            }
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "Error closing streams: " + e.getMessage(), e);
        }

        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void CutPageStart(DirectRenderData wRenderData) {
    }

    @Override
    public void CutPageEnd(DirectRenderData wRenderData) {
    }

    @Override
    public void SetRibbonColor(OutputStream stream, boolean isDuplexPrinter, int duplexSupportFlags, boolean firstPanel, int currentRibbonColor) {
    }

    @Override
    public void CutPath(DirectRenderData wRenderData, List<Point> cutPointArray, int oversize, boolean rightToLeft) {
    }

    /**
     * Reads lineCount raster lines from the band bitmap, stepping through source pixels by the
     * increments in wProc, and packs each pixel as R, G, B bytes into one buffer. That buffer is
     * sent as a single page band chunk. Returns false if the write fails five times or packing
     * throws, and true otherwise.
     */
    public boolean ProcessAndSendFullColorPage(DirectRenderData wRenderData, PrintProcessControlVars wProc, int lineCount, byte[] pixels, int[] alternativePixels) {
        try {
            int saveCurPoint = 0;
            int bgColor = wRenderData.Region.getBackColor().toArgb();
            // Byte pixels take 4 bytes each, stored as B, G, R, A at offsets 0 to 3, while the int
            // array holds one packed ARGB value per pixel, so its stride is 1.
            int bytesPerPixel = pixels != null ? 4 : 1;
            // The output holds 3 bytes per pixel, so 2 lines of 100 pixels need 600 bytes.
            byte[] saveScan = new byte[lineCount * wRenderData.nRasterLinePixelCount * 3];
            int numPixels = wRenderData.rtb_PrintBand.GetBitmapWidth();
            int xIndex = wProc.xStartLoc;
            int yIndex = wProc.yStartLoc;

            for (int loop = 0; loop < lineCount; ++loop) {
                // Source index of the line's first pixel, found from x, y and the bitmap width and
                // then scaled by bytes per pixel; x 5, y 2 and width 100 with byte pixels give (5
                // + 200) * 4 = 820.
                int lineIndex = (xIndex + yIndex * numPixels) * bytesPerPixel;
                int offSet = 0;

                for (int pixelCount = 0; pixelCount < wRenderData.nRasterLinePixelCount; ++pixelCount) {
                    int rgb;

                    if (pixels != null) {
                        // Rebuilds ARGB from the byte pixel so it can be compared with the
                        // background colour; alpha takes part, so the same RGB with a different
                        // alpha counts as non-background.
                        rgb = (pixels[lineIndex + 3] & 255) << 24 | (pixels[lineIndex + 2] & 255) << 16 | (pixels[lineIndex + 1] & 255) << 8 | pixels[lineIndex] & 255;
                    } else {
                        rgb = alternativePixels[lineIndex];
                    }

                    // In reverse mode, every pixel that differs from the background is written in
                    // the background colour. Pixels equal to the background are written with
                    // their colour inverted.
                    if (wRenderData.bReversePrint) {
                        if (rgb == bgColor) {
                            if (pixels != null) {
                                saveScan[saveCurPoint + offSet] = (byte) ~pixels[lineIndex + 2];
                                saveScan[saveCurPoint + offSet + 1] = (byte) ~pixels[lineIndex + 1];
                                saveScan[saveCurPoint + offSet + 2] = (byte) ~pixels[lineIndex];
                            } else {
                                int saveColor = ~alternativePixels[lineIndex];
                                // The masks 0xFF0000, 0xFF00 and 0xFF pick out red, green and blue
                                // from the inverted ARGB value.
                                saveScan[saveCurPoint + offSet] = (byte) ((saveColor & 16711680) >> 16);
                                saveScan[saveCurPoint + offSet + 1] = (byte) ((saveColor & '\uff00') >> 8);
                                saveScan[saveCurPoint + offSet + 2] = (byte) (saveColor & 255);
                            }
                        } else {
                            saveScan[saveCurPoint + offSet] = (byte) ((bgColor & 16711680) >> 16);
                            saveScan[saveCurPoint + offSet + 1] = (byte) ((bgColor & '\uff00') >> 8);
                            saveScan[saveCurPoint + offSet + 2] = (byte) (bgColor & 255);
                        }
                    } else {
                        // In normal mode both branches produce the pixel's own RGB: non-background
                        // pixels are copied, and background pixels are written from bgColor, which
                        // equals them.
                        if (rgb != bgColor) {
                            if (pixels != null) {
                                saveScan[saveCurPoint + offSet] = pixels[lineIndex + 2];
                                saveScan[saveCurPoint + offSet + 1] = pixels[lineIndex + 1];
                                saveScan[saveCurPoint + offSet + 2] = pixels[lineIndex];
                            } else {
                                int saveColor = alternativePixels[lineIndex];
                                saveScan[saveCurPoint + offSet] = (byte) ((saveColor & 16711680) >> 16);
                                saveScan[saveCurPoint + offSet + 1] = (byte) ((saveColor & '\uff00') >> 8);
                                saveScan[saveCurPoint + offSet + 2] = (byte) (saveColor & 255);
                            }
                        } else {
                            saveScan[saveCurPoint + offSet] = (byte) ((bgColor & 16711680) >> 16);
                            saveScan[saveCurPoint + offSet + 1] = (byte) ((bgColor & '\uff00') >> 8);
                            saveScan[saveCurPoint + offSet + 2] = (byte) (bgColor & 255);
                        }
                    }

                    offSet += 3;
                    // Moves to the next pixel by the per-pixel x and y increments, so depending on
                    // wProc a line can be walked along a row or down a column.
                    lineIndex += (wProc.xNextPixelInc + wProc.yNextPixelInc * numPixels) * bytesPerPixel;
                }

                // Advances the output by one full line and moves the source start by the per-line
                // increments.
                saveCurPoint += wRenderData.nRasterLinePixelCount * 3;
                xIndex += wProc.xNextLineInc;
                yIndex += wProc.yNextLineInc;
            }

            int maxRetries = 5;

            for (int i = 1; i <= maxRetries; i++) {
                try {
                    ippHttpClient.writePageBandChunk(saveScan, wRenderData.nRasterLinePixelCount);
                    // The data size counts only bytes from a successful write.
                    this.printJobDataSize += saveScan.length;
                    break;
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "Error occurred while sending full color page data (attempt " + i + " of " + maxRetries + ").", e);

                    if (i == maxRetries) {
                        return false;
                    }

                    try {
                        Thread.sleep(1_000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "", e);
            return false;
        }

        return true;
    }
}
