/*
 * Validates and encodes Interleaved 2 of 5 input made of digits of any length. Both validate and
 * encode pass the text through Extractor and work on its result. Encode optionally appends a check
 * digit, requires an even total length, builds segments through Family2of5, and wraps them in
 * quiet zones when the extractor reports a bearer other than None.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.text.TextUtils;
import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Interleaved2of5Encoder extends LinearEncoder {


  private static final Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
    // A null length lets any length pass the length test, so only the all-digits pattern decides.
    put("^\\d+$", null);
  }};

  public Interleaved2of5Encoder() {
    // None is listed, so a request for no check digit is honoured rather than replaced by MOD10.
    super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10, CheckDigitAlgorithm.None), CHARSET);
  }

  //public methods
  @Override
  public String validate(final String text) {
    if (TextUtils.isEmpty(text)) {
      throw new InvalidArgumentException("input is null or empty", "");
    }

    final String input = Extensions.RemoveEscapeSequences(text);
    final Extractor extractor = new Extractor();
    final String extractedInput = extractor.Extract(input);
    // The length and the digit pattern are both checked on the extracted text.
    if (TextUtils.isEmpty(extractedInput)) {
      throw new InvalidArgumentException("extractedInput is null or empty", "");
    }

    //go through registered filters
    //any filter may be valid
    boolean anyLenOk = false;
    for (Map.Entry<String, Integer> letterFilter : CHARSET.entrySet()) {
      final boolean lenOk = letterFilter.getValue() == null || letterFilter.getValue() == extractedInput.length();

      anyLenOk = anyLenOk | lenOk;
      final Pattern r = Pattern.compile(letterFilter.getKey());
      final Matcher m = r.matcher(extractedInput);
      if (anyLenOk && m.find()) {
        // Returns the escape-stripped text, not the extracted one; Encoder.encode does not use
        // this value.
        return input;
      }

    }
    if (anyLenOk) {
      throw new InvalidArgumentException("input contains invalid symbol", "");
    } else {
      throw new InvalidArgumentException("input contains invalid length", "");
    }
  }

  @Override
  public BarcodeModel encode(final String inputText,
                             final Method checkdigitMethod) {
    final Extractor extractor = new Extractor();
    final String extractedInput = extractor.Extract(inputText);


    //add checkdigit, if applicable
    String checkdigit = "";
    String input = extractedInput;
    if (checkdigitMethod != null) {
      try {
        // The check digit is computed over the extracted digits; if the call throws, the error is
        // logged and encoding goes on with no check digit.
        checkdigit = (String) checkdigitMethod.invoke(null, extractedInput);
        input = extractedInput + checkdigit;
      } catch (Exception ex) {
        Log.e(this.getClass().getName(), "", ex);
      }
    }

    // Example: "12345" plus a check digit gives six digits and passes, while "1234" plus a check
    // digit gives five and is rejected.
    if (input.length() % 2 != 0) {
      throw new InvalidArgumentException("input has invalid length", "");
    }
    final List<Segment> segments = Family2of5.EncodeInterleave2of5(input);
    if (extractor.GetInt25Bearer() != Bearer.None) {
      segments.add(0, Family2of5.QuitZone);
      segments.add(Family2of5.QuitZone);
    }
    // The model keeps the extracted digits and the check digit apart.
    final LinearBarcodeModel retval = new LinearBarcodeModel(BarcodeType.Interleaved2of5, segments, extractedInput, checkdigit);
    retval.setBearerBars(extractor.GetInt25Bearer());
    return retval;
  }
}
