/*
 * Supplies the selection context for actions launched from a policy version history view. The
 * policy the history panel shows serves as the only selected policy, and the panel's selected rows
 * serve as the selected versions. The session, repository and tab context come from the right-hand
 * content controller. Deployment targets are never selected here. Document type, import title and
 * selected document types all come from getSelectedPolicy, which yields null when the panel shows
 * no policy.
 */
package net.talvomex.rssp.console.document;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class VersionTableActionContextStrategy 
    implements RepositoryActionContextStrategy, PolicyContentActionContextStrategy
{
  private PolicyVersionHistoryPanel historyPanel;
  private PolicyRightHandContentController controller;
  
  public VersionTableActionContextStrategy(
      PolicyVersionHistoryPanel historyPanel,
      PolicyRightHandContentController controller)
  {
    this.historyPanel = historyPanel;
    this.controller = controller;
  }
  
  /**
   * Always returns an empty list, because a version table offers no deployment targets to select.
   */
  public List<DeploymentTarget> getSelectedDeploymentTargets() 
  {
    return Collections.emptyList();
  }
  
  /**
   * Wraps the panel's current policy in a one-element list, or returns an empty list when the
   * panel has none, so the list never holds more than one entry.
   */
  public List<Policy> getSelectedPolicies() {
    Policy policy = historyPanel.getPolicy();
    if (policy != null) {
      return Collections.singletonList(policy);
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Returns the policy only when getSelectedPolicies has exactly one entry; given that method,
   * this means whenever the panel shows a policy, and null otherwise.
   */
  private Policy getSelectedPolicy() {
    List<Policy> selectedPolicies = getSelectedPolicies();
    if (selectedPolicies.size() == 1) {
      return selectedPolicies.get(0);
    } else {
      return null;
    }
  }

  public DocumentType getDocumentType() {
    Policy policy = getSelectedPolicy();
    if (policy != null) {
      return policy.getDocumentType();
    } else {
      return null;
    }
  }

  public List<PolicyVersion> getSelectedPolicyVersions() {
    return historyPanel.getSelectedVersions();
  }

  public SitePolicySession getSitePolicySession() {
    return controller.getSitePolicySession();
  }

  public String getImportTitle() {
    // The selected policy, which may be null, is passed as the message argument of the localized
    // title.
    return I18n.getInstance().getI18n(
        "iss.document.import.newVersion.title", new Object[] { getSelectedPolicy() });
  }

  /**
   * Needs at least one selected version; only the first is opened for editing in a new tab,
   * together with the session and the supplied contents, and any other selected versions are
   * ignored.
   */
  public void updateEditController(TabContext context, byte[] policyContents) 
  {
    PolicyVersion version = getSelectedPolicyVersions().get(0);
    context.navigateInNewTab(
        new EditPolicyVersionNavObject(version, getSitePolicySession(), policyContents), true);
  }
  
  public DeploymentTarget getDeploymentTarget() {
    // The target is the owner of the controller's repository, not anything picked in the table.
    return getPolicyRepository().getOwner();
  }
  
  public boolean addDuplicateTypeActionEnabler(EnablingAction action) {
    // The enabler re-reads the panel's selection each time shouldEnable is asked, so the action is
    // enabled only while exactly one version row is selected; the method always reports that an
    // enabler was added.
    action.addActionEnabler(new ActionEnabler() {
      @Override
      public boolean shouldEnable() {
        return getSelectedPolicyVersions().size() == 1;
      }
    });
    return true;
  }

  public PolicyRepository getPolicyRepository() {
    return controller.getPolicyRepository();
  }

  public TabContext getTabContext() {
    return controller.getContext();
  }

  /**
   * Unlike getSelectedDeploymentTargets, this returns null rather than an empty collection when no
   * policy is shown, so callers have to test for null.
   */
  public Collection<DocumentType> getSelectedDocumentTypes() {
    Policy policy = getSelectedPolicy();
    if (policy != null) {
      return Collections.singletonList(policy.getDocumentType());
    } 
    return null;
  }

}
