/*
 * Swing panel for the event collector reassignment dialog. It shows a label naming the source
 * collector, a multi-select list of the sensors reporting to it (all selected at first), and a
 * combo box of target collectors with an extra "none" placeholder. The constructor only stores its
 * inputs and builds the placeholder. init must run before any other method, because it creates the
 * list and combo box those methods use.
 */
package net.talvomex.rssp.console.agent;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SortedComboBoxModel;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

public class ReAssignECPanel extends JPanel {
  private JComboBox sensorComboBox;
  private JList reportingSensorsList;

  /**
   * Placeholder entry meaning "no target collector", built from the collector role, the localized
   * "none" name and the invalid component id.
   */
  private SensorInfo noSensor;
  private List allCollectorsList;
  private List reportingSensors;
  /**
   * Localized once, when the class is loaded.
   */
  public static String noneECName =
      I18n.getInstance().getI18n("SelectSensorPanel.none");
  private SensorInfo sourceEC;

  public ReAssignECPanel(Role collectorRole, List allCollectorsList,SensorInfo sourceEC,
                         List reportingSensors) throws UnsupportedRoleException {
    Role sensorRole = collectorRole;
    this.allCollectorsList = allCollectorsList;
    this.reportingSensors = reportingSensors;
    this.sourceEC = sourceEC;

    noSensor =
        new SensorInfo(sensorRole, noneECName, ComponentConstants.INVALID_COMPONENT_ID.intValue());
  }

  public void removeNoSensor() {
    // Removes the placeholder by equals, so afterwards only real collectors can be chosen.
    sensorComboBox.removeItem(noSensor);
  }
  /**
   * Gives the focus to the event collector combo box.
   **/
  public void grabFocus() {
    sensorComboBox.grabFocus();
  }

  public void init() {

    //list panel of reporting agents.
    DefaultListModel listModel = new DefaultListModel();
    for (Object o : reportingSensors ) {
      SensorInfo eachSensor = (SensorInfo) o;
      listModel.addElement(eachSensor);
    }

    reportingSensorsList = new JList(listModel);
    reportingSensorsList.setCellRenderer(new SensorInfoListCellRenderer());
    reportingSensorsList.setSelectionMode(ListSelectionModel.
                                            MULTIPLE_INTERVAL_SELECTION);
    //default select all reporting agents.
    int[] indices = new int[listModel.size()];
    // Fills indices with 0 to n-1 (for example, three sensors give {0, 1, 2}), so every row starts
    // selected.
    for(int index=0; index<listModel.size(); index++){
      indices[index] = index;
    }
    reportingSensorsList.setSelectedIndices(indices);

    //Set visible height so that scrollbars appear automatically
    reportingSensorsList.setVisibleRowCount(10);
    Dimension d = reportingSensorsList.getPreferredSize();
    // The width is at least 175 pixels. The preferred size is fixed only for a non-empty list; an
    // empty list keeps its default size.
    int w = d.width > 175 ? d.width : 175;
    if (!listModel.isEmpty()) {
      reportingSensorsList.setPreferredSize(new Dimension(w, d.height));
    }
    JScrollPane listScrollPane = new JScrollPane(reportingSensorsList);

    //list panel of event_collectors.
    SortedComboBoxModel eventCollectorComboModel =
        new SortedComboBoxModel(allCollectorsList.toArray());
    sensorComboBox = new JComboBox(eventCollectorComboModel);
    sensorComboBox.setRenderer(new SensorInfoListCellRenderer());
    // Asks for the position after the collectors, an index equal to their count. Index 0 is then
    // selected, so when there are no other collectors the placeholder is the initial choice.
    sensorComboBox.insertItemAt(noSensor, allCollectorsList.size());
    sensorComboBox.setSelectedIndex(0);

    // define table layout columns and rows
    double sizes[][] = {
        {10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 40},
        {20, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20,
        TableLayout.PREFERRED, 10}
    };

    // Columns are a 10 px margin, the label, a 5 px gap, the control and a 40 px margin. Rows
    // alternate gaps with three preferred-height rows at indices 1, 3 and 5, so "1,3" places the
    // second label and "3,3" puts the list beside it.
    TableLayout layout = new TableLayout(sizes );

    setLayout(layout);

    // add controls to table layout
    add(new JLabel(I18n.getInstance().getI18n(
        "ReassignEventCollectorDialog.SourceCollectorLabel")), "1,1");
    add(new JLabel(sourceEC.getSensorName()), "3,1");
    add(new JLabel(I18n.getInstance().getI18n(
        "ReassignEventCollectorDialog.ReassignSensorsLabel")), "1,3");
    add(listScrollPane, "3,3");

    add(new JLabel(I18n.getInstance().getI18n(
        "ReassignEventCollectorDialog.label")), "1,5");
    add(sensorComboBox, "3,5");
  }

  /**
   * Only the combo box is enabled or disabled; the list keeps its own state.
   */
  public void setEnabled(boolean enabled) {
    sensorComboBox.setEnabled(enabled);

  }
  public JComboBox getComboBox(){
    return sensorComboBox;
  }
  public boolean isSensorSelected() {
    SensorInfo sensor = getSelectedSensor();
    // True for any real collector; the placeholder gives false.
    return ! sensor.equals(noSensor);
  }

  private SensorInfo getSelectedSensor() {
    return (SensorInfo) sensorComboBox.getSelectedItem();
  }

  public SensorInfo getSelectedSensorInfo() {
    SensorInfo sensorInfo = null;

    SensorInfo si = getSelectedSensor();

    // Null means either nothing is selected or the placeholder is; callers treat both as "no
    // target".
    if((si != null) && ! si.equals(noSensor)) {
      sensorInfo = si.clone();
    }

    return sensorInfo;
  }

  public SensorInfo getSelectedEventCollector() {
    // Unlike getSelectedSensorInfo, this returns the combo item itself, which may be the
    // placeholder.
    return (SensorInfo) sensorComboBox.getSelectedItem();
  }

  public Object[] getSelectedSensors() {
    // Returns the highlighted sensors in list order.
    return reportingSensorsList.getSelectedValues();
  }

}
