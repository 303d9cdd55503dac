/*
 * Lists generated reports in five localized columns: name, comment, template, run time and user.
 * setModel swaps the inherited entityList and tells listeners that all data changed. ReportPanel
 * uses the index getters to attach renderers, filters and a comparator, so they must match the
 * order of the column list.
 */
package net.talvomex.rssp.console.report;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.report.Report;

/**
 * Table model listing generated reports
 */
public class ReportTableModel extends EntityTableModel {



    public ReportTableModel() {
        super(getColumnList(), false);
    }

    public void setModel(List<Report> reports) {
        this.entityList = reports;
        fireTableDataChanged();
    }

    
    private static ArrayList<String> getColumnList() {
        ArrayList<String> columnList = new ArrayList<String>();
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTableModel.column.name"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTableModel.column.reportComment"));
        // The template column reuses the report template table's column key for its heading.
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateTableModel.column.templateName"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTableModel.column.runTime"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTableModel.column.user"));

        return columnList;
    }

    public int getNameIndex() {
        return 0;
    }

    public int getDescriptionIndex() {
        return 1;
    }

    public int getTemplateNameIndex() {
        return 2;
    }

    /**
     * ReportPanel's date renderer and date filter are attached to this column.
     */
    public int getRunTimeIndex() {
        return 3;

    }
    public int getRunByIndex() {
        return 4;
    }


    /**
     * idx is a model row; view rows must be translated first, as ReportPanel does when it reads
     * the selection.
     */
    public Report getReport(int idx) {
        return (Report) entityList.get(idx);
    }


}
