package net.talvomex.rssp.console.repository;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertiesContentController;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

import org.jdom.Element;

/**
 *  Creates GUI elements for editing properties (custom or otherwise) for
 *  a specified local repositoryItem.
 */
public class LegacyPolicyContentControllerFactory
	extends ContentControllerFactory
{
	//
	// Constructors
	//
	/**
	 *  Freshly initializes a new instance of class
	 *  <code>LegacyPolicyContentControllerFactory</code>.
	 *
	 *  @param element
	 *  		the configuration object corresponding to this element
	 */
	public LegacyPolicyContentControllerFactory(Element element) {
		// The factory name is the policy key, and the same name is used for the navigation object
		// and controller below.
		super(I18nCommon.POLICY.getKey(),
			ImageManager.getInstance().getSmallIcon(
						ImageManager.ICON_DOCUMENT), element);
	}


	//
	// Public Methods
	//
    /**
     *  Creates a navigation object used to create this session's view.
     *
     *  @return Constructs a newly initialized instance of class
     *  		<code>PropertiesNavObject</code>.
     */
	public NavigationObject createViewNavObject() {
		return new PropertiesNavObject(getFactoryName());
	}


	/**
	 *  Constructs an instance of class
	 *  <code>PropertiesContentController</code> to edit the properties of
	 *  the specified local repositoryItem.
	 *
	 *  @param context
	 *  		the TabContext owning the repositoryItem used by this session
	 *  @return Constructs a content controller for maintaining a set of
	 *  		GUI elements allowing editing of local item properties to
	 *  		be set in an object known with a navigation object of type
	 *  		<code>PropertiesNavObject</code>.
	 *  @see net.talvomex.rssp.console.ContentControllerFactory#createController
	 *  @see net.talvomex.rssp.console.ContentControllerFactory#addHelpTopicAction
	 */
	protected ContentController createController(TabContext context) {
		ContentController cc = new PropertiesContentController(
			getFactoryName(), context);

		// Attaches the help action to the controller's view before it is returned.
		addHelpTopicAction(cc.getView(), context);
		return cc;
	}

}
