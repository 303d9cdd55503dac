package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;

import org.jdom.Element;

/**
 * A property sheet that displays an Action with an icon and a text message.
 * Clicking the action runs the action.
 */
public class ActionPropertySheetContentController extends
        PropertySheetContentController {

    Object focusedObject;

    JPanel mainPanel;

    HyperlinkLabel actionHyperlink;

    String actionClassName;

    String messageKey;

    String labelKey;

    String watermark;
    
    public ActionPropertySheetContentController(String factoryName,
            TabContext context, List focusedObjects, Element propertyTabDef) {
        super(factoryName, context, focusedObjects, propertyTabDef);
        // Only the first focused object is used
        this.focusedObject = focusedObjects.get(0);
        // Runs after the superclass constructor, which is expected to call parseDefinition, so the
        // keys and class name read from the definition are set by now. The setters only affect a
        // later rebuild.
        buildUI();
    }// end ActionPropertySheetContentController constructor
    
    protected void parseDefinition() {
        if (propertySheetDef != null) {
            super.parseDefinition();
            this.actionClassName = propertySheetDef.getAttributeValue("actionClass");
            this.messageKey = propertySheetDef.getAttributeValue("messageKey");
            this.labelKey = propertySheetDef.getAttributeValue("labelKey");
            this.watermark = propertySheetDef.getAttributeValue("watermark");
        }
    }// end parseDefinition method
    
    public void setActionClassName(String actionClassName){
        this.actionClassName = actionClassName;
    }
    
    public void setMessageKey(String messageKey){
        this.messageKey = messageKey;
    }
    
    public void setLabelKey(String labelKey){
        this.labelKey = labelKey;
    }
    
    public void setWatermark(String watermark){
        this.watermark = watermark;
    }

    // --------- Unsupported/non-implemented operations
    protected void createActions() {
        // Not used, populateActionMenu is overridden
    }// end createActions method
    
    /**
     * Returning true without adding items leaves the action menu empty for this sheet.
     */
    public boolean populateActionMenu(JMenu actionMenu) {
        return true;
    }// end populateActionMenu method
    
    public void populateToolbar(ViewToolBar viewSpecificToolbar) {
        // not used, the toolbar is the Action itself.
    }// end populateToolbar method
    
    public void save() throws SaveProhibitedException {
        // not used
    }// end save method
    
    protected boolean areChangesSaved() {
        return true;
    }// end areChangesSaved method

    // ---------- View initialization
    protected void buildUI() {
        mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.add(setupActionPane(), BorderLayout.CENTER);
    }// end buildUI method
    
    private JPanel setupActionPane() {
        
        String title = getI18n(labelKey);
        String message = getI18n(messageKey);

        ImageIcon imageIcon = ImageManager.getInstance().getImage(watermark);
        Action action = createAction();
        if (action == null) {
            return new JPanel();
        }
        String text = (String) action.getValue(Action.NAME);

        actionHyperlink = new HyperlinkLabel(text, action);

        return WatermarkMessagePanel.hyperlinkMessagePanel(title, message,
                imageIcon, actionHyperlink);

    }// end setupActionPane method
    
    /**
     * Get an i18n string, this version checks for a version specific i18n
     * string and then falls back to the generic i18n string.
     * 
     * @param resourceName
     * @return
     */
    private String getI18n(String resourceName){
        String localizedString = resourceName;
        Sensor agentType = getAgentType();
        // With no agent type, or when the agent type returns the key unchanged, the generic I18n
        // lookup is used.
        if (agentType != null){
            localizedString = agentType.getI18nProperty(resourceName);
        }
        if (localizedString.equals(resourceName)){
            localizedString = I18n.getInstance().getI18n(resourceName);
        }
        return localizedString;
    }// end getI18n method
    
    private Action createAction() {
        try {
            // The action class needs a public constructor taking (TabContext, the runtime class of
            // the focused object). A constructor declared for a supertype is not found by
            // getConstructor.
            Class clazz = Class.forName(actionClassName);
            Constructor constructor = clazz.getConstructor(new Class[] {
                    TabContext.class, focusedObject.getClass() });
            return (Action) constructor.newInstance(new Object[] { context,
                    focusedObject });
        }
        
        catch (Exception e) {
            context.showError(e);
        }
        
        // On failure the error is shown and null is returned. setupActionPane then builds an
        // empty pane.
        return null;
    }// end createAction method
    
    public JComponent getView() {
        return mainPanel;
    }// end getView method
    
    public void refresh() {
        // no refresh needed.
    }// end refresh method
    
    public NavigationObject getCurrentViewOnScreen() {
        return new ActionPropertySheetNavObject(getFactoryName(),
                propertySheetDef, focusedObjects);
    }// end getCurrentViewOnScreen method

}// end ActionPropertySheetContentController class
