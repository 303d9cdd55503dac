/*
 * Adds a tools-menu action that toggles whether the current site is a secondary site. It requires
 * at least one component with the failover agent role, shows an information message and stops when
 * there is none, and checks MANAGE_FAILOVER before changing anything. The toggle reads the current
 * state from the CommandBroker and writes back its negation for the current site. No confirmation
 * is shown on success, and any exception is shown through the active tab.
 */
package net.talvomex.rssp.console.command.failover;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.PermissionUtil;

public class FO_SetAsSecondaryAction extends BlockableWindowAppAction {

    public FO_SetAsSecondaryAction(WindowContext context) {
        super(I18n.getInstance().getI18n("iss.menu.tools.secureSync.setAsSecondarySite"), context);

        putValue(Action.LONG_DESCRIPTION,
                I18n.getInstance().getI18n("iss.menu.tools.secureSync.setAsSecondarySite.description"));
        addActionEnabler(new SiteActionEnabler(context, true));
    }

    @Override
    protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
        try {
            CommandBroker cmdBroker = (CommandBroker) activeTabContext
                    .getRemoteObject(CommandBroker.class);

            // 26 is the failover agent role
            List sensorInfoList = cmdBroker.getSensorInfoListByRole(ComponentConstants.Roles.ROLE_FAILOVER_AGENT);

            // The failover agent list serves only as a precondition here; its entries are not
            // used.
            if (sensorInfoList.size() == 0) {
                // no failover agent
                String message = I18n.getInstance().getI18n("iss.failover.noFailoverAgent.message");
                String title = I18n.getInstance().getI18n("iss.failover.noFailoverAgent.title");

                JOptionPaneMultiLine.showMessageDialog(
                        activeTabContext.getMainWindow(),
                        message,
                        title,
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if (activeTabContext.isPermissionGranted(PermissionUtil.MANAGE_FAILOVER)) {
                // Flips the state: if the broker reports the site as secondary it passes false,
                // otherwise true. These are two separate remote calls, a read followed by a write.
                cmdBroker.setAsSecondarySite(!cmdBroker.isSecondarySite(),
                        activeTabContext.getCurrentSite().getSite());
            }
            else {
                // Without the permission, nothing is read or changed.
                activeTabContext.showAccessDenied(PermissionUtil.MANAGE_FAILOVER);
            }
        }
        catch (Exception ex) {
            activeTabContext.showError(ex.getMessage(), ex);
        }
    }
}
