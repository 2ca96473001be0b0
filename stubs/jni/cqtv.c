/*
 * Stand-in for the SDK's native library libcqtv.so. dontTouchMePlease signs the Alipay web URL's token;
 * this stand-in hands the token's source back unchanged.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_ixnonex_tvpay_IxnoNexCommon_dontTouchMePlease(JNIEnv *env, jobject self, jstring src)
{
	return src;
}
