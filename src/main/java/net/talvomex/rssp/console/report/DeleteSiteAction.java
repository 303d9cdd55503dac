/*
 * Removes the active content controller's current site after a yes/no warning that names the site.
 * An authenticated site is disconnected first; then the site is removed from the cache, the
 * controller's site is cleared and the view title is set again. The inline enabler keeps the
 * action available only while the active controller has a current site.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class DeleteSiteAction extends BlockableTabAppAction
{
    public DeleteSiteAction( String name, final TabContext context )
    {
        super( I18n.getInstance().getI18n( name ), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_DELETE ), context );
        // The long description is looked up under the action's key followed by .description.
        putValue( Action.LONG_DESCRIPTION, I18n.getInstance().getI18n( name + ".description" ) );
        addActionEnabler( new ActionEnabler()
        {
            public boolean shouldEnable()
            {
                return context.getActiveContentController().getCurrentSite() != null;
            }
        } );
    }
    
    public void actionPerformed( ActionEvent e )
    {
        ContentController contentController = context.getActiveContentController();
        String title = I18n.getInstance().getI18n( "DeleteNodeFromTreeAction.Site.title" );
        Object[] args =
        { contentController.getCurrentSite().getSite() };
        String message = MessageFormat.format( I18n.getInstance().getI18n( "DeleteNodeFromTreeAction.Site.question" ), args );
        int response = JOptionPaneMultiLine.showConfirmDialog( context.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
        if ( response == JOptionPane.YES_OPTION )
        {
            // Only an authenticated site is disconnected; an unauthenticated one goes straight to
            // removal from the cache.
            if ( context.getAppBusinessModel().isAuthenticated( contentController.getCurrentSite() ) )
            {
                context.disconnect( contentController.getCurrentSite() );
            }
            context.getAppBusinessModel().removeSiteFromCache( contentController.getCurrentSite(), false );
            // Clearing the site makes the enabler return false from then on, and the view title is
            // then set from the controller with no site.
            contentController.setCurrentSite( null );
            context.setViewTitle( contentController );
        }
    }
}
