/* Stand-in for libxystreamer (the native encoder behind com.pusher.XYStreamer): encodes nothing; _start
 * opens the record file, _onFrame appends the frame's first bytes, as many as the bitrate gives a frame
 * (kbps * 125 / fps), _stop closes it; no network push. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

#define STREAM_STATUS_IDLE    0
#define STREAM_STATUS_RUNNING 2

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *record;
static jint encoder[4] = {720, 960, 15, 1000};
static jint mixer[4];
static jint mode[2] = {1, 1};
static jint mute;

static jintArray to_array(JNIEnv *env, const jint *values, jsize n) {
    jintArray a = (*env)->NewIntArray(env, n);
    if (a) (*env)->SetIntArrayRegion(env, a, 0, n, values);
    return a;
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1native_1setup(JNIEnv *env, jobject thiz, jobject weak) {
}

JNIEXPORT jint JNICALL Java_com_pusher_XYStreamer__1start(JNIEnv *env, jobject thiz, jstring push, jstring rec) {
    jint ret = -1;
    if (!rec) return ret;
    const char *path = (*env)->GetStringUTFChars(env, rec, NULL);
    pthread_mutex_lock(&lock);
    if (record) fclose(record);
    record = fopen(path, "wb");
    if (record) ret = 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, rec, path);
    return ret;
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1stop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (record) fclose(record);
    record = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_pusher_XYStreamer__1getStatus(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    jint status = record ? STREAM_STATUS_RUNNING : STREAM_STATUS_IDLE;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1onFrame(JNIEnv *env, jobject thiz, jbyteArray data, jint width, jint height) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    jint budget = encoder[3] * 125 / (encoder[2] > 0 ? encoder[2] : 1);
    if (record) fwrite(bytes, 1, (size_t) (n < budget ? n : budget), record);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT jintArray JNICALL Java_com_pusher_XYStreamer__1encoder_1param_1get(JNIEnv *env, jobject thiz) {
    return to_array(env, encoder, 4);
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1encoder_1param_1set(JNIEnv *env, jobject thiz, jint w, jint h, jint fps, jint bitrate) {
    encoder[0] = w; encoder[1] = h; encoder[2] = fps; encoder[3] = bitrate;
}

JNIEXPORT jint JNICALL Java_com_pusher_XYStreamer__1audio_1mute_1get(JNIEnv *env, jobject thiz) {
    return mute;
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1audio_1mute_1set(JNIEnv *env, jobject thiz, jint m) {
    mute = m;
}

JNIEXPORT jintArray JNICALL Java_com_pusher_XYStreamer__1av_1mixer_1get(JNIEnv *env, jobject thiz) {
    return to_array(env, mixer, 4);
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1av_1mixer_1set(JNIEnv *env, jobject thiz, jint audio, jint video, jint subw, jint subh) {
    mixer[0] = audio; mixer[1] = video; mixer[2] = subw; mixer[3] = subh;
}

JNIEXPORT jintArray JNICALL Java_com_pusher_XYStreamer__1pusher_1mode_1get(JNIEnv *env, jobject thiz) {
    return to_array(env, mode, 2);
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1pusher_1mode_1set(JNIEnv *env, jobject thiz, jint video, jint audio) {
    mode[0] = video; mode[1] = audio;
}
