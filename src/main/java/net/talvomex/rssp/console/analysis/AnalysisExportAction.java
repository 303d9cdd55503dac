/*
 * Adds an "include vulnerability help" checkbox to the inherited export dialog, makes the user
 * clear column grouping before an analysis export, and writes an audit entry for the analysis
 * exporter types. Each action clears the checkbox, then hands off to the superclass export flow.
 * getExporter reads the checkbox from the panel built by createDialogPanel. It stores that choice
 * as a table client property and, for exporters implementing VulnHelpExport, on the exporter too.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.table.export.AbstractExporter;
import net.talvomex.gui.table.export.ExportAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.remote.interfaces.AuditBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AnalysisExportAction extends ExportAction {

    /**
     * Client-property key under which getExporter stores the checkbox state on the table.
     */
    public static final String INCLUDE_VULN_HELP = "iss.export.includeVulnHelp";

    private JCheckBox includeVulnHelp;

    private AnalysisContentController controller;

    /**
     * The controller must not be null here, because its grid table is read first, to pass to the
     * superclass.
     */
    public AnalysisExportAction(String name, AnalysisContentController controller, Action helpAction) {
        super(name, controller.getGridTable(), helpAction);
        putValue(SHORT_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.analysis.exportData.description"));
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.analysis.exportData.description"));

        includeVulnHelp = new JCheckBox(I18n.getInstance().getI18n("iss.menu.action.analysis.exportData.includeVulnHelp"));

        this.controller = controller;
    }

    protected JPanel createDialogPanel() {
        JPanel panel = super.createDialogPanel();

        // Two columns (a 10-pixel indent, then the rest) and two rows (filler, then preferred
        // height). The inherited panel spans both columns of row 0, so the checkbox at column 1,
        // row 1 sits indented beneath it.
        double[][] sizes = { { 10, TableLayout.FILL }, { TableLayout.FILL, TableLayout.PREFERRED } };
        JPanel dialogPanel = new JPanel(new TableLayout(sizes));
        dialogPanel.add(panel, "0,0,1,0"); //$NON-NLS-1$
        dialogPanel.add(includeVulnHelp, "1,1"); //$NON-NLS-1$

        return dialogPanel;
    }

    public void actionPerformed(ActionEvent e) {
        // Resets the checkbox each time, so an earlier choice does not carry into a new export.
        includeVulnHelp.setSelected(false);

        // With grouped columns, the user must confirm and grouping is reset before exporting.
        // Cancel, or any answer other than OK, returns without exporting.
        if (((FilterGridTable) table).getGridTableModel().areAnyColumnsGrouped()) {
            int result = JOptionPaneMultiLine.showConfirmDialog(controller.getContext().getMainWindow(), I18n
                    .getInstance().getI18n("iss.analysis.AnalysisContentController.groupedColumns.message.export"), I18n
                    .getInstance().getI18n("iss.analysis.AnalysisContentController.groupedColumns.title"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result != JOptionPane.OK_OPTION) {
                return;
            }
            ((FilterGridTable) table).getGridTableModel().resetGrouping();
        }
        super.actionPerformed(e);
    }

    protected AbstractExporter getExporter() {
        AbstractExporter exporter = super.getExporter();

        // Only these four analysis exporter types record an audit entry. A ServiceException is
        // shown as an error, but the exporter is still returned.
        if ((exporter instanceof AnalysisCSVExporter) || (exporter instanceof AnalysisHTMLExporter)
                || (exporter instanceof AnalysisPDFExporter) || (exporter instanceof AnalysisXLSExporter)) {
            try {
                if (controller != null) {
                    AuditBroker broker = (AuditBroker) controller.getContext().getRemoteObject(AuditBroker.class, false);
                    broker.analysisDataExportAuditEntry();
                }
            } catch (ServiceException se) {
                controller.getContext().showError("Error", se);
            }
        }
        // Set on the table whatever the exporter type, so code holding only the table can read the
        // choice.
        table.putClientProperty(INCLUDE_VULN_HELP, includeVulnHelp.isSelected());

        // Pass the include vuln help flag to the exporter
        if (exporter instanceof VulnHelpExport) {
            ((VulnHelpExport) exporter).setIncludeVulnHelp(includeVulnHelp.isSelected());
        }

        return exporter;
    }

}
