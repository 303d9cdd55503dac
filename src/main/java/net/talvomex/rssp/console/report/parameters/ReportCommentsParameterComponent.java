/*
 * Takes no input for report comments: it returns the inherited panel unchanged and verify always
 * passes, so it never stops the dialog from closing.
 */
package net.talvomex.rssp.console.report.parameters;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class ReportCommentsParameterComponent extends ParameterComponent 
{
	public ReportCommentsParameterComponent(ReportParameter parameter)
	{
		super(parameter);
	}
	
	public JComponent getComponent(ReportTemplate template, TabContext context) throws Exception 
	{
		return panel;
	}
	
	public boolean verify(TabContext context)
	{
		return true;
	}
	
}
