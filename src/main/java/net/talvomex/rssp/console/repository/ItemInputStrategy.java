package net.talvomex.rssp.console.repository;

import java.util.List;

import net.talvomex.command.CommandAbortedException;

/**
 *  Retrieves a set of input items based upon user or derived input and returns
 *  the user's corresponding selection(s).
 */
public interface ItemInputStrategy
{
	//
	// Interface Methods
	//
	/**
	 *  Gets the list of items to be used for session input into
	 *  <code>TransferRepositoryItemCommand</code>.  This is useful when select
	 *  choices are necessary.
	 *  <p>
	 *  Callers should assume each call is performed on the GUI thread.
	 *  </p>
	 *
	 *  @return A list of input items
	 *  		to be verified for transmission and marked as inputs to
	 *  		<code>TransferRepositoryItemCommand</code>.
	 *
	 *  @throws CommandAbortedException
	 *  		if the user canceled input selections
	 */
	public List getItemList()
		throws CommandAbortedException;
}
