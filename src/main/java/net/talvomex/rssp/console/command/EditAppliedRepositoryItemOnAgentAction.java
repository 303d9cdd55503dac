package net.talvomex.rssp.console.command;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SingleAgentSelectionEnabler;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.console.repository.AddRepositoryItemCommand;
import net.talvomex.rssp.console.repository.DeriveRepositoryItemPromptCommand;
import net.talvomex.rssp.console.repository.DownloadRepositoryItemCommand;
import net.talvomex.rssp.console.repository.EditAppliedRepositoryItemCommand;
import net.talvomex.rssp.console.repository.FileToByteArrayCommand;
import net.talvomex.rssp.console.repository.FixPolicyFileCommand;
import net.talvomex.rssp.console.repository.PopulateFileDownloadMapCommand;
import net.talvomex.rssp.console.repository.RemoveTemporaryItemCommand;
import net.talvomex.rssp.console.repository.RepositoryItemCommandHelper;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

/**
 * Template action for allowing the user to edit the repository item
 * file associated with the selected agents.
 */
public class EditAppliedRepositoryItemOnAgentAction extends BlockableTabAppAction {

    /**
     * These must match the values the three dialog buttons pass to setUserSelection in
     * createActions.
     */
    private static final int VIEW_OPTION = 0;
    private static final int DERIVE_OPTION = 1;
    private static final int CANCEL_OPTION = 2;

    // Controller.
    private AgentContentController controller;

    // The i18n key for the name and tooltip of this action.
    protected String actionName;
    private RepositoryItemStrategy strategy;

    /**
     * Constructor
     * @param context The context to which this action is attached.
     * @param controller The controller with which this action is associated.
     * @param actionName The i18n key of this action's name and description.
     * @param icon The icon of this action.
     * @param strategy The strategy to use for obtaining and editing the active policy.
     */
    public EditAppliedRepositoryItemOnAgentAction(TabContext context,
                                                   AgentContentController controller,
                                                   String actionName,
                                                   Icon icon,
                                                   RepositoryItemStrategy strategy) {
        // actionName is an i18n key, used for the display name here and with ".description" for
        // the tooltip.
        super(I18n.getInstance().getI18n(actionName), context);

        // Save off controller.
        this.controller = controller;

        // Save off action name.
        this.actionName = actionName;

        this.strategy = strategy;

        // Set the icon and the description looked up from the action name.
        putValue(SMALL_ICON, icon);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(actionName + ".description"));

        // Enabled only when the agent supports this action and exactly one agent is selected.
        addActionEnabler(new AgentSupportsActionEnabler(controller, actionName));
        addActionEnabler(new SingleAgentSelectionEnabler(controller));
    }


    /**
     * Tells the user that the sensor has no applied item, using the strategy's ".NoItemApplied"
     * keys.
     */
    protected void displayNoItemAvailableMessage(Component component)
    {
    	HelpStandardDialog helpAction =
            new HelpStandardDialog(this.getClass().getName(), context, strategy.getRootI18nKey() + ".NoItemApplied");
            // text
            JPanel messagePanel = StandardDialog.manufactureLargeMessagePanel( I18n.getInstance().getI18n(strategy.getRootI18nKey() + ".NoItemApplied.Message"));
            
            // standard dialog
            StandardDialog dialog = StandardDialog.createOkHelp(
            		context.getMainWindow(),
                messagePanel, null, helpAction);
            dialog.setTitle( I18n.getInstance().getI18n(strategy.getRootI18nKey() + ".NoItemApplied.Title"));
            dialog.showDialog();
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {

        // Get the sensor info.
        SensorInfo sensorInfo = (SensorInfo)controller.getSelectedSensorInfo().get(0);

        // Get the sensor.
        Sensor sensor = (Sensor)sensorInfo.getRole();

        // Set the sensor type in the strategy.
        strategy.setSensorType(sensor);

        // Get the applied repository item for the sensor type.
        RepositoryItem appliedItem = null;

        // A null item or a ServiceException ends the action before any permission check.
        try
        {
            appliedItem = strategy.getAppliedItem(context, sensorInfo);
            if(appliedItem == null){
            	displayNoItemAvailableMessage(context.getMainWindow());
            	return;
            }
        }
        catch(ServiceException se)
        {
            context.showError( se );
            return;
        }
        
        
        // See if the user has write acl permission for the EditAppliedRepositoryItemOnAgentAction
        boolean allowed = false;
        // Editing needs Policy/Write, checked against the item's own ACL together with the global
        // ACL.
        AclPermission permission = new AclPermission("Policy", "Write");
        try {

            // Get the ACL for the given item.
            ObjectAclBroker aclBroker = strategy.getController(context).getAcl( appliedItem.getAclId() );

            // Get the global ACL.
            RemoteAclBroker globalAclBroker = strategy.getController(context).getGlobalAcl();

            // Check for permission.
             allowed = AclUtil.checkPermission(aclBroker.checkout(), context.getAppBusinessModel().getUser(context.getCurrentSite()), permission, globalAclBroker.checkout() );

        } catch (Exception ex) {
            // If the ACL check fails, allowed stays false, so the access-denied message follows
            // this error.
            context.showError("Error", ex);
        }

        // Without a canned item no dialog is shown and the applied item is opened directly in view
        // mode.
        if (allowed) {
            // The selection will be VIEW_OPTION unless this is a canned policy.
            int selectedOption = VIEW_OPTION;

            // See if this is a canned policy.
            if (appliedItem.isCanned()) {

                // Entry point of warning string for attempted edit of canned item
                String message = MessageFormat.format(I18n.getInstance().getI18n("EditAppliedRepositoryItemOnAgentAction.isCanned.message"), appliedItem.getName());

                // text
                JPanel messagePanel = StandardDialog.manufactureMessagePanel( message);

                // Standard dialog
                StandardDialog dialog = StandardDialog.createStandardDialog(context.getMainWindow(), messagePanel );
                // The buttons replace the defaults; showDialog returns the value set by whichever
                // button was pressed.
                dialog.setTitle(I18n.getInstance().getI18n(strategy.getRootI18nKey() + ".isCanned.title"));
                dialog.setButtons(null, createActions(dialog));

                // Get the selected option.
                selectedOption = dialog.showDialog();

                // Get out if the cancel option was selected.
                if (selectedOption == CANCEL_OPTION) {
                    // Cancel stops here, before any command is built.
                    return;
                }
            }

            // Create the list of commands that will be executed.
            List commandList = new ArrayList();

            // If the derive option was selected.
            if (selectedOption == DERIVE_OPTION) {

                // Clone the item that was selected.
                RepositoryItem cloneOfSelectedItem = (RepositoryItem)appliedItem.clone();

                // Prompt the user for the derived item information.
                commandList.add(new DeriveRepositoryItemPromptCommand(strategy, cloneOfSelectedItem, context.getMainWindow(), strategy.getController(context), false));

                // Add the download files cmd.
                commandList.add(new PopulateFileDownloadMapCommand(context, cloneOfSelectedItem));

                // add an item in teh key map so we can pick it up in teh download repo item cmd
                commandList.add(new CopyValuesKeyCommand("PopulateFileDownloadMapCommand.ItemFileMap", "DownloadRepositoryItemCommand.DownloadFiles"));

                // Add the download cmd
                commandList.add(new DownloadRepositoryItemCommand(context));

                // The commands hand results on through named keys. Each copy moves the previous
                // command's output into the next command's input key, so the order of this list
                // must be kept.
                commandList.add(new CopyValuesKeyCommand("PopulateFileDownloadMapCommand.downloadFile", "FixPolicyFileCommand.DownloadFile"));

                // get all the sensor types present.
                Collection sensors= context.getRoles(context.getCurrentSite());

                // fix the policy file.
                commandList.add(new FixPolicyFileCommand( cloneOfSelectedItem, sensors ));

                // The same downloaded file, now fixed, is read into bytes for the new repository
                // item.
                commandList.add(new CopyValuesKeyCommand("PopulateFileDownloadMapCommand.downloadFile", "FileToByteArrayCommand.FileToRead"));

                // Add commands for loading item file into byte array.
                commandList.add(new FileToByteArrayCommand(true));

                commandList.add(new CopyValuesKeyCommand("FileToByteArrayCommand.FileContents", "AddRepositoryItemCommand.NewItemContents"));

                // Add the commands to save the derived item file to the repository.
                commandList.add(new AddRepositoryItemCommand(cloneOfSelectedItem, context));

                // Remove the temporary repository item that was saved to the repository.
                commandList.add(new RemoveTemporaryItemCommand(strategy.getController(context), cloneOfSelectedItem));

                // The newly added derived item, not the canned original, is what the editor opens.
                commandList.add(new CopyValuesKeyCommand("AddRepositoryItemCommand.NewRepositoryItem", "EditAppliedRepositoryItemCommand.Items"));

                // Show the policy editor.
                commandList.add(new EditAppliedRepositoryItemCommand(context.getMainWindow(), strategy, sensorInfo, context, true));

            }
            // The view option was selected.
            else {

                // Enable just the edit policy command.
                commandList.add(new EditAppliedRepositoryItemCommand(context.getMainWindow(), strategy, sensorInfo, false, context, appliedItem));
            }

            // Execute the commands.
            RepositoryItemCommandHelper.execute(context.getMainWindow(), commandList, context);

            // Repaint after the commands run, since they may have opened and closed dialogs.
            context.getMainWindow().repaint();
        }
        else  {
            // Only reached when the check failed or threw.
            context.showAccessDenied( permission ); // display access denied

        }

    }
    /**
     * Returns the View, Derive, Cancel and Help actions in button order. Each hides the dialog and
     * records 0, 1 or 2 to match the option constants.
     */
    private List createActions(final StandardDialog dialog)
    {
        Action viewAction = new AbstractAction(I18n.getInstance().getI18n("EditAppliedIsCanned.viewOption")) {
            public void actionPerformed(ActionEvent e)
            {
                dialog.setVisible(false);
                // Must equal VIEW_OPTION.
                dialog.setUserSelection(VIEW_OPTION);
            }
        };

        Action deriveAction = new AbstractAction(I18n.getInstance().getI18n("EditAppliedIsCanned.deriveOption"))
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.setVisible(false);
                // Must equal DERIVE_OPTION.
                dialog.setUserSelection(DERIVE_OPTION);
            }
        };

        Action cancelAction = new AbstractAction(I18nCommon.CANCEL.getString())
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.setVisible(false);
                // Must equal CANCEL_OPTION.
                dialog.setUserSelection(CANCEL_OPTION);
            }
        };

        // Besides appearing as a button, the help action is also bound to F1.
        HelpStandardDialog helpAction = new HelpStandardDialog(this.getClass().getName(), context, strategy.getRootI18nKey() + ".EditAppliedAction");
        
        // Bind F1 to the help action on the dialog
        dialog.addDialogAction( KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), "help", helpAction);
        
        // The help action is last and sets no selection.
        return Arrays.asList(new Object[] { viewAction, deriveAction, cancelAction, helpAction});
    }
}
