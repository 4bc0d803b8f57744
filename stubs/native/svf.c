/*
 * Stand-in for the vendor video libraries (liveclientjni, ffmpeg_jni): helpers both stand-ins share
 * (sockets, the SVF1 records of the stand-in device, times, JNI fields).
 */
#define _GNU_SOURCE
#include "svf.h"

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static uint32_t be32(const unsigned char *p)
{
	return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static void put32(unsigned char *p, uint32_t v)
{
	p[0] = v >> 24;
	p[1] = v >> 16;
	p[2] = v >> 8;
	p[3] = v;
}

/* Fills rec from its 40 header bytes; -1 when they are not a record header. */
static int parse_head(svf_rec *rec, const unsigned char *h)
{
	if (memcmp(h, "SVF1", 4) != 0)
		return -1;
	memcpy(rec->head, h, SVF_HDR);
	rec->kind = h[4];
	rec->sub = h[5];
	rec->iframe = h[6];
	rec->format = h[7];
	rec->width = (h[8] << 8) | h[9];
	rec->height = (h[10] << 8) | h[11];
	rec->len = be32(h + 12);
	rec->ts = be32(h + 16);
	memcpy(rec->time, h + 20, 19);
	rec->time[19] = 0;
	return rec->len > SVF_MAX_PAYLOAD ? -1 : 0;
}

void svf_reader_init(svf_reader *r, int fd)
{
	memset(r, 0, sizeof(*r));
	r->fd = fd;
}

void svf_reader_free(svf_reader *r)
{
	free(r->buf);
	r->buf = NULL;
	r->cap = 0;
}

int svf_read(svf_reader *r)
{
	if (r->fd < 0)
		return -1;
	/* a record was handed out last time: start the next one */
	if (r->hgot == SVF_HDR && r->pgot == r->rec.len) {
		r->hgot = 0;
		r->pgot = 0;
	}
	while (r->hgot < SVF_HDR) {
		unsigned char *h = r->rec.head;
		ssize_t n = recv(r->fd, h + r->hgot, SVF_HDR - r->hgot, MSG_DONTWAIT);
		if (n == 0)
			return -1;
		if (n < 0)
			return (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR) ? 0 : -1;
		r->hgot += n;
		if (r->hgot == SVF_HDR) {
			unsigned char tmp[SVF_HDR];
			memcpy(tmp, h, SVF_HDR);
			if (parse_head(&r->rec, tmp) < 0)
				return -1;
			if (r->rec.len + 1 > r->cap) {
				unsigned char *b = realloc(r->buf, r->rec.len + 1);
				if (!b)
					return -1;
				r->buf = b;
				r->cap = r->rec.len + 1;
			}
			r->rec.payload = r->buf;
		}
	}
	while (r->pgot < r->rec.len) {
		ssize_t n = recv(r->fd, r->buf + r->pgot, r->rec.len - r->pgot, MSG_DONTWAIT);
		if (n == 0)
			return -1;
		if (n < 0)
			return (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR) ? 0 : -1;
		r->pgot += n;
	}
	r->buf[r->rec.len] = 0;
	r->rec.payload = r->buf;
	return 1;
}

int svf_write(FILE *f, int kind, int sub, int iframe, int format, int w, int h, const void *payload, uint32_t len,
		uint32_t ts, const char *time)
{
	unsigned char hd[SVF_HDR];
	memset(hd, 0, sizeof(hd));
	memcpy(hd, "SVF1", 4);
	hd[4] = kind;
	hd[5] = sub;
	hd[6] = iframe;
	hd[7] = format;
	hd[8] = w >> 8;
	hd[9] = w;
	hd[10] = h >> 8;
	hd[11] = h;
	put32(hd + 12, len);
	put32(hd + 16, ts);
	if (time)
		strncpy((char *) hd + 20, time, 19);
	if (fwrite(hd, 1, SVF_HDR, f) != SVF_HDR)
		return -1;
	if (len && fwrite(payload, 1, len, f) != len)
		return -1;
	return 0;
}

int svf_fread(FILE *f, svf_rec *rec, unsigned char **payload)
{
	unsigned char h[SVF_HDR];
	size_t n = fread(h, 1, SVF_HDR, f);
	*payload = NULL;
	if (n == 0)
		return 0;
	if (n != SVF_HDR || parse_head(rec, h) < 0)
		return -1;
	*payload = malloc(rec->len + 1);
	if (!*payload)
		return -1;
	if (fread(*payload, 1, rec->len, f) != rec->len) {
		free(*payload);
		*payload = NULL;
		return -1;
	}
	rec->payload = *payload;
	return 1;
}

int svf_parse_url(const char *url, char *host, size_t hostlen, int *port, const char **path)
{
	const char *p = strstr(url, "://");
	p = p ? p + 3 : url;
	const char *end = p + strcspn(p, "/");
	const char *colon = memchr(p, ':', end - p);
	size_t hl = (colon ? colon : end) - p;
	if (hl == 0 || hl >= hostlen)
		return -1;
	memcpy(host, p, hl);
	host[hl] = 0;
	*port = colon ? atoi(colon + 1) : 80;
	*path = end;
	return 0;
}

int svf_connect(const char *host, int port, int timeout_ms)
{
	struct addrinfo hints, *res = NULL;
	char ps[16];
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(ps, sizeof(ps), "%d", port);
	if (getaddrinfo(host, ps, &hints, &res) != 0 || !res)
		return -1;
	int fd = socket(res->ai_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
	if (fd < 0) {
		freeaddrinfo(res);
		return -1;
	}
	int fl = fcntl(fd, F_GETFL);
	fcntl(fd, F_SETFL, fl | O_NONBLOCK);
	int rc = connect(fd, res->ai_addr, res->ai_addrlen);
	freeaddrinfo(res);
	if (rc < 0 && errno == EINPROGRESS) {
		struct pollfd pf = { fd, POLLOUT, 0 };
		int err = 0;
		socklen_t el = sizeof(err);
		if (poll(&pf, 1, timeout_ms) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) == 0 && err == 0)
			rc = 0;
	}
	if (rc < 0) {
		close(fd);
		return -1;
	}
	fcntl(fd, F_SETFL, fl);
	int one = 1;
	setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
	return fd;
}

int svf_send_all(int fd, const void *buf, size_t len)
{
	const char *p = buf;
	while (len > 0) {
		ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
		if (n < 0) {
			if (errno == EINTR)
				continue;
			return -1;
		}
		p += n;
		len -= n;
	}
	return 0;
}

int svf_read_reply(int fd, int timeout_ms)
{
	char head[4096];
	size_t n = 0;
	while (n < sizeof(head) - 1) {
		struct pollfd pf = { fd, POLLIN, 0 };
		if (poll(&pf, 1, timeout_ms) != 1)
			return -1;
		ssize_t k = recv(fd, head + n, 1, 0);
		if (k <= 0)
			return -1;
		n++;
		if (n >= 4 && memcmp(head + n - 4, "\r\n\r\n", 4) == 0)
			break;
	}
	head[n] = 0;
	const char *sp = strchr(head, ' ');
	return sp ? atoi(sp + 1) : -1;
}

int svf_send_param(int fd, pthread_mutex_t *lock, int *cseq, const char *body)
{
	char head[128];
	int rc;
	pthread_mutex_lock(lock);
	snprintf(head, sizeof(head), "SET_PARAMETER * RTSP/1.0\r\nCSeq: %d\r\nContent-Length: %zu\r\n\r\n", ++*cseq,
			strlen(body));
	rc = fd < 0 || svf_send_all(fd, head, strlen(head)) < 0 || svf_send_all(fd, body, strlen(body)) < 0 ? -1 : 0;
	pthread_mutex_unlock(lock);
	return rc;
}

void svf_base64(const char *in, char *out, size_t outlen)
{
	static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	size_t len = strlen(in), o = 0;
	for (size_t i = 0; i < len && o + 5 < outlen; i += 3) {
		uint32_t v = (unsigned char) in[i] << 16;
		if (i + 1 < len)
			v |= (unsigned char) in[i + 1] << 8;
		if (i + 2 < len)
			v |= (unsigned char) in[i + 2];
		out[o++] = t[(v >> 18) & 63];
		out[o++] = t[(v >> 12) & 63];
		out[o++] = i + 1 < len ? t[(v >> 6) & 63] : '=';
		out[o++] = i + 2 < len ? t[v & 63] : '=';
	}
	out[o] = 0;
}

long svf_wall_seconds(const char *s)
{
	int v[6], n = 0;
	const char *p = s;
	if (!s)
		return -1;
	/* fourteen digits in a row: yyyyMMddHHmmss */
	if (strlen(s) >= 14 && strspn(s, "0123456789") >= 14) {
		static const int w[6] = { 4, 2, 2, 2, 2, 2 };
		for (n = 0; n < 6; n++) {
			v[n] = 0;
			for (int i = 0; i < w[n]; i++)
				v[n] = v[n] * 10 + (*p++ - '0');
		}
	} else {
		while (*p && n < 6) {
			if (*p >= '0' && *p <= '9') {
				v[n++] = (int) strtol(p, (char **) &p, 10);
			} else {
				p++;
			}
		}
		if (n < 6)
			return -1;
	}
	struct tm tm;
	memset(&tm, 0, sizeof(tm));
	tm.tm_year = v[0] - 1900;
	tm.tm_mon = v[1] - 1;
	tm.tm_mday = v[2];
	tm.tm_hour = v[3];
	tm.tm_min = v[4];
	tm.tm_sec = v[5];
	return (long) timegm(&tm);
}

void svf_format14(long secs, char *out)
{
	time_t t = secs;
	struct tm tm;
	gmtime_r(&t, &tm);
	strftime(out, 15, "%Y%m%d%H%M%S", &tm);
}

void svf_format_time(long secs, char *out)
{
	time_t t = secs;
	struct tm tm;
	gmtime_r(&t, &tm);
	strftime(out, 20, "%Y/%m/%d %H:%M:%S", &tm);
}

void svf_clear(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
}

void svf_set_string(JNIEnv *env, jobject obj, jfieldID f, const char *value)
{
	jstring s = (*env)->NewStringUTF(env, value);
	svf_clear(env);
	if (!s)
		return;
	(*env)->SetObjectField(env, obj, f, s);
	svf_clear(env);
	(*env)->DeleteLocalRef(env, s);
}

void svf_get_string(JNIEnv *env, jobject obj, const char *name, char *out, size_t outlen)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
	out[0] = 0;
	if (!f) {
		svf_clear(env);
		return;
	}
	jstring s = (jstring) (*env)->GetObjectField(env, obj, f);
	if (s) {
		const char *u = (*env)->GetStringUTFChars(env, s, NULL);
		if (u) {
			snprintf(out, outlen, "%s", u);
			(*env)->ReleaseStringUTFChars(env, s, u);
		}
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, c);
	svf_clear(env);
}

int svf_get_int(JNIEnv *env, jobject obj, const char *name, int dflt)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, c, name, "I");
	int v = dflt;
	if (f)
		v = (*env)->GetIntField(env, obj, f);
	(*env)->DeleteLocalRef(env, c);
	svf_clear(env);
	return v;
}

void svf_sleep_ms(int ms)
{
	struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
	while (nanosleep(&ts, &ts) < 0 && errno == EINTR)
		;
}

int svf_join(pthread_t th, int timeout_ms)
{
	struct timespec ts;
	clock_gettime(CLOCK_REALTIME, &ts);
	ts.tv_sec += timeout_ms / 1000;
	ts.tv_nsec += (timeout_ms % 1000) * 1000000L;
	if (ts.tv_nsec >= 1000000000L) {
		ts.tv_sec++;
		ts.tv_nsec -= 1000000000L;
	}
	return pthread_timedjoin_np(th, NULL, &ts) == 0 ? 0 : -1;
}
