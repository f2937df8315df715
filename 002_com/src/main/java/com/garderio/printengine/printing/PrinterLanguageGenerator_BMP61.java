/*
 * Turns job, page and raster-line events into escape-prefixed byte commands written straight to an
 * OutputStream. A job opens with an ESC X sequence, then an ESC M command whose first parameter
 * byte comes from the end-of-job cut option. Each page ends with ESC E unless its type is 3, and
 * the job closes with ESC D. Raster rows are announced by ESC h (run-length) or ESC g (graphics),
 * each followed by a 16-bit little-endian length; the row bytes themselves are not written here.
 * Stream failures surface as a RuntimeException wrapping the IOException.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.EndOfJobCutOption;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrinterLanguageGenerator_BMP61 implements PrinterLanguageGenerator {
    @Override
    public void SetPageProcessingStartLocation(DirectRenderData renderData) {
        // Only landscape jobs get a start location here: 3 when mirrored and 2 otherwise. Portrait
        // leaves nPageProcessingStartLoc unchanged.
        if (renderData.bLandscape) {
            if (renderData.bMirrorPrint) {
                renderData.nPageProcessingStartLoc = 3;
            } else {
                renderData.nPageProcessingStartLoc = 2;
            }
        }
    }

    @Override
    public void PrintJobStart(DirectRenderData renderData, boolean renderToPrinter) {
        // The renderToPrinter flag is not read, so these bytes are written in either case.
        byte[] ba = new byte[3];
        ba[0] = 0x1b;
        ba[1] = 'X';
        ba[2] = 0x00;
        byte[] ba1 = new byte[2];
        ba1[0] = 0x1b;
        ba1[1] = 'M';

        try {
            renderData.PrintJobOutputStream.write(ba, 0, 3);
            renderData.PrintJobOutputStream.write(ba1, 0, 2);

            // The cut option maps to the first parameter byte: EndOfLabel gives 1 and EndOfJob
            // gives 0. Any other value, null included, gives 2. A zero byte always follows.
            int param = 0;
            if (renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfLabel) {
                param = 1;
            } else if (renderData.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfJob) {
                param = 0;
            } else {
                param = 2;
            }

            renderData.PrintJobOutputStream.write(param);
            renderData.PrintJobOutputStream.write(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void PrintPageStart(DirectRenderData renderData) {

    }

    @Override
    public void PrintPageEnd(DirectRenderData renderData) {
        // Type 3 pages get no ESC E, so no page-end command is emitted for them.
        if (renderData.nPrintPageType != 3) {
            byte[] initial_true = new byte[2];
            initial_true[0] = 0x1b;
            initial_true[1] = 'E';
            try {
                renderData.PrintJobOutputStream.write(initial_true, 0, 2);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void PrintJobEnd(DirectRenderData renderData) {
        byte[] initial_true = new byte[2];
        initial_true[0] = 0x1b;
        initial_true[1] = 'D';
        try {
            renderData.PrintJobOutputStream.write(initial_true, 0, 2);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void SendEmptyLines(OutputStream stream, int nLines) {
        byte[] buffer = new byte[2];
        buffer[0] = 0x1b;
        buffer[1] = 'Z';
        try {
            stream.write(buffer, 0, 2);
            // The count goes out low byte first, then high byte, because write(int) keeps only the
            // low 8 bits. For example, 300 is sent as 0x2C, 0x01, and counts above 65535 lose
            // their upper bits.
            stream.write((byte) nLines);
            stream.write(nLines >> 8);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void SetRibbonColor(OutputStream stream, boolean monochromeMode, int panels, boolean saveOnDeviceSetting, int ribbonPanelType) {

    }

    @Override
    public void CutPageStart(DirectRenderData renderData) {

    }

    @Override
    public void CutPageEnd(DirectRenderData renderData) {

    }

    @Override
    public void CutPath(DirectRenderData renderData, List<Point> path, int nCutStart, boolean fullCut) {

    }

    @Override
    public void SendMonoBitmap(DirectRenderData renderData, Integer currentPage, OutputStream printJobOutputStream) {

    }

    @Override
    public boolean SupportsLineRepeat() {
        return false;
    }

    @Override
    public PrinterLanguageImageType PrinterLanguageImageTypeSupported() {
        return PrinterLanguageImageType.RLE;
    }

    @Override
    public void StartRunLengthLine(OutputStream stream, int length) {
        byte[] buffer= new byte[2];

        buffer[0] = 0x1b;
        buffer[1] = 'h';


        try {
            stream.write(buffer, 0, 2);
            // Uses the same 16-bit little-endian length layout as SendEmptyLines; 1000 is sent as
            // 0xE8, 0x03.
            stream.write((byte) length);
            stream.write(length >> 8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void StartGraphicsLine(OutputStream stream, short length) {
        byte[] buffer= new byte[2];
        buffer[0] = 0x1b;
        buffer[1] = 'g';
        try {
            stream.write(buffer, 0,  2);
            // A negative short still yields its two's-complement low and high bytes, since each
            // write keeps only 8 bits.
            stream.write((byte) length);
            stream.write(length >> 8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void SendGraphicsLine(OutputStream stream, byte[] buffer, short length) {

    }

    @Override
    public void SendLineRepeat(OutputStream stream, int repeats) {

    }

    @Override
    public boolean UseStartGraphicsLine() {
        return  true;
    }

}
