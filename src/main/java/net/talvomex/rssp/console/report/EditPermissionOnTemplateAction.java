/*
 * Opens a permission editor for the report template selected in the panel and, on confirmation,
 * stores the edited access control list on the server. The template's ACL is loaded into the
 * site's ObjectAclBroker, and only the ACL owner or a user holding all-access can proceed. The
 * permissions offered come from the report permission configuration and are narrowed to Execute
 * for templates of system analysis views. The save is handed to executeAsynchronous after the
 * dialog closes, and its updateUI step refreshes the panel.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.ObjectPermissionPanel;
import net.talvomex.rssp.console.PermissionsReportPropertyConfigObject;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.db.StaleObjectStateException;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;

public class EditPermissionOnTemplateAction extends BlockableTabAppAction
    implements ActionEnabler
{
    /**
     * Supplies the selected template and is refreshed after the save.
     */
    private ReportTemplatePanel panel;
    private ReportContentController controller;

    public EditPermissionOnTemplateAction(ReportTemplatePanel panel, ReportContentController controller)
    {
        super(I18nCommon.PERMISSION.getString(), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER),
                controller.getContext());
        this.panel = panel;
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(
                "net.talvomex.rssp.console.report.EditPermissionOnTemplateAction.description"));
        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        ReportTemplate template = panel.getSelectedTemplate();
        try
        {
            // Loading the ACL and binding the entity come before the owner check, which reads the
            // owner from the loaded ACL.
            int aclId = template.getAclId().getID();
            ObjectAclBroker aclBroker = context.getAppBusinessModel().getSite(context.getCurrentSite()).getObjectAclBroker();
            aclBroker.load(aclId);
            aclBroker.setEntity(template);

            // Check if the user has all access or is the owner
            User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
            // The user must either be found in the ACL's owner principal or hold all-access;
            // otherwise an access-denied message is shown and no dialog opens.
            if (!PrincipalUtil.findIn(user, (DbPrincipal) aclBroker.getOwner())
                    && !context.isPermissionGranted(PermissionUtil.ALL_ACCESS))
            {
                context.showAccessDenied(new AclPermission("Owner", "allactions"));
            }
            else
            {
                // Create permission panel
                PermissionsReportPropertyConfigObject configObject = new PermissionsReportPropertyConfigObject();
                // Loads the stored configuration into the new object and replaces it with the
                // object that is returned.
                configObject = (PermissionsReportPropertyConfigObject) context.getAppContext()
                    .loadInternalConfigElement(configObject);

                PermissionMapper mapper = context.getAppBusinessModel().getSite(controller.getCurrentSite())
                    .getAllPermissions();
                // Configured report permissions are resolved against all the permissions the
                // current site knows.
                List<PermissionObjectConfig> permissions = ObjectPermissionPanel.resolvePermissions(
                        configObject.getReportPermissionCollection(), mapper);
                List<Permission> permissionsList = new ArrayList<Permission>();

                // For a template of a system analysis view, only entries whose action equals
                // Execute are kept; every other template keeps all resolved permissions.
                for (PermissionObjectConfig perm : permissions)
                {
                    // Templates of system analysis views only offer the execute permission
                    if (template.getAnalysisView() != null 
                            && template.getAnalysisView().isSystem())
                    {
                        if (perm.getAction().equals("Execute"))
                        {
                            permissionsList.add(perm.getPermission());
                        }
                    }
                    else
                    {
                        permissionsList.add(perm.getPermission());
                    }
                }
                
                final ObjectPermissionPanel aclPanel = new ObjectPermissionPanel(context, aclBroker, permissionsList);
                // The dialog title carries the localized template name.
                String title = I18n.getInstance().getI18n("RepositoryItemPermissionPanel.mainTitle",
                        new Object[] {controller.getI18n(template, template.getTemplateName()) });

                // Create help action
                Action helpAction = context.getHelpAction(getClass(), "EditPermissionOnTemplateAction.helpTopic");

                StandardDialog propDlg = aclPanel.createDialog(context.getMainWindow(), aclPanel, title, helpAction);

                // Show dialog and save acl if ok was clicked
                if (propDlg.showDialog() == StandardDialog.OK_OPTION)
                {
                    // The check-in is the execute step of an AsynchronousCall; onException reports
                    // errors, and updateUI refreshes the template panel and ignores the null
                    // result.
                    controller.getContext().executeAsynchronous(new AsynchronousCall()
                    {
                        public Object execute() throws Exception
                        {
                            AclService broker = (AclService) context.getRemoteObject(AclService.class, true);
                            aclBroker.checkin(broker, aclPanel.getAcl());
                            // Templates linked to an analysis view also reload the analysis cache
                            // through getAnalysisCache(true).
                            if (template.getAnalysisView() != null)
                            {
                                // Refresh the analysis cache
                                context.getAnalysisCache(true);
                            }

                            return null;
                        }

                        public void onException(Throwable e)
                        {
                            controller.getContext().showError(e);
                        }

                        public void updateUI(Object result)
                        {
                            panel.refresh();
                        }
                    });
                }

            }

        }
        catch (StaleObjectStateException exc)
        {
            // A StaleObjectStateException from the synchronous part gets its own localized message
            // and title; failures inside the asynchronous save go to onException instead.
            JOptionPaneMultiLine.showMessageDialog(panel, I18n.getInstance()
                    .getI18n("RepositoryItemPermissionPanel.StateACLMessage"), 
                    I18n.getInstance().getI18n("RepositoryItemPermissionPanel.StateACLTitle"), 
                    2, null);
        }
        catch (Exception exception)
        {
            context.showError("Error", exception);
        }

    }

    /**
     * Enabled whenever the panel has a selected template.
     */
    public boolean shouldEnable()
    {
        ReportTemplate template = panel.getSelectedTemplate();
        return template != null;
    }
}
