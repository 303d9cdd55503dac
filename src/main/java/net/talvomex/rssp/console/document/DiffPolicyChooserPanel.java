/*
 * Lets the user pick the two policy versions to compare, a "from" and a "to", for one document
 * type. The constructor lays out an explanation label and two selector rows, each a read-only text
 * field plus a browse button. The button opens a dialog holding a policy list whose contents load
 * asynchronously from the site policy session. Choosing a version there writes it into the shared
 * policyVersions list at the row's index and refreshes the field. The list passed in is kept and
 * modified in place, and getInputVerifier checks at the end that it holds exactly two distinct
 * versions.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class DiffPolicyChooserPanel extends JPanel {
    private TabContext context;
    private SitePolicySession sitePolicySession;
    /**
     * Index 0 is the "from" version and index 1 the "to" version; this is the caller's list,
     * updated in place by the browse handlers, so it must support add and set.
     */
    private List<PolicyVersion> policyVersions;
    /**
     * The two column sets offered to the chooser list; they differ only in the leading NAME
     * column.
     */
    private static final PolicyListTableModel.Column[] POLICY_LIST_COLUMNS = {
            PolicyListTableModel.Column.LATEST_VERSION,
            PolicyListTableModel.Column.POLICY_REPOSITORY,
            PolicyListTableModel.Column.LAST_MODIFIED,
            PolicyListTableModel.Column.LAST_MODIFIED_BY
    };

    private static final PolicyListTableModel.Column[] POLICY_LIST_COLUMNS_REPOSITORY = {
            PolicyListTableModel.Column.NAME,
            PolicyListTableModel.Column.LATEST_VERSION,
            PolicyListTableModel.Column.POLICY_REPOSITORY,
            PolicyListTableModel.Column.LAST_MODIFIED,
            PolicyListTableModel.Column.LAST_MODIFIED_BY};
    private DocumentType documentType;

    public DiffPolicyChooserPanel(TabContext context, SitePolicySession sitePolicySession, List<PolicyVersion> policyVersions) {
        this.context = context;
        this.sitePolicySession = sitePolicySession;
        this.policyVersions = policyVersions;

        // Taken from the first element, so the constructor needs a non-empty list.
        documentType = policyVersions.get(0).getDocumentType();

        // Columns are margin, a filling column for the text fields, a 5-pixel gap, a
        // preferred-width column for the browse buttons, and margin. Rows 1, 3 and 7 hold the
        // explanation and the "from"/"to" labels, and rows 5 and 9 hold the selectors, with
        // 2-pixel gaps tying each label to its selector. A constraint such as "1 1 3 1" spans
        // columns 1 to 3 of row 1.
        TableLayout layout = new TableLayout(
                new double[][] {{15, TableLayout.FILL, 5, TableLayout.PREFERRED, 15},
                {15, TableLayout.PREFERRED, 10,
                         TableLayout.PREFERRED, 2,
                         TableLayout.PREFERRED, 15,
                         TableLayout.PREFERRED, 2,
                         TableLayout.PREFERRED, 15}});
        setLayout(layout);

        // add text explanation for document type
        JLabel explanationLabel = new JLabel(I18n.getInstance().getI18n("DiffPolicyChooserPanel.msg",
                new Object[] {documentType.getDocumentLabel()}));
        explanationLabel.setIcon(documentType.getIcon(context.getCmlRepository()));
        add(explanationLabel, "1 1 3 1");

        // add from policy
        add(new JLabel(I18n.getInstance().getI18n("DiffPolicyChooserPanel.from.policy")), "1 3 3 3");
        // Index 0 goes in row 5 and index 1 in row 9; the second field starts blank when the list
        // has only one element, until the user browses for it.
        addVersionSelection(0, 5);

        // add to policy
        add(new JLabel(I18n.getInstance().getI18n("DiffPolicyChooserPanel.to.policy")), "1 7 3 7");
        addVersionSelection(1, 9);
    }

    /**
     * A new verifier is returned on each call. It refuses, with an error dialog, when the list
     * does not hold exactly two versions, or when both are equal by equals, e.g. the same version
     * chosen for both sides.
     */
    @Override
    public InputVerifier getInputVerifier() {
        return new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                if (policyVersions.size() != 2) {
                    I18n.getInstance().showMessageDialog(DiffPolicyChooserPanel.this,
                            "DiffPolicyChooserPanel.missingPolicy.msg",
                            "DiffPolicyChooserPanel.missingPolicy.title",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (policyVersions.get(0).equals(policyVersions.get(1))) {
                    I18n.getInstance().showMessageDialog(DiffPolicyChooserPanel.this,
                            "DiffPolicyChooserPanel.samePolicy.msg",
                            "DiffPolicyChooserPanel.samePolicy.title",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

    /**
     * Builds one selector row: versionIndex picks the slot in policyVersions and row picks the
     * layout row. The text field starts from the current value at that index, or blank when the
     * list is shorter, and only the browse button can change it.
     */
    private void addVersionSelection(final int versionIndex, int row) {
        final PolicyVersion version = policyVersions.size() > versionIndex ? policyVersions.get(versionIndex) : null;
        final JTextField versionTextField = new JTextField();
        updateTextField(version, versionTextField);
        versionTextField.setEditable(false);
        versionTextField.setColumns(50);

        add(versionTextField, "1 " + String.valueOf(row));

        JButton browseButton = new JButton(I18n.getInstance().getI18n("DiffPolicyChooserPanel.browse"));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Browsing is refused when the session reports 2000 or more policies of this
                // document type: at 2000 an error is shown and no dialog opens, while at 1999 it
                // proceeds.
                if(sitePolicySession.getPolicyCount(policyVersions.get(0).getDocumentType(), context) >= 2000L) {
                    context.showError(
                            I18n.getInstance().getI18n("iss.document.policy.exception.tooManySelectedForComparison.msg"),
                            I18nCommon.ERROR.getString());
                    return;
                }


                // The list panel gets no controller and no title, shows version history, and uses
                // the columns picked by getDisplayColumns.
                final DiffPolicyListPanel listPanel = new DiffPolicyListPanel(context, null, false,
                      true, getDisplayColumns());
                listPanel.setPreferredSize(new Dimension(620,480));

                final StandardDialog policyChooserDialog = StandardDialog.createOkCancelHelp(DiffPolicyChooserPanel.this,
                        listPanel, null, null);
                // Double-clicks in the list tables are wired to the dialog's OK action, so the
                // dialog must exist before this call.
                listPanel.setDialog(policyChooserDialog);

                policyChooserDialog.setTitle(
                        I18n.getInstance().getI18n("DiffPolicyChooserPanel.chooser.title",
                                new Object[] {documentType.getDocumentLabel()}));

                // OK is accepted only when getSelectedVersion resolves the selection to one
                // version.
                policyChooserDialog.setInputVerifier(createPolicyListInputVerifier(listPanel));
                // Loading is asynchronous; on success the callback fills the list of the dialog
                // opened below.
                loadPolicies(listPanel);
                // 1 is the dialog's OK result
                if (policyChooserDialog.showDialog() == StandardDialog.OK_OPTION) {
                    // set policy version selection
                    PolicyVersion selectedVersion = getSelectedVersion(listPanel);
                    // When the slot does not exist yet, e.g. index 1 with a one-element list, the
                    // choice is appended; otherwise it replaces the old version.
                    if (versionIndex >= policyVersions.size()) {
                        policyVersions.add(selectedVersion);
                    } else {
                        policyVersions.set(versionIndex, selectedVersion);
                    }
                    // set policy version text field
                    updateTextField(selectedVersion, versionTextField);
                }
            }
        });
        add(browseButton, "3 " + String.valueOf(row));
    }

    /**
     * A null version clears both the text and the tooltip. Otherwise the text names the version
     * and its repository, and the tooltip embeds an HTML description with the document type's
     * icon, taken from the CML repository of the session's site, and the policy repository's icon.
     */
    private void updateTextField(PolicyVersion selectedVersion, JTextField versionText) {
        if (selectedVersion == null) {
            versionText.setText(null);
            versionText.setToolTipText(null);
            return;
        }
        versionText.setText(I18n.getInstance().getI18n("DiffPolicyChooserPanel.policy.text",
                selectedVersion, selectedVersion.getPolicyRepository()));

        CmlRepository cmlRepository = context.getCmlRepository(sitePolicySession.getSiteMemento());
        String policyHtml = I18n.getInstance().getI18n("iss.document.policy.htmlDescription",
                     selectedVersion.getDocumentType().getIcon(cmlRepository),
                     selectedVersion,
                     selectedVersion.getPolicyRepository().getIcon(),
                     selectedVersion.getPolicyRepository());
        versionText.setToolTipText(I18n.getInstance().getI18n("DiffPolicyChooserPanel.policy.tooltip",
                new Object[] {policyHtml}));
    }

    /**
     * Agent-only settings and repository-level policies get the shorter set, without the NAME
     * column.
     */
    private PolicyListTableModel.Column[] getDisplayColumns() {
        if (documentType.isAgentOnlySetting() || documentType.isRepositoryLevelPolicy())
            return POLICY_LIST_COLUMNS;
        else
            return POLICY_LIST_COLUMNS_REPOSITORY;
    }

    /**
     * With zero or several policies selected, or several versions, getSelectedVersion yields null
     * and the dialog stays open with an error message.
     */
    private InputVerifier createPolicyListInputVerifier(final PolicyListPanel listPanel) {
        return new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                if (getSelectedVersion(listPanel) == null) {
                    I18n.getInstance().showMessageDialog(DiffPolicyChooserPanel.this,
                            "DiffPolicyChooserPanel.noPolicy.msg",
                            "DiffPolicyChooserPanel.noPolicy.title",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

    /**
     * Policies of the document type of the first version are loaded, then shown in the list of the
     * dialog that the browse handler opens; load errors go to the tab context.
     */
    private void loadPolicies(final PolicyListPanel listPanel) {
        sitePolicySession.getPolicies(policyVersions.get(0).getDocumentType(), context, new AsynchronousCallback() {
            public void dataLoaded(Object data) {
                // The callback result is cast to a list of policies and handed to the list panel
                // together with the session.
                listPanel.updatePolicies(sitePolicySession, (List<Policy>) data);
            }

            public void error(Throwable t) {
                context.showError(t);
            }
        });
    }


    /**
     * Exactly one policy must be selected. Then no selected history rows means its latest version,
     * one row means that version, and two or more mean null. For example, one policy with two
     * history rows selected gives null, which the dialog verifier rejects.
     */
    private PolicyVersion getSelectedVersion(PolicyListPanel listPanel) {
        List<Policy> selectedPolicies = listPanel.getPolicies();
        if (selectedPolicies.size() != 1)
            // don't allow for an empty selection
            return null;

        PolicyVersionHistoryPanel versionPanel = listPanel.getVersionPanel();
        List<PolicyVersion> selectedVersions = versionPanel.getSelectedVersions();
        if (selectedVersions.size() == 0)
            // if no version is select then default the latest version
            return selectedPolicies.get(0).getLatestVersion();
        else if (selectedVersions.size() == 1)
            // use selected version
            return selectedVersions.get(0);
        return null; // too many selected
    }

    /**
     * A Policy List Panel without configuring the table popup actions.
     */
    private static class DiffPolicyListPanel extends PolicyListPanel {

        public DiffPolicyListPanel(TabContext context, PolicyRightHandContentController controller, boolean showTitle, boolean showHistory, PolicyListTableModel.Column... columns) {
            super(context, controller, showTitle, showHistory, columns);
        }

        /**
         * Does nothing for null; otherwise makes double-clicks in both the policy table and the
         * version history table act like the dialog's OK button.
         */
        public void setDialog(final StandardDialog dialog) {
            if (dialog != null) {
                setTableDoubleClick(dialog, table);
                setTableDoubleClick(dialog, getVersionPanel().getHistoryTable());
            }
        }

        private void setTableDoubleClick(final StandardDialog dialog, EnhancedTable table) {
            // Registers an "ok" entry in the table's action map that forwards the event to the
            // dialog's own "ok" action, then names that entry as the table's double-click action.
            table.getActionMap().put("ok", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.getAction("ok").actionPerformed(e);
                }
            });
            table.setDoubleClickActionKey("ok");
        }

        @Override
        protected void createActions(PolicyVersionHistoryPanel panel) {
        }
        @Override
        protected void createActions() {
        }
    }
}
