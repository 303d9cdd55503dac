/*
 * Stand-in for ntlmauth, the native library of the JDBC driver's integrated Windows (NTLM/SSO)
 * authentication, which install.TestDBConnection loads before it connects without credentials.
 * There is no Windows authentication here: the library loads and offers no logon, so a
 * connection needs a user and password.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_8;
}
