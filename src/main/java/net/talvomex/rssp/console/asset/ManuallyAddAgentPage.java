/*
 * Final wizard page that registers the collected agents as soon as it is shown, then reports the
 * outcome. Callers must pass the list through setSelectedSoftware, and the event collector through
 * setSelectedEventCollector, before onShow. onShow builds the progress UI sized to that list and
 * runs doRegisterSoftware right away. Each entry is saved through foxtrot's Worker, which runs the
 * task off the event thread while the UI keeps responding. onCancel stops the loop before the next
 * entry. A localized summary is then chosen from the counts, and shouldEnablePrevious reports
 * whether going back is allowed.
 */
package net.talvomex.rssp.console.asset;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;

public class ManuallyAddAgentPage extends AddAgentWizardPage
{

	JPanel panel;

	private JProgressBar progressBar;

	private List<SensorInfo> allSoftwareInstance;

	private SensorInfo ecSoftware;

	/**
	 * Set by onCancel and checked before each entry. An entry already posted to the worker still
	 * completes.
	 */
	private boolean cancelled;

	private JLabel summaryMessage;

	/**
	 * Set to true when some entries failed and to false when all succeeded; read through
	 * shouldEnablePrevious.
	 */
	private boolean enabledPrevious = true;

	public ManuallyAddAgentPage(String name, TabContext context, TreeController controller)
	{
		super(name, controller, context);
		panel = new JPanel(new BorderLayout());

	}

	private void init()
	{
		summaryMessage = new JLabel(I18n.getInstance().getI18n("ManuallyAddAgentPage.status"));
		// The bar's maximum is the number of entries, so allSoftwareInstance must be set before
		// this runs.
		progressBar = new JProgressBar(0, allSoftwareInstance.size());
		progressBar.setString(I18n.getInstance().getI18n("AddAgentWizrdPage.AddingAgent"));
		progressBar.setStringPainted(true);
		panel.add(summaryMessage, BorderLayout.CENTER);
		panel.add(progressBar, BorderLayout.SOUTH);
	}

	public boolean onShow()
	{
		init();
		// Previous and Next are locked during registration. Finish is enabled again once
		// doRegisterSoftware returns.
		setEnabledPrevious(false);
		setEnabledNext(false);
		setEnabledFinish(true);
		getFinishButton().requestFocus();
		doRegisterSoftware();
		return true;
	}

	public JPanel getWizardPanel()
	{
		return panel;
	}

	public void updateHeader()
	{
		String headerTitle = I18n.getInstance().getI18n("ManuallyAddAgentPage.HeaderTitle");
		String descr = I18n.getInstance().getI18n("ManuallyAddAgentPage.HeaderDesc");
		setHeaderText(headerTitle, descr);
	}

	public void setSelectedSoftware(List<SensorInfo> registeredSoftware)
	{
		allSoftwareInstance = registeredSoftware;
	}

	public void setSelectedEventCollector(SensorInfo selectedEventCollector)
	{
		this.ecSoftware = selectedEventCollector;
	}

	public void onCancel()
	{
		cancelled = true;
	}

	private void doRegisterSoftware()
	{
		int successAgentCount = 0;
		int alreadyExistsAgentCount = 0;
		ArrayList hostsExcludingDuplicates = new ArrayList();
		Exception lastExcp = null;
		setEnabledFinish(false);

		for (int i = 0; i < allSoftwareInstance.size() && !cancelled; i++)
		{

			final SensorInfo sensorToAdd = allSoftwareInstance.get(i);

			final Host host = sensorToAdd.getHost();
			try
			{
				// The count is replaced on each entry, so the summary uses the value from the last
				// entry checked. A failed check is shown as an error and registration goes on.
				alreadyExistsAgentCount = isAgentAlreadyRegistered(sensorToAdd.getRoleId());
			}
			catch (Exception e)
			{
				context.showError(e.getMessage(), "Query Host Failed", e);
			}

			// Collects distinct hosts by Host equality for the host count in the summary. For
			// example, three agents on two hosts give 2.
			if ((!hostsExcludingDuplicates.contains(host)))
			{
				hostsExcludingDuplicates.add(host);
			}

			try
			{

				// Worker.post blocks this method until the task ends while the event thread keeps
				// dispatching. It rethrows any exception the task throws, and the catch blocks
				// below receive it.
				Worker.post(new Task()
				{
					public Object run() throws ServiceException
					{
						SensorInfo curSensorInfo = null;
						// A host without a NIC id is saved first, and the returned host replaces
						// the one on the entry.
						if (host.getNicId() == null)
						{

							Host newHost = saveHost(host);

							sensorToAdd.setHost(newHost);
						}

						// Only sensor roles are written. The entry is cloned, the event collector
						// is assigned to the clone, and the clone is sent to the broker.
						if (sensorToAdd.getRole().isSensor())
						{

							curSensorInfo = sensorToAdd.clone();

							assignEventCollector(curSensorInfo, ecSoftware);
							writeSensorInfo(curSensorInfo);

						}
						return null;
					}
				});
				// Counted as a success whenever the task returns without throwing. This includes
				// non-sensor entries, which write nothing.
				successAgentCount++;
			}
			catch (PermissionSecurityException pse)
			{
				context.showAccessDenied(pse.getPermission());
				lastExcp = pse;
			}
			catch (Exception e)
			{

				lastExcp = e;
			}

			// The bar tracks successes rather than entries processed, so it falls behind when
			// entries fail.
			progressBar.setValue(successAgentCount);
		}

		// Set to full at the end whatever the outcome, together with the finished label.
		progressBar.setValue(allSoftwareInstance.size());
		progressBar.setString(I18nCommon.FINISHED.getString());

		// Fewer successes than instances with a recorded failure means at least one task failed,
		// so lastExcp holds the most recent failure's message.
		if (successAgentCount < allSoftwareInstance.size() && lastExcp != null)
		{
			// Example: 5 entries with 3 successes on 2 hosts. A non-zero existing count picks the
			// four-argument warning, and zero picks the variant without that count.
			if (alreadyExistsAgentCount != 0)
			{
				Object objects[] = {successAgentCount, hostsExcludingDuplicates.size(),
						alreadyExistsAgentCount, lastExcp.getMessage()};
				String msg = (new LocalizedMessage(AutoAddAgentWizardPage.class,
						"AlreadyExistedAgents.FinalWarnMsg", objects)).renderMessage();
				summaryMessage.setText(msg);
				enabledPrevious = true;

			}
			else
			{
				Object objects[] = {successAgentCount, hostsExcludingDuplicates.size(),
						lastExcp.getMessage()};
				String msg = (new LocalizedMessage(AutoAddAgentWizardPage.class,
						"AlreadyExistedAgents.FinalWarnMsgWithoutAgentCount", objects))
						.renderMessage();
				summaryMessage.setText(msg);
				enabledPrevious = true;
			}
		}
		else if (successAgentCount == allSoftwareInstance.size())
		{
			if (alreadyExistsAgentCount != 0)
			{
				Object objects[] = {successAgentCount, hostsExcludingDuplicates.size(),
						alreadyExistsAgentCount};
				String msg = (new LocalizedMessage(AutoAddAgentWizardPage.class,
						"AlreadyExistedAgents.FinalSuccessMsg", objects)).renderMessage();
				summaryMessage.setText(msg);
				enabledPrevious = false;

			}
			else
			{
				Object objects[] = {successAgentCount, hostsExcludingDuplicates.size()};
				String msg = (new LocalizedMessage(AutoAddAgentWizardPage.class,
						"AlreadyExistedAgents.FinalSuccessMsgWithoutAgentCount", objects))
						.renderMessage();
				summaryMessage.setText(msg);
				enabledPrevious = false;
			}

		}

		// A cancelled run with no failure and fewer successes matches neither branch above, so the
		// initial status text stays. Any success refreshes the tree when the agent view is the
		// current content.
		if (successAgentCount > 0)
		{
			setEnabledFinish(true);
			if (treeController.getContentController() instanceof AgentContentController)
			{
				treeController.refresh();
			}
		}
		setEnabledFinish(true);
		// Cancel is turned off because registration has already ended.
		setEnabledCancel(false);
	}

	/**
	 * Assign event collector to the current sensor user selected.
	 * 
	 * @param curSensorInfo
	 * @param selectedEventCollector
	 */
	public void assignEventCollector(SensorInfo curSensorInfo, SensorInfo selectedEventCollector)
	{
		// Both roles are cast to Sensor, so the entry and the collector must carry Sensor roles. A
		// null collector fails on getRole.
		Sensor sensor = (Sensor) curSensorInfo.getRole();
		Sensor collector = (Sensor) selectedEventCollector.getRole();

		// The collector's component id is assigned only when the sensor reports to that
		// collector's type. Otherwise the entry is left unchanged.
		if (sensor.reportsTo(collector))
		{
			if (curSensorInfo.getComponentId() != selectedEventCollector.getComponentId())
			{
				curSensorInfo.setEventCollectorComponentId(selectedEventCollector.getComponentId());
			}
			curSensorInfo.setEventCollectorComponentId(selectedEventCollector.getComponentId());
		}
	}

	private void writeSensorInfo(SensorInfo curSensorInfo) throws ServiceException
	{
		// The broker is fetched anew for each write, without a window, while running inside the
		// worker task.
		CommandBroker cmdBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
		cmdBroker.setSensorInfo(curSensorInfo);
	}

	public boolean shouldEnablePrevious()
	{
		return enabledPrevious;
	}
}
