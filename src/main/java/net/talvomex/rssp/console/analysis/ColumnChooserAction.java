/*
 * Lets the user choose and reorder the analysis grid's columns in an OK/Cancel dialog. getView
 * fills a selectable column model, first with the displayed columns in their current order and
 * then with each other available column. On OK the chosen list is compared with what is displayed.
 * If only the order changed, the existing table columns are rearranged in place and the view's
 * column list is updated. Otherwise the current view is saved to history, the view's regular and
 * AVP column lists are replaced, and the controller refreshes. getView must run before
 * getSelectedColumns, because it creates the selectionPanel that the latter reads.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.table.TableColumn;

import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.ColumnSelectionPanel;
import net.talvomex.gui.table.SelectableColumnViewState;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.apache.commons.collections.CollectionUtils;

public class ColumnChooserAction extends BlockableTabAppAction
{
	protected static final int VISIBLE_ROWS = 12;
	protected AnalysisContentController controller;
	/**
	 * Replaced on each getView call and read back by getSelectedColumns once the dialog closes
	 * with OK.
	 */
	private ColumnSelectionPanel selectionPanel;
	
	public ColumnChooserAction(AnalysisContentController controller)
	{
		super(I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns"), controller.getContext());						
		putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/selectColumns.png")));
		putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns.description"));
		this.controller = controller;
		addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
	}

	public JComponent getView()
	{
		List<ObservanceColumn> allColumns = getAllColumns();
		List<ObservanceColumn> displayedColumns = getDisplayedColumns();

		SelectableTableColumnModel model = new SelectableTableColumnModel();
		// Displayed columns go into both the full list and the display list, so they start out
		// selected and in their current order.
		for (ObservanceColumn column : displayedColumns)
		{
			TableColumn col = new TableColumn();
			col.setHeaderValue(column);
			model.addToAllColumns(col);
			model.addToDisplay(col);
		}
		for (ObservanceColumn column : allColumns)
		{
			// Uses ObservanceColumn equality, so a column that is already displayed is not added a
			// second time as unselected.
			if (!displayedColumns.contains(column))
			{
				TableColumn col = new TableColumn();
				col.setHeaderValue(column);
				model.addToAllColumns(col);
			}
		}

		selectionPanel = new ColumnSelectionPanel(model);
		return selectionPanel;
	}

	// returns the displayable analysis columns plus all AVP columns,
	// sorted alphabetically
	private List<ObservanceColumn> getAllColumns()
	{
		List<ObservanceColumn> columns;
		columns = controller.getAnalysisCache(false).getDisplayableObservanceColumns();
		columns.addAll(controller.getAllAVPColumns());	
		columns = alphabeticalSort(columns);
		return columns;
	}

	private List<ObservanceColumn> getDisplayedColumns()
	{
		// Copied into a new ArrayList, so changes to the returned list do not reach the
		// controller's list.
		return new ArrayList<ObservanceColumn>(controller.getColumns(true)); 
	}

	private List<ObservanceColumn> getSelectedColumns()
	{
		List<ObservanceColumn> columns  = new ArrayList<ObservanceColumn>();
		List selectedColumns = selectionPanel.getDisplayedColumns();
		for (Object selectedColumn : selectedColumns)
		{
			TableColumn tableColumn = (TableColumn)selectedColumn;
			// Header values are the ObservanceColumn objects set in getView, so the cast recovers
			// them.
			columns.add((ObservanceColumn)tableColumn.getHeaderValue());
		}
		return columns;
	}

	public void actionPerformed(ActionEvent e)
	{
		StandardDialog dialog = StandardDialog.createOkCancel(context.getMainWindow(), getView(), null);
		dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.selectColumns.dialog.name"));

		if (dialog.showDialog() == StandardDialog.OK_OPTION)
		{
			List<ObservanceColumn> currentlyDisplayed = controller.getColumns(true);
			List<ObservanceColumn> selectedColumns = getSelectedColumns();
			// The disjunction is the symmetric difference. With displayed [A,B,C] and selected
			// [C,A,B] it is empty, so only the order is applied. With selected [A,B] it is {C}, so
			// the full refresh path runs.
			List<ObservanceColumn> diffs = 
				(List<ObservanceColumn>)CollectionUtils.disjunction(currentlyDisplayed, selectedColumns);
			
			if (diffs.size() == 0)
			{
				setColumnOrder(selectedColumns);
			}
			else
			{
				List<ObservanceColumn> nonAvpColumns;
				List<ObservanceColumn> avpColumns;
				      
				nonAvpColumns = getNonAvpColumns(selectedColumns);
				avpColumns = getAvpColumns(selectedColumns);
				
				// The current view is saved to history before its column lists are replaced.
				controller.getContext().saveCurrentViewToHistory();
				controller.getPersistenceView().setColumns(nonAvpColumns);
				controller.getPersistenceView().setAVPColumns(avpColumns);
				// The refresh runs only after both the regular and AVP lists are set on the
				// persistence view.
				controller.refresh(null, false);
			}
		}
	}
	
	
    private void setColumnOrder(List<ObservanceColumn> columns)
    {
    	SelectableTableColumnModel columnModel = 	
    		(SelectableTableColumnModel)controller.getTable().getColumnModel();
    	SelectableColumnViewState viewState = new SelectableColumnViewState();
    	
    	for(ObservanceColumn column : columns)
    	{
    		// Columns with no table column in the model are skipped. viewState therefore holds the
    		// existing table columns in the chosen order.
    		TableColumn tableColumn = columnModel.getColumn(column);
    		if (tableColumn != null)
    		{
    			viewState.addTableColumnState(tableColumn);
    		}
    	}
    	columnModel.restoreState(viewState, true);
    	// Unlike the refresh path, this stores the whole selected list, AVP columns included, as
    	// the view's columns.
    	controller.getPersistenceView().setColumns(columns);
    }

	private List<ObservanceColumn> getNonAvpColumns(List<ObservanceColumn> selectedColumns)
	{
		List<ObservanceColumn> nonAvpColumns;
		nonAvpColumns  = new ArrayList<ObservanceColumn>();
		for (ObservanceColumn column : selectedColumns)
		{
			if (!column.isAvpColumn())
			{
				nonAvpColumns.add(column);
			}
		}
		return nonAvpColumns;
	}

	private List<ObservanceColumn> getAvpColumns(List<ObservanceColumn> selectedColumns)
	{

		List<ObservanceColumn> avpColumns;

		// The union covers the view's saved AVP columns and every AVP column the controller knows.
		// For example, with known {X,Y} and only Y selected, both are returned, X marked not
		// displayable and Y displayable.
		avpColumns = new ArrayList<ObservanceColumn>(
				CollectionUtils.union(
						controller.getPersistenceView().getAVPColumns(), 
						controller.getAllAVPColumns()));

		for (ObservanceColumn avpColumn : avpColumns )
		{
			if (selectedColumns.contains(avpColumn))
			{
				// The flag is set on the column objects themselves, not on copies.
				avpColumn.setDisplayable(true);
			}         
			else
			{
				avpColumn.setDisplayable(false);
			}         
		}
		return avpColumns;
	}

	protected List<ObservanceColumn> alphabeticalSort(List<ObservanceColumn> columns)
	{
		Collections.sort(columns, new ObservanceColumnComparator());
		return columns;
	}

	class ObservanceColumnComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// Compares lowercase toString text, so "alpha" sorts before "Beta" regardless of case.
			return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
		}
	}
}
