package net.talvomex.util;

/**
 * Utility for development purposes only.
 */
public class DevUtil {
    /**
     * Returns true if the system property or environment variable
     * net.talvomex.rssp.console.devtools is set to true.
     * @return true if we should enable dev tools; false if not.
     */
    public static boolean isDevToolsEnabled() {
        // The check passes when either the system property or the environment variable is exactly
        // "true".
        return Boolean.getBoolean("net.talvomex.rssp.console.devtools") ||
            "true".equals( System.getenv("net.talvomex.rssp.console.devtools") );
    }
}
