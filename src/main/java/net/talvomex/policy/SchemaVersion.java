/*
 * Parses a version string whose parts are separated by "." or "_" into major, minor and compatible
 * numbers, and orders versions by those parts in that sequence. equals and hashCode use all three
 * parts, but isCompatible compares only major and minor, so 1.2.0 and 1.2.5 are compatible yet
 * unequal. The string forms join the parts with "." or "_" for display and file names.
 */
package net.talvomex.policy;

@SuppressWarnings({"HardCodedStringLiteral"})
public class SchemaVersion implements Comparable {
    private int major;
    private int minor;
    private int compatible;

    public SchemaVersion(String schemaVersion) {
        // "3_2" gives ["3","2"] and compatible 0; "1.4.2" gives compatible 2. The limit of 4
        // leaves any fourth part unparsed.
        String[] tokens = schemaVersion.split("\\.|_", 4);
        major = Integer.parseInt(tokens[0]);
        minor = Integer.parseInt(tokens[1]);
        if (tokens.length > 2)
            compatible = Integer.parseInt(tokens[2]);
        else
            compatible = 0;
    }

    // Resetting the third part changes the results of equals, hashCode and compareTo but not of
    // isCompatible.
    public void clearCompatible() {
        compatible = 0;
    }

    public boolean isCompatible(SchemaVersion version) {
        return (version.major == major) && (version.minor == minor);
    }

    public int compareTo(Object o) {
        SchemaVersion version = (SchemaVersion)o;
        // Compares major, then minor, then compatible. For example, 1.2.0 against 1.3.5 stops at
        // minor (2 < 3) and returns -1.
        return compareMajor(version);
    }

    private int compareMajor(SchemaVersion version) {
        if (major > version.major)
            return 1;
        else if (major == version.major)
            return compareMinor(version);
        return -1;
    }

    private int compareMinor(SchemaVersion version) {
        if (minor > version.minor)
            return 1;
        else if (minor == version.minor)
            return compareCompatible(version);
        return -1;
    }

    private int compareCompatible(SchemaVersion version) {
        if (compatible > version.compatible)
            return 1;
        else if (compatible == version.compatible)
            return 0;
        return -1;
    }

    public String toMajorMinorScheme() {
        return major + "." + minor;
    }

    public String toMajorMinorSchemeFilename() {
        return major + "_" + minor;
    }

    // Always yields three parts, so a version parsed from "1_4" becomes "1_4_0".
    public String toFilenameExtension() {
        return combine("_");
    }

    private String combine(String delimit) {
        return major + delimit + minor + delimit + compatible;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SchemaVersion that = (SchemaVersion) o;

        if (compatible != that.compatible) return false;
        if (major != that.major) return false;
        if (minor != that.minor) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = major;
        // Worked example: 1.2.3 gives 1*29+2 = 31, then 31*29+3 = 902.
        result = 29 * result + minor;
        result = 29 * result + compatible;
        return result;
    }

    public String toString() {
        return combine(".");
    }
}
