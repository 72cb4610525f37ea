/* Stand-in for libxystreamer (the native encoder behind com.pusher.XYStreamer): encodes nothing; _start
 * opens the record file, _onFrame appends the frame's first bytes, as many as the bitrate gives a frame
 * (kbps * 125 / fps), _stop closes it; no network push. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *record;
static jint fps = 15, bitrate = 1000;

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

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1onFrame(JNIEnv *env, jobject thiz, jbyteArray data, jint width, jint height) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    jint budget = bitrate * 125 / (fps > 0 ? fps : 1);
    if (record) fwrite(bytes, 1, (size_t) (n < budget ? n : budget), record);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1encoder_1param_1set(JNIEnv *env, jobject thiz, jint w, jint h, jint f, jint b) {
    fps = f;
    bitrate = b;
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1audio_1mute_1set(JNIEnv *env, jobject thiz, jint m) {
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1av_1mixer_1set(JNIEnv *env, jobject thiz, jint audio, jint video, jint subw, jint subh) {
}

JNIEXPORT void JNICALL Java_com_pusher_XYStreamer__1pusher_1mode_1set(JNIEnv *env, jobject thiz, jint video, jint audio) {
}
