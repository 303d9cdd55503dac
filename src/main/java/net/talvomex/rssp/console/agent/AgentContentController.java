/*
 * Builds the console tab that lists agents in a filterable, groupable grid table, and wires up its
 * column renderers, sort comparators, filter choices, context menus and property-sheet navigation.
 * The constructor configures the model, filters, renderers and actions, then restores a saved
 * view. refresh() loads rows in the background from the group broker according to the kind of node
 * being managed, and updateUI pushes them into the model and reapplies any pending selection
 * state. Selection helpers turn visual rows (through the grouping tree when columns are grouped)
 * into model entities, and menu builders and enablement checks call back into them. A map of
 * per-version document-type choices is shared between the display-policy menu and
 * getDocumentTypeMementoToDisplay.
 */
package net.talvomex.rssp.console.agent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.gui.grid.DefaultGroupCellRenderer;
import net.talvomex.gui.grid.DelegateToggableComparator;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.search.QuickSearch;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.export.ExportAction;
import net.talvomex.gui.table.filter.FilterComparisonStrategy;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterGridTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.jms.IssMessage;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.cml.LmiLinks;
import net.talvomex.rssp.console.AppBusinessModelContext;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.FocusedContext;
import net.talvomex.rssp.console.GridTableColumnChooserAction;
import net.talvomex.rssp.console.GridTableExportAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.LoadViewAction;
import net.talvomex.rssp.console.RefreshAction;
import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.console.SaveViewAction;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.ads.ADSEntityInfoActionFactory;
import net.talvomex.rssp.console.asset.AssetToGroupOrganizer;
import net.talvomex.rssp.console.asset.EntityTableTransferHandler;
import net.talvomex.rssp.console.asset.TitlePanel;
import net.talvomex.rssp.console.command.DownloadLogsAction;
import net.talvomex.rssp.console.command.EditAppliedRepositoryItemOnAgentAction;
import net.talvomex.rssp.console.command.EditKnownAccountsOnAgentAction;
import net.talvomex.rssp.console.command.ForceUpdateOnAgentAction;
import net.talvomex.rssp.console.command.LaunchEventViewerOnAgentAction;
import net.talvomex.rssp.console.command.LaunchLMIOnAgentAction;
import net.talvomex.rssp.console.command.SetAsPreferedAgentAction;
import net.talvomex.rssp.console.command.SetPolicyGroupOnAgentAction;
import net.talvomex.rssp.console.command.repository.ApplyPolicyToAgentCommandAction;
import net.talvomex.rssp.console.command.repository.ApplyResponseToAgentCommandAction;
import net.talvomex.rssp.console.command.repository.ApplyUserDefinedToAgentCommandAction;
import net.talvomex.rssp.console.command.scanning.ScanFromScannerCommandAction;
import net.talvomex.rssp.console.command.vpn.VPNMeshAction;
import net.talvomex.rssp.console.command.xpu.ApplyXPUFromTabAction;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.AgentCommandJobContext;
import net.talvomex.rssp.console.document.AgentPolicyActionContextStrategy;
import net.talvomex.rssp.console.document.VPNWizardAction;
import net.talvomex.rssp.console.document.WebProtectionWizardAction;
import net.talvomex.rssp.console.grouping.GotoGroupAction;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.grouping.UngroupedNode;
import net.talvomex.rssp.console.health.HealthSummaryPropertySheetNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.notification.HealthStatusCellRenderer;
import net.talvomex.rssp.console.properties.NavigateToPropertiesAction;
import net.talvomex.rssp.console.properties.PropertyContainerController;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.console.repository.PolicyRepositoryItemStrategy;
import net.talvomex.rssp.console.repository.ResponseRepositoryItemStrategy;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentDocumentTypeContainer;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DeviceDescriptor;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.XpuStatus;
import net.talvomex.rssp.entity.health.ComponentHealthStatusUpdate;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * One instance serves several roles at once: popup-menu listener for the table, property-sheet
 * provider, loader of filter choices, source of the agent selection and quick-search target, so
 * the framework calls into it from several directions.
 */
public class AgentContentController extends RightHandEntityContentController implements PopupMenuListener, PropertyContainerController, FilterEditorLoader, AgentSelectionContext, QuickSearch {

    /**
     * Orders the visible sensor roles in openFilterEditor before they become sensor-type filter
     * choices.
     */
    private static final Comparator ROLE_COMPARATOR = new RoleComparator();

    /**
     * Attribute name read from property-sheet and policy-sheet elements to find the class that
     * createNavObjects and getPolicyNavObjects instantiate by reflection.
     */
    public static final String NAV_CLASS = "navClass";
    /**
     * Last term given to setSearchTerm; null until the first quick search.
     */
    private String quickSearchTerm = null;

    /**
     * The filters are created empty in the constructor and only get their choices in
     * openFilterEditor, which refills them and their renderers each time the editor opens, so they
     * must stay fields.
     */
    MultiChoiceFilterUI sensorTypeFilter;
    MultiChoiceFilterUI componentTypeFilter;
    MultiChoiceFilterUI xpuStatusFilter;
    FixedValueCellRenderer sensorTypeFilterRenderer;
    FixedValueCellRenderer componentTypeFilterRenderer;
    FixedValueCellRenderer xpuStatusFilterRenderer;
    /**
     * Its choices are the site's ticket priorities, fetched in openFilterEditor; rows match by
     * maximum latency rather than by object identity.
     */
    private MultiChoiceFilterUI ticketFilter;

    private FixedValueCellRenderer ticketFilterRenderer;
    /**
     * Set at most once, in updateUI, while a site is current and the field is still null; nothing
     * in this class clears it.
     */
    Sensor collectorRole;

    /**
     * Guard that keeps a second background load of system components from starting while one is
     * running; asynchronouslyLoadSystemComponents sets it before dispatching and resets it in
     * updateUI.
     */
    private boolean asynchronouslyLoadingComponents = false;

    private TitlePanel titlePanel;
    private JPanel view;
    /**
     * Display choice per agent version and mode, written by the display-policy menu items and read
     * by getDocumentTypeMementoToDisplay; all agents sharing a version and mode share one choice,
     * and entries survive menu rebuilds.
     */
    private Map<AgentVersionAndMode, DocumentTypeMemento> documentTypesToDisplay = new HashMap<AgentVersionAndMode, DocumentTypeMemento>();
    /**
     * Both menus are single reused instances; each rebuild calls removeAll first so items from an
     * earlier selection never linger.
     */
    private JMenu displayPolicyMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.action.agent.displayPolicy"));
    private JMenu launchLMIMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.action.agent.launchLMI"));

    static Logger trace = Logger.getLogger(AgentContentController.class);

    /**
     * These keys name actions in the table's action map; popupMenuWillBecomeVisible and
     * populateActionMenu look the actions up by the same strings, so a key changed here must match
     * everywhere it is read.
     */
    public static final String DOWNLOAD_LOGS_ACTION = "iss.menu.action.agent.downloadLogs";
    public static final String SET_POLICY_GROUP_ACTION = "iss.menu.action.agent.setPolicyGroup";
    public static final String LAUNCH_LMI_ACTION = "iss.menu.action.agent.launchLMI";
    public static final String LAUNCH_EVENT_VIEWER_ACTION = "iss.menu.action.agent.launchEventViewer";
    public static final String EDIT_KNOWN_ACCOUNTS = "iss.menu.action.agent.editknownacct";
    public static final String EDIT_PROPERTIES_ACTION = "iss.menu.action.agent.editProperties";
    public static final String GOTO_GROUP_ACTION = "iss.menu.action.agent.gotoGroup";
    public static final String SET_AS_PREFERRED_AGENT_ACTION = "iss.menu.action.agent.setAsPreferred";
    public static final String SP_TYPE_KEY = "SiteManagement";

    /**
     * Order matters: the model and table must exist before comparators, filters and renderers are
     * attached by column index, and restoreCurrentView runs last so the saved view is applied to a
     * fully configured table.
     */
    public AgentContentController(String factoryName, TabContext context) {
        super(factoryName, context);
        // Header order fixes the model indexes used below: 0 Model, 1 SensorName, 2 Host, 3
        // Status, 4 Version, 5 AvailableUpdate, 6 ticket, 7 Policy, 8 Response, 9 LastContact, 10
        // GetPolicyFrom, 11 EventManager, 12 OnDemandStatus, 13 HealthStatus, 14 ComponentType, 15
        // Outbound, 16 Persistent.
        ArrayList columnList = new ArrayList();
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.Model"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.SensorName"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.Host"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.Status"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.Version"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.AvailableUpdate"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.highestPriorityTicket"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.Policy"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.Response"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.LastContact"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.GetPolicyFrom"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.EventManager"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.OnDemandStatus"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.HealthStatus"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.ComponentType"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.OutboundConnection"));
        columnList.add(I18n.getInstance().getI18n("iss.agent.column.PersistentConnection"));
        entityTableModel = new AgentEntityTableModel(columnList, false, this);
        // View directory comes from this config key with "config/agent" as the fallback; the load
        // and save view actions repeat the same lookup so they all point at one folder.
        File agent = getViewDirectory(context, "/iss/console/agent/view/@directory", "config/agent");
        table = createFilterGridTable(context, agent, entityTableModel, this, Collections.EMPTY_LIST);

        // add comparators for columns
        SortableTableColumn sensorModelTableColumn = ((FilterGridTable)table).getGridTable().getTheModel().convertModelIndexToTableColumn(0);
        // Columns are looked up by model index (7 Policy, 10 GetPolicyFrom), so the comparators
        // land on the right data even if a saved view later reorders columns.
        SortableTableColumn policyTableColumn = ((FilterGridTable)table).getGridTable().getTheModel().convertModelIndexToTableColumn(7);
        SortableTableColumn policyGroupTableColumn = ((FilterGridTable)table).getGridTable().getTheModel().convertModelIndexToTableColumn(10);

        // Each column's sort order is delegated to a specific comparator; the policy-group
        // renderer itself is passed as the comparator for column 10, and the policy comparator is
        // built around an AgentPolicyRenderer.
        sensorModelTableColumn.setDelegateComparator(new DelegateToggableComparator(new SensorModelColumnComparator(), sensorModelTableColumn, true));
        policyTableColumn.setDelegateComparator(new DelegateToggableComparator(new PolicyColumnComparator(new AgentPolicyRenderer(this)), policyTableColumn, true));
        policyGroupTableColumn.setDelegateComparator(new DelegateToggableComparator(new PolicyGroupRenderer(this), policyGroupTableColumn, true));

        FilterFactory filterFactory = context.getFilterFactory();
        GridTable gridTable = ((GridTable) table.getTable());
        // Group header rows show a RenderingValue's rendered text, a SensorInfo's sensor name, and
        // anything else through the default rendering.
        gridTable.setGroupCellRenderer(new DefaultGroupCellRenderer(gridTable) {

                public String renderValue(Object userObject) {
                    if (userObject instanceof RenderingValue) {
                        return((RenderingValue)userObject).renderValue().toString();
                    }else if(userObject instanceof SensorInfo){
                        return((SensorInfo)userObject).getSensorName();
                    }else{
                        return super.renderValue(userObject);
                    }
                }
        });

        // Rows and choices match by role id whichever side is which: a SensorInfo yields its
        // role's id, and any other value is cast to Sensor and yields getRoleId, so a row's
        // SensorInfo and a Sensor choice of the same role compare equal.
        sensorTypeFilter = filterFactory.createMultiChoice("sensorType", "iss.agent.column.Model", new FilterComparisonStrategy() {
            public Object getComparisonValue(Object obj) {
                if(obj instanceof SensorInfo){
                    return ((SensorInfo)obj).getRole().getId();
                }else{
                    return ((Sensor) obj).getRoleId();
                }
            }
        });

        sensorTypeFilterRenderer = new FixedValueCellRenderer();
        sensorTypeFilter.setCellRenderer(sensorTypeFilterRenderer);
        // Update-state comparison is handed to AgentXpuStatusComparisionStrategy; the matching
        // choices are the XpuStatus list built in openFilterEditor.
        xpuStatusFilter = filterFactory.createMultiChoice("xpuStatus", "iss.agent.column.AvailableUpdate", new AgentXpuStatusComparisionStrategy());
        xpuStatusFilterRenderer = new FixedValueCellRenderer();
        xpuStatusFilter.setCellRenderer(xpuStatusFilterRenderer);
        // Compared by toString, which matches the plain localized strings set as choices in
        // openFilterEditor.
        componentTypeFilter = filterFactory.createMultiChoice("componentType", "iss.agent.column.ComponentType", new FilterComparisonStrategy() {
            public Object getComparisonValue(Object obj) {
                return obj.toString();
            }
        });
        componentTypeFilterRenderer = new FixedValueCellRenderer();
        componentTypeFilter.setCellRenderer(componentTypeFilterRenderer);

        // Status choices are fixed here at construction, unlike the filters refilled in
        // openFilterEditor.
        MultiChoiceFilterUI statusFilter = getStatusFilter(filterFactory);

        // Priorities compare by maximum latency, so a row's priority and a choice fetched
        // separately still match when their latencies are equal; a value that is not a
        // TicketPriority fails the cast.
        ticketFilter = filterFactory.createMultiChoice("ticketPriority", "iss.agent.column.highestPriorityTicket", new FilterComparisonStrategy() {
            public Object getComparisonValue(Object obj) {
                TicketPriority priority = (TicketPriority)obj;
                return priority.getMaximumLatency();
            }
        });
        ticketFilterRenderer = new FixedValueCellRenderer();

        // Filter UIs are attached by model column index; columns 7, 8, 10, 11, 15 and 16 get no
        // filter.
        table.addFilterUI(0, sensorTypeFilter);
        table.addFilterUI(1, filterFactory.createRegularExpression("sensorName", "iss.agent.column.SensorName"));
        table.addFilterUI(2, filterFactory.createHost("host", "iss.agent.column.Host"));
        table.addFilterUI(3, statusFilter);
        table.addFilterUI(4, filterFactory.createRegularExpression("version", "iss.agent.column.Version"));
        table.addFilterUI(5, xpuStatusFilter);
        table.addFilterUI(6, ticketFilter);

        //need the correct date for the filter
        String dateFormat = context.getCurrentDateFormat();
        // The date filter takes the context's date format as it is at construction.
        table.addFilterUI(9, filterFactory.createDate("lastContact", "iss.agent.column.LastContact", dateFormat)); //$NON-NLS-1$ //$NON-NLS-2$

        table.addFilterUI(12, filterFactory.createRegularExpression("onDemandStatus", "iss.agent.column.OnDemandStatus"));
        table.addFilterUI(13, getHealthStatusFilter(filterFactory));
        table.addFilterUI(14, componentTypeFilter);
        // Enables dragging selected rows out of the table through EntityTableTransferHandler,
        // which receives this controller and the tab context.
        table.getTable().setTransferHandler(new EntityTableTransferHandler(this, context));
        table.getTable().setDragEnabled(true);

        // Renderers below are installed on the column model before restoreCurrentView loads any
        // saved state.
        TableColumnModel colModel = table.getColumnModel();
        DefaultTableCellRenderer hostRenderer = new RowHighlightCellRenderer();
        DefaultTableCellRenderer onDemandRender = new RowHighlightCellRenderer();

        // Every host cell carries the small host icon next to its text.
        hostRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));

        // getAgent maps a visual row to its entity: the filter table translates the row, a
        // negative result falls back to the raw row, and getFilteredRow then maps that to the
        // model; for example if row 3 translates to -1, row 3 itself is looked up.
        DefaultTableCellRenderer roleRenderer = new SensorModelRenderer() {
            public Agent getAgent(int row) {
                FilterGridTable filterTable = (FilterGridTable) getFilterTable();
                int translatedVisualRow = filterTable.translateVisualRow(row);
                if (translatedVisualRow < 0) translatedVisualRow = row;
                return (SensorInfo) entityTableModel.getEntity(entityTableModel.getFilteredRow(translatedVisualRow));
            }
        };

        DefaultTableCellRenderer policyGroupRenderer = new PolicyGroupRenderer(this);

        // Event-manager cells show the sensor name and the current site's role icon for a
        // SystemComponent value; any other value, such as a bare component id, renders with no
        // text and no icon.
        DefaultTableCellRenderer managerRenderer = new RowHighlightCellRenderer(){
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if(value != null && value instanceof SystemComponent){
                    SensorInfo sensorinfo = ((SystemComponent)value).getSensorInfo();
                    setText(sensorinfo.getSensorName());
                    setIcon(context.getRole(context.getCurrentSite(), sensorinfo.getRoleId().intValue()).getIcon());
                }else{
                    setText(null);
                    setIcon(null);
                }
                return this;
            }
        };

        // Columns 1, 3, 4, 5, 6, 8, 14, 15 and 16 keep the table's default renderers.
        colModel.getColumn(0).setCellRenderer(roleRenderer);
        colModel.getColumn(2).setCellRenderer(hostRenderer);
        colModel.getColumn(7).setCellRenderer(new AgentPolicyRenderer(this));
        colModel.getColumn(9).setCellRenderer(new RowHighlightDateCellRenderer(context));
        colModel.getColumn(10).setCellRenderer(policyGroupRenderer);
        colModel.getColumn(11).setCellRenderer(managerRenderer);

        colModel.getColumn(12).setCellRenderer(onDemandRender);
        colModel.getColumn(13).setCellRenderer(new HealthStatusCellRenderer());
        // The popup is rebuilt from scratch in popupMenuWillBecomeVisible each time it is about to
        // show.
        table.getTable().addPopupMenuListener(this);
        // Actions must be in the action map before any menu or toolbar looks them up by key.
        createActions();
        setCellSelectMode();

        // The title panel sits above the table and starts with the localized agent title until
        // restoreCurrentView replaces it with the view file's name.
        titlePanel = new TitlePanel(this, table, I18n.getInstance().getI18n("iss.console.agent.title"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AGENT));
        view = new JPanel(new BorderLayout());
        view.add(titlePanel, BorderLayout.NORTH);
        view.add(table, BorderLayout.CENTER);
        restoreCurrentView((FilterGridTable)table, "/iss/console/agent/view/@default");
    }

    /**
     * Shows only the view file's name, without its directory.
     */
    public void updateTitle(File viewFile) {
        titlePanel.setTitle(viewFile.getName());
    }

    /**
     * The config value at the given key is the file name inside the table's view directory; when
     * the key has no value the key string itself is used as the file name. The loaded file's name
     * then becomes the title.
     */
    private void restoreCurrentView(FilterGridTable table, String configConstant) {
        File view = table.getViewDirectory();
        String defaultFilename = context.getConfig(configConstant, configConstant);
        File viewFile = new File(view, defaultFilename);
        table.loadState(viewFile);
        updateTitle(viewFile);
    }

    /**
     * Choices are the sensor status strings sorted in place in natural string order; no comparison
     * strategy is given, so rows are compared with the filter's default.
     */
    private MultiChoiceFilterUI getStatusFilter(FilterFactory filterFactory) {
        MultiChoiceFilterUI statusFilter = filterFactory.createMultiChoice("status", "iss.agent.column.Status");
        String[] statuses = ComponentConstants.getSensorStatuses();
        Arrays.sort(statuses);
        for (int i = 0; i < statuses.length; i++) {
            String status = statuses[i];
            statusFilter.addChoice(status);
        }
        return statusFilter;
    }

    /**
     * Three fixed choices in the order Healthy, Degenerated, Unhealthy; row values are compared
     * through their toString.
     */
    private MultiChoiceFilterUI getHealthStatusFilter(FilterFactory filterFactory) {
        MultiChoiceFilterUI statusFilter = filterFactory.createMultiChoice("health status", "iss.agent.column.HealthStatus", new FilterComparisonStrategy(){
            public Object getComparisonValue(Object obj) {
                HealthStatusState healthStatus =(HealthStatusState)obj;
                return healthStatus.toString();
            }

        });
        statusFilter.addChoice(HealthStatusState.Healthy);
        statusFilter.addChoice(HealthStatusState.Degenerated);
        statusFilter.addChoice(HealthStatusState.Unhealthy);
        return statusFilter;
    }

    /**
     * Time-zone and time-format keys (matched ignoring case) reinstall the last-contact renderer;
     * gridline and font-size keys re-style the table; the max-row-count key re-registers the
     * status-bar monitor with the new limit; any other key is ignored.
     */
    public void configChanged(String key) {
        if(!key.equalsIgnoreCase("/iss/console/base/time/@zone") && !key.equalsIgnoreCase("/iss/console/base/time/@format")){//$NON-NLS-1$ //$NON-NLS-2$
            if(key.equals("/iss/console/base/tables/gridlines/@show")){ //$NON-NLS-1$
                updateTable(table.getTable(), context);
            }else if(key.equals("/iss/console/base/tables/gridlines/@color")){ //$NON-NLS-1$
                updateTable(table.getTable(), context);
            }else if (key.equals("/iss/console/base/tables/@fontSize")){ //$NON-NLS-1$
                updateTable(table.getTable(), context);
            }else if(key.equals("/iss/console/base/time/@format") || key.equals("/iss/console/base/time/@zone")){
                updateDateTableCellRenderers(table.getTable());
            }else if(key.equalsIgnoreCase("/iss/console/base/tables/@maxRowCount")){ //$NON-NLS-1$
                context.getStatusBar().monitorTable(table.getTable(), entityTableModel, getMaxRowCount().intValue());
            }
        }else{
            updateDateCellRenderer();
        }
    }

    /**
     * After the base update, re-registers the table and model with the status-bar monitor using
     * the current maximum row count.
     */
    public void updateStatusBar(){
        super.updateStatusBar();
        context.getStatusBar().monitorTable(table.getTable(), entityTableModel, getMaxRowCount().intValue());
    }

    /**
     * Registers every action under a string key in the table's action map; menu builders fetch
     * them back by those keys, so an action missing here shows up as a null menu entry there.
     */
    private void createActions() {
        table.getActionMap().put("iss.menu.object.properties", new NavigateToPropertiesAction("iss.menu.object.properties", context, this));
        table.getActionMap().put("iss.menu.action.policy", new NavigateToAgentPolicyAction("iss.menu.action.policy", context, this));
        table.getActionMap().put("iss.menu.view.refresh", new RefreshAction(context, createAsynchronousCall()));
        table.getActionMap().put("iss.menu.edit.delete", new DeleteSoftwareAction(context, this));
        table.getActionMap().put(DOWNLOAD_LOGS_ACTION, new DownloadLogsAction(context, this));
        table.getActionMap().put("iss.menu.action.agent.assignEventCollector", new AssignECAction(context, this, 8));
        table.getActionMap().put("iss.menu.action.agent.reAssignEventCollector", new ReAssignECAction(context, this));
        table.getActionMap().put("iss.menu.action.start", new StartCommandFromTabAction(context, this, "iss.menu.action.start"));
        table.getActionMap().put("iss.menu.action.stop", new StopCommandFromTabAction(context, this, "iss.menu.action.stop"));
        table.getActionMap().put("iss.menu.action.restart", new RestartCommandFromTabAction(context, this, "iss.menu.action.restart"));
        table.getActionMap().put("iss.menu.action.removeLastXpu", new UninstallXPUFromTabAction(context, this));
        table.getActionMap().put("iss.menu.action.applyXpu", new ApplyXPUFromTabAction(context, this));
        table.getActionMap().put("iss.menu.action.applyPolicy", new ApplyPolicyToAgentCommandAction(context, this));
        table.getActionMap().put("iss.menu.action.applyResponse", new ApplyResponseToAgentCommandAction(context, this));
        table.getActionMap().put("iss.menu.action.forceUpdate", new ForceUpdateOnAgentAction(context, this));
        table.getActionMap().put("iss.menu.action.applyUserDefined", new ApplyUserDefinedToAgentCommandAction(context, this));
        table.getActionMap().put("iss.menu.action.vpnWizard", new VPNWizardAction("iss.menu.action.vpnWizard", context, new AgentPolicyActionContextStrategy(this, "iss.menu.action.vpnWizard")));
        table.getActionMap().put("iss.menu.action.webProtectionWizard", new WebProtectionWizardAction("iss.menu.action.webProtectionWizard", context, new AgentPolicyActionContextStrategy(this, "iss.menu.action.webProtectionWizard")));
        table.getActionMap().put("iss.menu.object.new.ticket", new AgentViewCreateTicketAction("iss.menu.action.createTicket", context, this));
        table.getActionMap().put("iss.menu.action.listTickets", new AgentViewListTicketAction("iss.menu.action.listTickets", context, this));

        // Move and copy use the same organizer class and differ only in label and the boolean
        // flag.
        Action moveToGroup = new AssetToGroupOrganizer(I18n.getInstance().getI18n("iss.menu.edit.moveToGroup"), context, this, true);
        Action copyToGroup = new AssetToGroupOrganizer(I18n.getInstance().getI18n("iss.menu.edit.copyToGroup"), context, this, false);
        table.getActionMap().put("iss.menu.edit.moveToGroup", moveToGroup);
        table.getActionMap().put("iss.menu.edit.copyToGroup", copyToGroup);
        table.getActionMap().put("iss.menu.action.scan", new ScanFromScannerCommandAction(context, this));
        table.getActionMap().put(SET_POLICY_GROUP_ACTION, new SetPolicyGroupOnAgentAction(context, this));
        table.getActionMap().put(LAUNCH_LMI_ACTION, new LaunchLMIOnAgentAction(context, this));
        table.getActionMap().put(LAUNCH_EVENT_VIEWER_ACTION, new LaunchEventViewerOnAgentAction(context, this));
        table.getActionMap().put(EDIT_KNOWN_ACCOUNTS, new EditKnownAccountsOnAgentAction(context, this));
        // The goto-group and find keys get instances from the same factory, told apart by the name
        // they are given.
        table.getActionMap().put(GOTO_GROUP_ACTION, GotoGroupAction.getInstance(GOTO_GROUP_ACTION, context, this));
        table.getActionMap().put(SET_AS_PREFERRED_AGENT_ACTION, new SetAsPreferedAgentAction(context, this));
        table.getActionMap().put("iss.menu.edit.find", GotoGroupAction.getInstance("iss.menu.edit.find", context, this));
        // The applied-policy and applied-response editors share one action class and differ by
        // label, icon and repository-item strategy.
        table.getActionMap().put("iss.menu.action.agent.editAppliedPolicy", new EditAppliedRepositoryItemOnAgentAction(context, this, "iss.menu.action.agent.editAppliedPolicy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EDIT_POLICY), new PolicyRepositoryItemStrategy(null)));
        table.getActionMap().put("iss.menu.action.agent.editAppliedResponse", new EditAppliedRepositoryItemOnAgentAction(context, this, "iss.menu.action.agent.editAppliedResponse", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOCK_OWNER), new ResponseRepositoryItemStrategy(null)));
        table.getActionMap().put("iss.menu.action.agent.vpnMesh", new VPNMeshAction(context,this, "iss.menu.action.agent.vpnMesh"));
        table.getActionMap().put("iss.menu.action.ods.enable", new EnableOnDemandServiceAction("iss.menu.action.ods.enable",context,this));
        table.getActionMap().put("iss.menu.action.ods.disable",new DisableOnDemandServiceAction("iss.menu.action.ods.disable", context, this));
        // Load and save view repeat the constructor's directory lookup so both work in the folder
        // the view was restored from.
        table.getActionMap().put("iss.menu.view.loadView", new LoadViewAction(table, this, getViewDirectory(context, "/iss/console/agent/view/@directory", "config/agent")));
        table.getActionMap().put("iss.menu.view.saveView", new SaveViewAction(table, this, getViewDirectory(context, "/iss/console/agent/view/@directory", "config/agent")));
        // Aliases actions the grid table already registers as GroupByAction and ResetGroupsAction;
        // under Swing's ActionMap rules a null value here removes the alias key instead of storing
        // it.
        table.getActionMap().put("iss.menu.view.groupBy", table.getActionMap().get("GroupByAction"));
        table.getActionMap().put("iss.menu.view.clearGroupings", table.getActionMap().get("ResetGroupsAction"));
        // Both connection settings use AdjustOptionFlagAction and differ only in label key and the
        // OptionFlag they change.
        table.getActionMap().put("iss.menu.action.agent.outboundconnection.configure", new AdjustOptionFlagAction(context, this, "iss.menu.action.agent.outboundconnection.configure", OptionFlag.FLAG_SITE_INIT_CONNECTION));
        table.getActionMap().put("iss.menu.action.agent.persistentconnection.configure",new AdjustOptionFlagAction(context, this, "iss.menu.action.agent.persistentconnection.configure", OptionFlag.FLAG_PERSISTENT_CONNECTION));
        // The column chooser is reachable under two keys.
        table.getActionMap().put("addRemoveColumn", new GridTableColumnChooserAction(I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns"), table, this));
        table.getActionMap().put("iss.menu.view.addRemoveColumns", new GridTableColumnChooserAction(I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns"), table, this));

        // Create the menu action to be added to the right click popup menu
        ExportAction gridTableExportAction = new GridTableExportAction(I18n.getInstance().getI18n("iss.menu.view.export"), this);
        // The export action is installed on the inner JTable's action map, which is where
        // popupMenuWillBecomeVisible reads it from rather than from the wrapper's map.
        updateExportAction(gridTableExportAction, table.getTable(), "iss.menu.view.export", null);
    }

    public JComponent getView() {
        return view;
    }

    /**
     * Finds the column whose header equals the localized Last Contact text and gives it a fresh
     * date renderer so a changed time format or zone takes effect; it stops at the first match and
     * does nothing when the table is null or no header matches.
     */
    private void updateDateCellRenderer(){
        if(table != null){
            int size = table.getColumnModel().getColumnCount();
            for(int i=0; i<size; i++){
                TableColumn column = table.getColumnModel().getColumn(i);
                if(column.getHeaderValue().toString().equals(I18n.getInstance().getI18n(I18n.getInstance().getI18n("iss.agent.column.LastContact")))){
                    RowHighlightDateCellRenderer renderer = new RowHighlightDateCellRenderer(context);
                    column.setCellRenderer(renderer);
                    return;
                }
            }
        }
    }

    /**
     * Loads only when READ_GROUP is granted on the managed node; otherwise an access-denied
     * message names MANAGE_UNGROUPED for ungrouped and site-range nodes and READ_GROUP for the
     * rest, and the table keeps its earlier rows.
     */
    public void refresh() {
        if (context.isPermissionGranted(PermissionUtil.READ_GROUP, currentManagedObject)) {
            context.executeAsynchronous(createAsynchronousCall());
        } else if (currentManagedObject instanceof UngroupedNode || currentManagedObject instanceof SiteRangeNode) {
            context.showAccessDenied(PermissionUtil.MANAGE_UNGROUPED);
        } else {
            context.showAccessDenied(PermissionUtil.READ_GROUP);
        }
    }

    /**
     * execute picks the broker query by node type: a group node fetches its software up to the row
     * limit, recursing into subgroups when recursion is on; a site range fetches its software up
     * to the limit; a site node fetches all system components with no limit; any other node yields
     * null.
     */
    private AsynchronousCall createAsynchronousCall() {
        return new AsynchronousCall() {
          public Object execute() throws Exception {
              Integer maxRows = getMaxRowCount();
              GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class, true);
              if (currentManagedObject instanceof GroupNode) {
                  return broker.getAllSoftwareFor(((GroupNode) currentManagedObject).getGroup(), isRecursionOn() ? Boolean.TRUE : Boolean.FALSE, maxRows);
              } else if (currentManagedObject instanceof SiteRangeNode) {
                  return broker.getAllSoftwareFor((SiteRangeItem) ((SiteRangeNode) currentManagedObject).getUserObject(), maxRows);
              } else if (currentManagedObject instanceof SiteNode) {
                  return broker.getAllSystemComponents();
              }
              return null;
            }

            public void updateUI(Object result) {
                // A query-result wrapper fills the model through setCollection and a plain List
                // through setList; null or any other result leaves the model untouched while the
                // steps below still run.
                if (result != null && result instanceof AssetOrSensorQueryResult) {
                    AssetOrSensorQueryResult queryResult = (AssetOrSensorQueryResult)result;
                    Collection sensorInfos = queryResult.getCollectionResult();
                    entityTableModel.setCollection(sensorInfos);
                } else if (result != null && result instanceof List) {
                    entityTableModel.setList((List)result);
                }

                // Reapplies the selection captured by setViewStateFrom once rows exist, then
                // clears it so later refreshes do not reselect the same rows.
                getFilterTable().selectRowsAndColumnsFromFilterTableViewState(state);
                state = null; //null it out after it gets selected
                SiteMemento memento = context.getCurrentSite();
                // The collector role is looked up only once per controller, and only while a site
                // is current.
                if(memento != null && collectorRole == null){
                    collectorRole = context.sensorWithConfigurableResourceList(memento);
                }
            }

            // Failures are shown to the user and the model keeps its previous rows.
            public void onException(Throwable e) {
                context.showError(e);
            }

        };
    }

    public void clear(){
        entityTableModel.clear();
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any case, so the default "true" enables
     * updates and a value such as "yes" disables them.
     */
    public boolean updateOnGroupChange() {
        return Boolean.parseBoolean(context.getConfig("/iss/console/agent/updateContent/@groupChange", "true"));
    }

    public String getViewFactoryName() {
       return getFactoryName();
    }

    /**
     * Restores the table state now and also keeps it in state, because a refresh replacing the
     * rows would lose the selection until updateUI reapplies it.
     */
    public void setViewStateFrom(NavigationObject obj) {
        AgentNavObject nav = (AgentNavObject)obj;
        table.restoreState(nav.getState());
        state = nav.getState();
        titlePanel.setTitle(nav.getViewTitle());
    }

    /**
     * Captures factory name, table state and title so setViewStateFrom can later rebuild the same
     * screen from the navigation object.
     */
    public NavigationObject getCurrentViewOnScreen() {
        return new AgentNavObject(getFactoryName(), table.getState(), titlePanel.getViewTitle());
    }

    /**
     * Builds the Action menu: an edit submenu, then the LMI submenu, event viewer, log download,
     * ticket list, display-policy submenu and preferred-agent action. The LMI and display-policy
     * submenus are rebuilt from the current selection on every call; returning true tells the
     * caller items were added.
     */
    public boolean populateActionMenu(JMenu actionMenu) {
        String menuKey = "iss.menu.action.agent.edit";
        JMenu editMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(menuKey));
        editMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        // The applied-policy and applied-response entries come from the context's actions here,
        // while the popup takes them from the table's action map.
        editMenu.add(context.getAction("iss.menu.action.agent.editAppliedPolicy"));
        editMenu.add(context.getAction("iss.menu.action.agent.editAppliedResponse"));
        editMenu.add(table.getActionMap().get(EDIT_KNOWN_ACCOUNTS));
        actionMenu.add(editMenu);
        actionMenu.addSeparator();
        actionMenu.add(createLaunchLMIMenu(this));
        actionMenu.add(table.getActionMap().get(LAUNCH_EVENT_VIEWER_ACTION));
        actionMenu.add(table.getActionMap().get(DOWNLOAD_LOGS_ACTION));
        actionMenu.add(context.getAction("iss.menu.action.listTickets"));
        actionMenu.add(getDisplayPolicyMenu());
        actionMenu.add(table.getActionMap().get(SET_AS_PREFERRED_AGENT_ACTION));
        return true;
    }

    /**
     * Adds a separator, then the edit-policy, new-ticket and list-tickets actions, all taken from
     * the context.
     */
    public void populateToolbar(ViewToolBar viewSpecificToolbar) {
        viewSpecificToolbar.addSeparator();
        viewSpecificToolbar.add(context, context.getAction("iss.menu.action.agent.editAppliedPolicy"));
        viewSpecificToolbar.add(context, context.getAction("iss.menu.object.new.ticket"));
        viewSpecificToolbar.add(context, context.getAction("iss.menu.action.listTickets"));
    }

    /**
     * Because the popup is reused, every showing starts with removeAll and rebuilds all items and
     * submenus, so selection-dependent submenus always reflect the rows currently selected.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JPopupMenu menu = (JPopupMenu)e.getSource();

        menu.removeAll();
        DeleteSoftwareAction deleteAction = (DeleteSoftwareAction)table.getActionMap().get("iss.menu.edit.delete");
        // The delete action is enabled each time the popup opens, whatever the selection.
        deleteAction.setEnabled(true);
        menu.add(deleteAction);

        // adding edit menu actions
        String menuKey = "iss.menu.action.agent.edit";
        JMenu editMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(menuKey));
        editMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        editMenu.add(table.getActionMap().get("iss.menu.action.agent.editAppliedPolicy"));
        editMenu.add(table.getActionMap().get("iss.menu.action.agent.editAppliedResponse"));
        editMenu.add(table.getActionMap().get(EDIT_KNOWN_ACCOUNTS));
        menu.add(editMenu);

        menu.addSeparator();
        // Export is read from the inner table's map, where createActions installed it through
        // updateExportAction.
        menu.add(table.getTable().getActionMap().get("iss.menu.view.export"));
        menu.addSeparator();
        menu.add(createLaunchLMIMenu(this));
        menu.add(table.getActionMap().get(LAUNCH_EVENT_VIEWER_ACTION));        
        menu.add(table.getActionMap().get(DOWNLOAD_LOGS_ACTION));
        menu.add(table.getActionMap().get(GOTO_GROUP_ACTION));
        menu.addSeparator();
        menu.add(table.getActionMap().get("iss.menu.action.start"));
        menu.add(table.getActionMap().get("iss.menu.action.stop"));
        menu.add(table.getActionMap().get("iss.menu.action.restart"));
        menu.add(table.getActionMap().get("iss.menu.action.forceUpdate"));
        menu.addSeparator();

        menu.add(table.getActionMap().get("iss.menu.action.scan"));
        menu.addSeparator();
        menu.add(ADSEntityInfoActionFactory.getEntityInfoMenu(this));
        menu.addSeparator();
        menu.add(table.getActionMap().get("iss.menu.action.policy"));
        menuKey = "iss.menu.action.agent.apply";
        JMenu applyMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(menuKey));
        applyMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        applyMenu.add(table.getActionMap().get("iss.menu.action.applyPolicy"));
        applyMenu.add(table.getActionMap().get("iss.menu.action.applyResponse"));
        applyMenu.add(table.getActionMap().get("iss.menu.action.applyUserDefined"));
        menu.add(applyMenu);

        // adding agents specific menu actions
        menuKey = "iss.menu.action.agent.updates";
        JMenu updatesMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(menuKey));
        updatesMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        updatesMenu.add(table.getActionMap().get("iss.menu.action.applyXpu"));
        updatesMenu.add(table.getActionMap().get("iss.menu.action.removeLastXpu"));
        menu.add(updatesMenu);
        menu.addSeparator();

        //*************** adding ODS menu actions *********************
        menuKey = "iss.menu.action.agent.ods";
        JMenu odsMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(menuKey));
        odsMenu.setMnemonic(AppMenuBar.getMnemonic(menuKey));
        odsMenu.add(table.getActionMap().get("iss.menu.action.ods.enable"));
        odsMenu.add(table.getActionMap().get("iss.menu.action.ods.disable"));
        menu.add(odsMenu);
        menu.addSeparator();

        //******************add ticketing menu actions ****************
        menu.add(table.getActionMap().get("iss.menu.object.new.ticket"));
        menu.add(table.getActionMap().get("iss.menu.action.listTickets"));

        menu.add(getDisplayPolicyMenu());
        menu.add(table.getActionMap().get(SET_AS_PREFERRED_AGENT_ACTION));
        menu.addSeparator();

        menu.add(table.getActionMap().get("iss.menu.object.properties"));

        // Called after all items are added so the context can attach descriptions to the complete
        // menu.
        context.showActionDescriptionsFor(menu);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

    }

    public void popupMenuCanceled(PopupMenuEvent e) {

    }

    /**
     * The reused menu is cleared and disabled, then enabled only when exactly one agent is
     * selected, the launch action applies to its type and policy bytes for the LMI links document
     * exist. It gets one default item first, then one per link URI; for two URIs that is three
     * items. Any failure is logged, and items already added may remain while the menu stays
     * disabled.
     */
    private JMenuItem createLaunchLMIMenu(AgentContentController controller){
        launchLMIMenu.removeAll();
        launchLMIMenu.setEnabled(false);
        List sensorInfos = getSelectedSensorInfo();
        if(sensorInfos.size()==1 && controller.shouldEnableAction(LAUNCH_LMI_ACTION)){
            SensorInfo sensorInfo = ((SensorInfo)sensorInfos.get(0));
            Properties i18n = sensorInfo.getSensorType().getI18nBundle();
            String namespace = "http://www.talvomex.net/cml/CommonDocuments/LmiLinks";
            // Identifies the LMI links document type, version "1.0", for which getPolicyBytes
            // loads the agent's policy content.
            DocumentTypeMemento memento = new DocumentTypeMemento(namespace,"1.0");

            try {
                byte[] xml = controller.getPolicyBytes(sensorInfo, memento);
                if (xml != null) {
                    launchLMIMenu.add(createLaunchLMIMenuItem(controller,null, i18n));

                    LmiLinks lmiLinks = new LmiLinks(xml);
                    for(String uri: lmiLinks.getLmiLinkURIs()){
                        launchLMIMenu.add(createLaunchLMIMenuItem(controller, uri, i18n));
                    }
                    launchLMIMenu.setEnabled(true);
                }else{
                    launchLMIMenu.setEnabled(false);
                }            
            } catch (Exception e) {
                trace.error(e,e);
            }
        }
        return launchLMIMenu;
    }

    /**
     * A null URI gives the default localized label; otherwise the label comes from the sensor
     * type's bundle under the URI plus ".LABEL", falling back to that key itself, so URI "a" with
     * no entry is labelled "a.LABEL".
     */
    private JMenuItem createLaunchLMIMenuItem(AgentContentController controller, String uri, Properties i18n){
        String labelDefault = I18n.getInstance().getI18n("iss.menu.action.agent.launchLMI.default");
        String key = uri + ".LABEL";
        String label = (uri == null) ? labelDefault : i18n.getProperty(key, key);
        Action action =  new LaunchLMIOnAgentAction(context, controller, uri, label);
        return new JMenuItem(action);
    }

    /**
     * The reused menu is cleared and disabled; with no current site it is returned empty. With
     * exactly one agent selected it gets one exclusive check item per visible document type, and
     * clicking an item records that type for the agent's version and mode in
     * documentTypesToDisplay.
     */
    private JMenu getDisplayPolicyMenu(){
        displayPolicyMenu.removeAll();
        displayPolicyMenu.setEnabled(false);

        if(context.getCurrentSite() == null){
            return displayPolicyMenu;
        }
        List sensorInfos = getSelectedSensorInfo();
        if(sensorInfos.size()==1){
            final SensorInfo sensorInfo = ((SensorInfo)sensorInfos.get(0));
            ButtonGroup buttonGroup = new ButtonGroup();
            Map<DocumentTypeMemento,JCheckBoxMenuItem> docTypeMementoToMenuItemMap = new HashMap<DocumentTypeMemento,JCheckBoxMenuItem>() ;

            List<DocumentType> docTypes = getDocumentTypesOrderByLabel(sensorInfo);
            for(final DocumentType documentType: docTypes){

                String label = documentType.getDocumentLabel();
                Icon icon = documentType.getIcon(context.getSiteProtectorRepository().getCmlRepository());
                JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(new AbstractAction(label, icon) {
                    public void actionPerformed(ActionEvent e) {
                        documentTypesToDisplay.put(sensorInfo.getAgentVersionAndMode(), documentType.getTypeMemento());
                    }
                });
                
                menuItem.setModel(new JToggleButton.ToggleButtonModel());
                docTypeMementoToMenuItemMap.put(documentType.getTypeMemento(), menuItem);

                // The item matching the stored choice for this version and mode starts selected;
                // with no stored choice nothing is selected yet.
                DocumentTypeMemento displayMemento = getDocumentTypeMementoToDisplay(sensorInfo.getAgentVersionAndMode());
                if(displayMemento != null){
                    if(displayMemento.equals(documentType.getTypeMemento())){
                        menuItem.getModel().setSelected(true);
                    }
                }
                // The button group keeps at most one document type selected at a time.
                buttonGroup.add(menuItem);
                displayPolicyMenu.add(menuItem);
                displayPolicyMenu.setEnabled(true);
            }
            // With no stored choice, the item for the device descriptor's default display memento
            // for this version and model description is selected if present; this default is not
            // written to documentTypesToDisplay, so getDocumentTypeMementoToDisplay still returns
            // null until the user picks.
            if(buttonGroup.getSelection()==null){
                //create a semblance of a default
                AgentDocumentTypeContainer docTypeContainer = ((Sensor)sensorInfo.getRole()).getDocumentTypeContainer();
                DeviceDescriptor deviceDesc = docTypeContainer.getDeviceDescriptor(sensorInfo.getVersion());
                if (deviceDesc != null) {
                    DocumentTypeMemento docTypeMemento = deviceDesc.getDefaultDisplayMemento(sensorInfo.getModelDescription());
                    if (docTypeMemento != null) {
                        JCheckBoxMenuItem checkBoxMenuItem = docTypeMementoToMenuItemMap.get(docTypeMemento);
                        if(checkBoxMenuItem != null){
                            checkBoxMenuItem.getModel().setSelected(true);
                        }
                    }
                }
            }
        }
        return displayPolicyMenu;
    }

    /**
     * Returns an empty list when the agent has no version and mode; otherwise sorts the visible
     * document types in place using DocumentType's natural ordering.
     */
    private List<DocumentType> getDocumentTypesOrderByLabel(SensorInfo sensorInfo) {
        AgentVersionAndMode agentVersionAndMode = sensorInfo.getAgentVersionAndMode();
        if (agentVersionAndMode == null) {
            return Collections.EMPTY_LIST;
        } else {
            List<DocumentType> docTypes = agentVersionAndMode.getVisibleDocumentTypes(getContext());
            Collections.sort(docTypes);
            return docTypes;
        }
    }

    // ********** PropertyContainerController methods *****************

    public List getPropertySheetNavObjects() {
        List selectedAgents = getSelectedSensorInfo();
        List propertySheetNavObjects = null;
        for (Iterator it = selectedAgents.iterator(); it.hasNext();) {
            SensorInfo agent = (SensorInfo) it.next();
            List agentPSNavObjects = getPropertySheetNavObjectsForAgent(agent, selectedAgents);
            if (propertySheetNavObjects == null) {
                propertySheetNavObjects = new ArrayList();
                propertySheetNavObjects.addAll(agentPSNavObjects);
            } else {
                // Only provide sheets that are created for all objects.
                propertySheetNavObjects.retainAll(agentPSNavObjects);
            }
            if (propertySheetNavObjects.isEmpty()) {
                break;
            }
        }

        // Special Agent Command Job property sheet
        propertySheetNavObjects.add(new CommandJobPropertySheetNavObject(getFactoryName(), null, selectedAgents, new AgentCommandJobContext(selectedAgents), null));

        return propertySheetNavObjects;
    }

    /**
     * Method for getting the focused context in the tab
     * @return The focused context, this will include the content objects and their types
     */
    public FocusedContext getFocusedContext() {
        // Both the name and the type name are recomputed from the current selection on each call.
        return new FocusedContext(getFocusedObjectName(), getFocusedObjectTypeName());
    }


    /**
     * Puts the health summary sheet first, then the reflective sheets from the agent's
     * property-sheet elements; on any exception the error is shown and an empty list is returned,
     * which empties the intersection in getPropertySheetNavObjects.
     */
    private List getPropertySheetNavObjectsForAgent(SensorInfo agent, List selectedAgents) {
        try {
            List propertySheetElements = agent.getPropertySheetElements();
            List navObjects = new ArrayList();
            // Add health summary property page
            navObjects.add(new HealthSummaryPropertySheetNavObject(getFactoryName(), null, selectedAgents, null));
            navObjects.addAll(createNavObjects(selectedAgents, propertySheetElements, NAV_CLASS, getFactoryName()));
            return navObjects;
        } catch (Exception e) {
            context.showError(e.getMessage(), e);
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * For each element, the class named by the given attribute is loaded and its (String, Element,
     * List) constructor is called with the factory name, the element and the selected agents; any
     * reflection failure is thrown to the caller, so no partial list is returned.
     */
    public static List createNavObjects(List selectedAgents, List propertySheetElements, String navObjectClassAttribute, String factoryName) throws NoSuchMethodException, ClassNotFoundException, IllegalAccessException, InvocationTargetException, InstantiationException {
        List propertySheetNavObjects = new ArrayList(propertySheetElements.size());

        for (Iterator it = propertySheetElements.iterator(); it.hasNext();) {
            Element propertySheetElement = (Element) it.next();
            Class navObjectClass = Class.forName(propertySheetElement.getAttributeValue(navObjectClassAttribute));
            Constructor constructor = navObjectClass.getConstructor(new Class[]{String.class, Element.class, List.class});
            propertySheetNavObjects.add(constructor.newInstance(new Object[]{factoryName, propertySheetElement, selectedAgents}));
        }
        return propertySheetNavObjects;
    }

    /**
     * Same reflective pattern as createNavObjects, but the elements come from the agent's role's
     * policy sheets and the constructor takes (String, Element, SensorInfo).
     */
    public List getPolicyNavObjects(SensorInfo agent, String factoryName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException, ClassNotFoundException {
        Collection policySheetElements = ((Sensor) agent.getRole()).getPolicySheetElements();
        List policySheetNavObjects = new ArrayList(policySheetElements.size());
        for (Iterator it = policySheetElements.iterator(); it.hasNext();) {
            Element policySheetElement = (Element) it.next();
            Class navObjectClass = Class.forName(policySheetElement.getAttributeValue(NAV_CLASS));
            Constructor constructor = navObjectClass.getConstructor(new Class[]{String.class, Element.class, SensorInfo.class});
            policySheetNavObjects.add(constructor.newInstance(new Object[]{factoryName, policySheetElement, agent}));
        }
        return policySheetNavObjects;
    }

    /**
     * No selection gives null; one agent gives the localized pattern filled with its sensor name
     * and best host name; several give the count-based multi-agent text.
     */
    public String getFocusedObjectName() {
       List selectedAgents = getSelectedSensorInfo();
       if (selectedAgents.size() == 0) {
         return null;
       } else if(selectedAgents.size() == 1) {
         SensorInfo info = (SensorInfo) selectedAgents.get(0);
         final String MSG_FORMAT = I18n.getInstance().getI18n("iss.properties.singleagent.format");
         return MessageFormat.format(MSG_FORMAT, new Object[]{info.getSensorName(), info.getBestHostName()});
       } else {
         return getMultipleAgentString(selectedAgents);
       }
    }

    /**
     * One agent gives its type's text; several give the same multi-agent text used by
     * getFocusedObjectName; none gives null.
     */
    public String getFocusedObjectTypeName() {
       List selectedAgents = getSelectedSensorInfo();
       Sensor agentType = getAgentType(selectedAgents);
      // get the type to render out the selected items
       if(selectedAgents.size() == 1){
           return agentType.toString();
       } else if (selectedAgents.size() > 1) {
           return getMultipleAgentString(selectedAgents);
       }else{
            return null;
       }
    }

    /**
     * A null, zero or negative id returns null without touching the cache; a cached id returns its
     * SystemComponent. For an uncached id the site's cache is seeded with an empty list before the
     * background load starts.
     */
    public Object getSensorById(Integer componentID) {
        SystemComponent systemComponent = null;
        if (componentID != null && componentID.intValue() > 0) {
            // The id itself is returned while the system components are not cached yet; they are
            // loaded asynchronously, cached and the table repainted afterwards.
            AppBusinessModelContext bizModel = context.getAppBusinessModel();
            SiteMemento siteMemento = context.getCurrentSite();
            if (!bizModel.isEventManagerCached(siteMemento, componentID)) {
                bizModel.cacheSystemComponents(siteMemento, new ArrayList());
                asynchronouslyLoadSystemComponents();
                return componentID;
            }
            systemComponent = bizModel.getCachedEventManager(siteMemento,componentID);
        }
        return systemComponent;
    }

    /**
     * The site is captured before dispatch, so results are cached under the site that was current
     * when the load began; repainting afterwards lets renderers ask for the now-cached components.
     */
    private void asynchronouslyLoadSystemComponents(){
        if(!asynchronouslyLoadingComponents){
            System.out.println("AgentContentController.asynchronouslyLoadSystemComponents");
            asynchronouslyLoadingComponents = true; // NO concurrency issue on this instance
            final SiteMemento memento = context.getCurrentSite();
            context.executeAsynchronous(new AsynchronousCall() {
                public Object execute() throws Exception {
                    return getAllSystemComponents();
                }

                public void updateUI(Object result) {
                    if(result!=null) {
                        context.getAppBusinessModel().cacheSystemComponents(memento, (List)result);
                    }
                    table.repaint();
                    asynchronouslyLoadingComponents = false;
                }

                public void onException(Throwable e) {
                    trace.error("getECSensorById, failed to retrieve ec roles from the system, error: " + e.getMessage());
                }
            });
        }
    } // end asynchronouslyLoadSystemComponents

    /**
     * Fetches every system component through the group broker; a ServiceException propagates to
     * the asynchronous call's onException.
     */
    private List getAllSystemComponents() throws ServiceException {
        GroupBroker gpBroker = (GroupBroker) context.getRemoteObject(GroupBroker.class, false);
        return gpBroker.getAllSystemComponents();
    }

    /**
     * When all selected agents share one type the message carries the count and that type, for
     * example three agents of one type give count 3 and the type; mixed types give the count
     * alone.
     */
    private String getMultipleAgentString(List selectedAgents) {
       Sensor agentType = getAgentType(selectedAgents);
        if (agentType != null) {
            return I18n.getInstance().getI18n("iss.properties.multipleAgentsOfSameType", new Integer(selectedAgents.size()), agentType);
        } else {
            return I18n.getInstance().getI18n("iss.properties.multipleAgents", new Object[]{new Integer(selectedAgents.size())});
        }
    }

    /**
     * Returns the first agent's role if every later role equals it, null as soon as one differs,
     * and null for an empty list.
     */
    private Sensor getAgentType(List agents) {
        Sensor agentType = null;
        for (Iterator it = agents.iterator(); it.hasNext();) {
          SensorInfo sensorInfo = (SensorInfo) it.next();
          if (agentType == null) {
            agentType = (Sensor) sensorInfo.getRole();
          } else if (!agentType.equals(sensorInfo.getRole())) {
            return null;
          }
        }
        return agentType;
    }

    // returns a list of SensorInfo
    public List getSelectedSensorInfo() {
        int[] rows = table.getSelectedRows();
        List sensorInfoList = new ArrayList(rows.length);

      List<TreePath> selectionPaths = new ArrayList<TreePath>();
      GridTable gridTable = (GridTable)table.getTable();

      // if there are any groups
      if (gridTable.getGridTableModel().getGroupedColumns().size() > 0) {
          TreePath[] selectionArray = gridTable.getTree().getSelectionPaths();

          if (selectionArray != null) {
              selectionPaths.addAll(Arrays.asList(selectionArray));

              // for each selected path
              for (TreePath selectionPath : selectionPaths) {
                  // if the parent path is not selected, go with it
                  if (!gridTable.getTree().isPathSelected(selectionPath.getParentPath())) {
                      // get row of the selection path
                      int visualRow = gridTable.getTree().getRowForPath(selectionPath);
                      // get model row(s) for the selected row
                      int[] modelRows = gridTable.getModelRow(visualRow);
                      for (int modelRow : modelRows) {
                          sensorInfoList.add(entityTableModel.getEntity(entityTableModel.getFilteredRow(modelRow)));
                      }
                  }
              }
          }
      } else {
          // get rows selected in table
          for(int i=0; i<rows.length; i++){
              int row = table.translateVisualRow(rows[i]);
              sensorInfoList.add(entityTableModel.getEntity(entityTableModel.getFilteredRow(row)));
          }
      }

        return sensorInfoList;
    }

     /**
      * Walks the selection the same way as getSelectedSensorInfo and returns the one role shared
      * by all selected agents, null when nothing is selected, and throws IllegalStateException as
      * soon as two roles differ; shouldEnableAction turns that exception into false.
      */
     public Sensor getSelectedSensorType() throws Exception {
         Sensor sensorType = null;
         int[] rows = table.getSelectedRows();

         List<TreePath> selectionPaths = new ArrayList<TreePath>();
         GridTable gridTable = (GridTable)table.getTable();

         // if there are any groups
         if (gridTable.getGridTableModel().getGroupedColumns().size() > 0) {
             TreePath[] selectionArray = gridTable.getTree().getSelectionPaths();

             if (selectionArray != null) {
                 selectionPaths.addAll(Arrays.asList(selectionArray));

                 // for each selected path
                 for (TreePath selectionPath : selectionPaths) {
                     // if the parent path is not selected, go with it
                     if (!gridTable.getTree().isPathSelected(selectionPath.getParentPath())) {
                         // get row of the selection path
                         int visualRow = gridTable.getTree().getRowForPath(selectionPath);
                         // get model row(s) for the selected row
                         int[] modelRows = gridTable.getModelRow(visualRow);

                         for (int modelRow : modelRows) {
                             SensorInfo sensorInfo = (SensorInfo)entityTableModel.getEntity(entityTableModel.getFilteredRow(modelRow));
                             if (sensorType == null) {
                               sensorType = (Sensor) sensorInfo.getRole();
                             } else if (!sensorType.equals(sensorInfo.getRole())) {
                               throw new IllegalStateException("There are more than one selected sensor type.");
                             }
                         }
                     }
                 }
             }
         } else {
             for(int i=0; i<rows.length; i++){
                 int row = table.translateVisualRow(rows[i]);
                 SensorInfo sensorInfo = (SensorInfo)entityTableModel.getEntity(entityTableModel.getFilteredRow(row));
                 if (sensorType == null) {
                   sensorType = (Sensor) sensorInfo.getRole();
                 } else if (!sensorType.equals(sensorInfo.getRole())) {
                   throw new IllegalStateException("There are more than one selected sensor type.");
                 }
             }
         }
         return sensorType;
    }

     /**
      * Same selection walk, collecting roles into a HashSet so agents of the same role collapse to
      * one entry.
      */
     public Collection getSelectedSensorTypes() {
         Collection sensorTypes = new HashSet();
         int[] rows = table.getSelectedRows();

         List<TreePath> selectionPaths = new ArrayList<TreePath>();
         GridTable gridTable = ((GridTable)table.getTable());

         // if there are any groups
         if (gridTable.getGridTableModel().getGroupedColumns().size() > 0) {
             TreePath[] selectionArray = gridTable.getTree().getSelectionPaths();

             if (selectionArray != null) {
                 selectionPaths.addAll(Arrays.asList(selectionArray));

                 // for each selected path
                 for (TreePath selectionPath : selectionPaths) {
                     // if the parent path is not selected, go with it
                     if (!gridTable.getTree().isPathSelected(selectionPath.getParentPath())) {
                         // get row of the selection path
                         int visualRow = gridTable.getTree().getRowForPath(selectionPath);
                         // get model row(s) for the selected row
                         int[] modelRows = gridTable.getModelRow(visualRow);

                         for (int modelRow : modelRows) {
                             SensorInfo sensorInfo = (SensorInfo)entityTableModel.getEntity(entityTableModel.getFilteredRow(modelRow));
                             sensorTypes.add(sensorInfo.getRole());
                         }
                     }
                 }
             }
         } else {
             for(int i=0; i<rows.length; i++){
                 int row = table.translateVisualRow(rows[i]);
                 SensorInfo sensorInfo = (SensorInfo)entityTableModel.getEntity(entityTableModel.getFilteredRow(row));
                 sensorTypes.add(sensorInfo.getRole());
             }
         }
         return sensorTypes;
    }


    /**
     * Returns the matching action element only when exactly one matches; zero or several matches
     * give null.
     */
    public Element getActionElement(Sensor sensorType, String actionKey) {
        List actions = sensorType.selectNodes("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", new Object[]{actionKey});
        if(actions.size() != 1){
            return null;
        }else{
            return (Element)actions.get(0);
        }
    }

    /**
     * Passes when every distinct selected role is allowed for the action; with nothing selected
     * the empty set passes whenever the action has a role collection.
     */
    public boolean shouldEnableActionWithMultiSelection(String actionName) {
        return shouldEnableAction(actionName, getSelectedSensorTypes());
    }

    /**
     * Based on what is selected in the View, will an action be enabled
     * @param actionName The action name from the actionMap
     * @return True if the action can be enabled.
     */
    public boolean shouldEnableAction(String actionName) {
        try {
            Sensor sensor = getSelectedSensorType();
            Collection roles = context.getRolesForAgentAction(actionName);
            return roles != null && roles.contains(sensor);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both collections must be non-null, and every given role must be among the action's roles.
     */
    public boolean shouldEnableAction(String actionName, Collection roles) {
        Collection rolesForAction = context.getRolesForAgentAction(actionName);
        return roles != null && rolesForAction != null && rolesForAction.containsAll(roles);
    }

    /**
     * The command broker is obtained with the main window as blocking window, and the role is cast
     * to Sensor to read its id.
     */
    public List getAllSensorInfoForRole(Role sensorRole) throws ServiceException {
        CommandBroker cmdBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class, (BlockableWindow)context.getMainWindow());
        int roleId = ((Sensor)sensorRole).getRoleId();
        return cmdBroker.getSensorInfoListByRole(roleId);
    }

    /**
     * Asks the command broker for the sensors reporting to the given event collector component id.
     */
    public List getSensorsRepotingToEC(int ecComponentId) throws ServiceException {
        CommandBroker cmdBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class, (BlockableWindow)context.getMainWindow());
        return cmdBroker.getSensorsForEventCollector(ecComponentId);
    }

    /**
     * Loads the agent's policy for the given document type and returns the content of its latest
     * version's binary data; a missing policy or missing binary data returns null, which
     * createLaunchLMIMenu treats as nothing to launch.
     */
    public byte[] getPolicyBytes(SensorInfo sensorInfo, DocumentTypeMemento memento) throws ServiceException {
        byte[] bytes = null;
        PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class, (BlockableWindow)context.getMainWindow());
        Policy policy = broker.loadAgentPolicy(sensorInfo, memento, false);
        if (policy != null) {
            BinaryData binaryData = policy.getLatestVersion().getBinaryData();
            if (binaryData != null) {
                bytes = binaryData.getContent();
            }
        }
        return bytes;
    }

    /**
     * One host per selected table row, translated the same way as the ungrouped case of
     * getSelectedSensorInfo; two rows on the same host give that host twice.
     */
    public List getSelectedHosts(){
        int[] rows = table.getSelectedRows();

        List hostList = new ArrayList(rows.length);
        for(int i=0; i<rows.length; i++){
            int row = table.translateVisualRow(rows[i]);
            hostList.add(((SensorInfo)entityTableModel.getEntity((entityTableModel.getFilteredRow(row)))).getHost());
        }
        return hostList;
    }

    /**
     * Refills the choices and display values of four filters each time the editor opens. Each
     * renderer is cleared before it is refilled so its display values match its choices exactly.
     */
    public void openFilterEditor(){
        //need to filter out hidden sensors

        List unfilteredRoles = context.getRoles(context.getCurrentSite());
        // Hidden roles are dropped before sorting, so they never appear as sensor-type choices.
        ArrayList roles = new ArrayList();
        for(Object role:unfilteredRoles){
            if(!((Sensor)role).isHidden()){
                roles.add(role);
            }
        }
        Collections.sort(roles, ROLE_COMPARATOR);
        sensorTypeFilter.setChoices(roles);
        sensorTypeFilterRenderer.clearDisplayValues();
        Iterator roleIterator = roles.iterator();
        while(roleIterator.hasNext()){
            Role sensor = (Role)roleIterator.next();
            sensorTypeFilterRenderer.addDisplayValue(sensor, sensor.getName(), sensor.getIcon());
        }

        //Need to populate the choices with all
        //the possible update states and their
        //renders with their correct integers
        ArrayList xpuStates = new ArrayList();
        // Each XpuStatus pairs a status value with its description from ComponentConstants; the
        // first choice's value is a bitwise OR of two codes while its text comes from the first
        // code alone.
        xpuStates.add(new XpuStatus(128|256, ComponentConstants.getXpuStatusString(128)));
        xpuStates.add(new XpuStatus(ComponentConstants.XPU_STATUS_INPROGRESS, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_INPROGRESS)));
        xpuStates.add(new XpuStatus(ComponentConstants.XPU_STATUS_ERROR, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_ERROR)));
        xpuStates.add(new XpuStatus(ComponentConstants.XPU_STATUS_SCHEDULED, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_SCHEDULED)));
        xpuStates.add(new XpuStatus(7, ComponentConstants.getXpuStatusString(7)));
        xpuStates.add(new XpuStatus(ComponentConstants.XPU_STATUS_UNKNOWN, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_UNKNOWN)));
        xpuStates.add(new XpuStatus(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR)));
        xpuStates.add(new XpuStatus(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR)));
        xpuStates.add(new XpuStatus(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT)));
        xpuStatusFilter.setChoices(xpuStates);
        xpuStatusFilterRenderer.clearDisplayValues();
        Iterator xpuStateIterator = xpuStates.iterator();
        while(xpuStateIterator.hasNext()){
            XpuStatus state = (XpuStatus)xpuStateIterator.next();
            xpuStatusFilterRenderer.addDisplayValue(state, state.getXpuStateDescription(), null);
        }
        // Each component-type choice is a localized string that is displayed as itself and matched
        // by toString in componentTypeFilter.
        ArrayList<String> contentTypes = new ArrayList<String>();
        contentTypes.add(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.SiteProtector"));
        contentTypes.add(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.Agents"));
        componentTypeFilter.setChoices(contentTypes);
        componentTypeFilterRenderer.clearDisplayValues();
        Iterator contentTypeIterator = contentTypes.iterator();
        while(contentTypeIterator.hasNext()){
            String type = contentTypeIterator.next().toString();
            componentTypeFilterRenderer.addDisplayValue(type, type, null);
        }

        // A failure fetching the site's ticket priorities is shown to the user and leaves the
        // ticket filter's earlier choices in place.
        try {
            Site site = context.getAppBusinessModel().getSite(context.getCurrentSite());
            List<TicketPriority> priorities = site.getTicketingServiceFacade().getPriorities();
            ticketFilter.setChoices(priorities);
            ticketFilterRenderer.clearDisplayValues();
            for (TicketPriority priority : priorities) {
                ticketFilterRenderer.addDisplayValue(priority, priority.getName(), null);
            }
        } catch (ServiceException e) {
            context.showError(e);
        }
    }

    /**
     * Null until the user picks a document type for this version and mode in the display-policy
     * menu.
     */
    public DocumentTypeMemento getDocumentTypeMementoToDisplay(AgentVersionAndMode agentVersionAndMode){
        return documentTypesToDisplay.get(agentVersionAndMode);
    }

    /**
     * Null when the context has no repository.
     */
    public CmlRepository getCmlRepository() {
        SiteProtectorRepository siteProtectorRepository = context.getSiteProtectorRepository();
        if(siteProtectorRepository == null ){
            return null;
        }
        return siteProtectorRepository.getCmlRepository();
    }

    /**
     * Linear scan of the model comparing component ids with equals; it is called for every health
     * update message, so its cost grows with the row count.
     */
    private boolean containsAgent(SensorInfo desiredAgent) {
        for(SensorInfo sensor: (SensorInfo[])entityTableModel.toArray(new SensorInfo[0])){
            if(sensor.getComponentId().equals(desiredAgent.getComponentId())){
                return true;
            }
        }
        return false;
    }

    /**
     * A component health update for the current site about an agent already listed triggers a full
     * background refresh; updates for other sites or for agents not in the table are ignored here.
     */
    @Override
    public void onMessage(SiteMemento siteMemento, IssMessage message) {
        super.onMessage(siteMemento, message);
        // Update software or component status
        if (ComponentHealthStatusUpdate.isComponentHealthStatusUpdateMessage(message)) {
            ComponentHealthStatusUpdate.Payload payload = (ComponentHealthStatusUpdate.Payload) message.getPayload();
            if (siteMemento.equals(context.getCurrentSite()) && containsAgent(payload.getInfo())) {
                refresh();
            }
        }
    }

    /**
     * Stores the term for getSearchTerm and applies it to the model against the inner table.
     */
    public void setSearchTerm(String searchTerm){
       quickSearchTerm = searchTerm;
       entityTableModel.quickSearch(searchTerm, table.getTable());
    }

    public String getSearchTerm(){
       return quickSearchTerm;
    }

}
