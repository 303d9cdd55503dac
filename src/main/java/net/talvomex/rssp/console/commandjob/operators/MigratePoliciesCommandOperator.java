/*
 * Builds and commits the console edit screen for a command that migrates a group's policies from
 * one sensor version to another. getUI creates a role/group chooser and an upgrade panel with
 * from/to version combos, an update-sensors checkbox with a schedule calendar, and a force-refresh
 * checkbox, then restores the command's saved selections. A change of sensor type in the chooser
 * reloads both combos with that sensor's versions and caches its action XML element. A change of
 * from version or checkbox recomputes which controls are enabled. commitUI reads the Swing fields
 * created in getUI, so getUI must run first on the same instance.
 */
package net.talvomex.rssp.console.commandjob.operators;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.calendar.CalendarPopup;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.ChooseRoleGroupActionStrategyImpl;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.AgentDocumentTypeContainer;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.MigratePoliciesCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.UnsupportedTransformationException;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;

import org.jdom.Element;

public class MigratePoliciesCommandOperator extends AbstractCommandOperator
		implements ItemListener {
	/**
	 * Set by sensorTypeChanged from the selected sensor; getDeviceElementForVersion reads its
	 * Device children to decide whether sensors can be updated for a version.
	 */
	private Element actionElement;
	private JComboBox fromVersionCombo;
	private JComboBox toVersionCombo;
	private JLabel fromVersionLabel;
	private JLabel toVersionLabel;
	private CalendarPopup scheduleCalendar;
	private JCheckBox updateSensorsCheckBox;
	private JCheckBox forceRefreshCheckBox;
	private ChooseRoleGroupActionStrategyImpl chooser;

	public MigratePoliciesCommandOperator(String actionName) {
		super("migratePoliciesAction", actionName);
	}
	/**
	 * Returns exactly two label/value pairs, from version then to version; each label gets a
	 * trailing space so it reads as a prefix.
	 */
	protected ArrayList<Pair> getCommandSpecificDetails(AbstractCommand command,
			CommandBroker broker, TabContext context) throws ServiceException {
		ArrayList<Pair> nameValuePair = new ArrayList<Pair>();
		
		MigratePoliciesCommand migrateCommand = (MigratePoliciesCommand) command;
		
		String fromDetails = i18n.getI18n("MigratePolicies.details.fromVersion")+" ";
		String toDetails = i18n.getI18n("MigratePolicies.details.toVersion")+" ";
		
		nameValuePair.add(new Pair(fromDetails,
				migrateCommand.getFromVersion()));
		nameValuePair.add(new Pair(toDetails,
				migrateCommand.getToVersion()));
		
		return nameValuePair;
	}
	/**
	 * Order matters: the chooser must exist before createUpgradePanel, which calls
	 * sensorTypeChanged with it and whose verifier reads it, and setState runs last because it
	 * selects items in the combos built there.
	 */
	protected JComponent getUI(TabContext context, BaseCommand command)
			throws ServiceException {
		MigratePoliciesCommand migrateCommand = (MigratePoliciesCommand) command;

		CommandEditPanel cmdPanel = new CommandEditPanel();
		
		chooser = new ChooseRoleGroupActionStrategyImpl(
				migrateCommand.getMigrationGroup().getName(), null, true,
				"iss.menu.action.group.migratePolicies", context, null);
		
		chooser.addSelectionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				sensorTypeChanged(chooser);
			}
			
		});

		cmdPanel.addCommandDetailPanel(33, chooser);
		cmdPanel.addScreen(I18n.getInstance().getI18n("MigrateGroupPoliciesAction.settingsTitle"), ImageManager.getInstance().getLargeIcon(
                ImageManager.ICON_APPLY_XPU),
				createUpgradePanel(
						chooser, context.getCurrentTimeZone(), context
								.getConfig("/iss/console/base/time/@format")));

		setState(migrateCommand, chooser);

		return cmdPanel;
	}


	/**
	 * Restores only the sensor type and from version; the to version is derived, not read from the
	 * command. With versions [a, b, c], a saved from version of b (index 1) selects c (index 2) as
	 * the target; with c saved, index 3 equals the model size, so the target is c itself.
	 */
	private void setState(MigratePoliciesCommand migrateCommand,
			ChooseRoleGroupActionStrategyImpl chooser) {
		if (migrateCommand.getSensorType() != null) {
			chooser.setSelectedSensorType(migrateCommand.getSensorType());

			if (migrateCommand.getFromVersion() != null) {
				fromVersionCombo.setSelectedItem(migrateCommand
						.getFromVersion());
			}

			if (migrateCommand.getFromVersion() != null) {
				int nextVersion = fromVersionCombo.getSelectedIndex() + 1;

				if (nextVersion < fromVersionCombo.getModel().getSize()) {
					toVersionCombo.setSelectedIndex(nextVersion);
				} else {
					toVersionCombo.setSelectedItem(migrateCommand
							.getFromVersion());
				}
			}
		}
	}
	/**
	 * The update date is written only when the checkbox is both enabled and ticked; otherwise the
	 * command keeps whatever date it had. Force refresh and both versions are always overwritten.
	 */
	protected void commitUI(TabContext context, JComponent ui,
			BaseCommand command) {
		MigratePoliciesCommand migrateCommand = (MigratePoliciesCommand) command;

		migrateCommand.setSensorType(chooser.getSelectedSensorType());
		String fromVersion = (String) fromVersionCombo.getSelectedItem();
		String toVersion = (String) toVersionCombo.getSelectedItem();

		if (updateSensorsCheckBox.isEnabled()
				&& updateSensorsCheckBox.isSelected()) {
			migrateCommand.setUpdateDate(scheduleCalendar.getValue().getTime());
		}

		migrateCommand.setForceRefresh(forceRefreshCheckBox.isSelected());

		migrateCommand.setFromVersion(fromVersion);
		migrateCommand.setToVersion(toVersion);
	}
	/**
	 * Both combos and the checkbox register this listener, but only from-combo and checkbox events
	 * act; to-combo changes need no enabling update.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == fromVersionCombo) {
			enableUpdateSensors();
		} else if (e.getSource() == updateSensorsCheckBox) {
			// The schedule only matters when sensors are being updated, so the calendar follows
			// the checkbox.
			scheduleCalendar.setEnabled(updateSensorsCheckBox.isSelected());
		}
	}
	/**
	 * The three layout columns are label, gap and a growing field; the version labels start empty
	 * and get their text in sensorTypeChanged.
	 */
	private JPanel createUpgradePanel(
			final ChooseRoleGroupActionStrategyImpl chooser, TimeZone timezone,
			String timeformat) {

		fromVersionCombo = new JComboBox();
		fromVersionCombo.addItemListener(this);

		toVersionCombo = new JComboBox();
		toVersionCombo.addItemListener(this);

		Calendar calendar = Calendar.getInstance(timezone);
		scheduleCalendar = new CalendarPopup(calendar, timeformat);

		updateSensorsCheckBox = new JCheckBox(I18n.getInstance().getI18n("MigrateGroupPoliciesAction.updateSensorsLabel"));
		updateSensorsCheckBox.addItemListener(this);

		forceRefreshCheckBox = new JCheckBox(I18n.getInstance().getI18n("MigrateGroupPoliciesAction.refreshAgentsLabel"));

		FormLayout layout = new FormLayout("pref,9dlu,fill:pref:g(25)", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.appendRow("pref");
		fromVersionLabel = builder.append("", fromVersionCombo);
		fromVersionLabel.setLabelFor(fromVersionCombo);

		builder.nextLine();
		builder.appendRelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		toVersionLabel = builder.append("", toVersionCombo);
		toVersionLabel.setLabelFor(toVersionCombo);

		builder.nextLine();
		builder.appendRelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		builder.add(updateSensorsCheckBox);
		// Skips the gap column so the calendar lands in the field column beside the checkbox.
		builder.nextColumn(2);
		builder.add(scheduleCalendar);

		builder.nextLine();
		builder.appendRelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		builder.add(forceRefreshCheckBox);

		// Must follow the label creation above, because sensorTypeChanged sets the label text and
		// refills both combos.
		sensorTypeChanged(chooser);
		final JPanel panel = builder.getPanel();

		// Accepts the panel only when the sensor's document type container can transform from the
		// chosen version to the chosen target; otherwise getTransformations throws, an error
		// dialog names both versions, and false is returned so the input is rejected.
		panel.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				AgentDocumentTypeContainer container = chooser.getSelectedSensorType().getDocumentTypeContainer();
				String fromVersion = fromVersionCombo.getSelectedItem()
				.toString();
				String toVersion = toVersionCombo.getSelectedItem().toString();
				try {
					container.getTransformations(fromVersion,
							toVersion);
					return true;
				} catch (UnsupportedTransformationException e) {
					String message = I18n.getInstance()
							.getI18n("MigrateGroupPoliciesAction.unsupportedMigrationPath", fromVersion, toVersion);
					String title = I18nCommon.ERROR.getString();
					JOptionPaneMultiLine.showMessageDialog(panel
							.getTopLevelAncestor(), message, title,
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		});

		return panel;
	}
	/**
	 * With no sensor selected, only the labels fall back to generic text; the combos keep their
	 * previous models and enabling is not recomputed.
	 */
	private void sensorTypeChanged(ChooseRoleGroupActionStrategyImpl chooser) {
		Sensor sensorType = chooser.getSelectedSensorType();

		if (sensorType != null) {
			actionElement = sensorType
					.getActionElement(
							"iss.menu.action.group.migratePolicies",
							"Group", "Subject");

			AgentDocumentTypeContainer container = sensorType.getDocumentTypeContainer();

			Object[] versions = getMigrationVersions(container);

			// Both combos are built from the same array, so they list the same versions in the
			// same order, which setState's next-index choice relies on.
			fromVersionCombo.setModel(new DefaultComboBoxModel(versions));
			toVersionCombo.setModel(new DefaultComboBoxModel(versions));

			fromVersionLabel.setText(sensorType.getI18nProperty("MigrateGroupPoliciesAction.migrateFrom"));
			toVersionLabel.setText(sensorType.getI18nProperty("MigrateGroupPoliciesAction.updateTo"));
			enableUpdateSensors();
		} else {
			fromVersionLabel.setText(I18n.getInstance().getI18n("MigrateGroupPoliciesAction.migrateFrom"));
			toVersionLabel.setText(I18n.getInstance().getI18n("MigrateGroupPoliciesAction.updateTo"));
		}
	}
	/**
	 * Copies the container's sensor versions, in iteration order, into an array suitable for a
	 * combo model.
	 */
	private Object[] getMigrationVersions(AgentDocumentTypeContainer container) {
		List ver = new ArrayList();
		Iterator it = container.getSensorVersions().iterator();
		while (it.hasNext()) {
			String version = (String) it.next();
			ver.add(version);
		}

		return ver.toArray();
	}
	/**
	 * The checkbox is enabled only when the action element has a Device entry for the current from
	 * version; the calendar additionally needs the checkbox ticked.
	 */
	private void enableUpdateSensors() {
		String fromVersion = (String) fromVersionCombo.getSelectedItem();
		boolean canUpdate = getDeviceElementForVersion(fromVersion) != null;
		updateSensorsCheckBox.setEnabled(canUpdate);
		scheduleCalendar.setEnabled(canUpdate
				&& updateSensorsCheckBox.isSelected());
	}
	/**
	 * Returns the first Device child, in the action element's namespace, whose version attribute
	 * equals the given version exactly, or null when none matches.
	 */
	private Element getDeviceElementForVersion(String version) {
		List deviceList = actionElement.getChildren(
				"Device", actionElement.getNamespace());
		Iterator i = deviceList.iterator();
		while (i.hasNext()) {
			Element deviceElement = (Element) i.next();
			if (deviceElement.getAttributeValue("version").equals(version)) {
				return deviceElement;
			}
		}
		return null;
	}

	/**
	 * Checks deploy permission on the migration group first, then asks whether the given
	 * permission is granted recursively for that group's id.
	 */
	protected boolean isPermissionGranted(BaseCommand command,
			TabContext context, AclPermission perm)
			throws PermissionSecurityException {
		Group migrationGroup = ((MigratePoliciesCommand) command)
				.getMigrationGroup();
		PermissionUtil.verifyDeployPermission(context, migrationGroup);

		return context.isPermissionGrantedRecursive(perm, migrationGroup
				.getId());
	}
}
