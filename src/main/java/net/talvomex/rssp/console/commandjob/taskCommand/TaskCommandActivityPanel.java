/*
 * Builds the subtask activity view for a task command. The constructor creates a
 * TaskActivityTableModel, wraps it in a filterable table tied to the console's job view directory,
 * gives each column a filter and applies table styling. setTable replaces the model's map,
 * onMessage prunes finished subtasks when a TaskStatus message arrives, and configChanged restyles
 * the table when grid or font settings change. getView wraps the table in a scroll pane on first
 * request.
 */
package net.talvomex.rssp.console.commandjob.taskCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.table.filter.AbstractFilterUI;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandActivityPanel;
import net.talvomex.rssp.console.commandjob.CommandJobProgressRenderer;
import net.talvomex.rssp.console.commandjob.CommandJobStatusRenderer;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.TaskStatus;
import net.talvomex.rssp.i18n.I18nCommon;

public class TaskCommandActivityPanel implements CommandActivityPanel {
    private TabContext context;
    private TaskActivityTableModel taskActivityTableModel;
    private FilterTable filterTable;
    private JScrollPane activityPanel;

    public TaskCommandActivityPanel( TabContext context ) {
        this.context = context;

        taskActivityTableModel = new TaskActivityTableModel();

        I18n i18n = I18n.getInstance();
        List columnList = new ArrayList();
        columnList.add(i18n.getI18n("TaskCommand.Subtask.Status"));
        columnList.add(I18nCommon.DESCRIPTION.getString());
        columnList.add(i18n.getI18n("TaskCommand.Subtask.Agent"));
        columnList.add(i18n.getI18n("TaskCommand.Subtask.Total"));
        columnList.add(i18n.getI18n("TaskCommand.Subtask.Completed"));
        columnList.add(i18n.getI18n("TaskCommand.Subtask.Activity"));
        columnList.add(i18n.getI18n("TaskCommand.Subtask.Progress"));

        File home = context.getConsoleDirectory();
        // The view directory is resolved under the console home from a configuration path. It is
        // created when absent, so the directory handed to createFilterTable exists.
        File jobsDir = new File(home, context.getConfig( "/iss/console/commandjob/view/@directory" ));
        if ( !jobsDir.exists() ) {
            jobsDir.mkdirs();
        }

        final FilterFactory factory = context.getFilterFactory();

        // Filters follow the model's column order from status through progress, each a
        // regular-expression filter with a name and an i18n label key.
        List<AbstractFilterUI> list = new ArrayList<AbstractFilterUI>();
        list.add( factory.createRegularExpression( "status", "TaskCommand.Subtask.Status" ) );
        list.add( factory.createRegularExpression( "description", I18nCommon.DESCRIPTION.getKey() ) );
        list.add( factory.createRegularExpression( "agent", "TaskCommand.Subtask.Agent" ) );
        list.add( factory.createRegularExpression( "total", "TaskCommand.Subtask.Total" ) );
        list.add( factory.createRegularExpression( "completed", "TaskCommand.Subtask.Completed" ) );
        list.add( factory.createRegularExpression( "activity", "TaskCommand.Subtask.Activity" ) );
        list.add( factory.createRegularExpression( "progress", "TaskCommand.Subtask.Progress" ) );


        this.filterTable = createFilterTable( jobsDir, taskActivityTableModel, list );
        this.filterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Applies the console's table settings once at construction; configChanged repeats this
        // when those settings change.
        ContentController.updateTable(filterTable.getTable(), context);
    }

    public JComponent getView() {
        // Created lazily and cached, so every call returns the same scroll pane around the same
        // table.
        if ( activityPanel == null ) {
            activityPanel = new BorderlessScrollPane( filterTable );
            activityPanel.setVisible( true );
        }
        return activityPanel;
    }

    /**
     * The model keeps this map by reference, so later pruning after onMessage also removes entries
     * from the caller's map.
     */
    public void setTable(Map subtaskMap) {
        taskActivityTableModel.updateModel(subtaskMap);
    }

    /**
     * Protected, so a subclass can supply a different table. Renderers are attached right after
     * creation, before the constructor sets the selection mode.
     */
    protected FilterTable createFilterTable(File viewDirectory, AbstractTableModel tableModel, List<AbstractFilterUI> filterUIList) {
        final FilterTable table = ContentController.createFilterTable(context, viewDirectory, tableModel, filterUIList );
        setColumnRenderers(table);
        return table;
    }

    private void setColumnRenderers(FilterTable table) {
        RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
        TableColumnModel model = table.getColumnModel();
        // Column 0 holds the model's integer status code and column 6 its integer percentage, so
        // these get the job status and progress renderers. The text columns share one highlighting
        // renderer.
        model.getColumn(0).setCellRenderer( new CommandJobStatusRenderer() );
        model.getColumn(1).setCellRenderer(renderer);
        model.getColumn(2).setCellRenderer(renderer);
        model.getColumn(3).setCellRenderer(renderer);
        model.getColumn(4).setCellRenderer(renderer);
        model.getColumn(5).setCellRenderer(renderer);
        model.getColumn(6).setCellRenderer( new CommandJobProgressRenderer() );
    }

    public void configChanged(final String key) {
        // Only grid line visibility, grid line colour and font size trigger a restyle, and any
        // other key is ignored.
        if ( key.equals( "/iss/console/base/tables/gridlines/@show" ) || key.equals( "/iss/console/base/tables/gridlines/@color" ) || key.equals( "/iss/console/base/tables/@fontSize" ) ) {
            ContentController.updateTable(filterTable.getTable(), context);
        }
    }

    /**
     * Refreshes the activity table when a task status message arrives.
     */
    public void onMessage(final SiteMemento siteMemento, final IssMessage message) {
        final Object payload = message.getPayload();
        // Other payload types are ignored. The model then drops every subtask whose completed and
        // total units match, and the table repaints.
        if ( payload instanceof TaskStatus ) {
            TaskStatus taskStatus = (TaskStatus) message.getPayload();

            Properties notification = taskStatus.getNotification();
            this.taskActivityTableModel.updateModel(notification);
            filterTable.repaint();

        }

    }
}
