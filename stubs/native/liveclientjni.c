/*
 * Stand-in for libliveclientjni.so, the vendor's live / RTSP-playback network client behind
 * push.plus.pelmetra.com.LiveJNILib. Login sends "PLAY <rtsp url> RTSP/1.0" to the stand-in device
 * (stubs/standin/device/Streams.java) at the url's host:port; one native thread per session then copies
 * each record into the Java buffers, sets the Java fields and calls GetBitsCB / GetAudioCB / GetErrorCB.
 * The stream buffer receives the frame's RGB24 pixels, which DecoderJNILib.DecoderDecode (ffmpeg_jni
 * stand-in) turns into 32-bit pixels. SetParameter strings go to the device as SET_PARAMETER bodies.
 */
#define _GNU_SOURCE
#include "svf.h"

#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define JOIN_MS 3000
#define FIRST_FRAME_DELAY_MS 500

static JavaVM *g_vm;
/* guards the instance list and each instance's session list; never held while calling Java */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct live_inst live_inst;

typedef struct live_sess {
	live_inst *inst;
	int ch;
	int fd;
	int cseq;
	pthread_mutex_t wlock;
	pthread_t th;
	volatile int stop;
	int logout;
	struct live_sess *next;
} live_sess;

struct live_inst {
	jobject obj;
	unsigned char *stream, *audio;
	jlong stream_cap, audio_cap;
	jfieldID f_width, f_height, f_buflen, f_isIFrame, f_subChannel, f_streamFormat, f_imageMode, f_rtpCHMode, f_vlossCH, f_recordCH,
			f_videoTimeStamp, f_serverTime, f_rtsppbTime, f_rtsppbStatus, f_rtsppbInfoFlag, f_audioLen,
			f_audioSubChannel, f_audioFormat, f_audioTimeStamp;
	jmethodID m_bits, m_audio, m_error;
	/* held while fields are set and Java is called, so deliveries of all sessions never interleave */
	pthread_mutex_t cb;
	int dead;
	live_sess *sessions;
	live_inst *next;
};

static live_inst *g_insts;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

/* The instance of thiz; caller holds g_lock. */
static live_inst *find_inst(JNIEnv *env, jobject thiz)
{
	for (live_inst *i = g_insts; i; i = i->next)
		if ((*env)->IsSameObject(env, i->obj, thiz))
			return i;
	return NULL;
}

static void error_cb(JNIEnv *env, live_inst *in, live_sess *s, int ch, int code, int resp)
{
	pthread_mutex_lock(&in->cb);
	if (!in->dead && !(s && s->stop && code != -6)) {
		(*env)->CallVoidMethod(env, in->obj, in->m_error, ch, code, resp);
		svf_clear(env);
	}
	pthread_mutex_unlock(&in->cb);
}

static void deliver(JNIEnv *env, live_sess *s, svf_rec *r)
{
	live_inst *in = s->inst;
	jobject o = in->obj;
	pthread_mutex_lock(&in->cb);
	if (in->dead || s->stop) {
		pthread_mutex_unlock(&in->cb);
		return;
	}
	if ((*env)->PushLocalFrame(env, 8) == 0) {
		if (r->kind == SVF_VIDEO && in->stream && r->len <= (uint32_t) in->stream_cap) {
			memcpy(in->stream, r->payload, r->len);
			(*env)->SetIntField(env, o, in->f_width, r->width);
			(*env)->SetIntField(env, o, in->f_height, r->height);
			(*env)->SetIntField(env, o, in->f_buflen, (jint) r->len);
			(*env)->SetIntField(env, o, in->f_isIFrame, r->iframe);
			(*env)->SetIntField(env, o, in->f_subChannel, r->sub);
			(*env)->SetIntField(env, o, in->f_streamFormat, r->format);
			(*env)->SetIntField(env, o, in->f_imageMode, 0);
			(*env)->SetIntField(env, o, in->f_rtpCHMode, 0);
			(*env)->SetIntField(env, o, in->f_videoTimeStamp, (jint) r->ts);
			svf_set_string(env, o, in->f_serverTime, r->time);
			svf_set_string(env, o, in->f_rtsppbTime, r->time);
			svf_clear(env);
			(*env)->CallVoidMethod(env, o, in->m_bits, s->ch);
			svf_clear(env);
		} else if (r->kind == SVF_AUDIO && in->audio) {
			uint32_t n = r->len <= (uint32_t) in->audio_cap ? r->len : (uint32_t) in->audio_cap;
			memcpy(in->audio, r->payload, n);
			(*env)->SetIntField(env, o, in->f_audioLen, (jint) n);
			(*env)->SetIntField(env, o, in->f_audioSubChannel, r->sub);
			(*env)->SetIntField(env, o, in->f_audioFormat, 10); /* PCM16 */
			(*env)->SetIntField(env, o, in->f_audioTimeStamp, (jint) r->ts);
			svf_clear(env);
			(*env)->CallVoidMethod(env, o, in->m_audio, s->ch);
			svf_clear(env);
		} else if (r->kind == SVF_STATUS) {
			/* live: the masks of channels without video and of channels recording (bit n-1 = channel n) */
			const char *vl = strstr((const char *) r->payload, "VLoss=");
			if (vl) {
				(*env)->SetIntField(env, o, in->f_vlossCH, atoi(vl + 6));
				svf_clear(env);
			}
			const char *rc = strstr((const char *) r->payload, "Record=");
			if (rc) {
				(*env)->SetIntField(env, o, in->f_recordCH, atoi(rc + 7));
				svf_clear(env);
			}
			/* RTSP playback: the device reports its play speed (1, +-2 .. +-32) */
			const char *sp = strstr((const char *) r->payload, "Speed=");
			if (sp) {
				(*env)->SetIntField(env, o, in->f_rtsppbStatus, atoi(sp + 6));
				(*env)->SetIntField(env, o, in->f_rtsppbInfoFlag, 1);
				svf_clear(env);
			}
		}
		(*env)->PopLocalFrame(env, NULL);
	}
	svf_clear(env);
	pthread_mutex_unlock(&in->cb);
}

static void *session_thread(void *arg)
{
	live_sess *s = arg;
	JNIEnv *env;
	svf_reader rd;
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK)
		return NULL;
	/* the Java side takes frames only once Login has returned and it has noted the login */
	for (int waited = 0; waited < FIRST_FRAME_DELAY_MS && !s->stop; waited += 50)
		svf_sleep_ms(50);
	if (!s->stop)
		error_cb(env, s->inst, s, s->ch, 0, 200);
	svf_reader_init(&rd, s->fd);
	while (!s->stop) {
		struct pollfd pf = { s->fd, POLLIN, 0 };
		int pr = poll(&pf, 1, 200);
		if (s->stop)
			break;
		if (pr <= 0)
			continue;
		int got;
		while ((got = svf_read(&rd)) == 1 && !s->stop)
			deliver(env, s, &rd.rec);
		if (got < 0 && !s->stop) {
			/* the device dropped the stream */
			error_cb(env, s->inst, s, s->ch, -2, 0);
			break;
		}
	}
	if (s->logout)
		error_cb(env, s->inst, s, s->ch, -6, 0);
	svf_reader_free(&rd);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/* Stops a session already taken off its list; frees it unless its thread does not end in time.
 * Returns 1 when the session was freed. */
static int end_session(live_sess *s, int logout)
{
	s->logout = logout;
	s->stop = 1;
	shutdown(s->fd, SHUT_RDWR);
	if (svf_join(s->th, JOIN_MS) == 0) {
		close(s->fd);
		pthread_mutex_destroy(&s->wlock);
		free(s);
		return 1;
	}
	pthread_detach(s->th);
	return 0;
}

static jfieldID fid(JNIEnv *env, jclass c, const char *name, const char *sig)
{
	jfieldID f = (*env)->GetFieldID(env, c, name, sig);
	svf_clear(env);
	return f;
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Init(JNIEnv *env, jobject thiz, jobject stream,
		jobject audio, jobject log, jobject dispCh)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	pthread_mutex_lock(&g_lock);
	live_inst *in = find_inst(env, thiz);
	if (!in) {
		in = calloc(1, sizeof(*in));
		in->obj = (*env)->NewGlobalRef(env, thiz);
		pthread_mutex_init(&in->cb, NULL);
		in->next = g_insts;
		g_insts = in;
	}
	pthread_mutex_unlock(&g_lock);

	pthread_mutex_lock(&in->cb);
	in->stream = stream ? (*env)->GetDirectBufferAddress(env, stream) : NULL;
	in->stream_cap = stream ? (*env)->GetDirectBufferCapacity(env, stream) : 0;
	in->audio = audio ? (*env)->GetDirectBufferAddress(env, audio) : NULL;
	in->audio_cap = audio ? (*env)->GetDirectBufferCapacity(env, audio) : 0;
	in->f_width = fid(env, c, "width", "I");
	in->f_height = fid(env, c, "height", "I");
	in->f_buflen = fid(env, c, "buflen", "I");
	in->f_isIFrame = fid(env, c, "isIFrame", "I");
	in->f_subChannel = fid(env, c, "subChannel", "I");
	in->f_streamFormat = fid(env, c, "streamFormat", "I");
	in->f_imageMode = fid(env, c, "imageMode", "I");
	in->f_rtpCHMode = fid(env, c, "rtpCHMode", "I");
	in->f_vlossCH = fid(env, c, "vlossCH", "I");
	in->f_recordCH = fid(env, c, "recordCH", "I");
	in->f_videoTimeStamp = fid(env, c, "videoTimeStamp", "I");
	in->f_rtsppbStatus = fid(env, c, "rtsppbStatus", "I");
	in->f_rtsppbInfoFlag = fid(env, c, "rtsppbInfoFlag", "I");
	in->f_audioLen = fid(env, c, "audioLen", "I");
	in->f_audioSubChannel = fid(env, c, "audioSubChannel", "I");
	in->f_audioFormat = fid(env, c, "audioFormat", "I");
	in->f_audioTimeStamp = fid(env, c, "audioTimeStamp", "I");
	in->f_serverTime = fid(env, c, "serverTime", "Ljava/lang/String;");
	in->f_rtsppbTime = fid(env, c, "rtsppbTime", "Ljava/lang/String;");
	in->m_bits = (*env)->GetMethodID(env, c, "GetBitsCB", "(I)V");
	in->m_audio = (*env)->GetMethodID(env, c, "GetAudioCB", "(I)V");
	in->m_error = (*env)->GetMethodID(env, c, "GetErrorCB", "(III)V");
	svf_clear(env);
	/* Java calls equals() on these, so none may stay null */
	static const char *strings[] = { "logStr", "coverCHStr", "vlossCHStr", "denyCHStr", "videoCHStr", "ipcamInfo",
			"alarmoutCHStr", "alarmoutCameraCHStr", "serverTime", "rtsppbTime" };
	for (size_t i = 0; i < sizeof(strings) / sizeof(strings[0]); i++) {
		jfieldID f = fid(env, c, strings[i], "Ljava/lang/String;");
		if (f)
			svf_set_string(env, thiz, f, "");
	}
	pthread_mutex_unlock(&in->cb);
	(*env)->DeleteLocalRef(env, c);
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Login(JNIEnv *env, jobject thiz, jint id, jstring juser,
		jstring jpwd, jstring jurl, jstring jsub, jint chMode, jint serverId, jint transport, jstring appParam,
		jint cache)
{
	char host[256], cred[512], b64[700], req[4096];
	const char *path;
	int port, ch = id & 0xFF;

	pthread_mutex_lock(&g_lock);
	live_inst *in = find_inst(env, thiz);
	pthread_mutex_unlock(&g_lock);
	if (!in || !jurl)
		return 0;

	const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
	const char *user = juser ? (*env)->GetStringUTFChars(env, juser, NULL) : NULL;
	const char *pwd = jpwd ? (*env)->GetStringUTFChars(env, jpwd, NULL) : NULL;
	const char *sub = jsub ? (*env)->GetStringUTFChars(env, jsub, NULL) : NULL;
	snprintf(cred, sizeof(cred), "%s:%s", user ? user : "", pwd ? pwd : "");
	svf_base64(cred, b64, sizeof(b64));
	int ok = svf_parse_url(url, host, sizeof(host), &port, &path) == 0;
	snprintf(req, sizeof(req), "PLAY %s RTSP/1.0\r\nCSeq: 1\r\nAuthorization: Basic %s\r\n%s%s%s\r\n", url, b64,
			sub && *sub ? "Channels: " : "", sub && *sub ? sub : "", sub && *sub ? "\r\n" : "");
	if (user)
		(*env)->ReleaseStringUTFChars(env, juser, user);
	if (pwd)
		(*env)->ReleaseStringUTFChars(env, jpwd, pwd);
	if (sub)
		(*env)->ReleaseStringUTFChars(env, jsub, sub);
	(*env)->ReleaseStringUTFChars(env, jurl, url);

	int fd = ok ? svf_connect(host, port, 5000) : -1;
	int code = -1;
	if (fd >= 0 && svf_send_all(fd, req, strlen(req)) == 0)
		code = svf_read_reply(fd, 10000);
	if (code != 200) {
		if (fd >= 0)
			close(fd);
		/* no session: the caller's thread hears why (401 illegal user, 403, 404, 503, 0 no answer) */
		error_cb(env, in, NULL, ch, -1, code > 0 ? code : 0);
		return code > 0 ? -code : -1;
	}

	live_sess *s = calloc(1, sizeof(*s));
	s->inst = in;
	s->ch = ch;
	s->fd = fd;
	pthread_mutex_init(&s->wlock, NULL);

	/* a new login on a channel replaces the old session */
	live_sess *old = NULL;
	pthread_mutex_lock(&g_lock);
	for (live_sess **pp = &in->sessions; *pp; pp = &(*pp)->next)
		if ((*pp)->ch == ch) {
			old = *pp;
			*pp = old->next;
			break;
		}
	pthread_mutex_unlock(&g_lock);
	if (old)
		end_session(old, 0);

	if (pthread_create(&s->th, NULL, session_thread, s) != 0) {
		close(fd);
		free(s);
		return -1;
	}
	pthread_mutex_lock(&g_lock);
	s->next = in->sessions;
	in->sessions = s;
	pthread_mutex_unlock(&g_lock);
	return 1;
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Logout(JNIEnv *env, jobject thiz, jint id, jint manualFree)
{
	live_sess *s = NULL;
	pthread_mutex_lock(&g_lock);
	live_inst *in = find_inst(env, thiz);
	if (in)
		for (live_sess **pp = &in->sessions; *pp; pp = &(*pp)->next)
			if ((*pp)->ch == (id & 0xFF)) {
				s = *pp;
				*pp = s->next;
				break;
			}
	pthread_mutex_unlock(&g_lock);
	if (s)
		end_session(s, 1);
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_Exit(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	live_inst *in = NULL;
	for (live_inst **pp = &g_insts; *pp; pp = &(*pp)->next)
		if ((*env)->IsSameObject(env, (*pp)->obj, thiz)) {
			in = *pp;
			*pp = in->next;
			break;
		}
	live_sess *list = in ? in->sessions : NULL;
	if (in)
		in->sessions = NULL;
	pthread_mutex_unlock(&g_lock);
	if (!in)
		return;
	/* waits for a delivery in progress; after this no callback starts */
	pthread_mutex_lock(&in->cb);
	in->dead = 1;
	pthread_mutex_unlock(&in->cb);
	int all_ended = 1;
	while (list) {
		live_sess *s = list;
		list = s->next;
		if (!end_session(s, 0))
			all_ended = 0;
	}
	/* a thread that did not end in time still reads the instance: leave it allocated then */
	if (all_ended) {
		(*env)->DeleteGlobalRef(env, in->obj);
		pthread_mutex_destroy(&in->cb);
		free(in);
	}
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_SetParameter(JNIEnv *env, jobject thiz, jint id,
		jstring value)
{
	if (!value)
		return;
	const char *v = (*env)->GetStringUTFChars(env, value, NULL);
	if (!v)
		return;
	pthread_mutex_lock(&g_lock);
	live_inst *in = find_inst(env, thiz);
	live_sess *s = NULL;
	if (in)
		for (s = in->sessions; s && s->ch != (id & 0xFF); s = s->next)
			;
	/* sent under g_lock so the session cannot be freed meanwhile; the write does not wait on Java */
	if (s)
		svf_send_param(s->fd, &s->wlock, &s->cseq, v);
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT void JNICALL Java_push_plus_pelmetra_com_LiveJNILib_SetCache(JNIEnv *env, jobject thiz, jint size)
{
	/* the stand-in keeps no stream cache */
}
