/*
 * Gathers the fixed numbers and strings that make up an IPP request: protocol version, operation
 * code, request id, encoding tags, attribute names and common values. Nested holder classes group
 * them by kind. Private constructors keep every one of these classes from being instantiated.
 */
package com.bribelia.brady_printing_core;

public final class IppConstants {
  private IppConstants() {}

  /**
   * IPP version 2.0, stored as separate major and minor bytes because the request header holds
   * each as one byte.
   */
  public static final byte VERSION_MAJOR = 2;
  public static final byte VERSION_MINOR = 0;
  /**
   * Operation id of Print-Job. This operation sends the document data in the same request as its
   * attributes.
   */
  public static final short OPERATION_PRINT_JOB = 2;
  /**
   * Request id for the request header. IPP responses echo back the id of the request they answer.
   */
  public static final int DEFAULT_REQUEST_ID = 1;

  /**
   * Single-byte tags of the IPP binary encoding. The first three delimit attribute groups, and the
   * rest give the value syntax of the attribute that follows.
   */
  public static final class Tags {
    private Tags() {}

    public static final byte OPERATION_ATTRIBUTES = 0x01;
    public static final byte JOB_ATTRIBUTES = 0x02;
    public static final byte DOCUMENT_DATA = 0x03;
    public static final byte INTEGER = 0x21;
    public static final byte ENUM = 0x23;
    public static final byte OCTET_STRING = 0x30;
    public static final byte NAME_WITHOUT_LANGUAGE = 0x42;
    public static final byte KEYWORD = 0x44;
    public static final byte URI = 0x45;
    public static final byte CHARSET = 0x47;
    public static final byte NATURAL_LANGUAGE = 0x48;
    public static final byte MIME_MEDIA_TYPE = 0x49;
  }

  /**
   * Attribute names as written on the wire; brady-job-id is stored as a plain name string like the
   * standard ones.
   */
  public static final class Attributes {
    private Attributes() {}

    public static final String CHARSET = "attributes-charset";
    public static final String NATURAL_LANGUAGE = "attributes-natural-language";
    public static final String PRINTER_URI = "printer-uri";
    public static final String REQUESTING_USER_NAME = "requesting-user-name";
    public static final String JOB_NAME = "job-name";
    public static final String DOCUMENT_FORMAT = "document-format";
    public static final String MEDIA = "media";
    public static final String BRADY_JOB_ID = "brady-job-id";
    public static final String JOB_IMPRESSIONS = "job-impressions";
    public static final String COPIES = "copies";
    public static final String PRINT_SPEED = "print-speed";
    public static final String PRINT_DARKNESS = "print-darkness";
    public static final String FINISHINGS = "finishings";
  }

  public static final class Values {
    private Values() {}

    public static final String UTF8 = "utf-8";
    public static final String EN_US = "en-us";
    public static final String PWG_RASTER_MIME_TYPE = "image/pwg-raster";
  }
}
