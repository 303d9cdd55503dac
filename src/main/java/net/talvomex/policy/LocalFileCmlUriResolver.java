package net.talvomex.policy;

import java.io.File;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves repository paths ("/cml/...") to the files of the local CML repository directory.
 */
public class LocalFileCmlUriResolver implements URIResolver {
    private final File repositoryPath;

    public LocalFileCmlUriResolver(File repositoryPath) {
        this.repositoryPath = repositoryPath;
    }

    public Source resolve(String href, String base) throws TransformerException {
        File file = new File(repositoryPath, href);
        if (!file.isFile())
            throw new TransformerException("No file " + file.getPath() + " in the CML repository for " + href);
        // The system id lets relative includes inside the file resolve beside it.
        return new StreamSource(file);
    }
}
