/*
 * Shows two notification audit events, deletion and email configuration, as check boxes bound to
 * boolean properties of the given ConfigBundle. The constructor steps match the other audit forms:
 * build, initialize, load values from the bundle, then attach listeners. saveToConfiguration
 * writes each box's state back as "true" or "false" under the same path it was read from.
 */
package net.talvomex.rssp.audit;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

public class NotificationAuditForm extends AuditConfigurationForm implements ActionListener{
	
	private JCheckBox delete;
	private JCheckBox configEmail;
	private JPanel panel = new JPanel();
	private ConfigBundle bundle;
	
	/**
	 * init() must run before loadFromConfiguration and settingsInitialize, because both use the
	 * boxes that init() creates.
	 */
	public NotificationAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) {
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;
		init();
		initialize();
		loadFromConfiguration();
		settingsInitialize();
	}

	@Override
	protected JPanel getPanel() {
		return this.panel;
	}

	private void init() {
		this.configEmail = new JCheckBox(I18n.getInstance().getI18n("audit.notification.configEmail"));
		this.delete = new JCheckBox(I18n.getInstance().getI18n("audit.notification.delete"));
		
		// The boxes go in rows 1 and 3, so rows 0 and 2 act only as spacers.
		double size [][] = { 
			    {TableLayout.PREFERRED},      // single column
			    {1.0, TableLayout.PREFERRED, 2.0, TableLayout.PREFERRED }};  // small gaps above each check box
		
		panel.setLayout(new TableLayout(size));
		// TableLayout constraints are given as "column, row".
		panel.add(this.delete, "0, 1");
		panel.add(this.configEmail, "0, 3");
		panel.setBorder(BorderFactory.createEtchedBorder());
		
	}
	
	public void loadFromConfiguration() {
		loadProperty(AuditConstant.NOTIFICATION_DELETE, this.delete);
		loadProperty(AuditConstant.NOTIFICATION_CONFIG_EMAIL, this.configEmail);
	}
	
	/**
	 * Any value other than a case-insensitive "true", including null, leaves the box cleared.
	 */
	private void loadProperty (AuditConstant constant, JCheckBox comp){
		boolean prompt = Boolean.parseBoolean(this.bundle.getConfigProperty(constant.getPath()));
		comp.setSelected(prompt);
	}
	
	public void saveToConfiguration() {
		this.bundle.setConfigProperty(AuditConstant.NOTIFICATION_DELETE.getPath(), Boolean.toString(this.delete.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.NOTIFICATION_CONFIG_EMAIL.getPath(), Boolean.toString(this.configEmail.isSelected()));
	}
	
	/**
	 * Both boxes report to this form after the superclass setup has run.
	 */
	protected void settingsInitialize() {
		super.settingsInitialize();
        this.delete.addActionListener(this);
        this.configEmail.addActionListener(this);
	}
}
