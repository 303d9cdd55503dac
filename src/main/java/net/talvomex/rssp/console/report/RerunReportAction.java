/*
 * Re-runs the report shown in a report viewer tab. Before rerunning, it checks the client-side
 * permission to run that report's template. A permission failure shows an access-denied message
 * naming the template, and any other failure shows an error; in both cases nothing is rerun. The
 * action is enabled only while the viewer is not showing a policy report.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Re-run report action.
 * 
 * Re-runs the report.
 * 
 */
public class RerunReportAction
   extends BlockableTabAppAction implements ActionEnabler
{
   private ReportViewerContentController controller;

   /**
    * Constructor.
    * 
    * Creates a RerunReport action.
    * 
    * @param controller
    *           the report viewer's content controller
    */
   public RerunReportAction(ReportViewerContentController controller)
   {
      super("net.talvomex.rssp.console.report.RerunReportAction.action", ImageManager.ICON_RERUN, controller.getContext());
      this.controller = controller;
      addActionEnabler(this);
   }
   
   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.AppAction#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e)
   {
     
      try
      {
        // A null template skips the check, and the rerun goes ahead.
        if(controller.getReportTemplate() != null)
          controller.getReportTemplate().isPermissionGrantedClient(PermissionUtil.REPORT_RUN, controller.getContext());
      }
      catch(PermissionSecurityException pse)
      {
        // The denied template is taken from the exception's "target" argument, and its localized
        // name is resolved against the templates directory.
        ReportTemplate template = (ReportTemplate) pse.getArgument("target");
        File templateDirectory = context
        .getSiteProtectorRepository().getReportTemplatesDirectory();
        controller.getContext().showAccessDenied(
                                  template.getI18n(template.getTemplateName(), 
                                  templateDirectory), 
                                  pse.getPermission());
        return;
      }
      catch(Exception exc)
      {
         controller.getContext().showError(exc);
         return;
      }

      ReportLoader loader = controller.getReportLoader();
      // The loader receives the controller so the new run reports back to this same viewer tab.
      loader.rerunReport(controller);
   }
   
   public boolean shouldEnable()
   {
      // Policy reports, as marked on the viewer's navigation object, cannot be rerun from here.
      return controller != null && !controller.isRunningPolicyReport();
   }
}
