/*
 * Saves the current view to history, refreshes the controller's report panel, and navigates to it.
 * The navigation object names the factory, the selected template and the report panel. The action
 * is enabled only while the template panel has a selected template.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;

public class ShowReportsForTemplateAction extends BlockableTabAppAction implements ActionEnabler {
  private ReportTemplatePanel panel;

  public ShowReportsForTemplateAction(ReportTemplatePanel panel, ReportContentController controller) {
    super(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ShowReportsForTemplateAction.Name"),
        ImageManager.getInstance().getSmallIcon(
            ImageManager.ICON_REPORT_TEMPLATES), controller.getContext());

    this.panel = panel;

    putValue("LongDescription", I18n.getInstance().getI18n(
        "net.talvomex.rssp.console.report.ShowReportsForTemplateAction.description"));
    addActionEnabler(this);
  }

  public void actionPerformed(ActionEvent e) {
    // Recorded before navigating, so the template view stays in history.
    context.saveCurrentViewToHistory();
    ReportPanel reportPanel = panel.getController().getReportPanel();
    reportPanel.refresh();
    // The selected template read here is non-null whenever the enabler allowed the action.
    ReportNavObject nav = new ReportNavObject(panel.getController().getFactoryName(), panel.getSelectedTemplate(), reportPanel.getName());
    context.navigate(nav);
  }

  public boolean shouldEnable() {
    return panel.getSelectedTemplate() != null;
  }
}
