/*
 * Base for the sync wizard's pages. It wraps a subclass's content in a bordered top area and holds
 * the controller and wizard page that subclasses call into. It also returns neutral defaults for
 * every query a page may get. Subclasses override init() to build their content, pass it to the
 * final init(JPanel), and override only the getters they support.
 */
package net.talvomex.rssp.failover;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.SqlCalendarPopup;
import net.talvomex.rssp.console.wizard.DefaultWizardPage;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class SynchWizardDialogPanel extends JPanel {
	
	protected JPanel topPanel = new JPanel();
	/**
	 * Alias for this, usable from anonymous inner classes that would otherwise have their own
	 * this.
	 */
	public final SynchWizardDialogPanel thePanel = this;
	
	public SynchWizardController controller;
	protected DefaultWizardPage page;
	protected String fontType;
	
	public boolean init() {
		/*This is the base class. Do nothing.
		 */
		return true;
	}

	public SynchWizardDialogPanel(SynchWizardController ctrl) {
		controller = ctrl;
	}

	public SynchWizardDialogPanel() {
	}

	/**
	 * Stacks topPanel vertically in this panel. topPanel left-aligns the content and draws a
	 * one-pixel dark grey line along its bottom edge only.
	 */
	public final void init(JPanel userContentPane) {
		thePanel.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		 topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		 topPanel.add(userContentPane);
		 topPanel.setBorder(BorderFactory.createMatteBorder(
		   0, 0, 1, 0, Color.DARK_GRAY));
		
		 thePanel.add(topPanel);
	}
	
	public boolean isPrimarySelected(){
		return false;
	}
	
	public int getSelectedOption(){
		return 0;
	}
	
	public String getPath(){
		return "";
	}
	
	public CommandSchedule getSchedule(){
		return null;
	}
	
	public String getStartDate(){
		return null;
	}
	
	public String getEndDate(){
		return null;
	}
	
	public SqlCalendarPopup getStartTimeField(){
		return null;
	}
	
	public SqlCalendarPopup getEndTimeField(){
		return null;
	}
	
	public void setWizardPage(DefaultWizardPage dwp){
		page = dwp;
	}
	
	/**
	 * Loads the font name on first use and keeps it in fontType for later calls, including
	 * subclass border fonts. The HTML wrapper makes Swing labels and buttons render the text in
	 * that face.
	 */
	protected String formatText(String text){
		if(fontType == null){
			fontType = I18n.getInstance().getI18n("SynchWizard.FontType");
		}
		return "<html><Font Face = \"" + fontType+ "\">" + text + "</Font></html>";
	}

	/**
	 * The three path checks differ only in the code passed to the controller. Each sends
	 * getPath(), which is empty unless a subclass overrides it.
	 */
	public String checkPathForExport() throws ServiceException, FailoverException{
		return controller.checkDirForSecureSync(new java.lang.Integer(27), getPath());
	}

	public String checkPathForImport() throws ServiceException, FailoverException{
		return controller.checkDirForSecureSync(new java.lang.Integer(28), getPath());
	}

	public String checkPathForKeyDistribution() throws ServiceException, FailoverException{
		return controller.checkDirForSecureSync(new java.lang.Integer(29), getPath());
	}

}
