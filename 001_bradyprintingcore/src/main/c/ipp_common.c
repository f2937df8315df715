/* Byte buffer and Java bridge helpers shared by the library's native methods. */
#include <stdlib.h>
#include <string.h>

#include "ipp_native.h"

#define BPC_WRITE_BLOCK 65536

void bpc_buf_put(bpc_buf *b, const void *p, size_t n) {
  if (b->failed || n == 0) {
    return;
  }
  if (b->len + n > b->cap) {
    size_t cap = b->cap ? b->cap : 256;
    while (cap < b->len + n) {
      cap *= 2;
    }
    uint8_t *data = realloc(b->data, cap);
    if (data == NULL) {
      b->failed = 1;
      return;
    }
    b->data = data;
    b->cap = cap;
  }
  memcpy(b->data + b->len, p, n);
  b->len += n;
}

void bpc_buf_u8(bpc_buf *b, unsigned v) {
  uint8_t c = (uint8_t)v;
  bpc_buf_put(b, &c, 1);
}

void bpc_buf_u16(bpc_buf *b, unsigned v) {
  uint8_t c[2] = {(uint8_t)(v >> 8), (uint8_t)v};
  bpc_buf_put(b, c, 2);
}

void bpc_buf_u32(bpc_buf *b, uint32_t v) {
  uint8_t c[4] = {(uint8_t)(v >> 24), (uint8_t)(v >> 16), (uint8_t)(v >> 8), (uint8_t)v};
  bpc_buf_put(b, c, 4);
}

void bpc_buf_free(bpc_buf *b) {
  free(b->data);
  memset(b, 0, sizeof(*b));
}

char *bpc_utf8(JNIEnv *env, jstring s) {
  if (s == NULL) {
    return NULL;
  }
  /* GetStringUTFChars gives modified UTF-8, which differs from UTF-8 outside the BMP. */
  jclass cls = (*env)->GetObjectClass(env, s);
  jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
  jstring charset = (*env)->NewStringUTF(env, "UTF-8");
  jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, charset);
  (*env)->DeleteLocalRef(env, charset);
  (*env)->DeleteLocalRef(env, cls);
  if ((*env)->ExceptionCheck(env) || bytes == NULL) {
    (*env)->ExceptionClear(env);
    return NULL;
  }
  jsize n = (*env)->GetArrayLength(env, bytes);
  char *r = malloc((size_t)n + 1);
  if (r != NULL) {
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)r);
    r[n] = '\0';
  }
  (*env)->DeleteLocalRef(env, bytes);
  return r;
}

jstring bpc_new_string(JNIEnv *env, const void *p, size_t n, const char *charset) {
  jclass cls = (*env)->FindClass(env, "java/lang/String");
  jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
  jbyteArray bytes = (*env)->NewByteArray(env, (jsize)n);
  if (bytes == NULL) {
    return NULL;
  }
  (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)n, (const jbyte *)p);
  jstring cs = (*env)->NewStringUTF(env, charset);
  jstring r = (jstring)(*env)->NewObject(env, cls, ctor, bytes, cs);
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionClear(env);
    r = NULL;
  }
  (*env)->DeleteLocalRef(env, cs);
  (*env)->DeleteLocalRef(env, bytes);
  (*env)->DeleteLocalRef(env, cls);
  return r;
}

jobject bpc_get_object(JNIEnv *env, jobject obj, const char *getter, const char *sig) {
  jclass cls = (*env)->GetObjectClass(env, obj);
  jmethodID m = (*env)->GetMethodID(env, cls, getter, sig);
  (*env)->DeleteLocalRef(env, cls);
  jobject r = m == NULL ? NULL : (*env)->CallObjectMethod(env, obj, m);
  /* The getters are plain reads; should one throw, it reads as null. */
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionClear(env);
    return NULL;
  }
  return r;
}

char *bpc_get_string(JNIEnv *env, jobject obj, const char *getter) {
  jstring s = (jstring)bpc_get_object(env, obj, getter, "()Ljava/lang/String;");
  char *r = bpc_utf8(env, s);
  if (s != NULL) {
    (*env)->DeleteLocalRef(env, s);
  }
  return r;
}

jint bpc_get_int(JNIEnv *env, jobject obj, const char *getter) {
  jclass cls = (*env)->GetObjectClass(env, obj);
  jmethodID m = (*env)->GetMethodID(env, cls, getter, "()I");
  (*env)->DeleteLocalRef(env, cls);
  jint r = m == NULL ? 0 : (*env)->CallIntMethod(env, obj, m);
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionClear(env);
    return 0;
  }
  return r;
}

int bpc_stream_write(JNIEnv *env, jobject stream, const void *p, size_t n) {
  if (stream == NULL) {
    return -1;
  }
  if (n == 0) {
    return 0;
  }
  jclass cls = (*env)->GetObjectClass(env, stream);
  jmethodID write = (*env)->GetMethodID(env, cls, "write", "([BII)V");
  (*env)->DeleteLocalRef(env, cls);
  if (write == NULL) {
    (*env)->ExceptionClear(env);
    return -1;
  }
  size_t block = n < BPC_WRITE_BLOCK ? n : BPC_WRITE_BLOCK;
  jbyteArray arr = (*env)->NewByteArray(env, (jsize)block);
  if (arr == NULL) {
    (*env)->ExceptionClear(env);
    return -1;
  }
  const uint8_t *src = p;
  int rc = 0;
  while (n > 0) {
    jsize k = (jsize)(n < block ? n : block);
    (*env)->SetByteArrayRegion(env, arr, 0, k, (const jbyte *)src);
    (*env)->CallVoidMethod(env, stream, write, arr, 0, k);
    if ((*env)->ExceptionCheck(env)) {
      (*env)->ExceptionClear(env);
      rc = -1;
      break;
    }
    src += k;
    n -= (size_t)k;
  }
  (*env)->DeleteLocalRef(env, arr);
  return rc;
}
