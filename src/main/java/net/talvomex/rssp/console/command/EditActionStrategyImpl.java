/*
 * Builds the read-only Swing components that a command details panel shows for an action on a
 * sensor: an action chooser, a detail field and an identifier field for a host or a group. The
 * constructor derives the allowed action names from the sensor's operations. It creates a combo
 * box for two or more names, a label for exactly one, and neither when there are none or the role
 * is null. The getters then hand out these components with their localized labels, and isHost
 * chooses between the host and group variants.
 */
package net.talvomex.rssp.console.command;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.Sensor;

public class EditActionStrategyImpl implements ActionPanelRendererStrategy {

        /**
         * At most one of selectAction and singleAction is set; getActionName and
         * addActionTypeComponent check selectAction first and fall back to singleAction.
         */
        protected JComboBox selectAction = null;
        protected JLabel singleAction = null;
        protected JTextField detailField;
        protected boolean isHost;
        /**
         * Only one of hostIP and idStringField is created, chosen by isHost in the constructor.
         */
        protected JTextField hostIP;
        protected JTextField idStringField;

        public EditActionStrategyImpl(String identifier,String detail, Sensor role, boolean isHost) {

            this.isHost= isHost;

            // build action combo box
            if (role != null){

                // get the operations present on the sensor

                Object actionNames[];

                actionNames = getGenericActionNames(role);

                if (actionNames.length>1)
                    selectAction = new JComboBox(actionNames);
                else if (actionNames.length==1) {
                        singleAction = new JLabel((String) actionNames[0]);
                }
            }

            // detail
            detailField = new JTextField(detail);
            detailField.setEditable(false);

            // The Id...IP or String
            if(isHost) {
                hostIP = new JTextField();
                hostIP.setText(identifier);
                hostIP.setEditable(false);
            }
            else {
                idStringField = new JTextField();
                idStringField.setText(identifier);
                idStringField.setEditable(false);
            }
        }

        public String getIdentifierLabel() {
            if(this.isHost) {
               return I18n.getInstance().getI18n("CommandDetailsPanel.HostLabel");
            }
            else {
                return I18n.getInstance().getI18n("CommandDetailsPanel.GroupLabel");
            }

        }

        public JComponent addIdentifierComponent() {
            if(this.isHost) {
               return  hostIP;
            }
            else {
                return idStringField;
            }

        }


        /**
         * Checks four operation names of the form <operation>.<sensor name> in a fixed order and
         * collects the matching command names. For example, a sensor named X offering
         * StartSensor.X and RemoveXpuAction.X yields the names for codes 2 and 9, in that order.
         * The four-slot scratch array is copied down to the matches, so the result can be empty.
         */
        public String[] getGenericActionNames(Sensor role) {
            int idx = 0;
            String[] tempActionNames = new String[4];

            if (role.getOperations().contains("StartSensor." + role.getName()))
                tempActionNames[idx++] = CommandConstants.getName(2);

            if (role.getOperations().contains("StopSensor." + role.getName()))
                tempActionNames[idx++] = CommandConstants.getName(5);

            if (role.getOperations().contains("ApplyXpuAction." + role.getName()))
                tempActionNames[idx++] = CommandConstants.getName(8);

            if (role.getOperations().contains("RemoveXpuAction." + role.getName()))
                tempActionNames[idx++] = CommandConstants.getName(9);

            String [] actionNames = new String[idx];

            for(int i=0; i<idx;i++)
            {
                    actionNames[i] = tempActionNames[i];
            }

            return (actionNames);
        }

        public String getActionName(){
            if (selectAction != null)
                return selectAction.getSelectedItem().toString();

            return singleAction.getText();
        }

        public JComponent addActionTypeComponent(String actionName) {

            if (selectAction != null) {
                // Select the given action
                selectAction.setSelectedItem(actionName);

                return (selectAction);
            }

            return singleAction;
        }

        protected String getDetailLabel() {
            return I18n.getInstance().getI18n("CommandDetailsPanel.SensorNameLabel");

        }
        public Map<String, ? extends JComponent> getDetailComponents() {

            // One entry keyed by the localized detail label; subclasses change the key by
            // overriding getDetailLabel.
            return Collections.singletonMap(getDetailLabel(), detailField);
        }

        public GridBagConstraints getLabelConstraints() {

            // Column 0, row 1, spanning three columns and one row, with no weight, anchored west,
            // not stretched, with 5-pixel insets on every side.
            return new GridBagConstraints(0,1,3,1,0,0,
                                                              GridBagConstraints.WEST,GridBagConstraints.NONE,
                                                          new Insets(5,5,5,5),0,0);

    }

}
