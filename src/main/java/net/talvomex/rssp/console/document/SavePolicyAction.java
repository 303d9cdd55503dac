/*
 * Provides the Save action for the policy editor tab. Ctrl plus a localized key triggers it, and
 * it is enabled only while the edited policy is dirty. Saving first has the edit controller clean
 * up and the CPE panel validate the policy. It then asks for a version comment in a modal dialog,
 * with a deploy or force-refresh checkbox depending on whether the policy is deployable. If the
 * user confirms, the choices go into the data store's PolicySaveState, which is handed to the
 * controller before the CPE panel performs the actual save.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.PolicyAttributeChangedListener;
import net.talvomex.cpe.model.Policy;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.util.MaxLengthDocument;

public class SavePolicyAction extends BlockableTabAppAction implements PolicyAttributeChangedListener {
    /**
     * Supplies the CpePanel, the policy, the read-only flag and the dirty flag, and receives the
     * filled-in save state.
     */
    private EditPolicyContentController editController;
    /**
     * Rebuilt on every dialog by getCommentPanel and read only after OK is pressed.
     */
    private JTextArea                   commentInput;
    /**
     * At most one of these two checkboxes is non-null after customizePanel, depending on whether
     * the policy is deployable.
     */
    private JCheckBox shouldDeploy;
    private JCheckBox forceRefresh;

    public SavePolicyAction(String name, TabContext context, EditPolicyContentController editPolicyContentController) {
        super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SAVE), context);

        // The key comes from the first character of a localized string, so the shortcut can differ
        // per locale while always using the Ctrl modifier.
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(I18n.getInstance().getI18n(
            "ViewMeshPolicyAction.Save.getKeyStroke").charAt(0), InputEvent.CTRL_MASK));
        editController = editPolicyContentController;

        // Re-evaluated by the framework, so the action greys out whenever there is no CPE panel or
        // nothing has changed.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return isPolicyDirty();
            }
        });

    }

    public void actionPerformed(ActionEvent e) {
        save();
    }

    /**
     * Returns true when there is no CPE panel, since there is nothing to save. It returns false on
     * an invalid policy or a cancelled dialog, and otherwise returns the panel's own save result.
     */
    public boolean save() {
        CpePanel cpePanel = editController.getCpePanel();
        if (cpePanel != null) {
            // Cleanup runs before validation so that isPolicyValid sees the state after cleanup.
            editController.cleanUp();

            if (cpePanel.isPolicyValid()) {
                if (!updateSaveState(cpePanel))
                    return false;
                return cpePanel.savePolicy();
            }

            else {
                I18n.getInstance().showMessageDialog(context.getMainWindow(),
                    "iss.document.invalid.message", "iss.document.invalid.title", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Re-enables saving on any attribute change, unless the editor is read-only, without waiting
     * for the enabler to re-check dirtiness.
     */
    public void policyAttributeChanged(Policy policy) {
        if (!editController.isReadOnly())
            setEnabled(true);
    }

    private boolean isPolicyDirty() {
        CpePanel cpePanel = editController.getCpePanel();
        return cpePanel != null && editController.isPolicyDirty();
    }

    private boolean updateSaveState(CpePanel cpePanel) {
        JPanel outerPanel = new JPanel(new BorderLayout(10, 10));
        outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        outerPanel.add(getCommentPanel(), BorderLayout.CENTER);
        customizePanel(outerPanel);
        StandardDialog dialog = StandardDialog.createOkCancelHelp(
            context.getMainWindow(), outerPanel, null, 
            context.getHelpAction(getClass(), "savePolicyVersion")
        );
        dialog.setTitle(I18n.getInstance().getI18n("iss.document.repository.comment.title"));
        int result = dialog.showDialog();

        if (result == StandardDialog.OK_OPTION) {
            // The cast assumes the panel's data store is a PolicyVersionPolicyDataStore; any other
            // store type throws ClassCastException here.
            PolicySaveState policySaveState =
                ((PolicyVersionPolicyDataStore)cpePanel.getPolicyDataStore()).getSaveState();
            policySaveState.setComment(commentInput.getText());
            // A null checkbox means that option was not offered, so the flag is stored as false.
            policySaveState.setDeploy(shouldDeploy == null ? false : shouldDeploy.isSelected());
            policySaveState.setForceHeartbeat(forceRefresh == null ? false : forceRefresh.isSelected());
            editController.setPolicySaveState(policySaveState);
            return true;
        }

        return false;
    }

    /**
     * If the policy is deployable, add a checkbox allowing the user to choose whether or not the saved version
     * gets deployed.  If the policy is not deployable, show a notice and a checkbox to force a refresh instead.
     *
     * @param outerPanel the panel to customize.
     */
    private void customizePanel(JPanel outerPanel) {
        // The fields are cleared first so that a checkbox from an earlier dialog cannot leak into
        // this save.
        shouldDeploy = null;
        forceRefresh = null;
        net.talvomex.rssp.entity.policy.Policy policy = editController.getPolicy();
        if (policy.isDeployable()) {
            boolean closing = context.getWindowContext().isClosing();
            shouldDeploy = new JCheckBox(
                I18n.getInstance().getI18n("iss.document.repository.deployEdits")
            );
            // While the window is closing, the deploy box is shown but locked unchecked, so a save
            // made during close never deploys.
            if (closing)
                shouldDeploy.setEnabled(false);
            outerPanel.add(shouldDeploy, BorderLayout.SOUTH);
        }
        else {
            outerPanel.add(
                new JLabel(I18n.getInstance().getI18n("iss.document.repository.saveAutoDeployed")), 
                BorderLayout.NORTH
            );
            forceRefresh = new JCheckBox(
                I18n.getInstance().getI18n("iss.document.repository.forceRefresh")
            );
            outerPanel.add(forceRefresh, BorderLayout.SOUTH);
        }
    }

    private JPanel getCommentPanel() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        commentInput = new JTextArea();
        commentInput.setColumns(40);
        commentInput.setRows(6);
        // Caps the comment at 255 characters regardless of the 40x6 visible size.
        commentInput.setDocument(new MaxLengthDocument(255));
        commentInput.setWrapStyleWord(true);
        commentInput.setLineWrap(true);
        panel.add(new JLabel(I18n.getInstance().getI18n("iss.document.repository.comment.label")),
            BorderLayout.NORTH);
        panel.add(new JScrollPane(commentInput), BorderLayout.CENTER);
        // Wraps the panel's existing border inside a 10-pixel empty margin rather than replacing
        // it.
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
            panel.getBorder()));
        return panel;
    }
}
