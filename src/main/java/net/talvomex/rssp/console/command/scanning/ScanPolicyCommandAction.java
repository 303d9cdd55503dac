package net.talvomex.rssp.console.command.scanning;

import java.awt.event.ActionEvent;
import java.util.Collection;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.DocumentNavObject;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;

/**
 * Opens the scan policy of the selected group: the group's policy for the scanner agent type.
 */
public class ScanPolicyCommandAction extends BlockableTabAppAction {

    private TreeController controller;
    private String actionName;

    public ScanPolicyCommandAction(String name, TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SCAN_POLICY), context);
        this.controller = controller;
        this.actionName = name;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(new GroupActionEnabler(controller));
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return controller.getCurrentManagedObject() instanceof GroupNode && getScannerType() != null;
            }
        });
    }

    private Sensor getScannerType() {
        Collection sensorTypes = context.getRolesForGroupAction(actionName);
        return (sensorTypes == null || sensorTypes.isEmpty()) ? null : (Sensor) sensorTypes.iterator().next();
    }

    public void actionPerformed(ActionEvent e) {
        ManagedObject mo = controller.getCurrentManagedObject();
        if (mo instanceof GroupNode) {
            DocumentNavObject.navigateToPolicy((GroupNode) mo, context, getScannerType(), null, null);
        }
    }
}
