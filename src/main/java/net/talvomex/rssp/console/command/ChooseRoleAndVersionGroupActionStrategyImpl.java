/*
 * Group-action strategy that offers two linked combo boxes: the roles the tab context allows for
 * the named action, and the versions of the chosen role. Each action event from the role box makes
 * actionPerformed replace the version box's model with the selected sensor's version list. The
 * constructor selects index 0 after building the boxes, which fires that event and fills the
 * versions. This needs at least one role, since selecting index 0 in an empty box throws.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RoleListCellRenderer;
import net.talvomex.rssp.entity.Sensor;

public class ChooseRoleAndVersionGroupActionStrategyImpl
        extends ReadOnlyGroupActionStrategyImpl implements ActionListener {

	private String actionName;

	private TabContext context;

	private JComboBox agentTypeComboBox;
	private JComboBox agentVersionComboBox;

	public ChooseRoleAndVersionGroupActionStrategyImpl(String identifier,
	                                                   String detail,
	                                                   boolean hostIsIP,
	                                                   String actionName,
	                                                   TabContext context) {

		super(identifier, detail, hostIsIP);

		this.actionName = actionName;
		this.context = context;

		buildDetailComponent();

		//select the first item in the first combo box
		agentTypeComboBox.setSelectedIndex(0);
	}

	public void buildDetailComponent() {
		agentTypeComboBox = new JComboBox(context.getRolesForGroupAction(actionName).toArray());
		agentTypeComboBox.setRenderer(new RoleListCellRenderer());

		agentVersionComboBox = new JComboBox();

		// This strategy is kept registered last, and Swing notifies listeners in reverse order,
		// so the versions are refreshed before any other listener runs.
		agentTypeComboBox.addActionListener(this);

	}

	@Override
	public Map<String, ? extends JComponent> getDetailComponents() {
		// Two entries keyed by their labels; a HashMap gives no fixed order, and if both labels
		// were equal the version box would replace the role box.
		Map<String, JComponent> components = new HashMap<String, JComponent>(2);
		components.put(getDetailLabel(), agentTypeComboBox);
		components.put(I18n.getInstance().
		               getI18n("CommandDetailsPanel.SensorVersionLabel"),
		               agentVersionComboBox);

		return components;
	}

	public Sensor getSelectedAgentType() {
		return (Sensor)agentTypeComboBox.getSelectedItem();
	}

	public String getSelectedAgentVersion() {
		return agentVersionComboBox.getSelectedItem().toString();
	}

	public void addAgentTypeSelectionListener(ActionListener listener) {
		// Removing and re-adding keeps this strategy the most recently added listener, so a
		// listener added here finds the version box already updated for the new role.
		agentTypeComboBox.removeActionListener(this);
		agentTypeComboBox.addActionListener(listener);
		agentTypeComboBox.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		Sensor agentType = getSelectedAgentType();
		// A DefaultComboBoxModel built from a non-empty list preselects its first element, so the
		// version box shows the first returned version without user action.
		agentVersionComboBox.setModel(new DefaultComboBoxModel(agentType.getDocumentTypeContainer().
		                              getRecentSensorVersionsFirst()));
	}
}
