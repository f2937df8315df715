package com.garderio.printengine.barcodelibrary.encoders.twodimensional.internal;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.enumerations.DmxShape;
import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.MinimalEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.StandardCharsets;

/**
 * Data Matrix ECC 200 symbol encoder. Codeword encodation, symbol size selection, Reed-Solomon
 * error correction and module placement are done by the ZXing Data Matrix encoder; this class
 * adds the finder and timing patterns of each data region and hands the symbol back as one int
 * per module (1 = dark), row-major with the bottom row first.
 */
public class DataMatrixECC200 {
    /**
     * The byte that stands for FNC1 in ASCII input (the FNC1 codeword value, 232).
     */
    private static final char FNC1 = '\u00E8';

    private final StringEncoding encoding;

    public DataMatrixECC200(StringEncoding encoding) {
        this.encoding = encoding;
    }

    /**
     * Encodes data. A width and height above zero ask for that symbol size; otherwise the
     * smallest symbol of the given shape that holds the data is used. Data that no symbol can
     * hold throws IllegalArgumentException.
     */
    public Pair<int[], Size> Encode(int width, int height, byte[] data, DmxShape shape) {
        String message = new String(data, StandardCharsets.ISO_8859_1);
        SymbolShapeHint hint = shape == DmxShape.Square ? SymbolShapeHint.FORCE_SQUARE
                : shape == DmxShape.Rectangular ? SymbolShapeHint.FORCE_RECTANGLE : SymbolShapeHint.FORCE_NONE;
        Dimension size = width > 0 && height > 0 ? new Dimension(width, height) : null;

        String codewords;
        if (encoding == StringEncoding.ASCII && !message.isEmpty() && message.charAt(0) == FNC1) {
            // GS1 data: a leading FNC1 and every later one become codeword 232.
            codewords = MinimalEncoder.encodeHighLevel(message.substring(1), null, FNC1, hint);
        } else {
            codewords = HighLevelEncoder.encodeHighLevel(message, hint, size, size);
        }

        SymbolInfo symbolInfo = SymbolInfo.lookup(codewords.length(), hint, size, size, true);
        String withEcc = ErrorCorrection.encodeECC200(codewords, symbolInfo);
        DefaultPlacement placement = new DefaultPlacement(withEcc, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        placement.place();

        int symbolWidth = symbolInfo.getSymbolWidth();
        int symbolHeight = symbolInfo.getSymbolHeight();
        int regionWidth = symbolInfo.matrixWidth;
        int regionHeight = symbolInfo.matrixHeight;
        int[] modules = new int[symbolWidth * symbolHeight];

        // Row and column counted from the top-left module of the symbol.
        for (int row = 0; row < symbolHeight; row++) {
            int regionRow = row % (regionHeight + 2);
            for (int column = 0; column < symbolWidth; column++) {
                int regionColumn = column % (regionWidth + 2);
                boolean dark;
                if (regionRow == regionHeight + 1 || regionColumn == 0) {
                    // Solid finder: bottom row and left column of each region.
                    dark = true;
                } else if (regionRow == 0) {
                    // Timing pattern along the top, starting dark.
                    dark = column % 2 == 0;
                } else if (regionColumn == regionWidth + 1) {
                    // Timing pattern down the right side, starting light below the top row.
                    dark = row % 2 == 1;
                } else {
                    int dataRow = row / (regionHeight + 2) * regionHeight + regionRow - 1;
                    int dataColumn = column / (regionWidth + 2) * regionWidth + regionColumn - 1;
                    dark = placement.getBit(dataColumn, dataRow);
                }
                modules[column + symbolWidth * (symbolHeight - 1 - row)] = dark ? 1 : 0;
            }
        }

        return new Pair<>(modules, new Size(symbolWidth, symbolHeight));
    }
}
