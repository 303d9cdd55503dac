package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.ResizeDialogUtil;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * CommandAgentTypeResolver has some functionality to help action server side
 * implementations.
 */
public class CommandAgentTypeResolver {

	private static final Logger log = Logger
			.getLogger(CommandAgentTypeResolver.class);

	/**
	 * Returns those members of the specified sensorTypes collection that are
	 * represented in the site.
	 *
	 * @param context
	 * @param sensorTypes
	 * @return
	 */
	public static Collection getSensorTypesPresentInSite(TabContext context,
			Collection sensorTypes) {
		// When the broker lookup or the count query throws, the error is only logged and the
		// caller gets its own collection back unfiltered (or null if it passed null).
		try {
			CommandBroker cmdBroker = (CommandBroker) context.getRemoteObject(
					CommandBroker.class, true);
			Map sensorCountByRole = cmdBroker.getSensorCountByRole();
			if (sensorTypes == null) {
				// A null filter means "no restriction", so every role that has a sensor count is
				// returned. This is the map's live key set, not a copy.
				return sensorCountByRole.keySet();
			} else {
				// This narrows the caller's collection in place, so the argument itself loses the
				// types that are not in the site.
				sensorTypes.retainAll(sensorCountByRole.keySet());
			}
		} catch (ServiceException e) {
			log.error(e);
		}
		return sensorTypes;
	}

	/**
	 * Returns whether an agent of the specified role with at least the
	 * specified version is present in the site.
	 *
	 * @param context
	 * @param roleID
	 * @param minVersionReq
	 * @return
	 */
	public static boolean isMinAgentVersionAvailableInSite(TabContext context,
			int roleID, String minVersionReq) {
		// A service failure reads as "version not available", so callers disable the action rather
		// than fail.
		boolean isVersionAvail = false;
		try {
			CommandBroker cmdBroker = (CommandBroker) context.getRemoteObject(
					CommandBroker.class, true);
			isVersionAvail = cmdBroker
					.foundAgentVersion(roleID, minVersionReq);
		} catch (ServiceException e) {
			log.error(e);
		}
		return isVersionAvail;
	}

	/**
	 * Asks the user to specify which of the specified collection of sensor
	 * types to apply an action to. This method returns the Pair of sensor and
	 * action element the user selected.
	 *
	 * @param title
	 * @param context
	 * @param sensorTypeAndActionElements
	 * @return the selected sensor/action element pair or null if the action is
	 *         aborted
	 */
	public static Pair promptUserForActionToPerform(String title,
			TabContext context, List<Pair> sensorTypeAndActionElements) {
		ButtonGroup buttonGroup = new ButtonGroup();
		// create the table layout, etc.
		TableLayout layout = new TableLayout();
		layout.insertColumn(0, TableLayout.PREFERRED);
		layout.insertColumn(1, TableLayout.FILL);
		// create the actual panel to hold the radio buttons, etc.
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		ArrayList<JScrollPane> scrollPanes = new ArrayList<JScrollPane>();
		BorderlessScrollPane scrollPane = new BorderlessScrollPane(panel);
		scrollPanes.add(scrollPane);
		// populate the panel with radio buttons, etc.
		sortBySensorName(sensorTypeAndActionElements);
		for (Iterator iterator = sensorTypeAndActionElements.iterator(); iterator
				.hasNext();) {
			Pair pair = (Pair) iterator.next();
			Sensor sensor = (Sensor) pair.getFirst();
			Element actionElement = (Element) pair.getSecond();
			String message = null;
			// Without a messageKey the option still gets a radio button, but it has no description
			// row.
			if (actionElement.getAttributeValue("messageKey") != null) {
				message = sensor.getI18nProperty(actionElement
						.getAttributeValue("messageKey"));
			} else
				log.info("Missing attribute messageKey in action element with Name attribute '"
						+ actionElement.getAttributeValue("Name")
						+ "' for role "
						+ sensor.getName());
			JRadioButton radioButton = addRadioButton(panel, buttonGroup,
					layout, sensor, message, scrollPanes);
			// The button is added to the group inside addRadioButton before this line runs, so the
			// count is at least 1 and the argument is always false. The button's own
			// setSelected(true) in addRadioButton leaves the group selecting each newly added
			// button, so the last button added ends up selected.
			radioButton.setSelected(buttonGroup.getButtonCount() == 0);
			// The pair is stored on the button so that the selection can be mapped back to its
			// sensor and action element after the dialog closes.
			radioButton.putClientProperty(Sensor.class.getName(), pair);
		}
		StandardDialog dialog = StandardDialog.createOkCancel(
				context.getMainWindow(), scrollPane, null);
		dialog.setTitle(title);
		// size and handle the dialog.
		ResizeDialogUtil.resize(dialog, scrollPanes);
		// 1 means the user confirmed the dialog
		if (dialog.showDialog(false) == StandardDialog.OK_OPTION) {
			// The group has no getter that returns the selected button itself, so the buttons are
			// scanned for the one that is selected.
			for (Enumeration enumeration = buttonGroup.getElements(); enumeration
					.hasMoreElements();) {
				JRadioButton radioButton = (JRadioButton) enumeration
						.nextElement();
				if (radioButton.isSelected()) {
					// we've found the selection.
					return (Pair) radioButton
							.getClientProperty(Sensor.class.getName());
				}
			}
		}
		// if cancelled
		return null;
	}

	/**
	 * Sort the specified list of Pairs of sensor/actionElements by sensor name
	 *
	 * @param sensorTypeAndActionElements
	 */
	private static void sortBySensorName(List<Pair> sensorTypeAndActionElements) {
		Comparator nameComparator = new Comparator<Pair>() {
			@Override
			public int compare(Pair a, Pair b) {
				String s1 = ((Sensor) a.getFirst()).getName();
				String s2 = ((Sensor) b.getFirst()).getName();
				// Collator gives locale-aware ordering, so case and accents do not split names the
				// way String.compareTo would. A null sensor name would throw here.
				return java.text.Collator.getInstance().compare(s1, s2);
			}
		};
		Collections.sort(sensorTypeAndActionElements, nameComparator);
	}

	/**
	 * Adds one option to the two-column table. It always adds a row for the button, which spans
	 * both columns, and, when the message is non-empty, a FILL row below it. In that row a
	 * 22-pixel strut indents the text under the label. Each text scroll pane is recorded in
	 * scrollPanes so that ResizeDialogUtil can size the dialog around them.
	 */
	private static JRadioButton addRadioButton(JPanel panel,
			ButtonGroup buttonGroup, TableLayout layout, Sensor sensor,
			String message, ArrayList<JScrollPane> scrollPanes) {
		// add the radio button itself.
		JPanel radioButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel radioButtonLabel = new JLabel(sensor.getName());
		radioButtonLabel.setIcon(sensor.getIcon());
		final JRadioButton radioButton = new JRadioButton();
		// Clicking the label selects the button, so the whole label acts as a click target for its
		// option.
		radioButtonLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				radioButton.setSelected(true);
			}
		});
		radioButtonPanel.add(radioButton);
		radioButtonPanel.add(radioButtonLabel);
		radioButton.setSelected(true);
		buttonGroup.add(radioButton);
		// The new row index equals the current row count, so the row is appended at the bottom.
		// For example, with 3 rows the new row becomes index 3.
		int row = layout.getNumRow();
		layout.insertRow(row, TableLayout.PREFERRED);
		panel.add(radioButtonPanel, "0, " + row + ", 1, " + row);
		// add the description text below the radio button
		if (message != null && message.length() > 0) {
			row = layout.getNumRow();
			layout.insertRow(row, TableLayout.FILL);
			JTextArea label = ResizeDialogUtil.createTextArea(message);
			BorderlessScrollPane scrollPane = new BorderlessScrollPane(label,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPanes.add(scrollPane);
			panel.add(Box.createHorizontalStrut(22), "0, " + row);
			panel.add(scrollPane, "1, " + row);
		}
		return radioButton;
	}

	public static Element getActionElement(Sensor agentType, String actionName,
			String actionTarget, String actionType) {
		return agentType.getActionElement(actionName, actionTarget, actionType);
	}

	// used for testing
	public static void main(String[] args) throws IllegalAccessException,
			UnsupportedLookAndFeelException, InstantiationException,
			ClassNotFoundException {
		// A stand-alone harness that shows three options with long descriptions to exercise
		// wrapping and dialog resizing. It exits the JVM when the dialog closes.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		ButtonGroup buttonGroup = new ButtonGroup();
		// create the table layout, etc.
		TableLayout layout = new TableLayout();
		layout.insertColumn(0, TableLayout.PREFERRED);
		layout.insertColumn(1, TableLayout.FILL);
		// create the actual panel to hold the radio buttons, etc.
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		ArrayList<JScrollPane> scrollPanes = new ArrayList<JScrollPane>();
		String message = "asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf asdf.";
		// populate the panel with radio buttons, etc.
		addRadioButton(panel, buttonGroup, layout, new Sensor(), message,
				scrollPanes);
		message = "12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345 12345.";
		addRadioButton(panel, buttonGroup, layout, new Sensor(), message,
				scrollPanes);
		message = "9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876 9876.";
		addRadioButton(panel, buttonGroup, layout, new Sensor(), message,
				scrollPanes);
		StandardDialog dialog = StandardDialog.createOkCancel(null, panel, null);
		dialog.setTitle("title");
		// size and handle the dialog.
		ResizeDialogUtil.resize(dialog, scrollPanes);
		dialog.showDialog(false);
		System.exit(0);
	}
}
