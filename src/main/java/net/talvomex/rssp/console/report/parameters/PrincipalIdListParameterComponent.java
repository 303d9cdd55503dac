/*
 * Supplies the report-parameter control for principal-id lists: the form only shows a notice that
 * the parameter cannot be edited here, and the value handed to the report engine comes from the
 * current user. getComponent and setParameterValue don't interact, so the value is filled in even
 * though the panel offers no input. verify always passes, so this parameter never blocks the
 * dialog.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;

import org.eclipse.birt.report.engine.api.IEngineTask;

public class PrincipalIdListParameterComponent extends ParameterComponent
{
	public PrincipalIdListParameterComponent(ReportParameter parameter)
	{
		super(parameter);
	}

	/**
	 * Builds a localized title and a message that names the parameter. It wraps them in a shadowed
	 * watermark panel placed in the centre of the inherited panel.
	 */
	public JComponent getComponent(ReportTemplate template, TabContext context) throws Exception 
	{		
		String title = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.PrincipalIdListParameterComponent.unsupported.title");
		String message = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.PrincipalIdListParameterComponent.unsupported.message", new Object[] {parameter.getName()});
		
		JPanel watermarkPanel = WatermarkMessagePanel.baseMessagePanel(title, message, ImageManager.getInstance().getImage("WM_genericAlert.png"));
		watermarkPanel.setBorder(new ShadowBorder());
		panel.setLayout(new BorderLayout());
		panel.add(watermarkPanel, BorderLayout.CENTER);
		
		return panel;
	}

	public boolean verify(TabContext context)
	{
		return true;
	}

	/**
	 * Reads the user from the filter strategy and passes the user's groups string to the engine
	 * under this parameter's name; nothing the user typed is involved.
	 */
	public void setParameterValue(IEngineTask task, Map<String, ReportParameter> allParameters, FilterBuilderStrategy strategy) throws Exception
	{
		User user = strategy.getUser();
		task.setParameterValue(parameter.getName(), user.getGroupsString());
	}
	
}
