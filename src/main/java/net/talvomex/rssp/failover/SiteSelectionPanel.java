/*
 * Asks whether this console belongs to the primary or the secondary site, either from the user's
 * click or from the server through setSite. Both radio buttons share a listener that enables Next,
 * and getSelectedOption turns the choice into 0 for primary and 1 otherwise. The layout stacks
 * three equal rows: the prompt with the two choices, a note, and a license notice with an icon.
 */
package net.talvomex.rssp.failover;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

public class SiteSelectionPanel extends SynchWizardDialogPanel {

	JRadioButton primary;
	JRadioButton sec;

	public SiteSelectionPanel(SynchWizardController controller) {
		super();

		this.controller = controller;

		primary = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SiteSelectionPanel.Primary")));
		sec = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.SiteSelectionPanel.Secondary")));
		
		// Listeners are attached here, before init, and they call page, so setWizardPage has to
		// come before any click.
		primary.addActionListener(siteListener);
		sec.addActionListener(siteListener);
	}

	@Override
	public boolean init() {
		JPanel mainPanel = createMainPanel();
		super.init(mainPanel);
		return true;
	}

	private JPanel createMainPanel(){
		JPanel mainPanel = new JPanel();
		// GridLayout gives the site block, the note and the license row equal heights.
		mainPanel.setLayout(new GridLayout(3, 1));

		JPanel sitePanel = new JPanel();
		sitePanel.setLayout(new GridLayout(3, 1, 0, 8));
		sitePanel.add(new JLabel(formatText(I18n.getInstance().getI18n("SynchWizard.SiteSelectionPanel.Prompt"))));
		ButtonGroup grp = new ButtonGroup();
		grp.add(primary);
		grp.add(sec);
		sitePanel.add(primary);
		sitePanel.add(sec);
		mainPanel.add(sitePanel);
		mainPanel.add(new JLabel(formatText(I18n.getInstance().getI18n("SynchWizard.SiteSelectionPanel.Note"))));
		
		//license notification row
        JPanel licensePanel = new JPanel();
        JPanel innerPanel = new JPanel();
        licensePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        Icon license = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_LICENSE);
        innerPanel.add(new JLabel(license));
        innerPanel.add(new JLabel(I18n.getInstance().getI18n("SynchWizard.LicenseInfoPanel.NotificationMessage")));
        licensePanel.add(innerPanel, gbc);
        mainPanel.add(licensePanel);
		
		return mainPanel;
	}

	ActionListener siteListener = new ActionListener(){

		public void actionPerformed(ActionEvent evt){
			page.setEnabledNext(true);
		}
	};
	
	/**
	 * Anything other than primary, including no selection, counts as secondary.
	 */
	@Override
	public int getSelectedOption(){
		if(primary.isSelected()){
			return 0;
		} else{
			return 1;
		}
	}
	
	/**
	 * Replaces the user's choice with the server's answer. It fetches CommandBroker from the
	 * context, selects the matching button, disables both so the choice is fixed, and enables
	 * Next. If the lookup or the query throws, the error is shown and the buttons keep their prior
	 * state.
	 */
	public void setSite(){
		try {
			CommandBroker cmdBroker = (CommandBroker)controller.getTaContext().
		         getRemoteObject(CommandBroker.class);
			boolean isSecondary = cmdBroker.isSecondarySite();
			primary.setEnabled(false);
			primary.setSelected(!isSecondary);
			
			sec.setEnabled(false);
			sec.setSelected(isSecondary);
			page.setEnabledNext(true);

			
		} catch (Exception ex) {
			controller.getTaContext().showError(ex.getMessage(), ex);
		} 
	}
}
