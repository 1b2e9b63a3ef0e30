/*
 * Stand-in for the app's native synth library "native-lib" (a SoundFont sound renderer), which is
 * not part of the sources: it keeps the two SoundFont files it is given (each must be a readable
 * file) and prints one line per note instead of rendering sound. It exports the JNI methods of
 * NewH5Activity and H5FluidSynthNative. Built with gcc by build-tools/android.sh.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char soundfonts[2][1024];

static void load(JNIEnv *env, jstring path, int slot, const char *what) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = p ? fopen(p, "rb") : NULL;
    if (f) {
        fclose(f);
        strncpy(soundfonts[slot], p, sizeof(soundfonts[slot]) - 1);
        fprintf(stderr, "native-lib: %s soundfont %d loaded: %s\n", what, slot + 1, p);
    } else {
        soundfonts[slot][0] = 0;
        fprintf(stderr, "native-lib: %s soundfont %d not readable: %s\n", what, slot + 1, p ? p : "(null)");
    }
    fflush(stderr);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
}

static void note(int key, int channel, float gain) {
    if (soundfonts[0][0] == 0 && soundfonts[1][0] == 0) {
        fprintf(stderr, "native-lib: note %d on channel %d dropped: no soundfont\n", key, channel);
    } else {
        fprintf(stderr, "native-lib: note %d on channel %d gain %.2f\n", key, channel, gain);
    }
    fflush(stderr);
}

static void clean(void) {
    soundfonts[0][0] = 0;
    soundfonts[1][0] = 0;
}

#define EXPORTS(PREFIX) \
    JNIEXPORT void JNICALL PREFIX##_loadSoundfontFile(JNIEnv *e, jobject o, jstring p) { load(e, p, 0, "load"); } \
    JNIEXPORT void JNICALL PREFIX##_loadSoundfontFile2(JNIEnv *e, jobject o, jstring p) { load(e, p, 1, "load"); } \
    JNIEXPORT void JNICALL PREFIX##_reLoadSoundfontFile(JNIEnv *e, jobject o, jstring p) { load(e, p, 0, "reload"); } \
    JNIEXPORT void JNICALL PREFIX##_reLoadSoundfontFile2(JNIEnv *e, jobject o, jstring p) { load(e, p, 1, "reload"); } \
    JNIEXPORT void JNICALL PREFIX##_playSoundfont(JNIEnv *e, jobject o, jint a, jint b, jfloat c) { note(a, b, c); } \
    JNIEXPORT void JNICALL PREFIX##_clean(JNIEnv *e, jobject o) { clean(); }

EXPORTS(Java_com_allano_chori_android_activity_h5_NewH5Activity)
EXPORTS(Java_com_galmetec_student_android_activity_h5_H5FluidSynthNative)
