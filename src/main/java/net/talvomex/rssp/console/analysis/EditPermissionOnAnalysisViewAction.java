/*
 * Opens an access-control editor for the analysis view selected in a list. The view's ACL is
 * loaded into the site's ObjectAclBroker, and only a user found in the owner principal, or a
 * holder of ALL_ACCESS, may go on. The offered permissions come from the report permission
 * configuration resolved against the site's permissions, cut down to "Execute" for system views.
 * On OK the ACL is checked in asynchronously through AclService, the cache is fetched with true,
 * and the list entry with the same view name is replaced by the new cached view.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.ObjectPermissionPanel;
import net.talvomex.rssp.console.PermissionsReportPropertyConfigObject;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.db.StaleObjectStateException;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;
import net.talvomex.util.SortedStringListModel;

public class EditPermissionOnAnalysisViewAction extends AppAction {
    /**
     * Taken from the controller when the action is built.
     */
    private TabContext context;

    private JList analysisViewList;

    private AnalysisContentController controller;

    public EditPermissionOnAnalysisViewAction(AnalysisContentController controller,
            JList analysisViewList) {
        super(I18nCommon.PERMISSION.getString(), ImageManager.getInstance().getSmallIcon(
                ImageManager.ICON_USER));
        this.analysisViewList = analysisViewList;
        this.context = controller.getContext();
        this.controller = controller;
        // Reuses the report template permission action's description key.
        putValue(
                Action.LONG_DESCRIPTION,
                I18n
                        .getInstance()
                        .getI18n(
                                "net.talvomex.rssp.console.report.EditPermissionOnTemplateAction.description"));
        // Starts disabled; nothing in this class enables it.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AnalysisView view = (AnalysisView) analysisViewList.getSelectedValue();

        try {
            int aclId = view.getAclId().getID();
            ObjectAclBroker aclBroker = context.getAppBusinessModel().getSite(
                    context.getCurrentSite()).getObjectAclBroker();
            // The broker is loaded with the view's ACL and bound to the view before the owner
            // check reads it.
            aclBroker.load(aclId);
            User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
            aclBroker.setEntity(view);

            // Editing is allowed when the current user is found in the owner principal or holds
            // ALL_ACCESS; anyone else gets an "Owner"/"allactions" denial.
            if (!PrincipalUtil.findIn(user, (DbPrincipal) aclBroker.getOwner())
                    && !context.isPermissionGranted(PermissionUtil.ALL_ACCESS)) {
                context
                        .showAccessDenied(new AclPermission("Owner",
                                "allactions"));
            } else {
                PermissionsReportPropertyConfigObject configObject = new PermissionsReportPropertyConfigObject();
                // A fresh instance is passed in, and the object returned by
                // loadInternalConfigElement is the one used.
                configObject = (PermissionsReportPropertyConfigObject) context.getAppContext()
                        .loadInternalConfigElement(configObject);

                /**
                 * we need to fetch the report specific permissions from
                 * all permissions of the site
                 */
                PermissionMapper mapper = context.getAppBusinessModel().getSite(
                        context.getCurrentSite()).getAllPermissions();
                // Maps the configured report permissions onto the site's permission set.
                List<PermissionObjectConfig> permissions = ObjectPermissionPanel.resolvePermissions(
                        configObject.getReportPermissionCollection(), mapper);

                //system views can only have EXECUTE permission
                List<Permission> permissionsList = new ArrayList<Permission>();
                // With configured actions Read, Write and Execute, a system view gets only the
                // Execute permission, matched exactly, while any other view gets all three.
                for (PermissionObjectConfig perm : permissions) {
                    if (view.isSystem()) {
                        if (perm.getAction().equals("Execute")) {
                            permissionsList.add(perm.getPermission());
                        }
                    } else {
                        permissionsList.add(perm.getPermission());
                    }
                }

                final ObjectPermissionPanel aclPanel = new ObjectPermissionPanel(context, aclBroker,
                        permissionsList);

                String title = I18n.getInstance().getI18n("RepositoryItemPermissionPanel.mainTitle",
                        new Object[] { view.getI18nName() });

                Action helpAction = context.getHelpAction(getClass(),
                        "EditPermissionOnAnalysisViewAction.helpTopic");
                final StandardDialog propDlg = aclPanel.createDialog(SwingUtilities
                        .windowForComponent(analysisViewList), aclPanel, title, helpAction);

                if (propDlg.showDialog() == StandardDialog.OK_OPTION) {
                    controller.getContext().executeAsynchronous(new AsynchronousCall() {
                        @Override
                        public Object execute() throws Exception {
                            AclService broker = (AclService) context
                                    .getRemoteObject(AclService.class,
                                            (BlockableWindow) SwingUtilities.windowForComponent(analysisViewList));
                            // Runs off the UI thread: the panel's edited ACL is checked in, and
                            // the cache is fetched with true so its views can be returned to
                            // updateUI.
                            aclBroker.checkin(broker, aclPanel.getAcl());
                            List<AnalysisView> analysisViews = controller.getAnalysisCache(true)
                                    .getAnalysisViews();
                            return analysisViews;
                        }

                        @Override
                        public void onException(Throwable e) {
                            controller.getContext().showError(e);
                        }

                        @Override
                        public void updateUI(Object result) {
                            // Matches by name rather than by object, because the cached views are
                            // new instances; each match replaces the old entry and is selected.
                            List<AnalysisView> views = (List<AnalysisView>) result;
                            SortedStringListModel listModel = (SortedStringListModel) analysisViewList
                                    .getModel();
                            for (AnalysisView analysisView : views) {
                                if (analysisView.getName().equals(view.getName())) {
                                    listModel.removeElement(view);
                                    listModel.addElement(analysisView);
                                    analysisViewList.setSelectedValue(analysisView, true);
                                }
                            }
                        }
                    });
                }
            }
        } catch (StaleObjectStateException exc) {
            // This catch covers only the synchronous steps; failures of the asynchronous check-in
            // go to onException. A stale ACL gets a warning instead of an error dialog.
            JOptionPaneMultiLine.showMessageDialog(SwingUtilities
                    .windowForComponent(analysisViewList), I18n.getInstance().getI18n(
                    "RepositoryItemPermissionPanel.StateACLMessage"), I18n.getInstance().getI18n(
                    "RepositoryItemPermissionPanel.StateACLTitle"), JOptionPane.WARNING_MESSAGE,
                    null);
        } catch (Exception exce) {
            context.showError("Error", exce);
        }

    }

}
