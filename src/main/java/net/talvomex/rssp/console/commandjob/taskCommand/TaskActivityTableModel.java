/*
 * Swing table model that shows one row per subtask, each a Properties object held in a map, with
 * seven columns. Five columns are read straight from the properties; getStatus and getProgress
 * derive the first and last from the unit counts. updateModel(Map) keeps the map it is given by
 * reference, so rows follow that map's key order and removeCompleted edits the caller's map
 * directly.
 */
package net.talvomex.rssp.console.commandjob.taskCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;

public class TaskActivityTableModel extends AbstractTableModel {
    private static final I18n i18n = I18n.getInstance();
    /**
     * Every value must be a Properties object, since removeCompleted and getValueAt cast each
     * value without checking.
     */
    private Map subtaskMap = new TreeMap();

    private static final int PERCENT_ZERO = 0;
    private static final int PERCENT_HUNDRED = 100;

    public TaskActivityTableModel() {
        fireTableDataChanged();
    }

    public void updateModel(Map subtaskMap) {
        this.subtaskMap = subtaskMap;
        fireTableDataChanged();
    }

    /**
     * The update is not read; this only prunes finished subtasks from the current map and tells
     * listeners the rows changed.
     */
    public void updateModel(Properties subtaskUpdate) {
        removeCompleted();
        fireTableDataChanged();

    }


    public void removeCompleted() {
        Set keysCompleted = new HashSet();


        // Keys are gathered first and removed after the loop, because removing from the map while
        // walking its entry set would break the iterator.
        for (Iterator iterator = subtaskMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Properties properties = (Properties)entry.getValue();

            String totalUnits = properties.getProperty("total-units");
            String completedUnits = properties.getProperty("completed-units");

            // The counts are compared as text, so only identical strings count as finished: "5"
            // and "5" match, but "05" and "5" do not. Entries lacking either property stay.
            if ( totalUnits!=null && completedUnits!=null && totalUnits.equals(completedUnits) ) {
                keysCompleted.add(entry.getKey());
            }
        }


        if ( keysCompleted.size() > 0 ) {
            subtaskMap.keySet().removeAll(keysCompleted);
        }

    }

    public int getRowCount() {
        return subtaskMap.size();
    }

    public int getColumnCount() {
        return 7;
    }


    public String getColumnName(int column) {
        switch (column) {
            case 0: return i18n.getI18n("TaskCommand.Subtask.Status");
            case 1: return I18nCommon.DESCRIPTION.getString();
            case 2: return i18n.getI18n("TaskCommand.Subtask.Agent");
            case 3: return i18n.getI18n("TaskCommand.Subtask.Total");
            case 4: return i18n.getI18n("TaskCommand.Subtask.Completed");
            case 5: return i18n.getI18n("TaskCommand.Subtask.Activity");
            case 6: return i18n.getI18n("TaskCommand.Subtask.Progress");
            default: return null;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index is the key's position in the map's iteration order, rebuilt on every call.
        // An index at or past the map size makes get throw.
        List keys = new ArrayList(subtaskMap.keySet());
        Properties subtask = (Properties)subtaskMap.get(keys.get(rowIndex));

        switch (columnIndex) {
            case 0: return getStatus(subtask);
            case 1: return subtask.getProperty("label");
            case 2: return subtask.getProperty("subject");
            case 3: return subtask.getProperty("total-units");
            case 4: return subtask.getProperty("completed-units");
            case 5: return subtask.getProperty("object");
            case 6: return getProgress(subtask);
            default: return null;
        }
    }

    // Maps the subtask's progress and assignment to a numeric status code
    private static int getStatus(Properties subtask) {
        // The default of 7 is kept only when progress is above 100, e.g. 5 completed of 4 total
        // gives 125. A negative progress falls into the below-hundred branch.
        int progress = getProgress(subtask);
        String assignedId = subtask.getProperty("assigned-id");

        int status = 7;

        if ( progress == PERCENT_ZERO ) {
            // There was no activity
            if ( assignedId == null ) {
                status = 6; // no agent has been assigned
            }
            else {
                status = 2; // the agent was assigned, but no activity
            }
        }
        else if ( progress < PERCENT_HUNDRED ) {
            // there was some activity
            status = ( assignedId==null ? 13 : 2 );
        }
        else if ( progress == PERCENT_HUNDRED ) {
            status = 5;
        }

        return status;
    }


    private static int getProgress(Properties subtask) {
        String totalUnits = subtask.getProperty("total-units");
        String completedUnits = subtask.getProperty("completed-units");

        if ( totalUnits==null || completedUnits==null ) {
            return 0;
        }

        // Integer.valueOf throws NumberFormatException for text that is not a whole number, and
        // that would surface from getValueAt.
        int total = Integer.valueOf(totalUnits);
        int completed = Integer.valueOf(completedUnits);

        // A zero total counts as fully done, which also avoids dividing by zero.
        if ( total == 0 ) {
            return PERCENT_HUNDRED;
        }
        // Integer division truncates: 1 of 3 gives 33 and 2 of 3 gives 66.
        return ( completed*100 / total );
    }




}
