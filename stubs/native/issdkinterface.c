/*
 * Stand-in for the native sensor SDK library issdkinterface: the interface itself
 * (net.talvomex.rssp.issdk.IssdkInterface), its licensing (IssdkLicense), its XPU manager
 * (IssdkXPUManager) and the licensing requester (net.talvomex.rssp.licensing.LicenseRequester).
 * The components (IssdkComponent and its subclasses) are in issdkcomponent.c.
 *
 * Sensors, agents, the XPU update server and the licensing service are not here: the settings
 * are the SDK's defaults, every licence check refuses, no XPU can be downloaded and the
 * licensing service cannot be reached.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#include "issdk.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char basePath[4096] = "";
static jint interfaceTraceLevel = 0;
static jclass issdkExceptionClass = NULL;

/* The SDK's settings (seconds, minutes for the scan job timeouts). */
#define MAX_CONCURRENT_CONNECTIONS 20
#define SCANNER7_POLL_INTERVAL 30
#define DEFAULT_TIMEOUT 300
#define XPU_TIMEOUT 600
#define SLOW_POLL_INTERVAL 10
#define FIRMWARE_REFRESH_INTERVAL 1800
#define MAX_QUEUED_JOB_NUMBER 10
#define CHECK_LICENSE_SERVICE_STATUS_INTERVAL 1800
#define SCAN_JOB_TIMEOUT_SCANNER6 (24 * 60)
#define SCAN_JOB_TIMEOUT_SCANNER7 (24 * 60)

/* The codes of LicenseRequester. */
#define LICENSING_FILE_NOT_FOUND_ERR 0xC721000ALL
#define LICENSING_DECRYPT_ERR 0xC72100B6LL
#define LICENSING_SCSVCS_NOT_FOUND 0xC7590011LL

/* ---- shared helpers (issdk.h) -------------------------------------------------------------- */

const char *issdk_error_text(jlong code)
{
    switch ((jint) (code & 0xFFFFFFFFLL)) {
    case ISSDK_OK:
        return "The operation completed successfully.";
    case ISSDK_E_INVALID_HANDLE:
        return "The component handle is not valid.";
    case ISSDK_E_INVALID_ARG:
        return "An argument is missing or not valid.";
    case ISSDK_E_NOT_CONNECTED:
        return "No control channel is open to the component.";
    case ISSDK_E_CONNECT_FAILED:
        return "The control channel could not be opened: no sensor or agent can be reached from this host.";
    case ISSDK_E_NO_LICENSE:
        return "No licence could be verified: the licence keys cannot be checked on this host.";
    case ISSDK_E_XPU_UNAVAILABLE:
        return "The XPU server cannot be reached: no update can be downloaded on this host.";
    case ISSDK_E_DNS_LOOKUP:
        return "The address could not be resolved to a host name.";
    case ISSDK_E_SERVICE_UNAVAILABLE:
        return "The service is not installed on this host.";
    default:
        return NULL;
    }
}

jint issdk_trace_level(void)
{
    jint level;
    pthread_mutex_lock(&lock);
    level = interfaceTraceLevel;
    pthread_mutex_unlock(&lock);
    return level;
}

jstring issdk_string(JNIEnv *env, const char *text)
{
    return (*env)->NewStringUTF(env, text == NULL ? "" : text);
}

void issdk_set_integer(JNIEnv *env, jobject integer, jint value)
{
    jclass integerClass;
    jfieldID valueField;
    jmethodID valueOf;
    jobject cached;
    jint current;

    if (integer == NULL)
        return;
    integerClass = (*env)->FindClass(env, "java/lang/Integer");
    if (integerClass == NULL)
        return;
    valueField = (*env)->GetFieldID(env, integerClass, "value", "I");
    valueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    if (valueField == NULL || valueOf == NULL)
        return;
    current = (*env)->GetIntField(env, integer, valueField);
    cached = (*env)->CallStaticObjectMethod(env, integerClass, valueOf, current);
    if ((*env)->ExceptionCheck(env))
        return;
    if (!(*env)->IsSameObject(env, cached, integer))
        (*env)->SetIntField(env, integer, valueField, value);
    (*env)->DeleteLocalRef(env, cached);
    (*env)->DeleteLocalRef(env, integerClass);
}

void issdk_throw(JNIEnv *env, const char *className, const char *message)
{
    jclass cls = (*env)->FindClass(env, className);
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, message);
}

void issdk_throw_issdk_exception(JNIEnv *env, const char *message)
{
    jclass cls;
    pthread_mutex_lock(&lock);
    cls = issdkExceptionClass;
    pthread_mutex_unlock(&lock);
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, message);
    else
        issdk_throw(env, "net/talvomex/rssp/issdk/IssdkException", message);
}

jstring issdk_error_message(JNIEnv *env, jlong code)
{
    char buffer[64];
    const char *text = issdk_error_text(code);
    if (text == NULL) {
        snprintf(buffer, sizeof buffer, "ISSDK error 0x%08X.", (unsigned) (code & 0xFFFFFFFFLL));
        text = buffer;
    }
    return issdk_string(env, text);
}

/* The name the SDK gives this host as master: user_host, as the Sensor Controller writes it. */
static jstring master_name(JNIEnv *env)
{
    char host[256] = "";
    char name[600];
    struct passwd *pw = getpwuid(geteuid());

    gethostname(host, sizeof host - 1);
    snprintf(name, sizeof name, "%s_%s", pw != NULL ? pw->pw_name : "", host);
    return issdk_string(env, name);
}

/* ---- IssdkInterface ------------------------------------------------------------------------- */

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_Initialize(JNIEnv *env, jobject self,
    jstring strBasePath, jstring strAppPrefix, jboolean consoleMode, jstring strLibPath)
{
    const char *path;

    if (strBasePath == NULL)
        return ISSDK_E_INVALID_ARG;
    path = (*env)->GetStringUTFChars(env, strBasePath, NULL);
    if (path == NULL)
        return ISSDK_E_INVALID_ARG;
    pthread_mutex_lock(&lock);
    snprintf(basePath, sizeof basePath, "%s", path);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, strBasePath, path);
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_InitializeException(JNIEnv *env, jobject self,
    jstring exceptionName)
{
    const char *name;
    char jniName[512];
    jclass cls;
    int i;

    if (exceptionName == NULL)
        return ISSDK_E_INVALID_ARG;
    name = (*env)->GetStringUTFChars(env, exceptionName, NULL);
    if (name == NULL)
        return ISSDK_E_INVALID_ARG;
    snprintf(jniName, sizeof jniName, "%s", name);
    (*env)->ReleaseStringUTFChars(env, exceptionName, name);
    for (i = 0; jniName[i] != '\0'; i++)
        if (jniName[i] == '.')
            jniName[i] = '/';

    cls = (*env)->FindClass(env, jniName);
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return ISSDK_E_INVALID_ARG;
    }
    pthread_mutex_lock(&lock);
    if (issdkExceptionClass != NULL)
        (*env)->DeleteGlobalRef(env, issdkExceptionClass);
    issdkExceptionClass = (*env)->NewGlobalRef(env, cls);
    pthread_mutex_unlock(&lock);
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_Uninitialize(JNIEnv *env, jobject self)
{
    return ISSDK_OK;
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetErrorMessage(JNIEnv *env, jobject self,
    jlong errorNumber)
{
    return issdk_error_message(env, errorNumber);
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetIssdkInterfaceVersion(JNIEnv *env,
    jobject self)
{
    return issdk_string(env, "0.0.0.0 (stand-in)");
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetJNIIssdkInterfaceVersion(JNIEnv *env,
    jobject self)
{
    return issdk_string(env, "0.0.0.0 (stand-in)");
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_SetIssdkInterfaceTraceLevel(JNIEnv *env,
    jobject self, jlong traceLevel)
{
    pthread_mutex_lock(&lock);
    interfaceTraceLevel = (jint) traceLevel;
    pthread_mutex_unlock(&lock);
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetIssdkInterfaceTraceLevel(JNIEnv *env,
    jobject self)
{
    return issdk_trace_level();
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_SetIssdkTraceLevel(JNIEnv *env, jobject self,
    jlong commLevel, jlong sdkLevel)
{
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetMaxConcurrentConnections(JNIEnv *env,
    jobject self)
{
    return MAX_CONCURRENT_CONNECTIONS;
}

JNIEXPORT jboolean JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetKeepMasterConsole(JNIEnv *env,
    jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetAutoEnableRSA1536(JNIEnv *env,
    jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetMasterName(JNIEnv *env, jobject self)
{
    return master_name(env);
}

/* The CML schemas are kept in the Schemas directory of the base path. */
JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetSchemaLocation(JNIEnv *env, jobject self)
{
    char location[4200];
    size_t length;

    pthread_mutex_lock(&lock);
    length = strlen(basePath);
    snprintf(location, sizeof location, "%s%sSchemas", basePath,
        (length == 0 || basePath[length - 1] == '/') ? "" : "/");
    pthread_mutex_unlock(&lock);
    return issdk_string(env, location);
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_LookupDNS(JNIEnv *env, jobject self,
    jstring sDNS)
{
    const char *address;
    struct addrinfo hints, *info = NULL;
    char host[1025];
    int rc;

    if (sDNS == NULL) {
        issdk_throw(env, "java/lang/IllegalArgumentException", "No IP address given.");
        return NULL;
    }
    address = (*env)->GetStringUTFChars(env, sDNS, NULL);
    if (address == NULL)
        return NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_flags = AI_NUMERICHOST;
    rc = getaddrinfo(address, NULL, &hints, &info);
    (*env)->ReleaseStringUTFChars(env, sDNS, address);
    if (rc != 0) {
        issdk_throw(env, "java/lang/IllegalArgumentException", "Not an IP address.");
        return NULL;
    }
    rc = getnameinfo(info->ai_addr, info->ai_addrlen, host, sizeof host, NULL, 0, NI_NAMEREQD);
    freeaddrinfo(info);
    if (rc != 0) {
        issdk_throw_issdk_exception(env, issdk_error_text(ISSDK_E_DNS_LOOKUP));
        return NULL;
    }
    return issdk_string(env, host);
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetScanner7PollInterval(JNIEnv *env,
    jobject self)
{
    return SCANNER7_POLL_INTERVAL;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetDefaultTimeout(JNIEnv *env, jobject self)
{
    return DEFAULT_TIMEOUT;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetXpuTimeout(JNIEnv *env, jobject self)
{
    return XPU_TIMEOUT;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetSlowPollInterval(JNIEnv *env, jobject self)
{
    return SLOW_POLL_INTERVAL;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetFirmwareRefreshInterval(JNIEnv *env,
    jobject self)
{
    return FIRMWARE_REFRESH_INTERVAL;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetMaxQueuedJobNumber(JNIEnv *env,
    jobject self)
{
    return MAX_QUEUED_JOB_NUMBER;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetCheckLicenseServiceStatusInterval(
    JNIEnv *env, jobject self)
{
    return CHECK_LICENSE_SERVICE_STATUS_INTERVAL;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetScanJobTimeoutForScanner6(JNIEnv *env,
    jobject self)
{
    return SCAN_JOB_TIMEOUT_SCANNER6;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetScanJobTimeoutForScanner7(JNIEnv *env,
    jobject self)
{
    return SCAN_JOB_TIMEOUT_SCANNER7;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetIpIndependent(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_GetSPInstallHome(JNIEnv *env, jobject self)
{
    jstring home;
    pthread_mutex_lock(&lock);
    home = issdk_string(env, basePath);
    pthread_mutex_unlock(&lock);
    return home;
}

/* Windows services: none is installed here, so none is started or stopped. */
JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_StartService(JNIEnv *env, jobject self,
    jstring strServiceName, jobject isRunning, jobject isInstalled)
{
    return issdk_string(env, issdk_error_text(ISSDK_E_SERVICE_UNAVAILABLE));
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkInterface_StopService(JNIEnv *env, jobject self,
    jstring strServiceName, jobject isStopped, jobject isInstalled, jlong timeoutInMillis)
{
    return issdk_string(env, issdk_error_text(ISSDK_E_SERVICE_UNAVAILABLE));
}

/* ---- IssdkLicense: no licence key is ever verified ------------------------------------------ */

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_issdk_IssdkLicense_Initialize(JNIEnv *env, jobject self,
    jobject vecLicenseStatsProp, jobject vecLicenseStats, jobject vecContactInfo, jobject vecLicenses,
    jstring strLicenseRepository, jstring strCustomerName, jstring strCustomerEmail, jstring strKeyDirectory)
{
    return (jlong) (unsigned) ISSDK_E_NO_LICENSE;
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_issdk_IssdkLicense_RefreshKeyBasedCounts(JNIEnv *env, jobject self,
    jobject vecLicenseStats, jobject vecContactInfo, jobject vecLicenses)
{
    return (jlong) (unsigned) ISSDK_E_NO_LICENSE;
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_issdk_IssdkLicense_RefreshSensorCounts(JNIEnv *env, jobject self,
    jobject vecLicenseStats)
{
    return (jlong) (unsigned) ISSDK_E_NO_LICENSE;
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkLicense_GetKeyLibCredentials(JNIEnv *env, jobject self)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkLicense_GetErrorMsg(JNIEnv *env, jobject self,
    jlong errorCode)
{
    return issdk_error_message(env, errorCode);
}

JNIEXPORT jlong JNICALL Java_net_talvomex_rssp_issdk_IssdkLicense_GetTraceLevel(JNIEnv *env, jobject self)
{
    return issdk_trace_level();
}

/* ---- IssdkXPUManager: the XPU server cannot be reached -------------------------------------- */

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_SetJNICallback(JNIEnv *env, jobject self,
    jobject obj, jboolean callbackOnOff)
{
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_EchoMessageToJava(JNIEnv *env, jobject self,
    jboolean printMessages)
{
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_SetTraceLevel(JNIEnv *env, jobject self,
    jlong traceLevel)
{
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_Initialize(JNIEnv *env, jobject self,
    jstring strBasePath, jlong traceLevel)
{
    return strBasePath == NULL ? ISSDK_E_INVALID_ARG : ISSDK_OK;
}

JNIEXPORT void JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_Uninitialize(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_GetXpuFile(JNIEnv *env, jobject self,
    jint nLicenseType, jstring sTokens, jstring sID, jobject nTrackingID, jboolean bWaitForDownload)
{
    return ISSDK_E_XPU_UNAVAILABLE;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_GetXpuSupportFile(JNIEnv *env, jobject self,
    jint nLicenseType, jstring sTokens, jstring sFile, jobject nTrackingID, jboolean bWaitForDownload)
{
    return ISSDK_E_XPU_UNAVAILABLE;
}

JNIEXPORT jint JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_GetXpuFileDownloadStatus(JNIEnv *env,
    jobject self, jint nTrackingID, jobject lPercentDone)
{
    return ISSDK_E_XPU_UNAVAILABLE;
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_GetXpuFileDownloadStatusExt(JNIEnv *env,
    jobject self, jint nTrackingID, jobject lPercentDone, jobject lStatus)
{
    issdk_set_integer(env, lStatus, ISSDK_E_XPU_UNAVAILABLE);
    return issdk_string(env, issdk_error_text(ISSDK_E_XPU_UNAVAILABLE));
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_issdk_IssdkXPUManager_GetExpressUpdateStatus(JNIEnv *env,
    jobject self, jobject lStatus, jobject lCatalogDate)
{
    issdk_set_integer(env, lStatus, ISSDK_E_XPU_UNAVAILABLE);
    issdk_set_integer(env, lCatalogDate, 0);
    return issdk_string(env, issdk_error_text(ISSDK_E_XPU_UNAVAILABLE));
}

/* ---- LicenseRequester: the licensing service cannot be reached ------------------------------ */

/* The message of LicenseRequesterJNIException is a key of the gui bundle. */
static void throw_license_requester(JNIEnv *env, const char *key, jlong code)
{
    jclass cls = (*env)->FindClass(env, "net/talvomex/rssp/licensing/LicenseRequesterJNIException");
    jmethodID init;
    jobject exception;
    jstring message;

    if (cls == NULL)
        return;
    init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;J)V");
    if (init == NULL)
        return;
    message = issdk_string(env, key);
    if (message == NULL)
        return;
    exception = (*env)->NewObject(env, cls, init, message, code);
    if (exception != NULL)
        (*env)->Throw(env, (jthrowable) exception);
}

JNIEXPORT void JNICALL Java_net_talvomex_rssp_licensing_LicenseRequester_SetLanguage(JNIEnv *env, jobject self,
    jstring language)
{
}

JNIEXPORT jobject JNICALL Java_net_talvomex_rssp_licensing_LicenseRequester_DownloadTokens(JNIEnv *env,
    jobject self, jstring schemaVersion, jstring user, jstring password, jstring ocnId,
    jstring clientDiagnosticTag1, jstring clientDiagnosticTag2)
{
    throw_license_requester(env, "LicenseRequester.LicensingServiceNotFound", LICENSING_SCSVCS_NOT_FOUND);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_net_talvomex_rssp_licensing_LicenseRequester_DownloadEntitlements(JNIEnv *env,
    jobject self, jstring schemaVersion, jstring tokens, jstring checksum, jstring clientDiagnosticTag1,
    jstring clientDiagnosticTag2, jstring entitlementsFileName, jobject prototypeMgr,
    jobject getUnitCounterKeyStrategy)
{
    throw_license_requester(env, "LicenseRequester.LicensingServiceNotFound", LICENSING_SCSVCS_NOT_FOUND);
    return NULL;
}

/* A missing entitlements file is reported as such; an existing one is never accepted. */
JNIEXPORT jobject JNICALL Java_net_talvomex_rssp_licensing_LicenseRequester_LoadEntitlements(JNIEnv *env,
    jobject self, jstring tokens, jstring entitlementsFileName, jobject prototypeMgr,
    jobject getUnitCounterKeyStrategy)
{
    struct stat st;
    int exists = 0;
    const char *fileName;

    if (entitlementsFileName != NULL) {
        fileName = (*env)->GetStringUTFChars(env, entitlementsFileName, NULL);
        if (fileName == NULL)
            return NULL;
        exists = stat(fileName, &st) == 0 && S_ISREG(st.st_mode);
        (*env)->ReleaseStringUTFChars(env, entitlementsFileName, fileName);
    }
    if (exists)
        throw_license_requester(env, "LicenseRequester.EntitlementsNotVerified", LICENSING_DECRYPT_ERR);
    else
        throw_license_requester(env, "LicenseRequester.EntitlementsFileNotFound", LICENSING_FILE_NOT_FOUND_ERR);
    return NULL;
}

JNIEXPORT void JNICALL Java_net_talvomex_rssp_licensing_LicenseRequester_ReleaseRequestWaiters(JNIEnv *env,
    jobject self)
{
}
