/*
 * Table model that exposes a list of HealthEvent objects as six fixed columns: type, title,
 * severity, state, timestamp and message. The index getters are how HealthEventsPanel finds
 * columns, so they must match the positions in the getColumnName and getValueAt switches. Header
 * names are localized through I18n keys. setArtifacts swaps in a new list and notifies listeners,
 * but the list is kept by reference.
 */
package net.talvomex.rssp.console.health;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.HealthEvent;

public class HealthEventsTableModel extends AbstractTableModel
{
    private List<HealthEvent> artifacts;

    /**
     * The list is stored as given; a null list makes getRowCount fail.
     */
    public HealthEventsTableModel(List<HealthEvent> artifacts)
    {
        this.artifacts = artifacts;
    }

    public void setArtifacts(List<HealthEvent> artifacts) {
        this.artifacts = artifacts;
        this.fireTableDataChanged();
    }

    public int getRowCount() {
        return artifacts.size();
    }

    public int getColumnCount() {
        // Must match the six cases, 0 through 5, handled by getColumnName and getValueAt.
        return 6;
    }

    public HealthEvent getAppEvent(int idx) {
        // An index outside the list throws the list's IndexOutOfBoundsException.
        return artifacts.get(idx);
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0: return I18n.getInstance().getI18n("iss.healthEvent.column.Type");
            case 1: return I18n.getInstance().getI18n("iss.healthEvent.column.Title");
            case 2: return I18n.getInstance().getI18n("iss.healthEvent.column.Severity");
            case 3: return I18n.getInstance().getI18n("iss.healthEvent.column.State");
            case 4: return I18n.getInstance().getI18n("iss.healthEvent.column.Timestamp");
            case 5: return I18n.getInstance().getI18n("iss.healthEvent.column.Message");
            // Columns outside 0–5 get an empty header.
            default: return "";
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        HealthEvent artifact = getAppEvent(rowIndex);
        switch (columnIndex) {
            case 0: return artifact.getType();
            case 1: return artifact.getTitle();
            case 2: return artifact.getSeverity();
            case 3: return artifact.getState();
            case 4: return artifact.getTimestamp();
            case 5: return artifact.getMessage();
            // Columns outside 0–5 yield an empty string as their value.
            default: return "";
        }
    }

    /**
     * Each index getter returns the same position that the switches use for that field.
     */
    public int getTypeIndex() {
        return 0;
    }
    public int getTitleIndex() {
        return 1;
    }
    public int getSeverityIndex() {
        return 2;
    }
    public int getStateIndex() {
        return 3;
    }
    public int getTimestampIndex() {
        return 4;
    }
    public int getMessageIndex() {
        return 5;
    }
}
