/*
 * Stand-in for the vendor video libraries (liveclientjni, ffmpeg_jni): what both stand-in libraries share.
 * They fetch their streams from the stand-in device (stubs/standin/device/Streams.java) on loopback:
 * the request and the SVF1 records it answers with are described there.
 */
#ifndef SVF_H
#define SVF_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <time.h>

#define SVF_HDR 40
#define SVF_MAX_PAYLOAD (4 * 1024 * 1024)

#define SVF_VIDEO 1
#define SVF_AUDIO 2
#define SVF_STATUS 3

/* One record as it arrives; payload points into the reader's buffer. */
typedef struct {
	int kind, sub, iframe, format, width, height;
	uint32_t len, ts;
	char time[20];
	unsigned char *payload;
	unsigned char head[SVF_HDR];
} svf_rec;

/* Reads records from a socket a piece at a time (the socket may be polled together with others). */
typedef struct {
	int fd;
	int hgot;
	uint32_t pgot;
	unsigned char *buf;
	uint32_t cap;
	svf_rec rec;
} svf_reader;

void svf_reader_init(svf_reader *r, int fd);
void svf_reader_free(svf_reader *r);
/* 1: r->rec holds a whole record (call again for the next), 0: more bytes needed, -1: closed or broken. */
int svf_read(svf_reader *r);
/* Writes a record (header and payload) to f; 0 on success. */
int svf_write(FILE *f, int kind, int sub, int iframe, int format, int w, int h, const void *payload, uint32_t len,
		uint32_t ts, const char *time);
/* Reads the next record of a file; 1 read, 0 end, -1 broken. payload is malloc'd (caller frees). */
int svf_fread(FILE *f, svf_rec *rec, unsigned char **payload);

/* Splits rtsp://host[:port]/path; port defaults to 80 (the device's web port). 0 on success. */
int svf_parse_url(const char *url, char *host, size_t hostlen, int *port, const char **path);
/* Connects with a timeout; the socket or -1. */
int svf_connect(const char *host, int port, int timeout_ms);
int svf_send_all(int fd, const void *buf, size_t len);
/* Reads the reply head ("<proto> <code> <text>", headers, blank line); the code, or -1. */
int svf_read_reply(int fd, int timeout_ms);
/* Sends "SET_PARAMETER * RTSP/1.0" with body; 0 on success. lock guards the socket's writes. */
int svf_send_param(int fd, pthread_mutex_t *lock, int *cseq, const char *body);
void svf_base64(const char *in, char *out, size_t outlen);

/* Six numbers of a date-time in any punctuation ("2024/01/02 10:00:00", "2024 01 02 10 00 00", "20240102100000")
 * as seconds with the wall-clock time taken as UTC (the "local-as-UTC" seconds the Java side uses); -1 if none. */
long svf_wall_seconds(const char *s);
void svf_format14(long secs, char *out);
void svf_format_time(long secs, char *out);

/* Calls that leave no pending exception behind. */
void svf_clear(JNIEnv *env);
void svf_set_string(JNIEnv *env, jobject obj, jfieldID f, const char *value);
/* A String field as UTF-8 into out ("" when null). */
void svf_get_string(JNIEnv *env, jobject obj, const char *name, char *out, size_t outlen);
int svf_get_int(JNIEnv *env, jobject obj, const char *name, int dflt);
void svf_sleep_ms(int ms);
/* Joins a thread, waiting at most timeout_ms; 0 when it ended. */
int svf_join(pthread_t th, int timeout_ms);

/* In libffmpeg_jni.so only (ffmpeg_jni.c), shared by DecoderJNILib and PBJNILib. */
extern JavaVM *ffm_vm;
/* Learns from a 1x1 android.graphics.Bitmap which byte of a 32-bit pixel copyPixelsFromBuffer reads as
 * red, green, blue and alpha; call on a Java thread (it looks the class up through the caller's loader). */
void ffm_detect_pixel_order(JNIEnv *env);
/* RGB24 -> 32-bit pixels in that order (alpha 0xFF); nearest-neighbour scaled from sw x sh to dw x dh. */
void ffm_rgb_to_pixels(const unsigned char *rgb, int sw, int sh, unsigned char *out, int dw, int dh);
/* Writes a baseline JPEG of RGB24 pixels; 0 on success. */
int ffm_write_jpeg(const char *path, const unsigned char *rgb, int w, int h, int quality);

#endif
