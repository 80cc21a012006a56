/* Stand-in for the Unity WebView plug-in's native library libZenmetraAndroidWebPlugin.so:
 * GetHash writes an 8-byte hash (64-bit FNV-1a) of the page's pixel bytes into dest. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_zenmetra_webview_ZenmetraHashCalculator_GetHash(
        JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length, jbyteArray dest) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned long long h = 14695981039346656037ULL;
    for (jsize i = 0; i < n; i++) {
        h = (h ^ (unsigned char) bytes[i]) * 1099511628211ULL;
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    jbyte out[8];
    for (int i = 0; i < 8; i++) {
        out[i] = (jbyte) (h >> (56 - 8 * i));
    }
    (*env)->SetByteArrayRegion(env, dest, 0, 8, out);
}
