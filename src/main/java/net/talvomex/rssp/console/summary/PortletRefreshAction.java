/*
 * A toolbar action, labelled and drawn as a refresh, that asks the summary controller to refresh
 * the one portlet it was built for.
 */
package net.talvomex.rssp.console.summary;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class PortletRefreshAction extends BlockableTabAppAction
{
   Portlet portlet;      
   private SummaryContentController summaryController;

   public PortletRefreshAction(TabContext context, Portlet portlet, SummaryContentController summaryContentController)
   {
      super(I18n.getInstance().getI18n("iss.menu.view.refresh"), context);
      putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REFRESH));
      
      this.portlet = portlet;
      this.summaryController = summaryContentController;
   }

   /**
    * Every trigger, whatever event fired it, hands this action's portlet to the controller's
    * refreshPortlet.
    */
   public void actionPerformed(ActionEvent e)
   {
      summaryController.getCurrentManagedObject();
      summaryController.refreshPortlet(portlet);
   }

}
