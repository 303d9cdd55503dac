/*
 * Offers a menu action that opens the failover synchronization wizard for the active tab. When
 * triggered, it asks the tab's remote CommandBroker for components in the failover agent role. It
 * then starts a SynchWizardController for the first one found, reports denied access, or shows an
 * informational dialog when none exist. Any exception along that path is reported through the tab
 * context rather than propagated.
 */
package net.talvomex.rssp.console.command.failover;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.failover.SynchWizardController;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.PermissionUtil;

public class SynchWizardAction extends BlockableWindowAppAction {

    public SynchWizardAction(WindowContext context) {
        super(I18n.getInstance().getI18n("iss.menu.tools.launchSynchWizard"), context);

        ImageIcon icon = ImageManager.getInstance().getSmallIcon( ImageManager.SYNCHWIZARD );
        putValue( Action.SMALL_ICON, icon);

        // The mnemonic is the first character of the localized string, so that string must be
        // non-empty or charAt(0) throws while the action is constructed.
        String mnemonicKey = I18n.getInstance().getI18n( "SynchWizardAction.MNEMONIC_KEY" );
        char c = mnemonicKey.charAt(0);
        putValue( Action.MNEMONIC_KEY, new Integer(c));

        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.tools.launchSynchWizard.description"));
        addActionEnabler( new SiteActionEnabler(context, true) );
    }

    protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
        try {
            CommandBroker cmdBroker = (CommandBroker)activeTabContext.getRemoteObject( CommandBroker.class );
            // 26 is the role id of the failover agent
            List sensorInfoList = cmdBroker.getSensorInfoListByRole( ComponentConstants.Roles.ROLE_FAILOVER_AGENT );
            // Only the first element is used when several agents match. The permission check comes
            // after this lookup, so without any agent the user sees the information dialog
            // whatever their permissions.
            if(sensorInfoList.size() > 0) { //has an agent that can do the failover processing
                SensorInfo sensorInfo = (SensorInfo)sensorInfoList.get(0);

                if ( activeTabContext.isPermissionGranted( PermissionUtil.MANAGE_FAILOVER ) ) {
                    SynchWizardController swc = new SynchWizardController(activeTabContext, sensorInfo);
                    swc.initializeGUI();
                } else {
                    activeTabContext.showAccessDenied( PermissionUtil.MANAGE_FAILOVER );
                }
            } else {
                String message = I18n.getInstance().getI18n("iss.failover.noFailoverAgent.message");
                String  title  = I18n.getInstance().getI18n("iss.failover.noFailoverAgent.title");

                // The dialog is parented to the main window of the action's window context, not to
                // the active tab.
                JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message , title , JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            // Remote lookup failures, failed casts and wizard start-up errors all land here and
            // are shown to the user instead of propagating out of the action.
            activeTabContext.showError( ex );
        }
    }
}
