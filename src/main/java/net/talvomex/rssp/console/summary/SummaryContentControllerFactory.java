package net.talvomex.rssp.console.summary;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.history.SummaryViewNavObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

/**
 * A Factory class that creates Summary page(s).
 */
public class SummaryContentControllerFactory extends ContentControllerFactory
{
	/**
	 * The icon is loaded once, when the class is initialized, and shared by every factory instance
	 * and every configuration form.
	 */
	private static ImageIcon icon = 
		ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SUMMARY);

	private static String titleKey = "iss.summary.viewTitle";

	/**
	 * Public Constructor method.
	 * Passes the i18n title key and the summary icon to its super constructor.
	 * See declaration of titleKey for value assigned.
	 * @param element the object representation of the SPI system config element 
	 */
	public SummaryContentControllerFactory(Element element)
	{
		super(titleKey, icon, element);
	}

	public NavigationObject createViewNavObject()
	{
		return new SummaryViewNavObject();
	}

	/** 
	 * Creates a Summary page
	 * @param context - the TabContext which owns the Content Controller
	 * @see net.talvomex.rssp.console.ContentController
	 * @return the ContentController, the tree controller wrapping the Summary page
	 */
	protected ContentController createController(TabContext context) 
	{
		SummaryContentController summary = 
			new SummaryContentController(getFactoryName(), context);
		
		// The summary controller is wrapped in a tree controller, and the tree controller is what
		// gets returned. Callers therefore never receive the SummaryContentController directly.
		ContentController tree = 
			context.createTreeController(getFactoryName(), context, summary);
		
		// The help topic action is attached to the tree's view, not to the summary view.
		addHelpTopicAction(tree.getView(), context);
		return tree;
	}


	public DefaultMutableTreeNode createConfigurationFormNode(AppContext context)
	{
		return new DefaultMutableTreeNode(
			new SummaryConfigForm(context, getViewTitle(), icon));
	}

}
