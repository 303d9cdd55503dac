package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.analysis.AnalysisNavObject;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.PersistenceView;

import org.jdom.Element;

public class EventSummaryByNameNavigation
	extends MouseAdapter
	implements TablePortletNavigation {

	SeriesTablePortlet portlet;
	JTable portletTable;
	String analysisView;
	int tagnameColumn;
	int severityColumn;
		
	// column indexes of the tag and severity columns in the *model*.
	// i.e., when sorting or move columns, these will stay constant.
	// THese are used to find the column index in the current view
	private static final int TAGNAME_INDEX = 0;
	private static final int SEVERITY_INDEX = 1;
	
	public EventSummaryByNameNavigation(){
	}

	public void attach(SeriesTablePortlet portlet, Element navigationElement) {
		
		this.portlet = portlet;
		this.portletTable = portlet.getTable();
		
		
		portletTable.addMouseListener(this);
		portletTable.addMouseMotionListener(this);
				
		portlet.getView().getHeaderPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		portletTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// A click anywhere on the header opens the analysis view without a tag-name filter.
		this.portlet.getView().getHeaderPanel().addMouseListener(new HeaderMouseListener());
	
		this.analysisView = navigationElement.getAttributeValue("view");
	
		// install the renderer for the tagname column
		portletTable.getColumnModel().getColumn(0).setCellRenderer(
			new CustomHyperlinkRenderer(portletTable, 0));
		
	}

	public void mouseClicked(MouseEvent e) {
		if(SwingUtilities.isRightMouseButton(e))
			;
		else{
			try{
				AnalysisNavObject agent = new AnalysisNavObject();			
				// The cell comes from the table selection rather than the click point, which
				// relies on the press having already selected it.
				int row = portletTable.getSelectedRow();
				int col = portletTable.getSelectedColumn();
				
				// don't do anything if the clicked cell is 0 count
				if(row > -1
				   && portletTable.getValueAt(row, col) != null 
				   && !portletTable.getValueAt(row, col).toString().equals("0")){
				   	
					// View indexes are looked up again on every click because columns may have
					// been moved since the last one.
					findColumnIndexes();
					
					String tagName = wrapSpacesInString(portletTable.getValueAt(row, tagnameColumn).toString());
					// The severity column must hold Integer values, or this cast throws; that
					// error reaches showError.
					Integer severity = (Integer)portletTable.getValueAt(row, severityColumn);				
				
					// if the right severity was clicked, filter by severity
					if(col == severityColumn){
						agent.setView(analysisView, portlet.getContext())
							.addDateFilter(0)
							.filterByValue(portlet.getContext().getObservanceColumn("Tag Name"), tagName)
							.filterByID(portlet.getContext().getObservanceColumn("Severity"), severity)
							.setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS)
							.setExceptionsFlag(portlet.isExceptionsIncluded());
					}
					// if any other column was clicked, don't filter by severity
					else{
						agent.setView(analysisView, portlet.getContext())
							.addDateFilter(0)
							.filterByValue(portlet.getContext().getObservanceColumn("Tag Name"), tagName)
							.setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS)
							.setExceptionsFlag(portlet.isExceptionsIncluded());
					}
										
					navigate(agent);
				}			
				
			}catch(Exception ex){
			portlet.getContext().showError(ex);
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
		portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
	}


	public void mouseExited(MouseEvent e) {
		portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
	}
	
	
	public void mouseMoved(MouseEvent e) {
		
		int row = portletTable.rowAtPoint(e.getPoint());
		int column = portletTable.columnAtPoint(e.getPoint());
		// The title is reset here because mouseEntered on the table turns it blue.
		portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);		
		
		// The hand cursor appears only over non-empty cells whose value is not "0", matching the
		// cells that mouseClicked acts on.
		if(row > -1
			&& column > -1){
				if(portletTable.getValueAt(row, column) != null 
					&& !portletTable.getValueAt(row, column).toString().equals("0")){
				portletTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}else 
				portletTable.setCursor(Cursor.getDefaultCursor());	
		}else{ 
			portletTable.setCursor(Cursor.getDefaultCursor());
		}		
	}
	
	public void findColumnIndexes(){
		// we don't know what the exact view column index will be.
		// it depends on the current sort order and column order.
		// we can use the model -> view index method of TableColumnModel too see what drillable
		// column is in each current view column.
		for(int i=0;i<portletTable.getColumnCount();i++){
			// When no column has a given model index, the field keeps its previous value, which
			// starts at 0.
			TableColumn column = portletTable.getColumnModel().getColumn(i);
			if(column.getModelIndex() == TAGNAME_INDEX)
				tagnameColumn = i;
			else if(column.getModelIndex() == SEVERITY_INDEX)
				severityColumn = i;
		}		
	}
	
	// handles the navigation when a user clicks on the header	
	private class HeaderMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e){
		
			if(SwingUtilities.isRightMouseButton(e))
				;
			else
			if(portlet.getView().getHeaderPanel().contains(e.getPoint())){
			
				AnalysisNavObject analysisNav = null;		
				try{							
					analysisNav = new AnalysisNavObject()
					.setView(analysisView, portlet.getContext())
					.addDateFilter(0)
					.setExceptionsFlag(portlet.isExceptionsIncluded())
					.setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS);
					
				}catch(PersistenceViewTranslationException ex){
					portlet.getContext().showError(ex);
				}
				// When the view translation fails, analysisNav is still null here after the error
				// is shown.
				navigate(analysisNav);		
			}
		
		}
		public void mouseEntered(MouseEvent e){
			portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
		}
		public void mouseExited(MouseEvent e){
			portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
		}
	}
		
	private void navigate(AnalysisNavObject agent){
		ContentController controller = portlet.getContext().getActiveContentController();
		// Navigation happens only under a TreeController; otherwise the click does nothing.
		if(controller instanceof TreeController){
			TreeController treeController = (TreeController)controller;
			TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(agent);
			// The current tree expansion is kept, but the selection is set to this portlet's node.
			treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(), portlet.getNode().getUserObjectPath()));
			portlet.getContext().navigateInNewTab((NavigationObject)treeNavObj, true);	
		}	
	}
	
	/**
	 * in order to filter on tag names or site names that contain spaces,
	 * they have to be enclosed in quotes.
	 */
	public String wrapSpacesInString(String str){
		// Any single space causes wrapping, e.g. Port Scan becomes "Port Scan" in quotes. Quotes
		// already inside the string are not escaped.
		if(str.indexOf(' ')!= -1)
			return '"' + str + '"' ;
		else
			return str;
	}
}
