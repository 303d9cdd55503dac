/*
 * Offers one import job and three export jobs as a single exclusive radio choice and maps the pick
 * to a number. init creates the buttons and frames import and export in separate titled
 * sub-panels. It attaches one listener that enables Next as soon as any job is clicked.
 * getSelectedOption returns 0 for the import job, 1 to 3 for the export jobs in their on-screen
 * order, and -1 while nothing is chosen.
 */
package net.talvomex.rssp.failover;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import net.talvomex.rssp.console.I18n;

public class SecondaryJobSelectionPanel extends SynchWizardDialogPanel {
	
	JRadioButton impConfig;
	JRadioButton expPolicy;
	JRadioButton expEvent;
	JRadioButton expPolicyAndEvent;
	
	public SecondaryJobSelectionPanel(SynchWizardController controller){
		super();
		this.controller = controller;
	}
	
	@Override
	public boolean init(){
		JPanel jobPanel = createJobPanel();
		super.init(jobPanel);
		return true;
	}
	
	private JPanel createJobPanel(){
		JPanel jobPanel = new JPanel();
		jobPanel.setLayout(new GridBagLayout());
		
		jobPanel.add(new JLabel(I18n.getInstance().getI18n("SynchWizard.SecondaryJobSelectionPanel.Prompt")),
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		JPanel impPanel = new JPanel();
		impPanel.setLayout(new GridLayout(1,  2));
		// Each label goes through formatText, which fills fontType on its first call. The titled
		// borders below read fontType, so these lines must run first or the border fonts get a
		// null face name.
		impConfig = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryJobSelectionPanel.ImportConfig")));
		expPolicy = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryJobSelectionPanel.ExportPolicy")));
		expEvent = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryJobSelectionPanel.ExportEvent")));
		expPolicyAndEvent = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryJobSelectionPanel.ExportPolicyAndEvent")));
		impPanel.add(impConfig);
		impConfig.addActionListener(jobListener);
		TitledBorder impBorder = new TitledBorder(I18n.getInstance().getI18n("SynchWizard.SecondaryJobSelectionPanel.ImportJobs"));
		impBorder.setTitleFont(new Font(fontType, Font.PLAIN, 11));
		impPanel.setBorder(impBorder);
		jobPanel.add(impPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		JPanel expPanel = new JPanel();
		// With rows fixed at 3, GridLayout works out a single column for three components, so the
		// export buttons stack vertically.
		expPanel.setLayout(new GridLayout(3,  2));
		expPanel.add(expPolicy);
		expPolicy.addActionListener(jobListener);
		expPanel.add(expEvent);
		expEvent.addActionListener(jobListener);
		expPanel.add(expPolicyAndEvent);
		expPolicyAndEvent.addActionListener(jobListener);
		TitledBorder expBorder = new TitledBorder(I18n.getInstance().getI18n("SynchWizard.SecondaryJobSelectionPanel.ExportJobs"));
		expBorder.setTitleFont(new Font(fontType, Font.PLAIN, 11));
		expPanel.setBorder(expBorder);
		jobPanel.add(expPanel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		// One group spans both sub-panels, so picking an import job clears any export pick and the
		// reverse.
		ButtonGroup grp = new ButtonGroup();
		grp.add(impConfig);
		grp.add(expPolicy);
		grp.add(expEvent);
		grp.add(expPolicyAndEvent);
		
		return jobPanel;
	}
	
	/**
	 * Never turns Next off, because once a job is picked the group always keeps one selected; page
	 * must already be set.
	 */
	ActionListener jobListener = new ActionListener(){
		public void actionPerformed(ActionEvent evt){
			page.setEnabledNext(true);
		}
	};
	
	@Override
	public int getSelectedOption(){
		if(impConfig.isSelected()){
			return 0;
		} else if(expPolicy.isSelected()){
			return 1;
		}else if(expEvent.isSelected()){
			return 2;
		}else if(expPolicyAndEvent .isSelected()){
			return 3;
		} else{
			return -1;
		}
	}

}
