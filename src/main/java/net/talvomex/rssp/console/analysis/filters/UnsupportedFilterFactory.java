package net.talvomex.rssp.console.analysis.filters;

import java.util.Set;

import javax.swing.JComponent;

import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

/**
 * This factory is for use when an {@link ObservanceColumn} is defined as being filterable, however no
 * {@link FilterFactoryInterface} is defined for that type. All of its filtering methods do nothing
 * or return null/false.
 * @see FilterFactoryInterface#getObservanceColumn()
 */
public class UnsupportedFilterFactory implements FilterFactoryInterface
{

	/**
	 * Returns null, so callers must handle a missing panel.
	 */
	public JComponent getPanel()
	{
		return null;
	}

	public void load(PersistenceView view)
	{
	}

	public void load(Element columnElement) throws Exception
	{
	}

	public void validateElement(Element columnElement) throws Exception
	{
	}

	public void updateElement(Element columnElement)
	{
	}

	public Filter getFilter(PersistenceView persistenceView)
	{
		return null;
	}
	
	public boolean supportsFilterOutAndIn()
	{
		return false;
	}
	
	public void filter(Set values, boolean isIN)
	{
	}

	/**
	 * Returns null rather than a column, since this factory carries no column.
	 */
	public ObservanceColumn getObservanceColumn()
	{
		return null;
	}

}
