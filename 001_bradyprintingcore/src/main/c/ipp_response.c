/*
 * IppHttpResponseReader's native methods: an HTTP/1.1 response (RFC 9112) read from an
 * InputStream, its body decoded by Content-Length, chunked coding or end of stream, and the IPP
 * response message in it (RFC 8010 3.1.1) parsed into an IppResponse.
 */
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include "ipp_native.h"

#define READ_BLOCK 4096
/* A line longer than this is not HTTP. */
#define MAX_LINE 65536
#define TAG_OPERATION_ATTRIBUTES 0x01
#define TAG_END_OF_ATTRIBUTES 0x03
#define TAG_TEXT_WITH_LANGUAGE 0x35
#define TAG_TEXT_WITHOUT_LANGUAGE 0x41

enum { R_EXCEPTION = -1, R_EOF = 0, R_OK = 1, R_BAD = 2 };

typedef struct {
  JNIEnv *env;
  jobject in;
  jmethodID read;
  jbyteArray block;
  bpc_buf data; /* bytes read so far */
  size_t pos;   /* the first byte not yet consumed */
} reader;

/* Reads one more block: R_OK, R_EOF or R_EXCEPTION (left pending for the caller). */
static int fill(reader *r) {
  JNIEnv *env = r->env;
  for (;;) {
    jint n = (*env)->CallIntMethod(env, r->in, r->read, r->block, 0, READ_BLOCK);
    if ((*env)->ExceptionCheck(env)) {
      return R_EXCEPTION;
    }
    if (n < 0) {
      return R_EOF;
    }
    if (n > 0) {
      uint8_t tmp[READ_BLOCK];
      (*env)->GetByteArrayRegion(env, r->block, 0, n, (jbyte *)tmp);
      bpc_buf_put(&r->data, tmp, (size_t)n);
      return r->data.failed ? R_EXCEPTION : R_OK;
    }
  }
}

/* Makes n unread bytes available. */
static int need(reader *r, size_t n) {
  while (r->data.len - r->pos < n) {
    int rc = fill(r);
    if (rc != R_OK) {
      return rc;
    }
  }
  return R_OK;
}

/* The next line without its CR LF, as a malloc'd string in *line. */
static int read_line(reader *r, char **line) {
  size_t scanned = r->pos;
  for (;;) {
    uint8_t *nl =
        scanned < r->data.len ? memchr(r->data.data + scanned, '\n', r->data.len - scanned) : NULL;
    if (nl != NULL) {
      size_t end = (size_t)(nl - r->data.data);
      size_t len = end - r->pos;
      if (len > 0 && r->data.data[end - 1] == '\r') {
        len--;
      }
      *line = malloc(len + 1);
      if (*line == NULL) {
        return R_BAD;
      }
      memcpy(*line, r->data.data + r->pos, len);
      (*line)[len] = '\0';
      r->pos = end + 1;
      return R_OK;
    }
    scanned = r->data.len;
    if (scanned - r->pos > MAX_LINE) {
      return R_BAD;
    }
    int rc = fill(r);
    if (rc != R_OK) {
      return rc;
    }
  }
}

/* The value of the header named name (case-insensitive), without leading blanks, or NULL. */
static const char *header_value(const char *line, const char *name) {
  size_t n = strlen(name);
  if (strncasecmp(line, name, n) != 0 || line[n] != ':') {
    return NULL;
  }
  const char *v = line + n + 1;
  while (*v == ' ' || *v == '\t') {
    v++;
  }
  return v;
}

static int contains_chunked(const char *v) {
  for (; *v != '\0'; v++) {
    if (strncasecmp(v, "chunked", 7) == 0) {
      return 1;
    }
  }
  return 0;
}

/* "HTTP/x.y NNN reason": the code, or -1 when the line is not a status line. */
static int parse_status_line(const char *s) {
  if (strncmp(s, "HTTP/", 5) != 0 || s[5] < '0' || s[5] > '9' || s[6] != '.' || s[7] < '0' ||
      s[7] > '9' || s[8] != ' ') {
    return -1;
  }
  int code = 0;
  for (int i = 9; i < 12; i++) {
    if (s[i] < '0' || s[i] > '9') {
      return -1;
    }
    code = code * 10 + (s[i] - '0');
  }
  return s[12] == '\0' || s[12] == ' ' ? code : -1;
}

static unsigned u16(const uint8_t *p) {
  return (unsigned)p[0] << 8 | p[1];
}

/* Parses an IPP response message: 0 when well formed, with its status code and the operation
   attribute status-message (text with or without language), or -1. */
static int parse_ipp(const uint8_t *p, size_t n, int *status, const uint8_t **msg,
                     size_t *msgLen) {
  *msg = NULL;
  *msgLen = 0;
  if (n < 9 || p[0] < 1 || p[0] > 2) {
    return -1;
  }
  *status = (int)u16(p + 2);
  size_t i = 8;
  unsigned group = 0;
  for (;;) {
    if (i >= n) {
      return -1;
    }
    unsigned tag = p[i++];
    if (tag == TAG_END_OF_ATTRIBUTES) {
      return 0;
    }
    if (tag < 0x10) {
      group = tag;
      continue;
    }
    if (group == 0 || i + 2 > n) {
      return -1;
    }
    size_t nameLen = u16(p + i);
    const uint8_t *name = p + i + 2;
    i += 2 + nameLen;
    if (i + 2 > n) {
      return -1;
    }
    size_t valueLen = u16(p + i);
    const uint8_t *value = p + i + 2;
    i += 2 + valueLen;
    if (i > n) {
      return -1;
    }
    if (group == TAG_OPERATION_ATTRIBUTES && *msg == NULL && nameLen == 14 &&
        memcmp(name, "status-message", 14) == 0) {
      if (tag == TAG_TEXT_WITHOUT_LANGUAGE) {
        *msg = value;
        *msgLen = valueLen;
      } else if (tag == TAG_TEXT_WITH_LANGUAGE && valueLen >= 4) {
        size_t lang = u16(value);
        if (lang + 4 <= valueLen && u16(value + 2 + lang) + lang + 4 <= valueLen) {
          *msg = value + 4 + lang;
          *msgLen = u16(value + 2 + lang);
        }
      }
    }
  }
}

static void call_setter(JNIEnv *env, jobject obj, const char *name, const char *sig, jvalue v) {
  jclass cls = (*env)->GetObjectClass(env, obj);
  jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
  (*env)->DeleteLocalRef(env, cls);
  if (m != NULL) {
    (*env)->CallVoidMethodA(env, obj, m, &v);
    if ((*env)->ExceptionCheck(env)) {
      (*env)->ExceptionClear(env);
    }
  }
}

static void set_object(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject o) {
  jvalue v;
  v.l = o;
  call_setter(env, obj, name, sig, v);
  if (o != NULL) {
    (*env)->DeleteLocalRef(env, o);
  }
}

static void set_int(JNIEnv *env, jobject obj, const char *name, jint i) {
  jvalue v;
  v.i = i;
  call_setter(env, obj, name, "(I)V", v);
}

static void set_status(JNIEnv *env, jobject resp, const char *name) {
  jclass cls = (*env)->FindClass(env, BPC_PKG "IppResponseStatus");
  if (cls == NULL) {
    return;
  }
  jfieldID f = (*env)->GetStaticFieldID(env, cls, name, "L" BPC_PKG "IppResponseStatus;");
  jobject value = f == NULL ? NULL : (*env)->GetStaticObjectField(env, cls, f);
  (*env)->DeleteLocalRef(env, cls);
  set_object(env, resp, "setStatus", "(L" BPC_PKG "IppResponseStatus;)V", value);
}

static jobject new_response(JNIEnv *env) {
  jclass cls = (*env)->FindClass(env, BPC_PKG "IppResponse");
  if (cls == NULL) {
    return NULL;
  }
  jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
  jobject r = ctor == NULL ? NULL : (*env)->NewObject(env, cls, ctor);
  (*env)->DeleteLocalRef(env, cls);
  return r;
}

/* Sets the IPP fields and the status from the body. */
static void set_ipp(JNIEnv *env, jobject resp, const uint8_t *body, size_t n) {
  int status = 0;
  const uint8_t *msg;
  size_t msgLen;
  if (parse_ipp(body, n, &status, &msg, &msgLen) != 0) {
    set_status(env, resp, "PARSE_ERROR");
    return;
  }
  set_int(env, resp, "setIppStatusCode", status);
  if (msg != NULL) {
    set_object(env, resp, "setIppStatusDescription", "(Ljava/lang/String;)V",
               bpc_new_string(env, msg, msgLen, "UTF-8"));
  }
  set_status(env, resp, "SUCCESS");
}

/* Reads the body: R_OK, R_BAD, R_EOF (ended too soon) or R_EXCEPTION. */
static int read_body(reader *r, int chunked, long long contentLength, bpc_buf *body) {
  if (chunked) {
    for (;;) {
      char *line = NULL;
      int rc = read_line(r, &line);
      if (rc != R_OK) {
        return rc;
      }
      char *end;
      unsigned long long size = strtoull(line, &end, 16);
      int bad = end == line || (*end != '\0' && *end != ';' && *end != ' ' && *end != '\t');
      free(line);
      if (bad) {
        return R_BAD;
      }
      if (size == 0) {
        /* Trailer fields up to the empty line. */
        do {
          rc = read_line(r, &line);
          if (rc != R_OK) {
            return rc;
          }
          bad = line[0] != '\0';
          free(line);
        } while (bad);
        return R_OK;
      }
      if ((rc = need(r, (size_t)size)) != R_OK) {
        return rc;
      }
      bpc_buf_put(body, r->data.data + r->pos, (size_t)size);
      r->pos += (size_t)size;
      if ((rc = read_line(r, &line)) != R_OK) {
        return rc;
      }
      bad = line[0] != '\0';
      free(line);
      if (bad) {
        return R_BAD;
      }
    }
  }
  if (contentLength >= 0) {
    int rc = need(r, (size_t)contentLength);
    if (rc != R_OK) {
      return rc;
    }
    bpc_buf_put(body, r->data.data + r->pos, (size_t)contentLength);
    r->pos += (size_t)contentLength;
    return R_OK;
  }
  /* Neither: the body runs to the end of the stream. */
  int rc;
  while ((rc = fill(r)) == R_OK) {
  }
  if (rc != R_EOF) {
    return rc;
  }
  bpc_buf_put(body, r->data.data + r->pos, r->data.len - r->pos);
  r->pos = r->data.len;
  return R_OK;
}

JNIEXPORT jobject JNICALL Java_com_bribelia_brady_1printing_1core_IppHttpResponseReader_nativeRead(
    JNIEnv *env, jclass cls, jobject in) {
  (void)cls;
  jobject resp = new_response(env);
  if (resp == NULL) {
    return NULL;
  }
  if (in == NULL) {
    set_status(env, resp, "PARSE_ERROR");
    return resp;
  }
  reader r = {0};
  r.env = env;
  r.in = in;
  jclass inCls = (*env)->GetObjectClass(env, in);
  r.read = (*env)->GetMethodID(env, inCls, "read", "([BII)I");
  (*env)->DeleteLocalRef(env, inCls);
  r.block = (*env)->NewByteArray(env, READ_BLOCK);
  if (r.read == NULL || r.block == NULL) {
    return NULL;
  }

  bpc_buf headers = {0};
  bpc_buf body = {0};
  char *statusLine = NULL;
  int code = -1;
  int chunked = 0;
  long long contentLength = -1;
  int rc;
  /* Interim 1xx responses come before the final one and have no body. */
  do {
    free(statusLine);
    statusLine = NULL;
    bpc_buf_free(&headers);
    chunked = 0;
    contentLength = -1;
    rc = read_line(&r, &statusLine);
    if (rc != R_OK) {
      break;
    }
    code = parse_status_line(statusLine);
    if (code < 0) {
      rc = R_BAD;
      break;
    }
    for (;;) {
      char *line = NULL;
      rc = read_line(&r, &line);
      if (rc != R_OK) {
        break;
      }
      if (line[0] == '\0') {
        free(line);
        break;
      }
      const char *v;
      if ((v = header_value(line, "Content-Length")) != NULL) {
        char *end;
        contentLength = strtoll(v, &end, 10);
        if (end == v || contentLength < 0) {
          rc = R_BAD;
        }
      } else if ((v = header_value(line, "Transfer-Encoding")) != NULL) {
        chunked = contains_chunked(v);
      }
      if (headers.len > 0) {
        bpc_buf_put(&headers, "\r\n", 2);
      }
      bpc_buf_put(&headers, line, strlen(line));
      free(line);
      if (rc != R_OK) {
        break;
      }
    }
  } while (rc == R_OK && code >= 100 && code < 200);

  if (rc == R_OK) {
    rc = read_body(&r, chunked, contentLength, &body);
  }
  if (rc == R_EXCEPTION) {
    /* An IOException of the stream goes on to the caller. */
    if (!(*env)->ExceptionCheck(env)) {
      (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "IPP response");
    }
    resp = NULL;
  } else if (rc == R_EOF && r.data.len == 0) {
    /* Nothing came: the response keeps its NO_RESPONSE status. */
  } else {
    if (statusLine != NULL && code >= 0) {
      set_object(env, resp, "setHttpStatusLine", "(Ljava/lang/String;)V",
                 bpc_new_string(env, statusLine, strlen(statusLine), "ISO-8859-1"));
      set_int(env, resp, "setHttpStatusCode", code);
      set_object(env, resp, "setHttpHeaders", "(Ljava/lang/String;)V",
                 bpc_new_string(env, headers.data, headers.len, "ISO-8859-1"));
    }
    if (rc != R_OK) {
      set_status(env, resp, "PARSE_ERROR");
    } else {
      jbyteArray arr = (*env)->NewByteArray(env, (jsize)body.len);
      if (arr != NULL) {
        (*env)->SetByteArrayRegion(env, arr, 0, (jsize)body.len, (const jbyte *)body.data);
      }
      set_object(env, resp, "setBody", "([B)V", arr);
      set_ipp(env, resp, body.data, body.len);
    }
  }
  free(statusLine);
  bpc_buf_free(&headers);
  bpc_buf_free(&body);
  bpc_buf_free(&r.data);
  (*env)->DeleteLocalRef(env, r.block);
  return resp;
}

JNIEXPORT jobject JNICALL
Java_com_bribelia_brady_1printing_1core_IppHttpResponseReader_nativeParseIppBody(
    JNIEnv *env, jclass cls, jstring statusLine, jint statusCode, jbyteArray body) {
  (void)cls;
  jobject resp = new_response(env);
  if (resp == NULL) {
    return NULL;
  }
  jvalue line;
  line.l = statusLine;
  call_setter(env, resp, "setHttpStatusLine", "(Ljava/lang/String;)V", line);
  set_int(env, resp, "setHttpStatusCode", statusCode);
  if (body == NULL) {
    set_status(env, resp, "PARSE_ERROR");
    return resp;
  }
  jvalue b;
  b.l = body;
  call_setter(env, resp, "setBody", "([B)V", b);
  jsize n = (*env)->GetArrayLength(env, body);
  jbyte *p = (*env)->GetByteArrayElements(env, body, NULL);
  if (p == NULL) {
    return NULL;
  }
  set_ipp(env, resp, (const uint8_t *)p, (size_t)n);
  (*env)->ReleaseByteArrayElements(env, body, p, JNI_ABORT);
  return resp;
}
