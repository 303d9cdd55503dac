package net.talvomex.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Description: 
 * Iterator over exactly one element.
 *
 */
public class OneElementIterator implements Iterator
{
	private final Object theOneAndOnly;
	/**
	 * True until the first next(), which holds even when the single element is null.
	 */
	private boolean hasNext = true;

	public OneElementIterator(Object child)
	{
		this.theOneAndOnly = child;
	};

	public boolean hasNext()
	{
		return hasNext;
	}

	public Object next()
	{
		if (hasNext)
		{
			hasNext = false;
			return theOneAndOnly;
		}
		else
		{
			throw new NoSuchElementException();
		}
	}

	/**
	 * Spec says should throw UnsupportedOperationException if not implemented.
	 * @throws UnsupportedOperationException Always.
	 */
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
