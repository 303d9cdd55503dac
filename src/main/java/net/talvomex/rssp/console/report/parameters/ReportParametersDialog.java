/*
 * A tabbed report-options dialog with OK, Cancel and Help whose parameter panels are added after
 * it is built. The object itself is the dialog's InputVerifier: on OK every registered panel's
 * verify runs, and the first failing panel's tab is selected. Panels are also kept by identifier
 * so callers can fetch them after the dialog closes. showDialog always opens on the first tab.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.OutlookStyleTabbedPane;
import net.talvomex.rssp.console.TabContext;

public class ReportParametersDialog extends InputVerifier
{
	protected OutlookStyleTabbedPane tabbedPane;
	protected StandardDialog dialog;
	protected TabContext context;
	/**
	 * Keyed by getIdentifier. Adding a second panel with the same identifier replaces the map
	 * entry, but both tabs stay, and only the later one is verified.
	 */
	protected Map<String, AbstractReportParameters> reportParametersMap;
	
	public ReportParametersDialog(TabContext context, String helpTopic)
	{
		this.context = context;
		
		reportParametersMap = new HashMap<String, AbstractReportParameters>();
		
		tabbedPane = new OutlookStyleTabbedPane(true);
  		tabbedPane.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
  		
  		// A null help topic gives a dialog with no help action.
  		Action helpAction = helpTopic != null ? context.getHelpAction(getClass(), helpTopic) : null;
  		
  		dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), tabbedPane, this, helpAction);
		
  		dialog.setPreferredSize(new Dimension(640, 590));
  		dialog.setResizable(true);
	}
	
	public void addParameterPanel(AbstractReportParameters reportParameters)
	{
		reportParametersMap.put(reportParameters.getIdentifier(), reportParameters);
		tabbedPane.addTab(reportParameters.getTitle(), reportParameters.getIcon(), reportParameters);
	}
	
	public void setTitle(String title)
	{
		dialog.setTitle(title);
	}
	
	public void selectTab(int tabIndex)
	{
		tabbedPane.setSelectedIndex(tabIndex);
	}
	
	public int showDialog()
	{
		selectTab(0);
		return dialog.showDialog();
	}
	
	public AbstractReportParameters getReportParameters(String parameterIdentifier)
	{
		return reportParametersMap.get(parameterIdentifier);
	}
	
	public boolean hasReportParameters(String parameterIdentifer)
	{
		return reportParametersMap.containsKey(parameterIdentifer);
	}

	/**
	 * The input component is ignored. Panels are checked in HashMap order, not tab order, so with
	 * several failing panels the one selected is not fixed.
	 */
	public boolean verify(JComponent input)
	{
		for(AbstractReportParameters abstractReportParameters : reportParametersMap.values())
		{
			if (!abstractReportParameters.verify())
			{
				tabbedPane.select(abstractReportParameters);
		        return false;
			}
		}
		
		return true;
	}
	
	public JComponent getPanel()
	{
		return tabbedPane;
	}
}
