/*
 * Builds the asset view for a tab: the superclass gets the view title key, the small host icon and
 * the configuration element, and this subclass supplies the navigation object, the content
 * controller and the configuration form node. The controller returned to the tab is the tree
 * controller the TabContext builds around an AssetContentController, not the asset controller
 * itself.
 */
package net.talvomex.rssp.console.asset;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.history.FilterViewNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

/**
 * This class is used by TabContext to create instances of AssetContentController.
 * 
 * @see net.talvomex.rssp.console.TabContext
 */
public class AssetContentControllerFactory extends ContentControllerFactory {
    
    /**
     * Constructs an AssetContentControllerFactory from the given configuration element.
     * 
     * @param configurationElement configuration of this view
     */
    public AssetContentControllerFactory(Element configurationElement ) {
        super("iss.asset.viewTitle", 
                ImageManager.getInstance().getSmallIcon( ImageManager.ICON_HOST ),
                configurationElement );
    }
    
    /**
     * The navigation object is keyed by this factory's fully qualified class name, so each
     * instance of this factory yields an equal key.
     */
    public NavigationObject createViewNavObject() {
        return new FilterViewNavObject( getClass().getName() );
    }
    
    /**
     * The AssetContentController is handed to the context, and the resulting TreeController is
     * returned. The help topic action is attached to the tree controller's view, which is the
     * component shown.
     */
    protected ContentController createController( TabContext context ) {
        AssetContentController rc = new AssetContentController( getFactoryName(), context );
        TreeController controller = context.createTreeController( getFactoryName(), context, rc );
        addHelpTopicAction( controller.getView(), context );
        
        return controller;
    }
    
    public DefaultMutableTreeNode createConfigurationFormNode( AppContext context ) {
        // The form reuses this view's title and icon, so the configuration tree entry matches the
        // tab.
        AssetConfigForm assetForm = new AssetConfigForm(context, getViewTitle(), getViewIcon());
        DefaultMutableTreeNode globalSummaryNode = new DefaultMutableTreeNode(assetForm);
        return globalSummaryNode;
    }

}
