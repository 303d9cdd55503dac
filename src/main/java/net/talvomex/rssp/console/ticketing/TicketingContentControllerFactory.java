/*
 * Creates the ticketing view: its navigation object, its controller and its configuration form
 * node. The controller is a TicketingContentController wrapped in a tree controller. Before the
 * tree controller is returned, its view's action map is given the view-menu keys, each bound to an
 * action looked up from the content controller. The configuration node wraps a TicketingConfigForm
 * that shares the factory's title and icon.
 */
package net.talvomex.rssp.console.ticketing;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

/**
 * Factory for creating a ticketing control
 * 
 *
 */
public class TicketingContentControllerFactory extends ContentControllerFactory {

    public TicketingContentControllerFactory(Element element) {
        super("iss.ticketing.viewTitle",
              ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TICKETING),
              element);
    }
    
    /**
     * Override to provide nav object for view.
     */
    @Override
    public NavigationObject createViewNavObject() {
        // The navigation object names this factory class and carries no site.
        return new TicketingNavObject(getClass().getName(), null);
    }    

    /* (non-Javadoc)
     * @see net.talvomex.rssp.console.ContentControllerFactory#createController(
     *          net.talvomex.rssp.console.TabContext)
     */
    @Override
    protected ContentController createController(TabContext context) {
        // build the controller that works with the tree
    	TicketingContentController ticketing = new TicketingContentController(getFactoryName(), context);
        // create the tree controller and pass it the content controller
        TreeController tree = context.createTreeController(getFactoryName(), context, ticketing);
        // Menu command keys are mapped to content-controller actions, several of which are stored
        // under different keys, so a renamed action key must be changed here too.
        tree.getView().getActionMap().put("iss.menu.view.addRemoveColumns",
                                          ticketing.getActionForKey("addRemoveColumn"));
        tree.getView().getActionMap().put("iss.menu.view.filter",
                                          ticketing.getActionForKey("filter"));
        tree.getView().getActionMap().put("iss.menu.view.sort",
                                          ticketing.getActionForKey("sort"));
        tree.getView().getActionMap().put("iss.menu.view.loadView",
                                          ticketing.getActionForKey("iss.menu.view.loadView"));
        tree.getView().getActionMap().put("iss.menu.view.saveView",
                                          ticketing.getActionForKey("iss.menu.view.saveView"));
        tree.getView().getActionMap().put("iss.menu.view.clearFilters",
                                          ticketing.getActionForKey("clearFilters"));
        // Adds the help topic action to the same tree view.
        addHelpTopicAction(tree.getView(), context);

        // The tree controller, not the content controller, is returned, so callers get the tree
        // that hosts the ticket content.
        return tree;
    }

    /**
     * Return the configuration for this control
     */
	@Override
    public DefaultMutableTreeNode createConfigurationFormNode(AppContext context) {
		// Title and icon come from this factory, so the configuration tree entry matches the view
		// it configures.
		TicketingConfigForm agentForm = new TicketingConfigForm(context, getViewTitle(),
                getViewIcon());
        DefaultMutableTreeNode agentNode = new DefaultMutableTreeNode(agentForm);
        return agentNode;
	}
   
}
