/*
 * Stand-in for libPlayer (the camera's H.264/H.265 decoder and renderer, not served), the native
 * side of com.calvito.Player. It decodes nothing: the first video frame pushed after start counts
 * as decoded and is reported once through Player.OnError(0); a recording is the pushed payloads
 * appended to the file; a snapshot is a small solid-colour 24-bit BMP; talk audio is captured with
 * com.calvito.AudioRecorder(8000, 1, 16) on a native thread and handed to Player.AudioStream in
 * 320-byte blocks.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* One player; its address is the handle Java keeps. */
typedef struct {
    JavaVM *vm;
    jobject javaPlayer;
    pthread_mutex_t lock;
    int started;
    int decoded;
    FILE *record;
    jobject recorder;
    volatile int capturing;
    pthread_t captureThread;
} Player;

JNIEXPORT jlong JNICALL Java_com_calvito_Player_nativeCreatePlayer(JNIEnv *env, jobject thiz, jobject obj, jint videoFmt) {
    Player *p = calloc(1, sizeof(Player));
    (*env)->GetJavaVM(env, &p->vm);
    p->javaPlayer = (*env)->NewGlobalRef(env, obj);
    pthread_mutex_init(&p->lock, NULL);
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_com_calvito_Player_nativeDeletePlayer(JNIEnv *env, jobject thiz, jlong player) {
    Player *p = (Player *) (intptr_t) player;
    (*env)->DeleteGlobalRef(env, p->javaPlayer);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

JNIEXPORT jboolean JNICALL Java_com_calvito_Player_nativePlayerStart(JNIEnv *env, jobject thiz, jlong player) {
    Player *p = (Player *) (intptr_t) player;
    pthread_mutex_lock(&p->lock);
    p->started = 1;
    p->decoded = 0;
    pthread_mutex_unlock(&p->lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerStop(JNIEnv *env, jobject thiz, jlong player) {
    Player *p = (Player *) (intptr_t) player;
    pthread_mutex_lock(&p->lock);
    p->started = 0;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerSetPlayMode(JNIEnv *env, jobject thiz, jlong player, jint playMode) {
}

JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerRefreshPlayQueue(JNIEnv *env, jobject thiz, jlong player) {
}

/* dataType 1 is video. */
JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerPushPlay(JNIEnv *env, jobject thiz, jlong player, jint dataType,
                                                                   jlong timeStamp, jbyteArray data, jint dataLen, jboolean isKeyFrame) {
    Player *p = (Player *) (intptr_t) player;
    int first;
    pthread_mutex_lock(&p->lock);
    first = p->started && !p->decoded && dataType == 1;
    if (first)
        p->decoded = 1;
    pthread_mutex_unlock(&p->lock);
    if (first)
        (*env)->CallVoidMethod(env, p->javaPlayer, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->javaPlayer), "OnError", "(I)V"), 0);
}

JNIEXPORT jboolean JNICALL Java_com_calvito_Player_nativePlayerStartRecord(JNIEnv *env, jobject thiz, jlong player, jstring filePath) {
    Player *p = (Player *) (intptr_t) player;
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    pthread_mutex_lock(&p->lock);
    p->record = fopen(path, "wb");
    pthread_mutex_unlock(&p->lock);
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    return p->record != NULL;
}

JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerPushRecord(JNIEnv *env, jobject thiz, jlong player, jint dataType,
                                                                     jlong timeStamp, jbyteArray data, jint dataLen, jboolean isKeyFrame) {
    Player *p = (Player *) (intptr_t) player;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&p->lock);
    if (p->record)
        fwrite(bytes, 1, dataLen, p->record);
    pthread_mutex_unlock(&p->lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerStopRecord(JNIEnv *env, jobject thiz, jlong player) {
    Player *p = (Player *) (intptr_t) player;
    pthread_mutex_lock(&p->lock);
    if (p->record)
        fclose(p->record);
    p->record = NULL;
    pthread_mutex_unlock(&p->lock);
}

static void put32(unsigned char *b, uint32_t v) {
    b[0] = v;
    b[1] = v >> 8;
    b[2] = v >> 16;
    b[3] = v >> 24;
}

/* A 16 x 16 grey 24-bit BMP: rows of 48 bytes, no padding needed. */
JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerSnapshot(JNIEnv *env, jobject thiz, jlong player, jstring filePath) {
    unsigned char bmp[54 + 16 * 16 * 3] = {'B', 'M'};
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    FILE *f = fopen(path, "wb");
    put32(bmp + 2, sizeof(bmp));
    put32(bmp + 10, 54);
    put32(bmp + 14, 40);
    put32(bmp + 18, 16);
    put32(bmp + 22, 16);
    bmp[26] = 1;
    bmp[28] = 24;
    put32(bmp + 34, 16 * 16 * 3);
    memset(bmp + 54, 0x80, 16 * 16 * 3);
    if (f) {
        fwrite(bmp, 1, sizeof(bmp), f);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, filePath, path);
}

static void *capture(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    (*p->vm)->AttachCurrentThread(p->vm, (void **) &env, NULL);
    jmethodID getData = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->recorder), "getData", "(I)[B");
    jmethodID audioStream = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->javaPlayer), "AudioStream", "([BI)V");
    while (p->capturing) {
        jbyteArray block = (*env)->CallObjectMethod(env, p->recorder, getData, 320);
        if (block) {
            (*env)->CallVoidMethod(env, p->javaPlayer, audioStream, block, (*env)->GetArrayLength(env, block));
            (*env)->DeleteLocalRef(env, block);
        }
    }
    (*p->vm)->DetachCurrentThread(p->vm);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_calvito_Player_nativePlayerStartCaptureAudio(JNIEnv *env, jobject thiz, jlong player) {
    Player *p = (Player *) (intptr_t) player;
    jclass recorderClass = (*env)->FindClass(env, "com/calvito/AudioRecorder");
    jobject recorder = (*env)->NewObject(env, recorderClass, (*env)->GetMethodID(env, recorderClass, "<init>", "(III)V"), 8000, 1, 16);
    jboolean ok = (*env)->CallBooleanMethod(env, recorder, (*env)->GetMethodID(env, recorderClass, "startRecord", "()Z"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ok = JNI_FALSE;
    }
    if (!ok)
        return JNI_FALSE;
    p->recorder = (*env)->NewGlobalRef(env, recorder);
    p->capturing = 1;
    pthread_create(&p->captureThread, NULL, capture, p);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_calvito_Player_nativePlayerStopCaptureAudio(JNIEnv *env, jobject thiz, jlong player) {
    Player *p = (Player *) (intptr_t) player;
    if (!p->capturing)
        return;
    p->capturing = 0;
    pthread_join(p->captureThread, NULL);
    (*env)->CallVoidMethod(env, p->recorder, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->recorder), "stopRecord", "()V"));
    (*env)->DeleteGlobalRef(env, p->recorder);
    p->recorder = NULL;
}
