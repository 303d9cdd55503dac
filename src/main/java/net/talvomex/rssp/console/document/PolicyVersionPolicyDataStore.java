/*
 * Feeds a stored policy version's content to the policy editor and saves edits back as a new
 * version. getPolicyStream reads tempContent, which holds either bytes handed in at construction
 * or the last saved bytes, and otherwise reads lastSavedVersion. savePolicy validates, builds a
 * version carrying the save state's comment, and writes it asynchronously through the
 * SitePolicySession. The write callback replaces lastSavedVersion, refreshes tempContent and
 * notifies the edit controller. The store only saves over the version: no URL, no name and no
 * save-as.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.swing.JOptionPane;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.PolicyVersionImpl;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Data store for policy version
 */
public class PolicyVersionPolicyDataStore extends PolicyDataStore {

    protected TabContext context;

    /**
     * Replaced after each successful write, so later saves build on the newest version's policy.
     */
    protected PolicyVersion lastSavedVersion;

    protected SitePolicySession sitePolicySession;

    /**
     * In-memory content; when set, it takes priority over lastSavedVersion.
     */
    protected byte[] tempContent;

    /**
     * Supplies the user comment, heartbeat flag and originating controller for each save;
     * setSaveState can swap it.
     */
    protected PolicySaveState saveState = new PolicySaveState();

    /**
     * Optional; when null, write results update only this store.
     */
    private EditPolicyContentController editController;

    public PolicyVersionPolicyDataStore(TabContext context, SitePolicySession sitePolicySession,
            PolicyVersion lastSavedVersion) {
        this.context = context;
        this.sitePolicySession = sitePolicySession;
        this.lastSavedVersion = lastSavedVersion;
    }

    /**
     * Opens the editor on the given bytes instead of the version's stored content.
     */
    public PolicyVersionPolicyDataStore(TabContext context, SitePolicySession sitePolicySession,
            PolicyVersion lastSavedVersion, byte[] tempContent) {
        this(context, sitePolicySession, lastSavedVersion);
        this.tempContent = tempContent;

    }

    public EditPolicyContentController getEditController() {
        return editController;
    }

    public void setEditController(EditPolicyContentController editController) {
        this.editController = editController;
    }

    @Override
    public URL getPolicyUrl() throws ResourceLoadingException {
        // versions don't have a URL
        return null;
    }

    @Override
    public String getPolicyName() {
        return null;
    }

    @Override
    public boolean isPolicyReadOnly() {
        return false; // always false, you can always edit a version
    }

    @Override
    public boolean supportsSaveAs() {
        return false; // never true, can only save over the version
    }

    @Override
    public boolean setNewPolicyFromSaveAs() {
        return false; // never true, can only save over the version
    }

    @Override
    public boolean shouldForceSaveAs() {
        return false; // never true, can only save over the version
    }

    public void setSaveState(PolicySaveState saveState) {
        this.saveState = saveState;
    }

    public PolicySaveState getSaveState() {
        return saveState;
    }

    private byte[] getTempContent() {
        return tempContent;
    }

    protected PolicyVersion getLastSavedVersion() {
        return lastSavedVersion;
    }

    @Override
    public InputStream getPolicyStream() throws ResourceLoadingException {
        byte[] content;
        if (tempContent != null) {
            content = tempContent;
        } else {
            content = lastSavedVersion.getBinaryData().getContent();
        }

        // once the saved version's content is loaded, keep it for later reads
        if (tempContent == null && lastSavedVersion.isBinaryDataLoaded()) {
            tempContent = lastSavedVersion.getBinaryData().getContent();
        }
        return new ByteArrayInputStream(content);
    }

    @Override
    public boolean savePolicy(Policy policy) {
        // Invalid policies are refused with an error dialog and nothing is written.
        if (!policy.isValid()) {
            I18n
                    .getInstance()
                    .showMessageDialog(context.getMainWindow(), "iss.document.invalid.message",
                            "iss.document.invalid.title", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        try {
            // The version starts with empty content, replaced below by the header and policy XML
            // encoded as UTF-8.
            PolicyVersion nextVersion = new PolicyVersionImpl(getLastSavedVersion().getPolicy(),
                    Integer.valueOf(1), new byte[0]);
            nextVersion.setUserComment(saveState.getComment());

            nextVersion.setContent((getHeader() + policy.getXml()).getBytes("UTF-8"));

            if (nextVersion.getPolicy().getId() == null) { // a policy not yet stored: write it with this version
                nextVersion.getPolicy().replaceVersion(nextVersion);
                sitePolicySession.writeNewPolicy(context, nextVersion, getWriteCallback());
            } else {
                // Existing policies get a new version, passing this store's hashCode and the save
                // state's heartbeat flag.
                sitePolicySession.writeNewVersion(context, hashCode(), nextVersion, getWriteCallback(),
                        saveState.shouldForceHeartbeat());
            }

            // True means the write was dispatched, not completed; the outcome arrives in the write
            // callback.
            return true;
        } catch (UnsupportedEncodingException e) {
            context.showError(e);
        }

        return false;
    }

    private AsynchronousCallback getWriteCallback() {
        return new AsynchronousCallback() {
            public void dataLoaded(Object data) {
                PolicyVersion newVersion = (PolicyVersion) data;

                // if the save came through this store's edit controller, update it with the new version
                if ((editController != null)
                        && (saveState.getOriginalController() == editController)) {
                    editController.updateVersionAndListeners(newVersion, saveState);
                }

                // Must precede the tempContent refresh, which reads the new version's content.
                lastSavedVersion = newVersion;

                // keep the saved content in memory
                tempContent = lastSavedVersion.getBinaryData().getContent();

                if (editController != null) {
                    // Runs after the cache refresh, so a reread through getPolicyStream returns
                    // the saved bytes.
                    editController.versionUpdated();
                }
            }

            public void error(Throwable t) {
                // Write failures are only shown; lastSavedVersion and tempContent keep their
                // previous values.
                context.showError(t);
            }
        };
    }
}
