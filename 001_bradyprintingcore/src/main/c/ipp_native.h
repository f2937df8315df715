/*
 * Shared helpers of the brady_printing_core_jni library: a growable byte buffer, the IPP
 * (RFC 8010) and PWG Raster (PWG 5102.4) encoders, and the bridges to java.io streams.
 */
#ifndef BPC_IPP_NATIVE_H
#define BPC_IPP_NATIVE_H

#include <jni.h>
#include <stddef.h>
#include <stdint.h>

#define BPC_PKG "com/bribelia/brady_printing_core/"

/* A growable byte buffer. Once an allocation fails, failed stays set and later puts do nothing. */
typedef struct {
  uint8_t *data;
  size_t len;
  size_t cap;
  int failed;
} bpc_buf;

void bpc_buf_put(bpc_buf *b, const void *p, size_t n);
void bpc_buf_u8(bpc_buf *b, unsigned v);
void bpc_buf_u16(bpc_buf *b, unsigned v);
void bpc_buf_u32(bpc_buf *b, uint32_t v);
void bpc_buf_free(bpc_buf *b);

/* Real UTF-8 bytes of a Java string (malloc'd, NUL-terminated), or NULL for a null string. */
char *bpc_utf8(JNIEnv *env, jstring s);
/* A Java string decoded from the bytes with the given charset name. */
jstring bpc_new_string(JNIEnv *env, const void *p, size_t n, const char *charset);
/* Calls a no-argument getter that returns a String and gives its UTF-8 bytes (see bpc_utf8). */
char *bpc_get_string(JNIEnv *env, jobject obj, const char *getter);
jint bpc_get_int(JNIEnv *env, jobject obj, const char *getter);
/* Calls a getter returning the given object type; NULL when the value is null. */
jobject bpc_get_object(JNIEnv *env, jobject obj, const char *getter, const char *sig);

/* OutputStream.write of the bytes; on a thrown exception it is cleared and -1 returned. */
int bpc_stream_write(JNIEnv *env, jobject stream, const void *p, size_t n);

/* The IPP Print-Job request up to and including end-of-attributes, then the "RaS2" sync word. */
int bpc_encode_job_header(JNIEnv *env, jobject jobConfig, bpc_buf *out);
/* One 1796-byte PWG page header. width/height/stride (may be NULL) receive the page geometry. */
int bpc_encode_page_header(JNIEnv *env, jobject pageConfig, bpc_buf *out, int *width,
                           int *height, int *stride);
/* PWG-compressed lines of 24-bit RGB pixels; stride 0 means width * 3. */
int bpc_encode_band(const uint8_t *px, size_t len, int width, int stride, bpc_buf *out);
/* The same, for the pixels of a Java byte array. */
int bpc_encode_band_array(JNIEnv *env, jbyteArray pixels, int width, int stride, bpc_buf *out);

#endif
