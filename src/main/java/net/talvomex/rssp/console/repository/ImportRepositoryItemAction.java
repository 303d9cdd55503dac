package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.command.Command;
import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;

/**
 *  Bulk imports a repositoryItem's corresponding function.
 *  Prompts the user for the file(s) to import.
 *  Imports the files and then attempts to push the imported items
 *  to their corresponding sensors.
 */
public class ImportRepositoryItemAction extends BlockableTabAppAction
{
    //
    // Instance Variables
    //
    private RepositoryItemTable table;
    private RepositoryItemStrategy strategy;


    //
    // Constructors
    //
    /**
     *  Freshly initializes a new instance of class
     *  <code>ImportRepositoryItemAction</code>.
     *  <p>
     *  Sets the action's name and its small icon.
     *  </p>
     *
     *  @param name
     *  		the name of the action
     *  @param context
     *  		the TabContext owning this action
     *  @param table
     *  		the owning table
     *  @param strategy
     *  		the strategy used to import then push the repositoryItem
     */
    public ImportRepositoryItemAction(String name, TabContext context,
    		RepositoryItemTable table, RepositoryItemStrategy strategy) {

        super(name, ImageManager.getInstance()
        	.getSmallIcon(ImageManager.ICON_IMPORT), context);

        this.table = table;
        this.strategy = strategy;
    }


    //
	// Public Methods
    //
	/**
     *  Imports the files chosen by the user as repositoryItems, adds them
     *  to the table and pushes them to their sensors.
     *
	 *  @param e
	 *  		the event to which this action can be a listener
	 */
    public void actionPerformed(final ActionEvent e) {

        // Commands are appended in execution order; each CopyValuesKeyCommand renames the previous
        // command's output key to the next command's input key, so inserting or reordering steps
        // breaks the key chain.
        final List commandList = new ArrayList();

        // Uses the table's strategy for the controller, while the import and push steps use the
        // strategy passed to the constructor; both must agree for the pushed items to match.
        final RepositoryController repositoryController =
        	table.getStrategy().getController(context);

        if (context.isPermissionGranted(PermissionUtil.IMPORT_REPOSITORYITEM)) {
            //
            // Input: Obtain the list of file objects from the user.
            // Output: Obtain the destination repositoryItem to edit.
            //
            FileItemInputStrategy inputStrategy =
            	new FileItemInputStrategy(table, context);
            RepositoryItemOutputStrategy outputStrategy =
            	new RepositoryItemOutputStrategy(strategy, context);
            OverwriteDialog overwriteDialog =
            	new OverwriteRepositoryItemDialogImpl(
            			context, table, repositoryController);

            // Prompts for the source files and destination items; if the user cancels, the
            // remaining commands never get their inputs.
            Command command = new TransferRepositoryItemPromptCommand(
            	inputStrategy, outputStrategy, overwriteDialog);
            commandList.add(command);

            // Hands the chosen transfer items to the file reader under the key it expects.
            commandList.add(new CopyValuesKeyCommand(
            		"TransferRepositoryItemPromptCommand.TransferItems",
            		"ImportFileToByteArrayCommand.ItemFileMap"));
            commandList.add(new ImportFileToByteArrayCommand());

            // Keep byte arrays for later pushes
            commandList.add(new CopyValuesKeyCommand(
            		"ImportFileToByteArrayCommand.ByteArrayItemMap",
            		ImportRepositoryItemCommand.INKEY_UPLOAD_BYTEARRAYITEM_MAP));
            // Reads the byte-array map copied in the previous step and publishes the imported
            // items under OUTKEY_IMPORTED_ITEMS.
            commandList.add(new ImportRepositoryItemCommand(strategy, context));

            // Add imported repositoryItems to the table and select them
            commandList.add(new CopyValuesKeyCommand(
            		ImportRepositoryItemCommand.OUTKEY_IMPORTED_ITEMS,
            		"AddToRepositoryItemTableCommand.NewRepositoryItems"));
            // The same imported list is copied to a second key because each consumer reads only
            // its own input key.
            commandList.add(new CopyValuesKeyCommand(
            		ImportRepositoryItemCommand.OUTKEY_IMPORTED_ITEMS,
            		"SelectRepositoryItemCommand.RepositoryItems"));
            // Items are added to the table before being selected, so the selection can find them.
            commandList.add(new AddToRepositoryItemTableCommand(table));
            commandList.add(new SelectRepositoryItemCommand(table));

            // Push the items to their corresponding sensors
            commandList.add(new CopyValuesKeyCommand(
            		ImportRepositoryItemCommand.OUTKEY_IMPORTED_ITEMS,
            		"BuildRepositoryItemSensorMapCommand.Items"));
            // Groups the imported items by sensor so that each sensor is pushed only its own
            // items.
            commandList.add(new BuildRepositoryItemSensorMapCommand(
            		repositoryController));
            commandList.add(new CopyValuesKeyCommand(
            		"BuildRepositoryItemSensorMapCommand.ItemSensorMap",
            		"PushRepositoryItemCommand.ItemSensorMap"));
            // The push command comes from the strategy, so each item type can push in its own way.
            commandList.add(strategy.createPushItemCommand(context));


            // Runs the whole list as one sequence; the permission check happens before any prompt.
            RepositoryItemCommandHelper.execute(table, commandList, context);

        } else {
            context.showAccessDenied(PermissionUtil.IMPORT_REPOSITORYITEM);
        }
    }
}
