package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.Command;
import net.talvomex.command.CommandHandler;
import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.command.DefaultProgressDialog;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.GenericExceptionHandler;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.InvalidRepositoryItemExceptionHandler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedException;

/**
 * Contains helper functions for the repository commands.
 */
public class RepositoryItemCommandHelper {

    /** key used to retrieve the window title of the message dialog command */
    public static final String IN_TITLE =
        "MessageDialogCommand.In.Title";

    /** key used to retrieve the window message of the message dialog command */
    public static final String IN_MESSAGE =
        "MessageDialogCommand.In.Message";

    /** key used to retrieve the window message extra part of the message
     * dialog command */
    public static final String IN_MESSAGE_EXTRA =
        "MessageDialogCommand.In.MessageExtra";

    /**
     * Adds the commands needed to derive a repository item.
     *
     * @param commandList the List of Commands used to complete the operation
     * @param repositoryItem the repository item to derive
     * @param context the tab context
     * @param parent the parent window
     */
    public static void addDeriveCommands(List commandList,
        RepositoryItem repositoryItem, TabContext context, Component parent) {
        // This list is never used below.
        List itemList = new ArrayList(1);
        itemList.add(repositoryItem);

        // derive policy commands
        commandList.add(new PopulateFileDownloadMapCommand(context,
            repositoryItem));
        // Each CopyValuesKeyCommand passes one command's output value to the input key of the
        // next, so the order of entries in the list must match the data flow.
        commandList.add(new CopyValuesKeyCommand(
            "PopulateFileDownloadMapCommand.ItemFileMap",
            "DownloadRepositoryItemCommand.DownloadFiles"));
        commandList.add(new DownloadRepositoryItemCommand(context));
        commandList.add(new CopyValuesKeyCommand(
            "PopulateFileDownloadMapCommand.downloadFile",
            "FixPolicyFileCommand.DownloadFile"));
        commandList.add(new FixPolicyFileCommand(repositoryItem,
            context.getRoles(context.getCurrentSite())));
        // The same downloaded file is passed on to the editor, so the editor opens the file
        // already changed by FixPolicyFileCommand.
        commandList.add(new CopyValuesKeyCommand(
            "PopulateFileDownloadMapCommand.downloadFile",
            "EditRepositoryItemCommand.FileToEdit"));

        RepositoryItemEditorLaunchingStrategy strategy =
            getEditorLaunchingStrategy(repositoryItem, context);
        // Without an editor the edit step is skipped, and the downloaded file is added as it is.
        if (strategy.editorAvailable()) {
            commandList.add(new EditRepositoryItemCommand(repositoryItem,
                    getEditorLaunchingStrategy(repositoryItem, context), false, context, parent));
        }

        // The file is read back after any edit, so the added item contains the user's changes.
        commandList.add(new CopyValuesKeyCommand(
            "PopulateFileDownloadMapCommand.downloadFile",
            "FileToByteArrayCommand.FileToRead"));
        commandList.add(new FileToByteArrayCommand(true));
        commandList.add(new CopyValuesKeyCommand(
            "FileToByteArrayCommand.FileContents",
            "AddRepositoryItemCommand.NewItemContents"));
        commandList.add(new AddRepositoryItemCommand(repositoryItem, context));
    }

    /**
     * Adds the commands needed to edit a repository item.

     * @param commandList the List of Commands used to complete the operation
     * @param repositoryItem the repository item to edit
     * @param context the tab context
     * @param targetSensorInfo the SensorInfo that this policy is being applied to
     * @param parent the parent window
     * @param shouldAlwaysPushNonReadOnly
     * @param repositoryController a reference to the RepositoryController to use
     * @return true if the item is only viewed, false if it may be edited
     */
    public static boolean addEditCommands(List commandList,
            RepositoryItem repositoryItem, TabContext context,
            SensorInfo targetSensorInfo, Component parent,
            boolean shouldAlwaysPushNonReadOnly, RepositoryController repositoryController) {

        // Canned items open read-only and never reach the push prompt.
        boolean viewOnly = repositoryItem.isCanned();

        // edit item commands
        commandList.add(new PopulateFileDownloadMapCommand(context,
            repositoryItem));
        commandList.add(new CopyValuesKeyCommand(
                "PopulateFileDownloadMapCommand.ItemFileMap",
                "DownloadRepositoryItemCommand.DownloadFiles"));
        commandList.add(new DownloadRepositoryItemCommand(context));
        commandList.add(new CopyValuesKeyCommand(
                "PopulateFileDownloadMapCommand.downloadFile",
                "EditRepositoryItemCommand.FileToEdit"));
        commandList.add(new EditRepositoryItemCommand(repositoryItem,
                    getEditorLaunchingStrategy(repositoryItem, context),
                    viewOnly, context, parent));
        commandList.add(new CopyValuesKeyCommand(
                "PopulateFileDownloadMapCommand.downloadFile",
                "DeleteFileIfNotModifiedCommand.FileToRead"));
        // Both the delete step and the abort step read the same FileModified flag that the editor
        // produces.
        commandList.add(new CopyValuesKeyCommand(
                "EditRepositoryItemCommand.FileModified",
                "DeleteFileIfNotModifiedCommand.FileModified"));
        // the unmodified file is only deleted when pushing is not forced
        if (!shouldAlwaysPushNonReadOnly) {
            commandList.add(
                new DeleteFileIfNotModifiedCommand(true));
       }

        if (!viewOnly) {
            commandList.add(new CopyValuesKeyCommand(
                    "EditRepositoryItemCommand.FileModified",
                    "AbortIfNotModifiedCommand.FileModified"));
            // When pushing is forced, an unchanged file still reaches the prompt and is kept
            // instead of deleted.
            if (!shouldAlwaysPushNonReadOnly) { // abort if not modified
                commandList.add(new AbortIfNotModifiedCommand());
            }

            // The main window must be a BlockableWindow, or this cast throws.
            Command promptCommand = new PushRepositoryItemPromptCommand(
                context, (BlockableWindow) context.getMainWindow(), repositoryController,
                repositoryItem, targetSensorInfo);
            commandList.add(promptCommand);

        }

        return viewOnly;
    }

    /**
     * Adds the commands needed for pushing a policy to the sensors as well as
     * conditionally to a role.
     * @param preBranchCommand  the Command that happens before we need to
     *      branch off to the push repository item command
     * @param repositoryItem    the repository item to push to the sensor
     * @param strategy  contains additional push logic specific to the repository
     *      item type
     * @param context   the tab context
     * @param aTable    optional - table to be updated to reflect new changes
     * @return the list of commands required to complete a push operation
     */
    public static List getPushBranchCommands(Command preBranchCommand,
            RepositoryItem repositoryItem, RepositoryItemStrategy strategy,
            TabContext context, RepositoryItemTable aTable) {
        List pushCommands = new ArrayList();
        // This branch runs only when the prompt's UserChoice equals APPLY_OPTION, so the later
        // steps depend on the user choosing to apply.
        Command pushBranchCommand = new BranchCommand(
            "PushRepositoryItemPromptCommand.UserChoice",
            PushRepositoryItemPromptCommand.APPLY_OPTION);
        // The dependency is set here, before execute links the commands, so hookupDependencies
        // leaves this command's dependency unchanged and it stays tied to the prompt.
        pushBranchCommand.addDependency(preBranchCommand);
        pushCommands.add(pushBranchCommand);

        pushCommands.add(new CopyValuesKeyCommand(
            "PopulateFileDownloadMapCommand.downloadFile",
            "FileToByteArrayCommand.FileToRead"));
        pushCommands.add(new FileToByteArrayCommand(true));
        pushCommands.add(new CopyValuesKeyCommand(
            "FileToByteArrayCommand.FileContents",
            "UploadRepositoryItemCommand.UploadFileContents"));
        pushCommands.add(new UploadRepositoryItemCommand(context,
            repositoryItem));

        // if there is a table component representing this item, update it
        if (aTable != null) {
            pushCommands.add(new CopyValuesKeyCommand(
                    "UploadRepositoryItemCommand.UpdatedRepositoryItems",
                    "UpdateRepositoryItemTableCommand.UpdatedRepositoryItem"));
            pushCommands.add(new UpdateRepositoryItemTableCommand(
                repositoryItem, aTable));
        }

        pushCommands.add(new CopyValuesKeyCommand(
            "PushRepositoryItemPromptCommand.ItemSensorMap",
            "PushRepositoryItemCommand.ItemSensorMap"));
        pushCommands.add(strategy.createPushItemCommand(context));

        return pushCommands;
    }

    /**
     * Retrieves the commands to execute for a save-as operation.
     *
     * @param preBranchCommand commands that need to be executed before the save-as
     *      branch occurs
     * @param selectedItem item to save as
     * @param context tab context this operation occurs within
     * @param itemTable table to update to reflect changes
     * @param strategy contains additional push logic specific to the repository
     *      item type
     * @return the list of commands required to complete a save-as operation, with
     *     the branch command depending on the preBranchCommand being the
     *     starting command in the list of commands.
     */
    public static List getSaveAsBranchCommands(Command preBranchCommand,
            RepositoryItem selectedItem, TabContext context,
            RepositoryItemTable itemTable, RepositoryItemStrategy strategy) {

        // Save-as works on a clone, so the selected item is left unchanged.
        RepositoryItem newItem = (RepositoryItem) selectedItem.clone();
        RepositoryController repositoryController = strategy.getController(context);

        List saveAsCommands = new ArrayList();

        Command saveAsBranchCommand = new BranchCommand(
            "PushRepositoryItemPromptCommand.UserChoice",
            PushRepositoryItemPromptCommand.SAVE_AS_OPTION);
        saveAsBranchCommand.addDependency(preBranchCommand);
        saveAsCommands.add(saveAsBranchCommand);

        saveAsCommands.add(new DeriveRepositoryItemPromptCommand(strategy,
            newItem, itemTable, repositoryController, true));

        // fix file before it is saved
        saveAsCommands.add(new CopyValuesKeyCommand(
            "PopulateFileDownloadMapCommand.downloadFile",
            "FixPolicyFileCommand.DownloadFile"));

        Collection sensors = context.getRoles(context.getCurrentSite());
        saveAsCommands.add(new FixPolicyFileCommand(newItem, sensors));

        // prepare data to save new repository item
        saveAsCommands.add(new CopyValuesKeyCommand(
                "PopulateFileDownloadMapCommand.downloadFile",
                "FileToByteArrayCommand.FileToRead"));
        saveAsCommands.add(new FileToByteArrayCommand(true));
        saveAsCommands.add(new CopyValuesKeyCommand(
                "FileToByteArrayCommand.FileContents",
                "AddRepositoryItemCommand.NewItemContents"));
        saveAsCommands.add(new AddRepositoryItemCommand(newItem, context));
        // Releases the uniqueness reservation on the new item once it has been added.
        saveAsCommands.add(new RemoveTemporaryItemCommand(repositoryController, newItem));

        if (itemTable != null) {
            saveAsCommands.add(new CopyValuesKeyCommand(
                "AddRepositoryItemCommand.NewRepositoryItem",
                "AddToRepositoryItemTableCommand.NewRepositoryItems"));
            saveAsCommands.add(new AddToRepositoryItemTableCommand(itemTable));
        }

        return saveAsCommands;
    }

    /**
     * Performs a series of repository item commands.
     * @param parent parent component
     * @param commandList list of commands to execute
     * @param context TabContext object of tab this operation occurs within
     */
    public static void execute(Component parent, List commandList, TabContext context) {
        CommandHandler handler;
        handler = new CommandHandler();
        // Dependencies must be linked before the commands are given to the handler.
        hookupDependencies(commandList);
        handler.addExceptionHandler(new CommandAbortedExceptionHandler());
        handler.addExceptionHandler(new InvalidRepositoryItemExceptionHandler(
            context));
        handler.addExceptionHandler(new GenericExceptionHandler(context));

        for (int i = 0; i < commandList.size(); ++i) {
            handler.add((Command) commandList.get(i));
        }

        handler.start();
    }

    /**
     * Performs a series of repository item commands.
     * @param parent parent component
     * @param commandList list of commands to execute
     * @param context TabContext object of tab this operation occurs within
     * @param parentDialog for progress indicator
     * @param keys for listeners
     */
    public static void execute(Component parent, List commandList, TabContext context,
            Dialog parentDialog, String[] keys) {
        CommandHandler handler;
        handler = new CommandHandler();
        hookupDependencies(commandList);
        DefaultProgressDialog dialog = new DefaultProgressDialog(
            (Frame) context.getMainWindow(), null, true);
        dialog.setTitle(I18nCommon.EXECUTE.getString());
        handler.addProgressListener(dialog);
        handler.addExceptionHandler(new CommandAbortedExceptionHandler());
        handler.addExceptionHandler(new InvalidRepositoryItemExceptionHandler(
            context));
        handler.addExceptionHandler(new GenericExceptionHandler(context));

        for (int i = 0; i < commandList.size(); ++i) {
            // keys must have at least as many entries as commandList, or indexing throws; a null
            // entry adds the command without a listener key.
            if (keys[i] == null) { // don't have a listener for this command
                handler.add((Command) commandList.get(i));
            } else {
                handler.add((Command) commandList.get(i), keys[i]);
            }
        }

        handler.start();
    }

    /**
     * Hooks up the dependencies of the list of commands.
     * @param commandList list of commands
     */
    public static void hookupDependencies(List commandList) {
        // Throws on an empty list. Each command without its own dependency is chained to the
        // previous chained command, while commands with explicit dependencies, such as branch
        // heads, stay out of the chain.
        Command lastDependee = (Command) commandList.get(0);
        for (int i = 1; i < commandList.size(); i++) {
            Command curCommand = (Command) commandList.get(i);
            if (!curCommand.getDependencies().hasNext()) {
                curCommand.addDependency(lastDependee);
                lastDependee = curCommand;
            }
        }
    }

    /**
     * Verifies that an item is unique and shows a duplicate item error dialog
     * if not.
     * @param owner component to show the dialog for
     * @param item RepositoryItem to verify
     * @param controller RepositoryController object
     * @return true if item is unique, false otherwise
     * @throws LocalizedException
     */
    public static boolean checkUniquenessAndShowError(Component owner,
            RepositoryItem item, RepositoryController controller)
        throws LocalizedException {

        if (!controller.isUniqueItem(item)) {
            showDuplicateError(owner);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows a duplicate item error.
     * @param owner component to show the dialog for
     */
    public static void showDuplicateError(Component owner) {
        JOptionPaneMultiLine.showMessageDialog(owner,
            I18n.getInstance().getI18n("DuplicateItemWarningDialog.msg"),
            I18n.getInstance().getI18n("DuplicateItemWarningDialog.title"),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Gets the correct strategy for launching the repository item's editor.
     *
     * @param item the repository item whose editor will be launched
     * @param context the tab context
     * @return an instance of the launching strategy
     */
    public static RepositoryItemEditorLaunchingStrategy getEditorLaunchingStrategy(
            RepositoryItem item, TabContext context) {

        // A new set of strategies is built on every call, so no strategy state carries over
        // between lookups.
        EditorLaunchingStrategy strategy = (EditorLaunchingStrategy)
            getEditorStrategyMap(context).get(item.getEditorKey());

        // An unknown editor key is a programming error, so it is reported as
        // IllegalArgumentException instead of a checked exception.
        if (strategy == null) {
            throw new IllegalArgumentException(
                "Can't find an EditorLaunchingStrategy for key " + item.getEditorKey());
        } else if (!(strategy instanceof RepositoryItemEditorLaunchingStrategy)) {
            throw new IllegalArgumentException(
                item.getEditorKey() + " is not a valid repository item editor strategy.");
        } else {
            return (RepositoryItemEditorLaunchingStrategy) strategy;
        }
    }

    /**
     * Retrieve a map of EditorLaunchingStrategy instances.
     *
     * @param context the tab context this operation occurs nested within
     * @return a Map of EditorLaunchingStrategy instances keyed by editor key
     */
    private static Map getEditorStrategyMap(TabContext context) {
        Map editorStrategyMap = new HashMap(4);
        editorStrategyMap.put(
            "CommonPolicyEditor",
            new CommonPolicyEditorLaunchingStrategy(context));
        editorStrategyMap.put(
            "IdsPolicyEditor",
            new IdsPolicyEditorLaunchingStrategy(context));
        editorStrategyMap.put(
            "IdsResponseEditor",
            new IdsResponseEditorLaunchingStrategy(context));
        editorStrategyMap.put(
            "IdsPropertiesEditor",
            new IdsPropertiesEditorLaunchingStrategy(context));

        return editorStrategyMap;
    }
}
