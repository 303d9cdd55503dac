package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.statusbar.StatusBar;

import org.apache.log4j.Logger;

/**
 * The main window's menu bar and tool bar, built from the actions that ActionBuilder put in the
 * window's action cache under their iss.menu.* keys. The Action menu and the view tool bar are
 * filled by the content controller of the active tab.
 */
public class AppMenuBar
{
    private static final Logger trace = Logger.getLogger(AppMenuBar.class);

    private static final String MAIN_TOOLBAR = "main";
    private static final String NAVIGATION_TOOLBAR = "navigation";
    private static final String VIEW_TOOLBAR = "view";

    private WindowController windowController;
    private StatusBar statusBar;

    private JMenuBar menu;
    private JMenu actionMenu;
    private JCheckBoxMenuItem autoRefreshItem;
    private JCheckBoxMenuItem showSubTreeItem;
    private JCheckBoxMenuItem cellSelectModeItem;

    private AppToolBar toolBar;
    private ViewToolBar viewToolBar;
    private JComboBox viewComboBox;
    /** Set while the combo box follows the active tab, so that no navigation is started. */
    private boolean updatingViewComboBox;

    /** Shows the long description of an armed menu item in the status bar. */
    private ChangeListener descriptionListener = new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
        {
            JMenuItem item = (JMenuItem)e.getSource();
            if (item.isArmed())
            {
                Action action = item.getAction();
                String description = action == null ? null : (String)action.getValue(Action.LONG_DESCRIPTION);
                statusBar.setStatus(description == null ? " " : description);
            }
            else
            {
                statusBar.setStatus(" ");
            }
        }
    };

    public AppMenuBar(WindowController windowController, Map factoryMap, StatusBar statusBar)
    {
        this.windowController = windowController;
        this.statusBar = statusBar;
        createMenu(factoryMap);
        createToolBar(factoryMap);
    }

    public JMenuBar getMenu()
    {
        return menu;
    }

    public AppToolBar getToolBar()
    {
        return toolBar;
    }

    /**
     * Returns the mnemonic the resources define for a menu key.
     * @param key String the resource key of the menu item.
     * @return Integer the key code, or null when none is defined.
     */
    public static Integer getMnemonic(String key)
    {
        return new AppMenuInfo(key).getMnemonic();
    }

    /**
     * Re-evaluates the enable rules of every action in the menu, its sub menus included.
     * @param popupMenu JPopupMenu the menu; may be null.
     */
    public static void evaluateActionEnableRules(JPopupMenu popupMenu)
    {
        if (popupMenu != null)
        {
            evaluateActionEnableRules(popupMenu.getSubElements());
        }
    }

    private static void evaluateActionEnableRules(MenuElement[] elements)
    {
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i] instanceof JMenu)
            {
                evaluateActionEnableRules(((JMenu)elements[i]).getPopupMenu());
            }
            else if (elements[i] instanceof AbstractButton)
            {
                Action action = ((AbstractButton)elements[i]).getAction();
                if (action != null)
                {
                    action.setEnabled(true);
                }
            }
        }
    }

    /**
     * Creates the "New Tab" menu: one item for each first level view.
     * @param factoryMap the content controller factories by name.
     * @param context WindowContext the window whose actions are used.
     */
    public static JMenu createNewTabMenu(Map<AppMenuInfo,Action> factoryMap, WindowContext context)
    {
        AppMenuInfo info = new AppMenuInfo("iss.menu.object.newTab");
        JMenu newTabMenu = new NonLeakingJMenu(info.getName());
        if (info.getMnemonic() != null)
        {
            newTabMenu.setMnemonic(info.getMnemonic().intValue());
        }
        for (Iterator i = getFirstLevelFactories(factoryMap).iterator(); i.hasNext();)
        {
            ContentControllerFactory factory = (ContentControllerFactory)i.next();
            Action action = context.getAction("iss.menu.object.newTab." + factory.getFactoryName());
            if (action != null)
            {
                newTabMenu.add(action);
            }
        }
        return newTabMenu;
    }

    /**
     * Creates a combo box holding the first level views, sorted by title and shown with their
     * icons.
     * @param factoryMap the content controller factories by name.
     */
    public static JComboBox createViewComboBox(Map factoryMap)
    {
        JComboBox comboBox = new JComboBox(getFirstLevelFactories(factoryMap).toArray());
        comboBox.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ContentControllerFactory)
                {
                    ContentControllerFactory factory = (ContentControllerFactory)value;
                    setText(factory.getViewTitle());
                    setIcon(factory.getViewIcon());
                }
                return this;
            }
        });
        return comboBox;
    }

    private static List getFirstLevelFactories(Map factoryMap)
    {
        List factories = new ArrayList();
        for (Iterator i = factoryMap.values().iterator(); i.hasNext();)
        {
            ContentControllerFactory factory = (ContentControllerFactory)i.next();
            if (factory.isFirstLevelView())
            {
                factories.add(factory);
            }
        }
        Collections.sort(factories, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                return ((ContentControllerFactory)o1).getViewTitle().compareToIgnoreCase(
                    ((ContentControllerFactory)o2).getViewTitle());
            }
        });
        return factories;
    }

    /**
     * Re-evaluates the enable rules of every action of the menu bar.
     */
    public void evaluateActionEnableRules()
    {
        evaluateActionEnableRules(menu.getSubElements());
    }

    /**
     * Enables the widgets that act on the active tab; they are disabled while the tab is blocked.
     */
    public void enableBlockableWidgets(boolean enable)
    {
        viewComboBox.setEnabled(enable);
        actionMenu.setEnabled(enable && actionMenu.getItemCount() > 0);
        for (int i = 0; i < viewToolBar.getComponentCount(); i++)
        {
            viewToolBar.getComponent(i).setEnabled(enable && isActionEnabled(viewToolBar.getComponent(i)));
        }
    }

    private static boolean isActionEnabled(Component component)
    {
        if (component instanceof AbstractButton && ((AbstractButton)component).getAction() != null)
        {
            return ((AbstractButton)component).getAction().isEnabled();
        }
        return true;
    }

    public void enableActionMenu(boolean enable)
    {
        actionMenu.setEnabled(enable);
    }

    /**
     * Shows the view state of the controller in the View menu check boxes.
     */
    public void updateViewMenu(ContentController controller)
    {
        boolean isTree = controller instanceof TreeController;
        autoRefreshItem.setEnabled(isTree);
        showSubTreeItem.setEnabled(isTree);
        cellSelectModeItem.setEnabled(isTree);
        if (isTree)
        {
            TreeController tree = (TreeController)controller;
            autoRefreshItem.setSelected(tree.isAutoRefreshOn());
            showSubTreeItem.setSelected(tree.isRecursionOn());
            cellSelectModeItem.setSelected(tree.isCellSelectModeOn());
        }
        else
        {
            autoRefreshItem.setSelected(false);
            showSubTreeItem.setSelected(false);
            cellSelectModeItem.setSelected(false);
        }
    }

    /**
     * Has the status bar show the long description of each item of the menu while it is armed.
     */
    public void showActionDescriptionFor(JPopupMenu popupMenu)
    {
        MenuElement[] elements = popupMenu.getSubElements();
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i] instanceof JMenu)
            {
                showActionDescriptionFor(((JMenu)elements[i]).getPopupMenu());
            }
            else if (elements[i] instanceof JMenuItem)
            {
                JMenuItem item = (JMenuItem)elements[i];
                item.removeChangeListener(descriptionListener);
                item.addChangeListener(descriptionListener);
            }
        }
    }

    /**
     * Makes the menu bar and tool bar follow the controller of the newly active tab.
     */
    public void updateToController(ContentController controller)
    {
        updatingViewComboBox = true;
        try
        {
            Object factory = controller.getContext().getAppContext().getFactoryMap().get(controller.getFactoryName());
            if (factory != null && ((ContentControllerFactory)factory).isFirstLevelView())
            {
                viewComboBox.setSelectedItem(factory);
            }
            else
            {
                viewComboBox.setSelectedItem(null);
            }
        }
        finally
        {
            updatingViewComboBox = false;
        }
        updateControllerActions(controller);
        updateViewMenu(controller);
    }

    /**
     * Rebuilds the Action menu and the view tool bar from the controller's actions.
     */
    public void updateControllerActions(ContentController controller)
    {
        actionMenu.removeAll();
        controller.populateActionMenu(actionMenu);
        showActionDescriptionFor(actionMenu.getPopupMenu());
        actionMenu.setEnabled(actionMenu.getItemCount() > 0);

        viewToolBar.removeAll();
        controller.populateToolbar(viewToolBar);
        viewToolBar.revalidate();
        viewToolBar.repaint();

        evaluateActionEnableRules();
    }

    /**
     * Adds a view that is not a first level view, such as one enabled after login, to the view
     * combo box.
     */
    public void addToViewComboBox(ContentControllerFactory factory)
    {
        for (int i = 0; i < viewComboBox.getItemCount(); i++)
        {
            if (viewComboBox.getItemAt(i) == factory)
            {
                return;
            }
        }
        viewComboBox.addItem(factory);
    }

    private void createMenu(Map factoryMap)
    {
        menu = new JMenuBar();

        JMenu objectMenu = createMenu("iss.menu.object");
        JMenu newMenu = createMenu("iss.menu.object.new");
        addActions(newMenu, new String[] {
            "iss.menu.object.new.site", "iss.menu.object.new.siteRange", "iss.menu.object.new.group",
            "iss.menu.object.new.asset", "iss.menu.object.new.agent", null,
            "iss.menu.object.new.policy", "iss.menu.object.new.policyRepository", null,
            "iss.menu.object.new.incident", "iss.menu.object.new.report", "iss.menu.object.new.ticket" });
        objectMenu.add(newMenu);
        addActions(objectMenu, new String[] {
            "iss.menu.object.newWindow", "iss.menu.object.newTab", null,
            "iss.menu.object.open", null,
            "iss.menu.object.connect", "iss.menu.object.disconnect", null,
            "iss.menu.object.properties", null,
            "iss.menu.object.closeTab", "iss.menu.object.closeWindow", "iss.menu.object.exit" });
        menu.add(objectMenu);

        JMenu editMenu = createMenu("iss.menu.edit");
        addActions(editMenu, new String[] {
            "iss.menu.edit.cut", "iss.menu.edit.copy", "iss.menu.edit.paste", "iss.menu.edit.delete", null,
            "iss.menu.edit.selectAll", "iss.menu.edit.find", null,
            "iss.menu.edit.moveToGroup", "iss.menu.edit.copyToGroup" });
        menu.add(editMenu);

        JMenu viewMenu = createMenu("iss.menu.view");
        JMenu gotoMenu = createMenu("iss.menu.view.goto");
        addActions(gotoMenu, new String[] { "iss.menu.view.goto.back", "iss.menu.view.goto.forward", null });
        for (Iterator i = getFirstLevelFactories(factoryMap).iterator(); i.hasNext();)
        {
            ContentControllerFactory factory = (ContentControllerFactory)i.next();
            addAction(gotoMenu, "iss.menu.view.goto." + factory.getFactoryName());
        }
        viewMenu.add(gotoMenu);
        addActions(viewMenu, new String[] {
            null, "iss.menu.view.refresh", "iss.menu.view.cancel", null,
            "iss.menu.view.filter", "iss.menu.view.clearFilters", "iss.menu.view.resetFilters",
            "iss.menu.view.sort", "iss.menu.view.groupBy", "iss.menu.view.clearGroupings",
            "iss.menu.view.addRemoveColumns", null,
            "iss.menu.view.loadView", "iss.menu.view.saveView", "iss.menu.view.manageViews",
            "iss.menu.view.export", null,
            "iss.menu.action.expandAll", "iss.menu.action.collapseAll", null });
        autoRefreshItem = createCheckBoxItem("iss.menu.view.autoRefresh", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                windowController.getActiveTabContext().setAutoRefresh(autoRefreshItem.isSelected());
            }
        });
        viewMenu.add(autoRefreshItem);
        showSubTreeItem = createCheckBoxItem("iss.menu.view.showSubTree", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                windowController.getActiveTabContext().setShowSubTree(showSubTreeItem.isSelected());
            }
        });
        viewMenu.add(showSubTreeItem);
        cellSelectModeItem = createCheckBoxItem("iss.menu.view.cellSelectMode", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                windowController.getActiveTabContext().setCellSelectMode(cellSelectModeItem.isSelected());
            }
        });
        viewMenu.add(cellSelectModeItem);
        menu.add(viewMenu);

        actionMenu = createMenu("iss.menu.action");
        actionMenu.setEnabled(false);
        menu.add(actionMenu);

        JMenu toolsMenu = createMenu("iss.menu.tools");
        addActions(toolsMenu, new String[] {
            "iss.menu.tools.userManagemant", "iss.menu.tools.manageAuditing", null,
            "iss.menu.tools.licensing.agent", "iss.menu.tools.licensing.onetrust", "iss.menu.tools.onDemand", null,
            "iss.menu.tools.activeDirectory.import", "iss.menu.tools.activeDirectory.setCredentials",
            "iss.menu.tools.activeDirectory.ManagePolicySubscription", null,
            "iss.menu.tools.ticketingAdmin", "iss.menu.tools.centralResponse",
            "iss.menu.tools.editGlobalResponse", "iss.menu.tools.importGlobalResponse", null,
            "iss.menu.tools.launchSynchWizard", "iss.menu.tools.distributeKeys", "iss.menu.tools.manageSensors",
            "iss.menu.tools.releaseSensors", "iss.menu.tools.secureSync.setAsSecondarySite", null,
            "iss.menu.tools.setLogLevl", "iss.menu.tools.downloadSystemLogs", null,
            "iss.menu.tools.options" });
        menu.add(toolsMenu);

        JMenu helpMenu = createMenu("iss.menu.help");
        addActions(helpMenu, new String[] {
            "iss.menu.help.onlineHelp", "iss.menu.help.whatsNew", null,
            "iss.menu.help.spProductManuals", "iss.menu.help.allProductManuals", null,
            "iss.menu.help.catalog1", "iss.menu.help.catalog2", "iss.menu.help.xpressUpdates", "iss.menu.help.pam", null,
            "iss.menu.help.tipOfTheDay", "iss.menu.help.about" });
        menu.add(helpMenu);

        for (int i = 0; i < menu.getMenuCount(); i++)
        {
            showActionDescriptionFor(menu.getMenu(i).getPopupMenu());
        }
    }

    private void createToolBar(Map factoryMap)
    {
        toolBar = new AppToolBar();

        JToolBar navigationToolBar = toolBar.createToolBar(NAVIGATION_TOOLBAR);
        addToolBarButton(navigationToolBar, "iss.menu.view.goto.back");
        addToolBarButton(navigationToolBar, "iss.menu.view.goto.forward");
        navigationToolBar.addSeparator();
        addToolBarButton(navigationToolBar, "iss.menu.object.newWindow");
        addToolBarButton(navigationToolBar, "iss.menu.object.newTab");

        JToolBar mainToolBar = toolBar.createToolBar(MAIN_TOOLBAR);
        viewComboBox = createViewComboBox(factoryMap);
        viewComboBox.setSelectedItem(null);
        viewComboBox.setFocusable(false);
        viewComboBox.setMaximumRowCount(20);
        viewComboBox.setToolTipText(new AppMenuInfo("iss.menu.view.goto").getName());
        viewComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ContentControllerFactory factory = (ContentControllerFactory)viewComboBox.getSelectedItem();
                if (!updatingViewComboBox && factory != null)
                {
                    TabContext tabContext = windowController.getActiveTabContext();
                    if (tabContext != null && !factory.getFactoryName().equals(
                        windowController.getActiveContentController().getFactoryName()))
                    {
                        tabContext.navigate(factory.getFactoryName());
                    }
                }
            }
        });
        mainToolBar.add(viewComboBox);
        mainToolBar.addSeparator();
        addToolBarButton(mainToolBar, "iss.menu.view.refresh");
        addToolBarButton(mainToolBar, "iss.menu.view.cancel");

        viewToolBar = new ViewToolBar();
        toolBar.addToolBar(viewToolBar, VIEW_TOOLBAR);
    }

    private void addToolBarButton(JToolBar bar, String actionKey)
    {
        Action action = windowController.getAction(actionKey);
        if (action != null)
        {
            bar.add(AppToolBar.createToolBarButton(windowController, action, null));
        }
    }

    private static JMenu createMenu(String key)
    {
        AppMenuInfo info = new AppMenuInfo(key);
        JMenu newMenu = new NonLeakingJMenu(info.getName());
        if (info.getMnemonic() != null)
        {
            newMenu.setMnemonic(info.getMnemonic().intValue());
        }
        return newMenu;
    }

    private JCheckBoxMenuItem createCheckBoxItem(String key, ActionListener listener)
    {
        AppMenuInfo info = new AppMenuInfo(key);
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(info.getName());
        if (info.getMnemonic() != null)
        {
            item.setMnemonic(info.getMnemonic().intValue());
        }
        item.setEnabled(false);
        item.addActionListener(listener);
        return item;
    }

    /**
     * Adds the cached actions of the keys to the menu; a null key adds a separator.
     */
    private void addActions(JMenu aMenu, String[] actionKeys)
    {
        for (int i = 0; i < actionKeys.length; i++)
        {
            if (actionKeys[i] == null)
            {
                aMenu.addSeparator();
            }
            else
            {
                addAction(aMenu, actionKeys[i]);
            }
        }
    }

    private void addAction(JMenu aMenu, String actionKey)
    {
        Action action = windowController.getAction(actionKey);
        if (action != null)
        {
            aMenu.add(action);
        }
        else
        {
            trace.debug("No action cached under " + actionKey);
        }
    }
}
