package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.SimpleKeyValuePair;
import com.garderio.printengine.barcodelibrary.code128.Code128AEncoder;
import com.garderio.printengine.barcodelibrary.code128.Code128BEncoder;
import com.garderio.printengine.barcodelibrary.code128.Code128CEncoder;
import com.garderio.printengine.barcodelibrary.code128.Code128Encoder;
import com.garderio.printengine.barcodelibrary.datamartrix.DataMatrixEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.util.HashMap;

public class BarcodeEncoder
{
    private static final HashMap<BarcodeType, SimpleKeyValuePair<Class<? extends Encoder>, Encoder>> encoders;

    static {
        encoders = new HashMap<>();

        encoders.put(BarcodeType.Interleaved2of5, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Interleaved2of5Encoder.class, null));
        encoders.put(BarcodeType.EAN13, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Ean13Encoder.class, null));
        encoders.put(BarcodeType.JAN13, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Ean13Encoder.class, null));
        encoders.put(BarcodeType.EAN8, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(EAN8Encoder.class, null));
        encoders.put(BarcodeType.UPCA, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(UpcAEncoder.class, null));
        encoders.put(BarcodeType.UPCE, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(UpcEEncoder.class, null));
        encoders.put(BarcodeType.Code39, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code39Encoder.class, null));
        encoders.put(BarcodeType.Code39FullASCII, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code39FullAsciiEncoder.class, null));
        encoders.put(BarcodeType.Code93, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code93Encoder.class, null));
        encoders.put(BarcodeType.Code93FullASCII, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code93FullAsciiEncoder.class, null));
        encoders.put(BarcodeType.Code128, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code128Encoder.class, null));
        encoders.put(BarcodeType.Code128A, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code128AEncoder.class, null));
        encoders.put(BarcodeType.Code128B, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code128BEncoder.class, null));
        encoders.put(BarcodeType.Code128C, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Code128CEncoder.class, null));
        encoders.put(BarcodeType.QR, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(QrEncoderBase.class, null));
        encoders.put(BarcodeType.DataMatrix, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(DataMatrixEncoder.class, null));
    }

    public static Encoder getEncoder(BarcodeType barcodeType)
    {
        if (!encoders.containsKey(barcodeType))
            throw new InvalidArgumentException("barcodeType not supported", barcodeType.toString());

        SimpleKeyValuePair<Class<? extends Encoder>, Encoder> KV = encoders.get(barcodeType);
        Encoder encoder = KV.getValue();
        if (encoder == null)
        {
            try {

                if (KV.getKey() == QrEncoderBase.class)
                {
                    encoder = new QrEncoder();
                }
                else
                {
                    encoder = (Encoder)KV.getKey().newInstance();
                }
                KV.setValue(encoder);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        return encoder;
    }

    public static boolean isValid(BarcodeType barcodeType, String data)
    {
        try
        {
            BarcodeModel b = getEncoder(barcodeType).validate(data);
            return b != null;
        }
        catch (InvalidArgumentException e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static BarcodeModel encode(BarcodeType barcodeType, String data)
    {
        return encode(barcodeType, data, CheckDigitAlgorithm.None);
    }

    public static BarcodeModel encode(BarcodeType barcodeType, String data, CheckDigitAlgorithm mod)
    {
        return getEncoder(barcodeType).encode(data, mod);
    }
}
