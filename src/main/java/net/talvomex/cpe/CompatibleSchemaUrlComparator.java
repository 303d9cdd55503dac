package net.talvomex.cpe;

import java.net.URL;
import java.util.Comparator;
import java.util.regex.Matcher;

import net.talvomex.policy.SchemaVersion;

/**
 * Orders schema URLs by the version in their file names, lowest first; URLs without a version come
 * before all others.
 */
public class CompatibleSchemaUrlComparator implements Comparator {

    public int compare(Object first, Object second) {
        SchemaVersion firstVersion = getVersion((URL) first);
        SchemaVersion secondVersion = getVersion((URL) second);
        if (firstVersion == null || secondVersion == null) {
            return firstVersion == null ? (secondVersion == null ? 0 : -1) : 1;
        }
        return firstVersion.compareTo(secondVersion);
    }

    private static SchemaVersion getVersion(URL url) {
        Matcher matcher = LatestCompatibleSchemaFilter.match(url.getPath());
        return matcher != null ? new SchemaVersion(matcher.group(2)) : null;
    }
}
