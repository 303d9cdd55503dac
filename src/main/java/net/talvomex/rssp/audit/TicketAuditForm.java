/*
 * Shows six check boxes for ticket, ticket-rule and ticket-admin auditing on an etched panel, and
 * mirrors each box to one boolean entry in a ConfigBundle. The constructor builds the boxes, runs
 * the base initialize, loads the stored values, and then has settingsInitialize attach this form
 * as the listener of each box. saveToConfiguration writes the boxes back as "true" or "false"
 * under the same AuditConstant paths that loadFromConfiguration reads.
 */
package net.talvomex.rssp.audit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

/**
 * The code that creates the checkboxes labelled with the ticket auditing options.
 * When the form is saved the selected values are written to the
 * corresponding fields of the configuration.
 * Similarly when the form is loaded the corresponding values in the
 * configuration are loaded.
 * 
 *
 */
public class TicketAuditForm extends AuditConfigurationForm {

	/**
	 * Each box is tied to one AuditConstant in loadFromConfiguration and saveToConfiguration.
	 * Those two methods and settingsInitialize must name the same six boxes, or a box would go
	 * unloaded, unsaved or unheard.
	 */
	private JCheckBox add; //Add Ticket
	private JCheckBox ticketAdminUpdate;  //Ticket Admin
	private JCheckBox update; //Update Ticket
	private JCheckBox ruleAdd;  //Add ticket Rule
	private JCheckBox ruleEdit;  //Edit ticket Rule
	private JCheckBox ruleDelete;  //Delete ticket rule
	private ConfigBundle bundle;
	
	private JPanel panel = new JPanel();

	
	/**
	 * bundle is assigned before loadFromConfiguration reads it. init must come before the load and
	 * listener steps, because both dereference the box fields.
	 */
	public TicketAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) 
	{
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;
		
		init();	  //this initializes the check boxes.
		initialize();
		loadFromConfiguration(); //Read configuration fields and set check boxes.
		settingsInitialize();
	}

	@Override
	protected JPanel getPanel() {
		return panel;
	}
	
	private void init() {
	
		// Labels are fetched by message key from the I18n singleton; the key, not the field name,
		// decides the displayed text.
		add = new JCheckBox(I18n.getInstance().getI18n("audit.ticket.addTicket"));
		ticketAdminUpdate = new JCheckBox(I18n.getInstance().getI18n("audit.ticket.ticketAdmin"));
		update = new JCheckBox(I18n.getInstance().getI18n("audit.ticket.modifyTicket"));
		ruleAdd = new JCheckBox(I18n.getInstance().getI18n("audit.ticket.ruleAdd"));
		ruleEdit = new JCheckBox(I18n.getInstance().getI18n("audit.ticket.ruleEdit"));
		ruleDelete = new JCheckBox(I18n.getInstance().getI18n("audit.ticket.ruleDelete"));
		
		panel.setLayout(new GridBagLayout());
		SwingUtils.addUsingConstraints(add, panel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(update, panel, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(ruleAdd, panel, 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(ruleEdit, panel, 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(ruleDelete, panel, 0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0,0,0,0));
		// ticketAdminUpdate is placed last although it is declared second. It is the only call
		// passing 1.0 where the others pass 0.0, so it takes the panel's spare height and the
		// boxes stay packed at the top.
		SwingUtils.addUsingConstraints(ticketAdminUpdate, panel, 0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, 2, new Insets(0,0,0,0));

		panel.setBorder(BorderFactory.createEtchedBorder());
	}	
	
	
	
	/**
	 * Overwrites all six boxes from the bundle, discarding any clicks that were not saved.
	 */
	@Override
	public void loadFromConfiguration() {
	
		loadProperty(AuditConstant.TICKET_ADD, add); 
		loadProperty(AuditConstant.TICKET_ADMIN, ticketAdminUpdate);
		loadProperty(AuditConstant.TICKET_UPDATE, update);
		loadProperty(AuditConstant.TICKET_RULE_ADDITION, ruleAdd);
		loadProperty(AuditConstant.TICKET_RULE_UPDATION, ruleEdit);
		loadProperty(AuditConstant.TICKET_RULE_DELETION, ruleDelete);
		
	} 
	
	/**
	 * Any stored text other than "true" in any case, including null or empty, leaves the box
	 * unchecked; for example, "True" checks it and "on" does not.
	 */
	private void loadProperty(AuditConstant constant, JCheckBox checkBox) {
		boolean prompt = Boolean.parseBoolean(bundle.getConfigProperty(constant.getPath()));
		checkBox.setSelected(prompt);
	}
	
	/**
	 * Writes all six boxes, changed or not, as lowercase "true" or "false" under the keys
	 * loadProperty reads.
	 */
	@Override
	public void saveToConfiguration() {

		bundle.setConfigProperty(AuditConstant.TICKET_ADD.getPath(), Boolean.toString(add.isSelected()));
		bundle.setConfigProperty(AuditConstant.TICKET_ADMIN.getPath(), Boolean.toString(ticketAdminUpdate.isSelected()));
		bundle.setConfigProperty(AuditConstant.TICKET_UPDATE.getPath(), Boolean.toString(update.isSelected()));
		bundle.setConfigProperty(AuditConstant.TICKET_RULE_ADDITION.getPath(), Boolean.toString(ruleAdd.isSelected()));
		bundle.setConfigProperty(AuditConstant.TICKET_RULE_UPDATION.getPath(), Boolean.toString(ruleEdit.isSelected()));
		bundle.setConfigProperty(AuditConstant.TICKET_RULE_DELETION.getPath(), Boolean.toString(ruleDelete.isSelected()));
		
	}
	
	/**
	 * Passes this as the ActionListener even though this class declares none, so the base class
	 * must supply actionPerformed. Only user clicks fire it, because setSelected raises no
	 * ActionEvent.
	 */
	@Override
	protected void settingsInitialize() {
	
		super.settingsInitialize();
		
		add.addActionListener(this);
		ticketAdminUpdate.addActionListener(this);
		update.addActionListener(this);
		ruleAdd.addActionListener(this);
		ruleEdit.addActionListener(this);
		ruleDelete.addActionListener(this);
		
	}
	
}
