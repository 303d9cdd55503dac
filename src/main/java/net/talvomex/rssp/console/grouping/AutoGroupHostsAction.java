/*
 * Opens the editor for a new auto-group-hosts command on the site range selected in the grouping
 * tree. The action starts disabled, and SiteRangeActionEnabler turns it on. actionPerformed checks
 * that the selection is a site range node and that manage-ungrouped permission is granted for it.
 * It then builds the command and hands it to the command's own operator for editing.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AutoGroupHostsCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Action to edit auto group command details.
 * 
 */
public class AutoGroupHostsAction
    extends
        BlockableTabAppAction
{
    public AutoGroupHostsAction(TabContext context)
    {
        super(
            I18n.getInstance().getI18n("iss.menu.action.group.autoGroupHosts"),
            context);

        setEnabled(false);

        putValue(
            LONG_DESCRIPTION,
            I18n.getInstance().getI18n(
                "iss.menu.action.group.autoGroupHosts.description"));

        ImageIcon smallIcon
            = ImageManager.getInstance().getSmallIcon(
                ImageManager.ICON_AUTO_GROUP);

        putValue(Action.SMALL_ICON, smallIcon);

        addActionEnabler(new SiteRangeActionEnabler(context));
    }

    public void actionPerformed(ActionEvent evt)
    {
        ContentController contentController = context.getActiveContentController();

        if (contentController instanceof TreeController)
        {
            TreeController controller = (TreeController) contentController;
            ManagedObject managedObject
                = controller.getCurrentManagedObject();

            if (managedObject instanceof SiteRangeNode)
            {
                // Permission is checked against the selected node itself, whereas
                // AddSiteRangeAction checks the same permission without a node.
                boolean allowed
                    = context.isPermissionGranted(
                        PermissionUtil.MANAGE_UNGROUPED, managedObject);

                if (allowed)
                {
                    SiteRangeItem siteRange
                        = ((SiteRangeNode) managedObject).getSiteRange();
                    // The command refers to the range by its id and gets a schedule created with
                    // the context's current time zone.
                    AutoGroupHostsCommand command
                        = new AutoGroupHostsCommand(
                            siteRange.getId(),
                            new CommandSchedule(
                                context.getCurrentTimeZone()));

                    // This action only prepares the command; everything after that is left to
                    // editCommand, which receives the tab context.
                    command.getCommandOperator().editCommand(context, command);
                }
                else
                {
                    context.showAccessDenied(PermissionUtil.MANAGE_UNGROUPED);
                }
            }
        }
    }

}
