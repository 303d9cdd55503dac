/*
 * Builds a dialog body with an information icon, a localized message that names a report template,
 * and a table of that template's reports whose first column toggles a checkbox-style selection.
 * ReportsTableModel holds the report list and a separate list of selected reports, and a click in
 * column 0 flips a report's membership and fires a model change. SaveReportsAction, obtained
 * through getSaveReportsAction after construction, listens to that model. When run, it asks for a
 * directory and writes each selected report into it as a PDF. The model and the action share the
 * selection list by reference, so the action reads the current choices.
 */
package net.talvomex.rssp.console.report;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCheckCellRenderer;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.util.FileUtil;

public class DeleteTemplatePanel extends JPanel
{
    /**
     * Kept for the inner model and action, which read configuration, remote objects and error
     * display from it.
     */
    private TabContext context;
    /**
     * Set once in the constructor; getSaveReportsAction casts its model to ReportsTableModel.
     */
    private JTable table;

    public DeleteTemplatePanel(TabContext context, ReportTemplate template,
        List<Report> reports, String messageKey)
    {
        this.context = context;

        final int gapX = 10;
        final int gapY = 20;
        // TableLayout grid of five columns and five rows whose outer and middle tracks are fixed
        // gaps, so content sits in tracks 1 and 3; column 3 and row 3 take the leftover space.
        double sizes[][] = {
            {gapX, TableLayout.PREFERRED, gapX, TableLayout.FILL, gapX},
            {gapX, TableLayout.PREFERRED, gapY, TableLayout.FILL, gapX}
        };

        setLayout(new TableLayout(sizes));

        JLabel iconLabel = new JLabel(UIManager.getIcon(
                "OptionPane.informationIcon"));
        // Cell (1,1), centred horizontally and aligned to the top, to the left of the message.
        add(iconLabel, "1,1,c,t");

        File templateDirectory = context.getSiteProtectorRepository().
            getReportTemplatesDirectory();
        // The template name is localized against the site's report template directory before it
        // goes into the message.
        String templateName = template.getI18n(template.getTemplateName(),
            templateDirectory);

        // The caller supplies the message key, which is formatted with the localized template name
        // as its only argument.
        String message = I18n.getInstance().getI18n(messageKey,
            new Object[] {templateName});
        MultiLineLabel messageLabel = new MultiLineLabel(message);
        messageLabel.setRows(7);
        add(messageLabel, "3,1");
        
        table = createReportTable(reports);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(SystemColor.window);
        
        // Spans columns 1 to 3 of row 3, the fill row, so the table grows with the dialog.
        add(scrollPane, "1,3,3,3");
    }
    
    /**
     * Returns a new action on every call; each one registers itself as a listener on the same
     * model and starts disabled, so repeated calls add further listeners.
     */
    public Action getSaveReportsAction()
    {
        return new SaveReportsAction((ReportsTableModel) table.getModel(), this);
    }

    private JTable createReportTable(List<Report> reports)
    {        
        final ReportsTableModel reportsModel = new ReportsTableModel(reports);
        JTable table = new EnhancedTable(reportsModel) {
            public boolean layoutColumnsFromVisibleSpace() { return false; };
        };
        
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);  

        // Selection changes only through clicks in column 0, because isCellEditable returns false
        // for every cell; the row index is used directly as an index into the reports list.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                int column = table.columnAtPoint(e.getPoint());
                if (column == 0)
                {
                    int row = table.rowAtPoint(e.getPoint());
                    Report report = reports.get(row);
                    boolean selected = reportsModel.isSelected(report);
                    // Flips membership, so a selected report is removed and any other is added;
                    // setSelectedReport itself fires a data-changed event that reaches the save
                    // action.
                    reportsModel.setSelectedReport(report, !selected);
                    
                    // Also notifies the table directly of a change to the clicked row in column 0.
                    table.tableChanged(
                        new TableModelEvent(reportsModel, row, row, column));
                }
            }
        });

        ContentController.updateTable(table, context);        
        
        // Column 0 uses the checkbox renderer at a fixed width of 25 pixels; the loop below gives
        // every other column the row-highlight renderer.
        TableColumn selectedColumn = table.getColumnModel().getColumn(0);
        selectedColumn.setCellRenderer(new RowHighlightCheckCellRenderer());
        selectedColumn.setMinWidth(25);
        selectedColumn.setMaxWidth(25);
        
        for (int i = 1; i < table.getColumnModel().getColumnCount(); i++)
        {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellRenderer(new RowHighlightCellRenderer());
        }
        
        return table;
    }
    
    /**
     * Read-only four-column model over the caller's report list, in its given order: selection
     * flag, report name, creation time and creator login.
     */
    class ReportsTableModel extends AbstractTableModel
    {
        private SimpleDateFormat dateFormat;
                        
        private List<Report> reports;
        /**
         * Reports the user ticked, in the order they were ticked; setSelectedReport keeps each one
         * in the list at most once.
         */
        private List<Report> selectedReports;
        
        public ReportsTableModel(List<Report> reports)
        {            
            // The time format comes from console configuration and is used for column 2.
            this.dateFormat = new SimpleDateFormat(context.getConfig("/iss/console/base/time/@format"));
            this.reports = reports;
            this.selectedReports = new ArrayList<Report>();
        }

        public int getRowCount()
        {
            return reports.size();
        }

        public Object getValueAt(int row, int column)
        {
            Report report = reports.get(row);
            
            // Column 0 returns a Boolean for the checkbox renderer; any column above 2 falls
            // through to the creator's login.
            if (column == 0)
            {
                return selectedReports.contains(report);
            }
            else if (column == 1)
            {
                return report.getReportSettings().getReportName();
            }
            else if (column == 2)
            {
                return dateFormat.format(report.getCreatedOn());
            }
            else
            {
                return report.getCreatedBy().getLogin();
            }
        }
        
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
        
        public String getColumnName(int column)
        {
            if (column == 0)
            {
                // The checkbox column has an empty header.
                return "";
            }
            else if (column == 1)
            {
                return I18n.getInstance().getI18n(
                    "iss.report.DeleteReportTemplateAction.reportName");
            }
            else if (column == 2)
            {
                return I18n.getInstance().getI18n(
                    "iss.report.DeleteReportTemplateAction.runTime");
            }
            else
            {
                return I18n.getInstance().getI18n(
                    "iss.report.DeleteReportTemplateAction.user");
            }            
        }
        
        public int getColumnCount()
        {
            return 4;
        }
        
        /**
         * Returns the field itself, not a copy; SaveReportsAction reads it directly both to decide
         * enabling and to save.
         */
        public List<Report> getSelectedReports()
        {
            return selectedReports;
        }

        public boolean isSelected(Report report)
        {
            return selectedReports.contains(report);
        }

        public void setSelectedReport(Report report, boolean selected)
        {
            // Selecting a report that is already selected is ignored, which keeps duplicates out;
            // deselecting removes the report if it is present.
            if (selected && !selectedReports.contains(report))
            {
                selectedReports.add(report);
            }
            else if (!selected)
            {
                selectedReports.remove(report);
            }
            
            // Fired on every call, even when nothing changed, and so always reaches the listening
            // save action.
            fireTableDataChanged();
        }
    }
    
    /**
     * Action that saves the selected reports as PDF files and follows the model as a
     * TableModelListener.
     */
    class SaveReportsAction extends EnablingAction implements ActionEnabler,
        TableModelListener
    {
        private ReportsTableModel tableModel;
        private Component parent;
        
        public SaveReportsAction(ReportsTableModel tableModel, Component parent)
        {
            super(I18n.getInstance().getI18n(
                "iss.report.DeleteReportTemplateAction.saveReports"));
            this.tableModel = tableModel;
            this.parent = parent;
            // Registers itself as its own enabler, so shouldEnable supplies its condition, and
            // starts disabled until the model reports a change.
            addActionEnabler(this);
            
            tableModel.addTableModelListener(this);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            // This is the model's own list, so it holds the selection as it stands when the user
            // triggers the save.
            List<Report> selectedReports = tableModel.getSelectedReports();
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle(I18n.getInstance().getI18n(
                "iss.report.DeleteReportTemplateAction.selectDirectory"));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            // The PDF filter is the only one offered, because the accept-all filter is turned off.
            ReportTypeFileFilter pdfFileFilter = new ReportTypeFileFilter(
                I18n.getInstance().getI18n("iss.reporting.pdf"), ReportType.PDF);
            fileChooser.addChoosableFileFilter(pdfFileFilter);
            fileChooser.setFileFilter(pdfFileFilter);
            fileChooser.setAcceptAllFileFilterUsed(false);
            
            if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
            {
                // Names use month-day-year followed by hour, minute and second separated by
                // underscores, so the time part contains no colons.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH_mm_ss");
                File directory = fileChooser.getSelectedFile();
                for (Report report : selectedReports)
                {
                    // Each report has its own try block; a failure shows an error and the loop
                    // continues with the next report.
                    try
                    {
                        BlockableWindow window = (BlockableWindow)
                            SwingUtilities.windowForComponent(parent);
                        ReportBroker reportBroker = (ReportBroker) context.getRemoteObject(
                            ReportBroker.class, window);                            
                        
                        // generate report output
                        ReportLoaderImpl loader = new ReportLoaderImpl(report);
                        // The report is rendered to PDF through the remote broker, and the
                        // resulting file is copied into the chosen directory.
                        ReportOutput output = loader.getReportOutput(report, reportBroker,
                            ReportType.PDF);
                        
                        StringBuilder builder = new StringBuilder(
                            report.getReportSettings().getReportName());
                        builder
                            .append(" ").append(dateFormat.format(report.getCreatedOn()))
                            .append(".pdf");
                        // The name is the report name, a space, the formatted creation time and
                        // .pdf; two reports with the same name and the same creation second map to
                        // the same file.
                        File file = new File(directory, builder.toString());                            
                        FileUtil.copyFile(output.getFile(), file, true, true);
                    }
                    catch (Exception exc)
                    {
                        context.showError(exc);                            
                    }                    
                }   
            }
        }

        /**
         * True only while at least one report is selected.
         */
        public boolean shouldEnable()
        {
            List<Report> selectedReports = tableModel.getSelectedReports();
            return selectedReports.size() > 0;
        }

        public void tableChanged(TableModelEvent e)
        {
            setEnabled(true);
        }
    }
}
