/*
 * Builds and runs a modal login dialog: a progress panel on the left and, on the right, a title, a
 * prompt, an optional authentication selector and a form of login fields. One constructor serves a
 * first login from a tab's content controller and the other a relogin from the application
 * context; both build the dialog first and then create a LoginDialogController that receives the
 * OK and selector events. When a LoginConfiguration is supplied, showConfig swaps the fixed
 * server/port/user/password form for one built from the configuration's field list. fieldTable
 * maps field ids to the components (and a challenge) that getFields, verify, setFieldsEnabled and
 * setFocus read. show() reopens the dialog until the login succeeds or the user cancels.
 */
package net.talvomex.rssp.console.grouping;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.talvomex.gui.JSpinnerWithNumberEditor;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.SelectContentsFocusAdapter;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ErrorDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.OpenAFileAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.WindowController;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.auth.LoginConfigData;
import net.talvomex.rssp.security.auth.LoginConfiguration;
import net.talvomex.rssp.security.auth.LoginDialogCertificate;
import net.talvomex.rssp.security.auth.plugin.FieldType;
import net.talvomex.rssp.security.auth.plugin.LoginDialogPlugin;

/**
 * Extends InputVerifier so verify can check the whole form at once; it ignores the component it is
 * given.
 */
public class LoginDialog extends InputVerifier {
	protected StandardDialog dialog;
	private SiteMemento siteMemento;
	protected LoginProgressPanel progress;
	private JPanel loginPanel;
	private JPanel loginForm;
	protected JTextField serverField;
	protected JTextField userField;
	protected JSpinner portField;
	protected JPasswordField passwordField;
	private JComboBox authSelector;
	private MultiLineLabel prompt = null;
	private ArrayList<Action> actionList;
	private Action errorDetailAction;

	/**
	 * Column count for every text and password field, not a pixel width.
	 */
	private static final int fieldWidth = 20;
	private boolean shouldCheckForDuplicateSites = false;
	private boolean isLoginSucessful = false;
	/**
	 * Once true, setFieldsEnabled keeps server and port disabled whatever it is asked.
	 * layoutLogonPanel(config), setSiteMemento and refreshAuthSelector set it, and nothing here
	 * sets it back to false.
	 */
	private boolean prePopulatedServerPort = false;
	/**
	 * True only for the AppContext constructor; while set, setFieldsEnabled never enables the
	 * authentication selector.
	 */
	private boolean relogin = false;
	/**
	 * Keys are field ids: 0 for user and 1 for password in the fixed form, the configuration's ids
	 * after showConfig, and -2 for a dialog challenge. Values are Serializable so components and
	 * the challenge fit in one table. Hashtable rejects null values, which is why the challenge is
	 * null-checked before it is stored.
	 */
	protected Hashtable<Integer, Serializable> fieldTable;

	Component mainWindow;	// JWindow on relogin without a window controller
    WindowContext windowContext;
    LoginDialogController loginController;

	/**
	 * setupDialog runs before the controller is created, so the panels, fields and actions already
	 * exist when the controller receives this instance.
	 */
	public LoginDialog(ContentController contentController) {
		actionList = new ArrayList<Action>();
		fieldTable = new Hashtable<Integer, Serializable>(5);
		relogin = false;

		TabContext context = contentController.getContext();
		windowContext = context.getWindowContext();
		mainWindow = context.getMainWindow();
		setupDialog();
	    loginController = new LoginDialogController(contentController, this);

		// Changes the JVM-wide default time zone, which affects every later TimeZone.getDefault
		// caller. When the context has no zone, the current default is set again, so nothing
		// changes.
		TimeZone.setDefault(context.getCurrentTimeZone() != null ? context.getCurrentTimeZone() : TimeZone.getDefault());
	}

	/**
	 * Relogin path. Any exception while taking the first window controller, such as an empty list
	 * or a failed cast, falls back to a new WindowController owned by a bare JWindow. Unlike the
	 * other constructor, this one leaves the default time zone alone.
	 */
	public LoginDialog(AppContext context) {
		actionList = new ArrayList<Action>();
		fieldTable = new Hashtable<Integer, Serializable>(5);
		relogin = true;

		try {
			windowContext = (WindowController) context.getWindowControllers().get(0);
			mainWindow = ((WindowController) context.getWindowControllers().get(0)).getMainWindow();
		} catch (Exception e) {
			windowContext = new WindowController(context);
			mainWindow = new JWindow();
		}
		setupDialog();

	    loginController = new LoginDialogController(context, this);
	}

   	/**
   	 * The OK handler disables every field and action while loginController.okAction runs and
   	 * enables them again when it returns. The error detail action goes in a separate button group
   	 * and stays disabled until enableErrorDetail(true). It is not in actionList, so
   	 * setFieldsEnabled never touches it.
   	 */
   	protected void setupDialog() {
		loginPanel = buildPanels();

		HelpStandardDialog helpAction = new HelpStandardDialog(getClass().getName(),
				windowContext, "LoginDialog");

		dialog = StandardDialog.createStandardDialog(mainWindow, loginPanel);

		Action okAction = new AbstractAction(I18nCommon.OK.getString()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				setFieldsEnabled(false);
				loginController.okAction();
				setFieldsEnabled(true);
			}
		};

		okAction.putValue("nameKey", "ok");
		errorDetailAction = new OpenAFileAction(I18nCommon.DETAILS.getString());
		errorDetailAction.putValue("nameKey", "errorDetail");
		errorDetailAction.setEnabled(false);

		actionList.add(okAction);
		actionList.addAll(dialog.createDefaultActions(2, null, helpAction));

		dialog.setButtons(Arrays.asList((new Action[] { errorDetailAction })), actionList);
		dialog.setTitle(I18n.getInstance().getI18n("iss.login.Title"));
		dialog.setModal(true);
		dialog.setResizable(false);
	}

   	/**
   	 * Setting true also records OK as the dialog's selection, which lets show() end its retry
   	 * loop. Setting false leaves the selection unchanged.
   	 */
   	public void setIsLoginSucessful(boolean b) {
		this.isLoginSucessful = b;

		if (isLoginSucessful)
			dialog.setUserSelection(StandardDialog.OK_OPTION);
	}

	public boolean isLoginSucessful() {
		return isLoginSucessful;
	}

	public void dispose() {
		dialog.dispose();
	}

	/**
	 * Lays out a horizontal box with the progress panel first and the form column second. With the
	 * leading column offset of 1, each append lands in the growing middle column between the two
	 * 6dlu margins.
	 */
	private JPanel buildPanels() {
		JPanel outerPanel = new JPanel();
	    BoxLayout outerLayout = new BoxLayout(outerPanel, BoxLayout.LINE_AXIS);
	    outerPanel.setLayout(outerLayout);

	    progress = new LoginProgressPanel();

    	JLabel logonLabel = new JLabel(I18n.getInstance().getI18n("iss.login.Title"));
		logonLabel.setForeground(new Color(0x003366));
		Font font = logonLabel.getFont();
        logonLabel.setFont(font.deriveFont(Font.BOLD, 12f));
        prompt = new MultiLineLabel("");
        // createLoginPanel must run before authSelector is appended below, because that is where
        // the combo box is created.
        loginForm = createLoginPanel();

        FormLayout layout = new FormLayout(
        		"6dlu, pref:grow, 6dlu",
        		"12dlu, pref, pref, pref, 6dlu, pref, pref, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.setLeadingColumnOffset(1);
        builder.appendGlueRow();

        builder.nextLine();
        builder.append(logonLabel);

        builder.nextLine();
        builder.append(prompt);

        builder.nextLine();
        builder.append(authSelector);

        builder.nextLine();     // Blank line
        // showConfig puts its replacement form at column 2, row 7 of this builder's panel. If rows
        // are added or removed here, that constraint has to move with them.
        builder.nextLine();
        builder.append(loginForm);

        builder.nextLine();
        builder.appendGlueRow();

        Border outerBorder = BorderFactory.createEmptyBorder(5, 3, 0, 3);
		outerPanel.setBorder(BorderFactory.createCompoundBorder(outerBorder, new ShadowBorder()));

        JPanel progressPanel = progress.getPanel();
        // Keeps the progress panel at its preferred width while the box layout may stretch it
        // vertically, up to 1000 pixels.
        progressPanel.setMaximumSize(new Dimension(progressPanel.getPreferredSize().width, 1000));
        outerPanel.add(progressPanel);

		outerPanel.add(builder.getPanel());
		return outerPanel;
	}

	/**
	 * The port spinner starts at 3998 and allows 0 to 65535 in steps of 1. User and password are
	 * registered under keys 0 and 1. The selector stays hidden until refreshAuthSelector finds
	 * more than one configuration, and each selection change sends the new index to
	 * loginController.selectAction.
	 */
	private JPanel createLoginPanel() {
		serverField = new JTextField(fieldWidth);
		serverField.setEditable(true);
		serverField.addFocusListener(new SelectContentsFocusAdapter());

    	Integer value = new Integer(3998);
		Integer min = new Integer(0);
		Integer max = new Integer(65535);
		Integer step = new Integer(1);

		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, step);
		portField = new JSpinnerWithNumberEditor(model, 2);

		userField = new JTextField(fieldWidth);
		userField.addFocusListener(new SelectContentsFocusAdapter());
		fieldTable.put(0, userField);

		passwordField = new JPasswordField(fieldWidth);
		passwordField.addFocusListener(new SelectContentsFocusAdapter());
		fieldTable.put(1, passwordField);

		authSelector = new JComboBox();
		authSelector.setVisible(false);
		authSelector.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loginController.selectAction(authSelector.getSelectedIndex());
			}
        });

		return layoutLogonPanel();
	}

	/**
	 * Fixed four-row grid: right-aligned labels in column 2, fields in column 4, rows 2, 4, 6 and
	 * 8 separated by 5dlu gaps.
	 */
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

        // Initial empty fields
        builder.add(userField, cc.xy(4, 6));
        builder.add(passwordField, cc.xy(4, 8));

        builder.getPanel().setBorder(BorderFactory.createEtchedBorder());
		return builder.getPanel();
	}

	/**
	 * Clearing fieldTable drops the fixed user and password entries; they come back only if the
	 * configuration lists them. The loop runs from -1, so it adds one gap-and-row pair for the
	 * port plus one pair per configured field. For example, two fields give "6dlu, pref, 5dlu,
	 * pref, 5dlu, pref, 5dlu, pref, 6dlu": server, port, then the two fields.
	 */
	private JPanel layoutLogonPanel(LoginConfiguration config) {
		fieldTable.clear();
		serverField.setEnabled(false);		// pre-populated
		portField.setEnabled(false);	//  ''
		prePopulatedServerPort = true;

		Serializable challenge = loginController.getChallengeIfNecessaryOnDialog();

		if (challenge != null)
			fieldTable.put(-2, challenge);

		// Dynamically build rows and columns based on the number of fields in LoginConfigData
		String rowFormat = "6dlu, pref, ";  // Top blank line, server, Glue on gap
		for (int i = -1; i < config.fields.length; i++)
			rowFormat += "5dlu, pref, ";
		rowFormat += "6dlu";

		FormLayout layout = new FormLayout(
				"5dlu, right:pref:grow, 3dlu, pref, 5dlu",
				rowFormat);

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.setLeadingColumnOffset(1);
        builder.appendGlueRow();		// Top blank line

        builder.nextLine();
        builder.append(I18n.getInstance().getI18n("iss.login.Server.TagName"), serverField);
        builder.nextLine();		// Gap

        builder.nextLine();
        builder.append(I18n.getInstance().getI18n("iss.login.Port.TagName"), portField);
        builder.nextLine();		// Gap

        builder.nextLine();
        // Dynamically populate rows in LoginConfigData
        for (int i = 0; i < config.fields.length; i++) {
        	Component field;
        	LoginConfiguration.FieldTuple fieldData = config.fields[i];

        	// A text field at position 0 and a password field at position 1 reuse userField and
        	// passwordField. This keeps getUsername, getPassword, setSiteMemento and setFocus
        	// working on the new form; other positions get fresh components.
        	if (i == 0 && fieldData.type.equalsIgnoreCase(FieldType.text.toString()))
        		field = userField;
        	else if (i == 1 && fieldData.type.equalsIgnoreCase(FieldType.password.toString()))
        		field = passwordField;
        	else if (fieldData.type.equalsIgnoreCase(FieldType.text.toString())) {
        		field = new JTextField(fieldWidth);
        	} else if (fieldData.type.equalsIgnoreCase(FieldType.password.toString())) {
        		field = new JPasswordField(fieldWidth);
        	} else if (fieldData.type.equalsIgnoreCase(FieldType.disabled.toString())) {
        		field = new JTextField(fieldWidth);
           		field.setEnabled(false);
        	} else if (fieldData.type.equalsIgnoreCase(FieldType.certificate.toString())) {
        		field = new LoginDialogCertificate(windowContext, config);
        	} else {
        		// Any other type string is treated as a class name and created with its
        		// no-argument constructor. Any failure falls back to a text field showing the type
        		// string, including a class that is not a Component or, when a challenge exists,
        		// not a LoginDialogPlugin.
        		try {
        			Class clazz = Class.forName(fieldData.type);
        			field = (Component) clazz.newInstance();

        			if (challenge != null)
        				((LoginDialogPlugin) field).setChallenge(challenge);
        		} catch (Exception e) {
        			field = new JTextField(fieldWidth);
        			((JTextField) field).setText(fieldData.type);
        		}
        	}

        	field.addFocusListener(new SelectContentsFocusAdapter());
        	// If two fields share an id, the later one replaces the earlier in fieldTable, so
        	// getFields and verify read only the later one even though both are shown.
        	fieldTable.put(fieldData.id, field);

        	builder.append(getI18nPrompt(fieldData.prompt), field);
        	builder.nextLine();		// Gap
        	builder.nextLine();
        }

        builder.appendGlueRow();
        builder.getPanel().setBorder(BorderFactory.createEtchedBorder());
		return builder.getPanel();
	}

	/**
	 * Replaces the form inside its parent and revalidates it. setFieldsEnabled(true) then enables
	 * the new fields, but server and port stay locked because prePopulatedServerPort is set.
	 * Raising the minimum size to the new preferred size makes room for the added rows.
	 */
	public void showConfig(LoginConfiguration config) {
        CellConstraints cc = new CellConstraints();
        Container parent = loginForm.getParent();
        parent.remove(loginForm);
        loginForm = layoutLogonPanel(config);
        parent.add(loginForm, cc.xy(2, 7, CellConstraints.FILL, CellConstraints.TOP));
        parent.validate();

        progress.setPrompt(config.message);
        setFieldsEnabled(true);

        dialog.setMinimumSize(dialog.getPreferredSize());
        dialog.validate();
        dialog.repaint();
        setFocus();
	}

	/**
	 * Without a stored memento, a new one is built from the current fields on every call. Once one
	 * is stored, that same object is returned even if the fields have been edited since.
	 */
	public SiteMemento getSiteMemento() {
		if (siteMemento == null)
			return new SiteMemento(getServer(), getUsername(), getPort());
		else
			return siteMemento;
	}

	public void setSiteMemento(SiteMemento siteMemento) {
		this.siteMemento = siteMemento;
		serverField.setText(siteMemento.getSite());
		userField.setText(siteMemento.getUsername());
		portField.setValue(siteMemento.getPort());
		prePopulatedServerPort = true;

        // The memento reaches the controller only while no login has succeeded.
        if (!isLoginSucessful())
        	loginController.setSiteMemento(siteMemento);

		setFieldsEnabled(true);
	}

	public void refreshAuthSelector(LoginConfigData configData) {
		authSelector.removeAllItems();

		for (LoginConfiguration config : configData.configs)
			authSelector.addItem(config.name);

		// Items are added in configuration order, so a selector index matches the configuration's
		// position in configs.
		authSelector.setVisible(configData.configs.length > 1);
		prePopulatedServerPort = true;
	}

	/**
	 * Only indexes from 1 to itemCount - 1 are applied; 0 and out-of-range values are ignored. A
	 * selection that actually changes fires the listener, which calls
	 * loginController.selectAction.
	 */
	public void setAuthSelector(int i) {
		if (i > 0 &&  i < authSelector.getItemCount())
			authSelector.setSelectedIndex(i);
	}

	public String getServer() {
		return serverField.getText().trim();
	}

	public void setPrompt(String msg) {
		progress.setPrompt(msg);
	}

	/**
	 * SpinnerNumberModel normally yields an Integer, and a Long is narrowed with intValue. Any
	 * other value gives null, which verifyServer reports as missing data.
	 */
	public Integer getPort() {
		Integer port;

		if (portField.getValue() instanceof Integer)
			port = (Integer) portField.getValue();
		else if (portField.getValue() instanceof Long)
			port = new Integer(((Long) portField.getValue()).intValue());
		else
			port = null;

		return port;
	}

	/**
	 * Returns "" when key 0 does not hold a text field, for example when a configuration gives id
	 * 0 to a plugin or leaves it out.
	 */
	public String getUsername() {
		// Get user from login form
		if (fieldTable.get(0) instanceof JTextField)
			return userField.getText().trim();
		else
			return "";
	}

	/**
	 * Reads passwordField even if the current configuration form does not contain it.
	 */
	public char[] getPassword() {
		return passwordField.getPassword();
	}

	public int getAuthConfigID() {
		return loginController.getConfigID();
	}

	/**
	 * The challenge goes into the result under -1, apart from the -2 key used inside fieldTable.
	 * Passwords must be checked before plain text, because JPasswordField extends JTextField, so
	 * passwords are sent as char arrays. A plugin that throws gets an error dialog and is left out
	 * of the result. Entries of none of the three types are skipped.
	 */
	public Hashtable<Integer, Serializable> getFields() {
		Hashtable<Integer, Serializable> fields = new Hashtable<Integer, Serializable>(fieldTable.size());
		Serializable challenge = loginController.getChallengeIfNecessaryOnSubmit(getUsername());

		if (challenge != null)
			fields.put(-1, challenge);

		for (Map.Entry<Integer, Serializable> field : fieldTable.entrySet()) {
			if (field.getValue() instanceof LoginDialogPlugin) {
				Serializable pluginData = null;

				try {
					pluginData = ((LoginDialogPlugin) field.getValue()).getSerializableInput(challenge);
				} catch (Exception e) {
					ErrorDialog.showError(dialog, I18n.getInstance().getI18n("iss.login.fail.title"), e.getMessage(), e, null);
				}

				if (pluginData != null)
					fields.put(field.getKey(), pluginData);
			} else if (field.getValue() instanceof JPasswordField)
				fields.put(field.getKey(), ((JPasswordField) field.getValue()).getPassword());
			else if (field.getValue() instanceof JTextField)
				fields.put(field.getKey(), ((JTextField) field.getValue()).getText());
		}

		return fields;
	}

	public void setCheckForDuplicateSites(boolean shouldCheckForDuplicateSites) {
		this.shouldCheckForDuplicateSites = shouldCheckForDuplicateSites;
	}

	public boolean getCheckForDuplicateSites() {
		return shouldCheckForDuplicateSites;
	}

	@Override
	public boolean verify(JComponent input) {
		boolean valid = true;

		if (!verifyServer())
			return false;

		for (Map.Entry<Integer, Serializable> entry : fieldTable.entrySet()) {
			if (entry.getValue() instanceof JPasswordField) {
				if (((JPasswordField) entry.getValue()).getPassword().length == 0)
					valid = false;
			} else if (entry.getValue() instanceof JTextField) {
				if (((JTextField) entry.getValue()).getText().length() == 0)
					valid = false;
			} else if (entry.getValue() instanceof LoginDialogPlugin)
				valid = ((LoginDialogPlugin) entry.getValue()).verify();

			if (!valid) {
				setPrompt(I18n.getInstance().getI18n("iss.login.MissingData"));
				return false;
			}
		}

		return true;
	}

	/**
	 * The server text is trimmed, so an entry of only spaces counts as missing.
	 */
	public boolean verifyServer() {
		if (getServer().length() == 0 || getPort() == null) {
			setPrompt(I18n.getInstance().getI18n("iss.login.MissingData"));
			return false;
		}

		return true;
	}

	public void selectPasswordFieldAndFocus() {
		passwordField.selectAll();
		passwordField.requestFocusInWindow();
	}

	public void disableButtons() {
		setFieldsEnabled(false);
	}

	protected void setFieldsEnabled(boolean enabled) {
		serverField.setEnabled(!prePopulatedServerPort && enabled);
		portField.setEnabled(!prePopulatedServerPort && enabled);

		for (Serializable s : fieldTable.values())
			if (s instanceof Component)
				((Component) s).setEnabled(enabled);

		authSelector.setEnabled(!relogin && enabled);
		// Set on its own because passwordField may not be in fieldTable once a configuration form
		// is showing.
		passwordField.setEnabled(enabled);

		for (Action action : actionList)
			action.setEnabled(enabled);
	}

	protected void setVisible(boolean visible) {
		dialog.setVisible(visible);
	}

	public void setOkAction() {
		dialog.setUserSelection(StandardDialog.OK_OPTION);
	}

	/**
	 * Deferred so it runs on the event thread after the current layout changes. Focus goes to the
	 * server if enabled, else an empty user field, else the password when it is empty or key 2
	 * holds no component, else the component under key 2. Example: server locked, user and
	 * password filled, a plugin under key 2, so the plugin gets focus.
	 */
	private void setFocus() {
		// Focus the first field that still needs input
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Serializable third = fieldTable.get(2);

				if (serverField.isEnabled())
					serverField.requestFocus();
				else if (userField.getText().length() == 0)
					userField.requestFocus();
				else if (passwordField.getPassword().length == 0 || third == null || !(third instanceof Component))
					passwordField.requestFocus();
		        else
		        	((Component) third).requestFocus();
			}
        });
	}

	/**
	 * Any result other than cancel without a successful login reopens the dialog through a
	 * recursive call, so each failed attempt adds a stack frame. Cancel hides the dialog and
	 * returns false.
	 */
	public boolean show() {
		setFocus();
		int userSelected = dialog.showDialog();

		if (userSelected != StandardDialog.CANCEL_OPTION) {
			if (isLoginSucessful())
				return isLoginSucessful();
			else
				return show();
		} else {
			setVisible(false);
			return false;
		}
	}

	/**
	 * The memento is queued on the event dispatch thread, not applied before show() opens the
	 * modal dialog.
	 */
	public boolean show(final SiteMemento siteMemento) {
		if (siteMemento != null) {
			SwingUtilities.invokeLater(new Runnable() {
	    		@Override
				public void run() {
	                setSiteMemento(siteMemento);
	    		}
	    	});
		}

		return show();
	}

	public LoginProgressPanel getProgress() {
		return progress;
	}

	public void setCursor(Cursor cursor) {
		dialog.setCursor(cursor);
	}

	/**
	 * The selectAction runnable is queued before the one in show(siteMemento), so the
	 * configuration is selected before the memento is applied. That memento step ends with
	 * setFieldsEnabled(true), which enables the selector again unless relogin is set, and enables
	 * userField again while it is in fieldTable.
	 */
	public boolean show(SiteMemento siteMemento, final int authConfigID) {
		SwingUtilities.invokeLater(new Runnable() {
    		@Override
			public void run() {
    			loginController.selectAction(authConfigID);
            }
        });

		authSelector.setEnabled(false);
		userField.setEnabled(false);
		setFocus();

		return show(siteMemento);
	}

	/**
	 * The only place the error detail button changes state.
	 */
	public void enableErrorDetail(boolean enabled) {
		errorDetailAction.setEnabled(enabled);
	}

    public AppContext getAppContext() {
        return windowContext.getAppContext();
    }

    /**
     * Only prompts whose first ten characters are "iss.login." are looked up as resource keys, for
     * example "iss.login.Server.TagName". Shorter or other prompts, such as "PIN", are shown as
     * given.
     */
    private String getI18nPrompt(String prompt) {
    	if (prompt.length() < 10)
    		return prompt;
    	else if (prompt.substring(0, 10).equals("iss.login."))
    		return I18n.getInstance().getI18n(prompt);
    	else
    		return prompt;
    }

    /**
     * The dialog is passed as the owner, and the agreement's result is returned unchanged.
     */
    public boolean acknowledgeAgreement(LegalAcknowledgment legalAcknowledgement) {
    	return legalAcknowledgement.acknowledge(dialog);
    }
}
