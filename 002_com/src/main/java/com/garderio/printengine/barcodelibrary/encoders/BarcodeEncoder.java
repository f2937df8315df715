/*
 * Resolves a BarcodeType to an Encoder and forwards validation and encoding to it. A static table,
 * filled once when the class loads, pairs each supported type with an Encoder class and an
 * instance slot that starts out null. getEncoder builds the instance on the first request, stores
 * it in that slot and returns the same object on later calls. isValid and both encode overloads go
 * through getEncoder, so all calls for one type share one encoder object. Types missing from the
 * table are rejected with InvalidArgumentException.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.SimpleKeyValuePair;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.composite.encoders.HibcEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.CodabarEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.code128.Code128AEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.code128.Code128BEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.code128.Code128CEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.code128.Code128Encoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.code128.GS1128Encoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc.EAN8Encoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc.Ean13Encoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc.FiveDigitsAddonEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc.TwoDigitsAddonEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc.UpcAEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.eanandupc.UpcEEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.twooffive.ITF14Encoder;
import com.garderio.printengine.barcodelibrary.encoders.linear.twooffive.Interleaved2of5Encoder;
import com.garderio.printengine.barcodelibrary.encoders.linearwithaddon.Ean13With2DigitsAddonEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linearwithaddon.Ean13With5DigitsAddonEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linearwithaddon.Ean8With2DigitsAddonEncoder;
import com.garderio.printengine.barcodelibrary.encoders.linearwithaddon.Ean8With5DigitsAddonEncoder;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.AztecEncoder;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.DataMatrixEncoder;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.GS1DataMatrixEncoder;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.QrEncoder;
import com.garderio.printengine.barcodelibrary.encoders.twodimensional.QrEncoderBase;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.util.HashMap;

public class BarcodeEncoder
{
    /**
     * Keyed by barcode type. In each pair, the key is the class to instantiate and the value is
     * the cached instance, which stays null until getEncoder first builds it. Every put creates
     * its own pair, so EAN13 and JAN13 each cache a separate Ean13Encoder instance even though
     * they name the same class.
     */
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
        // QR is registered with QrEncoderBase as its class, but getEncoder never instantiates that
        // class for this entry; it creates a QrEncoder in its place.
        encoders.put(BarcodeType.QR, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(QrEncoderBase.class, null));
        encoders.put(BarcodeType.DataMatrix, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(DataMatrixEncoder.class, null));
        encoders.put(BarcodeType.GS1128, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(GS1128Encoder.class, null));
        encoders.put(BarcodeType.Ext2, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(TwoDigitsAddonEncoder.class, null));
        encoders.put(BarcodeType.Ext5, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(FiveDigitsAddonEncoder.class, null));
        encoders.put(BarcodeType.EAN8Ext2, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Ean8With2DigitsAddonEncoder.class, null));
        encoders.put(BarcodeType.EAN8Ext5, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Ean8With5DigitsAddonEncoder.class, null));
        encoders.put(BarcodeType.EAN13Ext2, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Ean13With2DigitsAddonEncoder.class, null));
        encoders.put(BarcodeType.EAN13Ext5, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(Ean13With5DigitsAddonEncoder.class, null));
        encoders.put(BarcodeType.ITF14, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(ITF14Encoder.class, null));
        encoders.put(BarcodeType.Codabar, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(CodabarEncoder.class, null));
        encoders.put(BarcodeType.HIBC, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(HibcEncoder.class, null));
        encoders.put(BarcodeType.Aztec, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(AztecEncoder.class, null));
        encoders.put(BarcodeType.GS1DataMatrix, new SimpleKeyValuePair<Class<? extends Encoder>, Encoder>(GS1DataMatrixEncoder.class, null));
    }

    public static Encoder getEncoder(BarcodeType barcodeType)
    {
        // A BarcodeType that the static block did not register fails here, and the exception
        // carries the type's name. This means the lookup below always finds a pair.
        if (!encoders.containsKey(barcodeType))
            throw new InvalidArgumentException("barcodeType not supported", barcodeType.toString());

        SimpleKeyValuePair<Class<? extends Encoder>, Encoder> KV = encoders.get(barcodeType);
        Encoder encoder = KV.getValue();
        // A null slot means no instance has been built for this type yet, so one is created here
        // and cached for later calls.
        if (encoder == null)
        {
            try {

                // The test compares class identity, so only the QR entry takes this branch. Every
                // other entry is created through its stored class's no-argument constructor.
                if (KV.getKey() == QrEncoderBase.class)
                {
                    encoder = new QrEncoder();
                }
                else
                {
                    encoder = (Encoder)KV.getKey().newInstance();
                }
                // The slot is written only after construction succeeds. A failure leaves it null,
                // so the next call for the same type tries again.
                KV.setValue(encoder);
            } catch (Exception e) {
                // A construction failure is only printed. The method then returns null for this
                // call.
                System.out.println(e.getMessage());
            }
        }

        return encoder;
    }

    /**
     * Treats a non-null result from the encoder's validate as valid. Any exception yields false
     * instead of propagating. That includes the InvalidArgumentException for an unregistered type
     * and the NullPointerException raised when getEncoder returns null after a failed
     * construction.
     */
    public static boolean isValid(BarcodeType barcodeType, String data)
    {
        try
        {
            String b = getEncoder(barcodeType).validate(data);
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

    /**
     * Requests no check digit by passing CheckDigitAlgorithm.None to the three-argument overload.
     */
    public static BarcodeModel encode(BarcodeType barcodeType, String data)
    {
        return encode(barcodeType, data, CheckDigitAlgorithm.None);
    }

    /**
     * Throws InvalidArgumentException through getEncoder for unregistered types. Otherwise mod is
     * passed unchanged to the encoder's own encode, which decides how to apply it.
     */
    public static BarcodeModel encode(BarcodeType barcodeType, String data, CheckDigitAlgorithm mod)
    {
        return getEncoder(barcodeType).encode(data, mod);
    }
}
