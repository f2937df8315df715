/*
 * Three outcome states for reading a response; IppResponse starts at NO_RESPONSE.
 */
package com.bribelia.brady_printing_core;

public enum IppResponseStatus {
  NO_RESPONSE,
  PARSE_ERROR,
  SUCCESS
}
