package net.talvomex.rssp.entity;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * AnalysisViewResult contains the result(s) of rendering a AnalysisView.  It contains 
 * the table result rows together with their columns.
 */

public class AnalysisViewResult implements Serializable {
	private ArrayList viewRows;
	private List<ObservanceColumn> columns;
	private Date queryTime;
	private boolean exceededMax;
    private List<ObservanceColumn> availableAvpColumns;

	/**
	 * availableAvpColumns must be non-null; each of its columns is marked displayable as a side
	 * effect.
	 */
	public AnalysisViewResult(ArrayList viewRows, List<ObservanceColumn> columns, List<ObservanceColumn> availableAvpColumns) {
		this.viewRows = viewRows;
		this.columns = columns;
        addAvailableAvpColumns(availableAvpColumns);

	}

    private void addAvailableAvpColumns(List<ObservanceColumn> avpColumns) {
        availableAvpColumns = new ArrayList<ObservanceColumn>();
        for(ObservanceColumn availableAvpColumn : avpColumns) {
            availableAvpColumn.setDisplayable(true);
            availableAvpColumns.add(availableAvpColumn);
        }
    }

    public boolean isExceededMax() {
		return exceededMax;
	}

	public void setExceededMax(boolean exceededMax) {
		this.exceededMax = exceededMax;
	}

	public ArrayList getViewRows() {
		return viewRows;
	}
	
    public List<ObservanceColumn> getColumns() {
        // Returns a copy so callers cannot reorder the internal column list that reorderDetails
        // depends on.
        List<ObservanceColumn> columnsCopy = new ArrayList<ObservanceColumn>(columns.size());
        columnsCopy.addAll(columns);

        return columnsCopy;
    }

    public List<ObservanceColumn> getAvailableAvpColumns() {
        List<ObservanceColumn> columnsCopy = new ArrayList<ObservanceColumn>(availableAvpColumns.size());
        columnsCopy.addAll(availableAvpColumns);

        return columnsCopy;
    }

	public List<String> getDatabaseColumnNames() {
		List<String> databaseColumnNames = new ArrayList<String>();
		
		for (ObservanceColumn column : columns) {
			databaseColumnNames.add(column.getDatabaseName());
		}
		
		return databaseColumnNames;
	}

	/**
	 * Compares the view rows only.
	 */
	public boolean equals(Object obj) {
		// Throws ClassCastException for other types and NullPointerException for null; hashCode is
		// not overridden.
		return this.viewRows.equals(((AnalysisViewResult)obj).getViewRows());
	}

	public boolean isEmpty() {
		return viewRows.isEmpty();
	}

	public Date getQueryTime() {
		return queryTime;
	}

	/**
	 * queryTime is never set in the code shown here, so deserialized objects get the time they
	 * were read in.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		// Deserialized objects may have null for queryTime.
		if (queryTime == null)
			queryTime = new Date();

		return this;
	}

	public boolean equalsQueryTime(Date otherQueryTime) {
		if (queryTime != null)
			return queryTime.equals(otherQueryTime);
		else
			return otherQueryTime == null;
	}

    /**
     * Puts the requested columns first, in the given order, followed by the remaining columns in
     * their old order; then rebuilds every row to match.
     */
    public void reorderDetails(List<ObservanceColumn> columns) {
        // Store length of columns list for convenience
        int numDbColumns = this.columns.size();

        ArrayList newViewRows = new ArrayList(viewRows.size());

        // NOTE!!!!!!!! - we have to be careful here with variable names.
        //   One set of variables (newCols, colPositionInOldAvr) holds the
        //   CURRENT position of the data before we do the move/sort.  This
        //   helps us efficiently iterate through the new data and get the
        //   data from the old list.  Once we are done, we will create a new
        //   list and store that into this.columns.  This will become the
        //   CURRENT order of the data.
        List<ObservanceColumn> newCols = new ArrayList<ObservanceColumn>(this.columns.size());
        // Entry n holds the old index of the column now at position n; e.g. old order [A,B,C]
        // requested as [C,A] gives [2,0,1].
        List<Integer> colPositionInOldAvr = new ArrayList<Integer>(this.columns.size());
        
        for (ObservanceColumn column : columns) {
            String colName = column.getDatabaseName();
        
            for (int viewResultsColumnIndex=0; viewResultsColumnIndex<this.columns.size(); viewResultsColumnIndex++) {
                ObservanceColumn originalColumn = this.columns.get(viewResultsColumnIndex);
    
                // Add the columns in the NEW ordering
                if (originalColumn != null && colName.equals(originalColumn.getDatabaseName())) {
                    newCols.add(originalColumn);

                    // Since we previously added the column, let's make it null for
                    // future searches
                    this.columns.set(viewResultsColumnIndex, null);

                    // Also track that this data is at the viewResultsColumnIndex'th
                    // index in our old data.  This will come in REALLY handy when
                    // we are iterating through the data and trying to figure
                    // out which data should be put in each column
                    colPositionInOldAvr.add(viewResultsColumnIndex);

                    break;
                }
            }
        }
        
        // Now add any columns that may be missing
        for (int viewResultsColumnIndex=0; viewResultsColumnIndex<this.columns.size(); viewResultsColumnIndex++) {
            if (this.columns.get(viewResultsColumnIndex) != null) {
                ObservanceColumn originalColumn = this.columns.get(viewResultsColumnIndex);
                newCols.add(originalColumn);
                
                // Also track that this data is at the viewResultsColumnIndex'th
                // index in our old data.  This will come in REALLY handy when
                // we are iterating through the data and trying to figure
                // out which data should be put in each column
                colPositionInOldAvr.add(viewResultsColumnIndex);
            }
        }
        
        // Replace the CURRENT ORDER of the data.  This doesn't actually change 
        // the returned data - it just updates which data is copied into which
        // bucket.
        this.columns = new ArrayList<ObservanceColumn>();
        this.columns.addAll(newCols);

        // Iterate through the rows and re-order the data
        for (int viewRowIndex=0; viewRowIndex<viewRows.size(); viewRowIndex++) {
            AnalysisTableRow oldResultsRow = (AnalysisTableRow)viewRows.get(viewRowIndex);
                        
            long rowId = oldResultsRow.getHiddenRowIdField();
            long id = oldResultsRow.getHiddenIdField();
            // The new row keeps both hidden ids so equality and identity survive the reordering.
            AnalysisTableRow newResultsRow = new AnalysisTableRow(new ArrayList());
            newResultsRow.setHiddenRowIdField(rowId);
            newResultsRow.setHiddenIdField(id);

            // Iterate through all the "new columns" and add the correct
            // data to each cell
            for (int columnNum = 0; columnNum < numDbColumns; columnNum++) {
                Integer oldPositionIntObj = colPositionInOldAvr.get(columnNum);
                int oldPositionIndex = oldPositionIntObj.intValue();
                
                // Get the data from the old row, which is still in its old
                // ordering, so we can read it in the new ordering
                Object fieldValue = oldResultsRow.getField(oldPositionIndex);
                
                // Add the data to the new list
                newResultsRow.setField(columnNum, fieldValue);
            }
            
            // The newResultsRow is now in the correct ordering
            newViewRows.add(newResultsRow); 
        }
        
        // Replace the rows with the reordered ones
        viewRows = newViewRows;
    }

}
