package net.talvomex.rssp.console.command.scanning;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.ScanCommandArguments;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.Sensor;

/**
 * Scans the hosts of the selected group: opens the editor of a new scan command aimed at the
 * group, in which the scanner, policy and schedule are chosen.
 */
public class ScanGroupCommandAction extends BlockableTabAppAction {

    private TreeController controller;
    private String actionName;

    public ScanGroupCommandAction(String name, TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOTE_SCAN7), context);
        this.controller = controller;
        this.actionName = name;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(new GroupActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent e) {
        ManagedObject mo = controller.getCurrentManagedObject();
        if (mo instanceof GroupNode) {
            try {
                Collection sensorTypes = context.getRolesForGroupAction(actionName);
                Sensor sensorType = sensorTypes.isEmpty() ? null : (Sensor) sensorTypes.iterator().next();
                String arguments = new ScanCommandArguments(-1, false).getDocumentContent();
                ScanCommand command = new ScanCommand(new ArrayList(), sensorType, ((GroupNode) mo).getGroup(),
                        arguments, null, new CommandSchedule(context.getCurrentTimeZone()));
                command.getCommandOperator().editCommand(context, command);
            } catch (Exception ex) {
                context.showError(ex);
            }
        }
    }
}
