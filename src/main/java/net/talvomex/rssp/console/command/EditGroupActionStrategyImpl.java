/*
 * Variant of the action strategy that always presents the identifier as a group, through its own
 * read-only group name field and the group label whatever the host flag, and labels the detail as
 * a sensor type.
 */
package net.talvomex.rssp.console.command;

import javax.swing.JComponent;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Sensor;

public class EditGroupActionStrategyImpl extends EditActionStrategyImpl {

        JTextField groupName;
        public EditGroupActionStrategyImpl(String identifier, String detail, Sensor role, boolean hostIsIP) {
            super(identifier, detail, role, hostIsIP);
            // Runs after the superclass constructor, which still builds its own identifier field,
            // but addIdentifierComponent here returns only groupName.
            initializeIdControls(identifier);
        }

        private void initializeIdControls(String identifier) {
           // The Id...String
            groupName = new JTextField(identifier);
            groupName.setEditable(false);
        }

        public JComponent addIdentifierComponent()  {
            return (groupName);
        }

        public String getIdentifierLabel() {
            return I18n.getInstance().getI18n("CommandDetailsPanel.GroupLabel");
        }
        public String getDetailLabel() {
            return  I18n.getInstance().getI18n("CommandDetailsPanel.SensorTypeLabel");
        }


}
