/*
 * Opens the incidents and exceptions management dialog, from the menu or with F8. The permission
 * is checked each time the action runs. Without it, access denied is shown instead. When the
 * dialog returns CLOSE_OPTION, its flag states are saved and the controller is refreshed.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.incident.ManageIncidentsExceptionsDialog;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * This class is used to allow the user the ability to edit the manage exceptions dialog.
 */
public class ManageExceptionsAction extends BlockableTabAppAction
{
    private AnalysisContentController controller;

    public ManageExceptionsAction(String i18nAction,
        AnalysisContentController controller)
    {
        super(I18n.getInstance().getI18n(i18nAction), controller.getContext());

        this.controller = controller;

        // The long description comes from the controller under the key i18nAction plus
        // ".description".
        putValue(LONG_DESCRIPTION, controller.getI18nString(i18nAction + ".description"));

        //Add an accelerator.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));

        // Enabling is controlled by a SiteNodeDescendentActionEnabler built from the controller's
        // context.
        addActionEnabler(new SiteNodeDescendentActionEnabler(controller.getContext()));
    }

    public void actionPerformed(ActionEvent evt)
    {
        // Checked on every invocation rather than at construction, so a change in permissions
        // takes effect the next time the action runs.
        if (context.isPermissionGranted(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS))
        {
            editIncidentsAndExceptions();
        }
        else
        {
            context.showAccessDenied(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
        }
    }

    private void editIncidentsAndExceptions()
    {
        ManageIncidentsExceptionsDialog dialog = new ManageIncidentsExceptionsDialog(controller);
        int rv = dialog.showDialog();

        // Only CLOSE_OPTION saves. Any other return value leaves the flag states unsaved.
        if(rv == StandardDialog.CLOSE_OPTION)
        {
            dialog.saveFlagStates();
            // Runs after saving, so the analysis display reflects the new flag states.
            controller.refresh();
        }
    }
}
