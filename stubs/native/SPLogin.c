/*
 * Stand-in for the native Windows logon library SPLogin (net.talvomex.rssp.security.server
 * NTLoginModule and NTPrincipalModule). There is no Windows logon service or domain here: the local
 * machine's own accounts take the place of the Windows accounts. A logon checks the password of a
 * local account against /etc/shadow (the program must be able to read it, as root can); the domain
 * is the local computer name, the host name. SIDs are made from the uid and gid:
 * S-1-5-21-<fixed machine part>-<uid> for a user and ...-<2^31 + gid> for a group, so that the two
 * never meet (for ids below 2^31). A user's groups are its groups in the local group database.
 */
#include <jni.h>
#include <crypt.h>
#include <errno.h>
#include <grp.h>
#include <pthread.h>
#include <pwd.h>
#include <shadow.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

/* The Windows code for "the user name or password is incorrect". */
#define ERROR_LOGON_FAILURE 1326L
/* The Windows code for "there are currently no logon servers available". */
#define ERROR_NO_LOGON_SERVERS 1311L

#define NT_USER_CLASS "net/talvomex/rssp/security/server/NTUser"
#define NT_PRINCIPAL_CLASS "net/talvomex/rssp/security/principal/NTPrincipal"

/* The machine part of every SID; the last part is the relative id. */
#define MACHINE_SID "S-1-5-21-2463718820-1394017542-3120496187"
#define GROUP_RID_BASE 0x80000000UL

#define PRINCIPAL_USER 1
#define PRINCIPAL_GROUP 2

#define NAME_SIZE 256
#define SID_SIZE 64

/* The passwd, group and shadow calls share static buffers: one caller at a time. */
static pthread_mutex_t accounts_lock = PTHREAD_MUTEX_INITIALIZER;

/* A local user or group, copied out of the account database. */
struct account
{
    char name[NAME_SIZE];
    char description[NAME_SIZE];
    unsigned long id;
    int type;
};

static void computer_name(char *host, size_t size)
{
    host[0] = '\0';
    gethostname(host, size - 1);
    host[size - 1] = '\0';
}

static size_t first_label_length(const char *name)
{
    const char *dot = strchr(name, '.');
    return dot == NULL ? strlen(name) : (size_t) (dot - name);
}

/* A domain names this machine when it is its host name (either may be written with or without the
   rest of its DNS name), in any case. */
static int is_local_domain(const char *domain)
{
    char host[NAME_SIZE];
    size_t length;

    computer_name(host, sizeof host);
    length = first_label_length(host);
    return length > 0 && length == first_label_length(domain) && strncasecmp(domain, host, length) == 0;
}

/* Takes the account name out of "user", "DOMAIN\user" or "user@domain"; 0 when the domain is not
   this machine or the name does not fit. */
static int account_name(const char *given, char *name, size_t size)
{
    const char *backslash = strchr(given, '\\');
    const char *at = strrchr(given, '@');
    char domain[NAME_SIZE];
    const char *user = given;
    size_t length;

    if (backslash != NULL) {
        length = (size_t) (backslash - given);
        user = backslash + 1;
    } else if (at != NULL) {
        length = strlen(at + 1);
        user = given;
    }
    if (backslash != NULL || at != NULL) {
        if (length >= sizeof domain)
            return 0;
        memcpy(domain, backslash != NULL ? given : at + 1, length);
        domain[length] = '\0';
        if (!is_local_domain(domain))
            return 0;
    }
    length = backslash == NULL && at != NULL ? (size_t) (at - given) : strlen(user);
    if (length == 0 || length >= size)
        return 0;
    memcpy(name, user, length);
    name[length] = '\0';
    return 1;
}

static void make_sid(char *sid, const struct account *account)
{
    unsigned long rid = account->type == PRINCIPAL_GROUP ? GROUP_RID_BASE + account->id : account->id;
    snprintf(sid, SID_SIZE, "%s-%lu", MACHINE_SID, rid);
}

static void group_sid(char *sid, gid_t gid)
{
    snprintf(sid, SID_SIZE, "%s-%lu", MACHINE_SID, GROUP_RID_BASE + (unsigned long) gid);
}

static void copy_text(char *to, const char *from, size_t size)
{
    snprintf(to, size, "%s", from == NULL ? "" : from);
}

static void from_passwd(struct account *account, const struct passwd *pw)
{
    const char *comma = pw->pw_gecos == NULL ? NULL : strchr(pw->pw_gecos, ',');

    copy_text(account->name, pw->pw_name, sizeof account->name);
    /* The full name is the first field of the GECOS entry. */
    copy_text(account->description, pw->pw_gecos, sizeof account->description);
    if (comma != NULL && (size_t) (comma - pw->pw_gecos) < sizeof account->description)
        account->description[comma - pw->pw_gecos] = '\0';
    account->id = (unsigned long) pw->pw_uid;
    account->type = PRINCIPAL_USER;
}

static void from_group(struct account *account, const struct group *gr)
{
    copy_text(account->name, gr->gr_name, sizeof account->name);
    account->description[0] = '\0';
    account->id = (unsigned long) gr->gr_gid;
    account->type = PRINCIPAL_GROUP;
}

/* Finds the user, else the group, of a name as the Java passes it. Call with the lock held. */
static int find_by_name(const char *given, struct account *account)
{
    char name[NAME_SIZE];
    struct passwd *pw;
    struct group *gr;

    if (!account_name(given, name, sizeof name))
        return 0;
    if ((pw = getpwnam(name)) != NULL) {
        from_passwd(account, pw);
        return 1;
    }
    if ((gr = getgrnam(name)) != NULL) {
        from_group(account, gr);
        return 1;
    }
    return 0;
}

/* Finds the user or group of one of the SIDs made here. Call with the lock held. */
static int find_by_sid(const char *sid, struct account *account)
{
    size_t prefix = strlen(MACHINE_SID);
    const char *rid = sid + prefix + 1;
    char *end;
    unsigned long value;
    struct passwd *pw;
    struct group *gr;

    if (strncmp(sid, MACHINE_SID, prefix) != 0 || sid[prefix] != '-' || *rid < '0' || *rid > '9')
        return 0;
    errno = 0;
    value = strtoul(rid, &end, 10);
    if (*end != '\0' || errno != 0 || value > 0xFFFFFFFFUL)
        return 0;
    if (value < GROUP_RID_BASE) {
        if ((pw = getpwuid((uid_t) value)) == NULL)
            return 0;
        from_passwd(account, pw);
    } else {
        if ((gr = getgrgid((gid_t) (value - GROUP_RID_BASE))) == NULL)
            return 0;
        from_group(account, gr);
    }
    return 1;
}

/* The groups of a user (its primary group first), as a malloc'ed list. Call with the lock held. */
static gid_t *groups_of(const char *name, gid_t primary, int *count)
{
    int n = 32;
    gid_t *groups = malloc(n * sizeof *groups);

    while (groups != NULL && getgrouplist(name, primary, groups, &n) < 0) {
        gid_t *more = realloc(groups, n * sizeof *groups);
        if (more == NULL)
            free(groups);
        groups = more;
    }
    *count = groups == NULL ? 0 : n;
    return groups;
}

static jstring new_string(JNIEnv *env, const char *text)
{
    return text == NULL || text[0] == '\0' ? NULL : (*env)->NewStringUTF(env, text);
}

static void throw_login_exception(JNIEnv *env, const char *where, const char *key, jlong code)
{
    jclass cls = (*env)->FindClass(env, "net/talvomex/rssp/security/server/SPLoginInterfaceException");
    jmethodID init;
    jstring whereText, message;
    jobject exception;

    if (cls == NULL)
        return;
    init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;J)V");
    if (init == NULL)
        return;
    whereText = (*env)->NewStringUTF(env, where);
    /* The message of a ServiceException is a key of the gui bundle. */
    message = (*env)->NewStringUTF(env, key);
    if (whereText == NULL || message == NULL)
        return;
    exception = (*env)->NewObject(env, cls, init, whereText, message, code);
    if (exception != NULL)
        (*env)->Throw(env, (jthrowable) exception);
}

static void throw_out_of_memory(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, "SPLogin");
}

/* An NTUser (the user or group of a lookup) of this machine's domain. */
static jobject new_nt_user(JNIEnv *env, const struct account *account)
{
    jclass cls = (*env)->FindClass(env, NT_USER_CLASS);
    jmethodID init;
    char host[NAME_SIZE], sid[SID_SIZE];

    if (cls == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, cls, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
    if (init == NULL)
        return NULL;
    computer_name(host, sizeof host);
    make_sid(sid, account);
    return (*env)->NewObject(env, cls, init, new_string(env, account->name), new_string(env, host), NULL,
        new_string(env, sid), (jint) account->type);
}

/* The NTPrincipal of a directory search. */
static jobject new_nt_principal(JNIEnv *env, const struct account *account)
{
    jclass cls = (*env)->FindClass(env, NT_PRINCIPAL_CLASS);
    jmethodID init;
    char host[NAME_SIZE], sid[SID_SIZE];
    jstring name, domain;

    if (cls == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;)V");
    if (init == NULL)
        return NULL;
    computer_name(host, sizeof host);
    make_sid(sid, account);
    name = new_string(env, account->name);
    domain = new_string(env, host);
    return (*env)->NewObject(env, cls, init, NULL, name, name, domain, domain, new_string(env, sid),
        (jint) account->type, new_string(env, account->description), NULL, NULL);
}

/* The SIDs of the groups of a user, as a java.util.ArrayList or a String[]. */
static jobject group_sids(JNIEnv *env, const gid_t *groups, int count, int asList)
{
    jclass cls = (*env)->FindClass(env, asList ? "java/util/ArrayList" : "java/lang/String");
    jmethodID init = NULL, add = NULL;
    jobject sids;
    char sid[SID_SIZE];
    int i;

    if (cls == NULL)
        return NULL;
    if (asList) {
        init = (*env)->GetMethodID(env, cls, "<init>", "()V");
        add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
        if (init == NULL || add == NULL)
            return NULL;
        sids = (*env)->NewObject(env, cls, init);
    } else {
        sids = (*env)->NewObjectArray(env, count, cls, NULL);
    }
    for (i = 0; sids != NULL && i < count; i++) {
        jstring text;
        group_sid(sid, groups[i]);
        if ((text = (*env)->NewStringUTF(env, sid)) == NULL)
            return NULL;
        if (asList)
            (*env)->CallBooleanMethod(env, sids, add, text);
        else
            (*env)->SetObjectArrayElement(env, sids, i, text);
        (*env)->DeleteLocalRef(env, text);
        if ((*env)->ExceptionCheck(env))
            return NULL;
    }
    return sids;
}

/* The UTF-8 text of a password given as UTF-16, malloc'ed. */
static char *utf8_password(JNIEnv *env, jcharArray passphrase, jint length)
{
    jsize size = passphrase == NULL ? 0 : (*env)->GetArrayLength(env, passphrase);
    jchar *chars;
    char *text, *out;
    jsize i;

    if (length < 0 || length > size)
        length = size;
    if ((text = malloc(4 * (size_t) length + 1)) == NULL)
        return NULL;
    out = text;
    chars = length == 0 ? NULL : (*env)->GetCharArrayElements(env, passphrase, NULL);
    if (length > 0 && chars == NULL) {
        free(text);
        return NULL;
    }
    for (i = 0; i < length; i++) {
        unsigned long c = chars[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < length && chars[i + 1] >= 0xDC00 && chars[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[++i] - 0xDC00);
        if (c < 0x80) {
            *out++ = (char) c;
        } else if (c < 0x800) {
            *out++ = (char) (0xC0 | (c >> 6));
            *out++ = (char) (0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            *out++ = (char) (0xE0 | (c >> 12));
            *out++ = (char) (0x80 | ((c >> 6) & 0x3F));
            *out++ = (char) (0x80 | (c & 0x3F));
        } else {
            *out++ = (char) (0xF0 | (c >> 18));
            *out++ = (char) (0x80 | ((c >> 12) & 0x3F));
            *out++ = (char) (0x80 | ((c >> 6) & 0x3F));
            *out++ = (char) (0x80 | (c & 0x3F));
        }
    }
    *out = '\0';
    if (chars != NULL)
        (*env)->ReleaseCharArrayElements(env, passphrase, chars, JNI_ABORT);
    return text;
}

/* 1 when the password matches the account's hash in /etc/shadow, 0 when it does not, -1 when the
   shadow entries cannot be read. Call with the lock held. */
static int password_matches(const char *name, const char *password)
{
    struct spwd *sp;
    struct crypt_data *data;
    const char *hashed;
    int matches;

    errno = 0;
    sp = getspnam(name);
    /* The files module of the name service leaves errno alone when it cannot open the file. */
    if (sp == NULL)
        return errno == EACCES || errno == EPERM || access("/etc/shadow", R_OK) != 0 ? -1 : 0;
    if ((data = calloc(1, sizeof *data)) == NULL)
        return -1;
    hashed = crypt_r(password, sp->sp_pwdp, data);
    /* A locked ("!") or empty entry is no valid setting, and crypt answers it with a failure token. */
    matches = hashed != NULL && hashed[0] != '*' && strcmp(hashed, sp->sp_pwdp) == 0;
    explicit_bzero(data, sizeof *data);
    free(data);
    return matches;
}

/*
 * Logs a local user on. Every caller passes the length of the password as the last argument.
 */
JNIEXPORT jobject JNICALL Java_net_talvomex_rssp_security_server_NTLoginModule_userLogin(JNIEnv *env,
    jclass cls, jstring name, jcharArray passphrase, jint passwordLength)
{
    const char *given;
    char user[NAME_SIZE];
    char *password;
    struct passwd *pw;
    struct account account;
    gid_t *groups = NULL;
    int count = 0, matches = 0, known;
    jclass userClass;
    jmethodID init;
    jobject groupList, result = NULL;
    char host[NAME_SIZE], sid[SID_SIZE];

    if (name == NULL || (given = (*env)->GetStringUTFChars(env, name, NULL)) == NULL) {
        if (!(*env)->ExceptionCheck(env))
            throw_login_exception(env, "userLogin", "NTLoginModule.LogonFailure", ERROR_LOGON_FAILURE);
        return NULL;
    }
    known = account_name(given, user, sizeof user);
    (*env)->ReleaseStringUTFChars(env, name, given);
    if ((password = utf8_password(env, passphrase, passwordLength)) == NULL) {
        if (!(*env)->ExceptionCheck(env))
            throw_out_of_memory(env);
        return NULL;
    }

    pthread_mutex_lock(&accounts_lock);
    pw = known ? getpwnam(user) : NULL;
    if (pw != NULL) {
        from_passwd(&account, pw);
        matches = password_matches(account.name, password);
        if (matches == 1)
            groups = groups_of(account.name, pw->pw_gid, &count);
    }
    pthread_mutex_unlock(&accounts_lock);
    explicit_bzero(password, strlen(password));
    free(password);

    if (matches < 0) {
        throw_login_exception(env, "userLogin", "NTLoginModule.NoLogonServers", ERROR_NO_LOGON_SERVERS);
        return NULL;
    }
    if (matches == 0) {
        throw_login_exception(env, "userLogin", "NTLoginModule.LogonFailure", ERROR_LOGON_FAILURE);
        return NULL;
    }
    if (groups == NULL) {
        throw_out_of_memory(env);
        return NULL;
    }

    groupList = group_sids(env, groups, count, 1);
    free(groups);
    if (groupList == NULL || (userClass = (*env)->FindClass(env, NT_USER_CLASS)) == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, userClass, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/ArrayList;)V");
    if (init == NULL)
        return NULL;
    computer_name(host, sizeof host);
    make_sid(sid, &account);
    result = (*env)->NewObject(env, userClass, init, new_string(env, account.name), new_string(env, host), NULL,
        new_string(env, sid), groupList);
    return result;
}

/* Every local user. */
JNIEXPORT jobjectArray JNICALL Java_net_talvomex_rssp_security_server_NTLoginModule_getSiteUsers(JNIEnv *env,
    jclass cls)
{
    struct account *accounts = NULL, *more;
    size_t count = 0, capacity = 0, i;
    struct passwd *pw;
    jclass userClass;
    jobjectArray users;

    pthread_mutex_lock(&accounts_lock);
    setpwent();
    while ((pw = getpwent()) != NULL) {
        if (count == capacity) {
            capacity = capacity == 0 ? 64 : 2 * capacity;
            if ((more = realloc(accounts, capacity * sizeof *accounts)) == NULL)
                break;
            accounts = more;
        }
        from_passwd(&accounts[count++], pw);
    }
    endpwent();
    pthread_mutex_unlock(&accounts_lock);

    if (pw != NULL) {
        free(accounts);
        throw_out_of_memory(env);
        return NULL;
    }
    if ((userClass = (*env)->FindClass(env, NT_USER_CLASS)) == NULL
            || (users = (*env)->NewObjectArray(env, (jsize) count, userClass, NULL)) == NULL) {
        free(accounts);
        return NULL;
    }
    for (i = 0; i < count; i++) {
        jobject user = new_nt_user(env, &accounts[i]);
        if (user == NULL)
            break;
        (*env)->SetObjectArrayElement(env, users, (jsize) i, user);
        (*env)->DeleteLocalRef(env, user);
    }
    free(accounts);
    return (*env)->ExceptionCheck(env) ? NULL : users;
}

JNIEXPORT jstring JNICALL Java_net_talvomex_rssp_security_server_NTLoginModule_getLocalComputerName(
    JNIEnv *env, jclass cls)
{
    char host[NAME_SIZE];
    computer_name(host, sizeof host);
    return (*env)->NewStringUTF(env, host);
}

/*
 * One entry for each name or SID asked: its user or group, or null when this machine has none of
 * that name or SID.
 */
static jobjectArray look_up(JNIEnv *env, jobjectArray asked, int bySid)
{
    jsize length = asked == NULL ? 0 : (*env)->GetArrayLength(env, asked), i;
    jclass userClass = (*env)->FindClass(env, NT_USER_CLASS);
    jobjectArray found;

    if (userClass == NULL || (found = (*env)->NewObjectArray(env, length, userClass, NULL)) == NULL)
        return NULL;
    for (i = 0; i < length; i++) {
        jstring text = (jstring) (*env)->GetObjectArrayElement(env, asked, i);
        const char *chars;
        struct account account;
        int known = 0;
        jobject user;

        if (text == NULL)
            continue;
        if ((chars = (*env)->GetStringUTFChars(env, text, NULL)) == NULL)
            return NULL;
        pthread_mutex_lock(&accounts_lock);
        known = bySid ? find_by_sid(chars, &account) : find_by_name(chars, &account);
        pthread_mutex_unlock(&accounts_lock);
        (*env)->ReleaseStringUTFChars(env, text, chars);
        (*env)->DeleteLocalRef(env, text);
        if (!known)
            continue;
        if ((user = new_nt_user(env, &account)) == NULL)
            return NULL;
        (*env)->SetObjectArrayElement(env, found, i, user);
        (*env)->DeleteLocalRef(env, user);
    }
    return found;
}

JNIEXPORT jobjectArray JNICALL Java_net_talvomex_rssp_security_server_NTPrincipalModule_checkNames(JNIEnv *env,
    jclass cls, jobjectArray names)
{
    return look_up(env, names, 0);
}

JNIEXPORT jobjectArray JNICALL Java_net_talvomex_rssp_security_server_NTPrincipalModule_resolveSIDs(JNIEnv *env,
    jclass cls, jobjectArray sids)
{
    return look_up(env, sids, 1);
}

static int starts_with(const char *name, const char *prefix)
{
    return strncasecmp(name, prefix, strlen(prefix)) == 0;
}

/* Adds a copy of an account to a growing list; 0 when memory runs out. */
static int append(struct account **accounts, size_t *count, size_t *capacity, const struct account *account)
{
    if (*count == *capacity) {
        size_t size = *capacity == 0 ? 64 : 2 * *capacity;
        struct account *more = realloc(*accounts, size * sizeof *more);
        if (more == NULL)
            return 0;
        *accounts = more;
        *capacity = size;
    }
    (*accounts)[(*count)++] = *account;
    return 1;
}

/*
 * The local users, then the local groups, whose names begin with the text searched (in any case).
 * The text may name the domain as "DOMAIN\name" or "name@domain"; another domain has none.
 */
JNIEXPORT jobjectArray JNICALL Java_net_talvomex_rssp_security_server_NTPrincipalModule_getSitePrincipals(
    JNIEnv *env, jclass cls, jstring site)
{
    const char *given;
    char prefix[NAME_SIZE] = "";
    int local = 1, enough = 1;
    struct account *accounts = NULL, account;
    size_t count = 0, capacity = 0, i;
    struct passwd *pw;
    struct group *gr;
    jclass principalClass;
    jobjectArray principals;

    if (site != NULL) {
        if ((given = (*env)->GetStringUTFChars(env, site, NULL)) == NULL)
            return NULL;
        if (given[0] != '\0')
            local = account_name(given, prefix, sizeof prefix);
        (*env)->ReleaseStringUTFChars(env, site, given);
    }

    if (local) {
        pthread_mutex_lock(&accounts_lock);
        setpwent();
        while (enough && (pw = getpwent()) != NULL) {
            if (starts_with(pw->pw_name, prefix)) {
                from_passwd(&account, pw);
                enough = append(&accounts, &count, &capacity, &account);
            }
        }
        endpwent();
        setgrent();
        while (enough && (gr = getgrent()) != NULL) {
            if (starts_with(gr->gr_name, prefix)) {
                from_group(&account, gr);
                enough = append(&accounts, &count, &capacity, &account);
            }
        }
        endgrent();
        pthread_mutex_unlock(&accounts_lock);
    }
    if (!enough) {
        free(accounts);
        throw_out_of_memory(env);
        return NULL;
    }

    if ((principalClass = (*env)->FindClass(env, NT_PRINCIPAL_CLASS)) == NULL
            || (principals = (*env)->NewObjectArray(env, (jsize) count, principalClass, NULL)) == NULL) {
        free(accounts);
        return NULL;
    }
    for (i = 0; i < count; i++) {
        jobject principal = new_nt_principal(env, &accounts[i]);
        if (principal == NULL)
            break;
        (*env)->SetObjectArrayElement(env, principals, (jsize) i, principal);
        (*env)->DeleteLocalRef(env, principal);
    }
    free(accounts);
    return (*env)->ExceptionCheck(env) ? NULL : principals;
}

/* The SIDs of the local groups of the user of a SID; none for a group or an unknown SID. */
JNIEXPORT jobjectArray JNICALL Java_net_talvomex_rssp_security_server_NTPrincipalModule_getUserGroupMembership(
    JNIEnv *env, jclass cls, jstring userSID)
{
    const char *sid;
    struct account account;
    struct passwd *pw = NULL;
    gid_t *groups = NULL;
    int count = 0, known;
    jobjectArray sids;

    if (userSID == NULL)
        return (jobjectArray) group_sids(env, NULL, 0, 0);
    if ((sid = (*env)->GetStringUTFChars(env, userSID, NULL)) == NULL)
        return NULL;
    pthread_mutex_lock(&accounts_lock);
    known = find_by_sid(sid, &account) && account.type == PRINCIPAL_USER;
    if (known && (pw = getpwuid((uid_t) account.id)) != NULL)
        groups = groups_of(pw->pw_name, pw->pw_gid, &count);
    pthread_mutex_unlock(&accounts_lock);
    (*env)->ReleaseStringUTFChars(env, userSID, sid);

    if (pw != NULL && groups == NULL) {
        throw_out_of_memory(env);
        return NULL;
    }
    sids = (jobjectArray) group_sids(env, groups, count, 0);
    free(groups);
    return sids;
}
