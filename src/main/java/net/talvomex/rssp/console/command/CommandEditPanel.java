package net.talvomex.rssp.console.command;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Panel for editing a command's details and schedule.
 */
public class CommandEditPanel extends BasicCommandEditPanel {
	/**
	 * init() runs in the constructor, before the field initialisers further down. Those fields
	 * have no initialisers, so nothing is reset afterwards.
	 */
	public CommandEditPanel() {
		init();
	}

	private CommandDetailsPanel commandDetails;

	private RecurrencePanel schedule;

	private boolean isActiveDirectory;

	public void addCommandDetailPanel(int commandId,
			ActionPanelRendererStrategy strategy) {
		// isActiveDirectory is read at this point, so setIsActiveDirectory must be called before a
		// details panel is added for the warning to appear.
		commandDetails = new CommandDetailsPanel(commandId, strategy,
				isActiveDirectory);
		addScreen(I18nCommon.DETAILS.getString(), ImageManager.getInstance()
				.getLargeIcon(ImageManager.ICON_XPU_DETAILS), commandDetails);
		// This keeps the details tab in front, even when a schedule tab was added earlier.
		setSelectedIndex(0);
	}

	public void setIsActiveDirectory(boolean isActiveDirectory) {
		this.isActiveDirectory = isActiveDirectory;
	}

	public void addCommandDetailPanel(int commandId,
			ActionPanelRendererStrategy strategy, InputVerifier inputVerifier) {
		addCommandDetailPanel(commandId, strategy);
		// The verifier is attached to the details panel after it is created, so every overload
		// shares the same construction path.
		commandDetails.setInputVerifier(inputVerifier);
	}

	/**
	 * Adds a panel to edit a command for the specified <code>selection</code>.
	 *
	 * @param commandId
	 * @param selectionForRole
	 */
	public void addCommandDetailPanel(int commandId, List selectionForRole) {
		addCommandDetailPanel(commandId, createEditStrategy(selectionForRole));
	}

	/**
	 * Returns the strategy to use when editting a command for the specified
	 * selection. The objects in the selection are SensorInfo objects.
	 *
	 * @param selectionForRole
	 *            list of SensorInfo objects
	 * @return
	 */
	private ActionPanelRendererStrategy createEditStrategy(
			List selectionForRole) {
		ArrayList hostIds = new ArrayList();
		for (int i = 0; i < selectionForRole.size(); i++) {
			SensorInfo si = (SensorInfo) selectionForRole.get(i);
			Host host = si.getHost();
			hostIds.add(host.getBestHostName());
		}

		// A single selected host gets a read-only strategy that names that host and its sensor.
		// Several hosts get a strategy that shows a "various sensors" label. An empty selection
		// also falls to the multiple branch, with an empty host list.
		if (hostIds.size() == 1) {
			SensorInfo si = (SensorInfo) selectionForRole.get(0);
			return new ReadOnlyActionStrategyImpl(hostIds.get(0).toString(),
					si.getSensorName(), true);
		} else {
			return new MultipleActionStrategyImpl(hostIds, I18n.getInstance()
					.getI18n("CommandDetailsPanel.VariousSensors"));
		}
	}

	/**
	 * Add a schedule tab for this command edit panel.
	 *
	 * @param aSchedule
	 *            to manipulate
	 * @param currentTimeZone
	 * @param currentDateFormat
	 */
	public void addSchedule(CommandSchedule aSchedule, TimeZone currentTimeZone,
			String currentDateFormat) {
		schedule = new RecurrencePanel(aSchedule, currentTimeZone,
				currentDateFormat);
		schedule.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				// Validation builds the schedule item and reports problems against the top-level
				// window, so leaving the tab with invalid input is refused.
				return schedule.buildScheduleItem(getTopLevelAncestor());
			}
		});
		addScreen(I18nCommon.SCHEDULE.getString(), ImageManager.getInstance()
				.getLargeIcon(ImageManager.ICON_SCHEDULE), schedule);
	}

	public CommandSchedule getSchedule() {
		if (schedule != null) {
			// ensure that is built.
			schedule.buildScheduleItem(this);
			return schedule.getSchedule();
		} else {
			return null;
		}
	}

	public void addSchedule(TimeZone currentTimeZone, String currentDateFormat) {
		addSchedule(new CommandSchedule(currentTimeZone), currentTimeZone,
				currentDateFormat);
	}

}
