/*
 * Renders the extracted text as a QR code with ZXing and copies the result into a boolean module
 * grid for QrBarcodeModel. Two hint maps share margin 0 and an error-correction level, and the one
 * with a UTF-8 character set is chosen only when the text cannot be encoded as US-ASCII. Each
 * encode first writes the extractor's error-correction level into both maps, so the maps are
 * per-instance state changed on every call. The check-digit method is not used.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.QrBarcodeModel;
import com.garderio.printengine.udf.enumerations.QRErrorCorrection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class QrEncoder extends QrEncoderBase {
    private final HashMap<EncodeHintType, Object> _defaultHints;
    private final HashMap<EncodeHintType, Object> _utf8Hints;
    private final String _utf8CharacterSet = "utf-8";
    private final MultiFormatWriter _writer = new MultiFormatWriter();

    public QrEncoder() {
        //define hints
        _defaultHints = new HashMap<>();
        _defaultHints.put(EncodeHintType.MARGIN, 0);
        _defaultHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);

        _utf8Hints = new HashMap<>();
        _utf8Hints.put(EncodeHintType.MARGIN, 0);
        _utf8Hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        _utf8Hints.put(EncodeHintType.CHARACTER_SET, _utf8CharacterSet);
    }

    private void SetQrEccEncoding(QRErrorCorrection ecc) {
        // Any value other than L, M or H, including Q, leaves level Q.
        ErrorCorrectionLevel eccUsed = ErrorCorrectionLevel.Q;
        switch (ecc) {
            case L:
                eccUsed = ErrorCorrectionLevel.L;
                break;
            case M:
                eccUsed = ErrorCorrectionLevel.M;
                break;
            case H:
                eccUsed = ErrorCorrectionLevel.H;
                break;
        }
        _defaultHints.put(EncodeHintType.ERROR_CORRECTION, eccUsed);
        _utf8Hints.put(EncodeHintType.ERROR_CORRECTION, eccUsed);
    }

    @Override
    public BarcodeModel encode(String inputText, Method checkdigitMethod) {
        final Extractor extractor = new Extractor();
        final String extractedText = extractor.Extract(inputText);
        SetQrEccEncoding(extractor.GetQRErrorCorrection());

        final HashMap<EncodeHintType, Object> hints =
                StandardCharsets.US_ASCII.newEncoder().canEncode(extractedText) ? _defaultHints : _utf8Hints;
        BitMatrix matrix = null;
        try {
            // With a requested size of 1 by 1 and margin 0, ZXing returns a matrix with one cell
            // per module.
            matrix = _writer.encode(extractedText, BarcodeFormat.QR_CODE, 1, 1, hints);
        } catch (WriterException e) {
            System.out.println(e.getMessage());
            throw new IllegalArgumentException(e.getMessage(), e);
        }


        // The grid is indexed [x][y], column first.
        boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                modules[x][y] = matrix.get(x, y);
            }
        }


        // The density is scaled by 1000, so the default 0.001 passes 1.0.
        return new QrBarcodeModel(extractedText, this.GetDensity() * 1000, modules);
    }

}
