/*
 * Lets the user show only the schedules that belong to the report template selected in the
 * template panel. Running it saves the current view to history, refreshes the schedule panel, then
 * navigates to a nav object built from the factory name, the selected template and the schedule
 * panel's name. The action acts as its own enabler, so it is enabled only while a template is
 * selected.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Show only the Schedules that correspond to the selected Report Template.
 */
public class ShowSchedulesForTemplateAction extends BlockableTabAppAction implements ActionEnabler {
	private ReportTemplatePanel panel;

	public ShowSchedulesForTemplateAction(final ReportTemplatePanel panel, final ReportContentController controller) {
		super(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ShowSchedulesForTemplateAction.Name"), ImageManager
				.getInstance().getSmallIcon(net.talvomex.rssp.entity.ImageManager.ICON_SCHEDULE), controller.getContext());
		this.panel = panel;
		this.putValue(Action.LONG_DESCRIPTION,
				I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ShowSchedulesForTemplateAction.description"));
		// Registering itself means shouldEnable decides when the action is enabled.
		this.addActionEnabler(this);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final ReportSchedulePanel schedulePanel = this.panel.getController().getSchedulePanel();
		// History is saved before navigating, while the template view is still the current view.
		this.context.saveCurrentViewToHistory();
		schedulePanel.refresh();
		final ReportNavObject nav = new ReportNavObject(this.panel.getController().getFactoryName(), this.panel.getSelectedTemplate(),
				schedulePanel.getName());
		this.context.navigate(nav);

	}

	public boolean shouldEnable() {
		return (this.panel.getSelectedTemplate() != null);
	}

}
