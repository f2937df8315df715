/*
 * Pairs each finishing choice with a fixed integer code, which getValue returns.
 */
package com.bribelia.brady_printing_core;

public enum Finishings {
  NONE(3),
  TRIM_AFTER_PAGES(60),
  TRIM_AFTER_DOCUMENTS(61),
  TRIM_AFTER_JOB(63);

  private final int value;

  Finishings(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
