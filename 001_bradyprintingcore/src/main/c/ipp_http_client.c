/*
 * IppHttpClient's native object: an HTTP/1.1 POST with chunked transfer coding (RFC 9112 7.1)
 * whose chunks are the IPP job header, the PWG page headers and the compressed page bands.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "ipp_native.h"

/* The resource of IppJobConfig's default printer URI, ipp://localhost/ipp/print. */
#define IPP_RESOURCE "/ipp/print"
#define IPP_DEFAULT_HOST "localhost"

typedef struct {
  jobject stream; /* global reference; the Java object owns the stream itself */
  char *host;     /* the Host header's value */
} ipp_http_client;

static ipp_http_client *from_handle(jlong handle) {
  return (ipp_http_client *)(intptr_t)handle;
}

static jlong create(JNIEnv *env, jobject stream, jstring hostName, jint port) {
  ipp_http_client *c = calloc(1, sizeof(*c));
  if (c == NULL) {
    return 0;
  }
  if (stream != NULL) {
    c->stream = (*env)->NewGlobalRef(env, stream);
  }
  char *host = bpc_utf8(env, hostName);
  const char *name = host != NULL && host[0] != '\0' ? host : IPP_DEFAULT_HOST;
  size_t n = strlen(name) + 16;
  c->host = malloc(n);
  if (c->host != NULL) {
    /* An IPv6 literal goes in brackets (RFC 3986 3.2.2). */
    int v6 = strchr(name, ':') != NULL && name[0] != '[';
    if (host != NULL && port > 0) {
      snprintf(c->host, n, v6 ? "[%s]:%d" : "%s:%d", name, (int)port);
    } else {
      snprintf(c->host, n, v6 ? "[%s]" : "%s", name);
    }
  }
  free(host);
  return (jlong)(intptr_t)c;
}

/* One chunk: its size in hex, CRLF, the data, CRLF. Empty data writes nothing, since a chunk of
   size 0 ends the body. */
static int write_chunk(JNIEnv *env, ipp_http_client *c, const bpc_buf *data) {
  if (data->failed) {
    return -1;
  }
  if (data->len == 0) {
    return 0;
  }
  char size[24];
  int n = snprintf(size, sizeof(size), "%zx\r\n", data->len);
  bpc_buf chunk = {0};
  bpc_buf_put(&chunk, size, (size_t)n);
  bpc_buf_put(&chunk, data->data, data->len);
  bpc_buf_put(&chunk, "\r\n", 2);
  int rc = chunk.failed ? -1 : bpc_stream_write(env, c->stream, chunk.data, chunk.len);
  bpc_buf_free(&chunk);
  return rc;
}

JNIEXPORT jlong JNICALL Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeCreate(
    JNIEnv *env, jobject self, jobject stream) {
  (void)self;
  return create(env, stream, NULL, 0);
}

JNIEXPORT jlong JNICALL Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeCreateWithHost(
    JNIEnv *env, jobject self, jobject stream, jstring hostName, jint port) {
  (void)self;
  return create(env, stream, hostName, port);
}

JNIEXPORT void JNICALL Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeDestroy(
    JNIEnv *env, jobject self, jlong handle) {
  (void)self;
  ipp_http_client *c = from_handle(handle);
  if (c == NULL) {
    return;
  }
  if (c->stream != NULL) {
    (*env)->DeleteGlobalRef(env, c->stream);
  }
  free(c->host);
  free(c);
}

JNIEXPORT jint JNICALL
Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeWriteChunkedHttpRequestHeader(
    JNIEnv *env, jobject self, jlong handle) {
  (void)self;
  ipp_http_client *c = from_handle(handle);
  if (c == NULL || c->host == NULL) {
    return -1;
  }
  bpc_buf b = {0};
  const char *lines[] = {"POST " IPP_RESOURCE " HTTP/1.1\r\nHost: ", c->host,
                         "\r\nContent-Type: application/ipp\r\n"
                         "Transfer-Encoding: chunked\r\n\r\n"};
  for (size_t i = 0; i < sizeof(lines) / sizeof(lines[0]); i++) {
    bpc_buf_put(&b, lines[i], strlen(lines[i]));
  }
  int rc = b.failed ? -1 : bpc_stream_write(env, c->stream, b.data, b.len);
  bpc_buf_free(&b);
  return rc;
}

JNIEXPORT jint JNICALL
Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeWriteJobHeaderChunk(
    JNIEnv *env, jobject self, jlong handle, jobject jobOptions) {
  (void)self;
  ipp_http_client *c = from_handle(handle);
  if (c == NULL) {
    return -1;
  }
  bpc_buf b = {0};
  int rc = bpc_encode_job_header(env, jobOptions, &b);
  if (rc == 0) {
    rc = write_chunk(env, c, &b);
  }
  bpc_buf_free(&b);
  return rc;
}

JNIEXPORT jint JNICALL
Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeWritePageHeaderChunk(
    JNIEnv *env, jobject self, jlong handle, jobject pageOptions) {
  (void)self;
  ipp_http_client *c = from_handle(handle);
  if (c == NULL) {
    return -1;
  }
  bpc_buf b = {0};
  int rc = bpc_encode_page_header(env, pageOptions, &b, NULL, NULL, NULL);
  if (rc == 0) {
    rc = write_chunk(env, c, &b);
  }
  bpc_buf_free(&b);
  return rc;
}

JNIEXPORT jint JNICALL
Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeWritePageBandChunk(
    JNIEnv *env, jobject self, jlong handle, jbyteArray pixels, jint width, jint stride) {
  (void)self;
  ipp_http_client *c = from_handle(handle);
  if (c == NULL || pixels == NULL) {
    return -1;
  }
  bpc_buf b = {0};
  int rc = bpc_encode_band_array(env, pixels, width, stride, &b);
  if (rc == 0) {
    rc = write_chunk(env, c, &b);
  }
  bpc_buf_free(&b);
  return rc;
}

JNIEXPORT jint JNICALL
Java_com_bribelia_brady_1printing_1core_IppHttpClient_nativeWriteChunkedHttpRequestFooter(
    JNIEnv *env, jobject self, jlong handle) {
  (void)self;
  ipp_http_client *c = from_handle(handle);
  if (c == NULL) {
    return -1;
  }
  /* The last chunk and the empty trailer. */
  return bpc_stream_write(env, c->stream, "0\r\n\r\n", 5);
}
