/*
 * Feeds one policy version's bytes to the policy editor and writes edited policies back through
 * the site policy session. Reads come from the pending byte buffer when one was given, otherwise
 * from the version's stored binary data. A successful save clears that buffer. A save state must
 * be set before savePolicy is called, because the user comment and the heartbeat flag for the
 * write are read from it.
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

public class SandboxEntryPolicyDataStore extends PolicyDataStore {
  private TabContext context;
  private PolicyVersion policyVersion;
  private SitePolicySession session;
  private PolicySaveState policySaveState;
  /**
   * Bytes that take precedence over the version's stored content when reading; null means read the
   * stored content.
   */
  private byte[] tmpContent;

  public SandboxEntryPolicyDataStore(TabContext context, PolicyVersion entry, SitePolicySession session, byte[] tmpContent) {
    this.policyVersion = entry;
    this.context = context;
    this.session = session;
    this.tmpContent = tmpContent;
  }

  public SandboxEntryPolicyDataStore(TabContext context, PolicyVersion entry, SitePolicySession session) {
    this(context, entry, session, null);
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

  public PolicySaveState getPolicySaveState() {
    return policySaveState;
  }

  public void setPolicySaveState(PolicySaveState policySaveState) {
    this.policySaveState = policySaveState;
  }

  public InputStream getPolicyStream() throws ResourceLoadingException {
    byte[] content;
    if (tmpContent != null) {
      content = tmpContent;
    } else {
      content = policyVersion.getBinaryData().getContent();
    }
    return new ByteArrayInputStream(content);
  }

  public boolean savePolicy(Policy policy) {
    // An invalid policy is reported in an error dialog and not written, so the version's comment
    // and content stay unchanged.
    if (!policy.isValid()) {
      I18n.getInstance().showMessageDialog(context.getMainWindow(),
          "iss.document.invalid.message", "iss.document.invalid.title", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    try {
      policyVersion.setUserComment(policySaveState.getComment());
      // The stored content is the header string followed by the policy XML, encoded as UTF-8.
      policyVersion.setContent((getHeader() + policy.getXml()).getBytes("UTF-8"));
      session.writeNewVersion(context, null, policyVersion, null, policySaveState.shouldForceHeartbeat());
      // Dropping the buffered bytes stops getPolicyStream from returning the pre-save content;
      // later reads go to the version instead.
      tmpContent = null;
      return true;
    } catch (UnsupportedEncodingException e) {
      context.showError(e);
      return false;
    }
  }
}
