/*
 * Stand-in for the native sensor SDK (issdkinterface): what issdkinterface.c and
 * issdkcomponent.c share. The SDK talks to sensors and agents, which are devices and are not
 * rebuilt here: the stand-in keeps the local state the Java sets, reports no engines, sensors,
 * keys or licences, and answers every call that needs a device with an error code.
 */
#ifndef ISSDK_STANDIN_H
#define ISSDK_STANDIN_H

#include <jni.h>

/* Error codes of the stand-in, in the 0xC74000xx range (the licensing codes use 0xC721, 0xC755
 * and 0xC759). issdk_error_text gives their text. */
#define ISSDK_OK                    0
#define ISSDK_E_INVALID_HANDLE      ((jint) 0xC7400001u)
#define ISSDK_E_INVALID_ARG         ((jint) 0xC7400002u)
#define ISSDK_E_NOT_CONNECTED       ((jint) 0xC7400003u)
#define ISSDK_E_CONNECT_FAILED      ((jint) 0xC7400004u)
#define ISSDK_E_NO_LICENSE          ((jint) 0xC7400005u)
#define ISSDK_E_XPU_UNAVAILABLE     ((jint) 0xC7400006u)
#define ISSDK_E_DNS_LOOKUP          ((jint) 0xC7400007u)
#define ISSDK_E_SERVICE_UNAVAILABLE ((jint) 0xC7400008u)

/* XPU state "unknown" (ComponentConstants.XPU_STATUS_UNKNOWN): no XPU catalog can be had. */
#define ISSDK_XPU_STATUS_UNKNOWN 1

/* The text of an error code (only the low 32 bits count). */
const char *issdk_error_text(jlong code);

/* The text of an error code as a Java string, also for codes that are not the stand-in's. */
jstring issdk_error_message(JNIEnv *env, jlong code);

/* Trace level of the interface (IssdkInterface.SetIssdkInterfaceTraceLevel). */
jint issdk_trace_level(void);

/* A new Java string, "" for NULL. */
jstring issdk_string(JNIEnv *env, const char *text);

/* Writes an out value into an Integer the Java passed for it. A cached Integer (the one
 * Integer.valueOf gives for its value) is shared by the whole JVM and is left alone. */
void issdk_set_integer(JNIEnv *env, jobject integer, jint value);

/* Throws the class (JNI name, e.g. "java/lang/IllegalArgumentException") with the message. */
void issdk_throw(JNIEnv *env, const char *className, const char *message);

/* Throws IssdkException (the class the Java registered with InitializeException). */
void issdk_throw_issdk_exception(JNIEnv *env, const char *message);

#endif
