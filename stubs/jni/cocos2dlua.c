/*
 * Stand-in for the game's native library libcocos2dlua.so (the cocos2d-x engine and its Lua scripts).
 * It answers only what AppActivity asks: a TV game runs in landscape and is no debug build.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsLandScape(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsDebug(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}
