package net.talvomex.cpe;

/**
 * Names a policy document by the namespace and schema version of its root element, and the file
 * or document name it was loaded under (may be null).
 */
public class PolicyDescriptor {

    private final String namespace;
    private final String schemaVersion;
    private final String filename;

    public PolicyDescriptor(String namespace, String schemaVersion, String filename) {
        this.namespace = namespace;
        this.schemaVersion = schemaVersion;
        this.filename = filename;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public String getFilename() {
        return filename;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PolicyDescriptor)) return false;
        PolicyDescriptor that = (PolicyDescriptor) o;
        return same(namespace, that.namespace) && same(schemaVersion, that.schemaVersion) && same(filename, that.filename);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        int result = namespace != null ? namespace.hashCode() : 0;
        result = 31 * result + (schemaVersion != null ? schemaVersion.hashCode() : 0);
        return 31 * result + (filename != null ? filename.hashCode() : 0);
    }

    public String toString() {
        return namespace + " " + schemaVersion + (filename != null ? " (" + filename + ")" : "");
    }
}
