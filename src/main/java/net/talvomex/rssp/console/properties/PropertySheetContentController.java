package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.help.HelpMenuActionMainHelp;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.util.PortableFont;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * tab controller that wraps a flexible property sheet view in a tab of the app.
 */
public abstract class PropertySheetContentController extends ContentController {
    /**
     * invoked when the user presses the save button on the properties tab.
     */
    public static final String SAVE_PROPERTIES = "iss.properties.save";

	private static final Logger trace = Logger.getLogger(PropertySheetContentController.class);

	protected List focusedObjects;
    protected Element propertySheetDef;
    boolean isInitialized = false;

    /**
     * flag tracking whether permission to access the tab.
     * view will change to display access dialog rather than actual
     * view contents
     */
    protected boolean permissionAllow = true;
    protected JPanel accessDeniedPanel;
    protected WatermarkPanel accessDeniedView;
    private AclPermission[] permission;

    /**
     * create an instance
     * @param context tabcontext reference
     * @param focusedObjects navigation objects for the properties view
     * @param propertyTabDef element that contains the properties view definition
     */
    public PropertySheetContentController(String factoryName, TabContext context, List focusedObjects, Element propertyTabDef) {
    	super(factoryName, context);
        this.focusedObjects = focusedObjects;
        this.propertySheetDef = propertyTabDef;
        // Runs from the constructor, so overrides see subclass fields before the subclass
        // constructor body has run; the sandbox subclass only reads propertySheetDef, which is
        // already set here.
        parseDefinition();
    }

    protected void parseDefinition() {
        initTitle();
        initIcon();
    }

    /**
     * generate a view replacement for the access denied scenario.
     * @param permission permission(s) that the user lacks
     */
    protected void buildAccessDeniedUI(AclPermission... permission) {
        this.accessDeniedPanel = getAccessDeniedPane(permission);
        // The watermark wraps the denied message so the tab shows the embossed logo behind it in
        // place of the real view.
        this.accessDeniedView = new WatermarkPanel(new ImagePainter(ImageManager.getInstance().getImage("embossed_logo.png").getImage(), 1, 5));
        this.accessDeniedView.setLayout(new BorderLayout());

        this.accessDeniedView.add(accessDeniedPanel, BorderLayout.CENTER);
    }

    /**
 	 * load the title from i18n, using the key in the PropertySheet tag
 	 */
    protected void initTitle() {
        if (propertySheetDef != null) {
            String titleKey = propertySheetDef.getAttributeValue("title");
            if (titleKey != null) {
                // first try the agent type's i18n resources, then the application's
                initAgentTypeTitle(titleKey);
                initApplicationTitle(titleKey);
            }
        }
    }

    protected void initAgentTypeTitle(String titleKey) {
        Sensor agentType = getAgentType();
        if (agentType != null) {
            String agentTypeTitle = getAgentType().getI18nProperty(titleKey);
            // A lookup that returns the key itself is treated as "not found", so the application
            // bundle gets its turn.
            if (agentTypeTitle != null && !agentTypeTitle.equals(titleKey)) {
                this.title = agentTypeTitle;
            }
        }
    }

    protected void initApplicationTitle(String titleKey) {
        // Only falls back when no agent-type title was found, so the application string never
        // overrides it.
        if (title == null) {
            title = I18n.getInstance().getI18n(titleKey);
        }
    }

    /**
 	 * load the tab icon, using the icon name in the PropertySheet tag
 	 * If the name starts with "/" we assume the icon is relative to the
 	 * root of the classpath, so we can bypass the core imagemanager.
 	 */
    protected void initIcon() {
  		if (propertySheetDef != null) {
            String iconName = propertySheetDef.getAttributeValue("icon");
            if (iconName == null) {
                return;
            }

            // A leading "/" means a classpath-rooted path, loaded by path instead of by name
            // through the image manager.
            if (iconName.startsWith("/")) {
                this.icon = ImageManager.getInstance().getImageByPath(iconName);
            }else{
                this.icon = ImageManager.getInstance().getImage(iconName);
            }
  		}
  	}

    /**
     * create actions for this tab and put them in the view's
     * ActionMap if there is a view.
     * Good place to override action creation.
     */
    protected void createActions() {
	    Action saveAction = new BlockableTabAppAction(I18n.getInstance().getI18n(SAVE_PROPERTIES),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SAVE),
                context) {
	    		// SaveProhibitedException extends Throwable, not Exception, so it must be caught
	    		// here; swallowing it stops the save from being reported onward as if it had
	    		// succeeded.
	    		public void actionPerformed(ActionEvent e) {
	    			try {
                        save();
                    } catch (SaveProhibitedException e1) {
                        //exception prevents propogation to listener, such as the app history controller when navigating
                    }
                }
	   	};
	    saveAction.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(SAVE_PROPERTIES + ".description"));

        // Without a view the action is not registered, and populateToolbar then finds nothing to
        // add.
        if (getView() != null) {
	        getView().getActionMap().put(SAVE_PROPERTIES, saveAction);
        }
    }

    /**
	 * initialize view contents from the specified navigation object,
	 * which is expected to be of type PropertySheetNavObject.
	 */
    public void setViewStateFrom(NavigationObject obj) {
        // Throws ClassCastException for any other kind of navigation object.
        PropertySheetNavObject navObj = (PropertySheetNavObject) obj;
        this.focusedObjects = navObj.selectedObjects;
        this.propertySheetDef = navObj.propertySheetElement;
    }

    /**
     * overrides default behavior of populating view and only doing so on first activation.
     */
    public void setActive(boolean requestFocus) {
        // The view is only filled on the first activation that has exactly one focused object;
        // later activations skip refresh even if the data changed.
        if (!isInitialized) {
            if (canRenderForFocusedObjects()) {
                refresh ();
                isInitialized = true;
            }
        }
        if (requestFocus) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getFocusableComponent().requestFocusInWindow();
                    if (trace.isDebugEnabled()) {
                    }
                }
            });
        }
    }

    protected List getFocusedObjects() {
        return focusedObjects;
    }

    public boolean canRenderForFocusedObjects() {
		// Exactly one object is required; an empty or multi-item selection leaves the view
		// unpopulated.
		return focusedObjects.size() == 1;
	}

    /**
 	 * get the element def used to initialize this controller.
 	 * @return propertysheet xml element definition
 	 */
  	public Element getPropertySheetDef(){
  		return propertySheetDef;
  	}

    protected Sensor getAgentType() {
        // Null is returned when there is no definition, no focused object, or the first object is
        // not a SensorInfo.
        return propertySheetDef != null && !focusedObjects.isEmpty() && focusedObjects.get(0) instanceof SensorInfo? (Sensor) ((SensorInfo)focusedObjects.get(0)).getRole() : null;
    }

    /**
     * implementation is expected to save properties
     */
    public abstract void save() throws SaveProhibitedException;

    /**
     * @return whether all properties have been saved
     */
    protected abstract boolean areChangesSaved();

    public boolean supportsSave() {
        return true;
    }

    /**
     * whenever navigation occurs, if we have unsaved changes, then user must wait for save to complete
     * before navigation is allowed to continue.
     * @param navObject item being navigated to
     * @return whether the navigation should be allowed to continue
     */
    public boolean shouldNavigate(NavigationObject navObject) {
        // Navigation is blocked while unsaved changes remain; no save is started from here.
        return areChangesSaved();
    }

    /**
     * a save action can be activated in the actions menu
     * @param actionMenu menu to update
     * @return whether the controller added actions
     */
    public boolean populateActionMenu(JMenu actionMenu) {
        // Assumes a view exists and createActions registered the action; unlike populateToolbar
        // this does not check for null.
        actionMenu.add(getView().getActionMap().get(SAVE_PROPERTIES));
        return true;
    }

    /**
     * a save action can be invoked in the toolbar
     * @param viewSpecificToolbar toolbar controller specific actions and components
     */
    public void populateToolbar(ViewToolBar viewSpecificToolbar) {
        Action saveAction = getView().getActionMap().get(SAVE_PROPERTIES);
	    if (saveAction != null) {
	        viewSpecificToolbar.add(context, saveAction);
        }
    }

    protected JPanel getAccessDeniedPane(AclPermission... permission) {
        // Remembers the missing permissions so subclasses can read them back through
        // getPermission.
        this.permission = permission;
        JPanel panel = new JPanel(new GridBagLayout());
        Icon noAccess = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WARNING);
        JLabel warningLabel = new JLabel("", noAccess, JLabel.LEFT);

        // The permission names are turned into a readable string and inserted as the argument of
        // the Permissions.AccessDenied message.
        String text = PermissionUtil.getPermissioni18nStr(context, permission);

        String message = I18n.getInstance().format("Permissions.AccessDenied", new Object[]{text});
        JTextArea textArea = new JTextArea(message, 2, 50);
        textArea.setFont(PortableFont.incrementSizeBy(2));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(panel.getBackground());
        textArea.setForeground(Color.red);
        textArea.setEditable(false);

        Insets insets = new Insets(5, 5, 5, 5);
        SwingUtils.addUsingConstraints(warningLabel, panel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, insets);
        // The text spans two grid columns to the right of the icon, and the text area is given the
        // panel background so it looks like a label.
        SwingUtils.addUsingConstraints(textArea, panel, 1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, insets);
        return panel;
    }


    protected AclPermission[] getPermission(){
        return permission;
    }

    protected void addHelpAction(JComponent comp, String helpTopic){
		comp.getActionMap().put("iss.menu.help.onlineHelp", new HelpMenuActionMainHelp("iss.menu.help.onlineHelp", context.getWindowContext(), helpTopic));
	}
}
