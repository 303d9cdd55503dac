/*
 * Opens the schedules of one report template in a new tab. It builds a ReportNavObject from the
 * controller's factory name, the template and the name of the controller's schedule panel, then
 * hands that object to the context. The template is fixed when the action is created.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class NavigateToReportScheduleAction extends BlockableTabAppAction{
    ReportContentController controller;
    ReportTemplate template;
    public NavigateToReportScheduleAction(ReportTemplate template, TabContext context, ReportContentController aController){
        super(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ShowSchedulesForTemplateAction.Name"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SCHEDULE), context);
        controller = aController;
        this.template = template;
        this.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ShowSchedulesForTemplateAction.description"));
    }

    public void actionPerformed(ActionEvent e) {
        // A new navigation object is built on every click, so the factory name and panel name are
        // read at that moment.
        ReportNavObject nav = new ReportNavObject(controller.getFactoryName(), template, controller.getSchedulePanel().getName());
        context.navigateInNewTab(nav, false);
    }

}
