/*
 * Lets the user rename a group node in place in a Swing tree and pushes the new name to the
 * business model. isCellEditable decides whether an edit may start, and getTreeCellEditorComponent
 * records the node being edited. Pressing Enter goes through actionPerformed and focus loss goes
 * through focusLost; both end in stopCellEditing. That method checks write permission, an empty
 * name, a reserved name, sibling duplicates and length, then renames the group through the active
 * TreeController. The shared ignoreFocusLoss flag ties the Enter path and the focus-loss path
 * together.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

public class GroupTreeEditor extends TextFieldCellEditor {

    /**
     * Set in getTreeCellEditorComponent and read by stopCellEditing, so an edit must start through
     * that method before any commit.
     */
    protected ManagedObject objectToEdit;
    protected GenericTreeController controller;
    protected TabContext context;
    /**
     * Limit on the trimmed name; a longer name is cut, so a 95-character name keeps only its first
     * 80 characters.
     */
    private static final int MAX_NAME_LENGTH = 80;
    /**
     * This is a variable to work around the focusLost when ActionListener.actionPeformed
     */
    private boolean ignoreFocusLoss;
    /**
     * Reserved name, compared ignoring case, for groups whose parent sits directly under a site
     * node.
     */
    private static final String activeDir = "Active Directory";
    
    public GroupTreeEditor(GenericTreeController controller, TabContext context) {
        this.controller = controller;
        this.context = context;
    }

    /**
    * Refuses editing while the session tree needs a resync; otherwise only
    * group nodes (or a programmatic start with no event) are editable.
    *
    **/
    public boolean isCellEditable(EventObject event) {
        // Checked before looking at the event, so an out-of-sync site tree refuses every edit and
        // shows a warning each time an edit is attempted.
        if (context.sessionTreeNeedResync(context.getCurrentSite())) {
            String title = I18nCommon.WARNING.getString();
            String message = I18n.getInstance().getI18n(
                "GroupTreeEditor.Error.TreeOutOfSync");
            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                message, title, JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (event instanceof MouseEvent) {
            MouseEvent evt = (MouseEvent)event;
            JTree tree = (JTree)evt.getSource();

            // A click below the last row or beside the rows gives no path, so no edit starts.
            TreePath path =
                tree.getPathForLocation((int)evt.getPoint().getX(),
                                        (int)evt.getPoint().getY());
            if (path == null) {
                return false;
            }

            ManagedObject mo =
                (ManagedObject)path.getLastPathComponent();
            return mo.isGroup();
        }

        // A null event means editing was started from code, which is allowed; keyboard and other
        // event types are refused.
        return event == null;
    }

    /**
    * Return the current component tree being edited.
    *
    **/
    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean isSelected,
                                                boolean expanded,
                                                boolean leaf, int row) {
        objectToEdit = (ManagedObject)value;

        return
            super.getTreeCellEditorComponent(tree, value, isSelected, expanded,
                                             leaf, row);
    }

    /**
     * Prevent focusLost(), which is called after this, from canceling the edit.
     */
    public void actionPerformed(ActionEvent e) {
        // The flag is read by the focusLost that follows and reset there, so it only affects that
        // one focus loss.
        ignoreFocusLoss = true;
        stopCellEditing();
    }

    public void focusLost(FocusEvent e) {
        try {
            // With the flag set, the Enter commit has already run, so focus loss takes the cancel
            // branch instead of running the checks and dialogs again; if that commit was refused,
            // the edit is cancelled here rather than retried.
            if (commitOnFocusLoss && ! ignoreFocusLoss) {
                stopCellEditing();
            }
            else {
            	cancelCellEditing();
            }
        }
        finally {
            // Cleared in finally so that a failing stop or cancel still leaves the next focus loss
            // to behave normally.
            ignoreFocusLoss = false;
        }
    }

    /**
    * This overridden method checks for permissions and duplicates before
    * calling the super.stopCellEditing.
    *
    **/
    public boolean stopCellEditing() {
        if (context.isPermissionGranted(PermissionUtil.WRITE_GROUP,
                                        objectToEdit)) {
            boolean isNameTooLong = false;
            // Trimming first means an all-blank entry counts as empty and is rejected just below.
            String text = field.getText().trim();
            if (text.length() > MAX_NAME_LENGTH) {
                isNameTooLong = true;
            }

            if (text.length() == 0) {
                JOptionPaneMultiLine.showMessageDialog(field,
                    I18n.getInstance().getI18n(
                        "GroupTreeEditor.Error.InvalidNameMessage"),
                    I18n.getInstance().getI18n(
                        "GroupTreeEditor.Error.InvalidNameTitle"),
                    JOptionPane.ERROR_MESSAGE);
                field.selectAll();

                return false;
            }

            // The parent's type decides which checks apply: a site parent skips both the
            // reserved-name check and the duplicate check.
            ManagedObject parent = (ManagedObject)objectToEdit.getParent();
            boolean isDup = false;

            SiteMemento siteMemento = controller.getSiteMemento(parent);

            if (! parent.isSite()) {
                // Only the grandparent being a site triggers the reserved-name check; deeper
                // groups may use that name.
                if (((ManagedObject)parent.getParent()).isSite()) {
                    if (text.equalsIgnoreCase(activeDir)) {
                        JOptionPaneMultiLine.showMessageDialog(field,
                            I18n.getInstance().getI18n(
                                "GroupTreeEditor.Error.DuplicateActiveDirectory"),
                            I18n.getInstance().getI18n(
                                "GroupTreeEditor.Error.SystemGroupName"),
                            JOptionPane.ERROR_MESSAGE);
                        field.selectAll();

                        return false;
                    }
                }

                // The duplicate query uses the untruncated text, and a service failure aborts the
                // commit so the editor stays open.
                try {
                    isDup =
                         context.getAppBusinessModel().isDuplicateName(
                         siteMemento, (Group)parent.getUserObject(),
                         (Group)objectToEdit.getUserObject(), text);
                }
                catch (ServiceException e) {
                    context.showError(e);
                    return false;
                }
            }

            if (! isDup) {
                try {
                    if (isNameTooLong) {
                        JOptionPaneMultiLine.showMessageDialog(field,
                            I18n.getInstance().getI18n(
                                "GroupTreeEditor.Error.GroupNameTruncated"),
                            I18n.getInstance().getI18n(
                                "GroupTreeEditor.Error.GroupNameTruncatedTitle"),
                            JOptionPane.WARNING_MESSAGE);
                        // The field is updated too, so the value the superclass commits matches
                        // the truncated name.
                        text = text.substring(0, MAX_NAME_LENGTH);
                        field.setText(text);
                    }
                    // The tab is disabled for the duration of the rename and re-enabled in
                    // finally, whatever the outcome.
                    context.disableTab();
                    Group editted = (Group)objectToEdit.getUserObject();
                    // An unchanged name ends the edit without calling editGroup, so nothing is
                    // sent to the server.
                    if (editted.getName().equals(text)) {  // no changes
                        return super.stopCellEditing();
                    }

                    // The Group object is renamed before editGroup runs; if editGroup throws, the
                    // name is already set on the object but the editor stays open.
                    editted.setName(text);
                    ((TreeController)context.getActiveContentController()).
                        editGroup(editted, (GroupNode)objectToEdit);
                }
                catch (ServiceException e) {
                    context.showError(e);
                    return false;
                }
                catch (Exception e) {
                    context.showError(e);
                    return false;
                }
                finally {
                    context.enableTab();
                }
            }
            else {
                JOptionPaneMultiLine.showMessageDialog(field,
                    I18n.getInstance().getI18n(
                        "GroupTreeEditor.Error.DuplicateSibling"),
                    I18n.getInstance().getI18n(
                        "GroupTreeEditor.Error.title"),
                    JOptionPane.ERROR_MESSAGE);
                field.selectAll();
            }

            // False after a duplicate, so the field stays open with its text selected for
            // correction.
            return ! isDup && super.stopCellEditing();
        }
        else {
            // Without write permission the edit is not committed through the superclass, yet true
            // is returned so the editor is not held open.
            context.showAccessDenied(PermissionUtil.WRITE_GROUP);

            return true;
        }
    }
}
