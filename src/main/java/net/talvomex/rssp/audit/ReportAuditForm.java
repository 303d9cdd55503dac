/*
 * Shows report-related audit events as a bordered column of nine check boxes, each bound to one
 * boolean property of the given ConfigBundle. The constructor builds and lays out the boxes, runs
 * the inherited initialize(), loads the stored values, and then registers the form as listener on
 * each box. loadFromConfiguration and saveToConfiguration use the same nine AuditConstant paths,
 * reading with Boolean.parseBoolean and writing with Boolean.toString, so a save followed by a
 * load returns the same check states. The bundle is the only state shared with the caller.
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

public class ReportAuditForm extends AuditConfigurationForm implements ActionListener{
	/**
	 * Each of these nine boxes is paired with one AuditConstant in load and in save. Only the
	 * constants in those methods decide which property a box controls.
	 */
	private JCheckBox addReport;
	private JCheckBox scheduleReport; 
	private JCheckBox viewReport;
	private JCheckBox deleteReport;
	private JCheckBox runReport;
	private JCheckBox importReport;
	private JCheckBox deleteTemplate; 
	private JCheckBox deleteSchedule;
	private JCheckBox permission; 
	
	private ConfigBundle bundle;
	/**
	 * Exists before init() sets its layout. getPanel returns this same instance.
	 */
	private JPanel panel = new JPanel();
	
	/**
	 * The order matters: loadFromConfiguration and settingsInitialize dereference the boxes that
	 * init() creates, so they must come after it.
	 */
	public ReportAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) {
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

	/**
	 * Labels come from audit.report.* I18n keys. The creation order has no effect on layout.
	 */
	private void init() {
		this.addReport = new JCheckBox(I18n.getInstance().getI18n("audit.report.addReport"));
		this.scheduleReport = new JCheckBox(I18n.getInstance().getI18n("audit.report.scheduleReport"));
		this.viewReport = new JCheckBox(I18n.getInstance().getI18n("audit.report.viewReport"));
		this.deleteReport = new JCheckBox(I18n.getInstance().getI18n("audit.report.deleteReport"));
		this.runReport = new JCheckBox(I18n.getInstance().getI18n("audit.report.run"));
		this.importReport = new JCheckBox(I18n.getInstance().getI18n("audit.report.import"));
		this.deleteSchedule = new JCheckBox(I18n.getInstance().getI18n("audit.report.deleteSchedule"));
		this.deleteTemplate = new JCheckBox(I18n.getInstance().getI18n("audit.report.deleteTemplate"));
		this.permission = new JCheckBox(I18n.getInstance().getI18n("audit.report.permission"));
		
		this.panel.setLayout(new GridBagLayout());
		// Screen position comes from gridy, not from the order of these calls. From top to bottom
		// the rows are run, schedule, view, add, import, delete report, delete schedule, delete
		// template and permission. To move a box, change its gridy.
		SwingUtils.addUsingConstraints(this.addReport, this.panel, 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.scheduleReport, this.panel, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.viewReport, this.panel, 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.deleteReport, this.panel, 0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.runReport, this.panel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.importReport, this.panel, 0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.deleteSchedule, this.panel, 0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.deleteTemplate, this.panel, 0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		// The permission box is on the bottom row and is the only one with weighty 1.0. It takes
		// all the spare height, and the NORTHEAST anchor keeps it at the top of that space, so the
		// column stays packed upward.
		SwingUtils.addUsingConstraints(this.permission, this.panel, 0, 8, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0,0,0,0));
		this.panel.setBorder(BorderFactory.createEtchedBorder());
		
	}
	
	/**
	 * Public, so the boxes can be reset from the bundle at any time. For example, permission is
	 * read from REPORT_PERMISSION_UPDATE.
	 */
	public void loadFromConfiguration() {
		loadProperty(AuditConstant.REPORT_ADD, this.addReport);
		loadProperty(AuditConstant.REPORT_SCHEDULE, this.scheduleReport);
		loadProperty(AuditConstant.REPORT_VIEW, this.viewReport);
		loadProperty(AuditConstant.REPORT_DELETE, this.deleteReport);
		loadProperty(AuditConstant.REPORT_RUN, this.runReport);
		loadProperty(AuditConstant.REPORT_IMPORT, this.importReport);
		loadProperty(AuditConstant.REPORT_SCHEDULE_DELETE, this.deleteSchedule);
		loadProperty(AuditConstant.REPORT_TEMPLATE_DELETE, this.deleteTemplate);
		loadProperty(AuditConstant.REPORT_PERMISSION_UPDATE, this.permission);
	}
	
	/**
	 * Only a case-insensitive "true" checks the box. Null, an empty string or any other text
	 * clears it.
	 */
	private void loadProperty (AuditConstant constant, JCheckBox comp){
		boolean prompt = Boolean.parseBoolean(this.bundle.getConfigProperty(constant.getPath()));
		comp.setSelected(prompt);
	}
	
	/**
	 * Each key must be the same one loadFromConfiguration reads for that box, or a saved value
	 * would come back under a different box. Only the bundle object changes here.
	 */
	public void saveToConfiguration() {
		this.bundle.setConfigProperty(AuditConstant.REPORT_ADD.getPath(), Boolean.toString(this.addReport.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_SCHEDULE.getPath(), Boolean.toString(this.scheduleReport.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_VIEW.getPath(), Boolean.toString(this.viewReport.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_DELETE.getPath(), Boolean.toString(this.deleteReport.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_RUN.getPath(), Boolean.toString(this.runReport.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_IMPORT.getPath(), Boolean.toString(this.importReport.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_SCHEDULE_DELETE.getPath(), Boolean.toString(this.deleteSchedule.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_TEMPLATE_DELETE.getPath(), Boolean.toString(this.deleteTemplate.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.REPORT_PERMISSION_UPDATE.getPath(), Boolean.toString(this.permission.isSelected()));
	}
	
	/**
	 * Registers the form on all nine boxes after the superclass step. A new box needs a line here
	 * as well as in load and save.
	 */
	protected void settingsInitialize() {
		super.settingsInitialize();
        this.addReport.addActionListener(this);
        this.scheduleReport.addActionListener(this);
        this.viewReport.addActionListener(this);
        this.deleteReport.addActionListener(this);
        this.runReport.addActionListener(this);
		this.importReport.addActionListener(this);
		this.deleteSchedule.addActionListener(this);
		this.deleteTemplate.addActionListener(this);
		this.permission.addActionListener(this);
    }
}
