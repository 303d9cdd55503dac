/*
 * The contract for one column's filter. An implementation loads its state from a persistence view
 * or an XML element, validates and updates elements, and produces a Filter. It also supplies its
 * editor panel and can filter a set of elements in or out.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.util.Set;

import javax.swing.JComponent;

import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

public interface FilterFactoryInterface {
	public void load(PersistenceView view);
	public void load(Element element) throws Exception;
	public void validateElement(Element filterElement) throws Exception;
	public void updateElement(Element element);
	public Filter getFilter(PersistenceView view);
	public JComponent getPanel();
	
	public boolean supportsFilterOutAndIn();
	public void filter(Set elements, boolean filterOut);
	
	public ObservanceColumn getObservanceColumn();
}
