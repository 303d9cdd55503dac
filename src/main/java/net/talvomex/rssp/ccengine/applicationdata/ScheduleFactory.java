/*
 * A Swing tool that turns a chosen set of sensors, or one group of sensors, plus an action and an
 * optional policy into action-detail records in the database, each one either run once at once or
 * tied to a new recurring schedule. The constructor sets up the database and loads groups,
 * sensors, users and policies into vectors and combo boxes. Selection events then update shared
 * fields: the group-mode and run-once flags, the chosen login, the policy ID and the action type.
 * createSchedule checks those fields and calls createActionDetails once for the group, or once per
 * selected sensor row. Each saved record is appended to vecActionDetails, and the lower table is
 * rebuilt from that whole vector; refresh reloads every list from the database.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.scheduler.ScheduleCalendar;
import net.talvomex.scheduler.ScheduleException;
import net.talvomex.util.StringUtil;

/**
 * The frame is its own listener: both checkboxes report to itemStateChanged and all five action
 * radio buttons report to actionPerformed.
 */
public class ScheduleFactory extends JFrame implements ItemListener, ActionListener {

	/**
	 * Constructing the frame already sets up the database and loads all lists, so the window only
	 * appears after those queries finish.
	 */
	public static void main(String[] args) {
		new ScheduleFactory().setVisible(true);
	}

	/**
	 * Used only for the Next Run Date column of the schedule table, with a two-digit year.
	 */
	private static DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

	/**
	 * Failures are only printed, so construction goes on and the loaders below fall back to their
	 * placeholder-only or partial vectors.
	 */
	private static void setupDatabaseManager() {
		try {
			DBSManager.setup(DBProperties.createDefault());
			JpaSessionManager.bootstrap();
		} catch (DBSException dbse) {
			System.out.println("DBSException in setupDatabaseManager()." + dbse.getMessage());
		} catch (ConfigBundleException bnfe) {
			System.out.println("ConfigBundleException in setupDatabaseManager()." + bnfe.getMessage());
		}
	}

	/** ================Schedule data ================ */
	public void itemStateChanged(java.awt.event.ItemEvent ie) {
		// The stored flag is flipped on each item event rather than read from the event; it starts
		// false to match the unchecked box.
		Object source = ie.getSource();
		if (source == cbGroupSchedule) {
			// Entering group mode clears and locks the sensor table, so createSchedule takes the
			// group path; the user combo is enabled only in this mode, and groupSelected reloads
			// the table for the current group and login.
			m_bGroupSchedule = !m_bGroupSchedule;
			if (m_bGroupSchedule)
				sensorTable.clearSelection();
			sensorTable.setEnabled(!m_bGroupSchedule);
			cbUsers.setEnabled(m_bGroupSchedule);
			groupSelected();
		} else if (source == cbImmediateSchedule) {
			m_bImmediateOnceSchedule = !m_bImmediateOnceSchedule;
		}
	}

	private JButton btnRefresh = null;
	private JButton btnCreateSchedule = null;
	// Schedule action data
	private JRadioButton rbStart = null;
	private JRadioButton rbStop = null;
	private JRadioButton rbXPU = null;
	private JRadioButton rbRemoveXPU = null;
	private JRadioButton rbApplyPolicy = null;
	/**
	 * Index 0 is a placeholder MiniGroup with ID 0, which groupSelected reads as "all sensors".
	 */
	private Vector vecGroups = null;
	/**
	 * Every loaded sensor; groupSelected filters this list for the table and never changes it.
	 */
	private Vector vecComponents = null;
	/**
	 * Index 0 is the String "Select a User"; the rest are User objects.
	 */
	private Vector vecUsers = null; // cached user objects

	/**
	 * Records created in this window only; createScheduleTableModel rebuilds the lower table from
	 * it.
	 */
	private Vector vecActionDetails = new Vector();
	private SensorControllerTableModel sensorTableModel = null;
	private JTable sensorTable = null;
	private JTable scheduleTable = null;
	private JCheckBox cbGroupSchedule = null;
	private JCheckBox cbImmediateSchedule = null;
	private boolean m_bImmediateOnceSchedule = false;
	private boolean m_bGroupSchedule = false;

	/**
	 * Index 0 is the String "Select a Policy", so only higher indexes are cast to MiniPolicy.
	 */
	private JComboBox cbPolicys = null; // hold minipolicy object
	private JComboBox cbGroups = null; // hold minigroup object
	private JPanel leftUpPanel = null;
	private JScrollPane rightUpPanel = null;
	private JScrollPane rightDownPanel = null;

	// Schedule data
	private JTextField tfStartDate = null;
	private JTextField tfStartTime = null;
	private JTextField tfEndDate = null;
	private JTextField tfEndTime = null;
	private JTextField tfInterval = null;
	// Group schedule
	private JComboBox cbUsers = null; // hold user object

	/** ================get set methods ================ */
	public int getActionType() {
		// Read by createSchedule both to choose the policy check and as the action code passed on
		// for each record.
		return m_iActionType;
	}

	public void setActionType(int iActionType) {
		m_iActionType = iActionType;
	}

	/**
	 * Maps the clicked radio button to a CommandConstants code; events from any other source leave
	 * the type unchanged.
	 */
	public void actionPerformed(java.awt.event.ActionEvent ae) {
		Object source = ae.getSource();
		if (source == rbStart)
			setActionType(CommandConstants.START);
		else if (source == rbStop)
			setActionType(CommandConstants.SHUTDOWN);
		else if (source == rbXPU)
			setActionType(CommandConstants.XPRESSUPDATE);
		else if (source == rbRemoveXPU)
			setActionType(CommandConstants.UNINSTALL_XPRESSUPDATE);
		else if (source == rbApplyPolicy)
			setActionType(CommandConstants.APPLY_POLICY);
	}

	/**
	 * Its listener is added after rbStart.setSelected(true), so this literal stays in effect until
	 * the user clicks a radio button.
	 */
	private int m_iActionType = 2;
	/**
	 * Stays empty until a real user is picked; it filters group members and is stored as the
	 * scheduler of group records.
	 */
	private String m_strLogin = "";

	public ScheduleFactory() {
		super("Schedule Creator");
		// Must run before any of the loaders below, which all take connections from DBSManager.
		setupDatabaseManager();
		setSize(800, 600);
		setLocation(50, 50);
		// Closing the window ends the whole JVM through the listener below.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				System.exit(0);
			}
		});
		// If any load or combo setup throws, the rest of the layout is skipped and only a stack
		// trace is printed.
		try {
			vecGroups = getAllGroupsFromDB();
			vecComponents = loadSensors();
			vecUsers = ScheduleFactory.getAllUsers();
			sensorTable = new JTable();
			sensorTableModel = createSensorTableModel(vecComponents);
			sensorTable.setModel(sensorTableModel);
			rightUpPanel = new JScrollPane(sensorTable);
			rightUpPanel.setBorder(BorderFactory.createTitledBorder("Sensor Information"));

			// Starts empty, since no records exist yet.
			scheduleTable = new JTable(createScheduleTableModel());
			rightDownPanel = new JScrollPane(scheduleTable);
			rightDownPanel.setBorder(BorderFactory.createTitledBorder("Schedule Created"));
			cbGroups = new JComboBox(vecGroups);
			cbGroups.setToolTipText("Click here to select a group");
			// Selected before the listener is attached, so groupSelected does not run here; index
			// 0 always exists because getAllGroupsFromDB adds its placeholder first.
			this.cbGroups.setSelectedIndex(0);
			cbGroups.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					groupSelected();
				}
			});
			btnRefresh = new JButton("Refresh");
			btnRefresh.setToolTipText("Refresh sensor,policy,group information from database");
			btnRefresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					refresh();
				}
			});
			leftUpPanel = new JPanel();
			java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
			leftUpPanel.setLayout(gbl);
			// One GridBagConstraints is reused, and only gridy changes, so the left panel is a
			// single column of rows 0 to 7.
			GridBagConstraints gbc = new GridBagConstraints();
			cbGroupSchedule = new JCheckBox("Group Schedule", false);
			cbGroupSchedule.setToolTipText("Select to create a group schedule");
			cbGroupSchedule.addItemListener(this);
			gbc.gridy = 0;
			leftUpPanel.add(cbGroups, gbc);
			btnCreateSchedule = new JButton("Create ");
			btnCreateSchedule.setToolTipText("Create the schedule in database");

			// The ButtonGroup keeps the five action buttons mutually exclusive.
			ButtonGroup buttonGroup = new ButtonGroup();
			rbStart = new JRadioButton("Start Sensor");
			rbStart.setSelected(true);
			rbStop = new JRadioButton("Stop Sensor");
			rbXPU = new JRadioButton("Install XPU");
			rbRemoveXPU = new JRadioButton("Remove XPU");
			rbApplyPolicy = new JRadioButton("Appy Policy");
			rbStart.addActionListener(this);
			rbStop.addActionListener(this);
			rbXPU.addActionListener(this);
			rbRemoveXPU.addActionListener(this);
			rbApplyPolicy.addActionListener(this);
			buttonGroup.add(rbStart);
			buttonGroup.add(rbStop);
			buttonGroup.add(rbXPU);
			buttonGroup.add(rbRemoveXPU);
			buttonGroup.add(rbApplyPolicy);
			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(5, 1));
			panel.add(rbStart);
			panel.add(rbStop);
			panel.add(rbXPU);
			panel.add(rbRemoveXPU);
			panel.add(rbApplyPolicy);
			gbc.gridy = 1;
			leftUpPanel.add(panel, gbc);
			// getAllPolicy can throw DBSException, which the constructor's catch handles.
			cbPolicys = new JComboBox(ScheduleFactory.getAllPolicy());
			cbPolicys.setToolTipText("Click here to select a policy");
			this.cbPolicys.setSelectedIndex(0);
			cbPolicys.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					policySelected();
				}
			});
			gbc.gridy = 2;
			leftUpPanel.add(cbPolicys, gbc);
			// Schedule info panel
			JPanel schedulePanel = new JPanel();
			schedulePanel.setLayout(new GridLayout(5, 2));
			schedulePanel.setBorder(BorderFactory.createTitledBorder("Schedule Info"));
			JLabel startDateLabel = new JLabel("Start Date:");
			Calendar cal = Calendar.getInstance();
			// Month and day are not zero-padded; the MM/dd/yyyy parser in createActionDetails
			// still reads single digits because the slashes separate the fields.
			tfStartDate = new JTextField((cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH)
					+ "/" + cal.get(Calendar.YEAR));
			// With the end time 23:59:59 below, the default window covers the whole day.
			tfStartTime = new JTextField("00:00:01");
			schedulePanel.add(startDateLabel);
			schedulePanel.add(tfStartDate);
			schedulePanel.add(new JLabel("Star Time:"));
			schedulePanel.add(tfStartTime);
			JLabel endDateLabel = new JLabel("End Date:");
			tfEndDate = new JTextField((cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH)
					+ "/" + cal.get(Calendar.YEAR));
			tfEndTime = new JTextField("23:59:59");
			schedulePanel.add(endDateLabel);
			schedulePanel.add(tfEndDate);
			schedulePanel.add(new JLabel("End Time:"));
			schedulePanel.add(tfEndTime);
			JLabel intervalLabel = new JLabel("Interval(mins):");
			// The default of 10 is the lowest interval createActionDetails accepts.
			tfInterval = new JTextField("10");
			schedulePanel.add(intervalLabel);
			schedulePanel.add(tfInterval);
			gbc.gridy = 3;
			leftUpPanel.add(schedulePanel, gbc);
			cbImmediateSchedule = new JCheckBox("Immediate Once", false);
			cbImmediateSchedule.setToolTipText("Select to create an immediate run-once schedule");
			cbImmediateSchedule.addItemListener(this);
			gbc.gridy = 4;

			leftUpPanel.add(cbImmediateSchedule, gbc);
			gbc.gridy = 5;
			leftUpPanel.add(cbGroupSchedule, gbc);
			gbc.gridy = 6;
			// Group schedule
			cbUsers = new JComboBox(vecUsers);
			// Disabled until the Group Schedule box is checked.
			leftUpPanel.add(cbUsers, gbc);
			cbUsers.setEnabled(false);
			cbUsers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					userSelected();
				}
			});
			gbc.gridy = 7;
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(btnRefresh);
			buttonPanel.add(btnCreateSchedule);
			leftUpPanel.add(buttonPanel, gbc);
			// The 220 width matches the split pane's divider location below.
			leftUpPanel.setMaximumSize(new java.awt.Dimension(220, 600));
			leftUpPanel.setPreferredSize(new java.awt.Dimension(220, 600));
			btnCreateSchedule.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					createSchedule();
				}
			});
			JSplitPane rightPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rightUpPanel, rightDownPanel);
			rightPane.setDividerLocation(300);
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftUpPanel, rightPane);
			splitPane.setDividerLocation(220);
			splitPane.setOneTouchExpandable(false);

			setContentPane(splitPane);
		} catch (DBSException dbse) {
			dbse.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a user is selected from the dropdown list of users.
	 */
	private void userSelected() {
		// Index 0 is the placeholder String, so the cast is only done for real users; choosing the
		// placeholder again keeps the previous login.
		if (this.cbUsers.getSelectedIndex() > 0) {
			User user = (User) this.cbUsers.getSelectedItem();
			m_strLogin = user.m_strLogin;
			groupSelected();
		}
	}

	/**
	 * Zero until a policy is chosen; createSchedule sets it to -1 for actions other than
	 * apply-policy.
	 */
	private int m_iPolicyID = 0;

	private void policySelected() {
		// Like userSelected, this skips the placeholder, so going back to it leaves the earlier
		// policy ID in place.
		if (this.cbPolicys.getSelectedIndex() > 0) {
			MiniPolicy mp = (MiniPolicy) this.cbPolicys.getSelectedItem();
			m_iPolicyID = mp.getPolicyID();
		}
	}

	private void createSchedule() {
		// In group mode, index 0 is the placeholder group and is rejected.
		if (m_bGroupSchedule && this.cbGroups.getSelectedIndex() == 0) {
			JOptionPaneMultiLine.showMessageDialog(this,
					"Please select a group in the drop down list.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		} else if (!m_bGroupSchedule) {
			// In sensor mode, the table must hold rows and at least one must be selected.
			if (sensorTable.getRowCount() == 0) {
				JOptionPaneMultiLine.showMessageDialog(this,
						"There is no sensor to create schedule for.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			} else if (sensorTable.getSelectedRowCount() == 0) {
				JOptionPaneMultiLine.showMessageDialog(this,
						"Please select one or more sensors in the Sensor table.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (getActionType() == CommandConstants.APPLY_POLICY) {
			// Re-reads the combo so the check below sees the current selection, and it requires a
			// positive ID.
			policySelected();
			if (this.m_iPolicyID <= 0) {
				JOptionPaneMultiLine
						.showMessageDialog(
								this,
								"Please select a Policy in the Policy drop down list.",
								"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else
			m_iPolicyID = -1;
		// The group path needs a chosen login and a group that lists at least one sensor, as shown
		// by the table groupSelected filled.
		if (this.m_bGroupSchedule) {
			// Group schedule
			if (m_strLogin == "") {
				JOptionPaneMultiLine.showMessageDialog(this,
						"Please select a User for a group schedule.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			} else if (sensorTable.getRowCount() == 0) {
				JOptionPaneMultiLine.showMessageDialog(this,
						"There is no sensor in the group you selected.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// One record for the whole group; -1 marks the unused component ID.
			int iGroupID = ((MiniGroup) cbGroups.getSelectedItem())
					.getGroupID();
			createActionDetails(-1, iGroupID, getActionType(), m_iPolicyID,
					null);
		} else {
			// One record per selected row; column 0 always holds the Integer component ID put
			// there by createSensorTableModel.
			int[] rows = sensorTable.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int iComponentID = ((Integer) sensorTable.getValueAt(rows[i],
						0)).intValue();
				// Each call reports its own errors and returns, so a bad interval with three rows
				// selected shows the dialog three times and saves nothing.
				createActionDetails(iComponentID, -1, getActionType(),
						m_iPolicyID, null);
			}

		}
	}

	/**
	 * Create an action detail. Unless an immediate run-once schedule is
	 * selected, a schedule object will be created for the action detail object
	 * 
	 * @param iComponentID
	 * @param iComponentGroupID
	 * @param iActionType
	 * @param iItemID
	 * @param strArguments
	 */
	public void createActionDetails(int iComponentID, int iComponentGroupID,
			int iActionType, int iItemID, String strArguments) {
		// Validation errors show a dialog and return before anything is written; the -1 arguments
		// from createSchedule mark the unused component or group ID.
		try {
			ActionDetailsDAO add = new ActionDetailsDAO();
			add.setComponentID(iComponentID);
			add.setComponentGroupID(iComponentGroupID);
			add.setActionType(iActionType);
			add.setRoleID(4);
			if (!m_bImmediateOnceSchedule) {
				// Schedule TimeZone
				Schedule schedule = new Schedule();
				// The schedule keeps the JVM's default time zone, the same zone the parser and
				// Calendar below use.
				schedule.setTimeZoneID(java.util.TimeZone.getDefault()
						.getID());
				// Schedule recurrence
				schedule.setFreqType(2);
				schedule.setFreqInterval(1);
				schedule.setFreqRecurFactor(1);
				schedule.setFreqSubType(2);
				// Schedule interval
				try {
					// Only 10 to 59 inclusive is accepted: "5" and "60" are rejected, and "abc"
					// reaches the NumberFormatException branch.
					int iInterval = Integer.parseInt(tfInterval.getText());
					if (iInterval < 10 || iInterval > 59) {
						JOptionPaneMultiLine
								.showMessageDialog(
										this,
										"Interval should be between 10 and 59.",
										"Error",
										JOptionPane.ERROR_MESSAGE);
						return;
					} else
						schedule.setFreqSubInterval(iInterval);
				} catch (NumberFormatException nfe) {
					JOptionPaneMultiLine.showMessageDialog(this,
							"Bad Interval number:" + tfInterval.getText()
									+ "", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				schedule.setDescription("Created by Schedule Tester");
				schedule.setEnabled(1);
				// Schedule start date and time
				String strStartTime = tfStartTime.getText();
				// Date and time fields are joined with a space to match the pattern below.
				String strStartDate = tfStartDate.getText();
				String strStartDateTime = strStartDate + " " + strStartTime;
				// The pattern uses "HH" (0-23 clock), so hours 0-23 are read as typed, including
				// the default field text "00:00:01".
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MM/dd/yyyy HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				try {
					Date dtStart = sdf.parse(strStartDateTime);
					cal.setTime(dtStart);
					// The instant is split into a day part and a time-of-day in seconds: start
					// time 00:00:01 gives startTOD 1, so lStartDate is the parsed epoch seconds
					// minus 1.
					long lSeconds = dtStart.getTime() / 1000;
					int startTOD = cal.get(Calendar.HOUR_OF_DAY) * 3600
							+ cal.get(Calendar.MINUTE) * 60
							+ cal.get(Calendar.SECOND);
					long lStartDate = lSeconds - startTOD;
					schedule.setActiveStartDate(lStartDate);
					schedule.setActiveStartTOD(startTOD);
				} catch (ParseException pe) {
					JOptionPaneMultiLine.showMessageDialog(this,
							"Bad format in Start date or time.", "Error",
							JOptionPane.ERROR_MESSAGE);
					pe.printStackTrace();
					return;
				}
				// Schedule End date and time
				try {
					Date dtEnd = sdf.parse(tfEndDate.getText() + " "
							+ tfEndTime.getText());
					cal.setTime(dtEnd);
					// The same split is used for the end: 23:59:59 gives endTOD 23*3600+59*60+59 =
					// 86399.
					long lSeconds = dtEnd.getTime() / 1000;
					int endTOD = cal.get(Calendar.HOUR_OF_DAY) * 3600
							+ cal.get(Calendar.MINUTE) * 60
							+ cal.get(Calendar.SECOND);
					long lEndDate = lSeconds - endTOD;
					schedule.setActiveEndDate(lEndDate);
					schedule.setActiveEndTOD(endTOD);
				} catch (ParseException pe) {
					JOptionPaneMultiLine.showMessageDialog(this,
							"Bad format in End date or time.", "Error",
							JOptionPane.ERROR_MESSAGE);
					pe.printStackTrace();
					return;
				}
				// Add Schedule to database
				schedule.add();
				// schedule.add() must run first, because the schedule ID read here is assigned
				// when it is saved.
				add.setScheduleID(schedule.getScheduleID());
				// Set next run date into ActionDetails
				try {
					// The next run is worked out from the saved schedule; a null result stores
					// null, and a ScheduleException is printed, leaving the next run date unset.
					ScheduleCalendar sc = schedule.getScheduleItem()
							.getNextRunDate();
					GregorianCalendar calNext = (sc == null ? null : sc
							.getCalendar());
					add.setNextRunDate(calNext);
				} catch (ScheduleException se) {
					se.printStackTrace();
				}
			} else
				// Immediate Once
				add.setNextRunDate((GregorianCalendar) GregorianCalendar.getInstance());
			// The run-once branch stores the current time and sets no schedule ID. Group records
			// store the chosen login as scheduler, and per-sensor records store the fixed label.
			if (add.getComponentGroupID() > 0)
				add.setScheduledBy(m_strLogin);
			else
				add.setScheduledBy("Schedule Tester");
			add.setLastModifiedBy("Schedule Tester");
			// The -1 passed for non-policy actions leaves the item unset, and so do null or empty
			// arguments, which is what createSchedule always passes.
			if (iItemID > 0)
				add.setItemID(iItemID);
			if (!StringUtil.isNullOrEmpty(strArguments))
				add.setArguments(strArguments);
			// The record is saved before it is wrapped and listed, and then the whole schedule
			// table is rebuilt.
			add.add();
			vecActionDetails.add(new ActionDetails(add));
			scheduleTable.setModel(createScheduleTableModel());
		} catch (DBSException dbse) {
			// Database failures are logged and shown in a dialog; nothing is added to
			// vecActionDetails.
			CCEngine.error(dbse.getMessage(), dbse);
			JOptionPaneMultiLine.showMessageDialog(this,
					dbse.getMessage(), "Error",
					64);
			return;
		}
	}

	private SensorControllerTableModel createScheduleTableModel() {
		// Rebuilt from every record of this session on each call, so the cost grows with the
		// number of records created.
		Vector vecHeader = new Vector();
		vecHeader.add("ActionDetails ID");
		vecHeader.add("Sensor ID");
		vecHeader.add("Group ID");
		vecHeader.add("Action Type");
		vecHeader.add("Next Run Date");
		Vector vecData = new Vector();
		Iterator it = vecActionDetails.iterator();
		while (it.hasNext()) {
			ActionDetails ad = (ActionDetails) it.next();
			Vector vector = new Vector();
			vector.add(new Integer(ad.getActionDetailsID()));
			// The -1 markers, like any ID that is not positive, show as blank cells.
			if (ad.getComponentID() > 0)
				vector.add(String.valueOf(ad.getComponentID()));
			else
				vector.add("");
			if (ad.getComponentGroupID() > 0)
				vector.add(String.valueOf(ad.getComponentGroupID()));
			else
				vector.add("");
			vector.add(CommandConstants.getName(ad.getActionType()));
			// Records tied to a schedule reload their next run date from the database on each
			// rebuild, which happens after every creation and on refresh.
			if (ad.getScheduleID() > 0)
				try {
					ad.updateNextRunDate();
				} catch (DBSException dbse) {
					System.out
							.println("DBSException in createScheduleTableModel():"
									+ dbse.getMessage());
				}
			if (ad.getNextRunDate() != null)
				vector.add(dateFormatter.format(ad.getNextRunDate().getTime()));
			else
				vector.add("");
			vecData.add(vector);
		}
		SensorControllerTableModel model = new SensorControllerTableModel(
				vecHeader, vecData);
		return model;
	}

	/** ================Sensor controller ================ */
	private SensorControllerTableModel createSensorTableModel(Vector vecSensors) {
		// Column order matters: createSchedule reads the component ID back from column 0.
		Vector vecHeader = new Vector();
		vecHeader.add("Component ID");
		vecHeader.add("Sensor Name");
		vecHeader.add("DNS Name");
		vecHeader.add("IP Address");
		vecHeader.add("Sensor Type");

		Vector vecData = new Vector();
		// build data
		Iterator it = vecSensors.iterator();
		while (it.hasNext()) {
			Sensor sensor = (Sensor) it.next();
			Vector vector = new Vector();
			vector.add(new Integer(sensor.getComponentID()));
			vector.add(sensor.getSensorName());
			vector.add(sensor.getDNS());
			vector.add(sensor.getIP());
			vector.add(sensor.getSensorType());
			vecData.add(vector);
		}

		SensorControllerTableModel model = new SensorControllerTableModel(
				vecHeader, vecData);
		return model;
	}

	private Vector loadSensors() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		try {
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			// The third column is a literal null, so each sensor's DNS name is null; RoleID is
			// turned into a type name by ServerSideRoleManager.
			String query = "SELECT ComponentID,SensorName,null,IpV4Address,RoleID\n";
			query += "FROM   Component C,NetworkInterface NI\n";
			query += "WHERE  C.NetworkInterfaceID=NI.NetworkInterfaceID\n";
			query += "AND    (C.Deleted=0 OR C.Deleted is Null)\n";
			rs = stmt.executeQuery(query);
			// Errors are swallowed, so the vector holds whatever rows were read before a failure,
			// possibly none.
			while (rs.next()) {
				vector.add(new Sensor(rs.getInt(1), rs.getString(2), rs
						.getString(3), rs.getString(4), ServerSideRoleManager.getInstance().getSensor(rs.getInt(5)).getName()));
			}
		} catch (SQLException sqle) {
		} catch (Throwable t) {
		}
		DAOCommon.close(rs, stmt, conn);
		return vector;
	}

	/**
	 * Called when a group is selected from the dropdown list of groups.
	 */
	private void groupSelected() {
		// Any exception is swallowed and the table keeps its previous model.
		try {
			MiniGroup group = (MiniGroup) cbGroups.getSelectedItem();
			Vector vector = new Vector();
			// The placeholder group (ID 0) shows every sensor, using a copy of the full list.
			if (group.getGroupID() == 0) { // select all sensors
				vector = (Vector) vecComponents.clone();
			} else {
				Vector vecComponentIDs;
				// In group mode with a login chosen, members come from the login-aware lookup;
				// otherwise from the group alone.
				if (m_bGroupSchedule && m_strLogin != "") {
					vecComponentIDs = group.getAllComponentIDs(m_strLogin);
				} else
					vecComponentIDs = group.getAllComponentIDs();
				
				// Keeps vecComponents order; the break adds each sensor at most once even if its
				// ID appears twice in the member list.
				Iterator it = vecComponents.iterator();
				while (it.hasNext()) {
					Sensor sensor = (Sensor) it.next();
					for (int i = 0; i < vecComponentIDs.size(); i++) {
						if (sensor.getComponentID() == ((Integer) vecComponentIDs
								.elementAt(i)).intValue()) {
							vector.add(sensor);
							break;
						}
					}
				}
			}
			sensorTable.setModel(createSensorTableModel(vector));
		} catch (DBSException dbse) {
		} catch (Exception e) {
		}
	}

	public static Vector getAllPolicy() throws DBSException {
		// The placeholder String goes first so index 0 never maps to a policy; database errors
		// propagate to the caller.
		Vector vecPolicy = new Vector();
		vecPolicy.add("Select a Policy");
		Vector vector = Policy.getAllPolicy();
		Iterator it = vector.iterator();
		while (it.hasNext()) {
			Policy p = (Policy) it.next();
			MiniPolicy mp = new MiniPolicy();
			mp.setPolicyID(p.getPolicyID());
			mp.setPolicyName(p.getPolicyName());
			vecPolicy.add(mp);
		}
		return vecPolicy;
	}

	public void refresh() {
		// The wait cursor is restored in finally even when a load fails partway.
		try {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			vecGroups = getAllGroupsFromDB();
			vecComponents = loadSensors();
			vecUsers = getAllUsers();
			sensorTable.setModel(createSensorTableModel(vecComponents));
			this.cbPolicys.removeAllItems();
			Iterator it = getAllPolicy().iterator();
			while (it.hasNext()) {
				this.cbPolicys.addItem(it.next());
			}
			// Each combo ends on its placeholder at index 0, while the group-mode flag and the
			// stored login are kept.
			this.cbPolicys.setSelectedIndex(0);
			this.cbGroups.removeAllItems();
			it = getAllGroupsFromDB().iterator();
			while (it.hasNext()) {
				this.cbGroups.addItem(it.next());
			}
			this.cbGroups.setSelectedIndex(0);
			this.cbUsers.removeAllItems();
			it = getAllUsers().iterator();
			while (it.hasNext()) {
				this.cbUsers.addItem(it.next());
			}
			this.cbUsers.setSelectedIndex(0);
			// Rebuilding the schedule table also reloads the next run dates of its scheduled
			// records.
			scheduleTable.setModel(createScheduleTableModel());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// User
	public static Vector getAllUsers() {
		// Users are ordered by ID after the placeholder String; any error is swallowed and the
		// rows read so far are returned.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		vector.add("Select a User");
		try {
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			String query = "SELECT UsersID,Login FROM Users ORDER BY UsersID";
			rs = stmt.executeQuery(query);
			while (rs.next())
				vector.add(new User(rs.getInt(1), rs.getString(2)));
		} catch (SQLException sqle) {
		} catch (Throwable t) {
		}
		DAOCommon.close(rs, stmt, conn);
		return vector;
	}

	public static Vector getAllUsersGroups() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		// No placeholder is added here; each row becomes a UsersGroups pair, and errors are
		// swallowed the same way.
		try {
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			String query = "SELECT UsersID,GroupID FROM UsersGroups";
			rs = stmt.executeQuery(query);
			while (rs.next())
				vector.add(new UsersGroups(rs.getInt(1), rs.getInt(2)));
		} catch (SQLException sqle) {
		} catch (Throwable t) {
		}
		DAOCommon.close(rs, stmt, conn);
		return vector;
	}

	// Group
	public static Vector getAllGroupsFromDB() {
		Vector vector = new Vector();
		// The placeholder with ID 0 is always at index 0, which groupSelected reads as all sensors
		// and createSchedule rejects in group mode.
		vector.add(new MiniGroup(0, "Select a Group", "", -1));
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			String query = "SELECT GroupID,GroupName,ParentGroupID From Groups ORDER BY GroupID";
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				MiniGroup group = new MiniGroup(rs.getInt(1), rs.getString(2),
						"", -1);
				// The parent ID is set after construction, because the constructor is always given
				// -1 here.
				group.setParentGroupID(rs.getInt(3));
				vector.add(group);
			}
		} catch (SQLException sqle) {
			// Unlike the other loaders, failures here are passed to handlers instead of being
			// silently dropped, and the rows read so far are still returned.
			DAOCommon.handleSQLException(sqle);
		} catch (Throwable t) {
			CCEngine.error(t.getMessage(), t);
		}
		DAOCommon.close(rs, stmt, conn);
		return vector;
	}
}
