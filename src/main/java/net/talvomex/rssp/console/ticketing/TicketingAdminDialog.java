/*
 * Builds a modal OK/Help dialog that holds seven ticketing administration tabs, added in index
 * order by createTabbedPane through createTab. The dialog object is passed to
 * StandardDialog.createOkHelp as the verifier, so its verify method decides whether the dialog may
 * close. verify walks every tab, offers to save unsaved notification, response or auto-ticketing
 * changes, and calls each tab's preOkButtonCallback. After the tabs exist, the constructor asks
 * the current site's ticketing service for its provider and enables the notification and response
 * tabs only for native ticketing. getInstance caches a single dialog in a static field and reuses
 * it.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The container for the ticket admin dialog.
 */
public class TicketingAdminDialog extends InputVerifier
    implements ChangeListener {
    /**
     * Holds the cached instance returned by getInstance. Once it is set, later calls ignore their
     * parent and context arguments.
     */
    private static TicketingAdminDialog ticketingAdminDialog = null;

    /**
     * These indices serve both as positions in the tabbed pane, because createTabbedPane adds tabs
     * in loop order 0 to numOfTabs-1, and as the switch keys in createTab, getTabName and
     * getTabTooltip. They must stay distinct and cover 0 to 6.
     */
    public static final int NotificationTabIndex = 0;
    public static final int PriorityTabIndex = 1;
    public static final int StatusTabIndex = 2;
    public static final int CategoryTabIndex = 3;
    public static final int PluginTabIndex = 4;
    public static final int ResponseTabIndex = 5;
    public static final int AutoTicketingTabIndex = 6;
    /**
     * Return codes of saveOrStopClosing. stopClosing makes verify return false, which keeps the
     * dialog open.
     */
    protected static final int stopClosing=0;
    protected static final int continueClosing=1;

    protected TabContext tabContext;

    private StandardDialog standardDialog;
    private Component parent;

    private JPanel mainPanel;
    private JTabbedPane tabbedPane;

    /**
     * Only these three tabs are kept in fields. The enable setters and checkTicketingProvider need
     * them, and they are assigned only while createTabbedPane runs.
     */
    private TicketingAdminNotificationTab notificationTab;
    private TicketingAdminResponseTab responseTab;
    private TicketingAdminAutoTicketingTab autoTicketingTab;

    /**
     * Must equal the number of index constants. The creation loop asks createTab for each index
     * below this value, and any index above 6 would get null from createTab.
     */
    public static final int numOfTabs =  7;

    public TicketingAdminDialog(Component parent, TabContext tabContext) {
        this.tabContext = tabContext;
        this.parent  = parent;

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 5));
        mainPanel.setPreferredSize(new Dimension(625, 400));

        // The dialog is created before the tabs because every tab constructor receives
        // standardDialog as its parent. Building the tabs first would hand them null.
        Action helpAction = tabContext.getHelpAction(getClass(), "TicketingAdminDialog");
        standardDialog = StandardDialog.createOkHelp(parent, mainPanel, this, helpAction);
        standardDialog.setTitle(I18n.getInstance().getI18n("TicketingAdminDialog.title"));

        tabbedPane = createTabbedPane();
        tabbedPane.addChangeListener(this);

        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        // Must come after createTabbedPane, because it dereferences notificationTab and
        // responseTab, which are null until their tabs are created.
        checkTicketingProvider();
    }

    /**
     * Expects one of the tab index constants. JTabbedPane throws IndexOutOfBoundsException for an
     * index below -1 or at or above the tab count.
     */
    public void setSelectionTab(int index){
	    tabbedPane.setSelectedIndex(index);
    }

    private void checkTicketingProvider(){
        // check the current ticketing provider
        TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
        try {
            TicketingProvider currentProvider = facade.getCurrentTicketingProvider();
            // Both tabs get the same flag. For example, a non-native provider disables both. If
            // the service throws, the error is shown and the tabs keep their current enabled
            // state.
            setNotificationTableEnabled(currentProvider.isNativeTicketing());
            setResponseTableEnabled(currentProvider.isNativeTicketing());
	    }
        catch (ServiceException e) {
	        tabContext.showError(e);
        }
    }

    /**
     * showDialog - show the modal dialog
     *
     * @return int - status of dialog. Values are OK, CANCEL, etc.
     */
    public int showDialog() {
        int returnValue = 1;
        // The dialog is packed before it is positioned, so its final size is known when it is
        // placed relative to parent. A null parent centres it on the screen.
        standardDialog.pack();
        standardDialog.setLocationRelativeTo(parent);
        returnValue = standardDialog.showDialog();
        return returnValue;
    }

    /**
     * verify - this is called when a user presses OK
     *
     * @param input - JComponent
     *
     * @return boolean - can we continue?
     */
    public boolean verify(JComponent input) {
        // Tabs are processed in index order, and each tab is offered a save before its
        // preOkButtonCallback runs. The first tab that stops closing or returns false ends the
        // loop, so later tabs are neither prompted nor called back. The cast holds because
        // createTab only returns TicketingAdminTab instances.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            TicketingAdminTab theTab = (TicketingAdminTab)tabbedPane.getComponentAt(i);
            if(saveOrStopClosing(input, theTab, i)==stopClosing) return false;
            if (!theTab.preOkButtonCallback()) return false;
        }
        return true;
    }

    protected int saveOrStopClosing(JComponent input, TicketingAdminTab adminTab, int tabIndex){
        // Only the notification, response and auto-ticketing tabs are checked for unsaved work.
        // All other tabs, and these three when they report nothing to persist, let closing
        // continue.
        if(tabIndex!=NotificationTabIndex && tabIndex!=ResponseTabIndex && tabIndex != AutoTicketingTabIndex) return continueClosing;
        if (!adminTab.isPersistenceNeeded()) return continueClosing;
        String title = I18n.getInstance().getI18n("iss.properties.unsavedChangesTitle") + " - " + getTabName(tabIndex);
        Object[] name = { getTabName(tabIndex) };
        String message = I18n.getInstance().getI18n("TicketingAdminDialog.unsavedTicketMsg", name);
        // JOptionPane.OK_OPTION and YES_OPTION share the same value, so Yes saves the tab. No
        // discards the changes. Cancel, or closing the prompt, which returns CLOSED_OPTION, falls
        // through to stopClosing.
        int result = JOptionPaneMultiLine.showConfirmDialog(input, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION) {
            // The save is triggered by looking up the tab's button-panel action by its localized
            // label, using the notification tab's save-button key for all three tabs. It therefore
            // depends on each tab registering its save action under that same text.
            adminTab.getManagementButtonPanel().getAction(I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.saveButton"))
                      .actionPerformed(new ActionEvent(this, 0, "saveConfig"));
            return continueClosing;
        }
        else if (result == JOptionPane.NO_OPTION) {
            return continueClosing;
        }
        return stopClosing;
    }

    /**
     * getInstance
     *
     * @param parent - Component
     * @param contentController - TabContext
     *
     * @return TicketingAdminDialog - dialog ready to show
     */
    public static TicketingAdminDialog getInstance(Component parent,
        TabContext contentController) {
        // The dialog is created lazily on the first call. Only that call's parent and context are
        // used.
        if (ticketingAdminDialog == null) {
            ticketingAdminDialog = new TicketingAdminDialog(parent,
                contentController);
        }

        return ticketingAdminDialog;
    }

    /**
     * stateChanged
     *
     * @param evt ChangeEvent
     */
    public void stateChanged(ChangeEvent evt) {
    }

    /**
     * createTabbedPane
     *
     * @return JTabbedPane
     */
    private JTabbedPane createTabbedPane() {
        // Create the tabbed pane used by ths dialog
        JTabbedPane tabbedPane = new JTabbedPane();

        // Create the tabs
        for (int i = 0; i < numOfTabs; i++) {
            // No icon is set. The component comes from createTab, which never returns null here
            // while numOfTabs is 7.
            tabbedPane.addTab(getTabName(i), null, createTab(i),getTabTooltip(i));
        }

        // Make sure things are laid out nice and neat
        tabbedPane.setBorder(BorderFactory.createEmptyBorder());

        return tabbedPane;
    }


    /**
     * createTab - we're going to package the creation of tabs here
     * so we can more easily manage changes in the order of tabs.
     */
    private TicketingAdminTab createTab(int tabNum) {
        // Returns null for any index outside 0 to 6.
        switch (tabNum) {
            case NotificationTabIndex:
                return createNotificationTab();

            case PriorityTabIndex:
                return createPriorityTab();

            case StatusTabIndex:
                return createStatusTab();

            case CategoryTabIndex:
                return createCategoryTab();

            case PluginTabIndex:
                return createPluginTab();

            case ResponseTabIndex:
                return createResponseTab();

            case AutoTicketingTabIndex:
                return createAutoTicketingTab();

            default:
                return null;
        }
    }

    /**
     * getTabName - make it easier for developers to catch and i18n these.
     */
    private String getTabName(int tabNum) {
        switch (tabNum) {
            case NotificationTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.name");

            case PriorityTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.priorityTab.name");

            case StatusTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.name");

            case CategoryTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.categoryTab.name");

            case PluginTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.name");

            case ResponseTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.repsonseTab.name");

            case AutoTicketingTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.autoTicketingTab.name");

            default:
                return null;
        }
    }

     /**
     * getTabTooltip - make it easier for developers to catch and i18n these.
     */
    private String getTabTooltip(int tabNum) {
        // Uses the same i18n keys as getTabName, so each tooltip repeats its tab's title.
        switch (tabNum) {
            case NotificationTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.name");

            case PriorityTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.priorityTab.name");

            case StatusTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.name");

            case CategoryTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.categoryTab.name");

            case PluginTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.name");

            case ResponseTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.repsonseTab.name");

            case AutoTicketingTabIndex:
                return I18n.getInstance().getI18n("TicketingAdminDialog.autoTicketingTab.name");

            default:
                return null;
        }
    }

    /**
     * createCategoryTab
     *
     * @return TicketingAdminTab
     */
    protected TicketingAdminTab createCategoryTab() {
        return new TicketingAdminCategoryTab(tabContext,standardDialog);
    }

    /**
     * createResponseTab
     *
     * @return TicketingAdminTab
     */
    protected TicketingAdminTab createResponseTab() {
        // Also stored in a field so that setResponseTableEnabled can reach it after construction.
        responseTab =  new TicketingAdminResponseTab(tabContext,standardDialog);
        return responseTab;
    }

    /**
    * createAutoTicketingTab
    *
    * @return TicketingAdminTab
    */
   protected TicketingAdminTab createAutoTicketingTab() {
       autoTicketingTab =  new TicketingAdminAutoTicketingTab(tabContext,standardDialog);
       return autoTicketingTab;
   }

    /**
     * createPluginTab
     *
     * @return TicketingAdminTab
     */
    protected TicketingAdminTab createPluginTab() {
        // The plugin tab is the only tab that also receives this dialog.
        return new TicketingAdminPluginTab(tabContext,standardDialog, this);
    }

    /**
     * createPriorityTab
     *
     * @return TicketingAdminTab
     */
    protected TicketingAdminTab createPriorityTab() {
        return new TicketingAdminPriorityTab(tabContext,standardDialog);
    }

    /**
     * createStatusTab
     *
     * @return TicketingAdminTab
     */
    protected TicketingAdminTab createStatusTab() {
        return new TicketingAdminStatusTab(tabContext,standardDialog);
    }

    /**
     * createNotificationTab
     *
     * @return TicketingAdminTab
     */
    protected TicketingAdminTab createNotificationTab() {
        notificationTab =  new TicketingAdminNotificationTab(tabContext,standardDialog);
        return notificationTab;
    }

    /**
     * Launches the dialog on its own for manual runs. It configures basic log4j output only when
     * no log4j.configuration property is set, and raises the root logger to DEBUG.
     */
    public static void main(String[] args) {
        if (System.getProperty("log4j.configuration") == null) {
            BasicConfigurator.configure();
        }

        Logger.getRootLogger().setLevel(Level.DEBUG);
        try {
            // Any failure while switching to the system look and feel is ignored, so the default
            // look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // keep the default look and feel
        }
        TicketingAdminDialog.getInstance(null, null).showDialog();
        // Ends the JVM once showDialog returns.
        System.exit(0);
    }

  /**
   * Valid only after createNotificationTab has run, because notificationTab is null until then.
   */
  public void setNotificationTableEnabled(boolean enabled){
        notificationTab.setEnabled(enabled);
  }

    /**
     * Valid only after createResponseTab has assigned responseTab.
     */
    public void setResponseTableEnabled(boolean enabled){
        responseTab.setEnabled(enabled);

    }

}
