package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Action that displays a {@link ReplaceRepositoryItemPromptCommand}.
 * 
 */
public class ReplaceRepositoryItemAction extends LegacyOnlyRepositoryItemAction
{	
	/**
	 * Construct the action.
	 * 
	 * @param name The name of the action.
	 * @param context The current tab context.
	 * @param table The table that view the Repository Item.
	 */
	public ReplaceRepositoryItemAction( String name, TabContext context, RepositoryItemTable table )
	{
		super( name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TRANSFER_USAGES), context, table );
		addActionEnabler( new ActionEnabler(){
			public boolean shouldEnable()
			{
				// Enabled only for exactly one selected row, because the prompt replaces a single
				// item.
				return( table.getSelectedRowCount() == 1 );
			}
		} );
	} //end constructor( String, TabContext, RepositoryItemTable )

	/**
	 * Display a {@link ReplaceRepositoryItemPromptCommand}.
	 * 
	 * @param e The triggering event.
	 */
	@SuppressWarnings("unchecked")
	public void actionPerformed( ActionEvent e )
	{
		RepositoryItem selectedItem = table.getSelectedRepositoryItem();
		
		RepositoryController repositoryController = 
			table.getStrategy().getController( context );
		
		
		// Replacing usages needs ALL_ACCESS; without it the user only sees an access-denied
		// notice.
		if( context.isPermissionGranted( PermissionUtil.ALL_ACCESS ) )
		{
			List commandList = new ArrayList();
			// Added as the only command in the list, so the helper runs just this prompt.
			commandList.add( new ReplaceRepositoryItemPromptCommand( context, repositoryController, table, selectedItem ) );
			
			//Execute command list.
			RepositoryItemCommandHelper.execute( 
				table, 
				commandList, 
				context
			);
		} //end if user has the right stuff
		else
		{
			context.showAccessDenied( PermissionUtil.ALL_ACCESS );
		} //end if/else user can transfer usages
	} //end actionPerformed( ActionEvent )
} //end class ReplaceRepositoryItemAction
