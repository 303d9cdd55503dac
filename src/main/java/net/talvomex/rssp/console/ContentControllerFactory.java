package net.talvomex.rssp.console;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.help.HelpMenuActionMainHelp;
import net.talvomex.rssp.console.history.NavigationObject;

import org.jdom.Element;

/**
 * The base providing the ability to create instances of a given content controller (which must extend
 * ContentController).
 */
public abstract class ContentControllerFactory {

    /**
     * the configuration element
     */
    Element element;

    /**
     * View title.
     */ 
    String viewTitle;

    /**
     * Mnemonic to use in menus etc.
     */
    char mnemonic;

    /**
     * The view's icon.
     */
    Icon viewIcon;

    /**
     * Creates a fully populated instance of the factory.
     *
     * @param _titleKey    the key to the resource containing the title
     * @param _icon        the icon for this view, as needed for tree, menu, viewTabbedPane etc
     * @param e the view configuration element
     */
    protected ContentControllerFactory(final String _titleKey, final Icon _icon, final Element e) {
        // The element must be set before the title is resolved, because mnemonic lookup reads the
        // firstLevel attribute from it.
        super();
        element = e;
        setViewTitleAndMnemonic(_titleKey);
        this.viewIcon = _icon;
    }

    /**
     * Creates and initialises a new ContentController.
     *
     * @param context the context this controller belongs to
     * @return an implementation of the AbstractController
     */
    public final ContentController constructController(final TabContext context) {
        // Final, so every controller is created through createController.
        final ContentController controller = createController(context);
        return controller;
    }
    
    /**
     * Creates and returns the tree node for this view for standalone editing of the form.
     *
     * @param context the applications context.
     * @return the tree node that may be used for standalone editing of the view configuration, or null.
     */
    public DefaultMutableTreeNode createConfigurationFormNode(final AppContext context) {
        return null;
    }

      
    /**
     * A reference to the content controller factory id/name.
     *
     * @return the fully qualified classname of this content controller factory.
     */
    public String getFactoryName() {
        // Factories are registered under this class name, and controllers look them up by it, so
        // overriding this changes the lookup key.
        return getClass().getName();
    }

    /**
     * Creates a NavigationObject for this view with default filter settings.
     *
     * @return the new (default) NavigationObject.
     */
    public abstract NavigationObject createViewNavObject();

    /**
     * Creates and initialises a new ContentController.
     *
     * @param context the context the controller exists in
     * @return an implementation of the AbstractController
     */
    protected abstract ContentController createController(final TabContext context);

    /**
     * Gets the view title.
     *
     * @return the title of this view
     */
    public String getViewTitle() {
        return viewTitle;
    }

    public void setViewTitleAndMnemonic(final String _titleKey) {
        final String viewTitle = I18n.getInstance().getI18n(_titleKey);
        final StringBuffer buffer = new StringBuffer(viewTitle);
        // The first '&' marks the mnemonic: it is removed from the title and the next character
        // becomes the mnemonic. For example, "&File" gives title "File" and mnemonic 'F'. A
        // trailing '&' throws StringIndexOutOfBoundsException.
        int index = viewTitle.indexOf('&');
        if (index >= 0) {
            buffer.delete(index, index + 1);
            mnemonic = viewTitle.charAt(index + 1);
        } else if (isFirstLevelView()) {
            // Without '&', only first-level views read a separate ".mnemonic" resource. Other
            // views keep their current mnemonic, which is '\0' unless set earlier.
            mnemonic = I18n.getInstance().getI18n(_titleKey + ".mnemonic").charAt(0);
        }
        this.viewTitle = buffer.toString();
    }


    /**
     * Gets the view icon.
     *
     * @return the icon of this view
     */
    public Icon getViewIcon() {
        return viewIcon;
    }

    /**
     * Gets the mnemonic.
     *
     * @return mnemonic for use in menus
     */
    public char getMnemonic() {
        return mnemonic;
    }

    /**
     * Gets name of help topic node for context sensitive help.
     *
     * @return name of corresponding help topic node in the context sensitive helpset
     */
    public String getHelpTopic() {
        return element.getAttributeValue("helpTopic");
    }

    /**
     * Specifies if this view is a first level view, as set by the "firstLevel" attribute of its configuration.
     *
     * @return <code>true</code> if this view is a first level view otherwise <code>false</code>.
     */
    public boolean isFirstLevelView() {
        // A missing attribute parses as false.
        return Boolean.parseBoolean(element.getAttributeValue("firstLevel"));
    }

    /**
     * Registers the online help action for this view's help topic on the component.
     * @param comp the component
     * @param context and the appplications TabContext
     */
    protected void addHelpTopicAction(final JComponent comp, final TabContext context) {
        // The help topic is read when this is called, so a later change to the element is not
        // picked up.
        comp.getActionMap().put("iss.menu.help.onlineHelp",
                new HelpMenuActionMainHelp("iss.menu.help.onlineHelp", context.getWindowContext(), getHelpTopic()));
    }
}
