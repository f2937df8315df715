/*
 * IPP Print-Job request (RFC 8010/8011) carrying a PWG Raster document (PWG 5102.4), and the
 * native methods of IppJobGenerator.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include "ipp_native.h"

/* Tags and values as in IppConstants. */
#define TAG_OPERATION_ATTRIBUTES 0x01
#define TAG_JOB_ATTRIBUTES 0x02
#define TAG_END_OF_ATTRIBUTES 0x03
#define TAG_INTEGER 0x21
#define TAG_ENUM 0x23
#define TAG_OCTET_STRING 0x30
#define TAG_NAME_WITHOUT_LANGUAGE 0x42
#define TAG_KEYWORD 0x44
#define TAG_URI 0x45
#define TAG_CHARSET 0x47
#define TAG_NATURAL_LANGUAGE 0x48
#define TAG_MIME_MEDIA_TYPE 0x49
#define IPP_VERSION_MAJOR 2
#define IPP_VERSION_MINOR 0
#define IPP_OP_PRINT_JOB 0x0002
#define IPP_REQUEST_ID 1

/* PWG Raster page header: its size and the byte offsets of the fields written here. */
#define PWG_HEADER_SIZE 1796
#define PWG_PRINT_CONTENT_OPTIMIZE 192
#define PWG_CUT_MEDIA 268
#define PWG_HW_RESOLUTION 276
#define PWG_NUM_COPIES 340
#define PWG_PAGE_SIZE 352
#define PWG_WIDTH 372
#define PWG_HEIGHT 376
#define PWG_BITS_PER_COLOR 384
#define PWG_BITS_PER_PIXEL 388
#define PWG_BYTES_PER_LINE 392
#define PWG_COLOR_SPACE 400
#define PWG_NUM_COLORS 420
#define PWG_CROSS_FEED_TRANSFORM 456
#define PWG_FEED_TRANSFORM 460
#define PWG_IMAGE_BOX_RIGHT 472
#define PWG_IMAGE_BOX_BOTTOM 476
#define PWG_PRINT_QUALITY 484
#define PWG_CSPACE_SRGB 19

static int put_attr(bpc_buf *b, unsigned tag, const char *name, const void *v, size_t n) {
  size_t nl = strlen(name);
  if (n > 0xFFFF) {
    return -1;
  }
  bpc_buf_u8(b, tag);
  bpc_buf_u16(b, (unsigned)nl);
  bpc_buf_put(b, name, nl);
  bpc_buf_u16(b, (unsigned)n);
  bpc_buf_put(b, v, n);
  return 0;
}

/* A null string leaves the attribute out. */
static int put_str(bpc_buf *b, unsigned tag, const char *name, const char *s) {
  return s == NULL ? 0 : put_attr(b, tag, name, s, strlen(s));
}

static int put_int(bpc_buf *b, unsigned tag, const char *name, int32_t v) {
  uint32_t u = (uint32_t)v;
  uint8_t c[4] = {(uint8_t)(u >> 24), (uint8_t)(u >> 16), (uint8_t)(u >> 8), (uint8_t)u};
  return put_attr(b, tag, name, c, 4);
}

/* Inches as PWG 5101.1 writes them: up to four decimals, no trailing zeros, no locale. */
static void format_inches(char *out, size_t size, double v) {
  unsigned long long t = (unsigned long long)(v * 10000.0 + 0.5);
  unsigned frac = (unsigned)(t % 10000);
  int n = snprintf(out, size, "%llu", t / 10000);
  if (frac != 0 && n > 0 && (size_t)n < size) {
    char digits[8];
    snprintf(digits, sizeof(digits), "%04u", frac);
    for (int i = 3; i > 0 && digits[i] == '0'; i--) {
      digits[i] = '\0';
    }
    snprintf(out + n, size - (size_t)n, ".%s", digits);
  }
}

static double get_double(JNIEnv *env, jobject obj, const char *getter) {
  jclass cls = (*env)->GetObjectClass(env, obj);
  jmethodID m = (*env)->GetMethodID(env, cls, getter, "()D");
  (*env)->DeleteLocalRef(env, cls);
  double r = m == NULL ? 0 : (*env)->CallDoubleMethod(env, obj, m);
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionClear(env);
    return 0;
  }
  return r;
}

/* The int value of a nullable Integer or of an enum's getValue(); has is 0 for null. */
static jint get_boxed(JNIEnv *env, jobject obj, const char *getter, const char *sig,
                      const char *unbox, int *has) {
  jobject v = bpc_get_object(env, obj, getter, sig);
  *has = v != NULL;
  if (v == NULL) {
    return 0;
  }
  jint r = bpc_get_int(env, v, unbox);
  (*env)->DeleteLocalRef(env, v);
  return r;
}

int bpc_encode_job_header(JNIEnv *env, jobject cfg, bpc_buf *out) {
  if (cfg == NULL) {
    return -1;
  }
  char *uri = bpc_get_string(env, cfg, "getPrinterUri");
  char *job = bpc_get_string(env, cfg, "getJobName");
  char *user = bpc_get_string(env, cfg, "getUserName");
  char *catalog = bpc_get_string(env, cfg, "getMediaCatalogNumber");
  char *jobId = bpc_get_string(env, cfg, "getBradyJobId");
  double widthIn = get_double(env, cfg, "getMediaWidthIn");
  double heightIn = get_double(env, cfg, "getMediaHeightIn");
  jint impressions = bpc_get_int(env, cfg, "getImpressions");
  jint copies = bpc_get_int(env, cfg, "getCopies");
  int hasSpeed, hasDarkness, hasFinishings;
  jint speed = get_boxed(env, cfg, "getPrintSpeed", "()Ljava/lang/Integer;", "intValue", &hasSpeed);
  jint darkness =
      get_boxed(env, cfg, "getPrintDarkness", "()Ljava/lang/Integer;", "intValue", &hasDarkness);
  jint finishings = get_boxed(env, cfg, "getFinishings", "()L" BPC_PKG "Finishings;", "getValue",
                              &hasFinishings);
  int rc = 0;

  /* media: a PWG self-describing name (custom_<catalog number>_<W>x<H>in) when the size is
     known, else the catalog number alone. */
  char *media = NULL;
  if (widthIn > 0 && heightIn > 0) {
    char w[32], h[32], size[80];
    format_inches(w, sizeof(w), widthIn);
    format_inches(h, sizeof(h), heightIn);
    snprintf(size, sizeof(size), "%sx%sin", w, h);
    const char *name = catalog != NULL && catalog[0] != '\0' ? catalog : size;
    size_t n = strlen(name) + strlen(size) + 9;
    media = malloc(n);
    if (media != NULL) {
      snprintf(media, n, "custom_%s_%s", name, size);
    }
  } else if (catalog != NULL) {
    media = strdup(catalog);
  }

  bpc_buf_u8(out, IPP_VERSION_MAJOR);
  bpc_buf_u8(out, IPP_VERSION_MINOR);
  bpc_buf_u16(out, IPP_OP_PRINT_JOB);
  bpc_buf_u32(out, IPP_REQUEST_ID);
  bpc_buf_u8(out, TAG_OPERATION_ATTRIBUTES);
  rc |= put_str(out, TAG_CHARSET, "attributes-charset", "utf-8");
  rc |= put_str(out, TAG_NATURAL_LANGUAGE, "attributes-natural-language", "en-us");
  rc |= put_str(out, TAG_URI, "printer-uri", uri);
  rc |= put_str(out, TAG_NAME_WITHOUT_LANGUAGE, "requesting-user-name", user);
  rc |= put_str(out, TAG_NAME_WITHOUT_LANGUAGE, "job-name", job);
  rc |= put_str(out, TAG_MIME_MEDIA_TYPE, "document-format", "image/pwg-raster");
  /* RFC 8011 4.2.1.1: job-impressions is an operation attribute of Print-Job. */
  rc |= put_int(out, TAG_INTEGER, "job-impressions", impressions);
  bpc_buf_u8(out, TAG_JOB_ATTRIBUTES);
  rc |= put_str(out, TAG_KEYWORD, "media", media);
  rc |= put_str(out, TAG_OCTET_STRING, "brady-job-id", jobId);
  rc |= put_int(out, TAG_INTEGER, "copies", copies);
  if (hasSpeed) {
    rc |= put_int(out, TAG_INTEGER, "print-speed", speed);
  }
  if (hasDarkness) {
    rc |= put_int(out, TAG_INTEGER, "print-darkness", darkness);
  }
  if (hasFinishings) {
    rc |= put_int(out, TAG_ENUM, "finishings", finishings);
  }
  bpc_buf_u8(out, TAG_END_OF_ATTRIBUTES);
  /* The document data: a PWG Raster stream starts with its sync word. */
  bpc_buf_put(out, "RaS2", 4);

  free(uri);
  free(job);
  free(user);
  free(catalog);
  free(jobId);
  free(media);
  return rc != 0 || out->failed ? -1 : 0;
}

static void set_u32(uint8_t *h, size_t off, uint32_t v) {
  h[off] = (uint8_t)(v >> 24);
  h[off + 1] = (uint8_t)(v >> 16);
  h[off + 2] = (uint8_t)(v >> 8);
  h[off + 3] = (uint8_t)v;
}

/* Pixels to points (1/72 in), rounded. */
static uint32_t to_points(int pixels, int dpi) {
  return dpi > 0 && pixels > 0 ? (uint32_t)(((int64_t)pixels * 72 + dpi / 2) / dpi) : 0;
}

int bpc_encode_page_header(JNIEnv *env, jobject page, bpc_buf *out, int *width, int *height,
                           int *stride) {
  if (page == NULL) {
    return -1;
  }
  jint w = bpc_get_int(env, page, "getWidth");
  jint h = bpc_get_int(env, page, "getHeight");
  jint s = bpc_get_int(env, page, "getStride");
  jint dpiX = bpc_get_int(env, page, "getDpiX");
  jint dpiY = bpc_get_int(env, page, "getDpiY");
  jint copies = bpc_get_int(env, page, "getNumCopies");
  int hasCut;
  jint cut = get_boxed(env, page, "getCutMode", "()L" BPC_PKG "CutMode;", "getValue", &hasCut);
  char *quality = bpc_get_string(env, page, "getQuality");

  /* PrintQuality is 3 draft, 4 normal, 5 high, 0 the printer's default. Photo is high quality
     with the content marked as a photo. */
  uint32_t printQuality = 0;
  int photo = 0;
  if (quality != NULL) {
    if (strcasecmp(quality, "Draft") == 0) {
      printQuality = 3;
    } else if (strcasecmp(quality, "Normal") == 0) {
      printQuality = 4;
    } else if (strcasecmp(quality, "High") == 0 || strcasecmp(quality, "Precision") == 0) {
      printQuality = 5;
    } else if (strcasecmp(quality, "Photo") == 0) {
      printQuality = 5;
      photo = 1;
    }
  }
  free(quality);

  uint8_t hdr[PWG_HEADER_SIZE];
  memset(hdr, 0, sizeof(hdr));
  memcpy(hdr, "PwgRaster", 9);
  if (photo) {
    memcpy(hdr + PWG_PRINT_CONTENT_OPTIMIZE, "photo", 5);
  }
  set_u32(hdr, PWG_CUT_MEDIA, (uint32_t)cut);
  set_u32(hdr, PWG_HW_RESOLUTION, (uint32_t)dpiX);
  set_u32(hdr, PWG_HW_RESOLUTION + 4, (uint32_t)dpiY);
  set_u32(hdr, PWG_NUM_COPIES, (uint32_t)copies);
  set_u32(hdr, PWG_PAGE_SIZE, to_points(w, dpiX));
  set_u32(hdr, PWG_PAGE_SIZE + 4, to_points(h, dpiY));
  set_u32(hdr, PWG_WIDTH, (uint32_t)w);
  set_u32(hdr, PWG_HEIGHT, (uint32_t)h);
  set_u32(hdr, PWG_BITS_PER_COLOR, 8);
  set_u32(hdr, PWG_BITS_PER_PIXEL, 24);
  set_u32(hdr, PWG_BYTES_PER_LINE, (uint32_t)w * 3);
  set_u32(hdr, PWG_COLOR_SPACE, PWG_CSPACE_SRGB);
  set_u32(hdr, PWG_NUM_COLORS, 3);
  set_u32(hdr, PWG_CROSS_FEED_TRANSFORM, 1);
  set_u32(hdr, PWG_FEED_TRANSFORM, 1);
  set_u32(hdr, PWG_IMAGE_BOX_RIGHT, (uint32_t)w);
  set_u32(hdr, PWG_IMAGE_BOX_BOTTOM, (uint32_t)h);
  set_u32(hdr, PWG_PRINT_QUALITY, printQuality);
  bpc_buf_put(out, hdr, sizeof(hdr));

  if (width != NULL) {
    *width = w;
  }
  if (height != NULL) {
    *height = h;
  }
  if (stride != NULL) {
    *stride = s;
  }
  return out->failed ? -1 : 0;
}

/* One line in the PWG run-length scheme: n 0..127 repeats the next pixel n + 1 times, n 129..255
   is followed by 257 - n literal pixels. */
static void encode_line(const uint8_t *row, size_t width, bpc_buf *out) {
  size_t x = 0;
  while (x < width) {
    const uint8_t *p = row + x * 3;
    size_t run = 1;
    while (run < 128 && x + run < width && memcmp(p, p + run * 3, 3) == 0) {
      run++;
    }
    if (run > 1 || x + 1 == width) {
      bpc_buf_u8(out, (unsigned)(run - 1));
      bpc_buf_put(out, p, 3);
      x += run;
      continue;
    }
    /* Literal pixels up to the start of the next run of two or more. */
    size_t lit = 1;
    while (lit < 128 && x + lit < width &&
           !(x + lit + 1 < width && memcmp(p + lit * 3, p + (lit + 1) * 3, 3) == 0)) {
      lit++;
    }
    bpc_buf_u8(out, lit == 1 ? 0 : (unsigned)(257 - lit));
    bpc_buf_put(out, p, lit * 3);
    x += lit;
  }
}

int bpc_encode_band(const uint8_t *px, size_t len, int width, int stride, bpc_buf *out) {
  if (width <= 0 || stride < 0) {
    return -1;
  }
  size_t line = (size_t)width * 3;
  size_t step = stride != 0 ? (size_t)stride : line;
  if (step < line) {
    return -1;
  }
  /* The last line needs no padding after its pixels. */
  size_t lines = len < line ? 0 : (len - line) / step + 1;
  for (size_t y = 0; y < lines;) {
    const uint8_t *row = px + y * step;
    size_t repeat = 1;
    while (repeat < 256 && y + repeat < lines && memcmp(row, row + repeat * step, line) == 0) {
      repeat++;
    }
    bpc_buf_u8(out, (unsigned)(repeat - 1));
    encode_line(row, (size_t)width, out);
    y += repeat;
  }
  return out->failed ? -1 : 0;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
  jclass c = (*env)->FindClass(env, cls);
  if (c != NULL) {
    (*env)->ThrowNew(env, c, msg);
  }
}

JNIEXPORT jbyteArray JNICALL Java_com_bribelia_brady_1printing_1core_IppJobGenerator_nativeGenerate(
    JNIEnv *env, jclass cls, jobject jobOptions, jobject pageOptions, jbyteArray pixels) {
  (void)cls;
  if (jobOptions == NULL || pageOptions == NULL || pixels == NULL) {
    throw_new(env, "java/lang/NullPointerException", "job options, page options and pixels");
    return NULL;
  }
  bpc_buf b = {0};
  int width = 0, height = 0, stride = 0;
  if (bpc_encode_job_header(env, jobOptions, &b) != 0 ||
      bpc_encode_page_header(env, pageOptions, &b, &width, &height, &stride) != 0) {
    bpc_buf_free(&b);
    throw_new(env, "java/lang/IllegalStateException", "cannot encode the job header");
    return NULL;
  }
  size_t line = width > 0 ? (size_t)width * 3 : 0;
  size_t step = stride != 0 ? (size_t)stride : line;
  size_t need = height > 0 ? (size_t)(height - 1) * step + line : 0;
  size_t have = (size_t)(*env)->GetArrayLength(env, pixels);
  if (width <= 0 || stride < 0 || (stride != 0 && step < line) || have < need) {
    bpc_buf_free(&b);
    throw_new(env, "java/lang/IllegalArgumentException",
              "pixels do not hold height lines of width RGB pixels at the given stride");
    return NULL;
  }
  jbyte *px = (*env)->GetByteArrayElements(env, pixels, NULL);
  if (px == NULL) {
    bpc_buf_free(&b);
    return NULL;
  }
  int rc = bpc_encode_band((const uint8_t *)px, need, width, stride, &b);
  (*env)->ReleaseByteArrayElements(env, pixels, px, JNI_ABORT);
  jbyteArray result = NULL;
  if (rc != 0 || b.len > 0x7FFFFFFF) {
    throw_new(env, "java/lang/OutOfMemoryError", "IPP job too large");
  } else {
    result = (*env)->NewByteArray(env, (jsize)b.len);
    if (result != NULL) {
      (*env)->SetByteArrayRegion(env, result, 0, (jsize)b.len, (const jbyte *)b.data);
    }
  }
  bpc_buf_free(&b);
  return result;
}

JNIEXPORT jint JNICALL Java_com_bribelia_brady_1printing_1core_IppJobGenerator_nativeWriteJobHeader(
    JNIEnv *env, jclass cls, jobject stream, jobject jobOptions) {
  (void)cls;
  bpc_buf b = {0};
  int rc = bpc_encode_job_header(env, jobOptions, &b);
  if (rc == 0) {
    rc = bpc_stream_write(env, stream, b.data, b.len);
  }
  bpc_buf_free(&b);
  return rc;
}

JNIEXPORT jint JNICALL
Java_com_bribelia_brady_1printing_1core_IppJobGenerator_nativeWritePageHeader(
    JNIEnv *env, jclass cls, jobject stream, jobject pageOptions) {
  (void)cls;
  bpc_buf b = {0};
  int rc = bpc_encode_page_header(env, pageOptions, &b, NULL, NULL, NULL);
  if (rc == 0) {
    rc = bpc_stream_write(env, stream, b.data, b.len);
  }
  bpc_buf_free(&b);
  return rc;
}

int bpc_encode_band_array(JNIEnv *env, jbyteArray pixels, int width, int stride, bpc_buf *out) {
  jsize n = (*env)->GetArrayLength(env, pixels);
  jbyte *px = (*env)->GetByteArrayElements(env, pixels, NULL);
  if (px == NULL) {
    (*env)->ExceptionClear(env);
    return -1;
  }
  int rc = bpc_encode_band((const uint8_t *)px, (size_t)n, width, stride, out);
  (*env)->ReleaseByteArrayElements(env, pixels, px, JNI_ABORT);
  return rc;
}

JNIEXPORT jint JNICALL Java_com_bribelia_brady_1printing_1core_IppJobGenerator_nativeWritePageBand(
    JNIEnv *env, jclass cls, jobject stream, jbyteArray pixels, jint width, jint stride) {
  (void)cls;
  if (pixels == NULL) {
    return -1;
  }
  bpc_buf b = {0};
  int rc = bpc_encode_band_array(env, pixels, width, stride, &b);
  if (rc == 0) {
    rc = bpc_stream_write(env, stream, b.data, b.len);
  }
  bpc_buf_free(&b);
  return rc;
}
