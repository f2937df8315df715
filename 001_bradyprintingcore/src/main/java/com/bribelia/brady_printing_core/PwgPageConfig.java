/*
 * Mutable holder for per-page raster settings: pixel size, row stride, resolution, copies, cut
 * mode and quality. Getters and setters do no checking.
 */
package com.bribelia.brady_printing_core;

public class PwgPageConfig {
  /**
   * Width and height stay 0 until set.
   */
  private int _width; // no default
  private int _height; // no default
  private int _stride = 0; // default
  /**
   * 600 on each axis unless changed; the two axes are set independently.
   */
  private int _dpiX = 600; // default
  private int _dpiY = 600; // default
  private int _numCopies = 0; // default
  /**
   * Defaults to CutMode.NEVER.
   */
  private CutMode _cutMode = CutMode.NEVER; // default
  /**
   * Free-form string, stored without checking.
   */
  private String _quality = "Default"; // default

  public int getWidth() {
    return _width;
  }

  public void setWidth(int width) {
    _width = width;
  }

  public int getHeight() {
    return _height;
  }

  public void setHeight(int height) {
    _height = height;
  }

  public int getStride() {
    return _stride;
  }

  public void setStride(int stride) {
    _stride = stride;
  }

  public int getDpiX() {
    return _dpiX;
  }

  public void setDpiX(int dpiX) {
    _dpiX = dpiX;
  }

  public int getDpiY() {
    return _dpiY;
  }

  public void setDpiY(int dpiY) {
    _dpiY = dpiY;
  }

  public int getNumCopies() {
    return _numCopies;
  }

  public void setNumCopies(int numCopies) {
    _numCopies = numCopies;
  }

  public CutMode getCutMode() {
    return _cutMode;
  }

  public void setCutMode(CutMode cutMode) {
    _cutMode = cutMode;
  }

  public String getQuality() {
    return _quality;
  }

  public void setQuality(String quality) {
    _quality = quality;
  }
}
