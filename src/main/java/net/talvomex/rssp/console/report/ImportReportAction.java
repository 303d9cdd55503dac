/*
 * Imports a report template file chosen in ImportReportDialog into the current site. The
 * permission check and the dialog's confirmation come first. The action then reads the template
 * bytes, gives the template a newly created ACL and asks the ReportBroker which resource files the
 * template needs. Resources found beside the template file replace the broker's bytes before
 * everything is uploaded together. Afterwards it reloads the site's template list and refreshes
 * the controller. Any exception in that sequence is shown through the context.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.io.File;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.Map;
import java.util.Set;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.util.FileUtil;

public class ImportReportAction extends BlockableTabAppAction implements ActionEnabler {
    
    /**
     * Supplies the tab context and the current site, and is refreshed once an import succeeds.
     */
    private ReportContentController controller;

    public ImportReportAction(ReportContentController controller) {
        super("iss.report.ImportReportAction", ImageManager.ICON_IMPORT_REPORT_TEMPLATE, controller.getContext());
        this.controller = controller;
        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (this.context.isPermissionGranted(PermissionUtil.IMPORT_REPORTTEMPLATE)) {
            ImportReportDialog dialog = new ImportReportDialog(controller);
            // show() returns the StandardDialog result; only the value 1 leads to an import.
            if (dialog.show() == 1) { 
                try {
                    File selectedFile = dialog.getExportFile();
                    if (selectedFile != null) {
                        byte[] templateBytes = FileUtil.readFile(selectedFile);
                        ReportTemplate template = dialog.getReportTemplate();
                        // The ACL is created on the server before the upload, so the template
                        // already carries its ACL id when importReportTemplate receives it. If ACL
                        // creation throws, nothing is uploaded.
                        createAcl(template);
                        ReportBroker broker = (ReportBroker) this.context.getRemoteObject(ReportBroker.class, true);
                        // The keys of this map are resource paths. The loop below writes local
                        // file contents back into this same map with put.
                        Map <String, byte[]> resourceMap = broker.getResourceFiles(template, templateBytes, false);
                        
                        Set<String> resourceFilePaths = resourceMap.keySet();
                        for (String resourceFilePath : resourceFilePaths) {
                            // Resource paths are resolved relative to the template file's
                            // directory; paths with no matching file inside that directory keep
                            // whatever bytes the broker returned.
                            File resourceFile = new File(selectedFile.getParentFile(), resourceFilePath);
                            // Example: with the template at /data/t.rptdesign, "img/a.png"
                            // resolves to /data/img/a.png and is read from disk. "../x.png"
                            // canonicalises outside /data, so the broker's bytes are kept.
                            if (resourceFile.exists() && resourceFile.getCanonicalFile().toPath().startsWith(
                                    selectedFile.getCanonicalFile().getParentFile().toPath())) {
                                byte[] bytes = FileUtil.readFile(resourceFile);
                                resourceMap.put(resourceFilePath, bytes);
                            }
                        }
                        // The template list is reloaded and the view refreshed only when the
                        // import call returns without throwing.
                        broker.importReportTemplate(template, templateBytes, resourceMap);
                        this.context.getAppBusinessModel().downloadReportTemplates(context.getCurrentSite());
                        controller.refresh();
                    }
                } catch (Exception exc) {
                    this.context.showError(exc);      
                }
            } 
        } else {
            this.context.showAccessDenied(PermissionUtil.IMPORT_REPORTTEMPLATE);
        }
    }

    /**
     * Creates a new ACL for the current site's user, checks it out to copy its value into the
     * template's ACL id, then checks it back in. The cast assumes the checked-out ACL is an
     * AclImpl.
     */
    private void createAcl(ReportTemplate template) throws ServiceException {
        AclService service = (AclService)context.getRemoteObject(AclService.class);
        ObjectAclBroker aclBrokerNew = context.getAppBusinessModel().getSite(context.getCurrentSite()).getObjectAclBroker();
        aclBrokerNew.create(service, context.getAppBusinessModel().getUser(context.getCurrentSite()));
        Acl newAcl = aclBrokerNew.checkout();
        template.setAclId(((AclImpl)newAcl).getAclValue());
        aclBrokerNew.checkin(service, newAcl);
    }

    /**
     * Importing is offered only while the controller is authenticated for its current site.
     */
    public boolean shouldEnable() {
        return this.controller.isAuthenticated(controller.getCurrentSite());
    }

}
