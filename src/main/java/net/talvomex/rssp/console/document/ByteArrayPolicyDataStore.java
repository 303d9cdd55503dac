/*
 * Policy data store over a ByteArray entity: its contents feed the policy stream, and a valid
 * policy is saved into them as the header plus the XML, encoded as UTF-8. It offers no URL, name
 * or save-as, is not read-only, and getContent exposes the current bytes.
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
import net.talvomex.rssp.entity.ByteArray;

public class ByteArrayPolicyDataStore extends PolicyDataStore {

    private TabContext context;
    private ByteArray byteArray;
    public ByteArrayPolicyDataStore(TabContext context, ByteArray byteArray) {
        this.context = context;
        this.byteArray = byteArray;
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
        return new ByteArrayInputStream(byteArray.getContents());
    }

    public boolean savePolicy(Policy policy) {
        // If we're invalid, we're done.
        if(!policy.isValid()) {
            // An invalid policy returns false and leaves the stored bytes as they were.
            return false;
        }

        try {
            byteArray.setContents((getHeader()+policy.getXml()). getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The error is reported through the tab context, and false tells the caller that
            // nothing was saved.
            context.showError(e);
            return false;
        }
        return true;
    }

    /**
     * Returns what savePolicy last wrote, or the initial contents if nothing has been saved.
     */
    public byte[] getContent() {
        return byteArray.getContents();
    }
}
