/*
 * Supplies the agent tab. The factory is keyed by the agent view title and creates the agent
 * content controller wrapped in a tree controller. It also creates an AgentNavObject for
 * navigation history and a configuration tree node holding an AgentConfigForm.
 */
package net.talvomex.rssp.console.agent;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class AgentContentControllerFactory extends ContentControllerFactory {
    public AgentContentControllerFactory(Element tabXML) {
        super("iss.agent.viewTitle", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AGENT), tabXML);
    }

    public NavigationObject createViewNavObject() {
        return new AgentNavObject(this.getFactoryName());
    }

    /**
     * Callers get the tree controller that wraps the agent controller, and the help topic action
     * is attached to the tree's view.
     */
    protected ContentController createController(TabContext context) {
        AgentContentController controller = new AgentContentController(this.getFactoryName(), context);
        TreeController tree = context.createTreeController(this.getFactoryName(), context, controller);
        this.addHelpTopicAction(tree.getView(), context);
        return tree;
    }

    /**
     * The form reuses this factory's view title and icon, so the configuration entry matches the
     * tab; the node carries the form as its user object.
     */
    public DefaultMutableTreeNode createConfigurationFormNode(AppContext context) {
        AgentConfigForm form = new AgentConfigForm(context, this.getViewTitle(), this.getViewIcon());
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(form);
        return node;
    }
}
