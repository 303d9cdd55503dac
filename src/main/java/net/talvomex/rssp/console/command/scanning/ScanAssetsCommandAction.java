package net.talvomex.rssp.console.command.scanning;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.asset.AssetContentController;
import net.talvomex.rssp.console.commandjob.ScanCommandArguments;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.ScanCommand;

/**
 * Scans the selected assets: opens the editor of a new scan command whose targets are the
 * addresses of the selected hosts.
 */
public class ScanAssetsCommandAction extends BlockableTabAppAction {

    private AssetContentController controller;

    public ScanAssetsCommandAction(String name, TabContext context, AssetContentController controller) {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOTE_SCAN7), context);
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return ScanAssetsCommandAction.this.controller.getSelectedRowCount() > 0;
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        StringBuilder ips = new StringBuilder();
        List hosts = controller.getSelectedHosts();
        for (Iterator i = hosts.iterator(); i.hasNext();) {
            String ip = ((Host) i.next()).getIpAddress();
            if (ip != null && ip.trim().length() > 0) {
                if (ips.length() > 0) {
                    ips.append(',');
                }
                ips.append(ip.trim());
            }
        }
        try {
            String arguments = new ScanCommandArguments(-1, false, ips.toString()).getDocumentContent();
            ScanCommand command = new ScanCommand(new ArrayList(), arguments, null,
                    new CommandSchedule(context.getCurrentTimeZone()));
            command.getCommandOperator().editCommand(context, command);
        } catch (Exception ex) {
            context.showError(ex);
        }
    }
}
