/*
 * A read-only Swing table model that lists a ticket's revisions, one TicketRevisionBrief per row,
 * across eight columns addressed by the index constants. setTableData loads the rows in reverse
 * order of the given list. Other methods append or replace single rows, and each fires a full
 * data-changed event. Cell values come from the brief, with responsibility, status and priority
 * turned into names through the current site's ticketing service facade. getPrimaryKey gives the
 * revision id for selection tracking.
 */
package net.talvomex.rssp.console.ticketing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;

public class TicketRevisionTableModel extends AbstractTableModel implements TableModel, CellEditorListener, SelectionTrackable
	{
	/**
	 * The index constants follow the order of COLUMN_NAMES_TICKET_REVISION_TABLE, so both must
	 * change together.
	 */
	final static int ID_INDEX = 0;final static int SYNOPSIS_INDEX = 1;final static int RESPONSIBILITY_INDEX = 2;final static int TIMESTAMP_INDEX = 3;final static int STATUS_INDEX = 4;final static int PRIORITY_INDEX = 5;final static int DUE_DATE_INDEX = 6;final static int ACTION_INDEX = 7;protected SimpleDateFormat dateFormat;
	/**
	 * The labels are resolved once, when the class loads, so later locale changes do not affect
	 * them.
	 */
	public static final String[] COLUMN_NAMES_TICKET_REVISION_TABLE=
		{		I18n.getInstance().getI18n("TicketingSingleTicketView.main.revisionId.label"),
				I18n.getInstance().getI18n("TicketingSingleTicketView.detailsTab.synopsis.label"),
				I18n.getInstance().getI18n("TicketingSingleTicketView.main.responsibility.label"),
				I18n.getInstance().getI18n("TicketingSingleTicketView.main.revisionDate.label"),
				I18n.getInstance().getI18n("TicketingSingleTicketView.main.status.label"),

				I18n.getInstance().getI18n("TicketingSingleTicketView.main.priority.label"),
				I18n.getInstance().getI18n("TicketingSingleTicketView.main.dueDate.label"),
				I18n.getInstance().getI18n("TicketingSingleTicketView.detailsTab.actions.label")
		};protected TabContext tabContext;protected Vector tableData;protected int emptyRecordRow;public TicketRevisionTableModel(TabContext tabContext)
		{
		super();
		this.tabContext=tabContext;tableData=new Vector();
		}public Object getColumnObject(TicketRevisionBrief ticketRevisionBrief,int col)
		{
		Object column=null;
		switch(col)
			{
			case ID_INDEX:column=ticketRevisionBrief.getRevisionID();break;
			case SYNOPSIS_INDEX:column=ticketRevisionBrief.getSynopsis();break;case RESPONSIBILITY_INDEX:
				// A failing user lookup leaves the responsibility cell null; the status and
				// priority lookups have no catch, so their exceptions reach the caller.
				try{column=tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().getUserFromId(ticketRevisionBrief.getUserIDAssigned()).getDomainConcatenatedName();}catch(Exception e){column=null;}break;case TIMESTAMP_INDEX:column=ticketRevisionBrief.getTicketTimeStamp();break;case STATUS_INDEX:column=tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().getStatusName(ticketRevisionBrief.getTicketStatus());break;case PRIORITY_INDEX:column=tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().getPriorityName(ticketRevisionBrief.getTicketPriority());break;case DUE_DATE_INDEX:column=ticketRevisionBrief.getDueDate();break;case ACTION_INDEX:column=ticketRevisionBrief.getActionTaken();
				
				break;}
		return column;
		}public void setColumnObject(TicketRevisionBrief ticketRevisionBrief,int col,Object column)
		{
		switch(col)
			{
			// Responsibility is stored as the raw assigned user id, not the display name that
			// getColumnObject returns.
			case ID_INDEX:ticketRevisionBrief.setRevisionID((String)column);break;case SYNOPSIS_INDEX:ticketRevisionBrief.setSynopsis((String)column);break;case RESPONSIBILITY_INDEX:ticketRevisionBrief.setUserIDAssigned((String)column);break;
			case TIMESTAMP_INDEX:ticketRevisionBrief.setTicketTimeStamp((Date)column);break;
			case STATUS_INDEX:ticketRevisionBrief.setTicketStatus((String)column);break;
			case PRIORITY_INDEX:ticketRevisionBrief.setTicketPriority((String)column);break;
			case DUE_DATE_INDEX:ticketRevisionBrief.setDueDate((Date)column);break;
			case ACTION_INDEX:ticketRevisionBrief.setActionTaken((String)column);break;}}public Object getValueAt(int row,int col)
		{
		// Only the upper bounds are checked: a row or column at or past the end gives null, while
		// negative indexes go on to the vector.
		if(row>=getRowCount()){return null;}if(col>=getColumnCount()){return null;}return getColumnObject(getTicketRevisionBrief(row),col);}public void setValueAt(Object aValue,int row,int column)
		{
		if(column>=getColumnCount()){return;}if(row>=getRowCount()){return;}setColumnObject(getTicketRevisionBrief(row),column,aValue);
		}public void setTableData(List list)
		{
		// For example, a list [r1, r2, r3] becomes rows r3, r2, r1; a null or empty list leaves
		// the table empty, and listeners are notified in every case.
		tableData.clear();if(list!=null && list.size()>0){
			// stored in reverse order of the given list
			for(int i=list.size()-1;i>=0;i--)
				{
				tableData.add(list.get(i));}
			}fireTableDataChanged();
		}public boolean isDataColumnVisible(int i)
		{
		return true;}public List getTableData()
		{
		return tableData;}public TicketRevisionBrief getTicketRevisionBrief(int row)
		{
		// elementAt throws for a row outside the vector's range.
		if(tableData==null) {return null;}return (TicketRevisionBrief)tableData.elementAt(row);
		}public int getColumnCount()
		{
		return getColumnNames().length;}public int getRowCount()
		{
		return tableData.size();}public String[] getColumnNames()
		{
		return COLUMN_NAMES_TICKET_REVISION_TABLE;}public TicketRevisionBrief getConfigFromColumnMatching(int column,Object matchingObject)
		{
		// An empty model matches nothing and returns null.
		if(tableData==null||tableData.size()==0){return null;}
		for(int i=0;i<tableData.size();i++)
			{
				// Rows with a null cell in the matched column are skipped. The first match
				// wins.
				Object value=getValueAt(i,column);
				if(value!=null&&value.equals(matchingObject)){return (TicketRevisionBrief)tableData.elementAt(i);}}return null;
		}public String getColumnName(int column)
		{
		return getColumnNames()[column];}public Class getColumnClass(int c)
		{
		// The column class is taken from the first row's value, falling back to String when there
		// are no rows or that cell is null.
		if(getValueAt(0,c)==null){return String.class; }return getValueAt(0,c).getClass();}public boolean isCellEditable(int row,int col)
		{
		// Every cell is read-only, so JTable never opens an editor; setValueAt is reached only by
		// direct calls.
		return false; }public void addDataFromConfig(TicketRevisionBrief ticketRevisionBrief)
		{
		if(tableData==null)
			{
			// Rows added here go to the end, unlike setTableData's reversed order.
			tableData=new Vector();}tableData.add(ticketRevisionBrief);fireTableDataChanged();
		}public void setRow(int row,TicketRevisionBrief ticketRevisionBrief)
		{
		// A row index at or beyond the current size is ignored; setConfigAtRow below behaves the
		// same way.
		if(tableData!=null&&tableData.size()>row){tableData.set(row,ticketRevisionBrief);fireTableDataChanged();}
		}public void setConfigAtRow(int row,TicketRevisionBrief ticketRevisionBrief)
		{
		if(tableData!=null&&tableData.size()>row){tableData.set(row,ticketRevisionBrief);fireTableDataChanged();}
		}public void clearData()
		{
		// getPrimaryKey returns the column-0 revision id, or Integer -1 if reading throws (for
		// example on a negative row); a row past the end gives null instead.
		tableData.clear();fireTableDataChanged();}public void editingCanceled(ChangeEvent e){}public void editingStopped(ChangeEvent e){}public boolean isSelectionTrackingSupported(){return true;}public Object getPrimaryKey(int row){try{return getValueAt(row,ID_INDEX);}catch(Exception e){return new Integer(-1);}}}
