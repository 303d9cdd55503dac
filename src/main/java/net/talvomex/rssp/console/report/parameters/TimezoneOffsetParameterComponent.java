/*
 * Fills the parameter area for a timezone-offset report parameter with a message panel instead of
 * an input control. The title and message come from this class's i18n keys, with the parameter
 * name passed as a message argument, and are shown with a generic alert image, a shadow border and
 * centered layout. verify accepts every state and sets no parameter value.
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

public class TimezoneOffsetParameterComponent extends ParameterComponent {

    public TimezoneOffsetParameterComponent(ReportParameter parameter) {
        super(parameter);
    }

    @Override
    public JComponent getComponent(ReportTemplate template, TabContext context) throws Exception {
        String title = I18n.getInstance().getI18n(
                "net.talvomex.rssp.console.report.parameters.TimezoneOffsetParameterComponent.unsupported.title");
        String message = I18n.getInstance().getI18n(
                "net.talvomex.rssp.console.report.parameters.TimezoneOffsetParameterComponent.unsupported.message",
                new Object[] { parameter.getName() });
        JPanel watermarkPanel = WatermarkMessagePanel.baseMessagePanel(title,
            message, ImageManager.getInstance().getImage("WM_genericAlert.png"));
        watermarkPanel.setBorder(new ShadowBorder());

        panel.setLayout(new BorderLayout());
        panel.add(watermarkPanel, BorderLayout.CENTER);
        return panel;
    }

    @Override
    public boolean verify(TabContext context) {
        // Nothing can be edited here, so there is nothing to check and the parameter value stays
        // as it was.
        return true;
    }
}
