/*
 * Base for command job actions that act on the command job panel's selection. The constructor
 * registers an optional enabler, and subclasses implement actionPerformed to call one of the
 * permissionCheck overloads. Each overload runs the check through an asynchronous transaction on
 * the current site and calls the subclass's performAction only when access is granted.
 * getPermission and isPermissionGranted work out which permission applies and in which scope
 * (global, group, host or scan operator) it is checked. showMessage gives subclasses a shared
 * OK/Help dialog.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.RemoteScan7CommandOperator;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandTarget;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * This is the base class for all command job action types.  It has a few methods that are common
 * to most command jobs, such as methods for checking permissions.
 */
public abstract class CommandJobActionType extends BlockableTabAppAction {
    /**
     * Shared message lookup used by showMessage and by subclasses.
     */
    protected I18n i18n = I18n.getInstance();

    protected CommandJobAbstractActionEnabler actionEnabler;
    protected CommandJobPanel commandJobPanel;

    public CommandJobActionType(String name, TabContext context, CommandJobAbstractActionEnabler enabler, CommandJobPanel aJobPanel) {
        super(name, context);

        commandJobPanel = aJobPanel;

        // A null enabler leaves actionEnabler null and registers nothing.
        if (enabler != null) {
            actionEnabler = enabler;
            addActionEnabler(actionEnabler);
        }
    }

    protected void showMessage(String helpTopicKey, String messageI18nKey, String titleI18nKey) {
        // helpTopicKey goes to the HelpStandardDialog used as the dialog's help action; the
        // message and title arguments are i18n keys looked up here.
        HelpStandardDialog helpAction = new HelpStandardDialog("CommandJobActionType", context, helpTopicKey);
        JPanel messagePanel = StandardDialog.manufactureMessagePanel(i18n.getI18n(messageI18nKey));
        StandardDialog dialog = StandardDialog.createOkHelp(context.getMainWindow(), messagePanel, null, helpAction);
        dialog.setTitle(i18n.getI18n(titleI18nKey));
        dialog.showDialog();
    }

    public abstract void actionPerformed(ActionEvent evt);

    protected abstract void performAction(BaseCommand baseCommand);

    protected void permissionCheck(final AbstractCommand command) {
        // The permission comes from getPermission, which reads the panel's current selection, not
        // the command argument, and it is read before the asynchronous call starts.
        final AclPermission permission = getPermission();
        AsynchronousTransaction transaction = AsynchronousTransaction.createEmptyTransaction(context);
        transaction.executeCall(context.getCurrentSite(), new AsynchronousCall() {

            public Object execute() throws Exception {
                // Delegates scope handling to isPermissionGranted; a null permission counts as
                // granted there, so performAction runs.
                Boolean result = new Boolean(isPermissionGranted(command, context, permission));
                return result;
            }

            public void updateUI(Object result) {
                Boolean allowed = (Boolean) result;
                if (allowed.booleanValue()) {
                    // performAction receives the same command the check was made for.
                    performAction(command);
                } else {
                    context.showAccessDenied(permission);
                }
            }

            public void onException(Throwable e) {
                // A PermissionSecurityException raised during the check shows access denied with
                // its message; any other exception shows a generic error.
                if (e instanceof PermissionSecurityException) {
                    PermissionSecurityException pse = (PermissionSecurityException) e;
                    context.showAccessDenied(pse.getMessage(), pse.getPermission());
                } else {
                    context.showError(e);
                }
            }
        });
    }

    protected void permissionCheck(final QuartzBaseCommand command) {
        // Quartz commands carry their own permission and are checked only through
        // context.isPermissionGranted, without the group, host or scan scopes of the other
        // overload.
        final AclPermission permission = command.getPermission();
        AsynchronousTransaction transaction = AsynchronousTransaction.createEmptyTransaction(context);
        transaction.executeCall(context.getCurrentSite(), new AsynchronousCall() {

            public Object execute() throws Exception {
                Boolean result = context.isPermissionGranted(permission);
                return result;
            }

            public void updateUI(Object result) {
                Boolean allowed = (Boolean) result;
                if (allowed) {
                    performAction(command);
                } else {
                    context.showAccessDenied(permission);
                }
            }

            public void onException(Throwable e) {
                if (e instanceof PermissionSecurityException) {
                    PermissionSecurityException pse = (PermissionSecurityException) e;
                    context.showAccessDenied(pse.getMessage(), pse.getPermission());
                } else {
                    context.showError(e);
                }
            }
        });
    }


    /**
     * Does nothing by default.
     *
     * @param abstractCommand
     */
    public void setAbstractCommand(AbstractCommand abstractCommand) {
    }

    /**
     * Returns the permission required for the selected command job.
     * This is retrievable if the command is an abstract command and either
     * 1) It is editable
     * 2) It can be rerun
     * <p/>
     * Retrieves the permission for GenericCommand from its sensor or group action.
     * Returns null if the commandjob selected is neither editable nor rerunnable
     *
     * @return the required permission, or null
     */
    public AclPermission getPermission() {
        AclPermission perm = null;
        // The selection is cast to AbstractCommand, so this is meant for AbstractCommand
        // selections; the Quartz overload of permissionCheck does not call it.
        AbstractCommand command = (AbstractCommand) commandJobPanel.getSelectedCommand();
        if (command.isEditable() || command.isRerun()) {
            perm = command.getPermission();
            // The action permissions are consulted only when the command holds no permission
            // itself.
            if (perm == null) {
                if (command instanceof GenericCommand) {
                    GenericCommand genericCommand = (GenericCommand) command;

                    // Try the subject roles
                    perm = genericCommand.getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']");
                    // If the sensor subject role gave no permission, the group subject role is
                    // tried next.
                    if (perm == null) {
                        perm = genericCommand.getPermission("/st:SensorType/st:Actions/st:Subject/st:Group/st:Action[@Name=''{0}'']");
                    }

                } else if (command instanceof TaskCommand) {
                    TaskCommand taskCommand = (TaskCommand) command;

                    perm = taskCommand.getPermission();
                }
            }


        }
        // Null when the command is neither editable nor rerun, or when no source gave a
        // permission; isPermissionGranted treats null as granted.
        return perm;
    }

    /**
     * Checks the appropriate scope for the required command action permissions.
     */
    public boolean isPermissionGranted(AbstractCommand command, TabContext context, AclPermission perm)
            throws PermissionSecurityException {

        if (perm == null) {
            return true;
        }

        // A permission named Global is checked once, without any group or host scope.
        if (perm.getName().equals("Global")) {
            return context.isPermissionGranted(perm);
        }
        if (command instanceof TaskCommand) {
            return context.isPermissionGrantedRecursive(perm, ((TaskCommand) command).getGroupId());
        } else if (command instanceof ScanCommand) {
            // Scan commands delegate to their operator, which must be a RemoteScan7CommandOperator
            // for this cast to succeed.
            return ((RemoteScan7CommandOperator) ((ScanCommand) command).getCommandOperator()).isPermissionGranted(command, context, perm);
        } else {
            CommandTarget commandTarget = command.getCommandTarget();
            if (commandTarget.isUsingGroup()) {
                // Group targets are checked recursively from the target group's id.
                return context.isPermissionGrantedRecursive(perm, commandTarget.getTargetGroup().getId());
            } else if (commandTarget.isUsingHost()) {
                try {
                    // Each host's group ids are fetched from GroupBroker and added to the host
                    // before that host is checked.
                    List sensorInfoList = commandTarget.getTargetComponentAsList();
                    // Every targeted host must be permitted
                    boolean allowed = false;
                    // The loop returns at the first denied host: with two hosts where the second
                    // is denied, the result is false. An empty host list leaves allowed false, so
                    // it returns false.
                    for (int i = 0; i < sensorInfoList.size(); i++) {
                        Host host = ((SensorInfo) sensorInfoList.get(i)).getHost();

                        // The broker is looked up again on the current site for each host.
                        GroupBroker broker = (GroupBroker)
                                context.getAppBusinessModel().getRemoteObject(GroupBroker.class, context.getCurrentSite());

                        List<Integer> groups = broker.getGroupsForHost(host);
                        for (Integer groupid : groups) {
                            host.addGroupId(groupid);
                        }
                        allowed = context.isPermissionGranted(perm, host);
                        if (allowed == false) {
                            return allowed;
                        }
                    }
                    return allowed;
                } catch (Exception e) {
                    // Any failure while fetching groups or checking hosts is shown to the user and
                    // counts as denied.
                    context.showError(e);
                    return false;
                }
            }
        }

        // Targets that use neither a group nor a host are allowed.
        return true;
    }

}
