/*
 * Seven check boxes each switch one analysis or report audit setting, mirrored to a ConfigBundle
 * as "true"/"false" strings under AuditConstant paths. Construction builds and grids the boxes,
 * lets the base class add the select-all box and scroll pane, loads stored values, then attaches
 * listeners. saveToConfiguration copies each box state back, and the base class re-checks
 * select-all after every click.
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

public class AnalysisAuditForm extends AuditConfigurationForm implements ActionListener {

	private JCheckBox clearEvent;
	private JCheckBox exportData;
	private JCheckBox incidentException;
	private JCheckBox runReport;
	private JCheckBox scheduleReport;
	private JCheckBox saveAnalysisView;
	private JCheckBox blockRightClick;
	private ConfigBundle bundle;
	/**
	 * Exists before init runs because field initializers follow the superclass constructor;
	 * getPanel hands it to the base class.
	 */
	private JPanel panel = new JPanel();
	
	/**
	 * bundle must be set before loadFromConfiguration, and values must be loaded before
	 * settingsInitialize decides whether select-all starts ticked.
	 */
	public AnalysisAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle){
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;
		init();
		initialize();
		loadFromConfiguration();
		settingsInitialize();
	}

	protected JPanel getPanel(){
		return panel;
	}
	
	/**
	 * Each label doubles as the box's default action command, which the base actionPerformed
	 * compares with the select-all label.
	 */
	private void init(){
		clearEvent 		= new JCheckBox(I18n.getInstance().getI18n("audit.analysis.ClearEvents"));
		exportData 		= new JCheckBox(I18n.getInstance().getI18n("audit.analysis.ExportData"));
		incidentException = new JCheckBox(I18n.getInstance().getI18n("audit.analysis.IncidentException"));
		runReport		= new JCheckBox(I18n.getInstance().getI18n("audit.analysis.report"));
		scheduleReport	= new JCheckBox(I18n.getInstance().getI18n("audit.analysis.schedule"));
		saveAnalysisView = new JCheckBox(I18n.getInstance().getI18n("audit.analysis.saveview"));
		blockRightClick		= new JCheckBox(I18n.getInstance().getI18n("audit.analysis.blockRightClick"));
		
		panel.setLayout(new GridBagLayout());
		
		SwingUtils.addUsingConstraints(clearEvent, panel,		  0,  0, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(exportData, panel,		  0,  1, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(incidentException, panel,  0,  2, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(runReport, panel,	  	  0,  3, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(scheduleReport, panel,  	  0,  4, 1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(saveAnalysisView, panel,  0,  5, 1, 1, 1.0, 0.0,    GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		// Unlike the rows above, this last row passes 1.0 as its second weight, letting it take
		// spare height so the list stays at the top.
		SwingUtils.addUsingConstraints(blockRightClick, panel,		  0,  6, 1, 1, 1.0, 1.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		
		panel.setBorder(BorderFactory.createEtchedBorder());
	}
	
	public void loadFromConfiguration(){
		loadProperty(AuditConstant.ANALYSIS_CLEAR_EVENTS,		clearEvent);
		loadProperty(AuditConstant.ANALYSIS_EXPORT_DATA,		exportData);
		loadProperty(AuditConstant.INCIDENT_EXCEPTION,			incidentException);
		loadProperty(AuditConstant.ANALYSIS_REPORT,				runReport);
		loadProperty(AuditConstant.ANALYSIS_SCHEDULE_REPORT,	scheduleReport);
		loadProperty(AuditConstant.ANALYSIS_SAVE_VIEW,			saveAnalysisView);
		loadProperty(AuditConstant.ANALYSIS_BLOCK_RIGHT_CLICK,	blockRightClick);
	}
	
	/**
	 * Any value other than "true" (ignoring case), including a missing one, leaves the box
	 * unticked.
	 */
	private void loadProperty(AuditConstant constant, JCheckBox comp){
		boolean prompt = Boolean.parseBoolean(bundle.getConfigProperty(constant.getPath()));
		comp.setSelected(prompt);
	}
	
	/**
	 * Every call writes all seven keys as "true" or "false", matching what loadProperty reads
	 * back.
	 */
	public void saveToConfiguration(){
		bundle.setConfigProperty(AuditConstant.ANALYSIS_CLEAR_EVENTS.getPath(),Boolean.toString(clearEvent.isSelected()));
		bundle.setConfigProperty(AuditConstant.ANALYSIS_EXPORT_DATA.getPath(),Boolean.toString(exportData.isSelected()));
		bundle.setConfigProperty(AuditConstant.INCIDENT_EXCEPTION.getPath(),Boolean.toString(incidentException.isSelected()));
		bundle.setConfigProperty(AuditConstant.ANALYSIS_REPORT.getPath(),Boolean.toString(runReport.isSelected()));
		bundle.setConfigProperty(AuditConstant.ANALYSIS_SCHEDULE_REPORT.getPath(),Boolean.toString(scheduleReport.isSelected()));
		bundle.setConfigProperty(AuditConstant.ANALYSIS_SAVE_VIEW.getPath(),Boolean.toString(saveAnalysisView.isSelected()));
		bundle.setConfigProperty(AuditConstant.ANALYSIS_BLOCK_RIGHT_CLICK.getPath(),Boolean.toString(blockRightClick.isSelected()));
	}	
	
	/**
	 * The base call runs first and ticks select-all only when all seven loaded values are true;
	 * the listeners added after it make each click refresh that box.
	 */
	protected void settingsInitialize(){
		super.settingsInitialize();
		clearEvent.addActionListener(this);
		exportData.addActionListener(this);
		incidentException.addActionListener(this);
		runReport.addActionListener(this);
		scheduleReport.addActionListener(this);
		saveAnalysisView.addActionListener(this);
		blockRightClick.addActionListener(this);
	}
}
