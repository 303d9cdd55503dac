/*
 * Lets the user build the list of policy versions to deploy: Add opens a repository browser
 * filtered to policies that match the selected targets' common usage scopes, and Remove or the
 * Delete key drops the selected entries. The chosen versions live in a shared ReferenceWrapper
 * supplied through setPolicyVersions; this panel both edits that list and listens to it, redrawing
 * the JList on every update. Listeners on the repository wrapper and the agent version and mode
 * wrapper clear or prune the list when either changes. An input verifier on the panel refuses to
 * continue while the list is empty.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ReferenceUpdateListener;
import net.talvomex.rssp.utils.ReferenceWrapper;

public class PolicyChooserPanel extends JPanel implements ReferenceUpdateListener {
    private TabContext context;
    JList policies;
    ListDataModel policyModel;
    PolicyRepositoryPanel repositoryPanel;
    /**
     * Shared list of chosen versions; null until setPolicyVersions is called. It is edited in
     * place and then fireReferenceUpdate is called, so every listener sees the change.
     */
    ReferenceWrapper<List<PolicyVersion>> policyVersions;

    private static final String ADD_POLICY = "addPolicy";
    private static final String REMOVE_POLICY = "removePolicy";

    private ReferenceWrapper<PolicyRepository> policyRepository;
    private ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode;
    private PolicyDeploymentPanel policyDeploymentPanel;

    public PolicyChooserPanel(final SitePolicySession session, final TabContext context, final ReferenceWrapper<PolicyRepository> policyRepository,
          final ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode, PolicyDeploymentPanel policyDeploymentPanel) {
       this.context = context;
       this.policyRepository = policyRepository;
       this.agentVersionAndMode = agentVersionAndMode;
       this.policyDeploymentPanel = policyDeploymentPanel;
       policies = new JList();
       policyModel = new ListDataModel();
       policies.setModel(policyModel);
       policies.setCellRenderer(new PolicyVersionCellRenderer(context));

       repositoryPanel = new PolicyRepositoryPanel(session, context);
       repositoryPanel.setPreferredSize(new Dimension(640, 480));

       JLabel deployLabel = new JLabel(I18n.getInstance().getI18n("PolicyChooserPanel.policiesToDeploy"));
       // Actions must be in the list's ActionMap before the buttons are built, because getAction
       // looks them up there and would otherwise return null.
       createActions(context);
       createKeyboardShortcuts();

       JButton addButton = new JButton(getAction(ADD_POLICY));
       JButton removeButton = new JButton(getAction(REMOVE_POLICY));

       // Columns: label (fill), Add button, 5px gap, Remove button, 5px gap. Rows: title and
       // buttons, 5px gap, list (fill).
       TableLayout layout = new TableLayout(
             new double [] { 
                   TableLayout.FILL,
                   TableLayout.PREFERRED,
                   5,
                   TableLayout.PREFERRED,
                   5,
             },
             new double [] {
                   TableLayout.PREFERRED, // deploy title and buttons
                   5,
                   TableLayout.FILL,
             }
       );
       setLayout(layout);

       add(deployLabel, "0 0");

       // The scroll pane spans columns 0 to 4 of the third row, so it sits under both the label
       // and the buttons.
       add(new JScrollPane(policies), "0 2 4 2");

       add(addButton, "1 0");
       add(removeButton, "3 0");

       setBorder(BorderFactory.createEmptyBorder(10, 15, 15, 15));

       // Applies to the panel itself: leaving it is blocked while no version is chosen, after an
       // error dialog is shown.
       setInputVerifier(new InputVerifier() {
          @Override
          public boolean verify(JComponent input) {
             if (policyVersions.getReference().size() < 1) {
                  I18n.getInstance().showMessageDialog(PolicyChooserPanel.this, "PolicyDeploymentDialog.missingPolicies", "PolicyDeploymentDialog.missingPolicies.title", JOptionPane.ERROR_MESSAGE);
                  return false;
             }
             return true;
          }          
       });
       
       // Any repository change empties the whole chosen list through repositoryChanged.
       policyRepository.addListener(new ReferenceUpdateListener() {
          public void referenceUpdated(Object reference) {
             repositoryChanged();
          }
       });
       
       // A new agent version or mode prunes the versions whose document types the session no
       // longer offers.
       agentVersionAndMode.addListener(new ReferenceUpdateListener() {
          public void referenceUpdated(Object reference) {
             versionAndModeChanged();         
          }
       });
      
    }
    
    /**
     * Walks the list with an Iterator so entries can be removed in place. The update fires once,
     * and only if something was removed. Example: with current types {A, B} and chosen versions of
     * types A and C, the C entry is dropped and one update fires.
     */
    private void versionAndModeChanged() {
       // remove any policies whose document type is not among the
       // current document types of the session.
       if (policyVersions != null) {
          boolean fireUpdate = false;
          List<DocumentType> docTypes = policyDeploymentPanel.getSitePolicySession().getCurrentDocumentTypes(context);
          Iterator<PolicyVersion> it = policyVersions.getReference().iterator();
          while (it.hasNext()) {
             PolicyVersion version = it.next();
             if (!docTypes.contains(version.getPolicy().getDocumentType())) {
                it.remove();
                fireUpdate = true;
             }
          }
          if (fireUpdate) {
             policyVersions.fireReferenceUpdate();
          }
       }
    }
 
    /**
     * Delete on the focused list maps to the same REMOVE_POLICY key the Remove button uses, so
     * both run one action.
     */
    private void createKeyboardShortcuts() {
       InputMap inputMap = policies.getInputMap(JComponent.WHEN_FOCUSED);
       inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), REMOVE_POLICY);
    }
 
    private Action getAction(String actionKey) {
       return policies.getActionMap().get(actionKey); 
    }
    
    private void createActions(final TabContext context) {
       ActionMap actionMap = policies.getActionMap();
       actionMap.put(ADD_POLICY, new AbstractAction(I18nCommon.ADD.getString()) {
          public void actionPerformed(ActionEvent e) {
             // The repository loads asynchronously. Filtering, the dialog and the adding all
             // happen in the callback once data arrives, and load failures go to
             // context.showError.
             repositoryPanel.loadPolicies(policyRepository.getReference(), new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                   // filter the policies in the listing as only policies whose
                   // document type usage scope matches that of the selected targets
                   // should be included.
                   filterPolicies();
                   
                   StandardDialog dialog = StandardDialog.createOkCancelHelp(PolicyChooserPanel.this, repositoryPanel, new InputVerifier() {
                      public boolean verify(JComponent input) {
                         List<PolicyVersion> versions = getSelectedVersions();
                         if (versions.size() < 1) {
                            JOptionPaneMultiLine.showMessageDialog(repositoryPanel,
                                  I18n.getInstance().getI18n("PolicyChoosePanel.policyRepositoryPanel.noSelection"),
                                  I18n.getInstance().getI18n("PolicyChoosePanel.policyRepositoryPanel.noSelection.title"),
                                  JOptionPane.ERROR_MESSAGE);
                            return false;
                         }
                         // OK is accepted only if no two selected versions share a namespace and
                         // the user agrees to replace any already chosen version with the same
                         // namespace. The second check runs only when the first passes.
                         return areThereDuplicateVersions(versions) && doPolicyVersionsExistInDeployment(versions);
                      }
                   }, null);
                   dialog.setTitle(I18n.getInstance().getI18n("PolicyChoosePanel.policyRepositoryPanel.title"));
                   repositoryPanel.policiesUpdated();
                   if (dialog.showDialog() == StandardDialog.OK_OPTION) {
                      // The selection is read again after OK and appended. Namespace clashes with
                      // existing entries were already settled by the verifier.
                      policyVersions.getReference().addAll(getSelectedVersions());
                      policyVersions.fireReferenceUpdate();
                   }
                }

                public void error(Throwable t) {
                   context.showError(t);
                }
             });
          }
       });

       actionMap.put(REMOVE_POLICY, new AbstractAction(I18nCommon.REMOVE.getString()) {
          public void actionPerformed(ActionEvent e) {           
             // Each selected value is removed from the list model. An update then fires so other
             // listeners of the shared list, and this panel's referenceUpdated, react.
             Object [] values = policies.getSelectedValues();
             for (Object value : values) {
                policyModel.remove(value);
             }
             policyVersions.fireReferenceUpdate();
          }
       });
    }
    
    /**
     * Keeps a policy only when it is not absent and either the targets share no usage scope (an
     * empty common list means no scope filtering) or its document type falls in a common scope.
     */
    private void filterPolicies() {
       List<DeploymentTarget> selectedTargets = policyDeploymentPanel.getTargets();
       List<UsageScope> commonScopes = UsageScope.getCommon(selectedTargets);
       List<Policy> unfilteredPolicies = repositoryPanel.getPolicyTableModel().getPolicies();
       List<Policy> filteredPolicies = new ArrayList<Policy>(unfilteredPolicies.size());
       for (Policy policy : unfilteredPolicies) {
          if (commonScopes.isEmpty() || UsageScope.isInUsageScope(policy.getDocumentType(), commonScopes)) {
             if (!policy.isAbsent()) {
                filteredPolicies.add(policy);
             }
          }
       }
       repositoryPanel.getPolicyTableModel().setPolicies(filteredPolicies);
    }

    /**
     * Compares every pair, skipping a version compared with itself by reference. The first
     * namespace clash shows an error naming the document type and returns false; true means no two
     * selected versions share a namespace. Example: selected versions in namespaces x, y, x give
     * false at the first x.
     */
    private boolean areThereDuplicateVersions(List<PolicyVersion> versions) {
       for (PolicyVersion versionToAdd : versions) {
          for (PolicyVersion current : versions) {
             if (versionToAdd != current && current.getPolicy().getNamespace().equals(versionToAdd.getPolicy().getNamespace())) {
                JOptionPaneMultiLine.showMessageDialog(repositoryPanel,
                      I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.duplicateNamespaceError", versionToAdd.getPolicy().getDocumentType().getDocumentLabel()),
                      I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.duplicateNamespaceError.title"),
                      JOptionPane.ERROR_MESSAGE);
                return false;
             }
          }
       }
       return true;
    }

    /**
     * Works on a copy so that answering No leaves the chosen list untouched. Each incoming version
     * prompts once for every existing version with the same namespace; Yes drops that version from
     * the copy, and at the end retainAll removes the dropped entries from the real list. Example:
     * chosen [A1 in x, B2 in y] plus A3 in x, answered Yes, gives [B2]; the OK handler then
     * appends A3, giving [B2, A3].
     */
    private boolean doPolicyVersionsExistInDeployment(List<PolicyVersion> versions) {
       List<PolicyVersion> remaining = new ArrayList<PolicyVersion>(policyVersions.getReference());
       for (PolicyVersion versionToAdd : versions) {
          for (int i = 0; i < remaining.size(); i++) {
             PolicyVersion existingVersion = remaining.get(i);
             Policy policy = existingVersion.getPolicy();
             if (versionToAdd.getPolicy().getNamespace().equals(policy.getNamespace())) {
                int option = JOptionPaneMultiLine.showConfirmDialog(repositoryPanel,
                      I18n.getInstance().getI18n("PolicyChooserPanel.namespaceAlreadyExistsInDeployment",
                            versionToAdd.getPolicy().getDocumentType().getDocumentLabel(),
                            versionToAdd.getPolicy().getName(), versionToAdd.getVersion(),
                            existingVersion.getPolicy().getName(), existingVersion.getVersion()),
                      I18n.getInstance().getI18n("PolicyChooserPanel.namespaceAlreadyExistsInDeployment.title"),
                      JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION) {
                   remaining.remove(existingVersion);
                   i--; // the next entry has moved into this index
                } else {
                   return false;
                }
             }
          }
       }
       // No update fires here; the OK handler fires one after it adds the new versions.
       policyVersions.getReference().retainAll(remaining);
       return true;
    }

    private void repositoryChanged() {
       policyVersions.getReference().clear();
       policyVersions.fireReferenceUpdate();
    }

    /**
     * Detaches from any earlier wrapper so its updates no longer redraw this list, then attaches
     * to the new wrapper and shows its contents at once.
     */
    public void setPolicyVersions(ReferenceWrapper<List<PolicyVersion>> policyVersions) {
       if (this.policyVersions != null) {
          this.policyVersions.removeListener(this);
       }
       this.policyVersions = policyVersions;
       policyVersions.addListener(this);
       policyModel.setList(this.policyVersions.getReference());
    }

    // update the JList when the policyVersions change.
    public void referenceUpdated(Object reference) {
       policyModel.setList(policyVersions.getReference());
    }

    /**
     * One policy with explicit versions selected yields those versions. Otherwise each selected
     * policy contributes its latest version: two selected policies give two entries, and no
     * selection gives an empty list, which the OK verifier rejects.
     */
    private List<PolicyVersion> getSelectedVersions() {
       if (repositoryPanel.getSelectedPolicies().size() == 1 && repositoryPanel.getSelectedVersions().size() > 0) { // if there is 1 policy with specific versions selected
          return repositoryPanel.getSelectedVersions();
       }

       // otherwise just include the latest from every selected policy.
       List<PolicyVersion> selectedVersions = new ArrayList<PolicyVersion>();
       for (Policy policy : repositoryPanel.getSelectedPolicies()) {
          selectedVersions.add(policy.getLatestVersion());
       }
       return selectedVersions;
    }

    public void setDocumentTypeFilter(Collection<DocumentType> initialDocumentTypes) {
       this.repositoryPanel.filterDocumentTypes(initialDocumentTypes);
    }
 }
