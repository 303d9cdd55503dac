/*
 * Presents a set of property sheet controllers as tabs in one pane, one tab per sheet, in list
 * order. setViewStateFrom disposes the current sheets, builds new ones from a PropertiesNavObject,
 * and lays out the tabs. getCurrentViewOnScreen captures the sheets and the selected tab back into
 * a new navigation object. Changing tabs reloads the actions, so the menu and toolbar offer
 * save-all plus whatever the selected sheet contributes. The controller list and the tab pane
 * share indexes, so code that adds or removes a sheet must keep both in step.
 */
package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FocusedContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.OutlookStyleTabbedPane;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;

public class PropertiesContentController extends ContentController implements
        ListSelectionListener {
    public static final String SAVE_ALL_PROPERTIES = "iss.properties.saveAll";

    /**
     * Holds PropertySheetContentController instances; element i backs tab i, because buildTabPane
     * and addPropertySheet add tabs in list order.
     */
    protected List propertySheetControllers = new ArrayList();

    protected OutlookStyleTabbedPane tabbedPane = new OutlookStyleTabbedPane();

    /**
     * Null until setViewStateFrom runs; getCurrentViewOnScreen then falls back to the context's
     * current site.
     */
    SiteMemento focusedSiteMemento;

    protected FocusedContext focusedContext;

    public PropertiesContentController(String factoryName, TabContext context) {
        super(factoryName, context);

        tabbedPane.addListSelectionListener(this);

        createActions();
    }

    private void createActions() {
        // Refresh first runs shouldNavigate(null), which goes through the save-changes handling of
        // every sheet, and refreshes only if that returns true.
        tabbedPane.getActionMap().put("iss.menu.view.refresh", new BlockableTabAppAction(context) {
            public void actionPerformed(ActionEvent e) {
                if (shouldNavigate(null)) {
                    refresh();
                }
            }
        });

        // A SaveProhibitedException from saving all sheets is swallowed, so the action simply ends
        // without an error dialog.
        Action saveAllAction = new BlockableTabAppAction(I18n.getInstance().getI18n(SAVE_ALL_PROPERTIES),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SAVE_ALL), context) {

            public void actionPerformed(ActionEvent e) {
                try {
                    CollectionOfControllersSaveUtil.saveAll(propertySheetControllers);
                } catch (SaveProhibitedException ignored) {
                }
            }
        };
        saveAllAction.putValue(BlockableTabAppAction.LONG_DESCRIPTION, I18n
                .getInstance().getI18n("iss.properties.saveAll.description"));
        tabbedPane.getActionMap().put(SAVE_ALL_PROPERTIES, saveAllAction);
    }

    public JComponent getView() {
        return tabbedPane;
    }

    public String getTitle() {
        // Defaults to an empty string so the title format never receives null for the object name;
        // a missing site memento is likewise replaced by an empty string.
        String focusedObjectName = "";

        if (focusedContext != null && focusedContext.getFocusedObjectName() != null)
            focusedObjectName = focusedContext.getFocusedObjectName();
        Object[] object = {super.getTitle(),
                focusedSiteMemento != null ? focusedSiteMemento.getSite() : "",
                focusedObjectName};
        return I18n.getInstance().getI18n("iss.properties.titleFormat", object);

    }

    public void configChanged(String key) {
        for (Iterator it = propertySheetControllers.iterator(); it.hasNext();) {
            PropertySheetContentController propertySheetController = (PropertySheetContentController) it.next();

            propertySheetController.configChanged(key);

        }
    }

    /**
     * Only the selected sheet is refreshed; with no valid selection,
     * getSelectedPropertySheetController falls back to the first sheet.
     */
    public void refresh() {
        PropertySheetContentController selectedPropertySheet = getSelectedPropertySheetController();

        if (selectedPropertySheet != null) {
            selectedPropertySheet.refresh();
        }
    }

    /**
     * Matches on exact class equality, so a subclass of clazz is not refreshed; every matching
     * sheet is refreshed, not just the first.
     */
    public void refreshSheet(Class clazz) {
        for (Iterator it = propertySheetControllers.iterator(); it.hasNext();) {
            PropertySheetContentController propertySheetController = (PropertySheetContentController) it.next();

            if (propertySheetController.getClass().equals(clazz)) {
                propertySheetController.refresh();
            }
        }
    }


    public String getViewFactoryName() {
        return getFactoryName();
    }

    /**
     * Steps run in order: site, disposal of old sheets, creation of new sheets, focused context,
     * tab layout. If one sheet's creation throws, the loop stops and the error is shown; sheets
     * already created stay and still get tabs. obj must be a PropertiesNavObject or the cast
     * fails.
     */
    public void setViewStateFrom(NavigationObject obj) {
        PropertiesNavObject navObj = (PropertiesNavObject) obj;

        focusedSiteMemento = navObj.getSiteMemento();

        clearPropertySheets();

        final List propertySheetNavObjects = navObj.getPropertySheetNavObjects();

        try {
            for (Iterator it = propertySheetNavObjects.iterator(); it.hasNext();) {
                PropertySheetNavObject propertySheetNavObject = (PropertySheetNavObject) it.next();

                propertySheetControllers.add(propertySheetNavObject.createPropertySheetController(context, getFactoryName()));
            }
        }
        catch (Exception e) {
            context.showError(e);
        }

        setFocusedContext(navObj);

        buildTabPane(navObj.getSelectedPropertyIndex());

    }

    /**
     * The navigation object must carry a FocusedContext. A null object name is replaced in that
     * same shared instance, so the title and blank panels show the multiple-objects text.
     */
    private void setFocusedContext(PropertiesNavObject navObj) {
        focusedContext = navObj.getNavigationContext();

        String focusedObjectName = focusedContext.getFocusedObjectName();

        if (focusedObjectName == null) {
            focusedContext.setFocusedObjectName(I18n.getInstance().getI18n("iss.properties.multipleObjects"));
        }
    }

    /**
     * Each old sheet is disposed before the list is replaced by a fresh one, so discarded
     * controllers release their resources.
     */
    private void clearPropertySheets() {
        if (propertySheetControllers != null) {
            for (Iterator it = propertySheetControllers.iterator(); it.hasNext();) {
                PropertySheetContentController propertySheetContentController = (PropertySheetContentController) it.next();

                propertySheetContentController.dispose();
            }
        }

        propertySheetControllers = new ArrayList();
    }

    /**
     * Builds a snapshot that setViewStateFrom can restore: one sheet nav object per controller in
     * tab order, plus the selected tab index.
     */
    public NavigationObject getCurrentViewOnScreen() {
        PropertiesNavObject navObject = new PropertiesNavObject(getFactoryName());

        navObject.setSiteMemento(focusedSiteMemento == null ? context.getCurrentSite() : focusedSiteMemento);

        for (Iterator it = propertySheetControllers.iterator(); it.hasNext();) {
            PropertySheetContentController propertySheetController = (PropertySheetContentController) it.next();

            navObject.addPropertySheetNavObject((PropertySheetNavObject) propertySheetController.getCurrentViewOnScreen());
        }

        navObject.setSelectedPropertyIndex(tabbedPane.getSelectedIndex());

        return navObject;
    }


    /**
     * The listener is detached while tabs are removed and re-added so valueChanged does not reload
     * actions or activate sheets against a half-built pane.
     */
    private void buildTabPane(int selectedPropertyIndex) {
        tabbedPane.removeListSelectionListener(this);
        tabbedPane.removeAll();

        for (Iterator it = propertySheetControllers.iterator(); it.hasNext();) {
            PropertySheetContentController propertySheetController = (PropertySheetContentController) it.next();

            JComponent tabComponent = null;

            // Sheets that cannot render for the focused objects still get a tab, holding a warning
            // panel in place of their view, so tab indexes stay aligned with the list.
            if (propertySheetController.canRenderForFocusedObjects()) {
                tabComponent = propertySheetController.getView();
            }
            else {
                tabComponent = createBlankPanel(propertySheetController);
            }

            tabbedPane.addTab(propertySheetController.getTitle(), propertySheetController.getIcon(), tabComponent);
        }

        tabbedPane.addListSelectionListener(this);

        // A stored index is applied only if it is in range. For example, index 3 with two tabs is
        // ignored and the pane keeps its default selection.
        if (selectedPropertyIndex != -1 && selectedPropertyIndex < tabbedPane.getTabCount()) {
            tabbedPane.setSelectedIndex(selectedPropertyIndex);
        }


        tabbedPane.setPreferredSplitterPosition();
    }

    /**
     * Centres a red warning label between two horizontal glue boxes. Its text is formatted from
     * the sheet title and the focused object name, so focusedContext must already be set, as
     * setViewStateFrom does before building tabs.
     */
    private JPanel createBlankPanel(PropertySheetContentController propertySheetController) {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel innerPanel = new JPanel();
        JLabel label = new JLabel();
        label.setForeground(Color.RED);
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.add(Box.createHorizontalGlue());
        innerPanel.add(label);
        innerPanel.add(Box.createHorizontalGlue());

        panel.add(innerPanel, BorderLayout.CENTER);

        label.setText(I18n.getInstance().getI18n("iss.properties.cpePanel.multipleSelected", propertySheetController.getTitle(), focusedContext.getFocusedObjectName()));
        label.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CERT_WARN));

        return panel;
    }


    /**
     * Save-all appears when at least one sheet supports saving; the selected sheet then adds its
     * own entries. Always reports true.
     */
    public boolean populateActionMenu(JMenu actionMenu) {
        if (canAnyPropertySheetCanSave()) {
            actionMenu.add(tabbedPane.getActionMap().get(SAVE_ALL_PROPERTIES));
        }

        PropertySheetContentController propertySheetController = getSelectedPropertySheetController();

        if (propertySheetController != null) {
            propertySheetController.populateActionMenu(actionMenu);
        }

        return true;
    }


    public void populateToolbar(ViewToolBar toolbar) {
        // Mirrors populateActionMenu: separator, optional save-all, then the selected sheet's
        // buttons.
        toolbar.addSeparator();

        if (canAnyPropertySheetCanSave()) {
            toolbar.add(context, tabbedPane.getActionMap().get(SAVE_ALL_PROPERTIES));
        }

        PropertySheetContentController propertySheetController = getSelectedPropertySheetController();

        if (propertySheetController != null) {
            propertySheetController.populateToolbar(toolbar);
        }
    }


    /**
     * Stops at the first sheet that supports save; an empty list yields false.
     */
    private boolean canAnyPropertySheetCanSave() {
        for (Iterator iterator = propertySheetControllers.iterator(); iterator.hasNext();) {
            PropertySheetContentController propertySheetContentController = (PropertySheetContentController) iterator.next();

            if (propertySheetContentController.supportsSave()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Falls back to the first sheet when nothing is selected or the index exceeds the list. For
     * example, with three sheets and index 5 it returns sheet 0. It returns null only when there
     * are no sheets.
     */
    public PropertySheetContentController getSelectedPropertySheetController() {
        int selectedIndex = tabbedPane.getSelectedIndex();

        if (selectedIndex == -1 || selectedIndex >= propertySheetControllers.size()) {
            if (propertySheetControllers.size() > 0) {
                return (PropertySheetContentController) propertySheetControllers.get(0);
            }
            else {
                return null;
            }
        }
        else {
            return (PropertySheetContentController) propertySheetControllers.get(selectedIndex);
        }
    }


    /**
     * Compares class names rather than Class objects and returns the first exact match; subclasses
     * do not match.
     */
    public PropertySheetContentController getControllerOfType(Class clazz) {
        for (Iterator it = propertySheetControllers.iterator(); it.hasNext();) {
            Object propertySheetController = it.next();

            if (propertySheetController.getClass().getName().equals(clazz.getName())) {
                return (PropertySheetContentController) propertySheetController;
            }
        }

        return null;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate adjusting events are skipped, so actions are reloaded once per tab change
        // and the newly selected sheet is marked active.
        if (!e.getValueIsAdjusting()) {
            context.reloadActions(this);

         getSelectedPropertySheetController().setActive(true);
        }
    }


    /**
     * Disposes the sheets but leaves them in the list and the pane.
     */
    public void dispose() {
        for (Iterator it = propertySheetControllers.iterator(); it.hasNext();) {
            PropertySheetContentController propertySheetController = (PropertySheetContentController) it.next();

            propertySheetController.dispose();
        }
    }

    /**
     * The return value decides whether navigation may proceed; all sheets are handed to the shared
     * save utility with this view's title and component.
     */
    public boolean shouldNavigate(NavigationObject navObject) {
        return CollectionOfControllersSaveUtil.saveChanges(propertySheetControllers, navObject, true, getTitle(), getView());
    }

    /**
     * Uses a null target and false for the flag where shouldNavigate passes true; the transaction
     * argument and the result are not used.
     */
    public void saveChangesOnDisconnect(AsynchronousTransaction transaction) {
        CollectionOfControllersSaveUtil.saveChanges(propertySheetControllers, null, false, getTitle(), getView());
    }

    /**
     * Appends to both the list and the pane so indexes stay aligned. Unlike buildTabPane, it does
     * not check canRenderForFocusedObjects.
     */
    public void addPropertySheet(PropertySheetContentController controllerToAdd) {
        propertySheetControllers.add(controllerToAdd);

        tabbedPane.addTab(controllerToAdd.getTitle(), controllerToAdd.getIcon(), controllerToAdd.getView());
    }

    protected void passMessage(SiteMemento site, IssMessage message) {
        // Forwards the message to every sheet in list order.
        for (int i = 0; i < propertySheetControllers.size(); i++) {
            PropertySheetContentController aSheetController = (PropertySheetContentController) propertySheetControllers.get(i);

            aSheetController.onMessage(site, message);
        }
    }

    public SiteMemento getCurrentSite() {
        return focusedSiteMemento;
    }

    public FocusedContext getFocusedContext() {
        return focusedContext;
    }

    public void updateStatusBar() {
        super.updateStatusBar();

        // Login status is looked up for the context's current site, not focusedSiteMemento.
        if (context.getAppBusinessModel().isAuthenticated(context.getCurrentSite())) {
            User user = context.getAppBusinessModel().getUser(context.getCurrentSite());

            context.getStatusBar().showLoginUser(user.getLogin());
        }
        else {
            context.getStatusBar().clearStatus();
        }
    }
}
