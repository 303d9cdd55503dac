/*
 * A tab action labelled and iconed as "close" that removes its portlet, by name, from the summary
 * content controller.
 */
package net.talvomex.rssp.console.summary;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

@SuppressWarnings("serial")
public class ClosePortletAction extends BlockableTabAppAction
{
    private Portlet portlet;
    private SummaryContentController summaryController;
    
    public ClosePortletAction(
    		TabContext context, 
    		Portlet portlet, 
    		SummaryContentController summaryContentController)
    {
        super(I18nCommon.CLOSE.getString(), context);
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(
        		ImageManager.CLOSE_TAB_ICON));
        this.portlet = portlet;
        this.summaryController = summaryContentController;
    }    
    
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Removal goes by the portlet's name, so it depends on removePortlet matching that name.
        this.summaryController.removePortlet(this.portlet.getName());
    }
}
