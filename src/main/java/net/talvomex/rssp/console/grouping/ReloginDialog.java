/*
 * Shows a modal dialog that asks the user for their password again after an inactivity lockout,
 * with server, port and user already filled from the SiteMemento and locked. The constructor
 * builds on setupDialog, which lays out the panels and creates the input fields that
 * populateFields then fills. Pressing OK or Enter runs the RMI login through foxtrot's Worker. On
 * success the lockout pane is removed and the inactivity timer restarts. Cancel, a missing site or
 * an unexpected error disconnects the site and shuts the console down.
 */
package net.talvomex.rssp.console.grouping;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.ConnectException;
import java.net.IDN;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.UnknownHostException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import net.talvomex.gui.JSpinnerWithNumberEditor;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.SelectContentsFocusAdapter;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.LockoutGlassPanel;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServerConfigBroker;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.TwoFactorUserRetrievalStrategy;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.security.client.PasswordAuthenticator;
import net.talvomex.rssp.security.trust.FirstTimeTrustManager;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

public class ReloginDialog  extends LoginDialog {
	private AppContext context;
	private LockoutGlassPanel lockoutPane;
	private SiteMemento siteMemento;
	protected JPanel loginPanel;
	/**
	 * Width, in text columns, of the server, user and password fields.
	 */
	private static final int fieldWidth = 20;

	Logger logger = Logger.getLogger(ReloginDialog.class);

	/**
	 * Constructs a simple login dialog window.
	 */
	public ReloginDialog(AppContext context, SiteMemento siteMemento, LockoutGlassPanel lockoutPane) {
		super(context);

		this.context = context;
		this.siteMemento = siteMemento;
		this.lockoutPane = lockoutPane;

		// The fields filled here are created only in createLoginPanel, reached from setupDialog,
		// so they must exist before this call. A null memento shuts the console down instead.
		populateFields(siteMemento);
	}

	@Override
	protected void setupDialog() {
		List<Action> rightButtonList = new ArrayList<Action>();
		List<Action> leftButtonList = Collections.emptyList();
		// Must be created before buildPanels, because createLoginPanel stores the user and
		// password fields in it.
		fieldTable = new Hashtable<>(5);

		loginPanel = buildPanels();
		dialog = StandardDialog.createStandardDialog(mainWindow, loginPanel);

		Action okAction = new AbstractAction(I18nCommon.OK.getString()) {
			public void actionPerformed(ActionEvent e) {
				// The lockout is lifted only when the login task finished without throwing. On
				// failure the dialog stays open and the password field is selected again.
				if (doLogin()) {
					//Remove the lockout
					lockoutPane.deactivate();
					dialog.setVisible(false);
					dialog.dispose();
					//Restart the inactive timer.
					context.resetInactivityTimer();

				}
			}
		};

		okAction.putValue("nameKey", "ok");
		// Bound on the login panel for the whole focused window, so Enter submits from any field
		// without a default button.
		addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok", okAction);

		Action cancelAction = new AbstractAction(I18nCommon.CANCEL.getString()) {
			public void actionPerformed(ActionEvent e) {
				doCancelAction();
			}
		};

		cancelAction.putValue("nameKey", "cancel");

		rightButtonList.add(okAction);
		rightButtonList.add(cancelAction);

		dialog.setButtons(leftButtonList, rightButtonList);
		// Closing the window by its frame does nothing, so the user must choose OK or Cancel and
		// cannot get past the lockout otherwise.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setTitle(I18n.getInstance().getI18n("iss.login.Title"));
		dialog.setModal(true);
		dialog.setResizable(false);
	}

	private void doCancelAction() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Cancelling is not a way back to the locked console: it disconnects the remembered site
		// from the active tab and then shuts the whole application down.
		context.disconnect(siteMemento, context.getLastActiveWindowController().getActiveTabContext());
		lockoutPane.removeAll();
		context.shutdown();
	}


	private void addDialogAction(KeyStroke keyStroke, String actionKey, Action okAction) {
		// WHEN_IN_FOCUSED_WINDOW makes the key work while any child of the dialog has focus. The
		// parameter name notwithstanding, any action can be bound this way.
		InputMap map = loginPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		map.put(keyStroke, actionKey);
		loginPanel.getActionMap().put(actionKey, okAction);
	}

	protected JPanel buildPanels() {
		 JPanel outerPanel = new JPanel(); 
		 BoxLayout outerLayout = new BoxLayout(outerPanel, BoxLayout.LINE_AXIS);
		  outerPanel.setLayout(outerLayout);

		progress = new LoginProgressPanel();

		  JLabel logonLabel = new JLabel(I18n.getInstance().getI18n("iss.login.Title"));
		  logonLabel.setForeground(new Color(0x003366));
		  Font font = logonLabel.getFont();
		  logonLabel.setFont(font.deriveFont(Font.BOLD, 12.0f));
		  
		  MultiLineLabel prompt = new MultiLineLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.InactivityLockoutAction.message"));
		  
		  JPanel loginForm = createLoginPanel();

		  // One column between two 6dlu margins. The leading column offset below makes each append
		  // land in that middle column.
		  FormLayout layout = new FormLayout("6dlu, pref:grow, 6dlu",
		  "12dlu, pref, pref, pref, 6dlu, pref, pref, pref");

		  DefaultFormBuilder builder = new DefaultFormBuilder(layout);               

		  builder.setDefaultDialogBorder();
		  builder.setLeadingColumnOffset(1);
		  builder.appendGlueRow();
		  builder.nextLine();
		  builder.append(logonLabel);
		  builder.nextLine();
		  builder.nextLine();
		  
		  builder.append(prompt);
		  builder.nextLine();
		  builder.nextLine();
		  
		  builder.append(loginForm);
		  builder.nextLine();
		  builder.appendGlueRow();
		  
		  //No bottom margin.
		  Border outerBorder = BorderFactory.createEmptyBorder(5, 3, 0, 3);
		  outerPanel.setBorder( BorderFactory.createCompoundBorder(outerBorder, new ShadowBorder()));

		//Keep the progress panel from growing wider than its preferred width.
		JPanel progressPanel =  progress.getPanel();
		// A height of 1000 lets the horizontal BoxLayout stretch the panel to the form's height
		// while its width stays fixed.
		progressPanel.setMaximumSize(new Dimension(progressPanel.getPreferredSize().width, 1000));
		
		outerPanel.add(progressPanel);
		outerPanel.add(builder.getPanel());
		  
		return outerPanel;
	}

	private JPanel createLoginPanel() {
		serverField = new JTextField(fieldWidth);
		serverField.setEditable(true);

		// The spinner starts at 3999 and allows 0 to 65535, the full TCP port range, in steps of
		// 1. populateFields then replaces the value with the remembered port.
		Integer value = 3999;
		Integer min = 0;
		Integer max = 65535;
		Integer step = 1;
		
		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, step);	
		portField = new JSpinnerWithNumberEditor(model,2);
		  
		userField = new JTextField(fieldWidth);
		// Keys 0 and 1 give the order of the user and password fields in fieldTable.
		fieldTable.put(0, userField);
		
		passwordField = new JPasswordField(fieldWidth);
		passwordField.addFocusListener(new SelectContentsFocusAdapter());
		passwordField.requestFocusInWindow();
		fieldTable.put(1, passwordField);

		return layoutLogonPanel();
	}

	private JPanel layoutLogonPanel() {
		FormLayout layout = new FormLayout(
		"5dlu, right:pref, 3dlu, pref, 5dlu",
		"6dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 6dlu");

		PanelBuilder builder = new PanelBuilder(layout);

		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		builder.addLabel(I18n.getInstance().getI18n("iss.login.Server.TagName"), cc.xy(2, 2));
		builder.addLabel(I18n.getInstance().getI18n("iss.login.Port.TagName"), cc.xy(2, 4));
		builder.addLabel(I18n.getInstance().getI18n("iss.login.User.TagName"), cc.xy(2, 6));
		builder.addLabel(I18n.getInstance().getI18n("iss.login.Password.TagName"), cc.xy(2, 8));

		builder.add(serverField, cc.xy(4, 2));
		builder.add(portField, cc.xy(4, 4));
		builder.add(userField, cc.xy(4, 6));
		builder.add(passwordField, cc.xy(4, 8));
		builder.getPanel().setBorder(BorderFactory.createEtchedBorder());

		return builder.getPanel();
	}

	
	private boolean doLogin() {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Worker.post runs the task off the event thread while still dispatching events,
			// blocks until it ends and rethrows any exception the task threw. That exception lands
			// in the catch below.
			Worker.post(getTask());
			return true;
		}
		catch (Throwable t) {
			logger.error("Error logging in after Inactivity lockout.", t);
			setCursor(Cursor.getDefaultCursor());
			// Known network and authentication failures are shown as a prompt in the progress
			// panel. Anything else is treated as a program error.
			if (isUserExpectedCondition(t)) {
				onUserError(t);
			}
			else {
				onProgramError(t);
			}
			selectPasswordFieldAndFocus();
		}
		return false;
	}
	
	private Task getTask() {
		return new Task() {
			public Object run() throws Exception {
				// The same socket factory is used first to reach the bootstrap registry and then
				// for the login connection. Its trust manager is tied to the remembered site and
				// port.
				SslClientSocketFactory socketFactory = new SslClientSocketFactory(new FirstTimeTrustManager(context, siteMemento.getSite(), siteMemento.getPort()));
				// The site name goes through IDN.toASCII and is resolved to an IP address. A name
				// that cannot be resolved throws java.net.UnknownHostException, which counts as a
				// user error.
				Registry registry = LocateRegistry.getRegistry(InetAddress.getByName(IDN.toASCII(siteMemento.getSite())).getHostAddress(),  siteMemento.getPort(), socketFactory);
								
				// The bootstrap registry at the remembered port only supplies the server
				// configuration. An unbound name gives NotBoundException.
				ServerConfigBroker serverConfigBroker = (ServerConfigBroker)registry.lookup("ServerConfig");
				ServerConfig serverConfig = serverConfigBroker.getServerConfig();		

				LoginRetrievalStrategy loginRetrievalStrategy = new TwoFactorUserRetrievalStrategy(0, getFields(), context);
				ConsoleRemoteManager remoteManager =  new ConsoleRemoteManager(new PasswordAuthenticator(loginRetrievalStrategy));
				// The login itself uses the SSL registry port taken from that configuration, not
				// the port shown in the dialog.
				remoteManager.setRemoteHost(siteMemento.getSite(), serverConfig.getSSLRegistryPort(), socketFactory);
				remoteManager.login();

				// The cursor is reset here only on success. The catch in doLogin resets it after a
				// failure.
				setCursor(Cursor.getDefaultCursor());
				return new Object();
			}
		};
	}

	 private void populateFields(SiteMemento siteMemento){
		 if (siteMemento != null) {
			serverField.setText(siteMemento.getSite());
			portField.setValue(siteMemento.getPort());
			userField.setText(siteMemento.getUsername());
			serverField.setEnabled(false);
			portField.setEnabled(false);
			userField.setEnabled(false);
			// Only the password stays editable. The site, port and user come from the session that
			// was locked.
			passwordField.setEnabled(true);
		 }
		 else {
			 logger.error("Unable to get the logged in site; Shutting down console");
			 context.shutdown();
		 }
	 }
	 
		/**
		 * @see net.talvomex.rssp.console.grouping.LoginDialog#getAuthConfigID()
		 */
		public int getAuthConfigID() {
			return 0;
		}
	 
		/**
		 * Both the java.net and java.rmi forms of ConnectException and UnknownHostException are
		 * listed, because those pairs are separate classes.
		 */
		private boolean isUserExpectedCondition(Throwable t) {
			return
			(t instanceof AuthenticationException) ||
			(t instanceof NoRootGroupAccessException) ||
			(t instanceof HttpException) ||
			(t instanceof ConnectException) ||
			(t instanceof java.rmi.ConnectException) ||
			(t instanceof NotBoundException) ||
			(t instanceof UnknownHostException) ||
			(t instanceof java.net.UnknownHostException);
		}
		
		private void onUserError(Throwable ex) {
			logger.error(ex.getMessage(), ex);
			progress.setPrompt(provideCustomMessage(ex));
		}

		
		private String provideCustomMessage(Throwable t) {
			// The java.net.ConnectException check comes first and has its own message. RMI
			// connection failures and an unbound registry name share a message.
			// AuthenticationException and NoRootGroupAccessException fall through to their own
			// message text.
			if (t instanceof ConnectException) {
				return I18n.getInstance().getI18n("LoginAction.ConnectException.Message");
			}
			else if ((t instanceof java.rmi.ConnectException) || (t instanceof NotBoundException))	 {
				return I18n.getInstance().getI18n("ConsoleRemoteManager.ConnectException");
			} 
			else if (t instanceof HttpException) {
				return I18n.getInstance().getI18n("LoginAction.HttpException.Message");	
			}
			else if ((t instanceof UnknownHostException) || (t instanceof java.net.UnknownHostException))	 {
				return I18n.getInstance().getI18n("TreeController.unknown.Site");
			} 
			else {
				return t.getMessage();
			}
		}
		

	private void onProgramError(Throwable ex) {
		logger.fatal(ex.getMessage(), ex);
		// The cancel path (disconnect and shutdown) runs only when getSiteMemento() gives a site.
		// Otherwise the error is only logged and the dialog stays open.
		SiteMemento site = this.getSiteMemento();
		if (site != null) {
			doCancelAction();
		}
	}
}
