/*
 * Supplies four localized columns (name, fire time, status, comments) for a list of trigger-fired
 * records. Each row is a Pair whose first element is a QuartzTriggerFiredRecord. getValueAt reads
 * the fire time, status and comments from that record. The name column returns the whole Pair and
 * leaves its display to the table's renderer.
 */
package net.talvomex.rssp.console.report;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;

public class ReportScheduleJobTableModel extends AbstractTableModel {


    private List<Pair> list = new ArrayList<Pair>();


    public void setModel(List<Pair> jobs) {
        // Keeps the given list itself as the rows and tells listeners that all data changed.
        this.list = jobs;
        fireTableDataChanged();
    }



    /**
     * A new localized list is built on every call, so getColumnCount and getColumnName each
     * rebuild it. Its order must match the index getters and the switch in getValueAt.
     */
    private static ArrayList<String> getColumnList() {
        ArrayList<String> columnList = new ArrayList<String>();
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleJobTableModel.column.name"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleJobTableModel.column.fireTime"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleJobTableModel.column.status"));
        columnList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportScheduleJobTableModel.column.comments"));
        return columnList;
    }

    public int getNameIndex() {
        return 0;
    }

    public int getFireTimeIndex() {
        return 1;

    }

    public int getStatusIndex() {
        return 2;
    }

    public int getCommentsIndex() {
        return 3;
    }


    public int getRowCount() {
        return list.size();
    }


    public int getColumnCount() {
        return getColumnList().size();
    }

    @Override
    public String getColumnName(int column) {
        return getColumnList().get(column);
    }



    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is a model row. The Pair's first element must be a QuartzTriggerFiredRecord, or
        // the casts below throw ClassCastException.
        Pair record = list.get(rowIndex);
        ReportSchedule command = (ReportSchedule)((QuartzTriggerFiredRecord)record.getFirst()).getJob().getCommand();

        switch(columnIndex) {
            case 0:
                return record;
            case 1:
                return ((QuartzTriggerFiredRecord)record.getFirst()).getFireTime();
            case 2:
                // The status is returned as text, so it sorts and displays as a string.
                return ((QuartzTriggerFiredRecord)record.getFirst()).getStatus().toString();
            case 3:
                return ((QuartzTriggerFiredRecord)record.getFirst()).getComments();
            // Any column index outside 0 to 3 gives an empty string.
            default: return "";
        }
    }

    public Pair getRecord(int row) {
        return list.get(row);
    }



}
