/*
 * Maps agent rows to table cells, computing certain columns of SensorInfo rows from the row and
 * the owning controller instead of reading the stored value. Every lookup first translates
 * rowIndex through the filter, so indexes refer to the visible order. Rows that are not SensorInfo
 * fall through to the base model.
 */
package net.talvomex.rssp.console.agent;

import java.util.Collection;
import java.util.List;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.SensorInfo;

public class AgentEntityTableModel extends EntityTableModel {
    protected AgentContentController controller;

    public AgentEntityTableModel(List columnList, boolean canEdit, AgentContentController controller) {
        super(columnList, canEdit);
        this.controller = controller;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        TableEntity entity = this.getEntity(this.getFilteredRow(rowIndex));
        if (entity instanceof SensorInfo) {
            SensorInfo si = (SensorInfo) entity;
            // Status is localized through the controller's context rather than read from the
            // stored column.
            if (columnIndex == 3) {
                return si.getDisplayStatus(this.controller.getContext());
            }
            // Column 11 stores a sensor id, which is resolved to the sensor object through the
            // controller.
            if (columnIndex == 11) {
                return this.controller.getSensorById((Integer) entity.getValue(columnIndex));
            }
            // The stored value is shown only when the row's role is among the roles allowed the
            // ODS enable action; otherwise, or when no roles are returned, the cell is blank.
            if (columnIndex == 12) {
                Collection roles = this.controller.getContext().getRolesForAgentAction("iss.menu.action.ods.enable");
                if (roles != null && roles.contains(si.getRole())) {
                    return super.getValueAt(this.getFilteredRow(rowIndex), columnIndex);
                }
                return "";
            }
            // Column 14 labels the row as site management or as an agent, by its sensor type key.
            if (columnIndex == 14) {
                String role = si.getSensorType().getTypeKey();
                AgentContentController agentContentController = this.controller;
                if (role.equals("SiteManagement")) {
                    return I18n.getInstance().getI18n("iss.summary.portlet.XPUState.SiteProtector");
                }
                return I18n.getInstance().getI18n("iss.summary.portlet.XPUState.Agents");
            }
            // Flag columns give TRUE when their bit is set and null otherwise, not FALSE. For
            // example, an option flag of 12 sets both bit 4 and bit 8, so both columns show TRUE.
            if (columnIndex == 15) {
                return (si.getOptionFlag() & 4) != 0 ? Boolean.TRUE : null;
            }
            if (columnIndex == 16) {
                return (si.getOptionFlag() & 8) != 0 ? Boolean.TRUE : null;
            }
            return entity.getValue(columnIndex);
        }
        return super.getValueAt(this.getFilteredRow(rowIndex), columnIndex);
    }
}
