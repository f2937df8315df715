/*
 * Mutable holder for per-job settings: printer address, job and user names, media, job id,
 * impressions, copies, optional speed and darkness, and finishing. Each field starts from a
 * default. Getters and setters do no checking, so any value, null included, is stored exactly as
 * given.
 */
package com.bribelia.brady_printing_core;

import java.util.UUID;

public class IppJobConfig {
  private String _printerUri = "ipp://localhost/ipp/print"; // default
  private String _jobName = "Print Job"; // default
  private String _userName = "User"; // default
  /**
   * Null until setMediaCatalogNumber is called.
   */
  private String _mediaCatalogNumber; // no default
  /**
   * Width and height stay 0 until set.
   */
  private double _mediaWidthIn = 0;
  private double _mediaHeightIn = 0;
  /**
   * Each instance draws a fresh random UUID string, so two configs never given an explicit id
   * still carry different ids.
   */
  private String _bradyJobId = UUID.randomUUID().toString(); // default to new UUID
  private int _impressions = 1; // default
  /**
   * Starts at 0, unlike impressions, which starts at 1.
   */
  private int _copies = 0;
  /**
   * Boxed so that null can mean "not set", which stays distinct from an explicit 0.
   */
  private Integer _printSpeed; // nullable
  private Integer _printDarkness; // nullable
  /**
   * Defaults to Finishings.NONE. Passing null to setFinishings stores null.
   */
  private Finishings _finishings = Finishings.NONE; // default

  public String getPrinterUri() {
    return _printerUri;
  }

  public void setPrinterUri(String printerUri) {
    _printerUri = printerUri;
  }

  public String getJobName() {
    return _jobName;
  }

  public void setJobName(String jobName) {
    _jobName = jobName;
  }

  public String getUserName() {
    return _userName;
  }

  public void setUserName(String userName) {
    _userName = userName;
  }

  public String getMediaCatalogNumber() {
    return _mediaCatalogNumber;
  }

  public void setMediaCatalogNumber(String mediaCatalogNumber) {
    _mediaCatalogNumber = mediaCatalogNumber;
  }

  public double getMediaWidthIn() {
    return _mediaWidthIn;
  }

  public void setMediaWidthIn(double mediaWidthIn) {
    _mediaWidthIn = mediaWidthIn;
  }

  public double getMediaHeightIn() {
    return _mediaHeightIn;
  }

  public void setMediaHeightIn(double mediaHeightIn) {
    _mediaHeightIn = mediaHeightIn;
  }

  public String getBradyJobId() {
    return _bradyJobId;
  }

  public void setBradyJobId(String bradyJobId) {
    _bradyJobId = bradyJobId;
  }

  public int getImpressions() {
    return _impressions;
  }

  public void setImpressions(int impressions) {
    _impressions = impressions;
  }

  public int getCopies() {
    return _copies;
  }

  public void setCopies(int copies) {
    _copies = copies;
  }

  public Integer getPrintSpeed() {
    return _printSpeed;
  }

  public void setPrintSpeed(Integer printSpeed) {
    _printSpeed = printSpeed;
  }

  public Integer getPrintDarkness() {
    return _printDarkness;
  }

  public void setPrintDarkness(Integer printDarkness) {
    _printDarkness = printDarkness;
  }

  public Finishings getFinishings() {
    return _finishings;
  }

  public void setFinishings(Finishings finishings) {
    _finishings = finishings;
  }
}
