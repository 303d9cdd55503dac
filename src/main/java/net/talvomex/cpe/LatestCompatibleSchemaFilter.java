package net.talvomex.cpe;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.policy.SchemaVersion;

/**
 * Accepts the schema files that have the same name as the given schema and a compatible version
 * (same major and minor number), for example setSite1_0_3.xsd for setSite1_0_0.xsd.
 */
public class LatestCompatibleSchemaFilter implements FileFilter {

    static final Pattern SCHEMA_FILE = Pattern.compile("(.*?)(\\d+_\\d+_\\d+)\\.xsd");

    private final String name;
    private final SchemaVersion version;

    public LatestCompatibleSchemaFilter(URL schemaUrl) {
        Matcher matcher = match(schemaUrl.getPath());
        name = matcher != null ? matcher.group(1) : null;
        version = matcher != null ? new SchemaVersion(matcher.group(2)) : null;
    }

    public boolean accept(File file) {
        if (name == null || !file.isFile()) {
            return false;
        }
        Matcher matcher = match(file.getName());
        return matcher != null && matcher.group(1).equals(name)
                && new SchemaVersion(matcher.group(2)).isCompatible(version);
    }

    /**
     * @return the match of the file name at the end of the path, or null if it names no versioned
     * schema
     */
    static Matcher match(String path) {
        Matcher matcher = SCHEMA_FILE.matcher(path.substring(path.lastIndexOf('/') + 1));
        return matcher.matches() ? matcher : null;
    }
}
