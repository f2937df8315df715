/*
 * Maps each cut choice to a fixed integer code, returned by getValue.
 */
package com.bribelia.brady_printing_core;

public enum CutMode {
  NEVER(0),
  AFTER_SET(3),
  AFTER_PAGE(4);
  private final int value;

  CutMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
