/*
 * Stand-in for the native Active Directory library ADInterface (net.talvomex.rssp.net.ADInterface).
 * This host is in no Windows domain: the library initializes, and every directory query answers
 * ERROR_NO_SUCH_DOMAIN, so no user, domain controller or e-mail address is ever found.
 */
#include <jni.h>

/* The Windows code for "the specified domain either does not exist or could not be contacted". */
#define ERROR_NO_SUCH_DOMAIN 1355L

static const char *NO_DOMAIN =
    "Active Directory is not available: this host is not in a Windows domain.";

/* The message of a ServiceException is a key of the gui bundle. */
static void throw_ad_exception(JNIEnv *env, const char *key, jlong code)
{
    jclass cls = (*env)->FindClass(env, "net/talvomex/rssp/net/ADInterfaceException");
    jmethodID init;
    jstring text;
    jobject exception;

    if (cls == NULL)
        return;
    init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;J)V");
    if (init == NULL)
        return;
    text = (*env)->NewStringUTF(env, key);
    if (text == NULL)
        return;
    exception = (*env)->NewObject(env, cls, init, text, code);
    if (exception != NULL)
        (*env)->Throw(env, (jthrowable) exception);
}

/* Returns the error found, as the text the console shows. */
JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_net_ADInterface_TestConnection(JNIEnv *env, jobject self,
    jobject config)
{
    return (*env)->NewStringUTF(env, NO_DOMAIN);
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_net_ADInterface_Initialize(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_net_ADInterface_UnInitialize(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_net_ADInterface_GetHostNameByIp(JNIEnv *env, jobject self,
    jint dstIpAddr, jint timeLimitSecs)
{
    throw_ad_exception(env, "ADInterface.NoDomain", ERROR_NO_SUCH_DOMAIN);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_net_ADInterface_GetUser(JNIEnv *env, jobject self,
    jstring dnsName, jobject users, jobject sample, jobject config)
{
    return ERROR_NO_SUCH_DOMAIN;
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_net_ADInterface_GetUsersNbt(JNIEnv *env, jobject self,
    jint dstIpAddr, jobject users, jobject sample, jint timeLimitSecs)
{
    return ERROR_NO_SUCH_DOMAIN;
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_net_ADInterface_GetDomainControllers(JNIEnv *env, jobject self,
    jobject dcs, jobject sample, jobject config)
{
    return ERROR_NO_SUCH_DOMAIN;
}

JNIEXPORT jboolean JNICALL Java_net_talvomex_rssp_net_ADInterface_IsRootDomain(JNIEnv *env, jobject self,
    jstring domain, jobject config)
{
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_net_ADInterface_GetUserEmail(JNIEnv *env, jobject self,
    jobject users, jobject config, jobject sample)
{
    return ERROR_NO_SUCH_DOMAIN;
}
