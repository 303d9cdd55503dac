/*
 * Builds a task-services scan command for the hosts the user selected and opens it for editing.
 * generateCommand takes the sensor type and the action XML element from the pair, then fills a
 * Task with the group id, the action's workUri, the sensor's namespace and an AVP memento.
 * generateAvpSections builds that memento from the host ids that enumSelection joins with "|". The
 * finished TaskCommand is edited by whatever operator the command itself reports, which need not
 * be this one.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.cml.AvpSections;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.scanning.ChooseScannerActionStrategyImpl;
import net.talvomex.rssp.console.commandjob.ScanCommandArguments;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.Utf8Utils;

import org.jdom.Element;

public class ESHostScanCommandOperator extends AssetScanCommandOperator {

	ChooseScannerActionStrategyImpl strategy;

	private static final String SCAN_TARGET_TITLE = I18n.getInstance().getI18n(
			"Scan.scanTarget");
	private static final String SCAN_POLICY_TITLE = I18n.getInstance().getI18n(
			"Scan.policy");
	private static final String SCAN_SESSION_TITLE = I18n.getInstance()
			.getI18n("Scan.session");
	public static final String HOST_ID = "host-id";

	public ESHostScanCommandOperator() {
		super("scanning", "iss.menu.action.scan");
	}

	/**
	 * The pair must hold a Sensor first and a JDOM Element second, and every item in selection
	 * must be a Host; otherwise the casts throw ClassCastException.
	 */
	public void generateCommand(TabContext context, ScanCommandArguments args,
			Group group, Pair sensorTypeAndActionElement, List selection)
			throws Exception {
		Sensor sensorType = (Sensor) sensorTypeAndActionElement.getFirst();
		Element action = (Element) sensorTypeAndActionElement.getSecond();

		// A missing workUri attribute yields null here, and that null is stored on the task
		// unchanged.
		String workUri = action.getAttributeValue("workUri");

		Task task = new Task();
		task.setGroupId(group.getId());
		task.setWorkUri(workUri);
		task.setAgentNamespace(sensorType.getNamespace());
		// The memento is stored as XML text under the AVP_MEMENTO section name, so the receiving
		// side reads the host list from that key.
		task.set(AvpSections.AVP_MEMENTO.toString(),
				generateAvpSections(enumSelection(selection, "|")));

		AbstractCommand command = new TaskCommand(task, sensorType, action);
		BaseCommandOperator operator = command.getCommandOperator();
		// Editing is delegated to the command's own operator rather than to this instance.
		operator.editCommand(context, command);
	}

	/**
	 * Produces one task_services section holding one host-id parameter whose value is the whole
	 * delimited id string, encoded to text as UTF-8.
	 */
	public String generateAvpSections(String selection) throws IOException {
		AvpSections avpSections = new AvpSections();

		avpSections.addSection("task_services", "1");
		avpSections
				.addParam("task_services", HOST_ID, selection,
						"1");

		return Utf8Utils.toString(avpSections.toXml());
	}

	/**
	 * Joins host ids in list order, for example hosts 7 and 12 with "|" give "7|12". An empty list
	 * gives an empty string.
	 */
	public String enumSelection(List selection, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Host hostInfo = (Host) iterator.next();
			// The delimiter is added only before the second and later ids, so there is none at the
			// start or end.
			if (buffer.length() > 0) {
				buffer.append(delimiter);
			}
			buffer.append(hostInfo.getId());
		}
		return buffer.toString();
	}
}
