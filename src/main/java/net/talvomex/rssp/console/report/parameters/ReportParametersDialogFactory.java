/*
 * Sets up the "run policy report" dialog: a ReportParametersDialog with the createPolicyReport
 * help topic, a localized title, and one general policy parameter panel built from the given
 * message.
 */
package net.talvomex.rssp.console.report.parameters;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

public class ReportParametersDialogFactory 
{	
	public static ReportParametersDialog createPolicyReportDialog(TabContext context, Object message)
	{
		ReportParametersDialog dialog = new ReportParametersDialog(context, "createPolicyReport");
		dialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.ReportParametersDialogFactory.RunReport"));
		dialog.addParameterPanel(new GeneralPolicyParameters(message));
		
		return dialog;
	}
	
}
