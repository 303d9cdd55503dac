/*
 * Builds a bordered form for viewing or editing a command on a three-column TableLayout: labels in
 * column 0, a 5-pixel gap, and editors in column 2. Every editor component comes from the
 * ActionPanelRendererStrategy, so createComponents fills the fields before initPanel places them
 * row by row. The constructor's commandId only seeds the initial action; getCommandId reads the
 * strategy's current choice.
 */
package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.CommandConstants;

/**
 * Widget managing the Component to edit or view a command.
 */

public class CommandDetailsPanel extends JPanel
{
	// gui components
	private JLabel actionTypeLabel;
	private JComponent actionTypeSelect;
	private JLabel identifierLabel;
	private JComponent identifierField;
	private Map<String, ? extends JComponent> detailComponents;
	private ActionPanelRendererStrategy rendererStrategy;
	private int commandId;
	private boolean isActiveDirectory;

	/**
	 * The fields must be set before initPanel runs, because createComponents reads the strategy
	 * and commandId, and addDetailComponents reads isActiveDirectory.
	 */
	CommandDetailsPanel(int commandId, ActionPanelRendererStrategy strategy,
			boolean isActiveDirectory) {
		this.commandId = commandId;
		this.rendererStrategy = strategy;
		this.isActiveDirectory = isActiveDirectory;
		initPanel();
	}

	/**
	 * Returns the commandId of the action selected in the renderer strategy.
	 *
	 * @return
	 */
	public int getCommandId() {
		String action = rendererStrategy.getActionName();
		// This reflects the action now chosen in the strategy, which can differ from the commandId
		// field used to seed the selector.
		int commandId = CommandConstants.IdFromName(action);
		return commandId;
	}

	public void initPanel() {
		createComponents();
		TableLayout layout = new TableLayout();
		setLayout(layout);
		layout.insertColumn(0, TableLayout.PREFERRED);
		layout.insertColumn(1, 5.0);
		layout.insertColumn(2, TableLayout.FILL);
		int row = 0;
		// add row for the action selector.
		layout.insertRow(row, TableLayout.PREFERRED);
		add(actionTypeLabel, "0 " + row);
		add(actionTypeSelect, "2 " + row);
		// add row for the object selector.
		row++;
		layout.insertRow(row, 5.0);
		row++;
		layout.insertRow(row, TableLayout.PREFERRED);
		// "l t" pins the label to the left and top of its cell, so it stays at the top when the
		// identifier component is taller.
		add(identifierLabel, "0 " + row + " l t");
		add(identifierField, "2 " + row);
		// add additional parameters.
		addDetailComponents(layout, row);
		Border titled = BorderFactory.createTitledBorder(I18n.getInstance()
				.getI18n("CommandDetailsPanel.Title"));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(10, 10, 10, 10), titled));
	}

	/**
	 * Each detail entry adds a 5-pixel spacer row and then a preferred-height row, in the map's
	 * key order. For example, with row 2 and two details, labels land in rows 4 and 6, and the
	 * trailing spacer and empty row become 7 and 8.
	 */
	private void addDetailComponents(TableLayout layout, int row) {
		for (String detailLabel : detailComponents.keySet()) {
			row++;
			layout.insertRow(row, 5.0);
			row++;
			layout.insertRow(row, TableLayout.PREFERRED);
			add(new JLabel(detailLabel), "0 " + row);
			add(detailComponents.get(detailLabel), "2 " + row);
		}
		row++;
		layout.insertRow(row, 5.0);
		row++;
		layout.insertRow(row, TableLayout.PREFERRED);

		// With the flag set, the red warning goes in column 0 of row 10 in that two-detail
		// example.
		if (isActiveDirectory) {
			row++;
			layout.insertRow(row, 5.0);
			row++;
			layout.insertRow(row, TableLayout.PREFERRED);

			JLabel warningMessage = new JLabel(I18n.getInstance().getI18n(
					"CommandDetailsPanel.WarningMessage"));
			warningMessage.setForeground(Color.RED);

			add(warningMessage, "0 " + row++);
		}
	}

	private void createComponents() {
		actionTypeLabel = new JLabel(I18n.getInstance().getI18n(
				"CommandDetailsPanel.ActionTitle"));
		actionTypeSelect = rendererStrategy
				.addActionTypeComponent(CommandConstants.getName(commandId));
		identifierLabel = new JLabel(rendererStrategy.getIdentifierLabel());
		identifierField = rendererStrategy.addIdentifierComponent();
		detailComponents = rendererStrategy.getDetailComponents();
	}

	/**
	 * Returns specific rendererStrategy strategy used by this panel.
	 *
	 * @return
	 */
	public ActionPanelRendererStrategy getStrategy() {
		return rendererStrategy;
	}

}
