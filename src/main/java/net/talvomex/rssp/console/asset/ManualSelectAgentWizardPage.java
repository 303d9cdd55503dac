/*
 * Wizard page where the user builds a list of agents to register by hand. An agent is added either
 * by typing a name and picking a role and host, or by querying the chosen host for the sensors it
 * reports. Each onShow rebuilds the panel and creates a fresh summary page, and Next stays
 * disabled until at least one entry exists. The add and query actions feed the shared
 * addSoftwareTableModel, and the Delete key removes rows from it. onNext hands the model's entries
 * and the selected event collector to the summary page, which performs the registration.
 */
package net.talvomex.rssp.console.asset;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.ButtonPanel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SortedComboBoxModel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.renderers.JComboBoxPopupToolTip;
import net.talvomex.rssp.console.renderers.RoleListCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.wizard.WizardPage;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * This wizard pages lets user select agents to be registered to a soc application.
 */
public class ManualSelectAgentWizardPage extends AddAgentWizardPage
{

	/**
	 * Single container returned by getWizardPanel. init fills it with the choice panel on top and
	 * the list panel in the centre.
	 */
	private JPanel panel = new JPanel();

	/**
	 * Kept as a field so that getSelectedHost and the query action can read the current host after
	 * the panel is built.
	 */
	private JComboBox hostCombo;

	/**
	 * Entries the user has collected. onNext reads them, and the add, query and delete actions
	 * change them.
	 */
	protected SoftwareInstanceTableModel addSoftwareTableModel = new SoftwareInstanceTableModel();

	private ManuallyAddAgentPage nextPageManually;

	public ManualSelectAgentWizardPage(String name, TreeController treeController,
			TabContext context)
	{
		super(name, treeController, context);
	}

	public void init()
	{
		panel.setLayout(new BorderLayout());
		panel.add(createChoosePanel(), BorderLayout.NORTH);
		panel.add(createAddListPanel(), BorderLayout.CENTER);
	}

	public JPanel getWizardPanel()
	{
		return panel;
	}

	public void updateHeader()
	{
		String header = I18n.getInstance().getI18n("ManuallyAddAgentPage.HeaderTitle");
		String desc = I18n.getInstance().getI18n("ManuallyAddAgentPage.SelectAgentDesc");
		setHeaderText(header, desc);
	}

	public WizardPage nextPage()
	{
		return nextPageManually;
	}

	public boolean onShow()
	{
		init();
		// A new summary page is created on every show, so onNext always fills the same page that
		// nextPage returns.
		nextPageManually = new ManuallyAddAgentPage("Summary", context, treeController);
		// Next stays off until an add or query action puts a row into the table.
		setEnabledFinish(false);
		setEnabledNext(false);
		return true;
	}

	public boolean onNext()
	{
		// Both setters must run before the summary page is shown, because its onShow sizes the
		// progress bar from the software list and starts registering at once.
		nextPageManually.setSelectedSoftware(addSoftwareTableModel.getAll());
		nextPageManually.setSelectedEventCollector(this.selectedEventCollector);
		return true;
	}

	/**
	 * Create the panel for choosing software type and entering software name.
	 */
	private JPanel createChoosePanel()
	{
		JPanel choosePanel = new JPanel();

		choosePanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
				"RegisterSoftwarePanel.choosePanelTitle")));
		choosePanel.setLayout(new BorderLayout());

		choosePanel.add(createSelectionPanel(), BorderLayout.NORTH);

		return choosePanel;
	}

	private JPanel createSelectionPanel()
	{
		final JPanel userPanel = new JPanel();

		final JLabel nameLabel = new JLabel((I18n.getInstance()
				.getI18n("RegisterSoftwarePanel.nameLabel")));
		final JTextField nameField = new JTextField("", 18);
		final JLabel softwareRoleLabel = new JLabel(I18n.getInstance().getI18n("RegisterSoftwarePanel.softwareTypeLabel"));

		// Only roles that pass getCreatableRoles are offered. Selecting index 0 needs the list to
		// be non-empty, because JComboBox rejects an index beyond the model size.
		List softwareRoles = getCreatableRoles();
		SortedComboBoxModel softwareRoleComboModel = new SortedComboBoxModel(softwareRoles.toArray());
		final JComboBox roleCombo = new JComboBox(softwareRoleComboModel);
		roleCombo.setRenderer(new RoleListCellRenderer());
		roleCombo.setSelectedIndex(0);

		final JLabel hostLabel = new JLabel(I18n.getInstance().getI18n(
				"RegisterSoftwarePanel.Host"));

		// The combo holds the Host objects from selectedHosts, so the selected item can be cast
		// back to Host.
		ComboBoxModel model = new DefaultComboBoxModel(selectedHosts.toArray());
		hostCombo = new JComboBox(model);
		hostCombo.setRenderer(new JComboBoxPopupToolTip(hostCombo));

		Action addSoftwareAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				String name = nameField.getText();
				// An empty name shows a warning dialog and adds nothing.
				if (name.length() > 0)
				{
					try
					{
						// The selected role builds the entry. If SensorInfo rejects the role, it
						// raises UnsupportedRoleException, which is shown through the context.
						SensorInfo sensorInfo = new SensorInfo((Role) roleCombo.getSelectedItem(),
								name, -1);
						sensorInfo.setHost(getSelectedHost());

						// The host is set on the entry and also passed to the model. The name
						// field is then cleared for the next entry.
						addSoftwareTableModel.add(sensorInfo, getSelectedHost());
						nameField.setText("");
						setEnabledNext(true);
					}
					catch (UnsupportedRoleException e)
					{
						context.showError(e);
					}
				}
				else
				{
					JOptionPaneMultiLine.showMessageDialog(panel.getTopLevelAncestor(), I18n
							.getInstance().getI18n("ManualSelectAgentWizardPage.missingAgentName"),
							I18n.getInstance().getI18n(
									"ActiveDirectoryInputVerifier.MissingData.title"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		};
		addSoftwareAction.putValue(Action.NAME, I18nCommon.ADD.getString());

		Action queryHostAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				Host currentHost = (Host) hostCombo.getSelectedItem();
				CommandBroker broker = null;

				try
				{
					// The broker is fetched with the main window cast to BlockableWindow, so that
					// window must be of that type or the cast fails.
					broker = (CommandBroker) context.getRemoteObject(CommandBroker.class,
							(BlockableWindow) context.getMainWindow());

					// The host is queried by its IP address, and every returned sensor is added
					// under that host in one call.
					List<SensorInfo> sensors = broker.queryHostForSensors(currentHost
							.getIpAddress());
					addSoftwareTableModel.addAll(sensors, currentHost);
					setEnabledNext(true);
				}
				catch (ServiceException e)
				{
					// A failed query shows the error and leaves both the table and the Next button
					// unchanged.
					context.showError(e.getMessage(), "Query Host Failed", e);
				}
			}
		};
		queryHostAction.putValue(Action.NAME, I18n.getInstance().getI18n(
				"ManualSelectAgentWizardPage.queryHost"));

		JPanel hostPanel = new JPanel(new GridBagLayout());
		SwingUtils.addUsingConstraints(hostLabel, hostPanel, 0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 3));
		SwingUtils.addUsingConstraints(hostCombo, hostPanel, 1, 0, 1, 1, 0.1, 0.1,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 2, 0,
						2));

		final ButtonPanel buttonPanel = new ButtonPanel(new Action[] { queryHostAction,
				addSoftwareAction }, SwingConstants.CENTER, new Insets(2, 0, 2, 0));

		// Eight columns: a 2px margin, right-aligned labels, a 5px gap, the combo and text field,
		// a 10px gap, a growing column, a 5px gap and a last column. The host panel and the button
		// panel each span columns 6 to 8.
		FormLayout form = new FormLayout(
				"2px, right:pref:none, 5px, left:pref:none, 10px, right:pref:grow(0.5), 5px, right:pref:none",
				"pref, 10px, pref");
		userPanel.setLayout(form);

		CellConstraints cc = new CellConstraints();
		// Rows 1 and 3 are grouped so they get the same height, which keeps the role row and the
		// name row aligned.
		form.setRowGroups(new int[][] { { 1, 3 } });

		userPanel.add(softwareRoleLabel, cc.xy(2, 1));
		userPanel.add(roleCombo, cc.xy(4, 1));
		userPanel.add(hostPanel, cc.xyw(6, 1, 3));
		userPanel.add(nameLabel, cc.xy(2, 3));
		userPanel.add(nameField, cc.xy(4, 3));
		userPanel.add(buttonPanel, cc.xyw(6, 3, 3));

		return userPanel;
	}

	private Host getSelectedHost()
	{
		// Returns null when no host list was supplied, and the added entry then carries a null
		// host.
		if (selectedHosts == null)
		{
			return null;
		}

		Host host = (Host) hostCombo.getSelectedItem();
		return host;
	}

	private JPanel createAddListPanel()
	{
		JPanel softwareListPanel = new JPanel();
		softwareListPanel
				.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
						"RegisterSoftwarePanel.addFollowingPanelTitle")));
		softwareListPanel.setLayout(new BorderLayout());

		final JTable table = new EnhancedTable(addSoftwareTableModel);
		TableColumn col = table.getColumnModel().getColumn(1);
		// Column 1 shows the agent type. The entry's role is cast to Sensor and shown with its
		// localized model name and model icon when a model description exists.
		col.setCellRenderer(new RowHighlightCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// The row index passed to the renderer is used directly as the index into the
				// model.
				SensorInfo sensorInfo = addSoftwareTableModel.getRow(row);

				String text = null;
				ImageIcon icon = null;

				String modelDescription = sensorInfo.getModelDescription();
				Sensor sensor = (Sensor) sensorInfo.getRole();
				if (modelDescription != null)
				{
					text = sensor.getI18nProperty(modelDescription);
					icon = sensor.getModelIcon(modelDescription);
				}
				// Falls back to the role's string and its generic icon when no model description
				// is set or when its lookups return null.
				if (text == null)
					text = sensor.toString();
				if (icon == null)
					icon = sensor.getIcon();

				setIcon(icon);
				setText(text);

				return this;
			}
		});
		table.setPreferredScrollableViewportSize(new Dimension(400, 250));
		JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		softwareListPanel.add(scrollPane, BorderLayout.CENTER);

		createDeleteAction(table);

		return softwareListPanel;
	}

	private void createDeleteAction(final JTable table)
	{
		// Single selection makes the delete action remove exactly the one selected row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		Action deleteAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				// When no row is selected, getSelectedRow returns -1. The null check skips removal
				// whenever getRow yields no entry.
				SensorInfo sw = addSoftwareTableModel.getRow(table.getSelectedRow());
				if (sw != null)
				{
					addSoftwareTableModel.removeSoftwareInstance(sw);
					// Deleting the last row disables Next again, so Next is available only while
					// the table holds at least one entry.
					setEnabledNext(addSoftwareTableModel.getRowCount() > 0);
				}
			}
		};

		// Bound to the Delete key, and active only while the table has keyboard focus.
		table.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0,
				false), JComponent.WHEN_FOCUSED);
	}

	private List getCreatableRoles()
	{
		List softwareRoles = new ArrayList();
		// Every role of the current site is cast to Sensor, so that list must contain only Sensor
		// instances.
		List roles = context.getRoles(context.getCurrentSite());

		for (int i = 0; i < roles.size(); i++)
		{
			Sensor sensor = (Sensor) roles.get(i);
			// A role qualifies only if it is user-creatable and isLeapScore also returns true.
			if (sensor.isUserCreatable() && sensor.isLeapScore())
			{
				softwareRoles.add(sensor);
			}
		}
		return softwareRoles;
	}

	public boolean isValidInput()
	{
		// Input is always accepted here, because the page controls progress through the state of
		// the Next button.
		return true;
	}
}
