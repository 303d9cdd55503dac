package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Where the schemas of policy documents are found.
 */
public abstract class SchemaDataStore {

    /**
     * @return the schema of the namespace in the given version, or the latest compatible one
     */
    public abstract URL getSchemaUrl(String namespace, String schemaVersion) throws ResourceLoadingException;

    /**
     * @return the location that relative schema and help locations are resolved against
     */
    public abstract URL getRootUrl() throws ResourceLoadingException;

    public InputStream openStream(URL url) throws ResourceLoadingException {
        try {
            return url.openStream();
        } catch (IOException e) {
            throw new ResourceLoadingException(url.toString(), e.getMessage(), e);
        }
    }
}
