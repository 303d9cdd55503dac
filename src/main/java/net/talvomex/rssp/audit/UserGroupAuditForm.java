/*
 * Shows five check boxes for user group audit events and keeps each one in step with a boolean
 * property in the configuration bundle, keyed by an AuditConstant path. The constructor builds the
 * boxes, lays them out, loads their state from the bundle and then registers the form as their
 * action listener. saveToConfiguration writes the boxes back under the same five paths that
 * loadFromConfiguration reads.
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

public class UserGroupAuditForm  extends AuditConfigurationForm
	implements ActionListener {

	private 	JCheckBox	add;							//Add User Group
	private 	JCheckBox	delete;							// Delete User Group
	private 	JCheckBox	update;							// Modify User Group
	private 	JCheckBox	addMember;						// Add User Group Member
	private 	JCheckBox	deleteMember;					// Delete User Group Member
	private 	ConfigBundle	bundle;
	private 	JPanel					panel;
	
	/**
	 * The order is required: the panel must exist before init lays boxes into it, and bundle and
	 * the boxes must be set before loadFromConfiguration reads into them. Otherwise a
	 * NullPointerException is thrown.
	 */
	public	UserGroupAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) {
		super(context.getAppContext(),aName, aIcon);
		panel	= new JPanel();
		this.bundle	= bundle;
		init();	
		initialize();
		loadFromConfiguration();
		settingsInitialize();
	}
	
	/**
	 * @see net.talvomex.rssp.audit.AuditConfigurationForm#getPanel()
	 */
	protected JPanel getPanel() {
		return panel;
	}
	
	private void init()	{
		add			= new JCheckBox(I18n.getInstance().getI18n("audit.usergroup.addUserGroup"));
		delete		= new JCheckBox(I18n.getInstance().getI18n("audit.usergroup.deleteUserGroup"));
		update		= new JCheckBox(I18n.getInstance().getI18n("audit.usergroup.modifyUserGroup"));
		addMember	= new JCheckBox(I18n.getInstance().getI18n("audit.usergroup.addUserGroupMember"));
		deleteMember= new JCheckBox(I18n.getInstance().getI18n("audit.usergroup.deleteUserGroupMember"));
		
		// Each box sits in column 0 of its own row, 0 to 4. Update is placed in row 1, ahead of
		// delete, so screen order differs from field order.
		panel.setLayout(new GridBagLayout());
		
		SwingUtils.addUsingConstraints(add, 		panel, 0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(update, 		panel, 0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(delete, 		panel, 0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(addMember, 	panel, 0, 3, 1, 1, 1, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		// This last row differs from the others only in the eighth argument, 1 instead of 0.
		SwingUtils.addUsingConstraints(deleteMember, 		panel, 0, 4, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		
		panel.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * @see net.talvomex.rssp.audit.AuditConfigurationForm#loadFromConfiguration()
	 */
	public void loadFromConfiguration() {		
		loadProperty(AuditConstant.USERGROUP_ADD, 	add);
		loadProperty(AuditConstant.USERGROUP_DELETE, 	delete);
		loadProperty(AuditConstant.USERGROUP_UPDATE, 	update);
		loadProperty(AuditConstant.USERGROUP_MEMBER_ADD, addMember);
		loadProperty(AuditConstant.USERGROUP_MEMBER_DELETE, deleteMember);	
	}
	
	private void loadProperty(AuditConstant constant, JCheckBox comp) {
		// Boolean.parseBoolean is true only for "true" in any case. For example, "TRUE" checks the
		// box, while "yes", an empty string or null leaves it unchecked.
		boolean	prompt	= (Boolean.parseBoolean(bundle.getConfigProperty(constant.getPath()))); 
		comp.setSelected(prompt);
	}

	/**
	 * @see net.talvomex.rssp.audit.AuditConfigurationForm#saveToConfiguration()
	 */
	public void saveToConfiguration() {
		// Boolean.toString writes "true" or "false", which loadProperty reads back to the same box
		// state.
		bundle.setConfigProperty(AuditConstant.USERGROUP_ADD.getPath(), Boolean.toString(add.isSelected()));
		bundle.setConfigProperty(AuditConstant.USERGROUP_DELETE.getPath(), Boolean.toString(delete.isSelected()));
		bundle.setConfigProperty(AuditConstant.USERGROUP_UPDATE.getPath(), Boolean.toString(update.isSelected()));		
		bundle.setConfigProperty(AuditConstant.USERGROUP_MEMBER_ADD.getPath(), Boolean.toString(addMember.isSelected()));
		bundle.setConfigProperty(AuditConstant.USERGROUP_MEMBER_DELETE.getPath(), Boolean.toString(deleteMember.isSelected()));	
	}

	/**
	 * The superclass setup runs first. Listeners are added only after init has created all five
	 * boxes.
	 */
	protected void settingsInitialize() {
		super.settingsInitialize();
		add.addActionListener(this);
		delete.addActionListener(this);
		update.addActionListener(this);
		addMember.addActionListener(this);
		deleteMember.addActionListener(this);	
	}
}
