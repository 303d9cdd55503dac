package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Gives the editor the documents a policy refers to: plain documents by name, and other policies,
 * opened in their own CpePanel, by descriptor.
 */
public interface SupportDocumentDataStore {

    /**
     * @param params the namespace and schema version of the document, at index 0 and 1
     * @return the document, or null if there is none
     */
    InputStream load(String documentName, Object[] params) throws IOException;

    /**
     * @return the panel of the described policy, or null if there is none
     */
    CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext context, CpePanelProgressTracker tracker,
                          StartupParameters parameters) throws IOException, ResourceLoadingException;

    void save(String documentName, Object[] params, byte[] contents) throws IOException;

    /**
     * Saves the policies opened through {@link #loadCpePanel} that have unsaved changes.
     */
    void saveExternalPolicies();

    /**
     * Releases the policies opened through {@link #loadCpePanel}.
     */
    void disposeExternalPolicies();

    /**
     * @return true if unsaved changes of opened policies count as changes of the policy that uses them
     */
    boolean shouldPropagateExternalDocumentDirtiness();
}
