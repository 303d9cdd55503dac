package net.talvomex.cpe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Policy read from a stream and saved through a PolicySaveListener. The stream is read once, when
 * the store is made, so the policy can be loaded again; after a save the saved content is what a
 * new load reads.
 */
public class StreamPolicyDataStore extends PolicyDataStore {

    private static final Logger logger = Logger.getLogger(StreamPolicyDataStore.class.getName());

    private final String policyName;
    private final PolicySaveListener policySaveListener;
    private byte[] content;
    private IOException readError;

    public StreamPolicyDataStore(InputStream policyStream, String policyName) {
        this(policyStream, policyName, null);
    }

    public StreamPolicyDataStore(InputStream policyStream, String policyName, PolicySaveListener policySaveListener) {
        this.policyName = policyName;
        this.policySaveListener = policySaveListener;
        try {
            content = readAll(policyStream);
        } catch (IOException e) {
            readError = e;
        }
    }

    static byte[] readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) >= 0) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            stream.close();
        }
    }

    public URL getPolicyUrl() throws ResourceLoadingException {
        return null;
    }

    public String getPolicyName() {
        return policyName;
    }

    public boolean isPolicyReadOnly() {
        return false;
    }

    public boolean supportsSaveAs() {
        return false;
    }

    public boolean setNewPolicyFromSaveAs() {
        return false;
    }

    public boolean shouldForceSaveAs() {
        return false;
    }

    public InputStream getPolicyStream() throws ResourceLoadingException {
        if (content == null) {
            throw new ResourceLoadingException(String.valueOf(policyName),
                    readError != null ? readError.getMessage() : I18n.get("GUI", "Policy.NoContent"), readError);
        }
        return new ByteArrayInputStream(content);
    }

    /**
     * @return the listener's answer, or false if the store has no listener
     */
    public boolean savePolicy(Policy policy) {
        if (policySaveListener == null || !policySaveListener.savePolicy(policy)) {
            return false;
        }
        try {
            content = (getHeader() + policy.getXml()).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.WARNING, "cannot keep the saved policy", e);
        }
        return true;
    }
}
