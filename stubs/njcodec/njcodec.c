/*
 * Stand-in for the native library "njcodec" that okhttp3.internal.tls.MP4Parser loads (the real
 * library is not available and its algorithm is not known). MP4Parser.v(context, params, time,
 * method, path, version) returns a request signature; this one is a 64-bit FNV-1a digest, in hex,
 * of the method, path, time, version and the parameters in the order the map gives them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

static uint64_t mix(uint64_t hash, const char *text) {
    for (const unsigned char *p = (const unsigned char *) text; *p; p++) {
        hash ^= *p;
        hash *= 1099511628211ULL;
    }
    return hash;
}

static uint64_t mix_string(JNIEnv *env, uint64_t hash, jstring value) {
    if (value == NULL) {
        return mix(hash, "|");
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    hash = mix(mix(hash, chars), "|");
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return hash;
}

JNIEXPORT jstring JNICALL Java_okhttp3_internal_tls_MP4Parser_v(JNIEnv *env, jobject self, jobject context,
        jobject params, jlong time, jstring method, jstring path, jstring version) {
    uint64_t hash = 14695981039346656037ULL;
    char number[32];
    hash = mix_string(env, hash, method);
    hash = mix_string(env, hash, path);
    snprintf(number, sizeof number, "%lld|", (long long) time);
    hash = mix(hash, number);
    hash = mix_string(env, hash, version);
    if (params != NULL) {
        jclass mapClass = (*env)->GetObjectClass(env, params);
        jmethodID toString = (*env)->GetMethodID(env, mapClass, "toString", "()Ljava/lang/String;");
        hash = mix_string(env, hash, (jstring) (*env)->CallObjectMethod(env, params, toString));
    }
    snprintf(number, sizeof number, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, number);
}
