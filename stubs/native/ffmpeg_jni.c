/*
 * Stand-in for libffmpeg_jni.so, the vendor's decoder library: the natives of
 * push.plus.pelmetra.com.DecoderJNILib (here) and PBJNILib (pbjni.c). The "bitstream" it decodes is the
 * RGB24 frame the liveclientjni stand-in copied from the stand-in device; decoding writes it as 32-bit
 * pixels in the byte order android.graphics.Bitmap.copyPixelsFromBuffer reads on this runtime.
 * Snapshots are baseline JPEGs of the last decoded frame; a live recording (Converter*) is written as the
 * stream's SVF1 records (see stubs/standin/device/Streams.java), not as an MP4: no muxer is at hand.
 */
#define _GNU_SOURCE
#include "svf.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 36

JavaVM *ffm_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	ffm_vm = vm;
	return JNI_VERSION_1_6;
}

/* ---- pixel byte order ---- */

/* byte offsets of red, green, blue and alpha in a pixel; a device's RGBA until learnt */
static int px_r = 0, px_g = 1, px_b = 2, px_a = 3;
static int px_known;
static pthread_mutex_t px_lock = PTHREAD_MUTEX_INITIALIZER;

void ffm_detect_pixel_order(JNIEnv *env)
{
	static unsigned char probe[4] = { 0x11, 0x22, 0x33, 0xFF };
	pthread_mutex_lock(&px_lock);
	if (px_known) {
		pthread_mutex_unlock(&px_lock);
		return;
	}
	if ((*env)->PushLocalFrame(env, 16) == 0) {
		jclass bmc = (*env)->FindClass(env, "android/graphics/Bitmap");
		jclass cfc = bmc ? (*env)->FindClass(env, "android/graphics/Bitmap$Config") : NULL;
		jfieldID argb = cfc ? (*env)->GetStaticFieldID(env, cfc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;") : NULL;
		jmethodID create = argb ? (*env)->GetStaticMethodID(env, bmc, "createBitmap",
				"(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;") : NULL;
		jmethodID copy = create ? (*env)->GetMethodID(env, bmc, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V") : NULL;
		jmethodID get = copy ? (*env)->GetMethodID(env, bmc, "getPixel", "(II)I") : NULL;
		jmethodID recycle = get ? (*env)->GetMethodID(env, bmc, "recycle", "()V") : NULL;
		if (recycle) {
			jobject cfg = (*env)->GetStaticObjectField(env, cfc, argb);
			jobject bm = cfg ? (*env)->CallStaticObjectMethod(env, bmc, create, 1, 1, cfg) : NULL;
			jobject buf = bm ? (*env)->NewDirectByteBuffer(env, probe, 4) : NULL;
			if (buf && !(*env)->ExceptionCheck(env)) {
				(*env)->CallVoidMethod(env, bm, copy, buf);
				if (!(*env)->ExceptionCheck(env)) {
					unsigned int p = (unsigned int) (*env)->CallIntMethod(env, bm, get, 0, 0);
					if (!(*env)->ExceptionCheck(env)) {
						int at[4], ok = 1;
						unsigned int comp[4] = { (p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF, p >> 24 };
						for (int c = 0; c < 4; c++) {
							at[c] = -1;
							for (int i = 0; i < 4; i++)
								if (probe[i] == comp[c])
									at[c] = i;
							ok = ok && at[c] >= 0;
						}
						if (ok) {
							px_r = at[0];
							px_g = at[1];
							px_b = at[2];
							px_a = at[3];
						}
					}
				}
				svf_clear(env);
				(*env)->CallVoidMethod(env, bm, recycle);
			}
		}
		svf_clear(env);
		(*env)->PopLocalFrame(env, NULL);
	}
	svf_clear(env);
	/* without android.graphics the order stays RGBA */
	px_known = 1;
	pthread_mutex_unlock(&px_lock);
}

void ffm_rgb_to_pixels(const unsigned char *rgb, int sw, int sh, unsigned char *out, int dw, int dh)
{
	for (int y = 0; y < dh; y++) {
		const unsigned char *row = rgb + (size_t) (y * sh / dh) * sw * 3;
		unsigned char *o = out + (size_t) y * dw * 4;
		for (int x = 0; x < dw; x++, o += 4) {
			const unsigned char *s = row + (x * sw / dw) * 3;
			o[px_r] = s[0];
			o[px_g] = s[1];
			o[px_b] = s[2];
			o[px_a] = 0xFF;
		}
	}
}

/* ---- baseline JPEG (ITU T.81, 4:4:4, the Annex K tables) ---- */

static const unsigned char zigzag[64] = { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48,
		41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52,
		45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };
static const unsigned char q_luma[64] = { 16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55, 14, 13, 16, 24,
		40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62, 18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113,
		92, 49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99 };
static const unsigned char q_chroma[64] = { 17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99, 24, 26, 56,
		99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99 };
static const unsigned char dc_luma_bits[16] = { 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
static const unsigned char dc_chroma_bits[16] = { 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0 };
static const unsigned char dc_vals[12] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
static const unsigned char ac_luma_bits[16] = { 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d };
static const unsigned char ac_luma_vals[162] = { 0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06,
		0x13, 0x51, 0x61, 0x07, 0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1,
		0xf0, 0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a,
		0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56,
		0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79,
		0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2,
		0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
		0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2, 0xe3,
		0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa };
static const unsigned char ac_chroma_bits[16] = { 0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77 };
static const unsigned char ac_chroma_vals[162] = { 0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12,
		0x41, 0x51, 0x07, 0x61, 0x71, 0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33,
		0x52, 0xf0, 0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26, 0x27,
		0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54,
		0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77,
		0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98,
		0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9,
		0xba, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
		0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa };

typedef struct {
	unsigned short code[256];
	unsigned char size[256];
} huff;

typedef struct {
	FILE *f;
	uint32_t acc;
	int nbits;
} bitw;

static void huff_build(huff *h, const unsigned char *bits, const unsigned char *vals)
{
	int code = 0, k = 0;
	memset(h, 0, sizeof(*h));
	for (int len = 1; len <= 16; len++) {
		for (int i = 0; i < bits[len - 1]; i++, k++) {
			h->code[vals[k]] = code++;
			h->size[vals[k]] = len;
		}
		code <<= 1;
	}
}

static void put_bits(bitw *b, uint32_t v, int n)
{
	b->acc = (b->acc << n) | (v & ((1u << n) - 1));
	b->nbits += n;
	while (b->nbits >= 8) {
		int c = (b->acc >> (b->nbits - 8)) & 0xFF;
		fputc(c, b->f);
		if (c == 0xFF)
			fputc(0, b->f);
		b->nbits -= 8;
	}
}

static void put_value(bitw *b, const huff *h, int sym, int v, int n)
{
	put_bits(b, h->code[sym], h->size[sym]);
	if (n)
		put_bits(b, v < 0 ? v + (1 << n) - 1 : v, n);
}

static int nbits_of(int v)
{
	int n = 0;
	if (v < 0)
		v = -v;
	while (v) {
		n++;
		v >>= 1;
	}
	return n;
}

static void put16(FILE *f, int v)
{
	fputc(v >> 8, f);
	fputc(v & 0xFF, f);
}

static void put_dht(FILE *f, int cls_id, const unsigned char *bits, const unsigned char *vals, int nvals)
{
	fputc(0xFF, f);
	fputc(0xC4, f);
	put16(f, 2 + 1 + 16 + nvals);
	fputc(cls_id, f);
	fwrite(bits, 1, 16, f);
	fwrite(vals, 1, nvals, f);
}

/* One 8x8 block: forward DCT, quantise, entropy-code; returns the new DC predictor. */
static int encode_block(bitw *b, const float *blk, const float *qt, const huff *dc, const huff *ac, int pred)
{
	static float cosv[8][8];
	static int init;
	float tmp[64], coef[64];
	int q[64];
	if (!init) {
		for (int x = 0; x < 8; x++)
			for (int u = 0; u < 8; u++)
				cosv[x][u] = cosf((2 * x + 1) * u * (float) M_PI / 16);
		init = 1;
	}
	for (int y = 0; y < 8; y++)
		for (int u = 0; u < 8; u++) {
			float s = 0;
			for (int x = 0; x < 8; x++)
				s += blk[y * 8 + x] * cosv[x][u];
			tmp[y * 8 + u] = s * (u == 0 ? (float) M_SQRT1_2 : 1) / 2;
		}
	for (int u = 0; u < 8; u++)
		for (int v = 0; v < 8; v++) {
			float s = 0;
			for (int y = 0; y < 8; y++)
				s += tmp[y * 8 + u] * cosv[y][v];
			coef[v * 8 + u] = s * (v == 0 ? (float) M_SQRT1_2 : 1) / 2;
		}
	for (int i = 0; i < 64; i++)
		q[i] = (int) lroundf(coef[zigzag[i]] / qt[i]);
	int diff = q[0] - pred;
	int n = nbits_of(diff);
	put_value(b, dc, n, diff, n);
	int run = 0;
	for (int i = 1; i < 64; i++) {
		if (q[i] == 0) {
			run++;
			continue;
		}
		while (run > 15) {
			put_bits(b, ac->code[0xF0], ac->size[0xF0]);
			run -= 16;
		}
		n = nbits_of(q[i]);
		put_value(b, ac, (run << 4) | n, q[i], n);
		run = 0;
	}
	if (run)
		put_bits(b, ac->code[0], ac->size[0]);
	return q[0];
}

int ffm_write_jpeg(const char *path, const unsigned char *rgb, int w, int h, int quality)
{
	huff dcl, dcc, acl, acc;
	unsigned char qz[2][64];
	float qf[2][64];
	FILE *f = fopen(path, "wb");
	if (!f)
		return -1;
	int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
	for (int i = 0; i < 64; i++) {
		int a = (q_luma[zigzag[i]] * scale + 50) / 100, c = (q_chroma[zigzag[i]] * scale + 50) / 100;
		qz[0][i] = a < 1 ? 1 : a > 255 ? 255 : a;
		qz[1][i] = c < 1 ? 1 : c > 255 ? 255 : c;
		qf[0][i] = qz[0][i];
		qf[1][i] = qz[1][i];
	}
	huff_build(&dcl, dc_luma_bits, dc_vals);
	huff_build(&dcc, dc_chroma_bits, dc_vals);
	huff_build(&acl, ac_luma_bits, ac_luma_vals);
	huff_build(&acc, ac_chroma_bits, ac_chroma_vals);

	static const unsigned char jfif[] = { 0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 };
	fwrite(jfif, 1, sizeof(jfif), f);
	for (int t = 0; t < 2; t++) {
		fputc(0xFF, f);
		fputc(0xDB, f);
		put16(f, 67);
		fputc(t, f);
		fwrite(qz[t], 1, 64, f);
	}
	fputc(0xFF, f);
	fputc(0xC0, f);
	put16(f, 17);
	fputc(8, f);
	put16(f, h);
	put16(f, w);
	fputc(3, f);
	for (int c = 0; c < 3; c++) {
		fputc(c + 1, f);
		fputc(0x11, f);
		fputc(c ? 1 : 0, f);
	}
	put_dht(f, 0x00, dc_luma_bits, dc_vals, 12);
	put_dht(f, 0x10, ac_luma_bits, ac_luma_vals, 162);
	put_dht(f, 0x01, dc_chroma_bits, dc_vals, 12);
	put_dht(f, 0x11, ac_chroma_bits, ac_chroma_vals, 162);
	static const unsigned char sos[] = { 0xFF, 0xDA, 0, 12, 3, 1, 0x00, 2, 0x11, 3, 0x11, 0, 63, 0 };
	fwrite(sos, 1, sizeof(sos), f);

	bitw b = { f, 0, 0 };
	int pred[3] = { 0, 0, 0 };
	float blk[3][64];
	for (int by = 0; by < h; by += 8)
		for (int bx = 0; bx < w; bx += 8) {
			for (int y = 0; y < 8; y++)
				for (int x = 0; x < 8; x++) {
					int sx = bx + x < w ? bx + x : w - 1, sy = by + y < h ? by + y : h - 1;
					const unsigned char *p = rgb + ((size_t) sy * w + sx) * 3;
					float r = p[0], g = p[1], bl = p[2];
					blk[0][y * 8 + x] = 0.299f * r + 0.587f * g + 0.114f * bl - 128;
					blk[1][y * 8 + x] = -0.168736f * r - 0.331264f * g + 0.5f * bl;
					blk[2][y * 8 + x] = 0.5f * r - 0.418688f * g - 0.081312f * bl;
				}
			pred[0] = encode_block(&b, blk[0], qf[0], &dcl, &acl, pred[0]);
			pred[1] = encode_block(&b, blk[1], qf[1], &dcc, &acc, pred[1]);
			pred[2] = encode_block(&b, blk[2], qf[1], &dcc, &acc, pred[2]);
		}
	if (b.nbits)
		put_bits(&b, 0x7F, 8 - b.nbits);
	fputc(0xFF, f);
	fputc(0xD9, f);
	return fclose(f) == 0 ? 0 : -1;
}

/* ---- DecoderJNILib ---- */

static pthread_mutex_t dec_lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
	unsigned char *out;
	jlong cap;
} dec_slot[SLOTS];
/* the last decoded frame, for snapshots */
static unsigned char *last_rgb;
static size_t last_cap;
static int last_w, last_h;
/* live recordings */
static struct {
	FILE *f;
	int vtype;
} conv[SLOTS];

static jfieldID dec_field(JNIEnv *env, jobject thiz, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	svf_clear(env);
	return f;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_DecoderTest(JNIEnv *env, jobject thiz, jstring ip)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_DecoderInit(JNIEnv *env, jobject thiz, jint ch,
		jobject out)
{
	ffm_detect_pixel_order(env);
	if (ch < 0 || ch >= SLOTS)
		return 0;
	pthread_mutex_lock(&dec_lock);
	dec_slot[ch].out = out ? (*env)->GetDirectBufferAddress(env, out) : NULL;
	dec_slot[ch].cap = out ? (*env)->GetDirectBufferCapacity(env, out) : 0;
	pthread_mutex_unlock(&dec_lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_DecoderDeinit(JNIEnv *env, jobject thiz, jint ch)
{
	if (ch < 0 || ch >= SLOTS)
		return 0;
	pthread_mutex_lock(&dec_lock);
	dec_slot[ch].out = NULL;
	dec_slot[ch].cap = 0;
	pthread_mutex_unlock(&dec_lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_DecoderDecode(JNIEnv *env, jobject thiz, jint ch,
		jobject payload, jint len)
{
	static jfieldID f_w, f_h, f_buf, f_sw, f_sh;
	if (!f_w) {
		f_w = dec_field(env, thiz, "nOutImageWidth", "I");
		f_h = dec_field(env, thiz, "nOutImageHeight", "I");
		f_buf = dec_field(env, thiz, "bitstreamBuf", "Ljava/nio/ByteBuffer;");
		f_sw = dec_field(env, thiz, "nImageWidthFromStream", "I");
		f_sh = dec_field(env, thiz, "nImageHeightFromStream", "I");
	}
	int w = (*env)->GetIntField(env, thiz, f_w), h = (*env)->GetIntField(env, thiz, f_h);
	const unsigned char *src = payload ? (*env)->GetDirectBufferAddress(env, payload) : NULL;
	jlong src_cap = payload ? (*env)->GetDirectBufferCapacity(env, payload) : 0;
	size_t need = (size_t) w * h * 3;
	if (!src || w <= 0 || h <= 0 || (size_t) len < need || src_cap < (jlong) need)
		return 0;
	pthread_mutex_lock(&dec_lock);
	unsigned char *out = NULL;
	jlong cap = 0;
	if (ch >= 0 && ch < SLOTS && dec_slot[ch].out) {
		out = dec_slot[ch].out;
		cap = dec_slot[ch].cap;
	}
	/* a slot never initialised decodes into the shared output buffer */
	jobject ob = NULL;
	if (!out && (ob = (*env)->GetObjectField(env, thiz, f_buf)) != NULL) {
		out = (*env)->GetDirectBufferAddress(env, ob);
		cap = (*env)->GetDirectBufferCapacity(env, ob);
	}
	int rc = 0;
	if (out && cap >= (jlong) w * h * 4) {
		ffm_rgb_to_pixels(src, w, h, out, w, h);
		if (last_cap < need) {
			unsigned char *n = realloc(last_rgb, need);
			if (n) {
				last_rgb = n;
				last_cap = need;
			}
		}
		if (last_cap >= need) {
			memcpy(last_rgb, src, need);
			last_w = w;
			last_h = h;
		}
		(*env)->SetIntField(env, thiz, f_sw, w);
		(*env)->SetIntField(env, thiz, f_sh, h);
		rc = 1;
	}
	pthread_mutex_unlock(&dec_lock);
	if (ob)
		(*env)->DeleteLocalRef(env, ob);
	svf_clear(env);
	return rc;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_DecoderSaveJpg(JNIEnv *env, jobject thiz, jint slot,
		jstring jpath, jobject out)
{
	if (!jpath)
		return 0;
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	int rc = 0;
	pthread_mutex_lock(&dec_lock);
	if (path && last_rgb && last_w > 0)
		rc = ffm_write_jpeg(path, last_rgb, last_w, last_h, 85) == 0 ? 1 : 0;
	pthread_mutex_unlock(&dec_lock);
	if (path)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
	return rc;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_ConverterInit(JNIEnv *env, jobject thiz, jint slot,
		jobject first, jint len, jint vtype, jint atype, jint quality, jint fps, jstring jpath)
{
	if (slot < 0 || slot >= SLOTS || !jpath)
		return 0;
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	if (!path)
		return 0;
	pthread_mutex_lock(&dec_lock);
	if (conv[slot].f)
		fclose(conv[slot].f);
	conv[slot].f = fopen(path, "wb");
	conv[slot].vtype = vtype;
	int rc = conv[slot].f ? 1 : 0;
	pthread_mutex_unlock(&dec_lock);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return rc;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_ConverterWriteFrame(JNIEnv *env, jobject thiz,
		jint slot, jobject buf, jint len, jint ts, jint type, jint w, jint h, jint isI)
{
	if (slot < 0 || slot >= SLOTS || !buf || len < 0)
		return 0;
	const unsigned char *p = (*env)->GetDirectBufferAddress(env, buf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
	if (!p || cap < len)
		return 0;
	char now[20];
	struct tm tm;
	time_t t = time(NULL);
	localtime_r(&t, &tm);
	strftime(now, sizeof(now), "%Y/%m/%d %H:%M:%S", &tm);
	pthread_mutex_lock(&dec_lock);
	int rc = 0;
	if (conv[slot].f) {
		int video = type == conv[slot].vtype;
		rc = svf_write(conv[slot].f, video ? SVF_VIDEO : SVF_AUDIO, slot + 1, isI == 4097, video ? (type == 12 ? 4 : 1) : 0,
				video ? w : 0, video ? h : 0, p, (uint32_t) len, (uint32_t) ts, now) == 0 ? 1 : 0;
	}
	pthread_mutex_unlock(&dec_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_push_plus_pelmetra_com_DecoderJNILib_ConverterEnd(JNIEnv *env, jobject thiz, jint slot)
{
	if (slot < 0 || slot >= SLOTS)
		return 0;
	pthread_mutex_lock(&dec_lock);
	int rc = conv[slot].f && fclose(conv[slot].f) == 0 ? 1 : 0;
	conv[slot].f = NULL;
	pthread_mutex_unlock(&dec_lock);
	return rc;
}
