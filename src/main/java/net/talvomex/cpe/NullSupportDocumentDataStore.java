package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;

/**
 * Support document store that has no documents.
 */
public class NullSupportDocumentDataStore implements SupportDocumentDataStore {

    public InputStream load(String documentName, Object[] params) throws IOException {
        return null;
    }

    public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext context, CpePanelProgressTracker tracker,
                                 StartupParameters parameters) {
        return null;
    }

    public void save(String documentName, Object[] params, byte[] contents) throws IOException {
        throw new IOException(I18n.get("GUI", "SupportDocument.NoStore"));
    }

    public void saveExternalPolicies() {
    }

    public void disposeExternalPolicies() {
    }

    public boolean shouldPropagateExternalDocumentDirtiness() {
        return false;
    }
}
