/*
 * Stand-in for the native sensor SDK library issdkinterface: the component controllers of
 * net.talvomex.rssp.issdk (IssdkComponent and its subclasses CoreComponent, SPApplianceComponent,
 * IssdkEngine, IssdkDaemon, IssdkEventManager, IssdkDeploymentManager).
 *
 * A controller is made for any component, as the SDK makes it on the local host, and keeps what
 * the Java sets on it (product version, XPU content date, licence state). Sensors, agents and
 * their daemons are devices and are not here: no control channel opens, no engine, key, event
 * source or registration request is reported, and every call that needs the device answers
 * with an error code (see issdk_error_text).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "issdk.h"

#define COMPONENT(name) Java_net_talvomex_rssp_issdk_IssdkComponent_##name
#define CORE(name) Java_net_talvomex_rssp_issdk_CoreComponent_##name
#define APPLIANCE(name) Java_net_talvomex_rssp_issdk_SPApplianceComponent_##name
#define ENGINE(name) Java_net_talvomex_rssp_issdk_IssdkEngine_##name
#define DAEMON(name) Java_net_talvomex_rssp_issdk_IssdkDaemon_##name
#define EVENTS(name) Java_net_talvomex_rssp_issdk_IssdkEventManager_##name
#define DEPLOYMENT(name) Java_net_talvomex_rssp_issdk_IssdkDeploymentManager_##name

struct controller {
    jlong handle;
    char productVersion[256];
    jlong xpuContentDate;
    int licenseStateSet;
    jint licenseState;
    struct controller *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct controller *controllers = NULL;
static jlong lastHandle = 0;

/* Makes a controller; 0 if no memory. */
static jlong create_controller(void)
{
    struct controller *c = calloc(1, sizeof *c);
    jlong handle;

    if (c == NULL)
        return 0;
    pthread_mutex_lock(&lock);
    c->handle = ++lastHandle;
    c->next = controllers;
    controllers = c;
    handle = c->handle;
    pthread_mutex_unlock(&lock);
    return handle;
}

/* The controller of the handle, or NULL; the caller holds the lock. */
static struct controller *find_locked(jlong handle)
{
    struct controller *c;
    for (c = controllers; c != NULL; c = c->next)
        if (c->handle == handle)
            return c;
    return NULL;
}

static int is_controller(jlong handle)
{
    int found;
    pthread_mutex_lock(&lock);
    found = find_locked(handle) != NULL;
    pthread_mutex_unlock(&lock);
    return found;
}

/* The answer of a call that needs the device. */
static jint device_call(jlong handle)
{
    return is_controller(handle) ? ISSDK_E_NOT_CONNECTED : ISSDK_E_INVALID_HANDLE;
}

static jobjectArray empty_strings(JNIEnv *env)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL)
        return NULL;
    return (*env)->NewObjectArray(env, 0, stringClass, NULL);
}

static jstring product_version(JNIEnv *env, jlong handle)
{
    char version[256] = "";
    struct controller *c;

    pthread_mutex_lock(&lock);
    c = find_locked(handle);
    if (c != NULL)
        memcpy(version, c->productVersion, sizeof version);
    pthread_mutex_unlock(&lock);
    return issdk_string(env, version);
}

/* ---- IssdkComponent ------------------------------------------------------------------------- */

JNIEXPORT jlong JNICALL COMPONENT(CreateComponent)(JNIEnv *env, jobject self, jlong handle)
{
    return is_controller(handle) ? ISSDK_OK : (jlong) ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT void JNICALL COMPONENT(DeleteComponent)(JNIEnv *env, jobject self, jlong handle)
{
    struct controller **link, *c;

    pthread_mutex_lock(&lock);
    for (link = &controllers; *link != NULL; link = &(*link)->next) {
        if ((*link)->handle == handle) {
            c = *link;
            *link = c->next;
            free(c);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* No device sends events, so no callback is ever made. */
JNIEXPORT jint JNICALL COMPONENT(SetJNICallback)(JNIEnv *env, jobject self, jlong handle, jobject obj,
    jboolean callbackOnOff)
{
    return is_controller(handle) ? ISSDK_OK : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(EchoMessageToJava)(JNIEnv *env, jobject self, jlong handle, jboolean onOff)
{
    return is_controller(handle) ? ISSDK_OK : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT void JNICALL COMPONENT(SetWaitTimeOut)(JNIEnv *env, jobject self, jlong handle, jlong milliSec)
{
}

JNIEXPORT jstring JNICALL COMPONENT(GetErrorMessage)(JNIEnv *env, jobject self, jlong errorNumber)
{
    return issdk_error_message(env, errorNumber);
}

JNIEXPORT jint JNICALL COMPONENT(OpenControlChannel)(JNIEnv *env, jobject self, jlong handle, jstring sensorName,
    jstring sensorIP, jboolean waitForResult, jint daemonPort, jstring jobId)
{
    return is_controller(handle) ? ISSDK_E_CONNECT_FAILED : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(CloseControlChannel)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(Start)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(Stop)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(LogProperties)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jstring JNICALL COMPONENT(GetVersion)(JNIEnv *env, jobject self, jlong handle)
{
    return product_version(env, handle);
}

JNIEXPORT jstring JNICALL COMPONENT(GetVRMFVersion)(JNIEnv *env, jobject self, jlong handle)
{
    return product_version(env, handle);
}

JNIEXPORT jstring JNICALL COMPONENT(GetPolicyName)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL COMPONENT(GetResponseName)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jlong JNICALL COMPONENT(GetEventChannelPort)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

JNIEXPORT jint JNICALL COMPONENT(AcquireMasterStatus)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(OverrideMasterStatus)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(ReleaseMasterStatus)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jstring JNICALL COMPONENT(GetMasterName)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jint JNICALL COMPONENT(GetMasterState)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

JNIEXPORT jlong JNICALL COMPONENT(GetEngineStatus)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

JNIEXPORT jstring JNICALL COMPONENT(GetEnginePath)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jobjectArray JNICALL COMPONENT(GetEncKeyNames)(JNIEnv *env, jobject self, jlong handle)
{
    return empty_strings(env);
}

JNIEXPORT jint JNICALL COMPONENT(GetPubKeys)(JNIEnv *env, jobject self, jlong handle, jobject keysVector,
    jobject sample)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(GetEncKey)(JNIEnv *env, jobject self, jlong handle, jstring keyName,
    jstring destFileName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(PutEncKey)(JNIEnv *env, jobject self, jlong handle, jstring keyName,
    jstring sourceFileName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(DeleteEncKey)(JNIEnv *env, jobject self, jlong handle, jstring keyName)
{
    return device_call(handle);
}

JNIEXPORT jstring JNICALL COMPONENT(GetNewVersion)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

/* Without an XPU catalog the XPU state is unknown. */
JNIEXPORT jstring JNICALL COMPONENT(GetXpuState)(JNIEnv *env, jobject self, jlong handle, jobject result,
    jobject status)
{
    if (!is_controller(handle)) {
        issdk_set_integer(env, result, ISSDK_E_INVALID_HANDLE);
        return issdk_string(env, issdk_error_text(ISSDK_E_INVALID_HANDLE));
    }
    issdk_set_integer(env, result, ISSDK_OK);
    issdk_set_integer(env, status, ISSDK_XPU_STATUS_UNKNOWN);
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL COMPONENT(GetLastXPUInstalled)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jint JNICALL COMPONENT(InstallXPU)(JNIEnv *env, jobject self, jlong handle, jstring version,
    jstring userName, jstring password, jstring dsn, jstring computerName, jstring dbName)
{
    return is_controller(handle) ? ISSDK_E_XPU_UNAVAILABLE : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(InstallXPUUpdate)(JNIEnv *env, jobject self, jlong handle, jstring id,
    jstring userName, jstring password, jstring dsn, jstring computerName, jstring dbName)
{
    return is_controller(handle) ? ISSDK_E_XPU_UNAVAILABLE : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(InstallXPUFile)(JNIEnv *env, jobject self, jlong handle, jstring fileName,
    jstring userName, jstring password, jstring dsn, jstring computerName, jstring dbName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(InstallXPUList)(JNIEnv *env, jobject self, jlong handle, jint licenseType,
    jstring tokens, jobject xpuIdList, jstring userName, jstring password, jstring dsn, jstring computerName,
    jstring dbName)
{
    return is_controller(handle) ? ISSDK_E_XPU_UNAVAILABLE : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(UninstallXPU)(JNIEnv *env, jobject self, jlong handle, jstring version,
    jstring userName, jstring password, jstring dsn, jstring computerName, jstring dbName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(SetTraceLevel)(JNIEnv *env, jobject self, jlong handle, jlong traceLevel)
{
    return is_controller(handle) ? ISSDK_OK : ISSDK_E_INVALID_HANDLE;
}

/* The XPU lists come from the XPU catalog, which cannot be had: they stay empty. */
JNIEXPORT jint JNICALL COMPONENT(GetXPUInstallList)(JNIEnv *env, jobject self, jlong handle, jobject xpuList,
    jobject sample)
{
    return is_controller(handle) ? ISSDK_OK : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(GetUnitListVectors)(JNIEnv *env, jobject self, jlong handle, jobject fuXpuList,
    jobject srXpuList, jobject muXpuList, jobject sample)
{
    return is_controller(handle) ? ISSDK_OK : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(GetUnitListVector)(JNIEnv *env, jobject self, jlong handle, jstring sType,
    jobject vDependencies, jobject xpuList, jobject sample)
{
    return is_controller(handle) ? ISSDK_OK : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jstring JNICALL COMPONENT(GetStorePropertiesFilename)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL COMPONENT(GetLoadPropertiesFilename)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jint JNICALL COMPONENT(StoreProperties)(JNIEnv *env, jobject self, jlong handle, jstring fileName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(LoadProperties)(JNIEnv *env, jobject self, jlong handle, jstring fileName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(ApplyPropertyChanges)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

/* 0 would mean connected. */
JNIEXPORT jint JNICALL COMPONENT(ControlChannelConnected)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(GetNeedsGigabit)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

/* The state set by SetLicenseState; before that no licence is known. */
JNIEXPORT jint JNICALL COMPONENT(GetLicenseState)(JNIEnv *env, jobject self, jlong handle)
{
    jint state;
    struct controller *c;

    pthread_mutex_lock(&lock);
    c = find_locked(handle);
    if (c == NULL)
        state = ISSDK_E_INVALID_HANDLE;
    else if (c->licenseStateSet)
        state = c->licenseState;
    else
        state = ISSDK_E_NO_LICENSE;
    pthread_mutex_unlock(&lock);
    return state;
}

JNIEXPORT jint JNICALL COMPONENT(SetLicenseState)(JNIEnv *env, jobject self, jlong handle, jobject state,
    jstring stateDescription)
{
    jclass integerClass;
    jmethodID intValue;
    jint value;
    struct controller *c;
    jint rc = ISSDK_OK;

    if (state == NULL)
        return ISSDK_E_INVALID_ARG;
    integerClass = (*env)->FindClass(env, "java/lang/Integer");
    if (integerClass == NULL)
        return ISSDK_E_INVALID_ARG;
    intValue = (*env)->GetMethodID(env, integerClass, "intValue", "()I");
    if (intValue == NULL)
        return ISSDK_E_INVALID_ARG;
    value = (*env)->CallIntMethod(env, state, intValue);
    if ((*env)->ExceptionCheck(env))
        return ISSDK_E_INVALID_ARG;

    pthread_mutex_lock(&lock);
    c = find_locked(handle);
    if (c == NULL) {
        rc = ISSDK_E_INVALID_HANDLE;
    } else {
        c->licenseState = value;
        c->licenseStateSet = 1;
    }
    pthread_mutex_unlock(&lock);
    return rc;
}

JNIEXPORT jint JNICALL COMPONENT(GetNewXpuState)(JNIEnv *env, jobject self, jlong handle, jobject state)
{
    if (!is_controller(handle))
        return ISSDK_E_INVALID_HANDLE;
    issdk_set_integer(env, state, ISSDK_XPU_STATUS_UNKNOWN);
    return ISSDK_OK;
}

JNIEXPORT jlong JNICALL COMPONENT(GetEventChannelDestPort)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

/* The SDK's temporary directory on this host. */
JNIEXPORT jstring JNICALL COMPONENT(GetTmpDirectoy)(JNIEnv *env, jobject self, jlong handle)
{
    char directory[4096];
    const char *tmp = getenv("TMPDIR");
    size_t length;

    if (tmp == NULL || tmp[0] == '\0')
        tmp = "/tmp";
    length = strlen(tmp);
    snprintf(directory, sizeof directory, "%s%s", tmp, tmp[length - 1] == '/' ? "" : "/");
    return issdk_string(env, directory);
}

JNIEXPORT jlong JNICALL COMPONENT(GetSensorState)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

JNIEXPORT jint JNICALL COMPONENT(Refresh)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(OpenEventChannel)(JNIEnv *env, jobject self, jlong handle)
{
    return is_controller(handle) ? ISSDK_E_CONNECT_FAILED : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jint JNICALL COMPONENT(CloseEventChannel)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(CheckRole)(JNIEnv *env, jobject self, jlong handle, jstring roleName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(GetPropertiesChecksum)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

JNIEXPORT jstring JNICALL COMPONENT(GetSensorPathSeperator)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jint JNICALL COMPONENT(SendFile)(JNIEnv *env, jobject self, jlong handle, jstring srcPath,
    jstring srcFileName, jstring destPath, jstring destFileName, jboolean overwrite)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(GetFile)(JNIEnv *env, jobject self, jlong handle, jstring remotePath,
    jstring remoteFileName, jstring localPath, jstring localFileName, jboolean overwrite)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(GetRemoteFileList)(JNIEnv *env, jobject self, jlong handle, jstring path,
    jobject filesVector)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL COMPONENT(SensorLogMessage)(JNIEnv *env, jobject self, jlong handle, jint level,
    jstring location, jstring message)
{
    return device_call(handle);
}

JNIEXPORT jstring JNICALL COMPONENT(GetFCPXpuFileLocation)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL COMPONENT(GetFCPVersion)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jint JNICALL COMPONENT(GetUpdateAvailable)(JNIEnv *env, jobject self, jlong handle,
    jobject updateAvailable)
{
    if (!is_controller(handle))
        return ISSDK_E_INVALID_HANDLE;
    issdk_set_integer(env, updateAvailable, 0);
    return ISSDK_OK;
}

JNIEXPORT jint JNICALL COMPONENT(GetUpdateAvailableTypes)(JNIEnv *env, jobject self, jlong handle, jobject types)
{
    return is_controller(handle) ? ISSDK_OK : ISSDK_E_INVALID_HANDLE;
}

JNIEXPORT jstring JNICALL COMPONENT(GetEngineUUID)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jlong JNICALL COMPONENT(GetXpuContentDate)(JNIEnv *env, jobject self, jlong handle)
{
    jlong date = 0;
    struct controller *c;

    pthread_mutex_lock(&lock);
    c = find_locked(handle);
    if (c != NULL)
        date = c->xpuContentDate;
    pthread_mutex_unlock(&lock);
    return date;
}

JNIEXPORT jint JNICALL COMPONENT(SetXpuContentDate)(JNIEnv *env, jobject self, jlong handle, jlong date)
{
    struct controller *c;
    jint rc = ISSDK_OK;

    pthread_mutex_lock(&lock);
    c = find_locked(handle);
    if (c != NULL)
        c->xpuContentDate = date;
    else
        rc = ISSDK_E_INVALID_HANDLE;
    pthread_mutex_unlock(&lock);
    return rc;
}

JNIEXPORT jstring JNICALL COMPONENT(GetOSType)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT void JNICALL COMPONENT(SetJobID)(JNIEnv *env, jobject self, jlong handle, jstring jobID)
{
}

JNIEXPORT jint JNICALL COMPONENT(SupportsECStatus)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

/* ---- CoreComponent: the site's own components (SP core, database) --------------------------- */

JNIEXPORT jlong JNICALL CORE(CreateController)(JNIEnv *env, jobject self, jstring sensorType, jlong componentID,
    jstring ip)
{
    if (sensorType == NULL || (*env)->GetStringLength(env, sensorType) == 0)
        return 0;
    return create_controller();
}

JNIEXPORT void JNICALL CORE(SetVersionVector)(JNIEnv *env, jobject self, jobject versions, jint count)
{
}

JNIEXPORT jint JNICALL CORE(SetProductVersion)(JNIEnv *env, jobject self, jlong handle, jstring version,
    jstring microUpdate, jstring serviceRelease)
{
    const char *text = NULL;
    struct controller *c;
    jint rc = ISSDK_OK;

    if (version != NULL) {
        text = (*env)->GetStringUTFChars(env, version, NULL);
        if (text == NULL)
            return ISSDK_E_INVALID_ARG;
    }
    pthread_mutex_lock(&lock);
    c = find_locked(handle);
    if (c != NULL)
        snprintf(c->productVersion, sizeof c->productVersion, "%s", text == NULL ? "" : text);
    else
        rc = ISSDK_E_INVALID_HANDLE;
    pthread_mutex_unlock(&lock);
    if (text != NULL)
        (*env)->ReleaseStringUTFChars(env, version, text);
    return rc;
}

/* No health attributes are collected on this host: the table stays empty. */
JNIEXPORT jstring JNICALL CORE(GetSensorStatusEx)(JNIEnv *env, jobject self, jlong handle, jobject result,
    jobject status, jobject attributes)
{
    if (!is_controller(handle)) {
        issdk_set_integer(env, result, ISSDK_E_INVALID_HANDLE);
        return issdk_string(env, issdk_error_text(ISSDK_E_INVALID_HANDLE));
    }
    issdk_set_integer(env, result, ISSDK_OK);
    return issdk_string(env, "");
}

/* ---- SPApplianceComponent: an appliance, a device ------------------------------------------- */

JNIEXPORT jstring JNICALL APPLIANCE(GetOSUpdateState)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL APPLIANCE(GetNonOSUpdateState)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL APPLIANCE(GetDiskUsageDescription)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

/* ---- IssdkEngine: sensors, scanners, agent managers, fusion modules ------------------------- */

JNIEXPORT jlong JNICALL ENGINE(CreateEngine)(JNIEnv *env, jobject self, jstring engineType, jlong componentID)
{
    if (engineType == NULL || (*env)->GetStringLength(env, engineType) == 0)
        return 0;
    return create_controller();
}

JNIEXPORT jint JNICALL ENGINE(ApplyPolicyFile)(JNIEnv *env, jobject self, jlong handle, jstring fileName,
    jstring sfmPrefix)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL ENGINE(ApplyResponseFile)(JNIEnv *env, jobject self, jlong handle, jstring fileName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL ENGINE(Pause)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL ENGINE(Resume)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jstring JNICALL ENGINE(SendCML)(JNIEnv *env, jobject self, jlong handle, jstring cml, jobject result)
{
    jint rc = device_call(handle);
    issdk_set_integer(env, result, rc);
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL ENGINE(GetSensorStatusEx)(JNIEnv *env, jobject self, jlong handle, jobject result,
    jobject status, jobject attributes)
{
    jint rc = device_call(handle);
    issdk_set_integer(env, result, rc);
    return issdk_string(env, issdk_error_text(rc));
}

JNIEXPORT jstring JNICALL ENGINE(GetFusionStatus)(JNIEnv *env, jobject self, jlong handle, jobject result,
    jobject status, jobject sensorVector)
{
    jint rc = device_call(handle);
    issdk_set_integer(env, result, rc);
    return issdk_string(env, issdk_error_text(rc));
}

/* ---- IssdkDaemon: the daemon of a sensor host ----------------------------------------------- */

JNIEXPORT jlong JNICALL DAEMON(CreateDaemon)(JNIEnv *env, jobject self)
{
    return create_controller();
}

JNIEXPORT jobjectArray JNICALL DAEMON(GetEngineNames)(JNIEnv *env, jobject self, jlong handle)
{
    return empty_strings(env);
}

JNIEXPORT jstring JNICALL DAEMON(GetEngineTypeName)(JNIEnv *env, jobject self, jlong handle, jstring engineName)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL DAEMON(GetEngineUUIDByName)(JNIEnv *env, jobject self, jlong handle,
    jstring engineName)
{
    return issdk_string(env, "");
}

JNIEXPORT jstring JNICALL DAEMON(GetEnginePathByName)(JNIEnv *env, jobject self, jlong handle,
    jstring engineName)
{
    return issdk_string(env, "");
}

JNIEXPORT jobjectArray JNICALL DAEMON(GetChildDirs)(JNIEnv *env, jobject self, jlong handle, jstring path)
{
    return empty_strings(env);
}

JNIEXPORT jobjectArray JNICALL DAEMON(GetLocalEncKeyNames)(JNIEnv *env, jobject self, jlong handle)
{
    return empty_strings(env);
}

JNIEXPORT jint JNICALL DAEMON(PutEngineEncKey)(JNIEnv *env, jobject self, jlong handle, jstring engineName,
    jstring keyName, jstring keyFile)
{
    return device_call(handle);
}

JNIEXPORT jlong JNICALL DAEMON(AddUserToRole)(JNIEnv *env, jobject self, jlong handle, jstring user,
    jstring role)
{
    return device_call(handle);
}

JNIEXPORT jlong JNICALL DAEMON(RemoveUserFromRole)(JNIEnv *env, jobject self, jlong handle, jstring user,
    jstring role)
{
    return device_call(handle);
}

/* ---- IssdkEventManager: event collectors ---------------------------------------------------- */

JNIEXPORT jint JNICALL EVENTS(GetEventSrcListVector)(JNIEnv *env, jobject self, jlong handle,
    jobject sensorVector, jobject sample)
{
    return device_call(handle);
}

JNIEXPORT jstring JNICALL EVENTS(GetDetailedStatus)(JNIEnv *env, jobject self, jlong handle, jobject status,
    jobject result)
{
    jint rc = device_call(handle);
    issdk_set_integer(env, result, rc);
    return issdk_string(env, issdk_error_text(rc));
}

JNIEXPORT jlong JNICALL EVENTS(CreateController)(JNIEnv *env, jobject self, jlong componentID)
{
    return create_controller();
}

JNIEXPORT jint JNICALL EVENTS(ApplyPolicyFile)(JNIEnv *env, jobject self, jlong handle, jstring srcFileName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL EVENTS(SetEventSrcList)(JNIEnv *env, jobject self, jlong handle, jobject sensorVector,
    jobject sample)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL EVENTS(Pause)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL EVENTS(Resume)(JNIEnv *env, jobject self, jlong handle)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL EVENTS(ApplyResponseFile)(JNIEnv *env, jobject self, jlong handle, jstring srcFileName)
{
    return device_call(handle);
}

JNIEXPORT jint JNICALL EVENTS(GetCurrentPolicyFileComponentID)(JNIEnv *env, jobject self, jlong handle)
{
    return 0;
}

JNIEXPORT jint JNICALL EVENTS(InstallFCPXPUFile)(JNIEnv *env, jobject self, jlong handle, jstring file)
{
    return device_call(handle);
}

/* ---- IssdkDeploymentManager: agent deployment managers -------------------------------------- */

JNIEXPORT jlong JNICALL DEPLOYMENT(CreateController)(JNIEnv *env, jobject self, jlong componentID)
{
    return create_controller();
}

JNIEXPORT jstring JNICALL DEPLOYMENT(GetAutoRegDir)(JNIEnv *env, jobject self, jlong handle)
{
    return issdk_string(env, "");
}

JNIEXPORT jint JNICALL DEPLOYMENT(GetRegRequests)(JNIEnv *env, jobject self, jlong handle, jstring siteName,
    jstring siteIP, jobject regRequests, jobject sample)
{
    return device_call(handle);
}
