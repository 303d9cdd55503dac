/*
 * Policy data store backed by a BinaryData entity: a policy is read from the entity's content
 * bytes and saved back into them as the header followed by the policy XML, encoded as UTF-8. It
 * reports no URL or name, is not read-only, and offers no save-as.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;

public class BinaryDataPolicyDataStore extends PolicyDataStore {

    private TabContext context;
    private BinaryData binaryData;
    public BinaryDataPolicyDataStore(TabContext context, BinaryData binaryData) {
        this.context = context;
        this.binaryData = binaryData;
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
        // Each call builds a fresh stream over the current content, so a read after savePolicy
        // sees the saved bytes.
        return new ByteArrayInputStream(binaryData.getContent());
    }

    public boolean savePolicy(Policy policy) {
        // If we're invalid, we're done.
        if(!policy.isValid()) {
            // An invalid policy is refused before the stored content is touched.
            return false;
        }

        try {
            binaryData.setContent((getHeader()+policy.getXml()).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is shown through the tab context, and the old content stays in
            // place.
            context.showError(e);
            return false;
        }
        return true;
    }

}
