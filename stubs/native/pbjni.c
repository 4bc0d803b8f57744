/*
 * Stand-in for the playback / download engine of libffmpeg_jni.so: the natives of
 * push.plus.pelmetra.com.PBJNILib. AVCPB_DL_Add fetches the range from the stand-in device
 * (stubs/standin/device/Streams.java) with "GET /stub/pb?...": CGI playback (bDownloadMethod 1) plays the
 * device-paced stream; download (bDownloadMethod 0) also fetches the whole range unpaced into
 * chDownloadFilename (the stream's SVF1 records) and reports its progress. Play controls go to the device as
 * "playback_ctrl=..." SET_PARAMETER bodies. AVCPB_Add plays such a file itself. One native thread per session
 * delivers its callbacks; the cutter and thumbnail jobs run on threads of their own.
 */
#define _GNU_SOURCE
#include "svf.h"

#include <poll.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define JOIN_MS 3000
#define MODE_DL 0
#define MODE_CGI 1
#define MODE_FILE 2

/* AVCPB_GetCallError codes */
#define CALL_FORWARD_END 1
#define CALL_REWIND_END 2
#define CALL_NOTIFY 5
#define CALL_CUTTER 7
#define CALL_THUMB 8

/* AVCPB_DL_Add results */
#define ERR_CLOUD_401 -2
#define ERR_NO_AUTHORITY -9
#define ERR_NO_RECORD -16
#define ERR_CONNECT -18

typedef struct pb_inst pb_inst;

/* thumbnails: every interval seconds of the target channel, a JPEG named <tag>_<seconds>_<channel>.jpg */
typedef struct {
	int on, interval, w, h, ch;
	char dir[1024], tag[64];
	long last;
} thumbs;

typedef struct {
	long off, t;
	int kind;
	uint32_t ts;
} file_rec;

typedef struct pb_sess {
	pb_inst *inst;
	int id, mode, display;
	svf_reader play, dl;
	pthread_mutex_t wlock;
	int cseq;
	pthread_t th;
	volatile int stop;
	long start, end;
	char path[1024];
	FILE *dlf;
	/* play state as the device last reported it (or as set for a file) */
	volatile int paused, speed, audio_on, audio_ch, step;
	int got_audio, dl_first, pct;
	long dl_t0, dl_t1;
	thumbs gt;
	unsigned char *px;
	size_t pxcap;
	/* file playback */
	FILE *fp;
	file_rec *recs;
	int nrecs;
	volatile long seek_to;
	struct pb_sess *next;
} pb_sess;

typedef struct pb_job {
	pb_inst *inst;
	pthread_t th;
	volatile int stop;
	int cutter;
	char src[1024], dst[1024], list[256];
	long from, to;
	int ch, nth;
	thumbs gt;
	struct pb_job *next;
} pb_job;

struct pb_inst {
	jobject obj;
	jfieldID f_w, f_h, f_server, f_cgitime, f_mode, f_vtype, f_sub, f_rate, f_bits, f_achan, f_err;
	jmethodID m_image, m_audio, m_error;
	/* held while fields are set and Java is called */
	pthread_mutex_t cb;
	int dead;
	pb_sess *sessions;
	pb_job *jobs;
	pb_inst *next;
};

/* guards the instance, session and job lists; never held while calling Java */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pb_inst *g_insts;

static pb_inst *find_inst(JNIEnv *env, jobject thiz)
{
	for (pb_inst *i = g_insts; i; i = i->next)
		if ((*env)->IsSameObject(env, i->obj, thiz))
			return i;
	return NULL;
}

static pb_sess *find_sess(pb_inst *in, int id)
{
	for (pb_sess *s = in ? in->sessions : NULL; s; s = s->next)
		if (s->id == id)
			return s;
	return NULL;
}

/* ---- callbacks (on a session's or job's thread) ---- */

static void notify(JNIEnv *env, pb_inst *in, int id, int code, const char *fmt, ...)
{
	char msg[1400];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof(msg), fmt, ap);
	va_end(ap);
	pthread_mutex_lock(&in->cb);
	if (!in->dead) {
		svf_set_string(env, in->obj, in->f_err, msg);
		(*env)->CallVoidMethod(env, in->obj, in->m_error, id, code);
		svf_clear(env);
	}
	pthread_mutex_unlock(&in->cb);
}

static int play_mode(pb_sess *s)
{
	switch (s->paused ? 0 : s->speed) {
	case 0: return 2;	/* PLAY_MODE_PAUSE */
	case 1: return 1;	/* normal */
	case 2: return 17;
	case 4: return 6;
	case 8: return 7;
	case 16: return 8;
	case 32: return 9;
	case -2: return 18;
	case -4: return 12;
	case -8: return 13;
	case -16: return 14;
	case -32: return 15;
	default: return s->speed > 0 ? 1 : 18;
	}
}

static void deliver_image(JNIEnv *env, pb_sess *s, svf_rec *r)
{
	pb_inst *in = s->inst;
	size_t need = (size_t) r->width * r->height * 4;
	if (r->width <= 0 || r->height <= 0 || r->len < (uint32_t) r->width * r->height * 3)
		return;
	if (s->pxcap < need) {
		unsigned char *p = realloc(s->px, need);
		if (!p)
			return;
		s->px = p;
		s->pxcap = need;
	}
	ffm_rgb_to_pixels(r->payload, r->width, r->height, s->px, r->width, r->height);
	pthread_mutex_lock(&in->cb);
	if (!in->dead && !s->stop && (*env)->PushLocalFrame(env, 8) == 0) {
		jobject o = in->obj;
		(*env)->SetIntField(env, o, in->f_w, r->width);
		(*env)->SetIntField(env, o, in->f_h, r->height);
		svf_set_string(env, o, in->f_server, r->time);
		svf_set_string(env, o, in->f_cgitime, r->time);
		(*env)->SetIntField(env, o, in->f_mode, play_mode(s));
		(*env)->SetIntField(env, o, in->f_vtype, r->format == 4 ? 12 : r->format == 2 ? 1 : r->format == 3 ? 2 : 8);
		(*env)->SetByteField(env, o, in->f_sub, (jbyte) r->sub);
		svf_clear(env);
		/* a fresh buffer each call: Java rewinds it only when the size changes */
		jobject buf = (*env)->NewDirectByteBuffer(env, s->px, (jlong) need);
		if (buf)
			(*env)->CallVoidMethod(env, o, in->m_image, s->id, buf, r->sub);
		svf_clear(env);
		(*env)->PopLocalFrame(env, NULL);
	}
	pthread_mutex_unlock(&in->cb);
}

static void deliver_audio(JNIEnv *env, pb_sess *s, svf_rec *r)
{
	pb_inst *in = s->inst;
	if (!s->got_audio) {
		s->got_audio = 1;
		notify(env, in, s->id, CALL_NOTIFY, "Status=get_audio\n");
	}
	if (!s->audio_on)
		return;
	pthread_mutex_lock(&in->cb);
	if (!in->dead && !s->stop && (*env)->PushLocalFrame(env, 8) == 0) {
		jobject o = in->obj;
		(*env)->SetIntField(env, o, in->f_rate, 8000);
		(*env)->SetIntField(env, o, in->f_bits, 16);
		(*env)->SetIntField(env, o, in->f_achan, 1);
		svf_clear(env);
		jobject buf = (*env)->NewDirectByteBuffer(env, r->payload, r->len);
		if (buf)
			(*env)->CallVoidMethod(env, o, in->m_audio, s->id, (jint) r->len, buf);
		svf_clear(env);
		(*env)->PopLocalFrame(env, NULL);
	}
	pthread_mutex_unlock(&in->cb);
}

/* Scales a frame to the thumbnail size and writes it; the file name, or NULL. */
static const char *thumb_write(thumbs *gt, svf_rec *r, long t, char *name, size_t namelen)
{
	char path[1400];
	unsigned char *rgb = malloc((size_t) gt->w * gt->h * 3);
	if (!rgb || r->len < (uint32_t) r->width * r->height * 3) {
		free(rgb);
		return NULL;
	}
	for (int y = 0; y < gt->h; y++)
		for (int x = 0; x < gt->w; x++)
			memcpy(rgb + ((size_t) y * gt->w + x) * 3,
					r->payload + ((size_t) (y * r->height / gt->h) * r->width + x * r->width / gt->w) * 3, 3);
	snprintf(name, namelen, "%s_%ld_%d.jpg", gt->tag, t, r->sub);
	snprintf(path, sizeof(path), "%s/%s", gt->dir, name);
	int rc = ffm_write_jpeg(path, rgb, gt->w, gt->h, 80);
	free(rgb);
	return rc == 0 ? name : NULL;
}

static void thumb_maybe(JNIEnv *env, pb_inst *in, int id, thumbs *gt, svf_rec *r)
{
	char name[256];
	long t = svf_wall_seconds(r->time);
	if (!gt->on || r->kind != SVF_VIDEO || (gt->ch && r->sub != gt->ch) || t < 0)
		return;
	if (gt->last >= 0 && t - gt->last < gt->interval && gt->last - t < gt->interval)
		return;
	gt->last = t;
	if (thumb_write(gt, r, t, name, sizeof(name)))
		notify(env, in, id, CALL_THUMB, "Status=NORMAL\nFileSaved=%s\n", name);
}

/* ---- network sessions ---- */

/* Reports the download's progress up to pct, one step at a time: PlaybackDownload ignores a first jump of
 * more than 10. */
static void percent_to(JNIEnv *env, pb_sess *s, int pct)
{
	while (s->pct < pct)
		notify(env, s->inst, s->id, CALL_NOTIFY, "Status=normal\nDVR.Percent=%d\n", ++s->pct);
}

static void handle_dl(JNIEnv *env, pb_sess *s, svf_rec *r)
{
	pb_inst *in = s->inst;
	if (s->dlf)
		svf_write(s->dlf, r->kind, r->sub, r->iframe, r->format, r->width, r->height, r->payload, r->len, r->ts, r->time);
	if (r->kind != SVF_VIDEO)
		return;
	long t = svf_wall_seconds(r->time);
	if (!s->dl_first) {
		s->dl_first = 1;
		s->dl_t0 = s->dl_t1 = t;
		notify(env, in, s->id, CALL_NOTIFY, "Status=download_first\nDVR.Percent=0\nDownload.TotalTime=%ld\n",
				s->end - s->start + 1);
		notify(env, in, s->id, CALL_NOTIFY, "Status=DataRange\nTime.Start=%ld\nTime.End=%ld\n", t, t);
	}
	if (t > s->dl_t1)
		s->dl_t1 = t;
	int pct = (int) ((t - s->start) * 100 / (s->end - s->start + 1));
	pct = pct < 0 ? 0 : pct > 99 ? 99 : pct;
	if (pct > s->pct) {
		percent_to(env, s, pct);
		notify(env, in, s->id, CALL_NOTIFY, "Status=DataRange\nTime.Start=%ld\nTime.End=%ld\n", s->dl_t0, s->dl_t1);
	}
	thumb_maybe(env, in, s->id, &s->gt, r);
}

static void dl_finished(JNIEnv *env, pb_sess *s)
{
	pb_inst *in = s->inst;
	if (s->dlf) {
		fclose(s->dlf);
		s->dlf = NULL;
	}
	percent_to(env, s, 100);
	if (s->dl_first)
		notify(env, in, s->id, CALL_NOTIFY, "Status=DataRange\nTime.Start=%ld\nTime.End=%ld\n", s->dl_t0, s->dl_t1);
	notify(env, in, s->id, CALL_NOTIFY, "Status=download_end\nDVR.Percent=100\nFile.Path=%s\n", s->path);
	if (s->gt.on)
		notify(env, in, s->id, CALL_THUMB, "Status=END\n");
}

static void handle_play(JNIEnv *env, pb_sess *s, svf_rec *r)
{
	if (r->kind == SVF_VIDEO) {
		if (s->display)
			deliver_image(env, s, r);
	} else if (r->kind == SVF_AUDIO) {
		if (s->display)
			deliver_audio(env, s, r);
	} else if (r->kind == SVF_STATUS) {
		const char *p = (const char *) r->payload, *v;
		/* the device's own pause at an end of the range is no pause of the app: a rewind or fast from there plays */
		if ((v = strstr(p, "Speed=")))
			s->speed = atoi(v + 6);
		if ((v = strstr(p, "End="))) {
			int fwd = atoi(v + 4) == 1;
			notify(env, s->inst, s->id, fwd ? CALL_FORWARD_END : CALL_REWIND_END, "File.Path=%s\n", s->path);
		}
	}
}

static void close_play(pb_sess *s)
{
	pthread_mutex_lock(&s->wlock);
	int fd = s->play.fd;
	s->play.fd = -1;
	pthread_mutex_unlock(&s->wlock);
	if (fd >= 0)
		close(fd);
}

static void net_loop(JNIEnv *env, pb_sess *s)
{
	while (!s->stop) {
		struct pollfd pf[2];
		int n = 0, ip = -1, id = -1;
		if (s->dl.fd >= 0) {
			pf[n] = (struct pollfd) { s->dl.fd, POLLIN, 0 };
			id = n++;
		}
		if (s->play.fd >= 0) {
			pf[n] = (struct pollfd) { s->play.fd, POLLIN, 0 };
			ip = n++;
		}
		if (n == 0) {
			svf_sleep_ms(100);
			continue;
		}
		if (poll(pf, n, 200) <= 0 || s->stop)
			continue;
		if (id >= 0 && pf[id].revents) {
			int got = 0, k = 0;
			while (k++ < 64 && !s->stop && (got = svf_read(&s->dl)) == 1)
				handle_dl(env, s, &s->dl.rec);
			if (got < 0 && !s->stop) {
				pthread_mutex_lock(&s->wlock);
				close(s->dl.fd);
				s->dl.fd = -1;
				pthread_mutex_unlock(&s->wlock);
				dl_finished(env, s);
			}
		}
		if (ip >= 0 && pf[ip].revents) {
			int got = 0;
			while (!s->stop && (got = svf_read(&s->play)) == 1)
				handle_play(env, s, &s->play.rec);
			if (got < 0 && !s->stop)
				close_play(s);
		}
	}
}

/* ---- file playback (AVCPB_Add) ---- */

static int file_deliver(JNIEnv *env, pb_sess *s, int i)
{
	svf_rec r;
	unsigned char *pl;
	if (fseek(s->fp, s->recs[i].off, SEEK_SET) != 0 || svf_fread(s->fp, &r, &pl) != 1)
		return 0;
	if (r.kind == SVF_VIDEO)
		deliver_image(env, s, &r);
	else if (r.kind == SVF_AUDIO && s->speed == 1 && !s->step)
		deliver_audio(env, s, &r);
	free(pl);
	return r.kind == SVF_VIDEO;
}

static void file_loop(JNIEnv *env, pb_sess *s)
{
	int i = 0;
	notify(env, s->inst, s->id, CALL_NOTIFY, "Status=DataRange\nTime.Start=%ld\nTime.End=%ld\n", s->recs[0].t,
			s->recs[s->nrecs - 1].t);
	while (!s->stop) {
		if (s->seek_to >= 0) {
			long to = s->seek_to;
			s->seek_to = -1;
			for (i = 0; i < s->nrecs - 1 && s->recs[i].t < to; i++)
				;
		}
		int step = s->step;
		if (s->paused && !step) {
			svf_sleep_ms(50);
			continue;
		}
		int dir = step ? step : s->speed < 0 ? -1 : 1;
		if (i < 0 || i >= s->nrecs) {
			notify(env, s->inst, s->id, dir > 0 ? CALL_FORWARD_END : CALL_REWIND_END, "File.Path=%s\n", s->path);
			i = i < 0 ? 0 : s->nrecs - 1;
			s->paused = 1;
			s->step = 0;
			continue;
		}
		uint32_t ts = s->recs[i].ts;
		int video = file_deliver(env, s, i);
		i += dir;
		if (video && step)
			s->step = 0;
		/* wait as long as the recording took to the next picture, faster by the speed */
		if (video && i >= 0 && i < s->nrecs) {
			long d = labs((long) s->recs[i].ts - (long) ts) / (labs(s->speed) ? labs(s->speed) : 1);
			svf_sleep_ms((int) (d > 1000 ? 1000 : d));
		}
	}
}

static void *session_thread(void *arg)
{
	pb_sess *s = arg;
	JNIEnv *env;
	if ((*ffm_vm)->AttachCurrentThreadAsDaemon(ffm_vm, (void **) &env, NULL) != JNI_OK)
		return NULL;
	if (s->mode == MODE_FILE)
		file_loop(env, s);
	else
		net_loop(env, s);
	(*ffm_vm)->DetachCurrentThread(ffm_vm);
	return NULL;
}

static void free_sess(pb_sess *s)
{
	if (s->play.fd >= 0)
		close(s->play.fd);
	if (s->dl.fd >= 0)
		close(s->dl.fd);
	svf_reader_free(&s->play);
	svf_reader_free(&s->dl);
	if (s->dlf)
		fclose(s->dlf);
	if (s->fp)
		fclose(s->fp);
	free(s->recs);
	free(s->px);
	pthread_mutex_destroy(&s->wlock);
	free(s);
}

/* Stops a session already off its list; 0 when its thread ended (and the session is freed). */
static int end_session(pb_sess *s)
{
	s->stop = 1;
	pthread_mutex_lock(&s->wlock);
	if (s->play.fd >= 0)
		shutdown(s->play.fd, SHUT_RDWR);
	if (s->dl.fd >= 0)
		shutdown(s->dl.fd, SHUT_RDWR);
	pthread_mutex_unlock(&s->wlock);
	if (svf_join(s->th, JOIN_MS) != 0) {
		pthread_detach(s->th);
		return -1;
	}
	free_sess(s);
	return 0;
}

static int end_all(pb_inst *in)
{
	int rc = 0;
	pthread_mutex_lock(&g_lock);
	pb_sess *list = in->sessions;
	in->sessions = NULL;
	pthread_mutex_unlock(&g_lock);
	while (list) {
		pb_sess *s = list;
		list = s->next;
		rc |= end_session(s);
	}
	return rc;
}

/* ---- natives ---- */

static jfieldID fid(JNIEnv *env, jclass c, const char *name, const char *sig)
{
	jfieldID f = (*env)->GetFieldID(env, c, name, sig);
	svf_clear(env);
	return f;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_PB_1Init(JNIEnv *env, jobject thiz)
{
	ffm_detect_pixel_order(env);
	pthread_mutex_lock(&g_lock);
	pb_inst *in = find_inst(env, thiz);
	if (!in) {
		jclass c = (*env)->GetObjectClass(env, thiz);
		in = calloc(1, sizeof(*in));
		in->obj = (*env)->NewGlobalRef(env, thiz);
		pthread_mutex_init(&in->cb, NULL);
		in->f_w = fid(env, c, "nOutImageWidth", "I");
		in->f_h = fid(env, c, "nOutImageHeight", "I");
		in->f_server = fid(env, c, "stServerTime", "Ljava/lang/String;");
		in->f_cgitime = fid(env, c, "stCGIPBTime", "Ljava/lang/String;");
		in->f_mode = fid(env, c, "nCGIPBCurrentPlayMode", "I");
		in->f_vtype = fid(env, c, "nVideoType", "I");
		in->f_sub = fid(env, c, "bSubChannel", "B");
		in->f_rate = fid(env, c, "nAudioSamplesPerSec", "I");
		in->f_bits = fid(env, c, "wAudioBitsPerSample", "I");
		in->f_achan = fid(env, c, "nAudioChannels", "I");
		in->f_err = fid(env, c, "chCallErrorString", "Ljava/lang/String;");
		in->m_image = (*env)->GetMethodID(env, c, "AVCPB_GetRawImage", "(ILjava/nio/ByteBuffer;I)V");
		in->m_audio = (*env)->GetMethodID(env, c, "AVCPB_GetRawAudio", "(IILjava/nio/ByteBuffer;)V");
		in->m_error = (*env)->GetMethodID(env, c, "AVCPB_GetCallError", "(II)V");
		svf_clear(env);
		(*env)->DeleteLocalRef(env, c);
		if (!in->f_w || !in->f_err || !in->m_image || !in->m_audio || !in->m_error) {
			(*env)->DeleteGlobalRef(env, in->obj);
			free(in);
			pthread_mutex_unlock(&g_lock);
			return -1;
		}
		in->next = g_insts;
		g_insts = in;
	}
	pthread_mutex_unlock(&g_lock);
	/* Java compares these on every frame, so they may not stay null */
	svf_set_string(env, thiz, in->f_server, "");
	svf_set_string(env, thiz, in->f_cgitime, "");
	svf_set_string(env, thiz, in->f_err, "");
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_PB_1Deinit(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	pb_inst *in = NULL;
	for (pb_inst **pp = &g_insts; *pp; pp = &(*pp)->next)
		if ((*env)->IsSameObject(env, (*pp)->obj, thiz)) {
			in = *pp;
			*pp = in->next;
			break;
		}
	pthread_mutex_unlock(&g_lock);
	if (!in)
		return 0;
	pthread_mutex_lock(&in->cb);
	in->dead = 1;
	pthread_mutex_unlock(&in->cb);
	int rc = end_all(in);
	pthread_mutex_lock(&g_lock);
	pb_job *jobs = in->jobs;
	in->jobs = NULL;
	pthread_mutex_unlock(&g_lock);
	for (pb_job *j = jobs; j; j = j->next)
		j->stop = 1;
	while (jobs) {
		pb_job *j = jobs;
		jobs = j->next;
		if (svf_join(j->th, JOIN_MS) == 0) {
			free(j);
		} else {
			pthread_detach(j->th);
			rc = -1;
		}
	}
	/* a thread that did not end in time still reads the instance: leave it allocated then */
	if (rc == 0) {
		(*env)->DeleteGlobalRef(env, in->obj);
		pthread_mutex_destroy(&in->cb);
		free(in);
	}
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_PB_1TEST(JNIEnv *env, jobject thiz, jstring path)
{
	return 1;
}

/* Opens "GET /stub/pb" and reads the reply; the socket, or an AVCPB_DL_Add error code. */
static int open_pb(const char *host, int port, const char *auth, const char *chs, long start, long end, int pace,
		int audio)
{
	char s14[16], e14[16], req[2048], a[32] = "";
	svf_format14(start, s14);
	svf_format14(end, e14);
	if (audio >= 0)
		snprintf(a, sizeof(a), "&audio=%d", audio);
	snprintf(req, sizeof(req),
			"GET /stub/pb?ch=%s&start=%s&end=%s&pace=%d%s HTTP/1.1\r\nHost: %s:%d\r\nAuthorization: Basic %s\r\n\r\n",
			chs, s14, e14, pace, a, host, port, auth);
	int fd = svf_connect(host, port, 5000);
	if (fd < 0)
		return ERR_CONNECT;
	int code = svf_send_all(fd, req, strlen(req)) == 0 ? svf_read_reply(fd, 15000) : -1;
	if (code == 200)
		return fd;
	close(fd);
	return code < 0 ? ERR_CONNECT : code == 401 ? ERR_CLOUD_401 : code == 403 ? ERR_NO_AUTHORITY
			: code == 404 ? ERR_NO_RECORD : -1;
}

static void read_thumbs(JNIEnv *env, jobject thiz, thumbs *gt, int ch)
{
	gt->on = svf_get_int(env, thiz, "GTEnable", 0) == 1;
	gt->interval = svf_get_int(env, thiz, "Interval", 1);
	gt->interval = gt->interval > 0 ? gt->interval : 1;
	gt->w = svf_get_int(env, thiz, "Width", 160);
	gt->h = svf_get_int(env, thiz, "Height", 120);
	gt->w = gt->w > 0 ? gt->w : 160;
	gt->h = gt->h > 0 ? gt->h : 120;
	gt->ch = ch;
	gt->last = -1;
	svf_get_string(env, thiz, "OutFilePath", gt->dir, sizeof(gt->dir));
	svf_get_string(env, thiz, "FileTag", gt->tag, sizeof(gt->tag));
	if (!gt->tag[0])
		strcpy(gt->tag, "GT");
}

/* What a thumbnail or cut is taken from (wTargetSubChannel): 0 the first channel of chTargetSubChannelString
 * (into *ch), 65535 every channel, n the n-th channel stored in the file (into *nth; a download stores its
 * channels from 1, bChannel). */
static void target_channel(JNIEnv *env, jobject thiz, int *ch, int *nth)
{
	char list[256];
	int t = svf_get_int(env, thiz, "wTargetSubChannel", 0);
	*ch = 0;
	*nth = t > 0 && t != 0xFFFF ? t : 0;
	if (t == 0) {
		svf_get_string(env, thiz, "chTargetSubChannelString", list, sizeof(list));
		*ch = atoi(list + strcspn(list, "0123456789"));
	}
}

static pb_sess *new_sess(pb_inst *in, int id, int mode)
{
	pb_sess *s = calloc(1, sizeof(*s));
	s->inst = in;
	s->id = id;
	s->mode = mode;
	s->speed = 1;
	s->pct = 0;
	s->seek_to = -1;
	s->audio_on = 1;
	svf_reader_init(&s->play, -1);
	svf_reader_init(&s->dl, -1);
	pthread_mutex_init(&s->wlock, NULL);
	return s;
}

/* Starts a session's thread and lists it, replacing one with the same id. */
static int start_sess(pb_inst *in, pb_sess *s)
{
	pb_sess *old = NULL;
	pthread_mutex_lock(&g_lock);
	for (pb_sess **pp = &in->sessions; *pp; pp = &(*pp)->next)
		if ((*pp)->id == s->id) {
			old = *pp;
			*pp = old->next;
			break;
		}
	pthread_mutex_unlock(&g_lock);
	if (old)
		end_session(old);
	if (pthread_create(&s->th, NULL, session_thread, s) != 0) {
		free_sess(s);
		return -1;
	}
	pthread_mutex_lock(&g_lock);
	s->next = in->sessions;
	in->sessions = s;
	pthread_mutex_unlock(&g_lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1DL_1Add(JNIEnv *env, jobject thiz, jint id)
{
	char host[256], user[256], pwd[256], cred[520], auth[720], st[64], et[64], chs[256];
	pthread_mutex_lock(&g_lock);
	pb_inst *in = find_inst(env, thiz);
	pthread_mutex_unlock(&g_lock);
	if (!in)
		return -1;
	svf_get_string(env, thiz, "chIPaddress", host, sizeof(host));
	svf_get_string(env, thiz, "chUsername", user, sizeof(user));
	svf_get_string(env, thiz, "chPassword", pwd, sizeof(pwd));
	svf_get_string(env, thiz, "chStartDateTime", st, sizeof(st));
	svf_get_string(env, thiz, "chEndDateTime", et, sizeof(et));
	svf_get_string(env, thiz, "chTargetSubChannelString", chs, sizeof(chs));
	int port = svf_get_int(env, thiz, "wPort", 80);
	int mode = svf_get_int(env, thiz, "bDownloadMethod", 0) == 1 ? MODE_CGI : MODE_DL;
	int display = svf_get_int(env, thiz, "bIsDisplay", 1) != 0;
	for (char *p = chs; *p; p++)
		if (*p == ' ' || *p == ';' || *p == '&')
			*p = ',';
	snprintf(cred, sizeof(cred), "%s:%s", user, pwd);
	svf_base64(cred, auth, sizeof(auth));

	pb_sess *s = new_sess(in, id, mode);
	s->display = display;
	s->start = svf_wall_seconds(st);
	s->end = svf_wall_seconds(et);
	if (s->start < 0 || s->end < s->start) {
		free_sess(s);
		return ERR_NO_RECORD;
	}
	int first = atoi(chs);
	int fd;
	if (mode == MODE_DL) {
		fd = open_pb(host, port, auth, chs, s->start, s->end, 0, first);
		if (fd < 0) {
			free_sess(s);
			return fd;
		}
		s->dl.fd = fd;
		svf_get_string(env, thiz, "chDownloadFilename", s->path, sizeof(s->path));
		if (s->path[0])
			s->dlf = fopen(s->path, "wb");
		read_thumbs(env, thiz, &s->gt, first);
	}
	if (display) {
		fd = open_pb(host, port, auth, chs, s->start, s->end, 1, -1);
		if (fd < 0) {
			if (s->dlf)
				unlink(s->path);
			free_sess(s);
			return fd;
		}
		s->play.fd = fd;
	}
	return start_sess(in, s);
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Add(JNIEnv *env, jobject thiz, jint id)
{
	pthread_mutex_lock(&g_lock);
	pb_inst *in = find_inst(env, thiz);
	pthread_mutex_unlock(&g_lock);
	if (!in)
		return -1;
	pb_sess *s = new_sess(in, id, MODE_FILE);
	s->display = 1;
	svf_get_string(env, thiz, "chDownloadFilename", s->path, sizeof(s->path));
	s->fp = fopen(s->path, "rb");
	if (!s->fp) {
		free_sess(s);
		return ERR_NO_RECORD;
	}
	/* index the records, so that the file plays either way and seeks */
	int cap = 0, videos = 0;
	svf_rec r;
	unsigned char *pl;
	long off = 0;
	while (svf_fread(s->fp, &r, &pl) == 1) {
		free(pl);
		if (s->nrecs == cap) {
			cap = cap ? cap * 2 : 256;
			file_rec *n = realloc(s->recs, cap * sizeof(*n));
			if (!n)
				break;
			s->recs = n;
		}
		s->recs[s->nrecs++] = (file_rec) { off, svf_wall_seconds(r.time), r.kind, r.ts };
		videos += r.kind == SVF_VIDEO;
		off = ftell(s->fp);
	}
	if (!videos) {
		free_sess(s);
		return ERR_NO_RECORD;
	}
	return start_sess(in, s);
}

/* Sends a playback command to the device's stream of a session; 1 when sent. */
static int send_ctrl(pb_sess *s, const char *fmt, ...)
{
	char body[512];
	int n = snprintf(body, sizeof(body), "playback_ctrl=");
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(body + n, sizeof(body) - n, fmt, ap);
	va_end(ap);
	return svf_send_param(s->play.fd, &s->wlock, &s->cseq, body) == 0 ? 1 : -1;
}

static int seek(pb_sess *s, long t)
{
	char ts[20];
	if (t < 0)
		return -1;
	if (s->mode == MODE_FILE) {
		s->seek_to = t;
		return 1;
	}
	svf_format_time(t, ts);
	return send_ctrl(s, "seek\nyear:%.4s\nmonth:%.2s\nday:%.2s\nhour:%.2s\nmin:%.2s\nsec:%.2s", ts, ts + 5, ts + 8,
			ts + 11, ts + 14, ts + 17);
}

/* play / pause / fast forward / rewind / step, for a session found under g_lock */
static int control(pb_sess *s, int c, int p1, int p2)
{
	int dir = p1 == 1 ? 1 : 0, sp = p2 >= 0 && p2 <= 5 ? p2 : 0;
	if (s->mode == MODE_CGI) {
		if (c == 0) {
			s->paused = 0;
			s->speed = 1;
			return send_ctrl(s, "play");
		}
		if (c == 1) {
			s->paused = 1;
			return send_ctrl(s, "pause");
		}
		if (c == 2 || c == 3) {
			if (s->paused)
				return send_ctrl(s, "step\ndir:%d", c == 3);
			/* each press: 4x, 8x, 16x, 32x, then 4x again */
			int v = c == 2 ? (s->speed >= 4 && s->speed < 32 ? s->speed * 2 : 4)
					: (s->speed <= -4 && s->speed > -32 ? s->speed * 2 : -4);
			s->speed = v;
			return send_ctrl(s, "speed\nvalue:%d", v);
		}
		if (c == 8)
			return 1; /* output resolution: the stand-in's pictures have one size */
		return -1;
	}
	/* download and file playback: (0, direction, speed) play, (1) pause, (2, direction) one step */
	if (c == 0) {
		int v = (dir ? -1 : 1) * (1 << sp);
		s->paused = 0;
		s->speed = v;
		return s->mode == MODE_FILE ? 1 : send_ctrl(s, "speed\nvalue:%d", v);
	}
	if (c == 1) {
		s->paused = 1;
		return s->mode == MODE_FILE ? 1 : send_ctrl(s, "pause");
	}
	if (c == 2) {
		if (s->mode == MODE_FILE) {
			s->step = dir ? -1 : 1;
			return 1;
		}
		return send_ctrl(s, "step\ndir:%d", dir);
	}
	return -1;
}

static int extra_control(JNIEnv *env, jobject thiz, pb_sess *s, int x, int p)
{
	char buf[256];
	if (x == 0)
		return seek(s, (s->mode == MODE_FILE ? s->recs[0].t : s->start) + p);
	if (x == 6) {
		svf_get_string(env, thiz, "ExactSeekTime", buf, sizeof(buf));
		return seek(s, svf_wall_seconds(buf));
	}
	if (x == 4) {
		s->audio_ch = p;
		return s->mode == MODE_FILE ? 1 : send_ctrl(s, "channel_change\naudio:%d", p);
	}
	if (x == 5 && s->mode != MODE_FILE) {
		svf_get_string(env, thiz, "chTargetSubChannelString", buf, sizeof(buf));
		for (char *q = buf; *q; q++)
			if (*q == ',' || *q == ' ' || *q == '&')
				*q = ';';
		return send_ctrl(s, "channel_change\nvideo:%s", buf);
	}
	return 1;
}

/* Runs op on session id of thiz under g_lock (so the session stays while the command is sent). */
#define WITH_SESSION(env, thiz, id, expr)                 \
	do {                                                  \
		int rc_ = -1;                                     \
		pthread_mutex_lock(&g_lock);                      \
		pb_sess *s = find_sess(find_inst(env, thiz), id); \
		if (s)                                            \
			rc_ = (expr);                                 \
		pthread_mutex_unlock(&g_lock);                    \
		return rc_;                                       \
	} while (0)

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1DL_1Control(JNIEnv *env, jobject thiz, jint id,
		jint c, jint p1, jint p2)
{
	WITH_SESSION(env, thiz, id, control(s, c, p1, p2));
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Control(JNIEnv *env, jobject thiz, jint id, jint c,
		jint p1, jint p2)
{
	WITH_SESSION(env, thiz, id, control(s, c, p1, p2));
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1DL_1ExtraControl(JNIEnv *env, jobject thiz, jint id,
		jint x, jint p)
{
	WITH_SESSION(env, thiz, id, extra_control(env, thiz, s, x, p));
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1ExtraControl(JNIEnv *env, jobject thiz, jint id,
		jint x, jint p)
{
	WITH_SESSION(env, thiz, id, extra_control(env, thiz, s, x, p));
}

/* m 3: audio on, 2: audio off */
JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1DL_1AVControl(JNIEnv *env, jobject thiz, jint id,
		jint m, jint a, jint b)
{
	WITH_SESSION(env, thiz, id, (m == 3 || m == 2) ? (s->audio_on = m == 3, 1) : -1);
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1AVControl(JNIEnv *env, jobject thiz, jint id, jint m,
		jint a, jint b)
{
	WITH_SESSION(env, thiz, id, (m == 3 || m == 2) ? (s->audio_on = m == 3, 1) : -1);
}

static jint stop_one(JNIEnv *env, jobject thiz, int id)
{
	pthread_mutex_lock(&g_lock);
	pb_inst *in = find_inst(env, thiz);
	pb_sess *s = NULL;
	if (in)
		for (pb_sess **pp = &in->sessions; *pp; pp = &(*pp)->next)
			if ((*pp)->id == id) {
				s = *pp;
				*pp = s->next;
				break;
			}
	pthread_mutex_unlock(&g_lock);
	if (!s)
		return 0;
	end_session(s);
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1DL_1Stop(JNIEnv *env, jobject thiz, jint id)
{
	return stop_one(env, thiz, id);
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Stop(JNIEnv *env, jobject thiz, jint id)
{
	return stop_one(env, thiz, id);
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1Remove(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	pb_inst *in = find_inst(env, thiz);
	pthread_mutex_unlock(&g_lock);
	if (in)
		end_all(in);
	return 1;
}

/* ---- cutter and thumbnail jobs (on files written by a download) ---- */

static void *job_thread(void *arg)
{
	pb_job *j = arg;
	JNIEnv *env;
	svf_rec r;
	unsigned char *pl;
	if ((*ffm_vm)->AttachCurrentThreadAsDaemon(ffm_vm, (void **) &env, NULL) != JNI_OK)
		return NULL;
	FILE *in = fopen(j->src, "rb");
	if (!in) {
		if (j->cutter)
			notify(env, j->inst, 0, CALL_CUTTER, "Status=OPEN_FAIL\n");
		else
			notify(env, j->inst, 0, CALL_THUMB, "Status=END\n");
		(*ffm_vm)->DetachCurrentThread(ffm_vm);
		return NULL;
	}
	fseek(in, 0, SEEK_END);
	long size = ftell(in);
	fseek(in, 0, SEEK_SET);
	FILE *out = j->cutter ? fopen(j->dst, "wb") : NULL;
	int failed = j->cutter && !out, pct = 0, got, seen[256], nseen = 0;
	while (!failed && !j->stop && (got = svf_fread(in, &r, &pl)) == 1) {
		long t = svf_wall_seconds(r.time);
		int match = j->ch == 0 || r.sub == j->ch;
		if (j->nth) {
			int k = 0;
			while (k < nseen && seen[k] != r.sub)
				k++;
			if (k == nseen && nseen < 256)
				seen[nseen++] = r.sub;
			match = nseen >= j->nth && r.sub == seen[j->nth - 1];
		}
		if (j->cutter) {
			if (match && t >= j->from && t <= j->to
					&& svf_write(out, r.kind, r.sub, r.iframe, r.format, r.width, r.height, r.payload, r.len, r.ts, r.time) != 0)
				failed = 1;
			int p = size > 0 ? (int) (ftell(in) * 100 / size) : 100;
			if (p / 10 > pct / 10 && p < 100) {
				pct = p;
				notify(env, j->inst, 0, CALL_CUTTER, "Status=NORMAL\nPercent=%d\n", p);
			}
		} else if (match) {
			thumb_maybe(env, j->inst, 0, &j->gt, &r);
		}
		free(pl);
	}
	fclose(in);
	if (j->cutter) {
		int closed = out ? fclose(out) == 0 : 0;
		if (!j->stop)
			notify(env, j->inst, 0, CALL_CUTTER, failed ? (out ? "Status=FAIL\n" : "Status=OPEN_FAIL\n")
					: closed ? "Status=NORMAL\nPercent=100\n" : "Status=CLOSE_FAIL\n");
		if (!j->stop && !failed && closed)
			notify(env, j->inst, 0, CALL_CUTTER, "Status=END\n");
	} else if (!j->stop) {
		notify(env, j->inst, 0, CALL_THUMB, "Status=END\n");
	}
	(*ffm_vm)->DetachCurrentThread(ffm_vm);
	return NULL;
}

static jint start_job(JNIEnv *env, jobject thiz, int cutter)
{
	char st[64], et[64];
	pthread_mutex_lock(&g_lock);
	pb_inst *in = find_inst(env, thiz);
	pthread_mutex_unlock(&g_lock);
	if (!in)
		return -1;
	pb_job *j = calloc(1, sizeof(*j));
	j->inst = in;
	j->cutter = cutter;
	target_channel(env, thiz, &j->ch, &j->nth);
	svf_get_string(env, thiz, "AVCFile", j->src, sizeof(j->src));
	if (cutter) {
		svf_get_string(env, thiz, "OutFile", j->dst, sizeof(j->dst));
		svf_get_string(env, thiz, "StartTime", st, sizeof(st));
		svf_get_string(env, thiz, "EndTime", et, sizeof(et));
		j->from = svf_wall_seconds(st);
		j->to = svf_wall_seconds(et);
		if (!j->src[0] || !j->dst[0] || j->from < 0 || j->to < j->from) {
			free(j);
			return -1;
		}
	} else {
		read_thumbs(env, thiz, &j->gt, 0);
	}
	if (pthread_create(&j->th, NULL, job_thread, j) != 0) {
		free(j);
		return -1;
	}
	pthread_mutex_lock(&g_lock);
	j->next = in->jobs;
	in->jobs = j;
	pthread_mutex_unlock(&g_lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1VideoCutter(JNIEnv *env, jobject thiz)
{
	return start_job(env, thiz, 1);
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_PBJNILib_AVCPB_1GetThumbnail(JNIEnv *env, jobject thiz)
{
	return start_job(env, thiz, 0);
}
