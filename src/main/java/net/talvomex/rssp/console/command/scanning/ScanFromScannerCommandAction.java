package net.talvomex.rssp.console.command.scanning;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.commandjob.ScanCommandArguments;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Starts a scan from the selected scanner agent: opens the editor of a new scan command run by
 * that scanner, in which the targets, policy and schedule are chosen.
 */
public class ScanFromScannerCommandAction extends BlockableTabAppAction {

    private AgentContentController controller;

    public ScanFromScannerCommandAction(TabContext context, AgentContentController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.scan"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOTE_SCAN7), context);
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.scan.description"));
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                List agents = ScanFromScannerCommandAction.this.controller.getSelectedSensorInfo();
                if (agents == null || agents.size() != 1) {
                    return false;
                }
                int roleId = ((SensorInfo) agents.get(0)).getRoleId();
                return roleId == ComponentConstants.Roles.ROLE_INTERNET_SCANNER_CML
                        || roleId == ComponentConstants.Roles.ROLE_INTERNET_SCANNER;
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        try {
            String arguments = new ScanCommandArguments(-1, false).getDocumentContent();
            ScanCommand command = new ScanCommand(controller.getSelectedSensorInfo(), arguments, null,
                    new CommandSchedule(context.getCurrentTimeZone()));
            command.getCommandOperator().editCommand(context, command);
        } catch (Exception ex) {
            context.showError(ex);
        }
    }
}
