package net.talvomex.policy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A CML policy document: its root element carries the policy's namespace and the attributes name,
 * schema-version and valid. The contents are kept as read until the name is changed.
 */
public class CmlPolicy {
    private static final String A_NAME = "name";
    private static final String A_SCHEMA_VERSION = "schema-version";
    private static final String A_VALID = "valid";

    private final Document document;
    private byte[] contents;

    public CmlPolicy(File file) throws FileNotFoundException, PolicyParseException {
        this(new FileInputStream(file));
    }

    public CmlPolicy(InputStream stream) throws PolicyParseException {
        try {
            contents = FileUtil.consumeStream(stream);
            document = XmlUtil.parse(new ByteArrayInputStream(contents));
        } catch (IOException e) {
            throw new PolicyParseException(e.toString());
        } catch (JDOMException e) {
            throw new PolicyParseException(e.getMessage());
        }
    }

    private Element getRoot() {
        return document.getRootElement();
    }

    public String getNamespace() {
        return getRoot().getNamespaceURI();
    }

    /**
     * The schema-version of the policy, null when it has none.
     */
    public String getSchemaVersion() {
        return getRoot().getAttributeValue(A_SCHEMA_VERSION);
    }

    /**
     * The schema version without its last part, the version of the document type ("3.0" gives
     * "3"); null when the policy has no schema-version.
     */
    public String getCompatibleSchemaVersion() {
        String schemaVersion = getSchemaVersion();
        if (schemaVersion == null)
            return null;
        int index = schemaVersion.lastIndexOf('.');
        return index > 0 ? schemaVersion.substring(0, index) : schemaVersion;
    }

    /**
     * Whether a document type of the given schema version serves this policy: the policy's
     * schema-version is that version or starts with it ("3.0" for type version "3").
     */
    public boolean isCompatibleWith(String typeSchemaVersion) {
        String schemaVersion = getSchemaVersion();
        return schemaVersion != null && typeSchemaVersion != null
            && (schemaVersion.equals(typeSchemaVersion) || schemaVersion.startsWith(typeSchemaVersion + "."));
    }

    /**
     * False only when the policy is marked valid='false'.
     */
    public boolean isValid() {
        String valid = getRoot().getAttributeValue(A_VALID);
        return valid == null || Boolean.valueOf(valid.trim()).booleanValue();
    }

    /**
     * The policy's name, null when it has none.
     */
    public String getName() {
        return getRoot().getAttributeValue(A_NAME);
    }

    public void setName(String name) {
        getRoot().setAttribute(A_NAME, name);
        contents = XmlUtil.toBytes(XmlUtil.output(document));
    }

    public byte[] getContents() {
        return contents;
    }

    public void write(OutputStream output) throws IOException {
        output.write(contents);
    }
}
