package net.talvomex.rssp.console.repository;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.rssp.entity.RepositoryItemInterface;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;

/**
 *  Retrieves an input item based upon user or derived input and returns
 *  the user's corresponding selection.
 */
public interface ItemOutputStrategy
{
	//
	// Interface Methods
	//
	/**
	 *  Gets the item to be used for session input into
	 *  <code>TransferRepositoryItemCommand</code>.  This is useful when select
	 *  choices are necessary.
	 *  <p>
	 *  Callers should assume each call is performed on the GUI thread.
	 *  </p><p>
	 *  This method exists so the calling method can use a prompt strategy
	 *  while preprocessing the input items prior to output.
	 *  For example, perhaps some conversion is necessary.  Or perhaps the
	 *  user is to choose from several targets as an output operation.
	 *  </p>
	 *
	 *  @param input
	 *  		an input item (of class <code>RepositoryItemInterface</code>)
	 *  		to be bound with the output item returned from this method
	 *
	 *  @return an output item to be marked as a session
	 *  		parameter to <code>TransferRepositoryItemCommand</code>.
	 *
	 *  @throws CommandAbortedException
	 *  		if the user canceled the input selection operation
	 */
	public RepositoryItemInterface getOutputItem(RepositoryItemInterface input)
		throws InvalidRepositoryItemException, CommandAbortedException;

    /**
     *  Indicates if the overwrite on copy of non-writable items is allowed.
     *
     *  @return true if copies and/or moves to non-writable items are allowed,
     *  		false otherwise.
     */
	public boolean allowsOverwriteOfNonWritableItems();
}
