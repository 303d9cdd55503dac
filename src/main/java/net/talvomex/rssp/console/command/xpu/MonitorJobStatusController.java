/*
 * Drives a dialog that submits an update job for one sensor component through a command broker,
 * then polls a remote sensor-controller service to show the job's progress. After construction,
 * initializeGui must be called. It loads the component and its current job status, builds the
 * dialog around MonitorJobStatusPanel, shows the pre-install prompts and starts a timer that calls
 * refresh every two seconds. Each refresh either submits the job once no other update runs on the
 * same host, or reads the latest status, rewrites the panel's text and progress bars, uploads any
 * file the service asks for, and stops when the job terminates. When the component's role makes
 * the console disconnect during an update, lost connections become a countdown, and the outcome is
 * judged by re-reading the core version over RMI. Most service errors show a message and call
 * shutdown, which sets the shared shutdown flag, cancels the timer and disposes the dialog.
 */
package net.talvomex.rssp.console.command.xpu;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InvalidClassException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.MarshalException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.SynchronizedBoolean;
import net.talvomex.rssp.ccengine.applicationdata.UpdateDescription;
import net.talvomex.rssp.ccengine.applicationdata.XpuStatus;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.ccengine.remote.SPCoreVersionBroker;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.rssp.issdk.XpuMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.util.FileUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class MonitorJobStatusController {

	private static final Logger trace = Logger
			.getLogger(MonitorJobStatusController.class.getName());

	/**
	 * Remote proxy fetched in getInfoFromSensorControllerService; every service call below goes
	 * through it, so it stays null until that method has run.
	 */
	private SensorControllerService sensorControllerService;

	private JDialog mainFrame;

	private MonitorJobStatusPanel monitorJobStatusPanel;

	/**
	 * Cached update definitions from getXpuDefinitions; null means not yet loaded or the load
	 * failed.
	 */
	private ArrayList xpuDefinitions = null;

	private Integer componentId = null;

	private IssComponent component;

	/**
	 * Resolved from the command's type name in the constructor and passed to getXpuList to choose
	 * which updates are listed.
	 */
	private XpuType selectedXpuType = XpuType.NOT_SET;

	/**
	 * True when the dialog attaches to a job that is already running instead of submitting one;
	 * getInfoFromSensorControllerService can also switch it to true when the service reports an
	 * unfinished job.
	 */
	private boolean existingJob = false;

	/**
	 * Set together with existingJob when an unfinished job is discovered, so initializeGui tells
	 * the user an update is already in progress.
	 */
	private boolean existingJobShowMessage = false;

	/**
	 * Set by shutdown and checked at the start of initializeGui and between its steps, so nothing
	 * more runs after an error or a close.
	 */
	private boolean shutdown = false;

	/**
	 * Job id of a pre-existing job as read from its status, returned by getXpuJobId; stays -1 when
	 * no status was available.
	 */
	private int existingJobId = -1;

	private ConsoleRemoteManager sensorControllerRemoteManager;

	private Site site;

	static I18n i18n = I18n.getInstance();

	/**
	 * Host address and registry port of the sensor controller, filled lazily by getSPCoreVersion;
	 * null and 0 mean not yet looked up.
	 */
	private String m_strServerHost = null;
	private int m_iRegistryPort = 0;
	/**
	 * Last status read successfully in getXpuStatus; its step list is copied into the synthetic
	 * statuses built while the connection is down.
	 */
	private XpuStatus lastXpuStatusBeforeDisconnect = null;

	/**
	 * Runs RefreshTask; null whenever polling is stopped, which lets startRefreshTask create a
	 * fresh Timer.
	 */
	private Timer refreshTimer;

	private TabContext tabContext;

	private ApplyXpuCommand updateCommand;

	private CommandBroker commandBroker;

	/**
	 * False until the job has been handed to the command broker or is known to exist; while false,
	 * each refresh tries to submit instead of polling.
	 */
	private boolean updateJobSubmitted = false;

	/**
	 * True while the file chooser for a requested upload is open or the upload runs;
	 * refreshXpuStatus returns at once in that time.
	 */
	private boolean waitingForUser = false;

	/**
	 * Becomes true after the first non-null status; from then on, a null status stops monitoring.
	 */
	private boolean initialStatusReceived = false;

	/**
	 * Set when the job reports termination and reset while reconnecting.
	 */
	private boolean updateCompleted = false;

	/**
	 * Set when the terminating status code is STATUS_FAILED; initializeGui then skips the
	 * post-install messages.
	 */
	private boolean xpuFailedFlag = false;

	/**
	 * Cached answer of consoleDisconnectRequired; only a true answer is kept, and a false one is
	 * recomputed on each call.
	 */
	private boolean consoleDisconnectRequired = false;

	/**
	 * Only stores the arguments and resolves the update type; no service call is made until
	 * initializeGui.
	 */
	public MonitorJobStatusController(int componentId, Site site,
			TabContext tabContext,
			ApplyXpuCommand updateCommand, CommandBroker commandBroker,
			boolean existingJob) {
		this.componentId = new Integer(componentId);
		this.site = site;
		this.tabContext = tabContext;
		this.updateCommand = updateCommand;
		sensorControllerRemoteManager = site.getRemoteManager();
		this.commandBroker = commandBroker;
		this.existingJob = existingJob;
		selectedXpuType = XpuType.getTypeForName(updateCommand
				.getXpuTypeString());
		trace.debug("component = " + componentId + ", site = " + site
				+ ", existing job = " + existingJob);
	}

	/**
	 * Must be called once after construction. Each step can end in shutdown, so the flag is
	 * checked again before the dialog is built. The pre-install prompts can also cancel the whole
	 * job before polling starts.
	 */
	public void initializeGui() {
		if (shutdown) {
			return;
		}
		trace.debug("MonitorJobStatusController.initializeGui()-->");

		trace
				.debug("MonitorJobStatusController -> getInfoFromSensorControllerService ");
		// Loads the component and the current job status; this may switch existingJob to true.
		getInfoFromSensorControllerService();
		trace
				.debug("MonitorJobStatusController <- getInfoFromSensorControllerService ");
		if (shutdown) {
			return;
		}
		trace.debug("MonitorJobStatusController -> createFrame ");
		// The panel gets this controller and is built before the frame, so the dialog can be
		// packed around it.
		monitorJobStatusPanel = new MonitorJobStatusPanel(this);

		mainFrame = createFrame(monitorJobStatusPanel);
		trace.debug("MonitorJobStatusController <- createFrame ");

		trace
				.debug("MonitorJobStatusController -> showPostInstallMessages ");
		// updateCompleted becomes true only in handleXpuFinishedProcessing, so this shows messages
		// only when a successful finish was recorded before this call.
		if (updateCompleted && !xpuFailedFlag) {
			showPostInstallMessages();
		}
		trace
				.debug("MonitorJobStatusController <- showPostInstallMessages ");
		trace
				.debug("MonitorJobStatusController -> existingJobShowMessage ");
		if (existingJobShowMessage) {
			JOptionPaneMultiLine
					.showMessageDialog(
							mainFrame,
							i18n
									.getI18n("MonitorJobStatusController.UpdateInProgressMessage"),
							i18n
									.getI18n("MonitorJobStatusController.UpdateInProgressTitle"),
							JOptionPane.INFORMATION_MESSAGE);
		}
		trace
				.debug("MonitorJobStatusController <- existingJobShowMessage ");

		trace
				.debug("MonitorJobStatusController -> checkForRunningUpdateJobOnSameMachine ");
		// Pre-install prompts are shown for a job this dialog submits, even while another sensor on
		// the host is updating, as the job is submitted once that update ends; for a job already
		// running, only when no job runs on the host. A service error has already shut down.
		if (checkForRunningUpdateJobOnSameMachine() == null || !existingJob) {
			if (userCanceledUpdateOnPreInstallPopup())
				return;
		}
		trace
				.debug("MonitorJobStatusController <-checkForRunningUpdateJobOnSameMachine ");
		// For an attached job, marking it submitted makes refreshXpuStatus poll it rather than
		// issue the command again.
		if (existingJob) {
			trace
					.debug("pre-existing job, setting updateJobSubmitted to true so we don't try to submit new job");
			updateJobSubmitted = true;
		}

		trace.debug("MonitorJobStatusController -> startRefreshTask ");
		// Polling starts only after all prompts have been answered; the first refresh runs here on
		// the calling thread.
		startRefreshTask(monitorJobStatusPanel);
		trace.debug("MonitorJobStatusController <- startRefreshTask");

		trace.debug("<--MonitorJobStatusController.initializeGui()");
	}

	/**
	 * Brings the dialog forward; does nothing before createFrame has run or after dispose has
	 * cleared the field.
	 */
	private void grabFocus() {
		if (mainFrame != null) {
			mainFrame.toFront();
			mainFrame.requestFocus();
		}
	}

	/**
	 * Returns true when the user cancelled a pre-install message, which shuts the controller
	 * down, or when the controller has already been shut down.
	 */
	private boolean userCanceledUpdateOnPreInstallPopup() {

		// When the controller is already shut down, no popups are shown and the check below
		// returns true.
		int returnCode = shutdown ? 0 : displayPreInstallPopups();
		if (shutdown) {
			return true;
		}
		if (returnCode == 0) {
			trace
					.debug("'displayPreInstallPopups' returned 0, go to monitor job status");
			return false;
		}
		if (returnCode == 1) {
			trace
					.debug("'displayPreInstallPopups' returned 1, user canceled 'preinstall' message, stay on ready to install screen");
			JOptionPaneMultiLine
					.showMessageDialog(
							mainFrame,
							i18n
									.getI18n("MonitorJobStatusController.UpdateJobCanceled.Details"),
							i18n
									.getI18n("MonitorJobStatusController.UpdateJobCanceled"),
							JOptionPane.INFORMATION_MESSAGE);
			shutdown(1);
			return true;
		}
		return false;
	}

	private JDialog createFrame(MonitorJobStatusPanel monitorJobStatusPanel) {
		// The dialog is owned by the console's main window, cast to Frame.
		JDialog mainFrame = new JDialog(
				(Frame) tabContext.getWindowContext().getMainWindow());
		mainFrame.setResizable(true);
		mainFrame.setTitle(i18n
				.getI18n("MonitorJobStatusController.title"));

		mainFrame.getContentPane().add(monitorJobStatusPanel);
		// Packing before setFramePosition gives the dialog its real size, which the centring
		// arithmetic needs.
		mainFrame.pack();
		setFramePosition(mainFrame);
		// A JDialog built with only an owner is modeless, so setVisible returns at once and the
		// close handling below is attached after the dialog is on screen.
		mainFrame.setVisible(true);

		mainFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Closing the window also stops polling; while a reconnect is in progress,
		// isAttemptingReconnectToSensorController switches the close operation to do nothing.
		mainFrame.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				shutdown(0);
			}
		});

		grabFocus();
		return mainFrame;
	}

	public JDialog getMainFrame() {
		return mainFrame;
	}

	/**
	 * Returns a string naming another sensor on the same host that is running an update, or null
	 * when there is none. On a service error it also returns null after shutting down, so callers
	 * check the shutdown flag to tell the two cases apart.
	 */
	public String checkForRunningUpdateJobOnSameMachine() {
		try {
			return sensorControllerService
					.otherSensorRunningXpuOnSameHostAsComponent(componentId);
		} catch (ServiceException se) {
			showError(
					i18n
							.getI18n("MonitorJobStatusController.ErrorQueryingUpdateTypes"),
					I18nCommon.ERROR.getString(),
					se);
			shutdown(1);
			return null;
		}
	}

	/**
	 * Loads the update list once per controller and caches it. When the description reports
	 * dependencies, the dependency list is returned instead and is not cached, so the next call
	 * asks the service again. On a service error the dialog shuts down and the field is returned
	 * unchanged.
	 */
	public ArrayList /* <XpuDefinition> */getXpuDefinitions() {
		if (xpuDefinitions == null) {
			try {
				trace.debug("xpuDefinitions is null ... getting list from sensor controller");
				UpdateDescription description = sensorControllerService
						.getXpuList(componentId, selectedXpuType);
				if (description.hasDependencies()) {
					trace.debug("update description has dependencies");
					return new ArrayList(description.getDependancies());
				}
				xpuDefinitions = new ArrayList(description.getAvailableUpdates());
				trace.debug("xpuDefinitions size from S.c. is"
						+ (xpuDefinitions == null ? "NULL!" : ""
								+ xpuDefinitions.size()));

				// looks for and adds any readme info ...

				for (int i = 0; i < xpuDefinitions.size(); i++) {
					XpuDefinition current = (XpuDefinition) xpuDefinitions
							.get(i);
					String readmeFilename = current.getReadMeFileName();
					// Definitions with a readme get it attached as release notes, labelled with
					// the localized readme label followed by the file name; a null or empty name
					// adds nothing.
					if(readmeFilename != null
							&& readmeFilename.length() > 0) {
						current
								.addReleaseNotes(i18n
										.getI18n("MonitorJobStatusController.readmeLabel")
										+ " " + readmeFilename,
										readmeFilename);
					}
				}

			} catch (ServiceException e) {
				showError(
				i18n
						.getI18n("MonitorJobStatusController.ErrorRetrievingDefinitions"),
				I18nCommon.ERROR.getString(), e);
				shutdown(1);
			}
		} else {
			trace.debug("using cached xpuDefinitions size = "
					+ xpuDefinitions.size());
		}
		return xpuDefinitions;
	}

	/**
	 * On a service error the dialog shuts down and an empty list is returned, so
	 * showPostInstallMessages shows nothing.
	 */
	public List /* <XpuMessage> */getXpuPostInstallMessages() {
		try {
			return sensorControllerService.getPostInstallXpuMessages(componentId);
		} catch (ServiceException e) {
			showError(
			i18n
					.getI18n("MonitorJobStatusController.ErrorRetrievingDefinitions"),
			I18nCommon.ERROR.getString(), e);
			shutdown(1);
		}
		return new ArrayList();
	}

	/**
	 * Loads the definitions on first use, then indexes the cached list.
	 */
	public XpuDefinition getXpuDefinition(int i) {
		if (this.xpuDefinitions == null) {
			getXpuDefinitions();
		}
		return (XpuDefinition) this.xpuDefinitions.get(i);
	}

	// returns 1 if the user cancelled a pre-install message, 0 otherwise
	public int displayPreInstallPopups() {
		// Texts already shown in this call; the same pre-install text from several definitions is
		// shown only once.
		ArrayList messagesDisplayed = new ArrayList();
		trace.debug("displayPreInstallPopups -->");
		// Assigning the result keeps the field filled for later refreshes; a null list means
		// nothing was loaded, and no prompt is shown.
		xpuDefinitions = getXpuDefinitions();
		if (xpuDefinitions == null) {
			return 0;
		}
		trace.debug("xpuDefinitions size = " + xpuDefinitions.size());
		for (int i = 0; i < xpuDefinitions.size(); i++) {
			XpuDefinition current = (XpuDefinition) xpuDefinitions.get(i);
			Vector messages = current.getMessageVector();
			trace.debug("examining XpuDefinition  " + current
					+ (messages == null ? "no messages" : messages.size()
							+ " messages"));
			if (messages != null) {
				for (int j = 0; j < messages.size(); j++) {
					XpuMessage message = (XpuMessage) messages.get(j);
					if (message.isPreInstallMessage()) {
						if (messagesDisplayed.contains(message.getText())) {
							trace
									.debug("Not displaying duplicate pre-install message: "
											+ message.getText());
						} else {
							messagesDisplayed.add(message.getText());
							trace
									.debug("identified pre-install message: "
											+ message
											+ " ... presenting user with dialog");

							Action helpAction = tabContext.getHelpAction(
									getClass(), "PreInstallMessage");

							// An options value of okcancel, in any letter case, gives OK and
							// Cancel buttons; any other value gives OK only. A help button is
							// added in both cases.
							StandardDialog dialog = message.getOptions()
									.equalsIgnoreCase("okcancel") ? createOkCancelPopupDialog(
									mainFrame, message.getText(), null,
									helpAction)
									: createOkPopupDialog(mainFrame, message
											.getText(), null, helpAction);

							dialog
									.setTitle(i18n
											.getI18n("MonitorJobStatusController.PreInstallMessageTitle"));
							// Any result other than OK stops at that message, and the remaining
							// messages are not shown.
							if (showDialogOnAwtThread(dialog) != StandardDialog.OK_OPTION) {
								trace
										.debug("user selected cancel for pre-install message "
												+ message);
								return 1;
							} else {
								trace
										.debug("user selected OK for pre-install message "
												+ message);
							}
						}

					}
				}
			}

		}
		return 0;
	}

	/**
	 * Wraps the text in the standard message area and adds OK, Cancel and Help buttons; callers
	 * here pass a null verifier.
	 */
	private StandardDialog createOkCancelPopupDialog(Component parent,
			String text, InputVerifier inputVerifier, Action helpAction) {
		JComponent aComponent = createMessageArea(text);
		StandardDialog dialog = StandardDialog.createOkCancelHelp(parent,
				aComponent, inputVerifier, helpAction);
		return dialog;
	}

	private StandardDialog createOkPopupDialog(Component parent, String text,
			InputVerifier inputVerifier, Action helpAction) {
		JComponent aComponent = createMessageArea(text);
		StandardDialog dialog = StandardDialog.createOkHelp(parent, aComponent,
				inputVerifier, helpAction);
		return dialog;
	}

	private JComponent createMessageArea(String message) {
		JPanel myPanel = new JPanel();

		// Two columns: the first takes a tenth of the width for the icon, and the second fills the
		// rest with text; a single row fills the height.
		double[][] cells = { {.1d, TableLayout.FILL},
				{TableLayout.FILL}};
		myPanel.setLayout(new TableLayout(cells));

		// setup the icon label
		JLabel iconLabel = new JLabel();
		iconLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The information icon of the current look and feel goes in column 0, row 0.
		myPanel.add(
				new JLabel(
						UIManager.getIcon("OptionPane.informationIcon")),
								"0, 0");

		// setup text area
		JTextArea txtArea = new JTextArea(message);
		// The text area takes the label background so it reads as plain text rather than an input
		// field.
		txtArea
				.setBackground(UIManager.getDefaults().getColor("JLabel.background"));
		txtArea.setLineWrap(true);
		txtArea.setWrapStyleWord(true);
		txtArea.setEditable(false);
		// Disabled and non-editable keeps the text from being edited; the black disabled colour
		// stops it from looking greyed out.
		txtArea.setEnabled(false);
		txtArea.setDisabledTextColor(Color.black);
		txtArea.setFont(UIManager.getDefaults().getFont("OptionPane.Font"));
		txtArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		txtArea.repaint();

		myPanel.add(txtArea, "1, 0");
		return myPanel;
	}

	/**
	 * Shows each distinct post-install message in order. When the user confirms the message at the
	 * last index of the list, the messages are acknowledged to the service. Cancelling any message
	 * stops without acknowledging.
	 */
	public void showPostInstallMessages() {
		ArrayList/*<String>*/messagesDisplayed = new ArrayList();
		List xpuPostMessageList = getXpuPostInstallMessages();
		trace
				.debug("showPostInstallMessages ... xpu post message size = "
						+ xpuPostMessageList.size());
		for (int j = 0; j < xpuPostMessageList.size(); j++) {
			XpuMessage message = (XpuMessage) xpuPostMessageList.get(j);
			if (messagesDisplayed.contains(message.getText())) {
				trace.debug("Not displaying duplicate post-install message: "
						+ message.getText());
			} else {
				// The text is recorded before the post-install check, so a later message with the
				// same text is skipped whatever its type.
				messagesDisplayed.add(message.getText());

				if (message.isPostInstallMessage()) {
					Action helpAction = tabContext.getHelpAction(getClass(),
							"PostInstallMessage");

					StandardDialog dialog = message.getOptions()
							.equalsIgnoreCase("okcancel") ? createOkCancelPopupDialog(
							mainFrame, message.getText(), null, helpAction)
							: createOkPopupDialog(mainFrame, message.getText(),
									null, helpAction);

					dialog
							.setTitle(i18n
									.getI18n("MonitorJobStatusController.PostInstallMessageTitle"));
					if (showDialogOnAwtThread(dialog) != StandardDialog.OK_OPTION) {
						trace
								.debug("User hit cancel on a post install message "
										+ message
										+ "; neither show further messages, nor ACK to S.C.");
						return;
					} else {
						// The acknowledgment is sent once, after OK on the entry at the last
						// index; with three messages it goes out only after the third one is
						// confirmed.
						if (j == xpuPostMessageList.size() - 1) {
							try {
								trace
										.debug("User selected OK for postinstall message: "
												+ message
												+ "; sending ACK to sensor controller");
								sensorControllerService
										.acknowlegePostInstallMessage(componentId);
								trace.debug("ACK successful");
							} catch (ServiceException se) {
								showError(
								i18n
										.getI18n("MonitorJobStatusController.ErrorAcknowledeSendingMessage"),
								I18nCommon.ERROR.getString(), se);
								shutdown(1);
							}
						}
					}
				}
			}

		}

	}

	/**
	 * Shows the error through the tab context on the event dispatch thread. From any other thread,
	 * invokeAndWait blocks the caller until that call returns; if the wait is interrupted, the
	 * error is not shown and the caller carries on.
	 */
	private void showError(final String message, final String title,
			final Throwable throwable) {
		trace.debug("Error dialog being shown: '" + title + "', '" + message
				+ "', exception = " + throwable);
		if (SwingUtilities.isEventDispatchThread()) {
			tabContext.showError(mainFrame, message, title, throwable);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						tabContext.showError(mainFrame, message, title,
								throwable);
					}
				});
			} catch (InterruptedException e) {
				// opeation will be aborted
			} catch (InvocationTargetException e) {
				trace
						.debug("InvocationTargetException occurred attempting to show error message");
				e.printStackTrace();
			}
		}
	}

	/*
	 * Shows the dialog on the event dispatch thread and returns its result;
	 * 1 is returned if the dialog could not be shown.
	 */
	private int showDialogOnAwtThread(final StandardDialog dialog) {
		// The runner keeps the dialog's result, so it can be read after the dialog closes,
		// whichever thread showed it.
		DialogAwtThreadRunner runner = new DialogAwtThreadRunner(dialog);
		if (SwingUtilities.isEventDispatchThread()) {
			runner.run();
			return runner.getResult();
		} else {
			try {
				// invokeAndWait returns only after run has finished, so the result is set by the
				// time it is read.
				SwingUtilities.invokeAndWait(runner);
				return runner.getResult();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// operation will be aborted
				return 1;
			} catch (InvocationTargetException e) {
				trace
						.debug("InvocationTargetException occurred attempting to show dialog");
				e.printStackTrace();
				return 1;
			}

		}
	}

	/**
	 * Runnable that packs a dialog, keeps it on top and shows it, storing the return value for the
	 * thread that scheduled it.
	 */
	static class DialogAwtThreadRunner implements Runnable {

		int result;

		final StandardDialog dialog;

		public DialogAwtThreadRunner(StandardDialog dialog) {
			this.dialog = dialog;
		}

		public void run() {

			dialog.pack();
			// Keeps the prompt above the monitoring dialog and other windows while it waits for an
			// answer.
			dialog.setAlwaysOnTop(true);
			result = dialog.showDialog();
		}

		public int getResult() {
			return result;
		}
	}

	/**
	 * Centres the dialog on the default screen. For a 1920x1080 screen and a 600x400 dialog, the
	 * top-left corner goes to (660, 340); a dialog larger than the screen gets a negative offset.
	 */
	private void setFramePosition(JDialog theFrame) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = theFrame.getSize();
		theFrame.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
	}

	public int getXpuJobId() {
		return existingJobId;
	}

	/**
	 * Fetches the remote service and the component, then reads the current job status to decide
	 * whether this dialog attaches to a running job. Any failure, including a missing component,
	 * shows an error and shuts down.
	 */
	public void getInfoFromSensorControllerService() {
		trace.debug("getInfoFromSensorcontrollerService ->");

		if (shutdown) {
			trace
					.debug("shutdown = true; returning from getInfoFromSensorcontrollerService");
			return;
		}
		// call the sensor controller to get appropriate xpu info
		try {
			trace
					.debug("get sensor controller service remote object");
			sensorControllerService = (SensorControllerService) sensorControllerRemoteManager
					.getRemoteObject(SensorControllerService.class);
			trace.debug("get info for component id " + componentId);
			component = sensorControllerService.getComponent(componentId);
			if (component == null) {
				// Raised as an exception so a missing component is reported through the same catch
				// as remote failures.
				throw new RemoteException("Couldn't get component for id "
						+ componentId);
			}
			XpuStatus xpuStatus = sensorControllerService
					.getXpuStatus(componentId);

			trace.debug("Existing job? " + existingJob);
			if (!existingJob) {
				// an unfinished job (not terminated, status code neither 0
				// nor -1) is already known to the sensor controller
				if ((xpuStatus == null
					 || !xpuStatus.isTerminated()
					 && xpuStatus.getStatusCode() != XpuStatus.STATUS_UNKNOWN
					 && xpuStatus.getStatusCode() != XpuStatus.STATUS_FAILED )
					&& xpuStatus != null ) {
					trace.debug("ExistingJob flag false, but xpuStatus is not null (it's "
									+ xpuStatus
									+ ") so setting flag to true");
					existingJob = true;
					existingJobShowMessage = true;
				}
			} else {
				// For an attached job, the id comes from its status; with no status the id stays
				// -1.
				if (xpuStatus != null)
					existingJobId = xpuStatus.getJobId();
				trace.debug("existingJobId = " + existingJobId);
			}
		} catch (Exception rse) {
			rse.printStackTrace();
			showError(
			i18n
					.getI18n("MonitorJobStatusController.ErrorCommunicatingWithSensorController"),
			I18nCommon.ERROR.getString(), rse);
			shutdown(1);
		}
	}

	/**
	 * Asks the service to cancel the component's running job with the given reason; getUploadFile
	 * uses it when the user declines to pick a requested file.
	 */
	public void cancelActiveUpdateJob(String reason) {
		try {
			sensorControllerService.cancelActiveUpdateJob(componentId, reason);
		} catch (ServiceException se) {
			showError(
			i18n
					.getI18n("MonitorJobStatusController.ErrorSettingXpuStatus"),
			I18nCommon.ERROR.getString(), se);
			shutdown(1);
		}
	}


	/**
	 * Set when a status poll fails because the controller cannot be reached, and cleared once the
	 * core version can be read again; getXpuStatus reads and writes it from the polling thread.
	 */
	private SynchronizedBoolean m_bConnectionLost = new SynchronizedBoolean(
			false);

	/**
	 * Length of the reconnect countdown: 120 * 60 = 7200 seconds, or two hours.
	 */
	private long m_lCheckingServiceTimeout = 120 * 60L; // in seconds

	/**
	 * Epoch second of the first failed poll in disconnect mode; 0 means the countdown has not
	 * started. Only the first failure sets it.
	 */
	private long m_lLastCheck = 0;

	/**
	 * Core version read while the connection was still up; empty means no baseline yet. Each
	 * terminal status builder below clears it again.
	 */
	private String m_sSPCoreVersion = "";

	/**
	 * Appends the step entries of the last real status to a synthetic one, so the panel keeps
	 * showing the steps already reached; with no earlier status, nothing is added.
	 */
	private XpuStatus addLastKnonwStatus(XpuStatus status) {
		if (lastXpuStatusBeforeDisconnect != null) {
			Vector/*<XpuStatus>*/vecStatus = lastXpuStatusBeforeDisconnect.getStatusList();
			for (int i = 0; i < vecStatus.size(); ++i) {
				status.addStatus((XpuStatus) vecStatus.get(i));
			}
		}
		return status;
	}

	/**
	 * Builds the status shown while the controller cannot be reached: 75 percent overall, not
	 * terminated, and STATUS_RECONNECTING, which makes isAttemptingReconnectToSensorController
	 * lock the dialog. The earlier steps are followed by a waiting line.
	 */
	private XpuStatus countDownTillTimeout(long seconds) {
		String strTimeLeft = ActionJob.timeFormat((int) seconds);
		XpuStatus status = new XpuStatus();
		status.setPercentageCompleted(75);
		status
				.setOverallStatus(i18n
						.getI18n("MonitorJobStatusController.XpuStatus.WillTimeoutIn")
						+ " " + strTimeLeft);
		status.setTerminated(false);
		status.setStatusCode(XpuStatus.STATUS_RECONNECTING);
		status = addLastKnonwStatus(status);
		XpuStatus currentStatus = new XpuStatus();
		currentStatus
				.setOverallStatus(i18n
						.getI18n("MonitorJobStatusController.XpuStatus.WaitingForComplete"));
		status.addStatus(currentStatus);

		return status;
	}

	/**
	 * Terminal FAILED status used once the countdown reaches zero, so handleXpuFinishedProcessing
	 * sets xpuFailedFlag.
	 */
	private XpuStatus xpuTimeout() {
		m_sSPCoreVersion = "";

		XpuStatus status = new XpuStatus();
		status.setPercentageCompleted(100);
		status
				.setOverallStatus(i18n
						.getI18n("MonitorJobStatusController.XpuStatus.UpdateDidNotComplete"));
		status.setTerminated(true);
		status.setStatusCode(XpuStatus.STATUS_FAILED);
		status = addLastKnonwStatus(status);
		XpuStatus currentStatus = new XpuStatus();
		currentStatus
				.setPercentageCompleted(100);
		currentStatus
				.setOverallStatus(i18n
						.getI18n("MonitorJobStatusController.XpuStatus.UpdateDidNotComplete.Timeout"));
		status.addStatus(currentStatus);

		return status;
	}

	/**
	 * Terminal status for a finished update; no status code is set. For a core update, the final
	 * line asks for a logout; otherwise a non-core completion line is added.
	 */
	private XpuStatus xpuCompleted() {

		if (isSPCoreUpdateJob()) {
			m_sSPCoreVersion = "";

			XpuStatus status = new XpuStatus();
			status.setPercentageCompleted(100);
			status.setTerminated(true);
			status
					.setOverallStatus(i18n
							.getI18n("MonitorJobStatusController.XpuStatus.UpdateCompletedSuccessfully"));
			status = addLastKnonwStatus(status);
			XpuStatus currentStatus = new XpuStatus();
			currentStatus
					.setOverallStatus(i18n
							.getI18n("MonitorJobStatusController.XpuStatus.UpdateCompletedSuccessfully.NeedLogout"));
			status.addStatus(currentStatus);

			return status;
		} else {
			m_sSPCoreVersion = "";

			XpuStatus status = new XpuStatus();
			status.setPercentageCompleted(100);
			status.setTerminated(true);
			status
					.setOverallStatus(i18n
							.getI18n("MonitorJobStatusController.XpuStatus.UpdateCompleted"));
			status = addLastKnonwStatus(status);
			XpuStatus currentStatus = new XpuStatus();
			currentStatus
					.setOverallStatus(i18n
							.getI18n("MonitorJobStatusController.XpuStatus.UpdateCompletedForNonCoreUpdate"));
			status.addStatus(currentStatus);

			return status;

		}
	}

	/**
	 * Terminal FAILED status used when the core version read after reconnecting equals the one
	 * read before, meaning the installed core did not change; the version is formatted into the
	 * message.
	 */
	private XpuStatus xpuCompletedVersionNotChanged(String strCoreVersion) {
		m_sSPCoreVersion = "";

		XpuStatus status = new XpuStatus();
		status.setPercentageCompleted(100);
		status.setTerminated(true);
		status.setStatusCode(XpuStatus.STATUS_FAILED);
		status
				.setOverallStatus(i18n
						.getI18n("MonitorJobStatusController.XpuStatus.UpdateFailed"));
		status = addLastKnonwStatus(status);
		XpuStatus currentStatus = new XpuStatus();
		currentStatus
				.setOverallStatus(MessageFormat
						.format(
								i18n
										.getI18n("MonitorJobStatusController.XpuStatus.UpdateFailed.VersionNotChanged"),
								strCoreVersion));
		status.addStatus(currentStatus);
		return status;
	}

	/**
	 * Terminal COMPLETED status for a controller that answers but cannot be talked to; unlike the
	 * other builders, it does not copy the earlier steps.
	 */
	private XpuStatus completedWithMarshalUnmarshalException() {
		m_sSPCoreVersion = "";

		XpuStatus status = new XpuStatus();
		status.setPercentageCompleted(100);
		status.setTerminated(true);
		status.setStatusCode(XpuStatus.STATUS_COMPLETED);

		status
				.setOverallStatus(i18n
						.getI18n("MonitorJobStatusController.XpuStatus.UpdateCompleted"));

		XpuStatus currentStatus = new XpuStatus();

		currentStatus
				.setOverallStatus(i18n
						.getI18n("MonitorJobStatusController.XpuStatus.UpdateCompletedWithMarshalUnmarshalException"));

		status.addStatus(currentStatus);
		return status;
	}

	/**
	 * Returns the job status, or a synthetic one while the console is expected to lose its
	 * connection. In disconnect mode, the first poll records the core version as a baseline. After
	 * a lost connection the next poll re-reads it, and success ends monitoring with a status built
	 * by comparing the two versions. Failures in that mode give a countdown status until 7200
	 * seconds have passed since the first failure, then a timeout. Outside that mode, any failure
	 * shuts the dialog down and returns null.
	 */
	public XpuStatus getXpuStatus() {
		try {
			if (consoleDisconnectRequired()) {
				trace.debug("getXpuStatus - console disconnect required true");

				if(StringUtil.isNullOrEmpty(m_sSPCoreVersion) || m_bConnectionLost.getValue())
				{
					// try to reconnect
					String spCoreVersion = getSPCoreVersion();

					m_bConnectionLost.setValue(false);
					trace.debug("connectionLost set to false");
					// A stored baseline means this is a re-read after the connection came back, so
					// the update is judged finished.
					if(! StringUtil.isNullOrEmpty(m_sSPCoreVersion) )
					{
						trace.debug("lost connection to sensor controller");
						cancelTimer();
						// Only a core update is expected to change the version: the same version
						// means failure, and a different one means success.
						if(isSPCoreUpdateJob()){
							if(m_sSPCoreVersion.equalsIgnoreCase(spCoreVersion))
							{
								XpuStatus xpuCompletedVersionNotChanged = xpuCompletedVersionNotChanged(spCoreVersion);
								trace.debug("xpuCompletedVersionNotChanged - " + xpuCompletedVersionNotChanged); 
								return xpuCompletedVersionNotChanged;
							} else {
								XpuStatus xpuCompleted = xpuCompleted();
								trace.debug("version changed - xpuCompleted() - " + xpuCompleted);
								return xpuCompleted;
							}
						} else {
							XpuStatus xpuCompleted = xpuCompleted();
							trace.debug("core update job, return xpuStatus" + xpuCompleted);
							return xpuCompleted;
						}
					} else {
						trace.debug("core version = " + spCoreVersion);
						// The first successful read becomes the baseline; polling then continues
						// normally below.
						m_sSPCoreVersion = spCoreVersion;
					}
				}
			}

			// get the latest xpu status from the sensor controller service
			XpuStatus xpuStatus = sensorControllerService.getXpuStatus(componentId);
			// Kept so the synthetic statuses can show the steps seen before the next failure.
			lastXpuStatusBeforeDisconnect = xpuStatus;
			trace.debug("returning xpu status: " + xpuStatus);
			return xpuStatus;
		} catch (Throwable re) {
			trace.debug("inside throwable code, checking for possible expected causes ..." + re);
			re.printStackTrace();
			// Only roles that disconnect during an update treat communication errors as expected.
			if (consoleDisconnectRequired()) {
				trace.debug("consoleDisconnectRequired = true");
				if (re instanceof ConnectException) {
					trace.debug("ConnectException, setting connection lost var to true");
					m_bConnectionLost.setValue(true);
				} else {
					trace.debug("not ConnectException, check for other causes");
				}

				Throwable cause = re.getCause();
				trace.debug("cause = " + cause);
				if (cause instanceof RemoteSiteException) {
					trace.debug("instance of RemotesiteException");

					Throwable nestedCause = ((RemoteSiteException) cause).getNestedException();
					// An unreachable host, a refused connection, a timeout or a missing binding
					// all mean the server is still down, so reconnecting continues.
					if (notConnectedExcepttion(nestedCause)) {
						// unable to connect to server at all - give up
						trace.debug("unable to connect to server at all - give up");
						m_bConnectionLost.setValue(true);

					} else if (nestedCause instanceof UnmarshalException || nestedCause instanceof MarshalException) {
						// the service is reachable but can't be talked to,
						// so report the update as completed
						trace
								.debug("unmarshal exception, meaning service is up but we can't communicate with it (serialization issues b/c new version (?))");
						// Stopping the timer makes this the last status shown.
						cancelTimer();
						m_bConnectionLost.setValue(false);

						return completedWithMarshalUnmarshalException();
					} else {
						trace.debug("some other type of remoteSiteException, will continue to try reconnecting");
						m_bConnectionLost.setValue(true);
					}
				}
				// Countdown example: the first failure at second T sets m_lLastCheck to T and
				// shows 7200 seconds left; a failure at T + 600 shows 6600; from T + 7200 on, the
				// timeout status is returned.
				long lCurrentTime = System.currentTimeMillis() / 1000L;
				if(m_lLastCheck == 0)
				{
					m_lLastCheck = lCurrentTime;
				}
				long lTimeElapse = lCurrentTime - m_lLastCheck;
				long lTimeLeft = m_lCheckingServiceTimeout - lTimeElapse;
				if (lTimeLeft <= 0) {
					trace.debug("xpuTimeout");
					return xpuTimeout();
				} else {
					return countDownTillTimeout(lTimeLeft);
				}
			} else {
				trace.debug("unexpectedly can't talk to sensor controller, uh oh");
				cancelTimer();
				showError(
				i18n
						.getI18n("MonitorJobStatusController.ErrorSettingXpuStatus"),
				I18nCommon.ERROR.getString(), re);
				shutdown(1);
			}
			return null;
		}
	}

	/**
	 * Serialises getSPCoreVersion, so concurrent calls do not fill the cached host and port at the
	 * same time.
	 */
	private Object oGetVersionLock = new Object();

	public String getSPCoreVersion() throws NotBoundException, MalformedURLException, RemoteException, UnknownHostException {
		trace.debug("Getting SPCoreVersion from SensorControllerService...");

		String strVersion = null;

		synchronized(oGetVersionLock)
		{
			// Port and host are looked up once and reused, but each call still does a fresh
			// registry lookup, so a restarted server is found again.
			if(m_iRegistryPort == 0)
			{
				m_iRegistryPort = sensorControllerRemoteManager.getServerConfig().getSensorControllerPort();
			}

			if(StringUtil.isNullOrEmpty(m_strServerHost))
			{
				m_strServerHost = sensorControllerRemoteManager.getHost().getHostAddress();
			}
			
			String url = "rmi://" + m_strServerHost + ":" + m_iRegistryPort + "/SPVersionBroker";
			trace.debug("server URL:" + url);
			SPCoreVersionBroker broker = (SPCoreVersionBroker)Naming.lookup(url);
			strVersion = broker.getSPCoreVersion();
			trace.debug("SPCore version is :" + strVersion);
			broker = null;
		}
		return strVersion;
	}

	/**
	 * True when the sensor role of this component disconnects the console during an update. Needs
	 * the component loaded by getInfoFromSensorControllerService; without a site it answers false.
	 */
	public boolean consoleDisconnectRequired() {
		trace.debug("consoleDisconnectRequired cached value --->"
						+ consoleDisconnectRequired);

		if (consoleDisconnectRequired)
			return true;
		trace.debug("consoleDisconnectRequired---> getComponentData().getRoleID() = " + getComponentData().getRoleID());
		trace.debug("consoleDisconnectRequired---> getComponentData().getComponentID() = " + getComponentData().getComponentID());
		trace.debug("consoleDisconnectRequired---> site = " + (site==null?" site is null... OOPS! ":site.getSite()));
		if (site != null) {
			Sensor sensor = site.getRole(getComponentData().getRoleID());
			consoleDisconnectRequired = sensor.disconnectOnXpu();
			trace
					.debug("determined console disconnect required at end of update = "
							+ consoleDisconnectRequired);
			return consoleDisconnectRequired;
		} else {
			trace
			.debug("determined console disconnect _not_ required -- null XPU status would be unexpected");
			return false;
		}
	}

	/**
	 * The flag makes later calls skip site.disconnect once the first call has returned.
	 */
	public void disconnectConsole() {
		if (!m_bDisconnectConsoleCalled.getValue()) {
			trace.debug("disonnectConsole() invoked");
			site.disconnect();
			m_bDisconnectConsoleCalled.setValue(true);
		}
	}

	private SynchronizedBoolean m_bDisconnectConsoleCalled = new SynchronizedBoolean(
			false);

	/**
	 * Clears the component's stored status, then hands the command to the broker; any exception
	 * shows an error and shuts down.
	 */
	public void submitXpuUpdateJob() {
		try {
			sensorControllerService.clearXpuStatus(componentId);
			commandBroker.issueCommand(updateCommand);
		} catch (Exception re) {
			showError(
					i18n.getI18n("MonitorJobStatusController.ErrorSubmittingUpdateJob"),
					I18nCommon.ERROR.getString(),
					re);
			shutdown(1);
		}
	}

	/**
	 * Reads the whole local file into memory, sends it under the name the service asked for, then
	 * reports that upload as finished. Any failure shows an error and shuts down.
	 */
	public void uploadFile(File theFile, String serverFilename) {
		try {
			sensorControllerService.uploadXpuFile(componentId, FileUtil
					.readFile(theFile), serverFilename);
			// tell the sensor controller the upload of this file is done
			sensorControllerService.uploadCompleted(serverFilename, "");
		} catch (Exception e) {
			showError(
			i18n
					.getI18n("MonitorJobStatusController.ErrorUploadingUpdate"),
			I18nCommon.ERROR.getString(), e);
			shutdown(1);
		}
	}

	/**
	 * Can be called more than once; clearing the field makes later calls and grabFocus do nothing.
	 */
	public void dispose() {
		if (mainFrame != null) {
			mainFrame.dispose();
		}
		mainFrame = null;
	}

	/**
	 * The argument is not used; every call marks the controller inactive, stops the refresh timer
	 * and disposes the dialog.
	 */
	void shutdown(int value) {
		shutdown = true;
		cancelTimer();
		dispose();
	}

	/**
	 * False once shutdown has run.
	 */
	public boolean isActive() {
		return !shutdown;
	}

	public boolean isExisitingJob() {
		return existingJob;
	}

	public IssComponent getComponentData() {
		return component;
	}

	/**
	 * A core update is one whose component has the core role; this decides whether the version
	 * comparison after reconnecting is used.
	 */
	public boolean isSPCoreUpdateJob() {
		return getComponentData().getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE;
	}

	/**
	 * True for exceptions meaning the RMI server could not be reached or the name was not bound.
	 */
	public boolean notConnectedExcepttion(Throwable t) {
		return (t instanceof ConnectException || t instanceof SocketTimeoutException || t instanceof ConnectIOException || t instanceof NotBoundException || t instanceof java.rmi.UnknownHostException);
	}

	/**
	 * True for serialization failures, including InvalidClassException.
	 */
	public boolean marshalUnmarshalException(Throwable t) {
		return (t instanceof MarshalException
				|| t instanceof UnmarshalException || t instanceof InvalidClassException);
	}

	/**
	 * Timer task whose only job is to call refresh on the timer's thread.
	 */
	class RefreshTask extends TimerTask {

		private final MonitorJobStatusPanel panel;

		public RefreshTask(MonitorJobStatusPanel panel) {
			this.panel = panel;
		}

		public void run() {
			MonitorJobStatusController.this.refresh();
		}

	}

	/**
	 * Creates the timer only once. The first timed run comes after 5 seconds and later ones every
	 * 2 seconds, while one refresh runs right away on the caller's thread.
	 */
	public void startRefreshTask(MonitorJobStatusPanel panel) {
		
			if (refreshTimer == null) {
				trace.debug("Starting refresh task ...");
				refreshTimer = new Timer();
				refreshTimer.schedule(new RefreshTask(panel), 5000, 2000);
				trace.debug("Starting refresh task ...started");
					refresh();
			}
		
	}

	private SynchronizedBoolean bIsRefreshing = new SynchronizedBoolean(false);
	
	/**
	 * Runs one poll unless another is still in progress, such as when the immediate call from
	 * startRefreshTask overlaps a timer run.
	 */
	void refresh()
	{
		trace.debug("refresh()");
		if(!bIsRefreshing.getValue())
		{
			bIsRefreshing.setValue(true);
			refreshXpuStatus();
			bIsRefreshing.setValue(false);
		}
		else
		{
			trace.debug("A refresh() call is still going on, so do nothing,just return");
		}
		
	}
	
	/**
	 * Stops the timer and clears the field, so no further runs are scheduled; a run already under
	 * way still finishes.
	 */
	public void cancelTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Submits the job only when no other sensor on the host is updating. Otherwise it shows which
	 * sensor is updating and leaves updateJobSubmitted false, so the next refresh checks again.
	 */
	private void submitJobIfNoJobsCurrentlyRunning() {
		trace.debug("checking for another update job running on sensor's host");
		String otherSensor = checkForRunningUpdateJobOnSameMachine();
		trace.debug("xpuDefinitions = " + xpuDefinitions);
		// Definitions are loaded here if the prompts did not already do so; a load error shuts
		// down, which the check below catches.
		if (xpuDefinitions == null) {
			xpuDefinitions = getXpuDefinitions();
		}
		trace.debug("xpuDefinitions after get = " + xpuDefinitions);
		if (shutdown) {
			return;
		}

		if (otherSensor == null) {
			trace.debug("no update job currently running on sensor host, submitting our job");
			submitXpuUpdateJob();
			updateJobSubmitted = true;
			monitorJobStatusPanel
					.setOverallStatus(i18n
							.getI18n("MonitorJobStatusController.MonitorJobStatus.jobSubmitted"));
		} else {
			trace.debug("There is already an update job running for sensor '"
					+ otherSensor
					+ "', must wait for that job to complete before submitting current one");

			String waitingFor = MessageFormat
					.format(i18n
							.getI18n("MonitorJobStatusController.MonitorJobStatus.waitingForUpdate"),
							otherSensor);

			monitorJobStatusPanel.setOverallStatus(waitingFor);
			String sameMachineMessage = MessageFormat
					.format(i18n
							.getI18n("MonitorJobStatusController.MonitorJobStatus.sameMachine"),
							otherSensor);
			monitorJobStatusPanel.setStatusText(sameMachineMessage);
		}
	}

	/**
	 * Ends monitoring. The timer is cancelled first, so no further poll overwrites the final
	 * display; then both bars go to 100 and the final message is shown.
	 */
	private void handleXpuFinishedProcessing(XpuStatus xpuStatus) {
		cancelTimer();
		trace.debug("XpuStatus indicates update has finished processing");
		if (xpuStatus.getStatusCode() == XpuStatus.STATUS_FAILED) {
			trace.debug("... and it failed");
			xpuFailedFlag = true;
		}
		trace.debug("terminating job status refresh task");
		monitorJobStatusPanel.setCurrentProgressBarIndeterminate(false);
		monitorJobStatusPanel.setCurrentProgressBarValue(100);
		monitorJobStatusPanel.setOverallProgressBarValue(100);
		monitorJobStatusPanel.setOverallStatus(xpuStatus.getOverallStatus());
		updateCompleted = true;
		trace
				.debug("cleaning up -- existingJob flag = " + existingJob
						+ ", xpuFailedFlag = " + xpuFailedFlag);
	}

	/**
	 * Returns true when monitoring has been stopped because of a null status. Before the first
	 * real status arrives, a null is tolerated and polling continues.
	 */
	private boolean checkForUnexpectedNullXpuStatus(XpuStatus xpuStatus) {
		if (xpuStatus == null) {
			trace
					.debug("XpuStatus returned from sensor controller is null  -- this normally indicates update required app server restart and we need to disconnect");
			if (!initialStatusReceived) {
				trace
						.debug("null status returned from sensor controller, but haven't received initial status yet so that's OK, continue monitoring");
				return false;
			} else {
				trace
						.debug("Determining whether we are expecting null status return (as when app server must be restarted) for this sensor type");
				cancelTimer();
				monitorJobStatusPanel
						.setCurrentProgressBarIndeterminate(false);
				monitorJobStatusPanel
						.setOverallStatus(i18n
								.getI18n("MonitorJobStatusController.MonitorJobStatus.unexpectedUpdateStatusDetails"));
				return true;
			}
		} else {
			return false;
		}

	}

	/**
	 * Detects the synthetic reconnecting status. While it lasts, the cancel button and window
	 * closing are disabled, and in disconnect mode the console is disconnected and the dialog's
	 * focus listeners are removed. Once a normal status returns, closing disposes the dialog
	 * again.
	 */
	private boolean isAttemptingReconnectToSensorController(XpuStatus xpuStatus) {
		trace
				.debug("isAttemptingReconnectToSensorController -- xpuStatus = "
						+ xpuStatus);
		boolean bReconnecting = xpuStatus.getStatusCode() == XpuStatus.STATUS_RECONNECTING;
		trace.debug("bReconnecting = " + bReconnecting);
		if (bReconnecting) {
			updateCompleted = false;
		}

		// don't allow them to cancel the update while the connection errors
		// are taking place
		monitorJobStatusPanel.setCancelButtonEnabled(!bReconnecting);

		if (consoleDisconnectRequired() && bReconnecting) {

			trace.debug("disconnect console");
			disconnectConsole();
			getMainFrame().requestFocus();
			FocusListener listeners[] = getMainFrame().getFocusListeners();
			for (int i = 0; i < listeners.length; i++) {
				getMainFrame().removeFocusListener(listeners[i]);
			}
		}
		if (bReconnecting) {
			getMainFrame().setDefaultCloseOperation(
					WindowConstants.DO_NOTHING_ON_CLOSE);
		} else {
			getMainFrame().setDefaultCloseOperation(
					WindowConstants.DISPOSE_ON_CLOSE);
		}
		return bReconnecting;
	}

	/**
	 * Rewrites the status text from the step list and sets the overall bar from the reported
	 * percentage. Returns null, which ends this refresh, when the status has no step list.
	 */
	private Vector updateStatusText(XpuStatus xpuStatus,
	boolean attemptingReconnectToSensorController) {

		Vector/*<XpuStatus>*/statusVector = xpuStatus.getStatusList();
		if (statusVector == null) {
			return null;
		}

		monitorJobStatusPanel.setCurrentProgressBarIndeterminate(attemptingReconnectToSensorController);
		monitorJobStatusPanel
				.setOverallProgressBarValue(xpuStatus.getPercentageCompleted());

		monitorJobStatusPanel.setStatusText(""); // reset status text before
		// adding to it
			
		for (Iterator iter = statusVector.iterator(); iter.hasNext();) {
			XpuStatus status = (XpuStatus) iter.next();

			monitorJobStatusPanel.appendStatusText(status.getStatusString());
		}
		return statusVector;
	}

	/**
	 * While reconnecting, the overall bar is held at 75 to match the countdown status; otherwise
	 * it shows the step-based value from ProgressContainer.
	 */
	private void updateOverallProgressBar(ProgressContainer progress,
			boolean attemptingReconnectToSensorController) {
		if(attemptingReconnectToSensorController) {
			monitorJobStatusPanel.setOverallProgressBarValue(75);
		} else 
		{
			monitorJobStatusPanel.setOverallProgressBarValue(progress.overallProgress);
		}
		monitorJobStatusPanel
				.setCurrentProgressBarValue(progress.currentProgress);
		trace.debug("setting overall progress to " + progress.overallProgress
				+ ", current progress = " + progress.currentProgress);
	}

	/**
	 * Strips the directory part for display after either separator: a/b/file.bin gives file.bin
	 * and C:\x\y.bin gives y.bin. A separator at index 0 is left in place, so /file.bin stays
	 * unchanged.
	 */
	private String getBaseFileNameForUpload(XpuStatus xpuStatus) {
		String fullFilename = xpuStatus.getRequestedFile();
		String baseFilename = fullFilename;
		int idx = baseFilename.lastIndexOf('/');
		if (idx > 0) {
			baseFilename = baseFilename.substring(idx + 1);
		}
		idx = baseFilename.lastIndexOf('\\');
		if (idx > 0) {
			baseFilename = baseFilename.substring(idx + 1);
		}
		return baseFilename;
	}

	/**
	 * Uploads the chosen file, then blocks this thread, polling once a second, until the service
	 * leaves STATUS_UPLOADING_FILE. The overall bar is first advanced by one step's chunk.
	 */
	private void uploadFileFromUserToSensorController(File uploadFile,
			XpuStatus xpuStatus, ProgressContainer progress, String baseFilename) {
		monitorJobStatusPanel
				.setOverallProgressBarValue(progress.overallProgress
						+ progress.chunkSize);
		monitorJobStatusPanel.setCurrentProgressBarIndeterminate(true);
		monitorJobStatusPanel.setOverallStatus(i18n
				.getI18n("MonitorJobStatusController.MonitorJobStatus.Uploading")
				+ " " + baseFilename);
		trace.debug("uploading file '" + uploadFile
				+ "' to sensor controller");
		// The service receives the full requested name; the base name is only for display.
		uploadFile(uploadFile, xpuStatus.getRequestedFile());
		trace.debug("finished uploading file");
		// Cleared before the wait, so refreshes resume normally once this one returns.
		waitingForUser = false;
		trace
				.debug("Waiting for sensor controller update status to change from 'UPLOADING_FILE'");
		while (getXpuStatus().getStatusCode() == XpuStatus.STATUS_UPLOADING_FILE) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				// do nothing
			}
		}
		monitorJobStatusPanel.setCurrentProgressBarIndeterminate(false);
		trace.debug("file upload completed ...");
	}

	/**
	 * One poll: submit the job if that has not happened yet, otherwise read the status and update
	 * the panel. The reconnect check runs before the text is rebuilt. Post-install messages are
	 * handled before the termination check, and a terminated status ends monitoring before the
	 * progress bars are recomputed.
	 */
	private void refreshXpuStatus() {
		trace.debug("refresh task iterating, updateJobSubmitted = "
				+ updateJobSubmitted);
		if (!updateJobSubmitted) {
			submitJobIfNoJobsCurrentlyRunning();
			return;
		}

		if (waitingForUser) {
			trace.debug("Waiting for user to upload file ///");
			return;
		}

		XpuStatus xpuStatus = getXpuStatus();

		if (checkForUnexpectedNullXpuStatus(xpuStatus)) {
			return;
		}
		boolean attemptingReconnectToSensorController = isAttemptingReconnectToSensorController(xpuStatus);
		// Set after the null check, so only a real status counts as the first one.
		initialStatusReceived = true;
		if (updateStatusText(xpuStatus,
				attemptingReconnectToSensorController) == null) {
			return;
		}

		trace.debug(" xpuStatus: " + xpuStatus);
		trace.debug(" xpuStatus.isTerminated = : " + xpuStatus.isTerminated());
		trace.debug(" xpuStatus.isWaiting = : " + xpuStatus.isWaiting());
		
		// Pending post-install messages are shown on every poll for as long as the status reports
		// waiting.
		if (xpuStatus.isWaiting()) {
			showPostInstallMessages();
		}
		
		if (xpuStatus.isTerminated()) {
			handleXpuFinishedProcessing(xpuStatus);
			return;
		}

		trace.debug("Setting overall status to "
				+ xpuStatus.getOverallStatus());

		monitorJobStatusPanel.setOverallStatus(xpuStatus.getOverallStatus());

		ProgressContainer progress = new ProgressContainer(xpuStatus);

		updateOverallProgressBar(progress,
				attemptingReconnectToSensorController);
		switch (xpuStatus.getStatusCode()) {
		case XpuStatus.STATUS_WAITING_FOR_FILE: {
			trace
					.debug("sensor controller needs user to upload file ...");
			// Set before the file chooser opens, so refreshes return at once while the user
			// decides.
			waitingForUser = true;
			String baseFilename = getBaseFileNameForUpload(xpuStatus);
			File uploadFile;
			// A cancelled chooser cancels the job on the service and returns; the next poll picks
			// up the resulting status.
			if ((uploadFile = getUploadFile(baseFilename)) == null) {
				return;
			}
			uploadFileFromUserToSensorController(uploadFile, xpuStatus,
					progress, baseFilename);
			break;
		}
		case XpuStatus.STATUS_INSTALLING_XPU:
			trace
					.debug("status = installing XPU, setting current progress bar to indeterminate");
			// Installing reports no measurable progress, so the current bar becomes indeterminate.
			monitorJobStatusPanel.setCurrentProgressBarIndeterminate(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the user for the file the service requested, titling the chooser with its base name. On
	 * anything but approval, the job is cancelled with a localized reason and null is returned.
	 */
	private File getUploadFile(String baseFilename) {
		monitorJobStatusPanel.setFileChooserTitle(MessageFormat
				.format(
						i18n
								.getI18n("MonitorJobStatusController.MonitorJobStatus.FileChooserTitle"),
						baseFilename));

		int result = monitorJobStatusPanel.showFileChooserDialog();
		if (result != JFileChooser.APPROVE_OPTION) {
			trace.debug("user aborted file upload");
			
			monitorJobStatusPanel.setOverallStatus(i18n
							.getI18n("MonitorJobStatusController.MonitorJobStatus.AbortingUpload"));
			waitingForUser = false;
			monitorJobStatusPanel.setCurrentProgressBarIndeterminate(false);
			cancelActiveUpdateJob(i18n
					.getI18n("MonitorJobStatusController.MonitorJobStatus.UserAbortedUpload"));
			return null;
		}
		return monitorJobStatusPanel.getFileChooserSelectedFile();
	}

	/**
	 * Turns step counts into bar values. totalSteps adds one to the reported count, and each step
	 * gets 100 / totalSteps percent of the overall bar, rounded down.
	 */
	static class ProgressContainer {
		public final int totalSteps;

		public final int currentStep;

		public final int overallProgress;

		public final int currentProgress;

		public final int chunkSize;

		public ProgressContainer(XpuStatus xpuStatus) {
			totalSteps = xpuStatus.getTotalSteps() + 1;
			currentStep = xpuStatus.getCurrentStep();
			currentProgress = xpuStatus.getCurrentPercentage();
			// Example: 3 reported steps give totalSteps 4 and chunkSize 25; at step 2 with 40
			// percent done, overall = 2 * 25 + 40 * 25 / 100 = 60. With 5 reported steps, 100 / 6
			// rounds down to 16.
			if (totalSteps > 0) { // avoid div by zero
				chunkSize = 100 / totalSteps;
				overallProgress = currentStep * chunkSize + currentProgress
						* chunkSize / 100;
			} else {
				// A reported count of -1 or less leaves both values at 0.
				overallProgress = 0;
				chunkSize = 0;
			}
		}
	}

}
