package net.talvomex.cpe;

import java.io.InputStream;
import java.net.URL;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Where the edited policy document is read from and saved to.
 */
public abstract class PolicyDataStore {

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    /**
     * @return the location of the policy, or null if it has none
     */
    public abstract URL getPolicyUrl() throws ResourceLoadingException;

    /**
     * @return the name the policy is known by, or null
     */
    public abstract String getPolicyName();

    public abstract boolean isPolicyReadOnly();

    public abstract boolean supportsSaveAs();

    /**
     * Asks where the policy is to be saved from now on.
     *
     * @return true if a new location was chosen
     */
    public abstract boolean setNewPolicyFromSaveAs();

    /**
     * @return true if the policy cannot be saved where it came from, so a new location must be chosen
     */
    public abstract boolean shouldForceSaveAs();

    /**
     * @return a new stream on the policy document
     */
    public abstract InputStream getPolicyStream() throws ResourceLoadingException;

    /**
     * Saves the header followed by {@link Policy#getXml()}.
     *
     * @return true if the policy was saved
     */
    public abstract boolean savePolicy(Policy policy);

    /**
     * Saves the policy with its secret values left out.
     */
    public boolean saveCensoredPolicy(Policy policy) {
        return savePolicy(policy.getCensoredPolicy());
    }

    /**
     * Saves the policy in the form used for reports ({@link Policy#getPrintingXml()}).
     */
    public boolean savePrintingXmlPolicy(Policy policy) {
        return savePolicy(policy.getPrintingPolicy());
    }

    /**
     * @return the XML declaration written before the policy
     */
    protected String getHeader() {
        return XML_HEADER;
    }
}
