package net.talvomex.cpe.schema;

import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Namespace;

/**
 * Paths of schemas in the CML repository. A namespace such as
 * http://www.talvomex.net/cml/SiteProtector/command/setSite names the directory
 * cml/SiteProtector/command/setSite of the repository, and version 1.0.0 of its schema is the file
 * setSite1_0_0.xsd in that directory.
 */
public final class CmlUtils {

    private CmlUtils() {
    }

    /**
     * @return the repository-relative path of the schema named after the last part of the namespace
     */
    public static String getSchemaPath(Namespace namespace, String schemaVersion) throws ResourceLoadingException {
        String directory = getDirectory(namespace);
        return getSchemaPath(namespace, directory.substring(directory.lastIndexOf('/') + 1), schemaVersion);
    }

    /**
     * @return the repository-relative path of the named schema of the namespace
     */
    public static String getSchemaPath(Namespace namespace, String name, String schemaVersion) throws ResourceLoadingException {
        return getDirectory(namespace) + "/" + name + schemaVersion.replace('.', '_') + ".xsd";
    }

    /**
     * @return the repository-relative directory of the namespace, starting with "/"
     */
    public static String getDirectory(Namespace namespace) throws ResourceLoadingException {
        try {
            String path = new URL(namespace.getURI()).getPath();
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            return path;
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(namespace.getURI(), e.getMessage(), e);
        }
    }
}
