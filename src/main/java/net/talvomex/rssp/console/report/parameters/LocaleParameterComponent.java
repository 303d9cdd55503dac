/*
 * Shows a bordered watermark message panel, built from a localized title and a message naming the
 * parameter, instead of an input field. verify always succeeds and never changes the parameter
 * value.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class LocaleParameterComponent extends ParameterComponent {
	/**
	 * LocaleParameterComponent constructor.
	 * @param parm net.talvomex.rssp.entity.report.ReportParameter
	 */
	public LocaleParameterComponent(ReportParameter parm) {
		super(parm);
	}

	/**
	 * Get the UIComponent
	 */
	@Override
	public JComponent getComponent( ReportTemplate template, TabContext context ) throws Exception 	{
    	String title = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.LocaleParameterComponent.unsupported.title");
    	// The parameter name is passed as the first message argument.
    	String message = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.LocaleParameterComponent.unsupported.message", new Object[] { parameter.getName() } );
    	// The panel uses the generic alert image from ImageManager.
    	JPanel thePanel = WatermarkMessagePanel.baseMessagePanel(title, message, ImageManager.getInstance().getImage("WM_genericAlert.png"));
    	thePanel.setBorder( new ShadowBorder() );
        // add panel - top to bottom
        panel.setLayout( new BorderLayout() );
        panel.add( thePanel, BorderLayout.CENTER );
        return panel;
    }

	@Override
	public boolean verify(TabContext context) {
		return true;
	}

}
