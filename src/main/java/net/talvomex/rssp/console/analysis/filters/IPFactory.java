/*
 * Builds filters for IP address columns, where the user types values into a FilterTextPane that
 * uses an IP parser. The inherited list model and the text are kept in step. Each load and filter
 * call rewrites the text from the model, and getFilter first replaces the model with one built
 * from the text. Values are held as InetAddress in AnalysisDimensionInfo and shown as host
 * addresses. filter merges a set of selected addresses into the model as IN or NOT IN entries.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.IpConversion;

import org.jdom.Element;

public class IPFactory extends AbstractLoadableListFactory
{
    /**
     * The user edits this pane, and listModel is regenerated from its text when a filter is
     * requested.
     */
    protected FilterTextPane filterTextPane;
    protected TabContext context;

    public IPFactory(ObservanceColumn column,
        FilterBuilderStrategy filterBuilderStrategy)
    {
        super(column, filterBuilderStrategy);

        this.filterTextPane = new FilterTextPane(new IpFilterParser(),
                new DefaultFilterModelBuilder(),
                new DefaultFilterHighlighter());

        this.mainPanel.add(new JScrollPane(this.filterTextPane));
    }

    protected String getFilterValue(AnalysisDimensionInfo adi)
    {
        // InetAddress values are shown in their textual form
        Object value = adi.getValue();
        if (value instanceof InetAddress)
        {
            return ((InetAddress) value).getHostAddress();
        }
        else
        {
            // A null value shows as an empty string. Any other non-InetAddress value uses its
            // toString.
            return (value == null) ? "" : value.toString();
        }
    }

    public void load(PersistenceView view)
    {
        super.load(view);
        // The superclass fills listModel first, so the text must be rebuilt afterwards to show it.
        this.filterTextPane.buildFromModel(this.listModel);
    }

    public void load(Element e) throws Exception
    {
        super.load(e);
        this.filterTextPane.buildFromModel(this.listModel);
    }

    public Filter getFilter(PersistenceView persistenceView)
    {
        // Text takes precedence: listModel is overwritten from the pane before super.getFilter
        // reads it, discarding any model edits made since the last rebuild.
        this.listModel = this.filterTextPane.getListModel();
        return super.getFilter(persistenceView);
    }

    protected boolean isFilterValid()
    {
        // Validity depends only on the text pane, not on the list model.
        return this.filterTextPane.isValid();
    }

    protected AnalysisDimensionInfo createDimensionInfo(String filterTextValue)
    {
        return new AnalysisDimensionInfo(IpConversion.toInetAddress(filterTextValue));
    }

    public void filter(Set values, boolean keep)
    {
   		String newOperation = keep ? "IN" : "NOT IN";
        
        // remove any list elements which contradict newOperation for given values
        Enumeration enumeration = listModel.elements();
     	// Elements are compared by turning each element's start value back into an InetAddress and
     	// looking it up in values.
     	List<AbstractFilterListDataElement> toBeRemoved = new ArrayList<AbstractFilterListDataElement>();
        while (enumeration.hasMoreElements())
        {
        	AbstractFilterListDataElement element = (AbstractFilterListDataElement) enumeration.nextElement();
        	
        	// if not keeping but element keeps it, then remove element, and v.v.
        	if (element.getOperation().equals("IN") && !keep && values.contains(IpConversion.toInetAddress(element.getStartValue())) )
        	{       	
        		toBeRemoved.add(element);        		
        	}
        	
        	if (element.getOperation().equals("NOT IN") && keep && values.contains(IpConversion.toInetAddress(element.getStartValue())) )
        	{
        		toBeRemoved.add(element);
        	}
        }
                // remove in a separate loop so the model is not changed while enumerating it
         for (AbstractFilterListDataElement aFilterListDataElement1 : toBeRemoved)
         {
            listModel.removeElement(aFilterListDataElement1);
         }

         // now append new items from earlier selection
    	Iterator valuesIterator = values.iterator();
        while (valuesIterator.hasNext())
        {
        	// Every member of values must be an InetAddress, or this cast throws
        	// ClassCastException.
        	InetAddress address = (InetAddress) valuesIterator.next();
      		// Each new element has an empty end value and is tied to the column's database name.
      		AbstractFilterListDataElement element = AbstractFilterListDataElement.create(
      				address.getHostAddress(), "", newOperation, observanceColumn.getDatabaseName());
      		
        	listModel.addElement(element);
        }

        // buildFromModel skips the rebuild if the pane has focus with its caret past the start,
        // leaving the text out of step with the model until the next rebuild.
        this.filterTextPane.buildFromModel(this.listModel);
    }

    public boolean supportsFilterOutAndIn()
    {
        return true;
    }
}
