/*
 * Adds a tools-menu action that starts the failover key-distribution command. It asks the
 * CommandBroker for components with the failover agent role, and if none exist it shows an
 * information message and stops. Otherwise, if MANAGE_FAILOVER is granted, it wraps the first
 * returned entry in an FO_DistributeKeysCommand and hands it to that command's own operator for
 * editing. Without the permission, access denied is shown. Any exception, including the broker
 * lookup, is shown through the active tab.
 */
package net.talvomex.rssp.console.command.failover;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.FO_DistributeKeysCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.PermissionUtil;

public class FO_DistributeKeysAction extends BlockableWindowAppAction {

    public FO_DistributeKeysAction(WindowContext context) {
        super(I18n.getInstance().getI18n("iss.menu.tools.distributeKeys"), context);

        String mnemonicKey = I18n.getInstance().getI18n("FO_DistributeKeysAction.MNEMONIC_KEY");
        // The localized mnemonic must contain at least one character; an empty string makes charAt
        // throw while the action is being constructed.
        char c = mnemonicKey.charAt(0);

        // The character's code is stored as the mnemonic value.
        putValue(Action.MNEMONIC_KEY, new Integer(c));
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.tools.distributeKeys.description"));
        addActionEnabler(new SiteActionEnabler(context, true));
    }

    @Override
    protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
        try {
            CommandBroker cmdBroker = (CommandBroker) activeTabContext
                    .getRemoteObject(CommandBroker.class);

            // 26 is the failover agent role
            List sensorInfoList = cmdBroker.getSensorInfoListByRole(ComponentConstants.Roles.ROLE_FAILOVER_AGENT);

            // The empty check comes before the permission check, so a user without MANAGE_FAILOVER
            // still sees this message when no failover agent exists.
            if (sensorInfoList.size() == 0) {
                // no failover agent
                String message = I18n.getInstance().getI18n("iss.failover.noFailoverAgent.message");
                String title = I18n.getInstance().getI18n("iss.failover.noFailoverAgent.title");

                JOptionPaneMultiLine.showMessageDialog(
                        context.getMainWindow(),
                        message,
                        title,
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Only the first failover agent returned is used; any further entries are ignored.
            SensorInfo sensorInfo = (SensorInfo) sensorInfoList.get(0);

            if (activeTabContext.isPermissionGranted(PermissionUtil.MANAGE_FAILOVER)) {
                FO_DistributeKeysCommand command = new FO_DistributeKeysCommand(
                        Collections.singletonList(sensorInfo), null);
                BaseCommandOperator operator = command.getCommandOperator();
                // The command supplies its own operator, which receives the tab context along with
                // the command.
                operator.editCommand(activeTabContext, command);
            }
            else {
                activeTabContext.showAccessDenied(PermissionUtil.MANAGE_FAILOVER);
            }
        }
        catch (Exception ex) {
            // Shows the exception's message together with the exception itself.
            activeTabContext.showError(ex.getMessage(), ex);
        }
    }
}
