/*
 * Stand-in for the game's native library (cocos2d-x and the Lua scripts): the two callbacks that
 * Java hands to it are recorded through Cocos2dxLuaJavaBridge.record, which prints them.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *name, const char *text) {
    char line[4096];
    snprintf(line, sizeof line, "%s %s", name, text);
    jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxLuaJavaBridge");
    jmethodID method = (*env)->GetStaticMethodID(env, bridge, "record", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, bridge, method, (*env)->NewStringUTF(env, line));
}

static const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_ZenranexSDK_payCb(JNIEnv *env, jclass cls, jint result,
                                                              jstring order, jstring sku) {
    char text[3072];
    snprintf(text, sizeof text, "%d %s %s", (int) result, chars(env, order), chars(env, sku));
    record(env, "payCb", text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_ZenranexSDK_onGoingCb(JNIEnv *env, jclass cls, jstring data) {
    record(env, "onGoingCb", chars(env, data));
}
