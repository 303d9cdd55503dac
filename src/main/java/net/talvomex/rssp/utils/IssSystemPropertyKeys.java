/*
 * Collects the string keys used to look up system properties, so callers share one spelling per
 * setting. Interface fields are implicitly public, static and final.
 */
package net.talvomex.rssp.utils;

public interface IssSystemPropertyKeys {

    String ISS_CONFIG_FINDER = "iss.config.finder";

    String ISS_JMS_RETRY_INTERVAL = "iss.jms.retry.interval";

    String ISS_DATA_SOURCE_FACTORY = "net.talvomex.rssp.db.dsfactory";
    
    /**
     * These two version keys use dashed, mixed-case names, unlike the dotted lower-case keys
     * around them.
     */
    String ISS_SP_CONSOLE_VERSION = "SP-Console-Version";
    String ISS_SP_SERVER_VERSION = "SP-Server-Version";

    String ISS_SECURITY_TOKEN_ALGORITHM = "iss.security.token.algorithm";

    String ISS_SP_SERVER_TEMP_DIR = "sp.tmpdir";

    String ISS_RSSP_APP = "iss.rssp.application" ;

    /** Log4j config system property key */
    String LOG4J_CONFIG = "log4j.configuration";
}
