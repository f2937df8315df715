/*
 * Encodes QR codes with ZXing. encode extracts the payload and the error correction level through
 * Extractor, updates the two hint maps, lets MultiFormatWriter build a BitMatrix, and copies it
 * into a QrBarcodeModel. The hint maps are instance state, so the level set by one encode call
 * stays in them until the next call replaces it. Input validation is inherited from QrEncoderBase.
 */
package com.garderio.printengine.barcodelibrary.encoders.twodimensional;

import com.garderio.printengine.barcodelibrary.encoders.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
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

public class QrEncoder extends QrEncoderBase
{
    /**
     * Used when the text fits ISO-8859-1: no quiet-zone margin, and level Q until SetQrEccEncoding
     * changes it.
     */
    private final HashMap<EncodeHintType, Object> _defaultHints;
    /**
     * Same as _defaultHints plus a UTF-8 character set, for text outside ISO-8859-1.
     */
    private final HashMap<EncodeHintType, Object> _utf8Hints;
    private final MultiFormatWriter _writer;
    private final String _utf8CharacterSet = "utf-8";

    public QrEncoder()
    {
        super();
        _writer = new MultiFormatWriter();
        _defaultHints = new HashMap<>();
        _defaultHints.put(EncodeHintType.MARGIN, 0);
        _defaultHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        _utf8Hints = new HashMap<>();
        _utf8Hints.put(EncodeHintType.MARGIN, 0);
        _utf8Hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        _utf8Hints.put(EncodeHintType.CHARACTER_SET, _utf8CharacterSet);
    }

    private void SetQrEccEncoding(QRErrorCorrection qrErrorCorrection)
    {
        ErrorCorrectionLevel level= ErrorCorrectionLevel.Q;

        // L, M and H map directly; Q and any other value keep the default Q.
        switch(qrErrorCorrection)
        {
            case L:
                level = ErrorCorrectionLevel.L;
                break;
            case M:
                level = ErrorCorrectionLevel.M;
                break;
            case H:
                level =  ErrorCorrectionLevel.H;
                break;
            default:
                break;
        }
        // Both maps are updated so that the level applies whichever map encode picks.
        _defaultHints.put(EncodeHintType.ERROR_CORRECTION, level);
        _utf8Hints.put(EncodeHintType.ERROR_CORRECTION, level);
    }

    @Override
    public BarcodeModel encode(String input, Method getBytesNative)
    {
        final Extractor _extractor;
        final String encodedText;

        _extractor = new Extractor();
        encodedText = _extractor.Extract(input);
        SetQrEccEncoding(_extractor.GetQRErrorCorrection());

        encodedText.getBytes(StandardCharsets.US_ASCII);
        BitMatrix matrixImage = null;

        try
        {
            // Asking for 1 by 1 with margin 0 lets ZXing size the matrix to the code itself, one
            // pixel per module. The Latin-1 check chooses the map: é stays on the default hints,
            // while a CJK char needs the UTF-8 map.
            matrixImage = _writer.encode(encodedText, BarcodeFormat.QR_CODE,
                    1, 1, StandardCharsets.ISO_8859_1.newEncoder().canEncode(encodedText)
                            ? _defaultHints : _utf8Hints);
        }
        catch (WriterException we)
        {
            // A WriterException, such as for data too large for any QR version at the chosen
            // level, surfaces as IllegalArgumentException with the original as its cause.
            throw new IllegalArgumentException(we.getMessage(), we);
        }

        // Indexed [x][y], column first, unlike the row list used by MatrixBarcodeModel.
        boolean[][] pixels = new boolean[matrixImage.getWidth()][matrixImage.getHeight()];

        for (int x = 0; x < matrixImage.getWidth(); x++)
        {
            for (int y = 0; y < matrixImage.getHeight(); y++)
            {
                pixels[x][y] = matrixImage.get(x, y);
            }
        }

        double density = GetDensity();
        return new QrBarcodeModel(encodedText, density * 1000, pixels);
    }
}
