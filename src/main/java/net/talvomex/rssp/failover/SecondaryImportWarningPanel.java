/*
 * Shows a warning message and a note with a yes/no radio pair, and lets the wizard move on only
 * while yes is chosen. The constructor builds the buttons, and init groups them and lays them out.
 * One shared listener turns Next on or off on the page, and getSelectedOption reports 1 for yes
 * and 0 otherwise.
 */
package net.talvomex.rssp.failover;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.rssp.console.I18n;

public class SecondaryImportWarningPanel extends SynchWizardDialogPanel {

	JRadioButton yes;
	JRadioButton no;

	public SecondaryImportWarningPanel(SynchWizardController controller) {
		super();

		this.controller = controller;
		yes = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryImportWarning.Yes")));
		no = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryImportWarning.No")));
	}

	@Override
	public boolean init() {
		JPanel warningPanel = createWarningPanel();
		super.init(warningPanel);
		return true;
	}

	private JPanel createWarningPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// The group makes the two choices exclusive, so at most one of the listener's two checks
		// is true at a time.
		ButtonGroup grp = new ButtonGroup();
		grp.add(yes);
		grp.add(no);

		JLabel msg = new JLabel(I18n.getInstance().getI18n("SynchWizard.SecondaryImportWarning.Message"));
		panel.add(msg, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		panel.add(yes, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 1, 1));
		yes.addActionListener(pl);
		panel.add(no, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		no.addActionListener(pl);

		// Two empty labels act as spacer rows between the choices and the note.
		panel.add(new JLabel(""), new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		panel.add(new JLabel(""), new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		
		panel.add(new JLabel(I18n.getInstance().getI18n("SynchWizard.SecondaryImportWarning.Note")),
        		             new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		return panel;
	}

	/**
	 * page must be set through setWizardPage before any click; choosing no after yes turns Next
	 * off again.
	 */
	ActionListener pl = new ActionListener(){
		public void actionPerformed(ActionEvent evt){
			if(yes.isSelected()){
				page.setEnabledNext(true);
			}
			if(no.isSelected()){
				page.setEnabledNext(false);
			}
		}
	};
	
	/**
	 * No selection at all also yields 0, the same as choosing no.
	 */
	@Override
	public int getSelectedOption(){
		return (yes.isSelected())?1:0;
	}

}
