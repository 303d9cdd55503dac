package net.talvomex.rssp.console;

import java.awt.Component;
import java.util.EventObject;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.grouping.TextFieldCellEditor;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

public class PrincipalTreeEditor extends TextFieldCellEditor
{
    private PrincipalNode objectToEdit;
    private ManageUserGroupsPanel panel;
    private TabContext context;
	
    /**
     * Creates a new PrincipalTreeEditor.
     *  
     * @param panel ManageUserGroupsPanel containing the tree
     * @param context TabContext
     */
    public PrincipalTreeEditor(ManageUserGroupsPanel panel, TabContext context) 
    {
		super();
		
		this.panel = panel;
        this.context = context;
    }

    /**
     * How many clicks to start editing?
     *
     * @param event The event which is triggering the edit.
     * @return is this cell editable?
     */
    public boolean isCellEditable(EventObject event) 
    {
	// Any event starts editing, including a single click.
	return true;
    }

    /**
     * Returns the component to use for editing purposes.
     *
     * @param tree Tree being edited.
     * @param value Value being edited.
     * @param isSelected Is the value being edited selected?
     * @param expanded Is the tree node expanded?
     * @param leaf Is the tree node a leaf?
     * @param row  The row the tree node resides on.
     * @return the component that is used for editing.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row) 
    {
        objectToEdit = (PrincipalNode)value;
		
        return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
    }

    /**
     * Update the node in the DB.
     *
     * @return was the editing completed?
     */
    public boolean stopCellEditing() 
    {
        // Remove all trailing and leading whitespace.
        this.field.setText(this.field.getText().trim());

        if ((field.getText() != null) && field.getText().equals(""))
        {
            // Returning false keeps the editor open so an empty name is never stored.
            return false;
        }
	
	boolean isDup = false;
        UserGroup edittedGroup = objectToEdit.getPrincipal();		
        // checkDuplicate returns the clashing group or null; the edited group is passed so it is
        // not matched against itself.
        if (panel.checkDuplicate(edittedGroup, field.getText()) != null) 
            isDup = true;
	
        if (isDup) 
        {
            // For a duplicate, put up an error. Do not accept and send to
            // finish.
            JOptionPaneMultiLine.showMessageDialog(field, 
                I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.duplicatemessage"), 
                I18n.getInstance().getI18n("GroupTreeEditor.Error.title"), JOptionPane.ERROR_MESSAGE);
            // After a duplicate, the text is selected so it can be retyped, and the method returns
            // false.
            field.selectAll();
        } 
        else
        {
            // Do nothing if the old text matches the new text.
            if (edittedGroup.getName().equals(field.getText()))
            {
                // An unchanged name ends editing without contacting the server.
                return super.stopCellEditing();
            }
            
            // Change the name of the group.
            edittedGroup.setName(field.getText());
		
            AddEditUserGroupPanel editted = objectToEdit.getPanel();
            editted.setNameField(field.getText());
            try
            {
                PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class,
                    (BlockableWindow) context.getMainWindow());

                // Obtain the list of group members, update the group,
                // and add the members back after the change has been made.
                List<DbPrincipal> members = broker.getGroupMembers(edittedGroup);
                // Permission and other errors are only reported; the local name change stays and
                // editing still ends.
                broker.updateUserGroup(edittedGroup);
                broker.addMembers(edittedGroup, members);
            } 
            catch (PermissionSecurityException pse)
            {
                context.showAccessDenied(pse.getPermission());
            }
            catch (Exception e) 
            {
                context.showError("Error", e);
            }
            finally 
            {
                panel.repaint();
            }
        }

	// Editing finishes only when the name was not a duplicate.
	return !isDup && super.stopCellEditing();
    }
}
