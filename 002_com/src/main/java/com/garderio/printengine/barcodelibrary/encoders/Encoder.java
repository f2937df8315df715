/*
 * Base for all symbologies: encode(text, algorithm) first runs the subclass's validate, then turns
 * the requested check-digit algorithm into a static Method from CheckDigitAlgorithmCollection and
 * hands it, or null, to the subclass's encode(text, Method). It also holds a per-instance density,
 * default 0.001, which models such as the QR one read through GetDensity.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.List;

public abstract class Encoder {
  private final CheckDigitAlgorithm _defaultAlgorithm;
  private final List<CheckDigitAlgorithm> _supportedAlgorithms;
  private double _density = 0.001;

  public Encoder(final CheckDigitAlgorithm defaultAlgorithm,
                 final List<CheckDigitAlgorithm> supportedAlgorithms) {
    _defaultAlgorithm = defaultAlgorithm;
    _supportedAlgorithms = supportedAlgorithms;
  }

  public CheckDigitAlgorithm GetDefaultAlgorithm() {
    return _defaultAlgorithm;
  }

  public List<CheckDigitAlgorithm> GetSupportedAlgorithms() {
    return _supportedAlgorithms;
  }

  public abstract String validate(final String text);

  public abstract BarcodeModel encode(final String text,
                                      final Method checkdigitMethod);

  /**
   * Asks for no check digit; encoders whose supported list lacks None fall back to their default
   * algorithm instead.
   */
  public BarcodeModel encode(final String text) {
    return this.encode(text, CheckDigitAlgorithm.None);
  }

  public BarcodeModel encode(final String text, final CheckDigitAlgorithm checkdigit) {
    // Throws on invalid input; the text it returns is not used, so encode receives the original
    // string.
    this.validate(text);
    if (checkdigit != null) {
      //adjust algorithm if needed
      CheckDigitAlgorithm algoToUse = checkdigit;
      if (algoToUse == CheckDigitAlgorithm.None && !_supportedAlgorithms.contains(CheckDigitAlgorithm.None)) {
        // Example: EAN-13 supports only MOD10, so None becomes MOD10 here rather than failing the
        // support check below.
        algoToUse = _defaultAlgorithm;
      }
      if (algoToUse != CheckDigitAlgorithm.None && !this.GetSupportedAlgorithms().contains(algoToUse)) {
        throw new InvalidArgumentException("Check digit algorithm not supported", algoToUse.name());
      }

      Method method = null;
      if (algoToUse != CheckDigitAlgorithm.None) {
        method = CheckDigitAlgorithmCollection.Get(algoToUse);
      }
      return this.encode(text, method);
    } else {
      throw new InvalidArgumentException("Check digit algorithm not defined", "");
    }

  }

  //this can be overridden in deriving classes
  public double GetDensity() {
    return _density;
  }

  public void SetDensity(double density) {
    _density = density;
  }

}
