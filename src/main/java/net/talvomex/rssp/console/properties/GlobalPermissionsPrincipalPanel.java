/*
 * Shows the principals holding one global permission and edits the shared global Acl in place as
 * principals are added or removed. The constructor takes the principal list and permission from a
 * PermissionsTableModel.PermissionElement, then builds a PrincipalSelectionPanel whose add and
 * remove buttons are backed by two actions defined here. Selection changes on that panel's JList
 * turn removal on or off. Adding runs a dialog, merges the chosen principals into the list, then
 * grants the permission in the Acl to every listed principal. Removing strips the permission from
 * the selected principals' entries and drops those rows from the list model.
 */
package net.talvomex.rssp.console.properties;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.AddNTUserPanel;
import net.talvomex.rssp.console.AddNTUsersInputVerifier;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.PrincipalSelectionPanel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclEntryFactory;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.NamedPermission;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

public class GlobalPermissionsPrincipalPanel extends JPanel {

    private JList listView;
    private Action addAction;
    private Action removeAction;
    /**
     * Replaced in the constructor by the element's list, which then seeds the
     * PrincipalSelectionPanel.
     */
    private Collection<DbPrincipal> principalList = new ArrayList<>();
    private TabContext controller;
    private PrincipalSelectionPanel principalPanel;
    /**
     * Must be a NamedPermission, because createPrinicipalListPanel casts it to read its name for
     * the panel label.
     */
    private Permission permission;
    /**
     * Edited in place by both actions; getAcl hands this same object back.
     */
    private Acl globalAcl;
    /**
     * Owner of the add dialog; stays null until setParentWindow is called.
     */
    private Component parent;

    public GlobalPermissionsPrincipalPanel(TabContext controller,
                                           PermissionsTableModel.PermissionElement permission, Acl globalAcl) {
        this.controller = controller;
        this.principalList = permission.getPrincipalList();
        this.permission = permission.getPermission();
        this.globalAcl = globalAcl;
        // The fields must be assigned before this call, because building the list panel reads
        // principalList, permission and controller.
        initDialog();
    }

    /**
     * initDialog
     */
    private void initDialog() {

        setLayout(new GridBagLayout());

        Insets insets = new Insets(1, 1, 1, 1);

        setPreferredSize(new Dimension(300, 200));
        // The list panel fills the single grid cell and grows in both directions (weights 1.0,
        // fill BOTH).
        SwingUtils.addUsingConstraints(createPrinicipalListPanel(), this, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, insets);
    }

    /**
     * createPrinicipalListPanel
     *
     * @return JPanel
     */
    private JPanel createPrinicipalListPanel() {

        addAction = new AbstractAction(I18nCommon.ADD_ELLIPSES.getString()) {
            public void actionPerformed(ActionEvent ae) {
                addActionPerformed(ae);
            }
        };

        removeAction = new AbstractAction(I18nCommon.REMOVE_ELLIPSES.getString()) {
            public void actionPerformed(ActionEvent ae) {
                removeActionPerformed(ae);
            }
        };

        addAction.setEnabled(true);
        // Remove starts disabled; only listSelectionChanged turns it on, once a row is selected.
        removeAction.setEnabled(false);
        // The label is the panel title prefix followed by the localized text for this permission's
        // action.
        String permissionName = getDisplayString(((NamedPermission) permission).getPermissionName());
        principalPanel = new PrincipalSelectionPanel(
                principalList,
                addAction,
                removeAction,
                permissionName,
                controller);


        listView = principalPanel.getListView();

        // The listener goes on the same JList the panel displays, so removal tracks what the user
        // actually sees selected.
        listView.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent lse) {
                listSelectionChanged(lse);
            }
        });

        return principalPanel;
    }

    /**
     *
     * @return List
     */
    public List<DbPrincipal> getMembersList() {
        return principalPanel.getMembersList();
    }

    /**
     *
     * @return Acl
     */
    public Acl getAcl() {
        return globalAcl;
    }

    /**
     *
     * @param lse ListSelectionEvent
     */
    private void listSelectionChanged(ListSelectionEvent lse) {

        // Events fired while a selection is still being dragged are skipped. Only the settled
        // selection counts: removal is on for one or more selected rows and off for none.
        if (!lse.getValueIsAdjusting()) {
            if ((listView == null) || (listView.getSelectedIndices().length == 0)) {
                removeAction.setEnabled(false);
            } else if (listView.getSelectedIndices().length == 1) {
                removeAction.setEnabled(true);
            } else if (listView.getSelectedIndices().length > 1) {
                removeAction.setEnabled(true);
            }
        }

    }

    /**
     * Counts the users covered by the list entries that are not selected.
     *
     * @param unSelectedRows  int[] with 0 for each unselected row
     * @return int
     */
    private int numberofUsersinUnselectedMembers(int[] unSelectedRows) {

        // Walks the flag array in step with the list model. A row flagged 0 is looked up by name
        // as a user group and adds its member count; otherwise it is looked up by id as a user and
        // adds 1 if found. For example, flags [0,1,0], where row 0 is a group of 3 members and row
        // 2 is a known user, give 4.
        int totalUsersinUnSelectedRows = 0;
        PrincipalService broker;

        try {
            broker = (PrincipalService) controller.getRemoteObject(PrincipalService.class);
            for (int i = 0; i < unSelectedRows.length; i++) {

                if (unSelectedRows[i] == 0) {
                    DbPrincipal principal = (DbPrincipal) principalPanel.getListModel().getElementAt(i);
                    UserGroup userGroup = broker.findUserGroup(principal.getName());

                    if (userGroup != null) {
                        List list = broker.getGroupMembers(userGroup);
                        totalUsersinUnSelectedRows += list.size();
                    } else {
                        DbPrincipal user = broker.getUser(principal.getId());
                        if (user != null) totalUsersinUnSelectedRows += + 1;
                    }
                }
            }
        } catch (RemoteSiteException e) {
            controller.showError("Error", e);
        } catch (RemoteException e) {
            controller.showError("Error", e);
        } catch (ServiceException e) {
            controller.showError("Error", e);
        }

        return totalUsersinUnSelectedRows;

    }

    /**
     * removeActionPerformed
     *
     * @param ae ActionEvent
     */
    private void removeActionPerformed(ActionEvent ae) {

        try {
            // Nothing changes unless the user answers yes.
            if (confirmDialog() == JOptionPaneMultiLine.YES_OPTION) {

                int[] selectedRows = principalPanel.getListView().getSelectedIndices();
                int listSize = principalPanel.getListModel().getSize();
                int selectedSize = selectedRows.length;

                // Each row is flagged 1 if selected and 0 otherwise;
                // numberofUsersinUnselectedMembers reads only the 0 rows.
                int[] unSelectedRows = new int[listSize];


                for (int i = 0; i < selectedRows.length; i++) {
                    unSelectedRows[selectedRows[i]] = 1;
                }


                // getSelectedIndices returns rows in ascending order. Each removal shifts the
                // later indices down by one, which is why both arrays are adjusted at the end of
                // each pass.
                for (int i = 0; i < selectedRows.length; i++) {

                    Enumeration entries = globalAcl.entries();
                    AclEntry entry = null;
                    boolean found = false;
                    Permission perm = null;

                    // Looks for an entry that holds this panel's permission and belongs to the
                    // selected row's principal. The double break leaves that entry in entry and
                    // its permission in perm.
                    while (entries.hasMoreElements()) {
                        entry = (AclEntry) entries.nextElement();
                        Enumeration permissions = entry.permissions();
                        while (permissions.hasMoreElements()) {
                            perm = (Permission) permissions.nextElement();
                            if (permission.equals(perm))
                            {

                                DbPrincipal principal = (DbPrincipal) principalPanel.getListModel().getElementAt(selectedRows[i]);
                                if (entry.getPrincipal().equals(principal)) {
                                    found = true;
                                    break;
                                }

                            }
                        }
                        if (found) break;
                    }

                    // if found, it's now in `entry'
                    if (found) {

                        // ALL_ACCESS may be dropped only while some rows stay unselected and those
                        // rows resolve to at least one user. Otherwise a warning is shown and the
                        // method returns, and rows removed in earlier passes stay removed.
                        if (perm.equals(PermissionUtil.ALL_ACCESS)) {
                            if((listSize > selectedSize) && (numberofUsersinUnselectedMembers(unSelectedRows) > 0)  ) {
                                entry.removePermission(perm);
                            }
                            else {
                                JOptionPaneMultiLine.showMessageDialog(controller.getMainWindow(),
                                        I18n.getInstance().getI18n("DeleteAdminException.Message"),
                                        I18n.getInstance().getI18n("DeleteAdminException.Title"),
                                        JOptionPaneMultiLine.WARNING_MESSAGE,
                                        null);

                                return;
                            }
                        }
                        else {
                            entry.removePermission(perm);
                        }


                    }

                    // The row leaves the list model even when no matching Acl entry was found.
                    principalPanel.getListModel().remove(selectedRows[i]);

                    // keep the flag array aligned with the shrunken model
                    int[] remainingRows = new int[unSelectedRows.length - 1];
                    // Example: with 4 rows and [1,3] selected, the flags start as [0,1,0,1].
                    // Removing row 1 leaves flags [0,0,1], and after the loop below the indices
                    // are [0,2], so the next pass removes the row that was originally at index 3.
                    System.arraycopy(unSelectedRows, 0, remainingRows, 0, selectedRows[i]);
                    System.arraycopy(unSelectedRows, selectedRows[i] + 1, remainingRows, selectedRows[i], remainingRows.length - selectedRows[i]);
                    unSelectedRows = remainingRows;

                    // adjust remaining selected rows
                    for (int j = i; j < selectedRows.length; j++) {
                        selectedRows[j]--;
                    }
                }
            }
        } catch (Exception ignore) {
            // Any failure, including one from the Acl calls, is reported in an error dialog and
            // stops the remaining removals.
            controller.showError("Error", ignore);
        }

    }

    /**
     * addActionPerformed
     *
     * @param ae ActionEvent
     */
    private void addActionPerformed(ActionEvent ae) {

        AddNTUserPanel addUsersPanel = new AddNTUserPanel(controller, true);
        AddNTUsersInputVerifier verifier = new AddNTUsersInputVerifier();
        // The dialog is owned by whatever component was passed to setParentWindow.
        StandardDialog dialog = StandardDialog.createOkCancel(parent, addUsersPanel, verifier);

        dialog.setTitle(I18n.getInstance().getI18n("AddNTUserPanel.mainTitle"));

        addUsersPanel.setParentWindow(dialog);

        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            // The add panel is parented to the dialog while the dialog is open, then switched to
            // the main window once OK is pressed.
            addUsersPanel.setParentWindow(controller.getMainWindow());
            // Merges the chosen principals into the list panel. A true result brings up the
            // already-exists notice, but processing still continues.
            if (principalPanel.populateAndResolveList(addUsersPanel.saveActionPerformed())) {
                JOptionPaneMultiLine.showMessageDialog(this,
                        I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.memberAlreadyExists"),
                        I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.memberAlreadyExistsTitle"),
                        JOptionPaneMultiLine.INFORMATION_MESSAGE, null);


            }

            // add to the acl
            boolean found = false;

            try {

                // Every principal in the list model is granted the permission, not only the new
                // ones. An existing entry for the principal gets the permission if checkPermission
                // reports it missing; if there is no entry, a new one is created through
                // AclEntryFactory and added.
                for (int i = 0; i < principalPanel.getListModel().getSize(); i++) {

                    final DbPrincipal principal = (DbPrincipal) principalPanel.getListModel().getElementAt(i);
                    Enumeration entries = globalAcl.entries();

                    while (entries.hasMoreElements()) {
                        found = false;
                        AclEntry entry = (AclEntry) entries.nextElement();
                        if (entry.getPrincipal().equals(principal)) {

                            if (!globalAcl.checkPermission(principal, permission)) {
                                entry.addPermission(permission);
                            }
                            found = true;
                            break;
                        }

                    }

                    if (!found) {
                        // Null list elements get no entry.
                        if (principal != null) {
                            AclEntry newEntry = AclEntryFactory.create(principal);
                            newEntry.addPermission(permission);
                            globalAcl.addEntry(null, newEntry);
                        }
                    }
                }

                // Once the Acl is updated, the current site's facade is notified that user groups
                // were managed.
                controller.getAppBusinessModel().getSite(controller.getCurrentSite()).getTicketingServiceFacade().callbackOnManageUserGroups();

            } catch (Exception e) {
                controller.showError("Error", e);
            }

        }

    }


    public int confirmDialog() {

        // Returns the option picked in a yes/no question dialog; removeActionPerformed goes ahead
        // only on YES_OPTION.
        int selectedOption = JOptionPaneMultiLine.showConfirmDialog(this,
                I18n.getInstance().getI18n("GlobalPermissionsPrincipalPanel.confirmDialog.removeMessage"),
                I18n.getInstance().getI18n("GlobalPermissionsPrincipalPanel.confirmDialog.removeTitle"), JOptionPaneMultiLine.YES_NO_OPTION,
                JOptionPaneMultiLine.QUESTION_MESSAGE);

        return selectedOption;
    }


    public String getDisplayString(String permissionDesc) {

        // Parses the name as an AclPermission. The special action "<all actions>" maps to the
        // allactions text; any other action string is used directly as an I18n key. Both follow
        // the panel title prefix.
        AclPermission temp = new AclPermission(permissionDesc);

        if (temp.getAction().equals("<all actions>")) {
            return I18n.getInstance().getI18n("GlobalPermissionsPrincipalPanel.title") + I18n.getInstance().getI18n("allactions");
        } else {
            return I18n.getInstance().getI18n("GlobalPermissionsPrincipalPanel.title") + I18n.getInstance().getI18n(temp.getAction());
        }

    }


    /**
     * getParentDialog
     *
     * @param focusedWindow Component
     * @return Component
     */
    private Component getParentDialog(Component focusedWindow) {

        Component tempComponent = focusedWindow;

        while (tempComponent != null) {
            if (tempComponent instanceof JDialog) {
                break;
            }
            tempComponent = tempComponent.getParent();
        }


        if (tempComponent instanceof JDialog)
            return tempComponent;


        return this.controller.getMainWindow();
    }


    /**
     * Sets the parent window of this panel.
     *
     * @param dialog The new parentWindow value
     */
    public void setParentWindow(Component dialog) {
        parent = dialog;
    }

}
