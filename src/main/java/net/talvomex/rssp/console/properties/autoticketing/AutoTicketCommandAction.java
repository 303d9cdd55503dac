/*
 * Opens the auto-ticketing property sheet for the group selected in the tree, in a new tab. When
 * the action fires, it first checks the ticketing-admin permission on the tab context. With the
 * permission, it builds a properties navigation object from the selected node's property sheets,
 * preselects the ticketing-rule sheet among them and navigates to it. Without it, an access-denied
 * notice is shown instead. The tree controller passed in supplies the current selection and also
 * backs the group enabler attached at construction.
 */
package net.talvomex.rssp.console.properties.autoticketing;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.properties.PropertiesContentControllerFactory;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;

public class AutoTicketCommandAction extends BlockableTabAppAction
{
    TabContext context;
    TreeController controller;

    public AutoTicketCommandAction(String name, TabContext context, TreeController controller)
    {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_INCLUDE_FILTER), context);
        addActionEnabler(new  GroupActionEnabler(controller));
        this.controller = controller;
        this.context = context;
    }

    public void actionPerformed(ActionEvent event)
    {
        if (context.isPermissionGranted(PermissionUtil.TICKETING_ADMIN))
        {
            // Assumes the controller's current managed object is a GroupNode; its name is passed
            // as both name arguments below.
            GroupNode siteNode = (GroupNode)controller.getCurrentManagedObject();
            List propertySheetNavObjects = siteNode.getPropertySheetNavObjects(PropertiesContentControllerFactory.class.getName(), context);
            PropertiesNavObject properties = new PropertiesNavObject(PropertiesContentControllerFactory.class.getName(), propertySheetNavObjects, siteNode.getName(), siteNode.getName(), context.getCurrentSite());

            // Here ensure to show the 'Vulnerablility Auto Ticketing' properties tab.
            for (int i = 0; i < propertySheetNavObjects.size(); i++)
            {                
                PropertySheetNavObject propNavObj = (PropertySheetNavObject)propertySheetNavObjects.get(i);
                // The loop does not stop at a match, so if several sheets are ticketing-rule
                // sheets the last one is selected; if none is, the selected index stays at
                // whatever PropertiesNavObject starts with.
                if (propNavObj instanceof TicketingRulePropertySheetNavObject)
                {
                    properties.setSelectedPropertyIndex(i);
                }
            }           
            context.navigateInNewTab(properties, true);
        }
        else
        {
            context.showAccessDenied(PermissionUtil.TICKETING_ADMIN);
        }
    }

}
