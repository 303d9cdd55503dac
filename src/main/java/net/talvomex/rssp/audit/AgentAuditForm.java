/*
 * Shows sixteen check boxes that each turn one agent-related audit setting on or off, and copies
 * their states to and from a ConfigBundle as "true"/"false" strings keyed by AuditConstant paths.
 * The constructor builds and grids the boxes, lets the base class put that grid in a scroll pane
 * under a select-all box, loads the stored values, and only then attaches listeners. Afterwards
 * saveToConfiguration writes every box back, and the base class re-checks the select-all box after
 * each click.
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

/**
 * Each box has a matching AuditConstant used in both load and save; a new setting needs a field, a
 * box and grid row in init, a load line, a save line and a listener line, or it will be shown but
 * not stored, or clicking it will not refresh the select-all box.
 */
public class AgentAuditForm extends AuditConfigurationForm implements ActionListener{
	
	private JCheckBox add;
	private JCheckBox delete;	
	private JCheckBox refreshAgent;
	private JCheckBox start;
	private JCheckBox stop;
	private JCheckBox pause;
	private JCheckBox cancelScan;
	private JCheckBox resume;
	private JCheckBox scan;
	private JCheckBox xpuAdd;
	private JCheckBox xpuRemove;
	private JCheckBox responseUpdate;
	private JCheckBox propertyUpdate;
	private JCheckBox dbMaintenanceUpdate;
	private JCheckBox enableSoc;
	private JCheckBox disableSoc;
	/**
	 * The field initializer runs right after the superclass constructor returns, so the panel
	 * exists when init fills it; the base class reads it through getPanel to scroll it and to scan
	 * its check boxes.
	 */
	private JPanel panel = new JPanel();
	/**
	 * Assigned in the constructor before loadFromConfiguration reads from it.
	 */
	private ConfigBundle bundle;
	
	/**
	 * This order must hold: init fills the panel that initialize wraps, the boxes must hold stored
	 * values before settingsInitialize tests whether all are ticked, and listeners come last;
	 * setSelected fires no action event, so loading never runs actionPerformed.
	 */
	public AgentAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle){
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;
		init();
		initialize();
		loadFromConfiguration();
		settingsInitialize();
	}
	
	/**
	 * The base class treats every JCheckBox found on this panel as a setting, both when ticking
	 * all of them and when testing whether all are ticked.
	 */
	protected JPanel getPanel(){
		return panel;
	}
	
	/**
	 * Labels come from I18n keys; the base actionPerformed tells select-all apart from these boxes
	 * by its action command, which for a JCheckBox defaults to its label text.
	 */
	private void init(){
		add 					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.addAgent"));
		delete					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.deleteAgent"));
		refreshAgent 			= new JCheckBox(I18n.getInstance().getI18n("audit.agent.forceRefresh"));
		start 					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.startAgent"));
		stop 					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.stopAgent"));
		scan 					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.scan"));
		pause 					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.pause"));
		resume 					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.resume"));
		xpuAdd					= new JCheckBox(I18n.getInstance().getI18n("audit.agent.xpuAdd"));
		xpuRemove				= new JCheckBox(I18n.getInstance().getI18n("audit.agent.xpuRemove"));
		responseUpdate			= new JCheckBox(I18n.getInstance().getI18n("audit.agent.responseUpdate"));
		propertyUpdate			= new JCheckBox(I18n.getInstance().getI18n("audit.agent.propertyUpdate"));
		dbMaintenanceUpdate		= new JCheckBox(I18n.getInstance().getI18n("audit.agent.dbMaintenanceUpdate"));
		cancelScan				= new JCheckBox(I18n.getInstance().getI18n("audit.agent.cancelScan"));
		enableSoc				= new JCheckBox(I18n.getInstance().getI18n("audit.agent.enableSoc"));
		disableSoc				= new JCheckBox(I18n.getInstance().getI18n("audit.agent.disableSoc"));
		
		panel.setLayout(new GridBagLayout());
		
		SwingUtils.addUsingConstraints(add,						panel, 0, 0,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(delete,					panel, 0, 1,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(refreshAgent,			panel, 0, 2,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(start, 					panel, 0, 3,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(stop, 					panel, 0, 4,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(scan,					panel, 0, 5,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(cancelScan,				panel, 0, 6,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(pause, 					panel, 0, 7,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(resume, 					panel, 0, 8,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(responseUpdate, 			panel, 0, 9,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(propertyUpdate, 			panel, 0, 10, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(dbMaintenanceUpdate, 	panel, 0, 11, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(xpuAdd, 					panel, 0, 12, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(xpuRemove, 				panel, 0, 13, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(enableSoc, 				panel, 0, 14, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		// Only this last row passes 1.0 as its second weight, the others 0.0; read as
		// GridBagLayout weights, the final row takes the spare height so the boxes above stay
		// packed at the top.
		SwingUtils.addUsingConstraints(disableSoc, 				panel, 0, 15, 1, 1, 1.0, 1.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		
		panel.setBorder(BorderFactory.createEtchedBorder());
	}
	
	/**
	 * Public so a caller can reload; it only sets box states, and since no action event fires, the
	 * select-all box is not re-evaluated until a box is clicked.
	 */
	public void loadFromConfiguration(){
		loadProperty(AuditConstant.AGENT_ADD,					add);
		loadProperty(AuditConstant.AGENT_DELETE,				delete);		
		loadProperty(AuditConstant.AGENT_REFRESH,				refreshAgent);		
		loadProperty(AuditConstant.AGENT_START, 				start);	
		loadProperty(AuditConstant.AGENT_STOP, 					stop);	
		loadProperty(AuditConstant.AGENT_SCAN,					scan);	
		loadProperty(AuditConstant.AGENT_CANCEL,				cancelScan);	
		loadProperty(AuditConstant.AGENT_PAUSE, 				pause);	
		loadProperty(AuditConstant.AGENT_RESUME, 				resume);	
		loadProperty(AuditConstant.AGENT_RESPONSE_UPDATE, 		responseUpdate);
		loadProperty(AuditConstant.AGENT_PROPERTY_UPDATE, 		propertyUpdate);
		loadProperty(AuditConstant.DB_AUTO_MAINTENANCE_UPDATE, 	dbMaintenanceUpdate);
		loadProperty(AuditConstant.AGENT_XPU_ADD, 				xpuAdd);
		loadProperty(AuditConstant.AGENT_XPU_REMOVE, 			xpuRemove);
		loadProperty(AuditConstant.ENABLE_SOC_EVENT, 			enableSoc);
		loadProperty(AuditConstant.DISABLE_SOC_EVENT, 			disableSoc);
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; a missing (null) value
	 * or any other text, such as "yes", leaves the box unticked.
	 */
	private void loadProperty(AuditConstant constant, JCheckBox comp){
		boolean prompt = Boolean.parseBoolean(bundle.getConfigProperty(constant.getPath()));
		comp.setSelected(prompt);
	}

	/**
	 * Writes all sixteen keys on every call, so a key that was absent becomes "false" if its box
	 * stays unticked; reading it back through loadProperty restores the same state.
	 */
	public void saveToConfiguration(){
		bundle.setConfigProperty(AuditConstant.AGENT_ADD.getPath(),Boolean.toString(add.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_DELETE.getPath(),Boolean.toString(delete.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_REFRESH.getPath(),Boolean.toString(refreshAgent.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_START.getPath(),Boolean.toString(start.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_STOP.getPath(),Boolean.toString(stop.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_SCAN.getPath(),Boolean.toString(scan.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_CANCEL.getPath(),Boolean.toString(cancelScan.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_PAUSE.getPath(),Boolean.toString(pause.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_RESUME.getPath(),Boolean.toString(resume.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_RESPONSE_UPDATE.getPath(),Boolean.toString(responseUpdate.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_PROPERTY_UPDATE.getPath(),Boolean.toString(propertyUpdate.isSelected()));
		bundle.setConfigProperty(AuditConstant.DB_AUTO_MAINTENANCE_UPDATE.getPath(),Boolean.toString(dbMaintenanceUpdate.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_XPU_ADD.getPath(),Boolean.toString(xpuAdd.isSelected()));
		bundle.setConfigProperty(AuditConstant.AGENT_XPU_REMOVE.getPath(),Boolean.toString(xpuRemove.isSelected()));
		bundle.setConfigProperty(AuditConstant.ENABLE_SOC_EVENT.getPath(),Boolean.toString(enableSoc.isSelected()));
		bundle.setConfigProperty(AuditConstant.DISABLE_SOC_EVENT.getPath(),Boolean.toString(disableSoc.isSelected()));
	}

	/**
	 * super runs first, registering the select-all listener and ticking select-all if every loaded
	 * value was true; each setting box then reports clicks here so the base actionPerformed
	 * recomputes allItemsSelected.
	 */
	protected void settingsInitialize(){
		super.settingsInitialize();
		add.addActionListener(this);
		delete.addActionListener(this);
		refreshAgent.addActionListener(this);
		start.addActionListener(this);
		stop.addActionListener(this);
		scan.addActionListener(this);
		cancelScan.addActionListener(this);
		pause.addActionListener(this);
		resume.addActionListener(this);
		responseUpdate.addActionListener(this);
		propertyUpdate.addActionListener(this);
		dbMaintenanceUpdate.addActionListener(this);
		xpuAdd.addActionListener(this);
		xpuRemove.addActionListener(this);
		enableSoc.addActionListener(this);
		disableSoc.addActionListener(this);
	}
}
