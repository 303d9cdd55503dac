/*
 * Builds and drives a ticket list view: a filterable ticket table above a revision history table
 * in a vertical split, replaced by a warning panel when read permission is missing. A refresh
 * first checks that the current site is authenticated and the permission is granted. It then fills
 * the single-choice filters from the site's ticketing facade and runs an asynchronous call. That
 * call's execute fetches ticket briefs for the current tree node, and its updateUI wraps them into
 * table rows and reapplies any pending navigation state. Selecting one ticket loads its revisions
 * into the lower table, while selecting several clears and disables it. Views are XML files
 * holding the filter table state and the revision column state, and a default view file is loaded
 * while the panel is built.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.ColumnSelectionPopup;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.SelectableColumnViewState;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.SingleChoiceFilterUI;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RefreshAction;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TableConfigForm;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.grouping.UngroupedNode;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.util.PortableFont;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Serves as its own ActionEnabler through shouldEnable, and as the selection listener of the main
 * ticket table, registered in createActions, so every change of ticket selection reloads the
 * revision table.
 */
public class TicketingContentController extends RightHandContentController implements ActionEnabler, ListSelectionListener {
    private static final Logger log = Logger.getLogger(TicketingContentController.class);

    /**
     * Passed as the second argument of getAllRevisions in performSingleTicketSelected, next to the
     * configured maximum row count.
     */
    public static final int ROW_START = -1;

    public static final String ticketID_Separator = "|";

    /**
     * Row height of the revision table, also used to size its scroll pane to about six rows.
     */
    public static final int INITIAL_ROWHEIGHT = 16;

    /**
     * Passed with DEFAULT_ROW_COUNT_FOR_MULTI_TICKET_EDIT and the literal 1 to the config lookup
     * in getMultiTicketEditMaxRowCount.
     */
    public static final int MAX_ROW_COUNT_FOR_MULTI_TICKET_EDIT = 3000;

    public static final int DEFAULT_ROW_COUNT_FOR_MULTI_TICKET_EDIT = 500;

    /**
     * These indexes match positions in COLUMN_NAMES_TICKET_MAIN_TABLE and are used as column
     * indexes for filters and renderers; TIMESTAMP_INDEX and DUE_DATE_INDEX are also used on the
     * revision table.
     */
    static final int ID_INDEX = 0;

    static final int SYNOPSIS_INDEX = 1;

    static final int RESPONSIBILITY_INDEX = 2;

    static final int TIMESTAMP_INDEX = 3;

    static final int STATUS_INDEX = 4;

    static final int PRIORITY_INDEX = 5;

    static final int DUE_DATE_INDEX = 6;

    static final int CATEGORY_INDEX = 7;

    static final int CREATOR_INDEX = 8;

    /**
     * i18n keys, translated into the main table headers in createTicketingPanel; the untranslated
     * keys are also handed to the filter factory for each column.
     */
    public static final String COLUMN_NAMES_TICKET_MAIN_TABLE[] = { "TicketingSingleTicketView.main.ticketId.label",
            "TicketingSingleTicketView.detailsTab.synopsis.label",
            "TicketingSingleTicketView.main.responsibility.label",
            "TicketingSingleTicketView.main.revisionDate.label", "TicketingSingleTicketView.main.status.label",
            "TicketingSingleTicketView.main.priority.label", "TicketingSingleTicketView.main.dueDate.label",
            "TicketingSingleTicketView.main.customCategory.label", "TicketingSingleTicketView.main.creator.label" };

    /**
     * Created in createTicketingPanel, which the constructor runs before createActions, because
     * createActions registers listeners and actions on it.
     */
    protected FilterTable table;

    /**
     * Holds TableEntityForTicketBrief wrappers; selected view rows must go through
     * translateVisualRow before they are used as indexes here.
     */
    protected EntityTableModel entityTableModel;

    protected EnhancedTable revisionTable;

    /**
     * Created lazily by getRevisionTableModel; createRevisionTable triggers that, so valueChanged
     * and the other methods can use the field directly afterwards.
     */
    protected TicketRevisionTableModel revisionTableModel;

    /**
     * Remembers the last selected revision so that a double-click on the revision table can open
     * the editor at that revision.
     */
    protected RevisionTableKeyListener revisionTableKeyListener;

    /**
     * Kept so refresh can put the split pane back after the no-permission panel has replaced it.
     */
    protected JSplitPane ticketingTablePanel;

    protected JScrollPane ticketingRevisionPanel;

    protected JPanel noReadPermissionPanel;

    /**
     * True while noReadPermissionPanel is the shown content; refresh uses it to decide whether the
     * split pane must be reattached.
     */
    protected boolean isNoReadPermissionPanelActive;

    protected JPanel ticketingPanel;

    /**
     * The single-choice filters are kept as fields so populateFilters can replace their choices on
     * each refresh.
     */
    protected SingleChoiceFilterUI creatorUiFilter;

    protected SingleChoiceFilterUI responsibleUiFilter;

    protected SingleChoiceFilterUI priorityUiFilter;

    protected SingleChoiceFilterUI statusUiFilter;

    protected SingleChoiceFilterUI categoryUiFilter;

    /**
     * Starts as true and falls back to true whenever the facade call throws ServiceException;
     * isEditableFromHere needs both this flag and write permission.
     */
    protected boolean isNativeProvider = true;

    /**
     * Pending state set by setViewStateFrom; the next asynchronous updateUI reapplies it once the
     * data has arrived, then clears it.
     */
    protected TicketingNavObject navObject;

    public TicketingContentController(String name, TabContext context) {
        super(name, context);
        // The site comes from this tab, or else from the window's active tab, so a tab opened
        // without its own site can still read the provider kind.
        SiteMemento current = context.getCurrentSite();
        if (current == null && context.getWindowContext().getActiveTabContext() != null)
            current = context.getWindowContext().getActiveTabContext().getCurrentSite();
        try {
            if (current != null && context.isAuthenticated(current))
                isNativeProvider = context.getAppBusinessModel().getSite(current).getTicketingServiceFacade()
                        .isNativeProvider();
        } catch (ServiceException e) {
            isNativeProvider = true;
        }
        // The panel must exist before createActions, which puts the refresh action into its action
        // map; createTicketingPanel must run first because createActions uses table and
        // revisionTable.
        ticketingPanel = new JPanel(new BorderLayout());
        ticketingTablePanel = createTicketingPanel();
        ticketingPanel.add(ticketingTablePanel, BorderLayout.CENTER);
        createActions(context);
    }

    /**
     * Limit used both for fetching tickets and revisions and for the status bar's monitoring of
     * the main table.
     */
    public Integer getMaxRowCount() {
        return TableConfigForm.getMaxRowCount(context.getAppContext());
    }

    public void updateStatusBar() {
        super.updateStatusBar();
        // Re-registers the main table with the status bar using the current row limit.
        context.getStatusBar().monitorTable(table.getTable(), entityTableModel, getMaxRowCount().intValue());
    }

    /**
     * This view never contributes host selections; the immutable empty list is returned for every
     * call.
     */
    public List getSelectedHosts() {
        return Collections.emptyList();
    }

    protected void createActions(TabContext context) {
        // Generic listener for adding double click to the ticket table
        MouseListener l = new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    ticketTableDoublyClick(e);
                }
            }
        };
        table.addMouseListenerToTable(l);
        table.addSelectionListener(this);

        // Create "open" action
        if (context.isPermissionGranted(PermissionUtil.WRITE_TICKET, getCurrentManagedObject())) {
            Action openAction = new TicketingEditTicketAction("iss.menu.action.ticket.openTicket", context, this);
            table.getActionMap().put("iss.menu.object.open", openAction);
        }

        // Add action enablers and cutom actions
        ActionEnabler siteActionEnabler = new ActionEnabler() {
            public boolean shouldEnable() {
                ContentController cc = context.getActiveContentController();
                if (cc instanceof GenericTreeController) {
                    GenericTreeController treeController = (GenericTreeController) cc;
                    ManagedObject mobj = treeController.getCurrentManagedObject();
                    if (mobj instanceof SiteNode) {
                        SiteMemento siteMemento = ((SiteNode) mobj).getSiteMemento();
                        return treeController.isAuthenticated(siteMemento);
                    } else {
                        return mobj.isGroup() || mobj.isSiteRange();
                    }
                }
                return true;
            }
        };

        // Refresh
        ticketingPanel.getActionMap().put("iss.menu.view.refresh",
                new RefreshAction(context, createAsynchronousCall()));

        // ///// Load view
        LoadTicketViewAction loadViewAction = new LoadTicketViewAction(this);
        addSiteActionEnabler(loadViewAction, siteActionEnabler, context.getWindowContext());
        table.getActionMap().put("iss.menu.view.loadView", loadViewAction);

        // ///// Save view
        SaveTicketViewAction saveViewAction = new SaveTicketViewAction(this);
        addSiteActionEnabler(saveViewAction, siteActionEnabler, context.getWindowContext());
        table.getActionMap().put("iss.menu.view.saveView", saveViewAction);

        // Filter
        EnablingAction filterAction = (EnablingAction) table.getActionMap().get("filter");
        addSiteActionEnabler(filterAction, siteActionEnabler, context.getWindowContext());

        // ///////// Add export
        addExportAction(table.getTable(), context);

        // Export for Ticket Revision History table
        addExportAction(revisionTable, context);
    }

    /**
     * Only attaches the enabler; a null action is ignored so a missing map entry does not fail.
     */
    private static void addSiteActionEnabler(EnablingAction action, ActionEnabler enabler, WindowContext context) {
        if (action != null) {
            action.addActionEnabler(enabler);
        }
    }

    public File getTicketingViewDirectory() {
        // The directory comes from the config key, with "config/ticketing" as the fallback; the
        // filter table's view files and the default view are both read from it.
        return getViewDirectory(context, "/iss/console/ticketing/view/@directory", "config/ticketing");
    }

    /**
     * Filter state is restored at once, but row and revision selections need data, so navObject is
     * kept for the next updateUI; the object must be a TicketingNavObject.
     */
    public void setViewStateFrom(NavigationObject obj) {
        navObject = (TicketingNavObject) obj;
        table.restoreState(navObject.getState());
    }

    /**
     * Captures the filter table state and, when a selection tracker exists, the primary keys of
     * the selected revision rows; with no table yet it returns an object with a null state.
     */
    public NavigationObject getCurrentViewOnScreen() {
        if (null == table)
            return new TicketingNavObject(getFactoryName(), null);
        TicketingNavObject navObject = new TicketingNavObject(getFactoryName(), table.getState(), null);
        if (null == revisionTable)
            return navObject;
        if (null != revisionTable.getSelectionTracker())
            navObject.setRevisionTableSelectedRows(revisionTable.getSelectionTracker().getPrimaryKeys());
        return navObject;
    }

    public TabContext getTabContext() {
        return context;
    }

    /**
     * The content of this panel is swapped between the split pane and the no-permission panel by
     * refresh.
     */
    public JComponent getView() {
        return ticketingPanel;
    }

    public Action getActionForKey(Object key) {
        // Only the main table's action map is consulted.
        if (table != null)
            return table.getActionMap().get(key);
        return null;
    }

    /**
     * Lays out a warning icon in grid column 0 and, in column 1 spanning two cells, a red,
     * word-wrapped, read-only text area with the access-denied message; its background copies the
     * panel's so it reads like a label.
     */
    protected JPanel getNoReadPermissionPanel() {
        JPanel myitpanel = new JPanel(new GridBagLayout());
        Icon certWarnIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CERT_WARN);
        JLabel warningLabel = new JLabel("", certWarnIcon, SwingConstants.LEFT);
        String permission = PermissionUtil.getPermissioni18nStr(context, PermissionUtil.READ_TICKET);
        String message = I18n.getInstance().format("Permissions.AccessDenied", new Object[] { permission });

        JTextArea text = new JTextArea(message, 2, 25);
        text.setFont(PortableFont.incrementSizeBy(2));
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setBackground(myitpanel.getBackground());
        text.setForeground(Color.red);
        text.setEditable(false);
        Insets inset = new Insets(5, 5, 5, 5);
        SwingUtils.addUsingConstraints(warningLabel, myitpanel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, 0, 0, inset);
        SwingUtils.addUsingConstraints(text, myitpanel, 1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, 0, 0, inset);
        return myitpanel;
    }

    /**
     * Order matters here: headers and model first, then the filter table, its popup and filter UIs
     * and renderers, then the revision table, the split pane, and last the default view, which
     * restores state onto both tables.
     */
    protected JSplitPane createTicketingPanel() {
        List columnNames = new ArrayList(COLUMN_NAMES_TICKET_MAIN_TABLE.length);
        for (int i = 0; i < COLUMN_NAMES_TICKET_MAIN_TABLE.length; i++) {
            columnNames.add(I18n.getInstance().getI18n(COLUMN_NAMES_TICKET_MAIN_TABLE[i]));
        }
        entityTableModel = new EntityTableModel(columnNames, false);

        File filterDir = getTicketingViewDirectory();
        table = createFilterTable(context, filterDir, entityTableModel, Collections.EMPTY_LIST);

        EnhancedTable et = table.getTable();

        // The popup is emptied and rebuilt each time it opens, so it only shows the open action
        // when that action was registered, followed by export.
        et.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuCanceled(PopupMenuEvent arg0) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
                JPopupMenu popup = (JPopupMenu) arg0.getSource();
                popup.removeAll();
                if (table != null && table.getActionMap().get("iss.menu.object.open") != null) {
                    popup.add(table.getActionMap().get("iss.menu.object.open"));
                    popup.addSeparator();
                }
                popup.add(table.getTable().getActionMap().get("iss.menu.view.export"));
            }

        });

        FilterFactory filters = context.getFilterFactory();

        // The literal indexes 0 and 1 equal ID_INDEX and SYNOPSIS_INDEX; each filter UI receives
        // the column's i18n key for both arguments.
        table.addFilterUI(0, filters.createRegularExpression(COLUMN_NAMES_TICKET_MAIN_TABLE[ID_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[ID_INDEX]));
        table.addFilterUI(1, filters.createRegularExpression(COLUMN_NAMES_TICKET_MAIN_TABLE[SYNOPSIS_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[SYNOPSIS_INDEX]));
        responsibleUiFilter = filters.createSingleChoice(COLUMN_NAMES_TICKET_MAIN_TABLE[RESPONSIBILITY_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[RESPONSIBILITY_INDEX]);
        table.addFilterUI(RESPONSIBILITY_INDEX, responsibleUiFilter);

        // The same date format is used by the revision timestamp and due date filters.
        String format = context.getCurrentDateFormat();

        table.addFilterUI(TIMESTAMP_INDEX, filters.createDate(COLUMN_NAMES_TICKET_MAIN_TABLE[TIMESTAMP_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[TIMESTAMP_INDEX], format));
        creatorUiFilter = filters.createSingleChoice(COLUMN_NAMES_TICKET_MAIN_TABLE[CREATOR_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[CREATOR_INDEX]);
        table.addFilterUI(CREATOR_INDEX, creatorUiFilter);
        statusUiFilter = filters.createSingleChoice(COLUMN_NAMES_TICKET_MAIN_TABLE[STATUS_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[STATUS_INDEX]);
        table.addFilterUI(STATUS_INDEX, statusUiFilter);
        priorityUiFilter = filters.createSingleChoice(COLUMN_NAMES_TICKET_MAIN_TABLE[PRIORITY_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[PRIORITY_INDEX]);
        table.addFilterUI(PRIORITY_INDEX, priorityUiFilter);
        table.addFilterUI(DUE_DATE_INDEX, filters.createDate(COLUMN_NAMES_TICKET_MAIN_TABLE[DUE_DATE_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[DUE_DATE_INDEX], format));
        categoryUiFilter = filters.createSingleChoice(COLUMN_NAMES_TICKET_MAIN_TABLE[CATEGORY_INDEX],
                COLUMN_NAMES_TICKET_MAIN_TABLE[CATEGORY_INDEX]);
        table.addFilterUI(CATEGORY_INDEX, categoryUiFilter);

        // Set the dueDate cell renderer
        RowHighlightDateCellRenderer dueDateCellRenderer = new RowHighlightDateCellRenderer(context);
        table.getColumnModel().getColumn(DUE_DATE_INDEX).setCellRenderer(dueDateCellRenderer);
        table.getColumnModel().getColumn(TIMESTAMP_INDEX).setCellRenderer(dueDateCellRenderer);

        ticketingRevisionPanel = createRevisionTable();
        // The viewport takes the table's background so the empty area below the last revision row
        // does not show a different color.
        ticketingRevisionPanel.getViewport().setBackground(revisionTable.getBackground());

        JSplitPane splitPane = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT, table, ticketingRevisionPanel);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(false);
        // The divider starts 400 pixels from the top, giving the ticket table most of the initial
        // height.
        splitPane.setDividerLocation(400);
        // bootstrap view
        try {
            File fviewdir = getTicketingViewDirectory();
            loadTicketView(new File(fviewdir, context.getConfig("/iss/console/ticketing/view/@default",
                    "factory-default.xml")));
        } catch (IOException e) {
            log.warn(e.getMessage(), e);
        } catch (JDOMException e) {
            log.warn(e.getMessage(), e);
        }
        return splitPane;
    }

    /**
     * Time format or zone changes only re-render the main table's dates; gridline or font changes
     * restyle both tables; a new maxRowCount (compared case-insensitively) re-registers the main
     * table with the status bar; other keys are ignored.
     */
    public void configChanged(String changedKey) {
        if (changedKey.equals("/iss/console/base/time/@format") || changedKey.equals("/iss/console/base/time/@zone")) {
            updateDateTableCellRenderers(table.getTable());
        } else if (changedKey.equals("/iss/console/base/tables/gridlines/@show")
                || changedKey.equals("/iss/console/base/tables/@fontSize")) {
            updateTable(table.getTable(), context);
            updateTable(revisionTable, context);
        } else if (changedKey.equals("/iss/console/base/tables/gridlines/@color")) {
            updateTable(table.getTable(), context);
            updateTable(revisionTable, context);
        } else if (changedKey.equalsIgnoreCase("/iss/console/base/tables/@maxRowCount")) {
            context.getStatusBar().monitorTable(table.getTable(), entityTableModel, getMaxRowCount().intValue());
        }
    }

    protected String getTicketTableLabel() {
        return "";
    }

    protected String getRevisionTableLabel() {
        return "";
    }

    public TicketRevisionTableModel getRevisionTableModel() {
        // Created on first use, so callers may ask for the model before createRevisionTable has
        // run.
        if (revisionTableModel == null)
            revisionTableModel = new TicketRevisionTableModel(getTabContext());
        return revisionTableModel;
    }

    protected JScrollPane createRevisionTable() {
        SelectableTableColumnModel columnModel = new SelectableTableColumnModel(getRevisionTableModel());
        revisionTable = new EnhancedTable(getRevisionTableModel(), columnModel);
        // With automatic column creation off, columns removed below are not recreated if the
        // model's structure changes.
        revisionTable.setAutoCreateColumnsFromModel(false);

        ColumnSelectionPopup columnSelector = new ColumnSelectionPopup(columnModel, revisionTable);
        columnSelector.hookUpTable(revisionTable);

        // Hidden columns are collected first and removed in a second loop; removing inside the
        // first loop would shift view indexes so getColumn(i) would hit the wrong column.
        Vector columnToBeRemoved = new Vector();
        for (int i = 0; i < getRevisionTableModel().getColumnCount(); i++) {
            if (!getRevisionTableModel().isDataColumnVisible(i))
                columnToBeRemoved.add(revisionTable.getColumnModel().getColumn(i));
        }
        for (int i = 0; i < columnToBeRemoved.size(); i++) {
            revisionTable.removeColumn((TableColumn) columnToBeRemoved.elementAt(i));
        }
        // Single selection matches RevisionTableKeyListener, which only tracks one row.
        revisionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JTableHeader ticketingHeader = revisionTable.getTableHeader();
        ticketingHeader.setBorder(new EmptyBorder(5, 5, 5, 5));
        revisionTable.setTableHeader(ticketingHeader);
        revisionTable.setRowHeight(INITIAL_ROWHEIGHT);

        // add popup menu support

        revisionTable.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            // Rebuilt on every opening so the menu holds only the export action.
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                JPopupMenu popup = (JPopupMenu) e.getSource();
                popup.removeAll();
                popup.add(revisionTable.getActionMap().get("iss.menu.view.export"));
            }

        });

        // Let the model listen to edits of string and boolean cells
        TableCellEditor te = revisionTable.getDefaultEditor(String.class);
        if (te != null)
            te.addCellEditorListener(getRevisionTableModel());
        TableCellEditor te2 = revisionTable.getDefaultEditor(Boolean.class);
        if (te2 != null)
            te2.addCellEditorListener(getRevisionTableModel());

        // Set the cell renderer
        RowHighlightCellRenderer cellRenderer = new RowHighlightCellRenderer();
        RowHighlightDateCellRenderer dateCellRenderer = new RowHighlightDateCellRenderer(context);

        int maxIndex = revisionTable.getColumnModel().getColumnCount();
        TableColumnModel colModel = revisionTable.getColumnModel();
        // The loop runs over the view's column count, because columns were removed from the view
        // above, so view index i always exists in the column model.
        for (int i = 0; i < maxIndex; i++) {
            // View positions TIMESTAMP_INDEX and DUE_DATE_INDEX get the date renderer; every other
            // visible column gets the plain row highlight renderer.
            if (i == TIMESTAMP_INDEX)
                colModel.getColumn(TIMESTAMP_INDEX).setCellRenderer(dateCellRenderer);
            else if (i == DUE_DATE_INDEX)
                colModel.getColumn(DUE_DATE_INDEX).setCellRenderer(dateCellRenderer);
            else
                colModel.getColumn(i).setCellRenderer(cellRenderer);
        }

        // Add scrolling to the table
        JScrollPane fieldsScrollPane = new BorderlessScrollPane(revisionTable);
        JViewport viewPort = fieldsScrollPane.getViewport();
        Dimension orgSize = viewPort.getViewSize();

        // Change dimension
        orgSize.setSize(orgSize.getWidth(), 6 * INITIAL_ROWHEIGHT + 16 + ticketingHeader.getHeight());
        fieldsScrollPane.setPreferredSize(orgSize);

        // Track the selected revision
        revisionTableKeyListener = new RevisionTableKeyListener(revisionTable, getRevisionTableModel());
        revisionTable.addKeyListener(revisionTableKeyListener);
        revisionTable.getSelectionModel().addListSelectionListener(revisionTableKeyListener);

        MouseListener l = new MouseAdapter() {

            // A double-click on a revision opens the editor for the selected tickets at the
            // tracked revision.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    revisionTableDoublyClick(e);
            }
        };
        revisionTable.addMouseListener(l);

        // Applies the current table configuration, such as gridlines and font size, before the
        // table is first shown.
        updateTable(revisionTable, context);

        return fieldsScrollPane;
    }

    /**
     * Reads the site from this tab only, without the active-tab fallback the constructor has; on
     * ServiceException it assumes the native provider.
     */
    protected void checkAndSetupIsNativeProvider() {
        try {
            isNativeProvider = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade()
                    .isNativeProvider();
        } catch (ServiceException e) {
            isNativeProvider = true;
        }
    }

    /**
     * The query is chosen by the current node type and capped at getMaxRowCount. If the site is
     * missing or not authenticated, null is returned before the tab is disabled. Otherwise the tab
     * is disabled here and enabled again by updateTableModel, and every null result, including one
     * after a ServiceException, clears the table.
     */
    public Object getTicketBriefList() throws Exception {

        SiteMemento current = context.getCurrentSite();
        if (current != null && context.isAuthenticated(current)) {
            checkAndSetupIsNativeProvider();
            context.disableTab();
            try {
                // Groups are queried by group id with the recursion flag, -1 and the row limit.
                if (currentManagedObject instanceof GroupNode) {
                    return context.getAppBusinessModel().getSite(current).getTicketingServiceFacade()
                            .getTicketsByGroup(((GroupNode) currentManagedObject).getId(), isRecursionOn(), -1,
                                    getMaxRowCount());
                } else if (currentManagedObject instanceof SiteRangeNode) {
                    SiteRangeNode siteRange = (SiteRangeNode) currentManagedObject;
                    // The host query takes the range's IP range, the literal 2, the range id and
                    // -1, and its host count is capped at the row limit.
                    HostQuery query = new HostQuery(siteRange.getSiteRange().getIpRange(), 2,
                            siteRange.getSiteRange().getId().intValue(), -1);
                    query.setMaxHostCount(getMaxRowCount());
                    return context.getAppBusinessModel().getSite(current).getTicketingServiceFacade()
                            .getTicketsByHostList(query, isRecursionOn(), -1, getMaxRowCount());
                } else if (currentManagedObject instanceof SiteNode) {
                    // A site node yields tickets only when recursion is on; otherwise null is
                    // returned and the table ends up empty.
                    if (isRecursionOn())
                        return context.getAppBusinessModel().getSite(current).getTicketingServiceFacade()
                                .getAllTicketsInSite(isRecursionOn(), -1, getMaxRowCount());
                    else
                        return null;
                } else if (currentManagedObject instanceof UngroupedNode) {
                    // Ungrouped nodes pass a null host query and, as with sites, only load
                    // anything when recursion is on.
                    if (isRecursionOn())
                        return context.getAppBusinessModel().getSite(current).getTicketingServiceFacade()
                                .getTicketsByHostList(null, isRecursionOn(), -1, getMaxRowCount());
                    else
                        return null;
                } else
                    return null;
            } catch (ServiceException e) {
                context.showError(I18n.getInstance().getI18n("Ticketing.dbError.getTicketBriefList"), e);
                return null;
            }
        }
        return null;
    }

    /**
     * A List is wrapped element by element into TableEntityForTicketBrief rows; each element must
     * be a TicketBrief or the cast fails. An empty list gives an empty table, and null or non-list
     * data clears the model; in every case the tab is enabled again.
     */
    public void updateTableModel(Object data) {
        if (data != null && data instanceof List) {
            if (entityTableModel != null) {
                List entityList = new ArrayList();
                for (Iterator iter = ((List) data).iterator(); iter.hasNext();) {
                    Object element = iter.next();
                    TicketBrief ticketBrief = (TicketBrief) element;
                    TableEntityForTicketBrief wrapper = new TableEntityForTicketBrief(ticketBrief,
                            getTicketingContentController());
                    entityList.add(wrapper);
                }
                entityTableModel.setList(entityList);
            }
        } else {
            entityTableModel.clear();
        }
        context.enableTab();
    }

    /**
     * True only when a current site exists and the business model reports it authenticated.
     */
    public boolean shouldEnable() {
        if (context.getCurrentSite() != null) {
            if (context.getAppBusinessModel().isAuthenticated(context.getCurrentSite()))
                return true;
            return false;
        }
        return false;
    }

    public void onException(Exception e) {
        context.showError(e);
    }

    /**
     * Without an authenticated site nothing changes but a repaint. With read permission, the
     * filter choices are reloaded before the asynchronous fetch. Without it, the lazily built
     * warning panel replaces the content.
     */
    public void refresh() {
        SiteMemento current = context.getCurrentSite();
        if (current != null && context.getAppBusinessModel().isAuthenticated(context.getCurrentSite())) {
            if (context.isPermissionGranted(PermissionUtil.READ_TICKET, getCurrentManagedObject())) {
                populateFilters();
                if (isNoReadPermissionPanelActive) {
                    // Restores the split pane only if the warning panel was showing, so a normal
                    // refresh does not rebuild the layout.
                    ticketingPanel.removeAll();
                    ticketingPanel.repaint();
                    ticketingPanel.add(ticketingTablePanel, BorderLayout.CENTER);
                    isNoReadPermissionPanelActive = false;
                }
                context.executeAsynchronous(createAsynchronousCall());
            } else {
                ticketingPanel.removeAll();
                if (noReadPermissionPanel == null)
                    noReadPermissionPanel = getNoReadPermissionPanel();
                ticketingPanel.add(noReadPermissionPanel, BorderLayout.CENTER);
                isNoReadPermissionPanelActive = true;
            }
        }
        getView().repaint();
    }

    /**
     * execute fetches the ticket list and updateUI applies it to the table, so the fetch and the
     * table update are paired in one call object.
     */
    private AsynchronousCall createAsynchronousCall() {
        return new AsynchronousCall() {
            public Object execute() throws Exception {
                return getTicketBriefList();
            }

            public void updateUI(Object data) {
                updateTableModel(data);
                // Pending navigation state is applied after the rows exist so selections can be
                // found; clearing navObject keeps later refreshes from reselecting it again.
                if (navObject != null) { // update filter table and revision
                    // table
                    getFilterTable().selectRowsAndColumnsFromFilterTableViewState(navObject.getState());
                    if (revisionTable != null && revisionTable.getSelectionTracker() != null)
                        revisionTable.getSelectionTracker().restore(navObject.getRevisionTableSelectedRows());
                    navObject = null;
                }
            }

            public void onException(Throwable t) {
                // Any failure is shown with the same message used for service errors while loading
                // ticket briefs.
                context.showError(I18n.getInstance().getI18n("Ticketing.dbError.getTicketBriefList"), t);
            }
        };
    }

    /**
     * Gives nested and anonymous code a reference to this controller.
     */
    public TicketingContentController getTicketingContentController() {
        return this;
    }

    /**
     * A separator is added only when the menu already holds items; the open action is added when
     * it was registered and the permission is still granted. It always returns false.
     */
    public boolean populateActionMenu(JMenu actionMenu) {
        if (actionMenu.getPopupMenu().getComponentCount() > 0)
            actionMenu.addSeparator();
        if (table != null && table.getActionMap().get("iss.menu.object.open") != null) {
            if (context.isPermissionGranted(PermissionUtil.WRITE_TICKET, getCurrentManagedObject())) {
                actionMenu.add(table.getActionMap().get("iss.menu.object.open"));
            }
        }
        return false;
    }

    public void populateToolbar(ViewToolBar tb) {
    }

    /**
     * Editing needs both write permission on the current object and a native ticketing provider.
     */
    public boolean isEditableFromHere() {
        boolean permissionToEdit = context.isPermissionGranted(PermissionUtil.WRITE_TICKET, getCurrentManagedObject());
        if (permissionToEdit && isNativeProvider) {
            return true;
        }
        return false;
    }

    public boolean isNativeProvider() {
        return isNativeProvider;
    }

    /**
     * The view row is translated into the model row before lookup; with no selection,
     * getSelectedRow gives a negative value and null is returned.
     */
    public TicketBrief getSelectedTicket() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            row = table.translateVisualRow(row);
            return ((TableEntityForTicketBrief) entityTableModel.getEntity(row)).getTicketBrief();
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when nothing is selected; valueChanged relies on that
     * to stop early.
     */
    public List<TicketBrief> getSelectedTickets() {
        int rows[] = table.getSelectedRows();
        if (rows.length > 0) {
            List<TicketBrief> ticks = new ArrayList<TicketBrief>();
            for (int i = 0; i < rows.length; i++)
                ticks.add(((TableEntityForTicketBrief) entityTableModel.getEntity(table.translateVisualRow(rows[i])))
                        .getTicketBrief());
            return ticks;
        }
        return null;
    }

    /**
     * For users, statuses, priorities and categories in turn, names are fetched, sorted and handed
     * to the matching filters on top of their default choice. Arrays.sort orders strings by
     * character code, so "Zoe" sorts before "bob". One list is reused and emptied between kinds;
     * the user names feed both the responsible and creator filters. If a fetch throws
     * ServiceException, the error is shown and that filter gets only its default choice.
     */
    public void populateFilters() {
        SiteMemento site = context.getCurrentSite();
        if (site != null && context.isAuthenticated(site)) {
            ArrayList list = new ArrayList();
            TicketingServiceFacade facade = context.getAppBusinessModel().getSite(site).getTicketingServiceFacade();
            // Users, shown as responsibles and creators
            try {
                List users = facade.getUsers();
                if (users != null && users.size() > 0) {
                    String sorted[] = new String[users.size()];
                    for (int i = 0; i < users.size(); i++) {
                        sorted[i] = ((TicketUser) users.get(i)).getDomainConcatenatedName();
                    }
                    Arrays.sort(sorted);
                    for (int i = 0; i < sorted.length; i++) {
                        list.add(sorted[i]);
                    }
                }
            } catch (ServiceException e) {
                context.showError(I18n.getInstance().getI18n("TicketingAdminDialog.allUserInfo.dbError"), e);
            }
            responsibleUiFilter.setChoicesInAdditionToDefault(list);
            creatorUiFilter.setChoicesInAdditionToDefault(list);
            list.removeAll(list);

            // Statuses
            try {
                List statuses = facade.getStatuses();
                if (statuses != null && statuses.size() > 0) {
                    String sorted[] = new String[statuses.size()];
                    for (int i = 0; i < statuses.size(); i++) {
                        sorted[i] = ((TicketStatus) statuses.get(i)).getName();
                    }
                    Arrays.sort(sorted);
                    for (int i = 0; i < sorted.length; i++) {
                        list.add(sorted[i]);
                    }
                }
            } catch (ServiceException e) {
                context.showError(e);
            }
            statusUiFilter.setChoicesInAdditionToDefault(list);
            list.removeAll(list);

            // Priorities
            try {
                List priorities = facade.getPriorities();
                if (priorities != null && priorities.size() > 0) {
                    String sorted[] = new String[priorities.size()];
                    for (int i = 0; i < priorities.size(); i++) {
                        sorted[i] = ((TicketPriority) priorities.get(i)).getName();
                    }
                    Arrays.sort(sorted);
                    for (int i = 0; i < sorted.length; i++) {
                        list.add(sorted[i]);
                    }
                }
            } catch (ServiceException e) {
                context.showError(e);
            }
            priorityUiFilter.setChoicesInAdditionToDefault(list);
            list.removeAll(list);

            // custom categories
            try {
                List categories = facade.getCategories();
                if (categories != null && categories.size() > 0) {
                    String sorted[] = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i++) {
                        sorted[i] = ((TicketCategory) categories.get(i)).getName();
                    }
                    Arrays.sort(sorted);
                    for (int i = 0; i < sorted.length; i++) {
                        list.add(sorted[i]);
                    }
                }
            } catch (ServiceException e) {
                context.showError(e);
            }
            categoryUiFilter.setChoicesInAdditionToDefault(list);
        }
    }

    /**
     * Write permission is checked on every double-click; the editor is built for all selected
     * tickets and with no revision.
     */
    protected void ticketTableDoublyClick(MouseEvent e) {
        if (context.isPermissionGranted(PermissionUtil.WRITE_TICKET, getCurrentManagedObject()))
            new TicketingEditTicketAction("iss.menu.object.open", context, this).buildTicket(getSelectedTickets(), null);
        else
            context.showAccessDenied(PermissionUtil.WRITE_TICKET);
    }

    /**
     * The editor gets the selected tickets plus the revision last tracked by
     * revisionTableKeyListener, which may be null if no revision was selected yet.
     */
    protected void revisionTableDoublyClick(MouseEvent e) {
        new TicketingEditTicketAction("iss.menu.object.open", context, this).buildTicket(getSelectedTickets(),
                revisionTableKeyListener.getSelectedRevisionBrief());
    }

    public void valueChanged(ListSelectionEvent e) {
        // Old revisions are cleared first, so an empty ticket selection leaves the revision table
        // empty.
        revisionTableModel.clearData();
        List<TicketBrief> ticks = getSelectedTickets();
        if (ticks == null) {
            return;
        } else if (ticks.size() > 1) {
            performMultiTicketsSelected(ticks);
        } else {
            performSingleTicketSelected(ticks);
        }
    }

    /**
     * Several tickets have no shared history, so the revision data is set to null and the table
     * disabled.
     */
    public void performMultiTicketsSelected(List<TicketBrief> ticks) {
        revisionTableModel.setTableData(null);
        revisionTable.setEnabled(false);
    }

    /**
     * The revisions are fetched from ROW_START up to the row limit. The last entry's ID is taken
     * as the newest, and both IDs must parse as decimal integers. A non-null list needs at least
     * one entry. If the brief's revision is lower, the brief is raised to it: brief "4" with last
     * entry "7" becomes "7".
     */
    public void performSingleTicketSelected(List<TicketBrief> ticks) {
        TicketBrief briefTicket = ticks.get(0);
        if (briefTicket == null)
            return;
        SiteMemento siteMemento = context.getCurrentSite();
        if (siteMemento != null && context.isAuthenticated(siteMemento)) {
            try {
                List<TicketRevisionBrief> list = context.getAppBusinessModel().getSite(siteMemento)
                        .getTicketingServiceFacade()
                        .getAllRevisions(briefTicket.getTicketId(), ROW_START, getMaxRowCount());
                if (list != null) {
                    int revision = Integer.valueOf(list.get(list.size() - 1).getRevisionID())
                            .intValue();
                    int spanRevision = Integer.valueOf(briefTicket.getRevisionId()).intValue();
                    if (spanRevision < revision) {
                        Integer tmp = new Integer(revision);
                        briefTicket.setRevisionId(tmp.toString());
                    }
                    // Re-enables the table, which performMultiTicketsSelected may have disabled,
                    // and installs fresh date renderers on the two date columns at each selection.
                    revisionTable.setEnabled(true);
                    // Define specific date cell render for due date column
                    RowHighlightDateCellRenderer dueDateCellRenderer = new RowHighlightDateCellRenderer(context);
                    revisionTable.getColumnModel().getColumn(TIMESTAMP_INDEX).setCellRenderer(dueDateCellRenderer);
                    revisionTable.getColumnModel().getColumn(DUE_DATE_INDEX).setCellRenderer(dueDateCellRenderer);
                    revisionTableModel.setTableData(list);
                }
            } catch (ServiceException exception) {
                context.showError(I18n.getInstance().getI18n("Ticketing.dbError.getAllRevisions"), exception);
            }
        }
    }

    /**
     * Writes a "ticketing" root holding the filter table state and then the revision column state,
     * pretty-printed. loadTicketView reads children named "view" and "columns", so these elements
     * need those names to round-trip. The stream is flushed and closed even if writing fails.
     */
    public void saveTicketView(File file) throws IOException {
        FilterTableViewState filterState = table.getState();
        SelectableTableColumnModel columnModel = (SelectableTableColumnModel) revisionTable.getColumnModel();
        Element filterElm = filterState.toElement();
        Element columnElm = columnModel.getState().toElement();
        Element elm = new Element("ticketing");
        elm.addContent(filterElm);
        elm.addContent(columnElm);
        XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            xml.output(elm, os);
        } finally {
            os.flush();
            os.close();
        }
    }

    /**
     * Either child may be missing, and then that part of the view stays as it is; parse errors
     * propagate as JDOMException, and the stream is closed in every case.
     */
    public void loadTicketView(File planFile) throws IOException, JDOMException {
        InputStream is = new BufferedInputStream(new FileInputStream(planFile));
        try {
            Document plan = XmlUtil.parse(is);
            Element root = plan.getRootElement();
            Element viewElm = root.getChild("view");
            Element columnElm = root.getChild("columns");
            if (null != viewElm) {
                table.restoreState(viewElm);
            }
            if (null != columnElm) {
                SelectableTableColumnModel colModel = (SelectableTableColumnModel) revisionTable.getColumnModel();
                colModel.restoreState(new SelectableColumnViewState(columnElm), true);
            }
        } finally {
            is.close();
        }
    }

    /**
     * Tracks the selected revision of the revision table; although it is registered as a key
     * listener, only its selection handler does work.
     */
    public class RevisionTableKeyListener implements KeyListener, ListSelectionListener {
        protected int selectedIndex;

        protected TicketRevisionBrief selectedInstance;

        protected JTable tableListeningTo;

        protected TicketRevisionTableModel tableModelListeningTo;

        public RevisionTableKeyListener(JTable table, TicketRevisionTableModel tableModel) {
            this.tableListeningTo = table;
            this.tableModelListeningTo = tableModel;
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        /**
         * The selected view row is used as the model index. With no selection or an out-of-range
         * row, it falls back to the last row: with 5 rows and no selection (-1), index 4 is used.
         * With an empty model the index stays -1, and the earlier selectedInstance is kept.
         */
        public void valueChanged(ListSelectionEvent e) {
            selectedIndex = tableListeningTo.getSelectedRow();
            if (selectedIndex < 0 || selectedIndex >= tableModelListeningTo.getRowCount())
                selectedIndex = tableModelListeningTo.getRowCount() - 1;
            if (selectedIndex < 0) {
                return;
            }
            selectedInstance = tableModelListeningTo.getTicketRevisionBrief(selectedIndex);
        }

        /**
         * Returns the last tracked revision, which stays set until another selection change
         * replaces it and is null before the first one.
         */
        public TicketRevisionBrief getSelectedRevisionBrief() {
            return selectedInstance;
        }
    }

    /**
     * Passes the key with 1, MAX_ROW_COUNT_FOR_MULTI_TICKET_EDIT (3000) and
     * DEFAULT_ROW_COUNT_FOR_MULTI_TICKET_EDIT (500) to the config lookup and wraps the result in a
     * new Integer.
     */
    public Integer getMultiTicketEditMaxRowCount() {
        return new Integer(context.getConfigPropertyInt("/iss/console/ticketing/edit/@maxRowCount", 1,
                MAX_ROW_COUNT_FOR_MULTI_TICKET_EDIT, DEFAULT_ROW_COUNT_FOR_MULTI_TICKET_EDIT));
    }

    /**
     * Used by updateUI to reapply the pending filter table selection.
     */
    public FilterTable getFilterTable() {
        return table;
    }

}
