/*
 * Opens vulnerability help for the single selected analysis row. shouldEnable runs through the
 * enabler registered in the constructor and records in isFusion whether the row holds a
 * fusion-created category or a plain tag name. actionPerformed reads that flag, so it depends on
 * shouldEnable having been evaluated for the current selection. Either path takes a name from the
 * row, cuts it at the first ~, and shows it in a help dialog, or shows an error dialog when no
 * name is found.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ViewVulnInfoAction extends BlockableTabAppAction implements ActionEnabler {
    private AnalysisContentController controller;
    private boolean isFusion = false;
    /**
     * name is the I18n key for the label and, with .description appended, for the long
     * description.
     */
    public ViewVulnInfoAction(String name, AnalysisContentController controller) {
        super(I18n.getInstance().getI18n(name), controller.getContext());
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(this);
    }

    public boolean shouldEnable() {
        // Enabling needs exactly one selected row as counted by the controller; the category check
        // runs first, so a fusion-created category wins over a tag name in the same row.
        if (controller.getSelectedRowCount(true) == 1) {
            //can only display one vulnerability at a time
            List<AnalysisTableRow> selectedRows = controller.getSelectedRows();
            if (selectedRows.size() > 0) {
                int columnIndex = getColumnIndex("Category Name");
                if (columnIndex > -1) {
                    GlobalFilterCreator gfc = (GlobalFilterCreator)getUniqueValueFor(selectedRows, columnIndex);
                    if (gfc != null && gfc.isCreatedByFusion()) {
                        isFusion = true;
                        return true;
                    }
                }
                // Reached when there is no category column or its value is not fusion-created; any
                // non-null tag name enables the plain path.
                columnIndex = getColumnIndex("Tag Name");
                if (columnIndex > -1) {
                    Object tagName = getUniqueValueFor(selectedRows, columnIndex);
                    if (tagName != null) {
                        isFusion = false;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * If all selected rows have the same value in the given column, return that value
     * otherwise return null
     * @param rows The list of filtered rows to check
     * @param columnIndex The model index of the column to check
     * @return null or the single value for the filtered rows
     */
    private Object getUniqueValueFor(List<AnalysisTableRow> rows, int columnIndex) {
        // Returns null for an empty list as well as on a mismatch: values A, A give A, but A, B
        // stop at the second row and give null.
        Object value = null;
        for (int i = 0; i < rows.size(); i++) {
            AnalysisTableRow atr = rows.get(i);
            Object currentValue = atr.getField(columnIndex);
            if (i == 0) {
                value = currentValue;
            } else if (!value.equals(currentValue)) {
                return null;
            }
        }
        return value;
    }

    public void actionPerformed(ActionEvent evt) {
        controller.getSelectedRows();
        if (isFusion) {
            displayFusionInfo();
        } else {
            displayVulnGenInfo();
        }
    }

    /**
     * A null key, such as a row with no tag name, gets an error dialog instead of help; otherwise
     * the browser panel for the key goes into an OK/Help dialog that is registered with
     * HeavyweightFocusBug before it is shown.
     */
    private void showSecurityInfoDialog(String key) {
        if (key == null) {
            JOptionPaneMultiLine.showConfirmDialog(
                context.getMainWindow(), I18n.getInstance().getI18n("ViewVulnInfoAction.noTagNameAvailable")
                ,I18n.getInstance().getI18n("ViewVulnInfoAction.noTagNameAvailableMsg")
                ,JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
        } else {
            String title = I18n.getInstance().getI18n("RawSensorDataDialog.VulnGen");
            HelpStandardDialog helpAction = new HelpStandardDialog("ViewVulnInfoAction", context, "VulnerabilityInformationDialog");
            StandardDialog dialog = StandardDialog.createOkHelp(context.getMainWindow(),
                VulnInfoDialog.getBrowserPanel(key, context), null, helpAction);
            HeavyweightFocusBug focusBug = new HeavyweightFocusBug();
            focusBug.registerDialog(dialog);
            dialog.setTitle(title);
            dialog.showDialog();
        }
    }

    /**
     * Tag names may carry a ~ suffix; strip it for displaying
     * Vulnerability information
     * @param theTagName The full tag name
     * @return the tag name minus anything after the first ~
     */
    private String stripTilde(String theTagName) {
        if (theTagName == null) {
            return null;
        }
        String tagName = theTagName;
        // Only the first ~ matters: ABC~1~2 becomes ABC, and a name without ~ is returned as is.
        int firstTilde = tagName.indexOf("~");
        if (firstTilde != -1) {
            tagName = tagName.substring(0, firstTilde);
        }
        return tagName;
    }

    private void displayVulnGenInfo() {
        List<AnalysisTableRow> selectedRows = controller.getSelectedRows();
        int columnIndex = getColumnIndex("Tag Name");
        String tagName = (String)getUniqueValueFor(selectedRows, columnIndex);
        showSecurityInfoDialog(stripTilde(tagName));
    }

    private void displayFusionInfo() {
        List<AnalysisTableRow> selectedRows = controller.getSelectedRows();
        int columnIndex = getColumnIndex("Category Name");
        GlobalFilterCreator gfc = (GlobalFilterCreator) getUniqueValueFor(selectedRows, columnIndex);
        showSecurityInfoDialog(stripTilde(gfc.getName()));
    }

    private int getColumnIndex(String databaseColumnName) {
        // Walks the view's columns but returns the model index, because this index is passed to
        // getField and view order can differ from model order; gives -1 when no ObservanceColumn
        // identifier has that database name.
        TableColumnModel columnModel = controller.getTable().getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            Object o = column.getIdentifier();
            if (o instanceof ObservanceColumn) {
                if (((ObservanceColumn)o).getDatabaseName().equals(databaseColumnName)) {
                    return column.getModelIndex();
                }
            }
        }
        return -1;

    }
}
