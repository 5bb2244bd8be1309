/* Stand-in for the app's native library "myrtmp": the RTMP publisher of jni.RtmpPusher (FLV video and
 * audio tags sent through librtmp to the URL given to n_init), jni.RtmpPuller's stop, and the detector of
 * jni.PredictNative as a plain stand-in (a handle per model and per pipeline; process finds nothing). */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <librtmp/rtmp.h>

/* ---- RTMP publishing: one connection at a time ---- */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static RTMP *conn;              /* the connected stream, NULL while none */
static int generation;          /* bumped by n_init and n_stop: a slower connect of an older one is dropped */
static long start_ms;           /* tag timestamps are ms since the connection */
static int video_header_sent, audio_header_sent;
static unsigned char avc_config[1024]; /* the last AVC sequence header body, resent on a new connection */
static int avc_config_len;

static long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

/* Sends one FLV tag body as a video (9) or audio (8) message; called with lock held. */
static void send_tag(int type, const unsigned char *body, int size) {
    RTMPPacket packet;
    if (!conn || RTMPPacket_Alloc(&packet, size) == 0) return;
    RTMPPacket_Reset(&packet);
    memcpy(packet.m_body, body, size);
    packet.m_packetType = type;
    packet.m_nChannel = 0x04;
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_nTimeStamp = (uint32_t) (now_ms() - start_ms);
    packet.m_hasAbsTimestamp = 0;
    packet.m_nInfoField2 = conn->m_stream_id;
    packet.m_nBodySize = size;
    if (!RTMP_IsConnected(conn) || !RTMP_SendPacket(conn, &packet, 0)) {
        RTMP_Close(conn);
        RTMP_Free(conn);
        conn = NULL;
    }
    RTMPPacket_Free(&packet);
}

struct connect_job { char *url; int generation; };

static void *connect_thread(void *arg) {
    struct connect_job *job = arg;
    RTMP *r = RTMP_Alloc();
    RTMP_Init(r);
    r->Link.timeout = 10;
    int ok = RTMP_SetupURL(r, job->url);
    if (ok) {
        RTMP_EnableWrite(r);
        ok = RTMP_Connect(r, NULL) && RTMP_ConnectStream(r, 0);
    }
    pthread_mutex_lock(&lock);
    if (ok && job->generation == generation) {
        conn = r;
        r = NULL;
        start_ms = now_ms();
        video_header_sent = audio_header_sent = 0;
    }
    pthread_mutex_unlock(&lock);
    if (r) {
        RTMP_Close(r);
        RTMP_Free(r);
    }
    free(job->url); /* librtmp keeps pointers into the URL, so it is freed only after the close */
    free(job);
    return NULL;
}

static void close_conn(void) {
    pthread_mutex_lock(&lock);
    generation++;
    RTMP *r = conn;
    conn = NULL;
    pthread_mutex_unlock(&lock);
    if (r) {
        RTMP_Close(r);
        RTMP_Free(r);
    }
}

/* Connects in the background; data pushed before the connection is up is dropped. */
JNIEXPORT void JNICALL Java_info_obberex_icamera_jni_RtmpPusher_n_1init(JNIEnv *env, jobject self, jstring url) {
    close_conn();
    struct connect_job *job = malloc(sizeof *job);
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    job->url = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    pthread_mutex_lock(&lock);
    job->generation = generation;
    pthread_mutex_unlock(&lock);
    pthread_t thread;
    if (pthread_create(&thread, NULL, connect_thread, job) == 0) {
        pthread_detach(thread);
    } else {
        free(job->url);
        free(job);
    }
}

JNIEXPORT void JNICALL Java_info_obberex_icamera_jni_RtmpPusher_n_1stop(JNIEnv *env, jobject self) {
    close_conn();
}

/* Skips an Annex-B start code (00 00 01 or 00 00 00 01) at *p, returning the bytes left. */
static int skip_start_code(const unsigned char **p, int len) {
    if (len >= 4 && !(*p)[0] && !(*p)[1] && !(*p)[2] && (*p)[3] == 1) { *p += 4; return len - 4; }
    if (len >= 3 && !(*p)[0] && !(*p)[1] && (*p)[2] == 1) { *p += 3; return len - 3; }
    return len;
}

/* SPS and PPS (csd-0 and csd-1) become the AVC sequence header (an AVCDecoderConfigurationRecord). */
JNIEXPORT void JNICALL Java_info_obberex_icamera_jni_RtmpPusher_n_1pushSPSPPS(JNIEnv *env, jobject self,
        jbyteArray spsArray, jint spsLen, jbyteArray ppsArray, jint ppsLen, jlong ts) {
    jbyte *spsBytes = (*env)->GetByteArrayElements(env, spsArray, NULL);
    jbyte *ppsBytes = (*env)->GetByteArrayElements(env, ppsArray, NULL);
    const unsigned char *sps = (const unsigned char *) spsBytes, *pps = (const unsigned char *) ppsBytes;
    spsLen = skip_start_code(&sps, spsLen);
    ppsLen = skip_start_code(&pps, ppsLen);
    pthread_mutex_lock(&lock);
    if (spsLen >= 4 && 16 + spsLen + ppsLen <= (int) sizeof avc_config) {
        unsigned char *b = avc_config;
        int i = 0;
        b[i++] = 0x17; b[i++] = 0; b[i++] = 0; b[i++] = 0; b[i++] = 0;
        b[i++] = 1; b[i++] = sps[1]; b[i++] = sps[2]; b[i++] = sps[3]; b[i++] = 0xff;
        b[i++] = 0xe1; b[i++] = spsLen >> 8; b[i++] = spsLen & 0xff;
        memcpy(b + i, sps, spsLen); i += spsLen;
        b[i++] = 1; b[i++] = ppsLen >> 8; b[i++] = ppsLen & 0xff;
        memcpy(b + i, pps, ppsLen); i += ppsLen;
        avc_config_len = i;
        send_tag(RTMP_PACKET_TYPE_VIDEO, avc_config, avc_config_len);
        video_header_sent = conn != NULL;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, spsArray, spsBytes, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, ppsArray, ppsBytes, JNI_ABORT);
}

/* An encoded frame (Annex-B NAL units) becomes one FLV video tag of length-prefixed NAL units. */
JNIEXPORT void JNICALL Java_info_obberex_icamera_jni_RtmpPusher_n_1pushVideoData(JNIEnv *env, jobject self,
        jbyteArray dataArray, jint len, jboolean keyFrame, jlong ts) {
    pthread_mutex_lock(&lock);
    if (conn) {
        if (!video_header_sent && avc_config_len) {
            send_tag(RTMP_PACKET_TYPE_VIDEO, avc_config, avc_config_len);
            video_header_sent = conn != NULL;
        }
        jbyte *bytes = (*env)->GetByteArrayElements(env, dataArray, NULL);
        const unsigned char *data = (const unsigned char *) bytes;
        unsigned char *body = malloc(5 + len + 4 * (len / 3 + 1));
        int n = 0, i = 0;
        body[n++] = keyFrame ? 0x17 : 0x27; body[n++] = 1; body[n++] = 0; body[n++] = 0; body[n++] = 0;
        while (i < len) {
            const unsigned char *p = data + i;
            int rest = skip_start_code(&p, len - i), nal = 0;
            i = p - data;
            while (nal < rest && !(nal + 3 <= rest && !p[nal] && !p[nal + 1] && (p[nal + 2] == 1 || (nal + 4 <= rest && !p[nal + 2] && p[nal + 3] == 1)))) nal++;
            body[n++] = nal >> 24; body[n++] = nal >> 16; body[n++] = nal >> 8; body[n++] = nal;
            memcpy(body + n, p, nal);
            n += nal;
            i += nal;
        }
        send_tag(RTMP_PACKET_TYPE_VIDEO, body, n);
        free(body);
        (*env)->ReleaseByteArrayElements(env, dataArray, bytes, JNI_ABORT);
    }
    pthread_mutex_unlock(&lock);
}

/* A raw AAC frame becomes an FLV audio tag; the first one of a connection is preceded by the
 * AudioSpecificConfig of MediaEncoder's audio (AAC LC, 44100 Hz, mono). */
JNIEXPORT void JNICALL Java_info_obberex_icamera_jni_RtmpPusher_n_1pushAudioData(JNIEnv *env, jobject self,
        jbyteArray dataArray, jint len, jlong ts) {
    pthread_mutex_lock(&lock);
    if (conn) {
        if (!audio_header_sent) {
            static const unsigned char header[] = {0xae, 0x00, 0x12, 0x08};
            send_tag(RTMP_PACKET_TYPE_AUDIO, header, sizeof header);
            audio_header_sent = conn != NULL;
        }
        unsigned char *body = malloc(2 + len);
        body[0] = 0xae;
        body[1] = 1;
        (*env)->GetByteArrayRegion(env, dataArray, 0, len, (jbyte *) body + 2);
        send_tag(RTMP_PACKET_TYPE_AUDIO, body, 2 + len);
        free(body);
    }
    pthread_mutex_unlock(&lock);
}

/* The app starts no pull through this library, so there is nothing to stop. */
JNIEXPORT void JNICALL Java_info_obberex_icamera_jni_RtmpPuller_n_1stop(JNIEnv *env, jobject self) {
}

/* ---- Detector stand-in ---- */

struct detector { int type; int width, height; float threshold; };
struct pipeline { struct detector *detector; int type; };

JNIEXPORT jlong JNICALL Java_info_obberex_icamera_jni_PredictNative_nativeInitDetector(JNIEnv *env, jclass cls,
        jstring modelPath, jstring labels, jint threads, jstring powerMode, jint width, jint height,
        jfloatArray mean, jfloatArray std, jfloat threshold, jint type) {
    struct detector *d = malloc(sizeof *d);
    d->type = type;
    d->width = width;
    d->height = height;
    d->threshold = threshold;
    return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL Java_info_obberex_icamera_jni_PredictNative_nativeReInit(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT jlong JNICALL Java_info_obberex_icamera_jni_PredictNative_nativeInitPipline(JNIEnv *env, jclass cls,
        jlong detector, jint type) {
    if (!detector) return 0;
    struct pipeline *p = malloc(sizeof *p);
    p->detector = (struct detector *) (intptr_t) detector;
    p->type = type;
    return (jlong) (intptr_t) p;
}

/* Finds nothing: no person (typeArray[0] = 0) and the bitmap is left unpainted (false). */
JNIEXPORT jboolean JNICALL Java_info_obberex_icamera_jni_PredictNative_nativeProcess(JNIEnv *env, jclass cls,
        jlong pipeline, jobject bitmap, jboolean rgbaToBgr, jlong timeStamp, jfloatArray typeArray,
        jlongArray trackIds, jintArray boxes) {
    jfloat zero = 0;
    if (typeArray && (*env)->GetArrayLength(env, typeArray) > 0) {
        (*env)->SetFloatArrayRegion(env, typeArray, 0, 1, &zero);
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_info_obberex_icamera_jni_PredictNative_nativeReleaseDetector(JNIEnv *env, jclass cls,
        jlong handle) {
    free((void *) (intptr_t) handle);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_info_obberex_icamera_jni_PredictNative_nativeReleasePipline(JNIEnv *env, jclass cls,
        jlong handle) {
    free((void *) (intptr_t) handle);
    return JNI_TRUE;
}
