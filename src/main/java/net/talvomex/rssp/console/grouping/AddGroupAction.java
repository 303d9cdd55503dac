/*
 * Creates a new child group under the group selected in the grouping tree, started from a menu or
 * the Ctrl accelerator. The constructor takes its label, icon, description and shortcut from
 * localized strings and registers an enabler. actionPerformed then runs a fixed chain of checks
 * before asking the tree controller to add the group: whether the tree needs resyncing, whether a
 * tree controller is active, whether a node is selected, whether it is a group, and whether write
 * permission is granted. Each failed check ends in a warning dialog, a beep, an access-denied
 * message or nothing.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * This action adds a group to the selected group.
 */

public class AddGroupAction
    extends
        BlockableTabAppAction
{

    public AddGroupAction(String i18nName, TabContext context)
    {
        super(
            I18n.getInstance().getI18n(i18nName),
            ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE),
            context);

        putValue(
            LONG_DESCRIPTION,
            I18n.getInstance().getI18n(i18nName + ".description"));
        // The shortcut is the first character of a localized string combined with Ctrl, so each
        // translation sets its own letter.
        putValue(Action.ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(I18n.getInstance().getI18n("AddNewGroupMeshTree.New.getKeyStroke").charAt(0),
                                        Event.CTRL_MASK));
        addActionEnabler(new NonADGroupActionEnabler(context));
    }



    public void actionPerformed(ActionEvent evt)
    {
		// Check for tree resyncing.
		if (context.sessionTreeNeedResync(context.getCurrentSite()))
		{
		    // Shown when the session tree for the current site needs resyncing; the action stops
		    // after the warning, so nothing is added to a tree that is out of step.
		    String title = I18nCommon.WARNING.getString();
			String message = I18n.getInstance().getI18n("AddGroupAction.treeresync.message");
			JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
												   message, title,
												   JOptionPane.WARNING_MESSAGE);
            return;
		}
		
        ContentController contentController = context.getActiveContentController();
        if (contentController instanceof TreeController)
        {
            TreeController controller = (TreeController) contentController;
            ManagedObject selectedNode = controller.getCurrentManagedObject();

            if (selectedNode == null)
            {
                // With no selection the only feedback is an audible beep, with no dialog.
                Toolkit.getDefaultToolkit().beep();
            }
            else
            {
                // A selection that is not a group falls through, and the action does nothing.
                if (selectedNode.isGroup())
                {
                    GroupNode selectedGroup = (GroupNode) selectedNode;

                    if (context.isPermissionGranted(PermissionUtil.WRITE_GROUP,
                                                    selectedGroup))
                    {
                        // The new group is built from the selected node's group and a localized
                        // default name.
                        Group newGroup = new Group(
                                selectedGroup.getGroup(),
                                I18n.getInstance().getI18n(
                                        "AddGroupAction.NewFolder.text"));
                        try
                        {
                            controller.addGroup(newGroup,
                                                (GroupNode) selectedNode);
                        }
                        catch (ServiceException e)
                        {
                            // Service failures from the add are reported to the user through the
                            // context and are not passed on to the caller.
                            context.showError(e);
                        }
                    }
                    else
                    {
                        context.showAccessDenied(PermissionUtil.WRITE_GROUP);
                    }
                }
            }
        }
    }
}
