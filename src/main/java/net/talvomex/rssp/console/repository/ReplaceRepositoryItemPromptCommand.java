package net.talvomex.rssp.console.repository;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Dialog;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Command to prompt the user for replacement of the Repository Item which it references. Any prompting 
 * that takes place to verify or alter the replacement of the old item occurrs in this command.
 * 
 */
public class ReplaceRepositoryItemPromptCommand extends CommandTemplate
{
	private RepositoryController controller;
	private RepositoryItem itemToReplace;
	private TabContext context;
	private RepositoryItemTable table;
	
	
	/**
	 * Construct the command.
	 * 
	 * @param controller The relevant Repository Controller.
	 * @param itemToReplace The Repository Item that is to be replaced.
	 */
	public ReplaceRepositoryItemPromptCommand( TabContext context, RepositoryController controller, RepositoryItemTable table, 
			                                   RepositoryItem itemToReplace )
	{
		this.context = context;
		this.controller = controller;
		this.table = table;
		this.itemToReplace = itemToReplace;
	} //end constructor( TabContext, RepositoryController, RepositoryItemTable, RepositoryItem )
	
	@Override
	protected boolean requiresAwtThread()
	{
		return true;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void execute( Map session ) throws Exception
	{
		List usages = controller.getRelevantRepositoryItemUsers( itemToReplace );
		// An item with no usages has nothing to replace, so an error appears instead of the
		// replacement dialog.
		if( usages.isEmpty() )
		{
			showNoUsagesError();
		} //end  if no usages returned
		else
		{
			doReplace( usages );
		} //end if/else are there usages connected to the item to replace
	} //end execute( Map )
	
	private void showNoUsagesError()
	{
		JOptionPaneMultiLine.showMessageDialog(
			context.getMainWindow(),
			I18n.getInstance().getI18n( "ReplaceRepositoryItem.NoUsagesDialog.message" ),
			I18n.getInstance().getI18n( "ReplaceRepositoryItem.NoUsagesDialog.title" ),
			JOptionPane.ERROR_MESSAGE
		);
	} //end showNoUsagesError()
	
	@SuppressWarnings("unchecked")
	private void doReplace( List usages ) throws Exception
	{
		final ReplaceRepositoryItemPanel replacementPanel = 
			new ReplaceRepositoryItemPanel( context, table, itemToReplace, usages );
		final StandardDialog dialog = 
			StandardDialog.createOkCancelHelp( 
				context.getMainWindow(), 
				replacementPanel,
				replacementPanel.getInputVerifier(),
				context.getHelpAction( ReplaceRepositoryItemPromptCommand.this.getClass(), "replaceDialog" )
			);
		
		dialog.setTitle( I18n.getInstance().getI18n( "ReplaceRepositoryItem.title" ) );
		// Document-modal, so it blocks only its own window hierarchy instead of every window in
		// the application.
		dialog.setModalityType( Dialog.ModalityType.DOCUMENT_MODAL );
		
		// 1 is taken as the OK result of this dialog; any other result skips the replacement.
		if( dialog.showDialog() == StandardDialog.OK_OPTION )
		{
			// Worker.post runs the task off the event thread while the caller waits, keeping the
			// UI responsive.
			Worker.post( new Task(){
				public Object run() throws Exception
				{
					RepositoryItem replacementItem = replacementPanel.getSelectedItem();
					
					// A false result means nothing was changed, and the command aborts so the
					// following commands do not run.
					if( !controller.replaceUsage( replacementItem, usages ) )
					{
						throw new CommandAbortedException();
					} //end if no change was made
					
					return null;
				}
			} );
		} //end if the user clicked OK
	} //end doReplace( List )
} //end class ReplaceRepositoryItemPromptCommand
