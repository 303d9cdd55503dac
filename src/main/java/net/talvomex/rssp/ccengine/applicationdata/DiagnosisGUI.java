/*
 * Builds and drives a Swing diagnosis window for the engine: a main frame whose desktop pane holds
 * internal frames with a sensor table, a schedule table and an action job table, plus a menu bar
 * and two right-click popup menus. One eagerly created instance builds the UI in setupUI, while
 * static methods such as updateSensorInDebugGui, updateOneComponentInTable, updateSchedule,
 * updateScanJob and addScanJob refill the tables from engine data. Sensor table rows are matched
 * to CCEngine.getIssComponentVector() by index, so popup commands read the selected row, fetch
 * that component and either open a dialog or pass a numeric action code to
 * CCEngine.createActionDetails. Frames, tables and models sit in static fields shared by all of
 * these, so setupUI has to run before the static updaters and handlers, and closeDiagnosisUI
 * disposes the frames again.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.ccengine.remote.CancelJobFailedException;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.ScanLog;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

/**
 * CCEngine Diagnosis UI
 * only shown in debug mode
 * it shows the following:
 * - sensor table
 * - schedule table
 * - action job table
 * - logging dialog
 * 
 */
public class DiagnosisGUI implements ActionListener {
	/**
	 * Created when the class is loaded, so the first touch of any static member also runs the
	 * constructor and switches the look and feel.
	 */
	private static DiagnosisGUI theInstance = new DiagnosisGUI();
	private DiagnosisGUI() {
		try {
			// The platform look and feel is applied before any component is built; a failure only
			// prints a stack trace and the default look stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the single instance; callers still have to call setupUI on it before the static
	 * table updaters can do anything.
	 */
	public static DiagnosisGUI getInstance() {
		return theInstance;
	}

	/**
	 * Asks the host at the given address for its sensors and registers each one through
	 * IssComponentDAO, using the sensor type as the role ID and passing IP, name and GUID. The
	 * return value counts only the calls that completed.
	 */
	public static int registerSensors(String strIpAddress) {
		int iNumberOfSensorRegistered = 0;
		try {
			CCEngine.debug("Registering sensors on host with IP:" + strIpAddress);

			// The host query happens once; every sensor found is registered in the order the
			// returned vector holds them.
			Vector vecSensors = net.talvomex.rssp.issdk.Sensor.getSensorsOnHost(strIpAddress);
			CCEngine.debug(vecSensors.size() + " sensor(s) found on " + strIpAddress + ".");
			Iterator it = vecSensors.iterator();
			while (it.hasNext()) {
				net.talvomex.rssp.issdk.Sensor sensor = (net.talvomex.rssp.issdk.Sensor) it.next();
				String sensorName = sensor.getSensorName();
				String GUID = sensor.getGUID();
				// The sensor type value is passed unchanged as the role ID argument of
				// registerComponent.
				int iRoleID = sensor.getSensorType();
				IssComponentDAO.registerComponent(
					iRoleID,
					strIpAddress,
					sensorName,
					GUID);
				// Counted only after registerComponent returns, so if 3 sensors are found and the
				// second throws, the loop stops and 1 is returned while the first registration
				// stays in place.
				iNumberOfSensorRegistered++;
			}
		} catch (Throwable t) {
			// Catches Throwable, Errors included, logs it with the message appended and falls
			// through to return the count reached so far.
			CCEngine.error("Exception while registering sensors." + t.getMessage(), t);
		}
		return iNumberOfSensorRegistered;
	}
	/**
	 * Asks for confirmation and then marks the sensor's DAO record as deleted; the sensor table is
	 * not changed here, and actionPerformed refreshes the row afterwards.
	 */
	public static void deleteSensor(IssComponent sensor) {
		// confirm first
		int answer =
			JOptionPaneMultiLine.showConfirmDialog(
				frameMain,
				"Are you sure to delete "
					+ sensor.getSensorNameWithID()
					+ "?",
				"Confirmation",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// A No answer returns before anything is written.
		if (answer == JOptionPane.NO_OPTION)
			return;
		try {
			// Both flags are set on the DAO object before update() is called to persist them.
			sensor.getComponentDAO().setModifiedBySensorController(false);
			sensor.getComponentDAO().setDeleted(true);
			sensor.getComponentDAO().update();
			JOptionPaneMultiLine.showMessageDialog(
				frameMain,
				"Sensor " + sensor.getSensorNameWithID() + " is deleted.",
				"Info",
				JOptionPane.INFORMATION_MESSAGE);

		} catch (DBSException dbse) {
			// Database failures are only reported in an error dialog; any flag already set on the
			// in-memory DAO object stays set.
			JOptionPaneMultiLine.showMessageDialog(
				frameMain,
				"Exception deleting sensor." + dbse.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Replaced with a new LogDialog each time the View log item is chosen, so it refers to the
	 * most recently opened one.
	 */
	public static LogDialog logDialog = null;
	/**
	 * Clears the engine's diagnosis UI and debug flags first, then hides and disposes the sensor,
	 * schedule and main frames and nulls their references. The static updaters test
	 * CCEngine.DEBUG() before they touch these frames.
	 */
	public static void closeDiagnosisUI() {
		CCEngine.setShowDiagnosisUI(false);
		CCEngine.setDebug(false);
		frameMain.setVisible(false);
		taDisplay = null;
		frameSensor.dispose();
		frameSensor = null;
		frameSchedule.dispose();
		frameSchedule = null;
		frameMain.dispose();
		frameMain = null;
	}
	/**
	 * Radio items for the engine-wide XPU logging level in the Options menu; setupMenuBar places
	 * all seven in one ButtonGroup so only one shows as selected.
	 */
	private JRadioButtonMenuItem rbXPULoggingNoTrace = null;
	private JRadioButtonMenuItem rbXPULoggingErrorTrace = null;
	private JRadioButtonMenuItem rbXPULoggingWarnTrace = null;
	private JRadioButtonMenuItem rbXPULoggingNoticeTrace = null;
	private JRadioButtonMenuItem rbXPULoggingInfoTrace = null;
	private JRadioButtonMenuItem rbXPULoggingDebugTrace = null;
	private JRadioButtonMenuItem rbXPULoggingFullTrace = null;

	/**
	 * Each of these seven handlers passes one logging constant to CCEngine.setXPULoggingLevel and
	 * ignores the event; unlike the sensor popup's level items, they do not change any single
	 * component.
	 */
	private void rbLoggingErrorTrace_actionPerformed(ActionEvent ae) {
		CCEngine.setXPULoggingLevel(ComponentConstants.LOGGING_LEVEL_ERROR_TRACE);
	}

	private void rbLoggingNoTrace_actionPerformed(ActionEvent ae) {
		CCEngine.setXPULoggingLevel(ComponentConstants.LOGGING_LEVEL_NO_TRACE);
	}

	private void rbLoggingWarnTrace_actionPerformed(ActionEvent ae) {
		CCEngine.setXPULoggingLevel(ComponentConstants.LOGGING_LEVEL_WARN_TRACE);
	}

	private void rbLoggingNoticeTrace_actionPerformed(ActionEvent ae) {
		CCEngine.setXPULoggingLevel(ComponentConstants.LOGGING_LEVEL_NOTICE_TRACE);
	}

	private void rbLoggingInfoTrace_actionPerformed(ActionEvent ae) {
		CCEngine.setXPULoggingLevel(ComponentConstants.LOGGING_LEVEL_INFO_TRACE);
	}

	private void rbLoggingDebugTrace_actionPerformed(ActionEvent ae) {
		CCEngine.setXPULoggingLevel(ComponentConstants.LOGGING_LEVEL_DEBUG_TRACE);
	}

	private void rbLoggingFullTrace_actionPerformed(ActionEvent ae) {
		CCEngine.setXPULoggingLevel(ComponentConstants.LOGGING_LEVEL_FULL_TRACE);
	}
	// job table popup menu
	private JPopupMenu jobTablePopupMenu = null;
	private JMenuItem clearJobsMenuItem = null;
	private JMenuItem getScanLogMenuItem = null;
	private JMenuItem getScanStatusMenuItem = null;
	private JMenuItem cancelJobMenuItem = null;
	/**
	 * Builds the action job table's popup. Every handler reads the selected row of tableActionJob,
	 * taking the job ID from column 0 and the component ID from column 1 index 2, both as strings,
	 * so tableActionJob must exist before this is called.
	 */
	private void setupJobTablePopupMenu() {
		jobTablePopupMenu = new JPopupMenu();
		clearJobsMenuItem = new JMenuItem("Clear All");
		getScanLogMenuItem = new JMenuItem("Get Scan Log");
		getScanStatusMenuItem = new JMenuItem("Get Scan Status");
		cancelJobMenuItem = new JMenuItem("Cancel Job");

		jobTablePopupMenu.add(clearJobsMenuItem);
		jobTablePopupMenu.addSeparator();
		jobTablePopupMenu.add(getScanLogMenuItem);
		jobTablePopupMenu.add(getScanStatusMenuItem);
		jobTablePopupMenu.add(cancelJobMenuItem);
		clearJobsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Clearing is delegated entirely to ActionJob; the table is refilled by whatever
				// later calls updateScanJob.
				ActionJob.clearActionJobTable();
			}
		});
		cancelJobMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A press with no selected row, index -1, does nothing.
				int iRowSelected = tableActionJob.getSelectedRow();
				if (iRowSelected >= 0) {
					String jobId = (String) tableActionJob.getValueAt(iRowSelected, 0);
					String componentID = (String) tableActionJob.getValueAt(iRowSelected, 2);
					// The component ID text is parsed once here and compared against each
					// component's numeric ID.
					int iComponentID = Integer.valueOf(componentID).intValue();
					try {
						// Scans the engine's component vector and cancels on the first component
						// whose ID matches; if none matches, the handler ends without any message.
						Iterator it = CCEngine.getIssComponentVector().iterator();
						while (it.hasNext()) {
							IssComponent component = (IssComponent) it.next();
							if (component.getComponentID() == iComponentID) {
								// The job ID text is boxed into an Integer for cancelActionJob.
								component.cancelActionJob(new Integer(jobId));
								return;
							}
						}
					} catch (CancelJobFailedException e) {
						// Only a CancelJobFailedException is shown to the user, with its own
						// message as the dialog text.
						JOptionPaneMultiLine.showMessageDialog(
							frameMain,
							e.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// Fetches the scan log of the selected job. The item is enabled only for rows whose sensor
		// type and job type match the checks in tableActionJob_mousePressed, which is what the
		// cast to InternetScanner7 relies on.
		getScanLogMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int iRowSelected = tableActionJob.getSelectedRow();
				if (iRowSelected >= 0) {
					String jobId = (String) tableActionJob.getValueAt(iRowSelected, 0);
					String componentID = (String) tableActionJob.getValueAt(iRowSelected, 2);
					Iterator it = CCEngine.getIssComponentVector().iterator();
					while (it.hasNext()) {
						IssComponent component = (IssComponent) it.next();
						// The component ID text is parsed again on each pass of the loop and
						// compared with the component's numeric ID.
						if (component.getComponentID() == Integer.valueOf(componentID).intValue()) {
							try {
								ScanLog scanLog = ((InternetScanner7) component).getScanLog(new Integer(jobId).intValue(), true);
								// A success dialog appears only when content is present; its size
								// text is the content length, so 2048 elements show as "[2048
								// bytes]".
								if (scanLog.getContent() != null) {
									JOptionPaneMultiLine.showMessageDialog(
										frameMain,
										"Scan Log is retrieved successfully [" + scanLog.getContent().length + " bytes].",
										"Scan Log",
										JOptionPane.INFORMATION_MESSAGE);
								}
								// getScanLog reports failure through the returned object, so the
								// stored exception is rethrown to reach the same error dialog
								// below; when both content and an exception are present, the
								// success dialog appears first and the error dialog second.
								if (scanLog.hasException())
									throw scanLog.getException();
							} catch (Exception e) {
								JOptionPaneMultiLine.showMessageDialog(
									frameMain,
									e.getMessage(),
									"Error",
									JOptionPane.ERROR_MESSAGE);
							}
							// Stops after the first matching component, whether the fetch
							// succeeded or failed.
							return;
						}
					}
				}
			}
		});
		// Fetches and shows the scan status of the selected job, using the same row lookup and
		// InternetScanner7 cast as the scan log item.
		getScanStatusMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int iRowSelected = tableActionJob.getSelectedRow();
				if (iRowSelected >= 0) {
					String jobId = (String) tableActionJob.getValueAt(iRowSelected, 0);
					String componentID = (String) tableActionJob.getValueAt(iRowSelected, 2);
					Iterator it = CCEngine.getIssComponentVector().iterator();
					while (it.hasNext()) {
						IssComponent component = (IssComponent) it.next();
						if (component.getComponentID() == Integer.valueOf(componentID).intValue()) {
							try {
								// The job ID string becomes an Integer; any exception from
								// parsing, the cast or the call lands in the catch below.
								ScanStatus status = ((InternetScanner7) component).getScanStatus(new Integer(jobId));
								String strStatus = "";
								// A status object yields five lines joined with newlines (task ID,
								// status, total and scanned target counts, termination code with
								// its text); a null result gives a fixed sentence instead.
								if (status != null) {
									strStatus = "Task ID:" + status.getTaskID();
									strStatus += "\nStatus:" + status.getTaskStatus();
									strStatus += "\nTotal Target Count:" + status.getTotalTargetCount();
									strStatus += "\nScanned Target Count:" + status.getScannedTargetCount();
									strStatus += "\nTerminication status:" + status.getTerminationStatus() + " - " + status.getTerminationStatusString();
								} else {
									strStatus = "No scan status information available.";
								}
								JOptionPaneMultiLine.showMessageDialog(
									frameMain,
									strStatus,
									"Scan Status",
									JOptionPane.INFORMATION_MESSAGE);
							} catch (Exception e) {
								JOptionPaneMultiLine.showMessageDialog(
									frameMain,
									e.getMessage(),
									"Error",
									JOptionPane.ERROR_MESSAGE);
							}
							// Only the first component with the matching ID is queried.
							return;
						}
					}
				}
			}
		});
	}
	/**
	 * Handles presses on the job table. It reads job ID, sensor type, job type, component ID,
	 * status and description from columns 0, 3, 4, 2, 6 and 7 of the selected row, then either
	 * opens the popup on a right click or shows the job description on a double click.
	 */
	private void tableActionJob_mousePressed(MouseEvent me) {
		int iRowSelected = tableActionJob.getSelectedRow();
		if (iRowSelected >= 0) {
			String jobId = (String) tableActionJob.getValueAt(iRowSelected, 0);
			String description = (String) tableActionJob.getValueAt(iRowSelected, 7);
			String componentID = (String) tableActionJob.getValueAt(iRowSelected, 2);
			String status = (String) tableActionJob.getValueAt(iRowSelected, 6);
			String jobType = (String) tableActionJob.getValueAt(iRowSelected, 4);
			String sensorType = (String) tableActionJob.getValueAt(iRowSelected, 3);
			// Both strings must match exactly, case included; any other pair of values disables
			// the scan log and scan status items for this press.
			if (sensorType.equals("Internet Scanner 7")
				&& jobType.equals("Remote Scan")) {
				getScanLogMenuItem.setEnabled(true);
				getScanStatusMenuItem.setEnabled(true);
			} else {
				getScanLogMenuItem.setEnabled(false);
				getScanStatusMenuItem.setEnabled(false);
			}
			// isPopupTrigger depends on the platform and can be true only on release, so the
			// right-button check also opens the menu on the press itself.
			if (me.isPopupTrigger() || SwingUtilities.isRightMouseButton(me))
				jobTablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
			else if (me.getClickCount() == 2) {
				// The double click shows a dialog only when the description cell is non-empty; the
				// title is a bundle message rendered with the job ID.
				if (!StringUtil.isNullOrEmpty(description)) {
					// show job result description
					Object[] objects = { new Integer(jobId)};
					BundleMessage message = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngine.ActionJobResultDescription", objects);
					try {
						// Loads the job by ID to append its extra information after a newline; if
						// loading fails, an error dialog appears first and the description is
						// still shown afterwards.
						ActionJob theJob = new ActionJob(new Integer(jobId).intValue());
						if (!StringUtil.isNullOrEmpty(theJob.getInformation())) {
							// show additional information
							description += "\n" + theJob.getInformation();
						}
					} catch (Exception e) {
						JOptionPaneMultiLine.showMessageDialog(
							frameMain,
							e.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
					}
					// Shown before the waiting check below, so a post-install acknowledgement is
					// sent only after the user closes this dialog.
					JOptionPaneMultiLine.showMessageDialog(
						frameMain,
						description,
						message.renderMessage(),
						JOptionPane.INFORMATION_MESSAGE);
					// A status of Waiting, in any letter case, sends acknowlegePostInstallMessage
					// to the first component whose ID matches column 2.
					if (status.equalsIgnoreCase("Waiting")) {
						Iterator it = CCEngine.getIssComponentVector().iterator();
						while (it.hasNext()) {
							IssComponent component = (IssComponent) it.next();
							if (component.getComponentID() == Integer.valueOf(componentID).intValue()) {
								component.acknowlegePostInstallMessage();
								return;
							}

						}
					}
				}
			}
		}
	}
	/**
	 * Menu items kept as fields so actionPerformed can tell which one fired by comparing
	 * references to ae.getSource(), and so tableSensor_mousePressed can enable or disable them
	 * before the popup shows.
	 */
	JCheckBoxMenuItem showScheduleMenuItem = null;
	JCheckBoxMenuItem showJobMenuItem = null;
	JCheckBoxMenuItem showSensorMenuItem = null;
	JMenuItem xpuStatusPopupMenuItem = null;
	JMenuItem deleteSensorPopupMenuItem = null;
	JMenuItem xpuUpdaterPopupMenuItem = null;
	JMenuItem showLogMenuItem = null;
	JMenuItem refreshPopupMenuItem = null;
	JMenuItem installXPUPopupMenuItem = null;
	JMenuItem uninstallXPUPopupMenuItem = null;
	JMenuItem resumeSensorPopupMenuItem = null;
	JMenuItem pauseSensorPopupMenuItem = null;
	JMenuItem startSensorPopupMenuItem = null;
	JMenuItem stopSensorPopupMenuItem = null;
	JMenuItem applyPolicyPopupMenuItem = null;
	JMenuItem disablePopupMenuItem = null;
	JMenuItem revokeMasterPopupMenuItem = null;
	JMenuItem applyResponsePopupMenuItem = null;
	JPopupMenu sensorTablePopupMenu = null;
	JMenuItem getEvidenceLogPopupMenu = null;
	JMenuItem sendUserDefinedFilePopupMenu = null;
	JMenuItem startScanPopupMenuItem = null;
	JMenuItem restartSensorPopupMenuItem = null;
	JMenuItem acquireMasterPopupMenuItem = null;
	JMenuItem releaseMasterPopupMenuItem = null;
	JMenuItem eventSourceListPopupMenuItem = null;
	JMenuItem registerSensorPopupMenuItem = null;
	JMenuItem addLicenseMenuItem = null;
	JMenuItem listLicenseMenuItem = null;
	JMenuItem policyListMenuItem = null;
	JMenuItem addPolicyMenuItem = null;
	JMenuItem showStateDescriptionPopupMenuItem = null;
	JMenuItem miNoTrace = null;
	JMenuItem miErrorTrace = null;
	JMenuItem miWarnTrace = null;
	JMenuItem miNoticeTrace = null;
	JMenuItem miInfoTrace = null;
	JMenuItem miDebugTrace = null;
	JMenuItem miFullTrace = null;
	JMenu menuLoggingLevel = null;
	JMenuItem miAbout = null;
	JMenuItem showJNILogPopupMenuItem = null;
	JMenuItem detailedInfoPopupMenuItem = null;
	JMenuItem showSensorLogPopupMenuItem = null;
	JMenu menuCommands = null;
	JMenuItem userAccountPopupMenuItem = null;
	/**
	 * Builds the File, View, License, Policy, Options and Help menus, added to the bar in that
	 * order. It needs frameMain to exist already, since the bar is attached to it first.
	 */
	private void setupMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		frameMain.setJMenuBar(menuBar);
		// File menu 
		JMenu menu = new JMenu(CCEngine.getResourceBundle().getString("CCEngine.MenuFile"));
		// Each mnemonic is the first character of its bundle string, so an empty bundle value
		// would make charAt(0) throw.
		menu.setMnemonic(CCEngine.getResourceBundle().getString("CCEngine.MenuFileMnemonic").charAt(0));
		menuBar.add(menu);
		JMenuItem exitMenuItem =
			new JMenuItem(
				CCEngine.getResourceBundle().getString("CCEngine.MenuExit"),
				CCEngine.getResourceBundle().getString("CCEngine.MenuExitMnemonic").charAt(0));
		// The exit accelerator is Alt plus the same character used as the exit mnemonic.
		exitMenuItem.setAccelerator(
			KeyStroke.getKeyStroke(
				CCEngine.getResourceBundle().getString("CCEngine.MenuExitMnemonic").charAt(0),
				ActionEvent.ALT_MASK));
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				quit();
			}
		});
		menu.add(exitMenuItem);
		// View menu
		JMenu menuView = new JMenu(CCEngine.getResourceBundle().getString("CCEngine.menuView"));
		menuView.setMnemonic(CCEngine.getResourceBundle().getString("CCEngine.MenuViewMnemonic").charAt(0));
		menuBar.add(menuView);
		showLogMenuItem = new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.menuLog"));
		showLogMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Every click builds a fresh LogDialog and stores it in the static logDialog
				// field, replacing any earlier reference.
				logDialog = new LogDialog(frameMain);
				logDialog.setVisible(true);
			}
		});
		JMenuItem connectionsMenuItem =
			new JMenuItem(
				CCEngine.getResourceBundle().getString("CCEngine.menuConnections"));
		connectionsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The dialog is handed to ConnectionPool before it is shown.
				ConnectionPoolDialog dialog = new ConnectionPoolDialog(frameMain);
				ConnectionPool.setDialog(dialog);
				dialog.setVisible(true);
			}
		});
		menuView.add(showLogMenuItem);
		menuView.add(connectionsMenuItem);
		// The License menu holds the add and list items; both open dialogs parented to frameMain.
		JMenu menuLicense = new JMenu(CCEngine.getResourceBundle().getString("CCEngine.menuLicense"));
		menuLicense.setMnemonic(CCEngine.getResourceBundle().getString("CCEngine.MenuLicenseMnemonic").charAt(0));
		menuBar.add(menuLicense);
		addLicenseMenuItem = new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.AddLicense"));
		addLicenseMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showAddLicenseDialog();
			}
		});
		menuLicense.add(addLicenseMenuItem);
		listLicenseMenuItem = new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.listLicense"));
		listLicenseMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showLicenseListDialog();
			}
		});
		menuLicense.add(listLicenseMenuItem);
		menuView.addSeparator();
		showSensorMenuItem =
			new JCheckBoxMenuItem(CCEngine.getResourceBundle().getString("CCEngine.MenuSensorWindow"));
		// Starts checked to match the sensor frame, which setupUI makes visible.
		showSensorMenuItem.setSelected(true);
		// The listener flips the frame's current visibility instead of reading the check state, so
		// check mark and frame stay in step only while visibility changes go through this item.
		showSensorMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				frameSensor.setVisible(!frameSensor.isVisible());
			}
		});
		showScheduleMenuItem =
			new JCheckBoxMenuItem(CCEngine.getResourceBundle().getString("CCEngine.MenuScheduleWindow"));
		showScheduleMenuItem.setSelected(true);
		showScheduleMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				frameSchedule.setVisible(!frameSchedule.isVisible());
			}
		});
		showJobMenuItem =
			new JCheckBoxMenuItem(CCEngine.getResourceBundle().getString("CCEngine.MenuActionJobWindow"));
		showJobMenuItem.setSelected(true);
		showJobMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				frameActionJob.setVisible(!frameActionJob.isVisible());
			}
		});
		menuView.add(showSensorMenuItem);
		menuView.add(showScheduleMenuItem);
		menuView.add(showJobMenuItem);
		// Policy menu
		JMenu mPolicy = new JMenu(CCEngine.getResourceBundle().getString("CCEngine.MenuPolicy"));
		mPolicy.setMnemonic(CCEngine.getResourceBundle().getString("CCEngine.MenuPolicyMnemonic").charAt(0));
		policyListMenuItem = new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.MenuPolicyList"));
		addPolicyMenuItem = new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.MenuAddPolicy"));
		policyListMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showPolicyListDialog();
			}
		});
		addPolicyMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showAddPolicyDialog();
			}
		});
		mPolicy.add(addPolicyMenuItem);
		mPolicy.add(policyListMenuItem);
		JMenu mHelp = new JMenu(CCEngine.getResourceBundle().getString("CCEngine.Help"));
		mHelp.setMnemonic(CCEngine.getResourceBundle().getString("CCEngine.MenuHelpMnemonic").charAt(0));
		miAbout = new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.About"));
		miAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				miAbout_actionPerformed(ae);
			}
		});
		mHelp.add(miAbout);
		// The Policy menu is added to the bar here, after License, although it was built earlier.
		menuBar.add(mPolicy);
		// Options menu
		JMenu mOptions = new JMenu(CCEngine.getResourceBundle().getString("CCEngine.Options"));
		mOptions.setMnemonic(CCEngine.getResourceBundle().getString("CCEngine.MenuOptionsMnemonic").charAt(0));
		menuBar.add(mOptions);
		JMenu mXPULoggingLevel = new JMenu(CCEngine.getResourceBundle().getString("CCEngine.XPULoggingLevel"));
		mOptions.add(mXPULoggingLevel);
		// One group for all seven level items keeps at most one selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		rbXPULoggingNoTrace = new JRadioButtonMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_NO_TRACE));
		rbXPULoggingErrorTrace = new JRadioButtonMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_ERROR_TRACE));
		buttonGroup.add(rbXPULoggingNoTrace);
		buttonGroup.add(rbXPULoggingErrorTrace);
		mXPULoggingLevel.add(rbXPULoggingNoTrace);
		mXPULoggingLevel.add(rbXPULoggingErrorTrace);
		rbXPULoggingNoTrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rbLoggingNoTrace_actionPerformed(ae);
			}
		});
		rbXPULoggingErrorTrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rbLoggingErrorTrace_actionPerformed(ae);
			}
		});
		rbXPULoggingWarnTrace = new JRadioButtonMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_WARN_TRACE));
		buttonGroup.add(rbXPULoggingWarnTrace);
		mXPULoggingLevel.add(rbXPULoggingWarnTrace);
		rbXPULoggingWarnTrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rbLoggingWarnTrace_actionPerformed(ae);
			}
		});

		rbXPULoggingNoticeTrace = new JRadioButtonMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_NOTICE_TRACE));
		buttonGroup.add(rbXPULoggingNoticeTrace);
		mXPULoggingLevel.add(rbXPULoggingNoticeTrace);
		rbXPULoggingNoticeTrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rbLoggingNoticeTrace_actionPerformed(ae);
			}
		});

		rbXPULoggingInfoTrace = new JRadioButtonMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_INFO_TRACE));
		buttonGroup.add(rbXPULoggingInfoTrace);
		mXPULoggingLevel.add(rbXPULoggingInfoTrace);
		rbXPULoggingInfoTrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rbLoggingInfoTrace_actionPerformed(ae);
			}
		});

		rbXPULoggingDebugTrace = new JRadioButtonMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_DEBUG_TRACE));
		buttonGroup.add(rbXPULoggingDebugTrace);
		mXPULoggingLevel.add(rbXPULoggingDebugTrace);
		rbXPULoggingDebugTrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rbLoggingDebugTrace_actionPerformed(ae);
			}
		});

		rbXPULoggingFullTrace = new JRadioButtonMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_FULL_TRACE));
		buttonGroup.add(rbXPULoggingFullTrace);
		mXPULoggingLevel.add(rbXPULoggingFullTrace);
		rbXPULoggingFullTrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rbLoggingFullTrace_actionPerformed(ae);
			}
		});
		// setSelected does not fire an ActionEvent, so this only sets the initial check mark and
		// does not call CCEngine.setXPULoggingLevel.
		rbXPULoggingNoTrace.setSelected(true);
		menuBar.add(mHelp);		
	}

	public void miAbout_actionPerformed(ActionEvent ae) {
		JOptionPaneMultiLine.showMessageDialog(
			frameMain,
			CommandLineActions.getCopyrightString(),
			CCEngine.getResourceBundle().getString("CCEngine.Info"),
			JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Handles action events
	 * @param ae ActionEvent  
	 */
	public void actionPerformed(ActionEvent ae) {
		// Shared handler for every sensor popup item, each registered with
		// addActionListener(this). The selected table row is used directly as an index into
		// CCEngine.getIssComponentVector(), so table rows must follow that vector's order.
		// Branches that only open a dialog return early; the rest end by refreshing the
		// component's row through updateOneComponentInTable.
		Object source = ae.getSource();
		int iRowSelected = tableSensor.getSelectedRow();
		String strError = CCEngine.getResourceBundle().getString("CCEngine.Error");
		String strInfo = CCEngine.getResourceBundle().getString("CCEngine.Info");
		String strConfirmation =  CCEngine.getResourceBundle().getString("CCEngine.Confirmation");
		// Without a selected sensor row every command is refused with an error dialog.
		if (iRowSelected == -1) {
			JOptionPaneMultiLine.showMessageDialog(
				frameMain,
				CCEngine.getResourceBundle().getString("CCEngine.SelectOneSensor"),
				strError,
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Row n of the table is taken to be element n of the engine's component vector.
		IssComponent sensorSelected =
			(IssComponent) CCEngine.getIssComponentVector().elementAt(
				iRowSelected);
		// The updater dialog opens only when the sensor has an XPU available; otherwise an
		// information dialog appears and the method returns before the row refresh.
		if (source == xpuUpdaterPopupMenuItem) {
			// show xpuupdates on the console
			if (!sensorSelected.hasXPUAvailable()) {
				JOptionPaneMultiLine.showMessageDialog(
					frameMain,
					"No XPU available.",
					"Info",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			XpuUpdaterDialog dialog 
				= new XpuUpdaterDialog(
					frameMain, sensorSelected);
			dialog.setVisible(true);
		} else if (source == xpuStatusPopupMenuItem) {
			XpuStatusMonitorDialog dialog = new XpuStatusMonitorDialog(frameMain, sensorSelected);
			dialog.setVisible(true);
		} else if (source == deleteSensorPopupMenuItem) {
			deleteSensor(sensorSelected);
		} else if (source == showSensorLogPopupMenuItem) {
			// Dialog-opening branches return here, so no row refresh follows them.
			SensorLogDialog dialog = new SensorLogDialog(frameMain, sensorSelected);
			dialog.setVisible(true);
			return;
		} else if (source == detailedInfoPopupMenuItem) {
			OtherInfoDialog dialog = new OtherInfoDialog(frameMain, sensorSelected);
			dialog.setVisible(true);
			return;
		} else if (source == registerSensorPopupMenuItem) {
			RegisterSensorDialog dialog = new RegisterSensorDialog(frameMain, sensorSelected);
			dialog.setVisible(true);
			return;
		} else if (source == userAccountPopupMenuItem) {
			UserAccountDialog dialog = new UserAccountDialog(frameMain, sensorSelected);
			dialog.setVisible(true);
			return;
		} else if (source == miNoTrace) {
			// These seven items set the logging level of the selected component only, unlike the
			// Options menu, which sets the engine-wide XPU level.
			sensorSelected.setLoggingLevel(ComponentConstants.LOGGING_LEVEL_NO_TRACE);
		} else if (source == miErrorTrace) {
			sensorSelected.setLoggingLevel(ComponentConstants.LOGGING_LEVEL_ERROR_TRACE);
		} else if (source == miWarnTrace) {
			sensorSelected.setLoggingLevel(ComponentConstants.LOGGING_LEVEL_WARN_TRACE);
		} else if (source == miNoticeTrace) {
			sensorSelected.setLoggingLevel(ComponentConstants.LOGGING_LEVEL_NOTICE_TRACE);
		} else if (source == miInfoTrace) {
			sensorSelected.setLoggingLevel(ComponentConstants.LOGGING_LEVEL_INFO_TRACE);
		} else if (source == miDebugTrace) {
			sensorSelected.setLoggingLevel(ComponentConstants.LOGGING_LEVEL_DEBUG_TRACE);
		} else if (source == miFullTrace) {
			sensorSelected.setLoggingLevel(ComponentConstants.LOGGING_LEVEL_FULL_TRACE);
		} else if (source == showJNILogPopupMenuItem) {
			// Reuses the component's existing log dialog when it has one; see showJNILogDialog.
			showJNILogDialog(frameMain, sensorSelected);
		} else if (source == showStateDescriptionPopupMenuItem){
			JOptionPaneMultiLine.showMessageDialog(
					frameMain,
					sensorSelected.getStateDescription(),
					CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderStateDescription"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		} else if (source == eventSourceListPopupMenuItem) {
			new EventSourceListDialog(frameMain, sensorSelected).setVisible(true);
			return;
		} else if (source == startScanPopupMenuItem) {
			new LaunchScanDialog(frameMain, sensorSelected).setVisible(true);
			return;
		} else if (source == getEvidenceLogPopupMenu) {
			// Each command item forwards the sensor and a fixed numeric action code to
			// CCEngine.createActionDetails; what each code means is decided there.
			CCEngine.createActionDetails(sensorSelected, 19);
		} else if (source == sendUserDefinedFilePopupMenu) {
			new SendUserDefinedFileDialog(frameMain, sensorSelected).setVisible(true);
			return;
		} else if (source == refreshPopupMenuItem) {
			sensorSelected.refresh();
		} else if (source == startSensorPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 2);
		} else if (source == restartSensorPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 23);
		} else if (source == stopSensorPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 5);
		} else if (source == revokeMasterPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 7);
		} else if (source == acquireMasterPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 16);
		} else if (source == releaseMasterPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 17);
		} else if (source == pauseSensorPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 3);
		} else if (source == resumeSensorPopupMenuItem) {
			CCEngine.createActionDetails(sensorSelected, 4);
		} else if (source == installXPUPopupMenuItem) {
			// Offers the three XpuType values as buttons; the answer is the index of the chosen
			// button, and closing the dialog gives -1, which matches no branch so no action is
			// created.
			Object[] options = {
				XpuType.PRODUCT_UPGRADE.toString(),
				XpuType.MAINTENANCE_UPDATE.toString(),
				XpuType.SECURITY_CONTENT_UPDATE.toString()};
			int answer =
				JOptionPaneMultiLine.showOptionDialog(
					frameMain,
					"Please select an upgrade type:",
					strConfirmation,
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[0]);
			// The chosen type's text goes to createActionDetails together with action code 8 and
			// -1 as the third argument, for example the second button passes
			// MAINTENANCE_UPDATE.toString().
			if (answer == 0)
				CCEngine.createActionDetails(sensorSelected, 8, -1, XpuType.PRODUCT_UPGRADE.toString());
			else if (answer == 1)
				CCEngine.createActionDetails(sensorSelected, 8, -1, XpuType.MAINTENANCE_UPDATE.toString());
			else if (answer == 2)
				CCEngine.createActionDetails(sensorSelected, 8, -1, XpuType.SECURITY_CONTENT_UPDATE.toString());
		} else if (source == uninstallXPUPopupMenuItem) {
			// With no installed XPU only an information message naming the component ID appears,
			// and the method returns before the row refresh.
			if (!sensorSelected.hasInstalledXPU()) {
				Object[] objects = { new Integer(sensorSelected.getComponentID())};
				BundleMessage message = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngine.NoInstalledXPUAt", objects);
				JOptionPaneMultiLine.showMessageDialog(
					frameMain,
					message.renderMessage(),
					strInfo,
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// The question is rendered from the bundle with the last installed XPU and the
			// component ID as its two arguments.
			Object[] objects2 = { sensorSelected.getLastInstalledXPU(), new Integer(sensorSelected.getComponentID())};
			BundleMessage message = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngine.UninstallXPUConfirmationQuestion", objects2);
			int answer =
				JOptionPaneMultiLine.showConfirmDialog(
					frameMain,
					message.renderMessage(),
					strConfirmation,
					JOptionPane.YES_NO_OPTION);
			// 0 is JOptionPane.YES_OPTION; No or closing the dialog leaves the sensor alone,
			// though the row is still refreshed below.
			if (answer == 0) {
				CCEngine.createActionDetails(sensorSelected, 9);
			}
		} else if (source == applyPolicyPopupMenuItem) {
			new ApplyPolicyDialog(frameMain, sensorSelected).setVisible(true);
		} else if (source == applyResponsePopupMenuItem) {
			new ApplyResponseDialog(frameMain, sensorSelected).setVisible(true);
		} else if (source == disablePopupMenuItem) {
			// The item's label, Enable or Disable, was chosen from isNotManaged() in
			// tableSensor_mousePressed just before the popup was shown.
			sensorSelected.setEnableDisable();
		} 
		// force a UI update of this component
		updateOneComponentInTable(sensorSelected);
		return;
	}
	/**
	 * Offers three choices: stop the engine, close only the diagnosis UI, or cancel, with cancel
	 * as the default button. The first and second buttons return 0 and 1, which equal YES_OPTION
	 * and NO_OPTION; cancel or closing the dialog does nothing.
	 */
	private static void quit() {
		Object[] options = {
			CCEngine.getResourceBundle().getString("CCEngine.ExitOptionYes"),
			CCEngine.getResourceBundle().getString("CCEngine.ExitOptionCloseUIOnly"),
			CCEngine.getResourceBundle().getString("CCEngine.ExitOptionCancel")};
		int answer =
			JOptionPaneMultiLine.showOptionDialog(
				frameMain,
				CCEngine.getResourceBundle().getString("CCEngine.ExitQuestion"),
				CCEngine.getResourceBundle().getString("CCEngine.Warning"),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[2]);
		// Stops the whole engine; the UI is not closed here first.
		if (answer == JOptionPane.YES_OPTION) {
			CCEngine.stopEngine();
			return;
		} else if (answer == JOptionPane.NO_OPTION) {
			// Closes the windows first; the console wait below happens only when the engine was
			// started in debug mode.
			closeDiagnosisUI();
			if (CCEngine.startWithDebug()) {
				System.out.println(CCEngine.getResourceBundle().getString("CCEngine.PressEnterToExit"));
				try {
					// Blocks the calling thread until a byte arrives on standard input, such as
					// the Enter key, and only then stops the engine.
					System.in.read();
					CCEngine.stopEngine();
				} catch (IOException ioe) {
				} finally {
					// Runs whether the read succeeded or threw, so the process exits in both
					// cases; after an IOException the stopEngine call above is skipped.
					System.exit(0);
				}
			}
		}
	}

	/**
	 Initialize GUI.
	 */
	public void setupUI() {
		// Builds the whole window in a fixed order: main frame, menu bar, desktop, the schedule
		// and job frames (both iconified), the sensor frame, listeners, the sensor table model
		// filled by firstLookOfSensors, then both popup menus. Each later step uses fields set by
		// an earlier one.
		frameMain = new JFrame();
		// set our image
		Image icon = null;
		// The icon is looked up on the classpath through the engine instance's class; any
		// exception is logged and the frame keeps its default icon.
		try {
			icon =
				new ImageIcon(
					CCEngine
						.getInstance()
						.getClass()
						.getResource("/net/talvomex/rssp/ccengine/images/iss_logo.gif"))
					.getImage();
		} catch (Exception imageException) {
			CCEngine.debug(CCEngine.getResourceBundle().getString("CCEngine.ImageIconNotFound"));
		}
		if (icon != null)
			frameMain.setIconImage(icon);
		// The window is capped at 1000 by 730: a 1920 by 1080 screen gives 1000 by 730, while an
		// 800 by 600 screen uses its full 800 by 600.
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = (int) screenDimension.getWidth();
		if (screenWidth >= 1024)
			screenWidth = 1000;
		int screenHeight = (int) screenDimension.getHeight();
		if (screenHeight >= 768)
			screenHeight = 730;
		frameMain.setTitle(CCEngine.getResourceBundle().getString("CCEngine.MainFrameTitle"));
		frameMain.setSize(screenWidth, screenHeight);
		// Internal frames are 30 pixels narrower than the main frame, so a 1000-pixel main frame
		// gives 970; the resize listener below keeps that gap.
		int internalFrameWidth = frameMain.getWidth() - 30;
		setupMenuBar();
		desktop = new JDesktopPane();
		frameMain.setContentPane(desktop);
		// The sensor frame is created here but filled, placed and added to the desktop further
		// down, after the main frame is shown.
		frameSensor =
			new JInternalFrame(
				CCEngine.getResourceBundle().getString("CCEngine.SensorFrameInitialTitle"),
				true, //resizable
				true, //closable
				true, //maximizable
				true); //iconifiable
		// Although the frames are closable, DO_NOTHING_ON_CLOSE keeps the close button from hiding
		// or disposing them; visibility is switched from the View menu.
		frameSensor.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		tableSensor = new JTable();

		tableSchedule = new JTable();
		String strScheduleFrameTitle = CCEngine.getResourceBundle().getString("CCEngine.ScheduleFrameTitle");
		frameSchedule =
			new JInternalFrame(
				strScheduleFrameTitle,
				true, //resizable
				true, //closable
				true, //maximizable
				true); //iconifiable
		frameSchedule.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// The schedule frame is 150 pixels tall at (10,170), the job frame 180 at (10,470) and the
		// sensor frame 450 at (10,10), so the sensor frame overlaps the schedule frame's area.
		frameSchedule.getContentPane().add(new JScrollPane(tableSchedule));
		frameSchedule.setSize(internalFrameWidth, 150);
		frameSchedule.setVisible(true);
		frameSchedule.setLocation(10, 170);
		desktop.add(frameSchedule);
		// Starts iconified; a vetoed setIcon is ignored and the frame stays open.
		try {
			frameSchedule.setIcon(true);
		} catch (PropertyVetoException pve) {
			;
		}
		// Single selection makes getSelectedRow identify the one job that the popup and
		// double-click handlers act on.
		tableActionJob = new JTable();
		tableActionJob.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableActionJob.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				tableActionJob_mousePressed(me);
			}
		});
		String strScanJobFrameTitle =
			CCEngine.getResourceBundle().getString("CCEngine.ScanJobFrameTitle");
		frameActionJob =
			new JInternalFrame(
				strScanJobFrameTitle,
				true, //resizable
				true, //closable
				true, //maximizable
				true); //iconifiable
		frameActionJob.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frameActionJob.getContentPane().add(new JScrollPane(tableActionJob));
		frameActionJob.setSize(internalFrameWidth, 180);
		frameActionJob.setVisible(true);
		frameActionJob.setLocation(10, 470);
		desktop.add(frameActionJob);
		try {
			frameActionJob.setIcon(true);
		} catch (PropertyVetoException pve) {
			;
		}
		frameSensor.getContentPane().add(new JScrollPane(tableSensor));
		frameSensor.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The main frame's close button is routed to quit() by the window listener below instead
		// of closing the window directly.
		frameMain.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Shown here during setup and hidden again at the end when CCEngine.DEBUG() is false.
		frameMain.setVisible(true);
		frameSensor.setLocation(10, 10);
		frameSensor.setSize(internalFrameWidth, 450);
		frameSensor.setVisible(true);
		frameSensor.grabFocus();
		frameSensor.moveToFront();
		desktop.add(frameSensor);

		// Keeps all three internal frames 30 pixels narrower than the main frame on each resize;
		// their heights stay as they are.
		frameMain.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				if (ce.getSource() == frameMain) {
					int width = frameMain.getWidth() - 30;
					frameSensor.setSize(width, frameSensor.getHeight());
					frameSchedule.setSize(width, frameSchedule.getHeight());
					frameActionJob.setSize(width, frameActionJob.getHeight());
				}
			}
		});
		// Closing the window asks the same three-way question as the Exit menu item.
		frameMain.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				quit();
			}
		});
		// sensor table setup
		Vector headerVector = new Vector();
		// Twelve column headers; the row vectors built in firstLookOfSensors,
		// updateOneComponentInTable and updateSensorInDebugGui use this same order, and column 0
		// holds the Integer component ID that updateOneComponentInTable searches for.
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderSensorID"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderSensorName"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderIPAddress"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderSensorType"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderControlChannel"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderSensorStatus"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderStateDescription"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderCurrentVersion"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderAvailableXPU"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderLastInstalledXPU"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderMasterConsole"));
		headerVector.addElement(
			CCEngine.getResourceBundle().getString("CCEngine.SensorTableHeaderCurrentPolicyFile"));
		Vector emptyVector = new Vector();
		// The model starts with no rows and firstLookOfSensors fills it right after.
		myModel = new SensorControllerTableModel(headerVector, emptyVector);
		tableSensor.setModel(myModel);
		// Must follow setModel, because it fills myModel and then sizes column 0 of tableSensor.
		firstLookOfSensors();
		tableSensor.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The popups are built after the tables exist, since their setup attaches mouse listeners
		// to tableSensor and reads tableActionJob.
		setupSensorTablePopupMenu();
		setupJobTablePopupMenu();
		frameSensor.toFront();
		// Outside debug mode the window built above is hidden, while its frames and tables stay in
		// place.
		if (!CCEngine.DEBUG())
			frameMain.setVisible(false);
	}

	/**
	 * Builds the sensor popup: a Commands submenu, a logging level submenu and a set of top-level
	 * items. Every item registers this object as its listener, so actionPerformed dispatches them
	 * all by comparing references.
	 */
	private void setupSensorTablePopupMenu() {
		sensorTablePopupMenu = new JPopupMenu();
		menuCommands = new JMenu("Commands");
		sensorTablePopupMenu.add(menuCommands);
		getEvidenceLogPopupMenu =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuGetEvidenceLog"));
		// Each item is registered once, so one click means one actionPerformed call.
		getEvidenceLogPopupMenu.addActionListener(this);
		sendUserDefinedFilePopupMenu =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuSendUserDefinedFile"));
		sendUserDefinedFilePopupMenu.addActionListener(this);
		startScanPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuScan"));
		startScanPopupMenuItem.addActionListener(this);
		startSensorPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuStart"));
		startSensorPopupMenuItem.addActionListener(this);
		restartSensorPopupMenuItem =
			new JMenuItem("Restart Sensor");
		restartSensorPopupMenuItem.addActionListener(this);
		stopSensorPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuStop"));
		stopSensorPopupMenuItem.addActionListener(this);
		pauseSensorPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuPause"));
		pauseSensorPopupMenuItem.addActionListener(this);
		disablePopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuDisable"));
		disablePopupMenuItem.addActionListener(this);
		resumeSensorPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuResume"));
		resumeSensorPopupMenuItem.addActionListener(this);
		showSensorLogPopupMenuItem = new JMenuItem("Sensor Log");
		showSensorLogPopupMenuItem.addActionListener(this);
		installXPUPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuInstalllatestXPU"));
		installXPUPopupMenuItem.addActionListener(this);
		uninstallXPUPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuUninstalllastXPU"));
		uninstallXPUPopupMenuItem.addActionListener(this);
		revokeMasterPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuRevokeMasterStatus"));
		revokeMasterPopupMenuItem.addActionListener(this);
		acquireMasterPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuAquireMasterStatus"));
		acquireMasterPopupMenuItem.addActionListener(this);
		releaseMasterPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuReleaseMasterStatus"));
		releaseMasterPopupMenuItem.addActionListener(this);
		eventSourceListPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuEventSourceList"));
		eventSourceListPopupMenuItem.addActionListener(this);
		registerSensorPopupMenuItem =
			new JMenuItem("Register Sensor");
		registerSensorPopupMenuItem.addActionListener(this);
		applyPolicyPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuApplyPolicy"));
		applyPolicyPopupMenuItem.addActionListener(this);
		applyResponsePopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuApplyResponse"));
		applyResponsePopupMenuItem.addActionListener(this);
		showStateDescriptionPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuShowStateDescription"));
		showStateDescriptionPopupMenuItem.addActionListener(this);
		showJNILogPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuMonitor"));
		showJNILogPopupMenuItem.addActionListener(this);
		detailedInfoPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuDetailedInfo"));
		detailedInfoPopupMenuItem.addActionListener(this);
		xpuStatusPopupMenuItem =
			new JMenuItem("XPU Status");
		xpuStatusPopupMenuItem.addActionListener(this);
		deleteSensorPopupMenuItem =
			new JMenuItem("Delete");
		deleteSensorPopupMenuItem.addActionListener(this);
		xpuUpdaterPopupMenuItem = new JMenuItem("XPU Updater");
		xpuUpdaterPopupMenuItem.addActionListener(this);
		refreshPopupMenuItem =
			new JMenuItem(CCEngine.getResourceBundle().getString("CCEngine.PopupMenuRefresh"));
		refreshPopupMenuItem.addActionListener(this);
		userAccountPopupMenuItem = new JMenuItem("User Accounts");
		userAccountPopupMenuItem.addActionListener(this);
		// Items are added to the Commands submenu in the order they appear to the user,
		// interleaved with building the logging submenu.
		menuCommands.add(startSensorPopupMenuItem);
		menuCommands.add(stopSensorPopupMenuItem);
		menuCommands.add(restartSensorPopupMenuItem);
		menuCommands.add(installXPUPopupMenuItem);
		menuCommands.add(uninstallXPUPopupMenuItem);
		// The level submenu is enabled or disabled as a whole by tableSensor_mousePressed and
		// disableOptionalPopupMenu.
		menuLoggingLevel = new JMenu(
				CCEngine.getResourceBundle().getString("CCEngine.PopupMenuSetLoggingLevel"));
		miNoTrace =
			new JMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_NO_TRACE));
		miNoTrace.addActionListener(this);
			menuLoggingLevel.add(miNoTrace);
		miErrorTrace =
			new JMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_ERROR_TRACE));
		miErrorTrace.addActionListener(this);
		menuLoggingLevel.add(miErrorTrace);
		miWarnTrace = new JMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_WARN_TRACE));
		miWarnTrace.addActionListener(this);
		menuLoggingLevel.add(miWarnTrace);
		miNoticeTrace = new JMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_NOTICE_TRACE));
		miNoticeTrace.addActionListener(this);
		menuLoggingLevel.add(miNoticeTrace);
		miInfoTrace = new JMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_INFO_TRACE));
		miInfoTrace.addActionListener(this);
		menuLoggingLevel.add(miInfoTrace);
		miDebugTrace = new JMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_DEBUG_TRACE));
		miDebugTrace.addActionListener(this);
		menuLoggingLevel.add(miDebugTrace);
		miFullTrace = new JMenuItem(ComponentConstants.getLoggingLevelString(ComponentConstants.LOGGING_LEVEL_FULL_TRACE));
		miFullTrace.addActionListener(this);
		menuLoggingLevel.add(miFullTrace);
		sensorTablePopupMenu.add(menuLoggingLevel);
		menuCommands.add(revokeMasterPopupMenuItem);
		menuCommands.add(acquireMasterPopupMenuItem);
		menuCommands.add(releaseMasterPopupMenuItem);
		menuCommands.add(startScanPopupMenuItem);
		menuCommands.add(pauseSensorPopupMenuItem);
		menuCommands.add(resumeSensorPopupMenuItem);
		menuCommands.add(applyPolicyPopupMenuItem);
		menuCommands.add(applyResponsePopupMenuItem);
		sensorTablePopupMenu.add(eventSourceListPopupMenuItem);
		sensorTablePopupMenu.add(userAccountPopupMenuItem);
		sensorTablePopupMenu.add(registerSensorPopupMenuItem);
		menuCommands.add(sendUserDefinedFilePopupMenu);
		menuCommands.add(getEvidenceLogPopupMenu);
		sensorTablePopupMenu.add(showStateDescriptionPopupMenuItem);
		sensorTablePopupMenu.add(showJNILogPopupMenuItem);
		sensorTablePopupMenu.add(refreshPopupMenuItem);
		sensorTablePopupMenu.add(disablePopupMenuItem);
		sensorTablePopupMenu.add(detailedInfoPopupMenuItem);
		sensorTablePopupMenu.add(showSensorLogPopupMenuItem);
		sensorTablePopupMenu.add(xpuUpdaterPopupMenuItem);
		sensorTablePopupMenu.add(xpuStatusPopupMenuItem);
		sensorTablePopupMenu.add(deleteSensorPopupMenuItem);
		// Presses on the sensor table go to tableSensor_mousePressed, which sets each item's
		// enabled state before showing this popup.
		tableSensor.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				tableSensor_mousePressed(me);
			}
		});
	}
	/**
	 * On a right click it first disables every optional item, then enables those allowed for the
	 * selected sensor and shows the popup; with no selected row no popup appears. A double click
	 * opens the detailed info dialog for the selected sensor.
	 */
	private void tableSensor_mousePressed(MouseEvent me) {
		if (me.isPopupTrigger() || SwingUtilities.isRightMouseButton(me)) {
			// Resetting first keeps enabled states from a previously selected sensor from carrying
			// over.
			disableOptionalPopupMenu();
			int iRowSelected = tableSensor.getSelectedRow();
			IssComponent sensorSelected = null;
			// The row index is used as an index into the engine's component vector, as in
			// actionPerformed.
			if (iRowSelected >= 0) {
				sensorSelected =
					(IssComponent) CCEngine.getIssComponentVector().elementAt(
						iRowSelected);
				// The state description item is usable only when there is a non-empty description
				// to show.
				showStateDescriptionPopupMenuItem.setEnabled(
					!StringUtil.isNullOrEmpty(sensorSelected.getStateDescription()));
				showJNILogPopupMenuItem.setEnabled(true);
				// The item for the current level is disabled and the other six enabled; for a
				// component at debug level, only miDebugTrace is greyed out.
				miNoTrace.setEnabled(sensorSelected.getLoggingLevel() != ComponentConstants.LOGGING_LEVEL_NO_TRACE);
				miErrorTrace.setEnabled(sensorSelected.getLoggingLevel() != ComponentConstants.LOGGING_LEVEL_ERROR_TRACE);
				miWarnTrace.setEnabled(sensorSelected.getLoggingLevel() != ComponentConstants.LOGGING_LEVEL_WARN_TRACE);
				miNoticeTrace.setEnabled(sensorSelected.getLoggingLevel() != ComponentConstants.LOGGING_LEVEL_NOTICE_TRACE);
				miInfoTrace.setEnabled(sensorSelected.getLoggingLevel() != ComponentConstants.LOGGING_LEVEL_INFO_TRACE);
				miDebugTrace.setEnabled(sensorSelected.getLoggingLevel() != ComponentConstants.LOGGING_LEVEL_DEBUG_TRACE);
				miFullTrace.setEnabled(sensorSelected.getLoggingLevel() != ComponentConstants.LOGGING_LEVEL_FULL_TRACE);
				menuLoggingLevel.setEnabled(true);
				// Unmanaged components get an Enable label, managed ones Disable; the same item
				// drives setEnableDisable in actionPerformed.
				if (sensorSelected.isNotManaged())
					disablePopupMenuItem.setText(
						CCEngine.getResourceBundle().getString("CCEngine.PopupMenuEnable"));
				else
					disablePopupMenuItem.setText(
						CCEngine.getResourceBundle().getString("CCEngine.PopupMenuDisable"));
				// Core components get only the two XPU items, enabled by availability, plus the
				// items that disableOptionalPopupMenu does not touch; the disable item is turned
				// off and the popup is shown before the role checks below.
				if (sensorSelected.isCoreComponent()) {
					installXPUPopupMenuItem.setEnabled(sensorSelected.hasXPUAvailable());
					uninstallXPUPopupMenuItem.setEnabled(sensorSelected.hasInstalledXPU());
					disablePopupMenuItem.setEnabled(false);
					sensorTablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
					return;
				}
				int iRoleID = sensorSelected.getRoleID();
				int iStatus = sensorSelected.getStatus();
				disablePopupMenuItem.setEnabled(true);
				// Managed components get the general commands; the role switch below adds items
				// specific to the role.
				if (!sensorSelected.isNotManaged()) {
					getEvidenceLogPopupMenu.setEnabled(true);
					sendUserDefinedFilePopupMenu.setEnabled(true);
					startSensorPopupMenuItem.setEnabled(true);
					stopSensorPopupMenuItem.setEnabled(true);
					installXPUPopupMenuItem.setEnabled(true);
					uninstallXPUPopupMenuItem.setEnabled(true);
					acquireMasterPopupMenuItem.setEnabled(true);
					revokeMasterPopupMenuItem.setEnabled(true);
					releaseMasterPopupMenuItem.setEnabled(true);
				}
				// Sensor roles get pause or resume by status code plus policy and response items;
				// scanner roles get scan; event collectors get source list and response; the other
				// scanner role adds user accounts and restart; any other role gets nothing more.
				switch (iRoleID) {
			case ComponentConstants.Roles.ROLE_NETWORK_SENSOR :
			case ComponentConstants.Roles.ROLE_SERVER_SENSOR :
			case ComponentConstants.Roles.ROLE_DATA_BRIDGE :
			case ComponentConstants.Roles.ROLE_FUSION_MODULE :
						// Pause is enabled only for status codes 7, 27 and 28, resume only for 9;
						// any other status leaves both disabled.
						if (iStatus == 7
							|| iStatus == 27
							|| iStatus == 28)
							pauseSensorPopupMenuItem.setEnabled(true);
						else if (iStatus == 9)
							resumeSensorPopupMenuItem.setEnabled(true);
						applyPolicyPopupMenuItem.setEnabled(true);
						applyResponsePopupMenuItem.setEnabled(true);
						break;
					case ComponentConstants.Roles.ROLE_INTERNET_SCANNER:
						startScanPopupMenuItem.setEnabled(true);
						break;
					case ComponentConstants.Roles.ROLE_EVENT_COLLECTOR :
						eventSourceListPopupMenuItem.setEnabled(true);
						applyResponsePopupMenuItem.setEnabled(true);
						break;
					case ComponentConstants.Roles.ROLE_INTERNET_SCANNER_CML :
						userAccountPopupMenuItem.setEnabled(true);
						startScanPopupMenuItem.setEnabled(true);
						restartSensorPopupMenuItem.setEnabled(true);
						break;
					default :
						break;
				}
				sensorTablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
			}
		} else if (me.getClickCount() == 2) {
			// A double click opens the detailed information dialog for the selected row's
			// component.
			int iRowSelected = tableSensor.getSelectedRow();
			IssComponent sensorSelected = null;
			if (iRowSelected >= 0) {
				sensorSelected = (IssComponent) CCEngine.getIssComponentVector().elementAt(iRowSelected);
				OtherInfoDialog dialog = new OtherInfoDialog(frameMain, sensorSelected);
				dialog.setVisible(true);
			}
		}
	}
	/**
	 * Disables every item whose availability depends on the selected sensor; refresh, detailed
	 * info, sensor log, XPU updater, XPU status, delete and register are not touched and stay
	 * enabled.
	 */
	private void disableOptionalPopupMenu() {
		startScanPopupMenuItem.setEnabled(false);
		pauseSensorPopupMenuItem.setEnabled(false);
		resumeSensorPopupMenuItem.setEnabled(false);
		applyPolicyPopupMenuItem.setEnabled(false);
		startSensorPopupMenuItem.setEnabled(false);
		restartSensorPopupMenuItem.setEnabled(false);
		stopSensorPopupMenuItem.setEnabled(false);
		installXPUPopupMenuItem.setEnabled(false);
		uninstallXPUPopupMenuItem.setEnabled(false);
		revokeMasterPopupMenuItem.setEnabled(false);
		releaseMasterPopupMenuItem.setEnabled(false);
		acquireMasterPopupMenuItem.setEnabled(false);
		eventSourceListPopupMenuItem.setEnabled(false);
		showStateDescriptionPopupMenuItem.setEnabled(false);
		applyResponsePopupMenuItem.setEnabled(false);
		userAccountPopupMenuItem.setEnabled(false);
		getEvidenceLogPopupMenu.setEnabled(false);
		sendUserDefinedFilePopupMenu.setEnabled(false);
		menuLoggingLevel.setEnabled(false);
	}
	/**
	 Updates one entry in the sensor table.
	 @param component IssComponent
	 */
	public static void updateOneComponentInTable(final IssComponent component) {
		// Does nothing outside debug mode or before the sensor table and model exist, so callers
		// may use it at any time.
		if (!CCEngine.DEBUG() || tableSensor == null || myModel == null) {
			return;
		}
		try {
			// Finds the table row whose column 0 equals the component's ID, rebuilds that one row,
			// then restores the previous selection and retitles the frame; a component with no row
			// is ignored.
			int iRowSelected = tableSensor.getSelectedRow();
			// The snapshot keeps the vector's current order so the selected component can be found
			// again by identity further down.
			Vector componentVector = (Vector) CCEngine.getIssComponentVector().clone();
			IssComponent machineSelected = null;
			if (iRowSelected >= 0) {
				// Clamps a selection past the end, so a selected row 5 with 4 components becomes
				// row 3.
				if (iRowSelected >= componentVector.size())
					iRowSelected = componentVector.size() - 1;
				machineSelected = (IssComponent) CCEngine.getIssComponentVector().elementAt(iRowSelected);
			}
			Vector vecRows = myModel.getData();
			int theRow = -1;
			// Column 0 must hold an Integer, as firstLookOfSensors and updateSensorInDebugGui
			// store it; the first matching row wins.
			for (int i = 0; i < vecRows.size(); i++) {
				if (((Integer) myModel.getValueAt(i, 0)).intValue()
					== component.getComponentID()) {
					theRow = i;
					break;
				}
			}
			// Only an existing row is replaced; the table never gains a row here.
			if (theRow >= 0) {
				Vector newRow = new Vector();
				newRow.addElement(new Integer(component.getComponentID()));
				newRow.addElement(component.getSensorName());
				newRow.addElement(component.getIPAddress());
				newRow.addElement(component.getSensorTypeString());
				newRow.addElement(
					component.getControlChannelStatusString());
				newRow.addElement(
					component.getSensorStatusString());
				newRow.addElement(component.getStateDescription());
				newRow.addElement(component.getFullVersion());
				// The XPU cell combines the status text with the state description, for example
				// "status - description", and drops the suffix when the description is empty.
				String strXpuStatus = ComponentConstants.getXpuStatusString(component.getXPUState());
				if (!StringUtil.isNullOrEmpty(component.getXpuStateDescription())) {
					strXpuStatus += " - " + component.getXpuStateDescription();
				}
				newRow.addElement(strXpuStatus);
				newRow.addElement(component.getLastInstalledXPU());
				newRow.addElement(component.getMasterConsole());
				newRow.addElement(component.getPolicyFileName());
				// The row is replaced inside the model's own vector, and the vector is then passed
				// back through setData.
				vecRows.setElementAt(newRow, theRow);
				myModel.setData(vecRows);
				// reselect
				if (iRowSelected >= 0) { // a row was selected
					// we have to check against componentVector 
					if (CCEngine.isIssComponentVectorChanged()) {
						for (int i = 0; i < componentVector.size(); i++) {
							if (machineSelected != null) {
								if (machineSelected == componentVector.elementAt(i)) {
									iRowSelected = i;
									break;
								}
							}
						}
					}
					// setRowSelectionInterval rejects rows beyond the table, so out-of-range
					// indices are skipped and the table is left without that selection.
					if (iRowSelected < tableSensor.getRowCount()) {
						tableSensor.setRowSelectionInterval(
							iRowSelected,
							iRowSelected);
					}
				}
				// Resets the wait cursor that updateSensorInDebugGui sets on this frame.
				frameSensor.setCursor(Cursor.getDefaultCursor());
				Object[] objects = {CCEngine.getDateFormat().format(new Date())};
				BundleMessage message = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngine.SensorsLastCheckAt", objects);
				// The title is the row count followed by the rendered time message, so a 12-row
				// table gives a title beginning "12 ".
				frameSensor.setTitle(String.valueOf(tableSensor.getRowCount()) + " " + message.renderMessage());
			}
		} catch (Exception e) {
			// Any exception is logged and printed but not passed to the caller.
			CCEngine.error("Exception in CCEngine.updateOneComponentInTable():"
					+ e.getClass().getName()
					+ ":"
					+ e.getMessage(), e);
			e.printStackTrace();
		}
	}
	/**
	 First look UI update at start up time.
	 */
	private void firstLookOfSensors() {
		// Fills the sensor table at startup with one row per component: ID, name, IP, type and
		// channel status, a fixed initializing status, and six empty cells. It then fixes the ID
		// column at 60 pixels and opens a log dialog for each component whose event log option is
		// 1.
		try {
			Enumeration enumeration = CCEngine.getIssComponentVector().elements();
			Vector vecRows = new Vector();
			IssComponent scnm = null;
			while (enumeration.hasMoreElements()) {
				scnm = (IssComponent) enumeration.nextElement();
				Vector vecOneRow = new Vector();
				vecOneRow.addElement(new Integer(scnm.getComponentID()));
				vecOneRow.addElement(scnm.getSensorName());
				vecOneRow.addElement(scnm.getIPAddress());
				vecOneRow.addElement(scnm.getSensorTypeString());
				vecOneRow.addElement(
					scnm.getControlChannelStatusString());
				// Every row shows the initializing status text regardless of the component's
				// actual state.
				vecOneRow.addElement(
					ComponentConstants.getSensorStatusString(ComponentConstants.STATUS_INITIALIZING));
				vecOneRow.addElement("");
				vecOneRow.addElement("");
				vecOneRow.addElement("");
				vecOneRow.addElement("");
				vecOneRow.addElement("");
				vecOneRow.addElement("");
				vecRows.addElement(vecOneRow);
			}
			// All rows are set at once, after the loop has built them.
			myModel.setData(vecRows);
			// Column 0 is capped at 60 pixels and made 60 pixels wide by preference.
			TableColumn idColumn = tableSensor.getColumnModel().getColumn(0);
			idColumn.setPreferredWidth(60);
			idColumn.setMaxWidth(60);

			// A second pass over the vector opens log dialogs only after the table has been
			// filled.
			enumeration = CCEngine.getIssComponentVector().elements();
			while (enumeration.hasMoreElements()) {
				IssComponent comp = (IssComponent) enumeration.nextElement();
				// An event log option of 1 opens the component's log dialog immediately at
				// startup.
				if (comp.getEventLogOption() == 1) {
					showJNILogDialog(frameMain, comp);
				}
			}
		} catch (Exception e) {
			CCEngine.debug(
				"Exception in CCEngine.firstLookOfSensors():" + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 Refresh the sensor table with the input vector of IssComponent
	 @param tempVector Vector input vector of IssComponent objects
	 */
	public static void updateSensorInDebugGui(Vector tempVector) {
		// Rebuilds every sensor row from the given vector and reselects the previously selected
		// component. Unlike updateOneComponentInTable it has no debug or null check, so it needs
		// setupUI to have run.
		int iRowSelected = tableSensor.getSelectedRow();
		IssComponent componentSelected = null;
		// The old selection index is looked up in tempVector, so tempVector must be in the same
		// order as the current table rows.
		if (iRowSelected >= 0)
			componentSelected = (IssComponent) tempVector.elementAt(iRowSelected);
		// A wait cursor shows while rows are built and is reset at the end.
		frameSensor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Enumeration enumeration = tempVector.elements();
		Vector vecRows = new Vector();
		IssComponent comp = null;
		// A stop request ends the loop early, leaving the table with only the rows built so far.
		while (enumeration.hasMoreElements() && !CCEngine.isStopRequested()) {
			comp = (IssComponent) enumeration.nextElement();
			Vector vecOneRow = new Vector();
			vecOneRow.addElement(new Integer(comp.getComponentID()));
			vecOneRow.addElement(comp.getSensorName());
			vecOneRow.addElement(comp.getIPAddress());
			vecOneRow.addElement(comp.getSensorTypeString());
			vecOneRow.addElement(
				comp.getControlChannelStatusString());
			vecOneRow.addElement(
				comp.getSensorStatusString());
			vecOneRow.addElement(comp.getStateDescription());
			vecOneRow.addElement(comp.getFullVersion());
			String strXpuStatus = ComponentConstants.getXpuStatusString(comp.getXPUState());
			if (!StringUtil.isNullOrEmpty(comp.getXpuStateDescription())) {
				strXpuStatus += " - " + comp.getXpuStateDescription();
			}
			vecOneRow.addElement(strXpuStatus);
			vecOneRow.addElement(comp.getLastInstalledXPU());
			vecOneRow.addElement(comp.getMasterConsole());
			vecOneRow.addElement(comp.getPolicyFileName());
			vecRows.addElement(vecOneRow);
		}
		// All rows are replaced at once.
		myModel.setData(vecRows);
		int iNewRowSelected = -1;
		if (iRowSelected >= 0) {
			// find the selected component in the current component vector
			boolean bFound = false;
			// The selected component is searched for in the engine's current vector, not in
			// tempVector, so its new index follows that order.
			Vector temp = CCEngine.getIssComponentVector();
			for (int i = 0; i < temp.size(); i++) {
				// Matches with equals(), whereas updateOneComponentInTable compares by identity.
				if (componentSelected.equals(temp.elementAt(i))) {
					iNewRowSelected = i;
					bFound = true;
					break;
				}
			}
			// Reselects only if the component was found, no stop is requested and the index is
			// inside the table.
			if (bFound && !CCEngine.isStopRequested()) {
				if (iNewRowSelected < tableSensor.getRowCount()) {
					tableSensor.setRowSelectionInterval(
						iNewRowSelected,
						iNewRowSelected);
				}
			}
		}
		frameSensor.setCursor(Cursor.getDefaultCursor());
		Object[] objects = { CCEngine.getDateFormat().format(new Date())};
		BundleMessage message = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngine.SensorsLastCheckAt", objects);
		frameSensor.setTitle(String.valueOf(tableSensor.getRowCount()) + " " + message.renderMessage());
	}
	/**
	 * Frames, tables and models shared by the instance setup code and the static update methods;
	 * they are null until setupUI assigns them.
	 */
	private static JInternalFrame frameSchedule = null;
	private static JTable tableSchedule = null;
	private JDesktopPane desktop = null;
	/**
	 * Public so that dialogs and static handlers can use the main window as their parent.
	 */
	public static JFrame frameMain = null;
	private static JInternalFrame frameSensor = null;
	private static JTable tableSensor = null;
	/**
	 * Model behind the sensor table; its row n holds the data of component n in the engine's
	 * vector.
	 */
	private static SensorControllerTableModel myModel = null;
	private JInternalFrame frameActionJob = null;
	private static JTable tableActionJob = null;
	/**
	 * Job table model, created by the first updateScanJob call; addScanJob relies on it already
	 * existing.
	 */
	private static SensorControllerTableModel scanJobModel = null;
	private static SensorControllerTableModel scheduleModel = null;
	/**
	 * Set to null by closeDiagnosisUI.
	 */
	public static TextArea taDisplay = null;
	/**
	 * Update schedule table with input vector of schedules
	 * @param vecHeader Vector
	 * @param vecSchedules Vector
	 **/
	public static synchronized void updateSchedule(Vector vecHeader, Vector vecSchedules) {
		// Appends the new schedules to the rows already in the table rather than replacing them.
		// The header vector is used only when the model is first created, and the frame title
		// reports the size of this batch, not the total.
		if (!CCEngine.DEBUG())
			return;
		// Returns without change when setupUI has not created the schedule table.
		if (tableSchedule == null) {
			return;
		}
		// Starts from the model's existing rows, or an empty vector when there is no model or no
		// data yet.
		Vector temp = null;
		if (scheduleModel == null)
			temp = new Vector();
		else
			temp = scheduleModel.getData();
		if (temp == null)
			temp = new Vector();
		// Three existing rows plus a batch of two gives five rows, appended in the batch's order.
		for (int i = 0; i < vecSchedules.size(); i++) {
			temp.add(vecSchedules.elementAt(i));
		}
		// The model is built on the first call and reused afterwards.
		if (scheduleModel == null) {
			scheduleModel = new SensorControllerTableModel(vecHeader, temp);
		} else {
			scheduleModel.setData(temp);
		}
		tableSchedule.setModel(scheduleModel);
		// The title is rendered with the batch size and the current time; with the example above
		// it reports 2.
		Object[] objects = {new Integer(vecSchedules.size()), CCEngine.getDateFormat().format(new Date())};
		BundleMessage message = new BundleMessage("net.talvomex.rssp.ccengine.i18n.ccengine", "CCEngine.ScheduleFoundAt", objects);
		frameSchedule.setTitle(message.renderMessage());
	}
	/**
	 * Update the action job table with a new vector of scan jobs
	 * @param vecHeader Vector
	 * @param vecScanJobs Vector
	 */
	public static synchronized void updateScanJob(Vector vecHeader, Vector vecScanJobs) {
		// Replaces all job rows with the given vector; it also returns when the diagnosis GUI flag
		// is off, and otherwise expects tableActionJob to exist.
		if (!CCEngine.DEBUG() || !CCEngine.showDiagnosisGUI())
			return;
		// The first call creates the model with the given header; later calls only swap its data
		// and ignore the header.
		if (scanJobModel == null) {
			scanJobModel = new SensorControllerTableModel(vecHeader, vecScanJobs);
		} else {
			scanJobModel.setData(vecScanJobs);
		}
		// The model is reattached to the job table on every call.
		tableActionJob.setModel(scanJobModel);
	}
	/**
	 * Add vector with new scan job entry to the scan job table
	 * @param vecOneScanJob Vector
	 */
	public static synchronized void addScanJob(Vector vecOneScanJob) {
		// Appends one job row; updateScanJob must have created scanJobModel first, since there is
		// no null check here.
		scanJobModel.addRow(vecOneScanJob);
	}
	/**
	 * These four helpers each open a license or policy dialog parented to frameMain.
	 */
	private void showLicenseListDialog() {
		LicenseListDialog dialog = new LicenseListDialog(frameMain);
		dialog.setVisible(true);
	}
	private void showAddLicenseDialog() {
		AddLicenseDialog dialog = new AddLicenseDialog(frameMain);
		dialog.setVisible(true);
	}
	private void showPolicyListDialog() {
		PolicyListDialog dialog = new PolicyListDialog(frameMain);
		dialog.setVisible(true);
	}
	private void showAddPolicyDialog() {
		AddPolicyDialog dialog = new AddPolicyDialog(frameMain);
		dialog.setVisible(true);
	}
	/**
	 * Keeps at most one log dialog per component in view: if the component already holds one it is
	 * brought to front and focused, otherwise a new one is built for it and shown.
	 */
	private void showJNILogDialog(JFrame parent, IssComponent component) {
		JNILogDialog dialog = component.getJNILogDialog();
		// Whether the new dialog is then stored on the component is up to the JNILogDialog
		// constructor.
		if (dialog == null) {
			dialog = new JNILogDialog(parent, component);
			dialog.setVisible(true);
		} else {
			dialog.toFront();
			dialog.requestFocus();
		}
	}
	/**
	 * Number of action jobs to show, 500 unless changed through the setter; the limit is stored
	 * here for other code to read.
	 */
	private static int m_iActionJobNumbersShown = 500;
	public static int getNumberOfActionJobsShown() { 
		return m_iActionJobNumbersShown;
	}
	public static void setNumberOfActionJobsShown(int number) { 
		m_iActionJobNumbersShown = number;
	}
}
