/*
 * Adapts one stored policy version into a policy data source for the editor. The policy stream is
 * built from the binary content of the version given to the constructor. Every other query reports
 * no URL, no name, not read-only and no save-as support, and saving returns false without storing
 * anything.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class PolicyVersionPolicyRemoteDataStore extends PolicyDataStore {
    protected PolicyVersion lastSavedVersion;

    public PolicyVersionPolicyRemoteDataStore(PolicyVersion lastSavedVersion) {
        this.lastSavedVersion = lastSavedVersion;
    }

    public URL getPolicyUrl() throws ResourceLoadingException {
        return null;
    }

    public String getPolicyName() {
        return null;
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
        // A new stream is made on every call, so each load reads the content from its start.
        return new ByteArrayInputStream(lastSavedVersion.getBinaryData().getContent());
    }

    public boolean savePolicy(Policy aPolicy) {
        return false;
    }
}
