/*
 * Controller for the health summary property sheet, showing a sensor's health modules and health
 * events in one tabbed panel. refresh runs asynchronously: execute disables the tab and fetches
 * the HealthComponentResult remotely for the first focused agent, and updateUI loads the events
 * into the shared table models, rebuilds the panel through HealthPanelFactory and swaps it into
 * mainPanel. After the first refresh the tab selected before is kept. On a first refresh opened
 * from a notification, the matching module is selected and the view scrolls to its check. Each
 * path that leaves the tab disabled re-enables it, on success and on error alike.
 */
package net.talvomex.rssp.console.health;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.AbstractAgentNotification;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.health.ApplicationArtifactNotification;
import net.talvomex.rssp.entity.health.HealthComponentResult;
import net.talvomex.rssp.entity.health.HealthNotification;
import net.talvomex.rssp.remote.interfaces.AgentBroker;

import org.jdom.Element;

public class HealthSummaryPropertySheetContentController extends PropertySheetContentController {
    private JComponent mainPanel;
    private ModulePanel modulePanel;
    /**
     * One factory lives for the controller's lifetime, so each refresh can ask it for the title of
     * the panel it built last time.
     */
    private HealthPanelFactory healthFactory = new HealthPanelFactory();
    private AbstractAgentNotification navigatedNotification;
    private CheckScrollUtil scrollUtil;
    /**
     * Reused for as long as it is unfinished, so repeated refreshes share one transaction.
     */
    private AsynchronousTransaction currentTransaction;
    private HealthEventsTableModel healthEventsTableModel;
    private GridTableModel gridTableModel;

    public static final String CONFIGURE_TRIGGERS_KEY = "iss.health.configureTriggers";

    public HealthSummaryPropertySheetContentController(String factoryName, TabContext context, List focusedObjects, Element propertyTabDef,
                                                       AbstractAgentNotification notification) {
        super(factoryName, context, focusedObjects, propertyTabDef);
        mainPanel = new JPanel(new BorderLayout(10, 10));
        this.navigatedNotification = notification;
        // If the table models cannot be built, the error is shown and the tab re-enabled, and both
        // models stay null.
        populateTableModel();
        scrollUtil = new CheckScrollUtil();
    }

    private void populateTableModel() {

        try {
            healthEventsTableModel = new HealthEventsTableModel(new ArrayList());
            gridTableModel = new GridTableModel(healthEventsTableModel);
        } catch (Exception exp1) {
            context.enableTab();
            context.showError(exp1);
        }
    }

    public void save() throws SaveProhibitedException {

    }

    public boolean populateActionMenu(JMenu actionMenu) {
        return true;
    }

    protected void createActions() {

    }

    public boolean supportsSave() {
        return false;
    }

    protected boolean areChangesSaved() {
        return true;
    }

    @Override
    public JComponent getView() {
        this.addHelpAction(mainPanel, "health.Summary");
        return mainPanel;
    }

    /**
     * The first focused object is taken as the agent; an empty list throws
     * IndexOutOfBoundsException instead of returning null.
     */
    protected Agent getSensorInfo() throws IndexOutOfBoundsException {
        if (focusedObjects.size() > 0) {
            return (Agent) focusedObjects.get(0);
        } else {
            throw new IndexOutOfBoundsException("FocusedObjects.size() < 0. There are no SensorInfo objects in the list");
        }
    }

    /**
     * A new empty transaction is created only when none exists or the previous one has finished.
     */
    private AsynchronousTransaction getCurrentTransaction(TabContext context) {
        if (currentTransaction == null || currentTransaction.isFinished()) {
            currentTransaction = AsynchronousTransaction.createEmptyTransaction(context);
        }
        return currentTransaction;
    }

    @Override
    public void refresh() {

        // Read before the call is queued, so a missing agent fails at once rather than inside the
        // asynchronous call.
        final Agent agent = getSensorInfo();
        getCurrentTransaction(context).executeCall(context.getCurrentSite(), new AsynchronousCall() {

            @Override
            public Object execute() throws Exception {
                // The tab stays disabled until updateUI or onException re-enables it.
                context.disableTab();
                AgentBroker agentBroker = (AgentBroker) context.getRemoteObject(AgentBroker.class, true);
                return agentBroker.getHealthComponentResult(agent.getComponentId());
            }

            @Override
            public void updateUI(Object result) {
                HealthComponentResult healthComponentResult = (HealthComponentResult) result;
                // The events go into the existing models rather than new ones, so the events tab
                // in the rebuilt panel shows fresh data.
                healthEventsTableModel.setArtifacts(healthComponentResult.getApplicationEvents());
                gridTableModel.regroupAndFire();
                JComponent comp = healthFactory.construct(healthComponentResult, getContext(), healthFactory.getCurrentModuleTitle(), healthEventsTableModel, gridTableModel);
                // The old panel is removed before the new one is added, so mainPanel never holds
                // two at once.
                mainPanel.removeAll();
                // Branch order matters: once a panel exists, a later refresh keeps the user's
                // current tab and ignores the notification, which is used only on the first
                // refresh.
                if (modulePanel != null) {
                    setSelectedTabFromPreviousSelection(comp);
                } else if (navigatedNotification != null) {
                    setSelectedTabFromNotification(comp);
                } else {
                    modulePanel = (ModulePanel) comp;
                }
                mainPanel.add(modulePanel, BorderLayout.CENTER);
                context.enableTab();
                mainPanel.repaint();
                mainPanel.requestFocus();
                doScrollIfNeeded();
            }

            @Override
            public void onException(Throwable e) {
                context.enableTab();
                context.showError(e);
            }

            // Copies the tab index from the old panel before replacing it. This relies on the
            // rebuilt panel having its tabs in the same order.
            private void setSelectedTabFromPreviousSelection(Object result) {
                int currentTabIndex = modulePanel.getSelectedIndex();
                modulePanel = (ModulePanel) result;
                modulePanel.setSelectedIndex(currentTabIndex);
            }

            // The scroll is queued with invokeLater so it runs after the newly added panel has
            // been laid out and has real bounds.
            private void doScrollIfNeeded() {
                JComponent trackedCheckPanel = scrollUtil.getScrollToComponent();
                if (trackedCheckPanel != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                trackedCheckPanel.scrollRectToVisible(trackedCheckPanel.getBounds());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }

            // For a health notification, the module holding the notified check is found by its
            // key. Its title is resolved through HealthProperties, where only keyBase matters, so
            // the empty sub key and state are harmless. The view then scrolls to the check's own
            // title. For an application artifact notification, the health events tab is selected
            // instead.
            private void setSelectedTabFromNotification(Object result) {
                modulePanel = (ModulePanel) result;
                if (navigatedNotification instanceof HealthNotification) {
                    Sensor sensor = (Sensor) navigatedNotification.getSensorInfo().getRole();
                    Properties i18n = sensor.getI18nBundle();
                    HealthRoleUtil util = new HealthRoleUtil();
                    String moduleTitleKey = util.findCheckInHealthView(navigatedNotification.getHealthResult(), sensor.getHealthViewElement());
                    HealthProperties healthProperties = new HealthProperties(i18n, moduleTitleKey, "", "");
                    modulePanel.setSelectedModuleByTitle(healthProperties.getTitle());
                    scrollUtil.scrollToCheck(navigatedNotification.geti18nProperties().getTitle(), modulePanel);
                } else if (navigatedNotification instanceof ApplicationArtifactNotification) {
                    modulePanel.setSelectedModuleByTitle(I18n.getInstance().getI18n("iss.healthEvent.moduleTitle"));
                }
            }
        });
    }

    @Override
    public NavigationObject getCurrentViewOnScreen() {
        // The stored navigation object carries no notification, so returning to this view keeps
        // the default tab selection instead of reapplying a notification.
        return new HealthSummaryPropertySheetNavObject(getFactoryName(), propertySheetDef, focusedObjects, null);
    }

    /**
     * Falls back to the health summary title only when the property sheet definition supplied
     * none.
     */
    protected void initTitle() {
        super.initTitle();
        if (title == null) {
            title = I18n.getInstance().getI18n("iss.properties.healthSummary.title");
        }
    }

    /**
     * Falls back to the large health summary icon only when the superclass set no icon.
     */
    protected void initIcon() {
        super.initIcon();
        if (icon == null) {
            icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_HEALTH_SUMMARY);
        }
    }
}
