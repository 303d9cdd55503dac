/*
 * Adds a tools-menu action that starts the failover release-sensors command from a secondary site.
 * It fetches the failover agents from the CommandBroker and stops with an information message when
 * there are none. With MANAGE_FAILOVER granted, it resolves the current Site from the tab's site
 * memento, shows an error dialog if the site is not secondary, and otherwise hands an
 * FO_ReleaseSensorsCommand for the first failover agent to its operator. Unlike the manage-sensors
 * action, it does not check whether the primary site service is running. Any exception is shown
 * through the active tab.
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
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.FO_ReleaseSensorsCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.PermissionUtil;

public class FO_ReleaseSensorsAction extends BlockableWindowAppAction {

    public FO_ReleaseSensorsAction(WindowContext context) {
        super(I18n.getInstance().getI18n("iss.menu.tools.releaseSensors"), context);

        String mnemonicKey = I18n.getInstance().getI18n("FO_ReleaseSensorsAction.MNEMONIC_KEY");
        // A non-empty localized mnemonic is required; charAt(0) throws on an empty string.
        char c = mnemonicKey.charAt(0);
        putValue(Action.MNEMONIC_KEY, new Integer(c));
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.tools.releaseSensors.description"));
        addActionEnabler(new SiteActionEnabler(context, true));
    }

    @Override
    protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
        try {
            CommandBroker cmdBroker = (CommandBroker) activeTabContext
                    .getRemoteObject(CommandBroker.class);

            // 26 is the failover agent role
            List sensorInfoList = cmdBroker.getSensorInfoListByRole(ComponentConstants.Roles.ROLE_FAILOVER_AGENT);

            // Runs before the permission check, so users without rights also see the missing-agent
            // message.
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

            // Only the first failover agent in the list is used.
            SensorInfo sensorInfo = (SensorInfo) sensorInfoList.get(0);

            if (activeTabContext.isPermissionGranted(PermissionUtil.MANAGE_FAILOVER)) {
                SiteMemento siteMemento = activeTabContext.getCurrentSite();
                // Converts the tab's site memento into the Site whose secondary flag is tested
                // next.
                Site site = activeTabContext.getAppBusinessModel().getSite(siteMemento);

                if (!site.isSecondarySite()) {
                    // not a secondary site
                    String message = I18n.getInstance()
                            .getI18n("FO_ManageSensorsAction.thisActivityOnlyOnSecondarySite");
                    String title = I18nCommon.ERROR.getString();

                    JOptionPaneMultiLine.showMessageDialog(
                            activeTabContext.getMainWindow(),
                            message,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                }
                else {
                    // The only path that starts the command, reached on a secondary site with the
                    // agent list as the middle argument.
                    FO_ReleaseSensorsCommand command = new FO_ReleaseSensorsCommand(null,
                            Collections.singletonList(sensorInfo), null);
                    BaseCommandOperator operator = command.getCommandOperator();
                    operator.editCommand(activeTabContext, command);
                }
            }
            else {
                activeTabContext.showAccessDenied(PermissionUtil.MANAGE_FAILOVER);
            }
        }
        catch (Exception ex) {
            // Reports any failure, including the broker and site lookups, with its message.
            activeTabContext.showError(ex.getMessage(), ex);
        }
    }
}
