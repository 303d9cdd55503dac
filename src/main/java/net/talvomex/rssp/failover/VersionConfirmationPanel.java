/*
 * Shows a message and a note with a yes/no radio pair, and enables the wizard's Next button only
 * while yes is chosen. The constructor creates the buttons, and init groups them and lays them
 * out. One listener updates the page on every click. getSelectedOption returns 1 for yes, 0 for no
 * and -1 when neither is picked.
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

public class VersionConfirmationPanel  extends SynchWizardDialogPanel {

	JRadioButton yes;
	JRadioButton no;

	public VersionConfirmationPanel(SynchWizardController controller) {
		super();

		this.controller = controller;
		yes = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.VersionConfirmation.Yes")));
		no = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.VersionConfirmation.No")));
	}

	@Override
	public boolean init() {
		JPanel confirmationPanel = createConfirmationPanel();
		super.init(confirmationPanel);
		return true;
	}

	private JPanel createConfirmationPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Grouping keeps the pair exclusive, so the listener never sees both selected.
		ButtonGroup grp = new ButtonGroup();
		grp.add(yes);
		grp.add(no);

		JLabel msg = new JLabel(I18n.getInstance().getI18n("SynchWizard.VersionConfirmation.Message"));
		panel.add(msg, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		panel.add(yes, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 1, 1));
		yes.addActionListener(pl);
		panel.add(no, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		no.addActionListener(pl);

		// Empty labels fill rows 3 and 4 as spacing above the note.
		panel.add(new JLabel(""), new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		panel.add(new JLabel(""), new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		
		panel.add(new JLabel(I18n.getInstance().getI18n("SynchWizard.VersionConfirmation.Note")),
        		             new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 1));
		return panel;
	}

	/**
	 * Relies on page set through setWizardPage; switching from yes to no disables Next again.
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
	
	@Override
	public int getSelectedOption(){
	    if (yes.isSelected()) {
	      return 1;
	    }
	    
	    // Unlike a plain yes test, this separates an explicit no (0) from no answer yet (-1).
	    if (no.isSelected()) {
	      return 0;
	    } else {
	      return -1;
	    }
	}
}
