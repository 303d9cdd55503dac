/*
 * Builds the action for a ReportSchedulePanel, labelled as showing a report template. It is
 * enabled only while exactly one schedule is selected in that panel.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;

public class NavigateToTemplateAction extends BlockableTabAppAction implements ActionEnabler  {

    /**
     * Provides the tab context at construction and the current selection for enabling.
     */
    private ReportSchedulePanel panel;

    public NavigateToTemplateAction(ReportSchedulePanel panel) {
        super(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ShowReportTemplateAction.name"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SCHEDULE), panel.getController().getContext());
        this.panel = panel;
        this.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ShowReportTemplateAction.description"));
        this.addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        
    }

    public boolean shouldEnable() {
        // Zero or several selected schedules disable the action; exactly one enables it.
        return (panel.getSelectedSchedules().size() == 1); 
    }

}
