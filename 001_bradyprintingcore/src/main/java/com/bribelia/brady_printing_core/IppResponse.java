/*
 * Holds the sections of one IPP HTTP response as separate properties: overall outcome, HTTP status
 * line and code, raw header text, IPP status, and body bytes. Every field starts non-null and
 * neutral. A fresh object therefore reads as "no response" with empty strings, zero codes and an
 * empty body until setters fill it in.
 */
package com.bribelia.brady_printing_core;

/**
 * Parsed IPP HTTP response. Contains all sections as distinct properties (HTTP status, HTTP
 * headers, IPP status, IPP body).
 */
public class IppResponse {
  /**
   * NO_RESPONSE until setStatus is called, so an unfilled object never reports SUCCESS.
   */
  private IppResponseStatus _status = IppResponseStatus.NO_RESPONSE; // default
  private String _httpStatusLine = ""; // default
  /**
   * 0 lies outside the range of real HTTP status codes, so it marks "no code".
   */
  private int _httpStatusCode = 0; // default
  private String _httpHeaders = ""; // default
  private int _ippStatusCode = 0; // default
  private String _ippStatusDescription = ""; // default
  /**
   * Empty array rather than null. getBody returns this same array without copying, so caller
   * changes to it show through here.
   */
  private byte[] _body = new byte[0]; // default

  public IppResponseStatus getStatus() {
    return _status;
  }

  public void setStatus(IppResponseStatus status) {
    _status = status;
  }

  public String getHttpStatusLine() {
    return _httpStatusLine;
  }

  public void setHttpStatusLine(String httpStatusLine) {
    _httpStatusLine = httpStatusLine;
  }

  public int getHttpStatusCode() {
    return _httpStatusCode;
  }

  public void setHttpStatusCode(int httpStatusCode) {
    _httpStatusCode = httpStatusCode;
  }

  public String getHttpHeaders() {
    return _httpHeaders;
  }

  public void setHttpHeaders(String httpHeaders) {
    _httpHeaders = httpHeaders;
  }

  public int getIppStatusCode() {
    return _ippStatusCode;
  }

  public void setIppStatusCode(int ippStatusCode) {
    _ippStatusCode = ippStatusCode;
  }

  public String getIppStatusDescription() {
    return _ippStatusDescription;
  }

  public void setIppStatusDescription(String ippStatusDescription) {
    _ippStatusDescription = ippStatusDescription;
  }

  public byte[] getBody() {
    return _body;
  }

  public void setBody(byte[] body) {
    _body = body;
  }
}
