/*
 * Lists report schedules in five localized columns: name, description, template, user and status.
 * The row list is the inherited entityList, and setModel replaces it. getModelRowCount counts a
 * null list as zero rows. The index getters must match the order of the column list. The template
 * column reuses the template table's column key.
 */
package net.talvomex.rssp.console.report;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.report.ReportSchedule;

/**
 * Table model listing report schedules
 */
public class ReportScheduleTableModel extends EntityTableModel {



    public ReportScheduleTableModel() {
        super(getColumnList(), false);
    }

    public void setModel(List<ReportSchedule> schedules) {
        this.entityList = schedules;
        fireTableDataChanged();
    }

    /**
     * @return the number of rows in the table
     */
    @Override
    public int getModelRowCount() {
        // A null list, for example before setModel is called, gives zero rows instead of failing.
        if (entityList == null) {
            return 0;
        } else {
            return entityList.size();
        }
    }

    /**
     * @param idx model row index
     * @return the schedule at the given row
     */
    public ReportSchedule getReportSchedule(int idx) {
        // idx is a model row, not a view row, and the element is cast to ReportSchedule.
        return (ReportSchedule) entityList.get(idx);
    }


    private static ArrayList<String> getColumnList() {
        ArrayList<String> columnList = new ArrayList<String>();
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleTableModel.column.name"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleTableModel.column.scheduleDesc"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateTableModel.column.templateName"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleTableModel.column.user"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleTableModel.column.status"));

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

    public int getCreatedByIndex() {
        return 3;
    }
    public int getStatusIndex() {
        return 4;
    }


}
