package net.talvomex.cpe;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

/**
 * Schemas in a CML repository directory, given by the cmlRepository option (the working directory
 * if it is not set).
 */
public class FileSchemaDataStore extends SchemaDataStore {

    private final File repository;

    public FileSchemaDataStore(StartupParameters parameters) {
        String root = parameters != null ? parameters.getCmlRepository() : null;
        repository = new File(root != null ? root : System.getProperty("user.dir")).getAbsoluteFile();
    }

    public URL getSchemaUrl(String namespace, String schemaVersion) throws ResourceLoadingException {
        String path = CmlUtils.getSchemaPath(Namespace.getNamespace(namespace), schemaVersion);
        File schemaFile = new File(repository, path);
        try {
            if (schemaFile.isFile()) {
                return schemaFile.toURI().toURL();
            }
            File[] compatible = schemaFile.getParentFile().listFiles(
                    new LatestCompatibleSchemaFilter(schemaFile.toURI().toURL()));
            if (compatible != null && compatible.length > 0) {
                URL[] urls = new URL[compatible.length];
                for (int i = 0; i < compatible.length; i++) {
                    urls[i] = compatible[i].toURI().toURL();
                }
                Arrays.sort(urls, new CompatibleSchemaUrlComparator());
                return urls[urls.length - 1];
            }
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(schemaFile.getPath(), e.getMessage(), e);
        }
        throw new ResourceLoadingException(schemaFile.getPath(), I18n.get("GUI", "Schema.NotFound"));
    }

    public URL getRootUrl() throws ResourceLoadingException {
        try {
            return repository.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new ResourceLoadingException(repository.getPath(), e.getMessage(), e);
        }
    }
}
