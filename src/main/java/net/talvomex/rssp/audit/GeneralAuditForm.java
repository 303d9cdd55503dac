/*
 * Presents twelve checkboxes that switch individual general audit events on or off, and keeps them
 * in step with a ConfigBundle. The constructor first builds and lays out the boxes. It then lets
 * the superclass set itself up, copies each stored flag into its box, and only after that
 * registers this form as the action listener of every box. loadFromConfiguration reads each flag
 * as a boolean string stored under an AuditConstant path. saveToConfiguration writes the current
 * selections back under those same paths as "true" or "false".
 */
package net.talvomex.rssp.audit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Audit configuration related to general events
 */
public class GeneralAuditForm extends AuditConfigurationForm implements ActionListener {
	/**
	 * One checkbox per audit event. Each is created in init, filled in loadFromConfiguration, read
	 * in saveToConfiguration and wired in settingsInitialize, so adding or removing an event means
	 * changing all four places.
	 */
	private JCheckBox start;
	private JCheckBox stop;
	private JCheckBox login;
	private JCheckBox logout;
	private JCheckBox weblogin;
	private JCheckBox weblogout;
	private JCheckBox auditsettingsupdate;
	private JCheckBox globalpermissionsupdate;
	private JCheckBox deniedPermissions;
	private JCheckBox autoGroupHosts;
	private JCheckBox manageFailover;
	private JCheckBox deleteUser;

	/**
	 * Source and sink of every audit flag on this page. The form writes into the caller's bundle
	 * object itself, so saved values are visible to whoever passed it in.
	 */
	private ConfigBundle bundle;

	/**
	 * Holds every checkbox and is what getPanel returns. As a field initializer it is assigned
	 * only after the superclass constructor returns, so getPanel would return null if it were
	 * called from inside super(...).
	 */
	JPanel panel = new JPanel();

	/**
	 * Creates this dialog.
	 * 
	 * @param context
	 *            the window
	 * @param aName
	 *            the name to display
	 * @param aIcon
	 *            the icon for this entry in the page list
	 * @param bundle
	 *            configuration properties bundle
	 */
	public GeneralAuditForm(WindowContext context, String aName, Icon aIcon,
			ConfigBundle bundle) {
		// Only the application context is taken from the window context and passed up; the window
		// context itself is not kept.
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;

		// init must run before loadFromConfiguration and settingsInitialize because both
		// dereference the checkbox fields, which stay null until init creates them.
		init();
		initialize();
		loadFromConfiguration();
		// Listeners are attached last, after the stored values are loaded, so the form reacts to
		// user clicks only once the boxes show the saved state.
		settingsInitialize();
	}

	@Override
	protected JPanel getPanel() {
		return panel;
	}

	/**
	 * Creates each checkbox with a localized label and stacks them in one GridBag column, one per
	 * row from 0 to 11. Each row stretches horizontally with weightx 1.0, and only the final row
	 * gets vertical weight, so the boxes stay packed at the top.
	 */
	private void init() {
		// Instantiate the General event checkboxes
		start = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.AppServerStart"));
		stop = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.AppServerStop"));
		login = new JCheckBox(I18n.getInstance().getI18n("audit.general.Login"));
		logout = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.Logout"));
		weblogin = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.webLogin"));
		weblogout = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.webLogout"));
		auditsettingsupdate = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.auditsettingsupdate"));
		globalpermissionsupdate = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.updateGlobalPermissions"));
		autoGroupHosts = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.manageUngrouped"));
		manageFailover = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.manageFailover"));
		// Unlike the other labels, this text comes from a LocalizedMessage resolved against this
		// class rather than from the shared I18n key lookup.
		deleteUser = new JCheckBox(new LocalizedMessage(GeneralAuditForm.class,
				"DeleteUser.text").renderMessage());
		deniedPermissions = new JCheckBox(I18n.getInstance().getI18n(
				"audit.general.deniedPermissions"));
		// Configure layout panels

		panel.setLayout(new GridBagLayout());
		SwingUtils.addUsingConstraints(start, panel, 0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(stop, panel, 0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(login, panel, 0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(logout, panel, 0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(weblogin, panel, 0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(weblogout, panel, 0, 5, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(auditsettingsupdate, panel, 0, 6, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(globalpermissionsupdate, panel, 0, 7, 1,
				1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(autoGroupHosts, panel, 0, 8, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(manageFailover, panel, 0, 9, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		SwingUtils.addUsingConstraints(deleteUser, panel, 0, 10, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		// last row takes the remaining vertical space
		SwingUtils.addUsingConstraints(deniedPermissions, panel, 0, 11, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));

		panel.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Override of AuditConfigurationForm - goes through the list of checkboxes
	 * and loads the configuration values stored in the configuration bundle
	 */
	@Override
	public void loadFromConfiguration() {
		// Each call touches only its own box, so the order of these calls does not matter and need
		// not match the row order of the layout.
		loadProperty(AuditConstant.START, start);
		loadProperty(AuditConstant.STOP, stop);
		loadProperty(AuditConstant.LOGIN, login);
		loadProperty(AuditConstant.LOGOUT, logout);
		loadProperty(AuditConstant.WEB_LOGIN, weblogin);
		loadProperty(AuditConstant.WEB_LOGOUT, weblogout);
		loadProperty(AuditConstant.AUDIT_CONFIG_UPDATE, auditsettingsupdate);
		loadProperty(AuditConstant.GLOBAL_PERMISSION_UPDATE,
				globalpermissionsupdate);
		loadProperty(AuditConstant.MANAGE_UNGROUPED, autoGroupHosts);
		loadProperty(AuditConstant.MANAGE_FAILOVER, manageFailover);
		loadProperty(AuditConstant.DELETE_USER, deleteUser);
		loadProperty(AuditConstant.DENIED_PERMISSIONS, deniedPermissions);

	}

	/**
	 * Sets one checkbox from the bundle value stored at the constant's path.
	 */
	private void loadProperty(AuditConstant constant, JCheckBox comp) {
		// Boolean.parseBoolean yields true only for "true" in any letter case. A missing (null)
		// property, or a value such as "yes" or "1", leaves the box unchecked.
		boolean prompt = Boolean.parseBoolean(bundle
				.getConfigProperty(constant.getPath()));
		comp.setSelected(prompt);
	}

	/**
	 * Override of AuditConfigurationForm - goes through the list of checkboxes
	 * and saves the configuration values into the configuration bundle
	 */
	@Override
	public void saveToConfiguration() {
		// Each flag is stored as Boolean.toString, so it is either "true" or "false". loadProperty
		// parses that back to the same selection, so a save followed by a load restores every box
		// unchanged.
		bundle.setConfigProperty(AuditConstant.START.getPath(),
				Boolean.toString(start.isSelected()));

		bundle.setConfigProperty(AuditConstant.STOP.getPath(),
				Boolean.toString(stop.isSelected()));

		bundle.setConfigProperty(AuditConstant.LOGOUT.getPath(),
				Boolean.toString(logout.isSelected()));

		bundle.setConfigProperty(AuditConstant.LOGIN.getPath(),
				Boolean.toString(login.isSelected()));

		bundle.setConfigProperty(AuditConstant.LOGOUT.getPath(),
				Boolean.toString(logout.isSelected()));

		bundle.setConfigProperty(AuditConstant.WEB_LOGIN.getPath(),
				Boolean.toString(weblogin.isSelected()));

		bundle.setConfigProperty(AuditConstant.WEB_LOGOUT.getPath(),
				Boolean.toString(weblogout.isSelected()));

		bundle.setConfigProperty(AuditConstant.AUDIT_CONFIG_UPDATE.getPath(),
				Boolean.toString(auditsettingsupdate.isSelected()));

		bundle.setConfigProperty(
				AuditConstant.GLOBAL_PERMISSION_UPDATE.getPath(),
				Boolean.toString(globalpermissionsupdate.isSelected()));

		bundle.setConfigProperty(AuditConstant.MANAGE_UNGROUPED.getPath(),
				Boolean.toString(autoGroupHosts.isSelected()));

		bundle.setConfigProperty(AuditConstant.MANAGE_FAILOVER.getPath(),
				Boolean.toString(manageFailover.isSelected()));

		bundle.setConfigProperty(AuditConstant.DELETE_USER.getPath(),
				Boolean.toString(deleteUser.isSelected()));

		bundle.setConfigProperty(AuditConstant.DENIED_PERMISSIONS.getPath(),
				Boolean.toString(deniedPermissions.isSelected()));
	}

	/**
	 * Override of AuditConfigurationForm - sets Action on checkbox element -
	 * when changed propagate the change
	 */
	@Override
	protected void settingsInitialize() {
		// Superclass setup runs before this form adds itself as a listener. actionPerformed is not
		// declared in this class, so each box's events reach the handler inherited from
		// AuditConfigurationForm.
		super.settingsInitialize();
		start.addActionListener(this);
		stop.addActionListener(this);
		login.addActionListener(this);
		logout.addActionListener(this);
		weblogin.addActionListener(this);
		weblogout.addActionListener(this);
		auditsettingsupdate.addActionListener(this);
		globalpermissionsupdate.addActionListener(this);
		autoGroupHosts.addActionListener(this);
		manageFailover.addActionListener(this);
		deleteUser.addActionListener(this);
		deniedPermissions.addActionListener(this);
	}
}
