/*
 * Shows vulnerability details for the source row selected in a single-ticket view. The action is
 * enabled only when the details panel exists and exactly one source-table row is selected. On
 * click, displayVulnGenInfo reads the selected row's "Tag Name" column and cuts the value at its
 * first tilde. It then opens a browser dialog for that key, or an error dialog when no tag was
 * found.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.VulnInfoDialog;
import net.talvomex.rssp.console.help.HelpStandardDialog;

/**
 * ViewVulnInfoTicketAction fires an action when selecting View Vulnerability Information in a single ticket
 *
 */
public class ViewVulnInfoTicketAction extends BlockableTabAppAction implements ActionEnabler
{
	private TicketingSingleTicketContentController ticketContentController;
	
	
	public ViewVulnInfoTicketAction(String name, TicketingSingleTicketContentController ticketContentController)
    {
        super(I18n.getInstance().getI18n(name), ticketContentController.getContext());
        this.ticketContentController = ticketContentController;
        putValue(javax.swing.Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(this);

    }

    public boolean shouldEnable()
    {
    	// A null details panel disables the action, and so does a selection of zero rows or of
    	// several rows.
    	SingleTicketViewMainPanel singleTicketDetailsPanel = ticketContentController.singleTicketDetailsPanel;
	    	if ( singleTicketDetailsPanel != null) {
	    		FilterTable tablePanel = singleTicketDetailsPanel.singleTicketSourcePanel.getTable();
	    		int [] count = tablePanel.getSelectedRows();
	    		if (count.length == 1)
	    			return true;
	    	}
    	return false;
    }

    public void actionPerformed(ActionEvent evt)
    {
    	displayVulnGenInfo();
    }
	
	private void showSecurityInfoDialog(String key) 
	{
		// A null key shows a yes/no error dialog whose answer is not read.
		if(key == null) 
		{
			JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
					I18n.getInstance().getI18n("ViewVulnInfoAction.noTagNameAvailable"),
					I18n.getInstance().getI18n("ViewVulnInfoAction.noTagNameAvailableMsg"),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		} 
		else 
		{
			String title = I18n.getInstance().getI18n("RawSensorDataDialog.VulnGen");
			// The help action ties the dialog's Help button to the
			// "VulnerabilityInformationDialog" topic.
			HelpStandardDialog helpAction = new HelpStandardDialog(this.getClass().getName(), context,"VulnerabilityInformationDialog");
			StandardDialog dialog = StandardDialog.createOkHelp(context.getMainWindow(), VulnInfoDialog.getBrowserPanel(key, context), null, helpAction);
			dialog.setTitle(title);
			dialog.showDialog();
		}
	}
	
	/**
	 * Keeps the text before the first "~": "a~b~c" becomes "a", a value without a tilde is
	 * returned whole, and null stays null.
	 */
	private String stripTilde(String theTagName) 
	{
		String tagName = theTagName;
		if(tagName == null)
		{
			return null;
		}
		int firstTilde = tagName.indexOf("~");
		if(firstTilde != -1) 
		{
			tagName = tagName.substring(0, firstTilde);
		}
		return(tagName);
	}
	
	private void displayVulnGenInfo() 
	{
		String tagName = null;
		FilterTable table = ticketContentController.singleTicketDetailsPanel.singleTicketSourcePanel.getTable();
		if(table != null) 
		{
			Object tagValue = getTagName("Tag Name");
			tagName = tagValue != null ? tagValue.toString() : null;
		}
		showSecurityInfoDialog(stripTilde(tagName));
	}
	
	/**
	 * Finds the column by model column name with an exact, case-sensitive match and returns that
	 * column's cell in the selected row; null when no column has that name.
	 */
	public Object getTagName(String displayName) 
	{
		FilterTable tablePanel = ticketContentController.singleTicketDetailsPanel.singleTicketSourcePanel.getTable();
		EnhancedTable table = tablePanel.getTable(); 
		int row = table.getSelectedRow();
		for(int i=0;i < table.getColumnCount();i++){
			if(table.getModel().getColumnName(i)!= null && table.getModel().getColumnName(i).equals(displayName))
				return table.getModel().getValueAt(row, i);
		}
		return null;
	}
}
