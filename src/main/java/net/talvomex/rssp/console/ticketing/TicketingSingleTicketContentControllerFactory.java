/*
 * Builds the single-ticket controller, which the edit action opens for single edits, view-only
 * revisions and multi-ticket edits. It uses the single-ticket title key and the ticketing icon.
 * createController attaches a help-topic action to the controller's view before returning it.
 * createViewNavObject gives a filter-view navigation object keyed by this class's name.
 */
package net.talvomex.rssp.console.ticketing;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.FilterViewNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class TicketingSingleTicketContentControllerFactory extends ContentControllerFactory {
    
	
    public TicketingSingleTicketContentControllerFactory(Element element) {
        super("iss.ticketing.single.viewTitle", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TICKETING),
        		element);
    }
   
    public NavigationObject createViewNavObject() {
        return new FilterViewNavObject(getClass().getName());
    }  

    protected ContentController createController(TabContext context) {
    	ContentController cc = new TicketingSingleTicketContentController(getFactoryName(), context);
        addHelpTopicAction(cc.getView(), context);
        return cc;    	
    }

}
