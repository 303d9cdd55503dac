/*
 * Shows one week of deployment job records for one document type at a deployment location, in a
 * sorted table under a title bar. The constructor wraps a DeploymentLogTableModel in a
 * SortedTableModel. It then sets the cell renderers and a comparator for the time column, and puts
 * the open, cancel and sort actions in the table's action map. updateDeploymentLog first sets the
 * model's document type and empties the rows, then loads jobs asynchronously. The callback fills
 * the model only if that type is still current. The right-click menu is rebuilt from the action
 * map each time it opens, and selected rows are mapped from sorted view order back to model order.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.gui.table.filter.SortAction;
import net.talvomex.rssp.console.ActionEnablerTableListener;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.util.SortedTableModel;

import org.apache.log4j.Logger;

/**
 * Panel used to display the deployment history of a document type
 * for a deployment location.
 */
public class DeploymentLogPanel extends JPanel implements PopupMenuListener {
    private static Logger trace = Logger.getLogger(DeploymentLogPanel.class);

    /**
     * Set only when a history load succeeds, so it stays null until the first load finishes and
     * then keeps the session of the most recent successful load.
     */
    protected SitePolicySession sitePolicySession;
    protected TabContext context;
    protected EnhancedTable table;
    protected DeploymentLogTableModel tableModel;

    protected TitleBarPanel titlePanel;

    /**
     * Action map key for the cancel action, shared by createActions and the popup menu.
     */
    public static final String CANCEL_JOB_ACTION_KEY = "job.cancel";

    public DeploymentLogPanel(TabContext context) {
        super(new BorderLayout());
        this.context = context;

        // The title starts blank and is filled in by updateTitleBar once a document type is set.
        titlePanel = new TitleBarPanel(" ", Color.GRAY, Color.GRAY);

        // The panel keeps the unsorted model because row data and selection mapping need model
        // indices, while the table itself sees the sorted wrapper.
        tableModel = new DeploymentLogTableModel();
        table = buildTable(tableModel);

        //set cell renderers for the table columns
        RowHighlightCellRenderer cellRenderer = new RowHighlightCellRenderer();
        TableColumnModel colModel = table.getColumnModel();
        // The type and time columns get their own renderers; every other column shares one
        // row-highlight renderer.
        colModel.getColumn(DeploymentLogTableModel.ACTION_COLUMN).setCellRenderer(cellRenderer);
        colModel.getColumn(DeploymentLogTableModel.POLICY_TYPE_COLUMN).setCellRenderer(new DocumentTypeCellRenderer(context));
        colModel.getColumn(DeploymentLogTableModel.POLICY_NAME_COLUMN).setCellRenderer(cellRenderer);
        colModel.getColumn(DeploymentLogTableModel.VERSION_COLUMN).setCellRenderer(cellRenderer);
        colModel.getColumn(DeploymentLogTableModel.STATUS_COLUMN).setCellRenderer(cellRenderer);
        colModel.getColumn(DeploymentLogTableModel.DEPLOYMENT_TIME_COLUMN).setCellRenderer(new RowHighlightDateCellRenderer(context));
        colModel.getColumn(DeploymentLogTableModel.SCHEDULED_BY_COLUMN).setCellRenderer(cellRenderer);

        //make sure the deployment time is sorted in the right order, blank rows go last
        SortedTableModel sortedTableModel = (SortedTableModel) table.getModel();
        sortedTableModel.setColumnSorted(DeploymentLogTableModel.DEPLOYMENT_TIME_COLUMN, false, true);
        // Blank times sort after any real time in either direction of the comparison. The model
        // returns "" for jobs still waiting for events, so those rows end up last. Two blanks
        // compare equal, and all other values use their natural order.
        sortedTableModel.addComparator(DeploymentLogTableModel.DEPLOYMENT_TIME_COLUMN, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 == "" && o2 == "") return 0;
                if (o1 == "" && o2 != "") return 1;
                else if (o2 == "") return -1;
                return ((Comparable) o1).compareTo(o2);
            }
        });

        add(titlePanel, BorderLayout.NORTH);
        add(new TableScrollPane(table, new Dimension(320, 240)).turnOffBorder(), BorderLayout.CENTER);
        // Registers this panel so popupMenuWillBecomeVisible can refill the menu each time it
        // opens.
        table.addPopupMenuListener(this);
        createActions();
    }

    private void createActions() {
        // The open action is stored under the same key that buildTable set as the double-click
        // action, so double-clicking a row runs it.
        table.getActionMap().put("iss.menu.object.open",
                new OpenDeploymentJobAction(I18n.getInstance().getI18n("iss.menu.object.open"), context, this));
        table.getActionMap().put(CANCEL_JOB_ACTION_KEY, new CancelDeploymentJobAction(context, this));
    }

    private EnhancedTable buildTable(final AbstractTableModel model) {
        // The sorted wrapper listens for mouse events from the table, so header clicks can drive
        // sorting; the sort action works on the same wrapper.
        SortedTableModel sortedModel = new SortedTableModel(model);
        EnhancedTable table = new EnhancedTable(sortedModel);
        sortedModel.addMouseListener(table);
        ContentController.updateTable(table, context);
        table.getSelectionModel().addListSelectionListener(new ActionEnablerTableListener(context));
        Action sortAction = new SortAction(I18n.getInstance().getI18n("iss.menu.view.sort"), context.getMainWindow(), table.getColumnModel(), sortedModel);
        table.getActionMap().put("iss.menu.view.sort", sortAction);
        table.setDoubleClickActionKey("iss.menu.object.open");
        return table;
    }

    /**
     * Clear all table rows.
     */
    public void clear() {
        // The title bar is refreshed here before the model drops its document type.
        updateTitleBar();
        tableModel.clear();
    }

    /**
     * Update the deployment log table for the given deployment location and document type.
     * Will update it only if the document type specified is not the same
     * as the existing one.
     * @param deploymentLocation Deployment location to use.
     * @param docType Document type to show the history for.
     * @param sitePolicySession
     */
    public void updateDeploymentLog(final DeploymentLocation deploymentLocation, final DocumentType docType, final SitePolicySession sitePolicySession) {
        // A null type clears the table. The same type as the one shown does nothing, so repeated
        // selection of one type does not reload.
        if (docType == null) {
            clear();
        } else if (!docType.equals(getDocumentType())) {
            DeploymentTarget target = deploymentLocation.getDeploymentTarget();

            //get deployment history for one week
            Calendar cal = new GregorianCalendar();
            // Start of the history window: the current time moved back seven days, e.g. from the
            // 10th of a month to the 3rd.
            cal.add(Calendar.DAY_OF_YEAR, -7);

            // The type must be set before any history arrives, because setDeploymentHistory only
            // accepts rows for the model's current type.
            tableModel.setDocumentType(docType);
            // Empties the old rows right away, so the previous type's jobs are not shown while the
            // load runs.
            tableModel.setDeploymentHistory(docType, Collections.emptyList());
            updateTitleBar();
            sitePolicySession.loadDeploymentJobs(context, target, docType, cal.getTime(), new AsynchronousCallback() {

                public void dataLoaded(Object data) {
                    // If the user picked another type before this load finished, the model's type
                    // no longer matches docType and these rows are dropped.
                    tableModel.setDeploymentHistory(docType, (List<QuartzTriggerFiredRecord>) data);
                    // The session is stored only after its data has loaded.
                    setSitePolicySession(sitePolicySession);
                }

                public void error(Throwable t) {
                    context.showError(t);
                }
            });
        }
    }

    private void setSitePolicySession(SitePolicySession sitePolicySession) {
        this.sitePolicySession = sitePolicySession;
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    public DocumentType getDocumentType() {
        return tableModel.getDocumentType();
    }

    public DeploymentLogTableModel getDeploymentLogTable() {
        return tableModel;
    }

    public List<QuartzTriggerFiredRecord> getSelectedDeploymentRecords() {
        // The returned list is never null; it is empty when nothing is selected.
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return Collections.emptyList();
        } else {
            List<QuartzTriggerFiredRecord> deploymentRecords = new ArrayList<QuartzTriggerFiredRecord>();
            SortedTableModel sortedModel = (SortedTableModel) table.getModel();
            for (int i = 0; i < selectedRows.length; i++) {
                // View rows are converted through the sorted wrapper. For example, view row 0 may
                // hold model row 3 when the list is sorted by time.
                deploymentRecords.add(tableModel.getDeploymentRecord(sortedModel.getModelIndex(selectedRows[i])));
            }
            return deploymentRecords;
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JPopupMenu menu = (JPopupMenu) e.getSource();
        // The menu is rebuilt on every opening, so it always holds exactly open, a separator and
        // cancel, in that order.
        menu.removeAll();

        menu.add(table.getActionMap().get("iss.menu.object.open"));
        menu.addSeparator();
        menu.add(table.getActionMap().get(CANCEL_JOB_ACTION_KEY));

        context.showActionDescriptionsFor(menu);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public JTable getTable(){
        return table;
    }

    /**
     * With no document type, both the icon and the text are cleared. Otherwise the localized
     * activities text includes the type.
     */
    private void updateTitleBar() {
        DocumentType docType = tableModel.getDocumentType();

        if (docType == null) {
            titlePanel.setTitleBarIcon(null);
            titlePanel.setTitleBarText("");
        } else {
            titlePanel.setTitleBarIcon(docType.getIcon(context.getCmlRepository()));
            titlePanel.setTitleBarText(I18n.getInstance().getI18n("iss.policy.deployment.activities", new Object[]{docType}));
        }
    }

}
