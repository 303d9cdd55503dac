/*
 * Swing panel for picking a controller and entering a description. A combo box is filled from a
 * list of SensorInfo, and a text field takes the description; both sit in a two-row TableLayout.
 * getSelectedController and getDescription read the user's input, and setControllers can refill
 * the combo after construction.
 */
package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.agent.SensorInfoListCellRenderer;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;

public class AgentBuildPanel extends JPanel {
    private JTextField descField = null;

    private List controllerList;
    private JComboBox controllerCombo;

    /**
     * The list is read only while init builds the combo; a null list gives an empty combo.
     */
    public AgentBuildPanel(List controllerList) {
        this.controllerList = controllerList;
        init();
    }

    /**
     * Items are cast to SensorInfo, so the combo must hold only SensorInfo; an empty combo returns
     * null.
     */
    public SensorInfo getSelectedController() {
        return (SensorInfo) controllerCombo.getSelectedItem();
    }

    /**
     * Replaces the combo items only; the controllerList field captured at construction is left as
     * it was.
     */
    public void setControllers(List controllerList) {
        controllerCombo.removeAllItems();
        for (Iterator controllerIterator = controllerList.iterator(); controllerIterator.hasNext();) {
            Object controller = controllerIterator.next();
            controllerCombo.addItem(controller);
        }
    }

    public String getDescription() {
        return descField.getText();
    }

    private void init() {
        // Columns: 10px margin, label at preferred width, 5px gap, field filling the rest, 10px
        // margin. Rows: 10px, preferred, 5px, preferred, 5px.
        double[][] border = new double[][] {
            { 10.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 10.0 }, { 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED,
                5.0 } };
        TableLayout tableLayout = new TableLayout(border);
        setLayout(tableLayout);

        JLabel controllerLabel = new JLabel(I18n.getInstance().getI18n("AgentBuildPanel.ControllerLabel"));
        controllerCombo = new JComboBox(getControllerList());
        controllerCombo.setRenderer(new SensorInfoListCellRenderer());
        JLabel descLabel = new JLabel(I18nCommon.DESCRIPTION.getString());
        descField = new JTextField(18);

        // Constraints are "column,row" indices into the arrays above, so labels go in column 1 and
        // fields in column 3, on rows 1 and 3.
        add(controllerLabel, "1,1");
        add(controllerCombo, "3,1");
        add(descLabel, "1,3");
        add(descField, "3,3");

    }

    private Object[] getControllerList() {
        if (controllerList == null) {
            return new Object[] {};
        }
        Object[] retArray = new Object[controllerList.size()];
        for (int i = 0; i < controllerList.size(); i++) {
            // Each cast fails with ClassCastException if an element is not a SensorInfo.
            retArray[i] = (SensorInfo) controllerList.get(i);
        }
        return retArray;
    }
}
