/*
 * Edits an access control list checked out from an ObjectAclBroker: a principal list on top, a
 * checkbox list of permissions below, and an owner-change dialog behind the advanced button.
 * Selecting one principal loads its ticks from the ACL; clicking a permission writes straight into
 * the shared acl and cascades, since granting one permission grants every permission above it in
 * the list and revoking one revokes every permission below it. Newly added principals get the
 * first listed permission. When the panel is confirmed in its dialog,
 * PermissionsPanelInputVerifier calls showNotSave, which offers to drop principals lacking that
 * first permission.
 */
package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.Principal;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.console.properties.AdvancedDialogInputVerifier;
import net.talvomex.rssp.console.properties.ChangeOwnerTextFieldKeyListener;
import net.talvomex.rssp.console.properties.CheckNamesButtonActionListener;
import net.talvomex.rssp.console.properties.PermissionsOwnerPanel;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.acl.AclEntryFactory;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.principal.DbPrincipal;

@SuppressWarnings("serial")
public class ObjectPermissionPanel extends JPanel {
    /**
     * The principal panel's own JList, set near the end of initForm; its single selection decides
     * whose permissions the checkbox list shows and edits.
     */
    private JList listView;

    private TabContext controller;

    private PrincipalSelectionPanel prinPanel;

    private ItemSelectionPanel permPanel;

    private Action addPrincipalAction;

    private Action removePrincipalAction;

    /**
     * Order matters: index 0 is the base permission given on add and required by showNotSave, and
     * the cascade rules treat lower indices as implied by higher ones.
     */
    private List<Permission> permissionList;

    private JList permList;

    /**
     * Shared by every handler; all edits go into this object, and callers read the result through
     * getAcl.
     */
    private Acl acl;

    /**
     * Checkbox state of permList; its indices line up with permissionList, and
     * savePermissionSettings and listSelectionChanged keep it in step with the ACL.
     */
    private CheckBoxListDataModel model;

    private JPanel advancedPanel;

    /**
     * Shown in the owner dialog and replaced when that dialog returns a verified owner.
     */
    private Principal aclOwner;

    /**
     * Public constructor for ObjectPermissionPanel.
     */
    public ObjectPermissionPanel(TabContext aContext, ObjectAclBroker aclBroker,
            List<Permission> permissionList) {

        this.controller = aContext;
        // The ACL is taken from the broker here, before initForm, because initForm builds the
        // principal list from its entries.
        acl = aclBroker.checkout();
        aclOwner = aclBroker.getOwner();
        this.permissionList = permissionList;

        initForm();
    }

    private void initForm() {
        this.setLayout(new GridBagLayout());
        this.setPreferredSize(new Dimension(500, 400));

        addPrincipalAction = new AbstractAction(I18nCommon.ADD_ELLIPSES
                .getString()) {
            public void actionPerformed(ActionEvent ae) {
                addActionPerformed(ae);
            }
        };

        removePrincipalAction = new AbstractAction(I18n.getInstance()
                .getI18n("RemoveButton")) {
            public void actionPerformed(ActionEvent ae) {
                removeActionPerformed(ae);
            }
        };
        addPrincipalAction.setEnabled(true);
        // Remove stays disabled until listSelectionChanged sees exactly one selected principal.
        removePrincipalAction.setEnabled(false);

        // Create PrincipalSelectionPanel and ItemSelectionPanel.
        java.util.List prinList = new ArrayList();

        // With a null ACL the principal list starts empty, and initForm then disables the
        // permission list.
        if (acl != null) {
            for (Enumeration entries = acl.entries(); entries.hasMoreElements();) {
                AclEntry entry = (AclEntry) entries.nextElement();
                prinList.add(entry.getPrincipal());
            }
        }

        prinPanel = new PrincipalSelectionPanel(prinList, addPrincipalAction,
                removePrincipalAction,
                I18n.getInstance().getI18n("PrincipalSelectionPanel.aclTitle"),
                controller);
        // The permission list is built from permissionList in its given order; its model is cast
        // to CheckBoxListDataModel, so ItemSelectionPanel must supply that model type.
        permPanel = new ItemSelectionPanel(this.permissionList, null, false);
        permList = permPanel.getListView();
        model = (CheckBoxListDataModel) permPanel.getListView().getModel();

        // add listener for Permissions
        permList.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (permList.isEnabled()) {
                    // locationToIndex returns the nearest cell even for a click below the last
                    // row, so the bounds test below ensures only a click inside a cell saves
                    // anything.
                    int index = permList.locationToIndex(e.getPoint());

                    if (index >= 0) {
                        Rectangle rect = permList.getCellBounds(index, index);

                        if (rect.contains(e.getPoint())) {
                            boolean selected = model.isSelected(index);
                            // The box's state as the model reports it after the click is passed as
                            // the add flag, so the ACL follows what the checkbox now shows.
                            savePermissionSettings((Permission) model.getElementAt(index), selected, index);
                        }
                    }
                    repaint();
                }
            }
        });

        permPanel.setBorder(BorderFactory
                .createTitledBorder(I18n.getInstance().getI18n("PermissionPanel.mainTitle")));

        JLabel advancedLabel = new JLabel(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.advancedLabelText"));
        Action advancedButtonAction = new AbstractAction(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.advancedButtonText")) {
            public void actionPerformed(ActionEvent ae) {
                advancedButtonAction(ae);
            }
        };
        JButton advancedButton = new JButton(advancedButtonAction);
        advancedPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        advancedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        advancedPanel.add(advancedLabel);
        advancedPanel.add(advancedButton);

        // Use GridBagConstraints
        java.awt.Insets insets = new java.awt.Insets(1, 1, 1, 1);
        // The three parts stack in rows 0 to 2 with weights 0.6, 0.3 and 0.1, so extra height goes
        // mostly to the principal list; the advanced row keeps its natural size at the top right.
        SwingUtils.addUsingConstraints(prinPanel, this, 0, 0, 1, 1, 0.6, 0.6, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, insets);
        SwingUtils.addUsingConstraints(permPanel, this, 0, 1, 1, 1, 0.3, 0.3, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, insets);
        SwingUtils.addUsingConstraints(advancedPanel, this, 0, 2, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 0, 0, insets);

        // Get the listView of principal panel, and add select listener.
        listView = prinPanel.getListView();
        listView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listView.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                listSelectionChanged(lse);
            }
        });

        // Selecting row 0 fires listSelectionChanged, which enables the permission list and loads
        // that principal's ticks; with no principals there is nothing to edit, so the list is
        // disabled.
        if (prinPanel.getListModel().size() > 0) {
            listView.setSelectedIndex(0);
        } else {
            permList.setEnabled(false);
        }

        this.setBorder(BorderFactory
                .createTitledBorder(I18n.getInstance().getI18n("ObjectPrincipalPermissionPanel.mainTitle")));
    }

    /**
     * Listener method for add button
     * @param ae
     */
    private void addActionPerformed(ActionEvent ae) {
        // launch dialog and get new users
        AddNTUserPanel addUsersPanel = new AddNTUserPanel(controller, true);
        AddNTUsersInputVerifier verifier = new AddNTUsersInputVerifier();
        StandardDialog dialog = StandardDialog.createOkCancel(this, addUsersPanel, verifier);

        dialog.setTitle(I18n.getInstance().getI18n("AddNTUserPanel.mainTitle"));
        addUsersPanel.setParentWindow(dialog);

        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            // The add panel is re-parented to the enclosing dialog, or the main window, because
            // the add dialog has closed and further messages need a live parent.
            addUsersPanel.setParentWindow(getParentDialog(this));

            // populateAndResolveList returns true when some chosen members were already present,
            // and only an informational message is shown for that case.
            if (prinPanel.populateAndResolveList(addUsersPanel.saveActionPerformed())) {
                JOptionPaneMultiLine.showMessageDialog(
                    this,
                    I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.memberAlreadyExists"),
                    I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.memberAlreadyExistsTitle"),
                    JOptionPane.INFORMATION_MESSAGE,
                    null);
            }

            // Each newly added member gets a fresh ACL entry holding only the first listed
            // permission, the same base permission showNotSave later checks for.
            for (DbPrincipal prin : prinPanel.getNewMembers()) {
                setPermissionOnAdd(prin, (Permission) model.getElementAt(0));
            }

            // The last row, where new members are expected to land, is selected and scrolled into
            // view, which also loads its ticks through listSelectionChanged.
            if (prinPanel.getListModel().size() > 0) {
                listView.setSelectedIndex(prinPanel.getListModel().size() - 1);
                listView.ensureIndexIsVisible(prinPanel.getListModel().size() - 1);
            } else {
                permList.setEnabled(false);
            }
        }
    }

    /**
     * Listener method for remove button
     * @param ae
     */
    public void removeActionPerformed(ActionEvent ae) {
        try {
            if (this.confirmDialog(
                    I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.confirmDialog.removeMessage"),
                    I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.confirmDialog.removeTitle")) == JOptionPane.YES_OPTION) {
                // getSelectedIndices returns indices in ascending order, which the shift in the
                // inner loop relies on.
                int[] selectedRows = listView.getSelectedIndices();

                for (int i = 0; i < selectedRows.length; i++) {
                    DbPrincipal principal = (DbPrincipal) prinPanel.getListModel().get(selectedRows[i]);
                    prinPanel.getListModel().remove(selectedRows[i]);

                    AclEntry entry = getEntry(principal);

                    if (entry != null) {
                        acl.removeEntry(null, entry);
                    }

                    // Each removal moves later rows up by one, so the remaining indices are
                    // lowered: with [2, 5] selected, row 2 is removed, the array becomes [1, 4],
                    // and the next pass removes row 4, formerly row 5.
                    for (int j = i; j < selectedRows.length; j++) {
                        selectedRows[j]--;
                    }
                }
            }
        } catch (Exception ignore) {
            // Any failure during removal, including from the ACL, is reported to the user, and
            // rows already removed stay removed.
            controller.showError("Error", ignore);
        }
    }

    /**
     * Linear scan that stops at the first entry whose principal equals the given one; returns null
     * if the principal has no entry.
     */
    private AclEntry getEntry(DbPrincipal principal) {
        Enumeration<AclEntry> en = acl.entries();
        AclEntry ret = null;

        while (en.hasMoreElements() && ret == null) {
            AclEntry entry =  en.nextElement();
            if (entry.getPrincipal().equals(principal)) {
                ret = entry;
            }
        }

        return ret;
    }

    /**
     * When a permission is clicked, save the status change
     */
    private void savePermissionSettings(Permission permission, boolean add, int index) {
        try {
            DbPrincipal principal = (DbPrincipal) prinPanel.getListView()
                    .getSelectedValue();
            AclEntry entry = getEntry(principal);

            // The checkbox is set before the ACL changes, so a recursive cascade call updates the
            // ticks of the other rows as it goes.
            model.setSelected(index, add);
            // Without an entry, only a grant does anything: a new entry is created and added to
            // the acl after the cascade. A revoke just clears the checkbox.
            if (entry == null) {
                entry = AclEntryFactory.create(principal);

                if (add) {
                    entry.addPermission(permission);
                    setOtherCascades(index, add);
                    acl.addEntry(null, entry);
                }
            } else {
                if (add) {
                    entry.addPermission(permission);
                    setOtherCascades(index, add);
                } else {
                    entry.removePermission(permission);
                    setOtherCascades(index, add);
                }
            }
        } catch (Exception e) {
            controller.showError("Error", e);
        }
    }

    /**
     * Checking index 2 of four permissions also checks 1 and 0; unchecking index 1 also unchecks 2
     * and 3. Each step goes back through savePermissionSettings, which cascades again, but grants
     * only move toward index 0 and revokes only toward the end, so the recursion always stops.
     */
    private void setOtherCascades(int index, boolean add) {
        if (add) {
            for (int i = index - 1; i >= 0; i--) {
                savePermissionSettings((Permission) model.getElementAt(i), true, i);
            }
        } else {
            for (int i = index + 1; i < model.getSize(); i++) {
                savePermissionSettings((Permission) model.getElementAt(i), false, i);
            }
        }
    }

    /**
     * Always creates a new entry holding the single given permission and adds it to the acl;
     * errors are shown, not thrown.
     */
    private void setPermissionOnAdd(DbPrincipal principal, Permission permission) {
        try {
            AclEntry entry = AclEntryFactory.create(principal);
            entry.addPermission(permission);
            acl.addEntry(null, entry);
        } catch (Exception e) {
            controller.showError("Error", e);
        }
    }

    /**
     * Returns JOptionPane's choice, e.g. YES_OPTION, and removeActionPerformed acts only on that
     * value.
     */
    public int confirmDialog(String message, String title) {
        int selectedOption = JOptionPaneMultiLine.showConfirmDialog(
                this,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        return selectedOption;
    }

    /**
     * Updates the remove action and the permission checkboxes for the selected principal.
     * @param lse ListSelectionEvent
     */
    private void listSelectionChanged(ListSelectionEvent lse) {
        // Intermediate events while the selection is still changing are skipped, so the ACL is
        // queried once per finished selection.
        if (!lse.getValueIsAdjusting()) {
            // Selection = 0, disable.
            if ((listView == null) || (listView.getSelectedIndices().length == 0)) {
                removePrincipalAction.setEnabled(false);
                permList.setEnabled(false);
            } else if (listView.getSelectedIndices().length == 1) { // selection = 1, update.
                removePrincipalAction.setEnabled(true);
                permList.setEnabled(true);

                // Loop through the permissions and set true for the ones the principal has.
                for (int i = 0; i < model.getSize(); i++) {
                    Permission permission = (Permission) model.getElementAt(i);
                    DbPrincipal prin = (DbPrincipal) prinPanel.getListView().getSelectedValue();
                    if (prin == null) {
                        model.setSelected(i, false);
                    } else {
                        boolean selected = acl.checkPermission(prin, permission);
                        model.setSelected(i, selected);
                    }
                }

                permPanel.repaint();
            }
        }
    }

    public Acl getAcl() {
        return acl;
    }

    /**
     * Checks each principal for the first permission of the list and offers to
     * remove principals that lack it.
     * @return boolean - false if the last prompt was declined or an error occurred
     */
    public boolean showNotSave() {
        // Walks the list model's original list, and the only check is permissionList.get(0), the
        // base permission.
        java.util.List principalList = prinPanel.getListModel().getOriginalList();
        int retcode = 0;

        for (int i = 0; i < principalList.size(); i++) {
            Principal prin = (Principal) principalList.get(i);

            try {
                Permission permission =  permissionList.get(0);

                // For each principal without the base permission, the user is asked whether to
                // remove it; answering yes removes it from both the list and the ACL.
                if (!acl.checkPermission(prin, permission)) {
                    String message = I18n.getInstance().getI18n(
                            "RepositoryItemPermissionPanel.cannotSaveMsgText",
                            new Object[] { "'" + prin + "'" });
                    String title = I18n.getInstance().getI18n(
                            "RepositoryItemPermissionPanel.cannotSaveMsgTitle");
                    retcode = JOptionPaneMultiLine.showOptionDialog(this, message,
                            title, JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE, null, null, null);

                    if (retcode == JOptionPane.OK_OPTION) {
                        // remove this user
                        prinPanel.getListModel().remove(prin);

                        AclEntry entry = getEntry((DbPrincipal) prin);

                        if (entry != null) {
                            acl.removeEntry(null, entry);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        // retcode keeps only the last prompt's answer, and OK_OPTION and YES_OPTION are both 0.
        // With no prompts, or if the last prompt was answered yes, this returns true. If two
        // principals are prompted and the answers are no, then yes, it still returns true. Any
        // exception returns false at once.
        return (retcode == 0);
    }

    /**
     * Opens a modal owner dialog; the key listener and the check-names button share the text field
     * and verifier, and the verifier holds the resolved owner that is applied on OK.
     */
    private void advancedButtonAction(ActionEvent ae) {
        try {
            PermissionsOwnerPanel ownerPanel = new PermissionsOwnerPanel(aclOwner);
            JTextField changeOwnerTextField = ownerPanel.getOwnerTextField();
            JButton checkNamesButton = ownerPanel.getCheckNameButton();
            AdvancedDialogInputVerifier inputVerifier = new AdvancedDialogInputVerifier(
                    controller,
                    changeOwnerTextField);
            StandardDialog dialog = StandardDialog.createOkCancelHelp(
                getParentDialog(this),
                ownerPanel,
                inputVerifier,
                null);
            dialog.setTitle(I18n.getInstance().getI18n(
                    "RepositoryItemPermissionPanel.ownerDialog.mainTitle"));

            // key listener on the owner text field
            ChangeOwnerTextFieldKeyListener changeOwnerTextFieldKeyListener = new ChangeOwnerTextFieldKeyListener(
                    changeOwnerTextField, checkNamesButton);
            changeOwnerTextField.addKeyListener(changeOwnerTextFieldKeyListener);

            // action listener that checks the entered owner name
            CheckNamesButtonActionListener checkNamesButtonActionListener = new CheckNamesButtonActionListener(
                    controller, dialog, changeOwnerTextField, inputVerifier);
            checkNamesButton.addActionListener(checkNamesButtonActionListener);

            // apply the verified owner when the dialog is confirmed
            if ((dialog.showDialog() == StandardDialog.OK_OPTION) && (inputVerifier.getVerifiedNewOwner() != null)) {
                // The field is updated as well as the ACL, so reopening the dialog shows the new
                // owner.
                aclOwner = inputVerifier.getVerifiedNewOwner();
                acl.addOwner(null, aclOwner);
            }
        } catch (Exception e) {
            controller.showError("Error", e);
        }
    }

    /**
     * Walks up the parent chain to the nearest enclosing JDialog; if there is none, the
     * application's main window is used as the parent.
     */
    private java.awt.Component getParentDialog(java.awt.Component focusedWindow) {
        java.awt.Component tempComponent = focusedWindow;

        while (tempComponent != null && !(tempComponent instanceof JDialog)) {
            tempComponent = tempComponent.getParent();
        }

        if (tempComponent instanceof JDialog) {
            return tempComponent;
        }

        return controller.getMainWindow();
    }

    /**
     * Returns an OK/Cancel/Help dialog wrapping the given permission panel.
     */
    public StandardDialog createDialog(
            java.awt.Component parent,
            ObjectPermissionPanel permPanel,
            String title,
            Action helpAction) {
        // The verifier casts the dialog's content to ObjectPermissionPanel, so the panel passed
        // here must be the dialog's content component.
        StandardDialog dialog = StandardDialog.createOkCancelHelp(parent,
                permPanel, new PermissionsPanelInputVerifier(), helpAction);

        dialog.setTitle(title);

        return dialog;
    }

    public class PermissionsPanelInputVerifier extends InputVerifier {
        public boolean verify(JComponent input) {
            // Validation runs on the panel handed to verify, not necessarily on this instance; a
            // false result from showNotSave keeps the dialog open.
            ObjectPermissionPanel panel = (ObjectPermissionPanel) input;

            if (!panel.showNotSave()) {
                return false;
            }

            // The warning is shown only after the principal check has passed, just before the
            // dialog may close.
            controller.showWarningOnSiteGroupRead();

            return true;
        }
    }

    /**
     * Sets each config's permission in place from its target and action through the mapper, and
     * returns the same list it was given.
     */
    public static List<PermissionObjectConfig> resolvePermissions(
            List<PermissionObjectConfig> collection,
            PermissionMapper mapper) {
        Iterator iter = collection.iterator();

        while (iter.hasNext()) {
            PermissionObjectConfig configObject = (PermissionObjectConfig) iter.next();
            configObject.setPermission(mapper.toPermission(
                    configObject.getTarget(),
                    configObject.getAction()));
        }

        return collection;
    }
}
