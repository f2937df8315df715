/*
 * Generic linear encoder holding a map from regex to required length. Validate accepts text whose
 * escape-stripped form matches a single entry in both pattern and length, and symbology subclasses
 * override encode to build the model.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.text.TextUtils;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearEncoder extends Encoder {
  private final Map<String, Integer> _charset;

  public LinearEncoder(
          final CheckDigitAlgorithm defaultAlgorithm,
          final List<CheckDigitAlgorithm> supportedAlgorithms,
          final Map<String, Integer> charset) {
    super(defaultAlgorithm, supportedAlgorithms);
    _charset = charset;
  }

  @Override
  public String validate(String text) {
    if (TextUtils.isEmpty(text)) {
      throw new InvalidArgumentException("input cannot be null or empty", "");
    }
    String input = Extensions.RemoveEscapeSequences(text);
    boolean anyLenOk = false;
    for (String key : _charset.keySet()) {
      final Map.Entry<String, Integer> letterFilter = new AbstractMap.SimpleEntry<>(key, _charset.get(key));
      // A null length accepts any length; otherwise the input length must equal it.
      final boolean lenOk = letterFilter.getValue() == null || letterFilter.getValue() == input.length();
      anyLenOk = anyLenOk | lenOk;
      final Pattern r = Pattern.compile(letterFilter.getKey());
      final Matcher m = r.matcher(input);
      if (lenOk && m.find()) {
        return input;
      }
    }
    // If some entry's length fit, its pattern must have failed, hence the symbol message; for
    // EAN-8, "123456A" gives invalid symbols and "123456" gives invalid number of symbols.
    if (anyLenOk)
      throw new InvalidArgumentException("input contains invalid symbols", text);
    else
      throw new InvalidArgumentException("input contains invalid number of symbols", text);
  }

  @Override
  public BarcodeModel encode(String text, Method checkdigitMethod) {
    // Returns null; the symbology subclasses override this to build a model.
    return null;
  }
}
