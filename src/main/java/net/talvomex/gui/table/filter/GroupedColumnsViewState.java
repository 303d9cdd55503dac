package net.talvomex.gui.table.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.gui.grid.SortableTableColumn;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * This class holds information related to a filter table's grouped columns.
 * Each grouped column is identified by its column model index.
 */
public class GroupedColumnsViewState {


    // Instance Members
    // -----------------------------------------------------------------------

    private List groupedColumns;


    // Public
    // -----------------------------------------------------------------------
    public GroupedColumnsViewState(List groupedColumns) {
        this.groupedColumns = groupedColumns;
    }
    
    public GroupedColumnsViewState(Element element) throws DataConversionException {
    	// Read from XML, the list holds Integer model indexes.
    	groupedColumns = new ArrayList();
        List groupedColumnsElementList = element.getChildren("column");
        Iterator it = groupedColumnsElementList.iterator();
        while (it.hasNext()){
        	Element columnElement = (Element)it.next();
        	// A column element with no modelIndex attribute throws NullPointerException, and
        	// non-numeric text throws DataConversionException.
        	int modelIndex = columnElement.getAttribute("modelIndex").getIntValue();
        	 groupedColumns.add(new Integer(modelIndex));
        }
    }
    
    public List getGroupedColumns() {
       return groupedColumns;
    }

    /**
     * Creates and returns an XML element holding the model index
     * of each grouped column.
     * 
     * @return An <code>Element</code> for a filter table.
     */
    public Element toElement() {
        Element groupedColumnsElement = new Element("groupedColumns");
        Iterator it = groupedColumns.iterator();
        while (it.hasNext()){
        	// Entries are SortableTableColumns, or Integer model indexes when the list
        	// was read from XML.
        	Object groupedColumn = it.next();
        	int modelIndex = (groupedColumn instanceof Integer)
        			? ((Integer)groupedColumn).intValue()
        			: ((SortableTableColumn)groupedColumn).getModelIndex();
        	Element columnElement = new Element("column");
        	columnElement.setAttribute("modelIndex", Integer.toString(modelIndex));
        	groupedColumnsElement.addContent(columnElement);
        }
        return groupedColumnsElement;
    }

   
}
