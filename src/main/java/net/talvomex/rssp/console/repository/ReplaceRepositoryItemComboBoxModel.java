package net.talvomex.rssp.console.repository;

import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Combo-box model that filters out all Repository Items other than those that are of the same role as
 * the specified Repository Item.
 * 
 */
public class ReplaceRepositoryItemComboBoxModel extends DefaultComboBoxModel
{
	/**
	 * Construct the model.
	 * 
	 * @param table The table containing all repository item with which to populate this combo box model.
	 * @param originalItem The original item that was selected before replacement was started.
	 */
	public ReplaceRepositoryItemComboBoxModel( RepositoryItemTable table, RepositoryItem originalItem )
	{
		// The model is filled once here, so later changes to the table do not reach it.
		for( Iterator it = table.iterator(); it.hasNext(); )	
		{
			RepositoryItem item = (RepositoryItem) it.next();
			// Keeps items of the same role and leaves out the original item itself, so it cannot
			// be chosen to replace itself.
			if( item.getRole().equals( originalItem.getRole() ) && !(item.equals( originalItem )) )  
				addElement( item );
		} //end loop through table rows
	} //end constructor( RepositoryItemTable, RepositoryItem );
} //end class ReplaceRepositoryItemComboBoxModel
