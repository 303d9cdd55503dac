/*
 * Turns a per-source event summary table into drill-down links. attach stores the portlet,
 * registers this object as mouse and motion listener on the table and a nested listener on the
 * header panel, and reads the analysis view name from the navigation element. A left click on a
 * cell with a non-empty, non-"0" value builds an AnalysisNavObject filtered by that row's source
 * IP, DNS name or NetBIOS name, adding a severity filter for the severity columns. navigate hands
 * the result to the active TreeController and opens it in a new tab. Clicks compare model indexes,
 * and findColumnIndexes looks up the current view positions, so dragged columns still resolve
 * correctly.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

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

public class EventSummaryBySourceNavigation extends MouseAdapter implements TablePortletNavigation, MouseMotionListener {

	/**
	 * Set by attach, which is also where the listeners are registered, so it is non-null whenever
	 * a handler runs.
	 */
	SeriesTablePortlet portlet;
	JTable portletTable;

	/**
	 * Value of the navigation element's view attribute; JDOM returns null if the attribute is
	 * absent.
	 */
	String analysisView; // from config
	/**
	 * View position of model column 0, refreshed by findColumnIndexes on each click that passes
	 * the value check.
	 */
	int sourceColumn; // column number for source ip
	int totalColumn; // index position of column total
	/**
	 * Model indexes of the summary columns; model columns 3 to 5 hold the severity counts that
	 * getSeverity maps.
	 */
	private static final int TOTAL_INDEX = 6;
	private static final int SOURCE_IP_INDEX = 0;
	private static final int SOURCE_DNS_INDEX = 1;
	private static final int SOURCE_NB_INDEX = 2;
	
	private int sourceDNSColumn;
	private int sourceNBColumn;

	/**
	 * Severity IDs handed to filterByID for model columns 3, 4 and 5 respectively.
	 */
	private static final Integer HIGH_SEVERITY = new Integer(1);
	private static final Integer MED_SEVERITY = new Integer(2);
	private static final Integer LOW_SEVERITY = new Integer(3);

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.talvomex.rssp.console.summary.TablePortletNavigation#attach(net.talvomex.rssp.console.summary.SeriesTablePortlet,
	 *      org.jdom.Element)
	 */
	public void attach(SeriesTablePortlet portlet, Element navigationElement) {

		this.portlet = portlet;
		portletTable = portlet.getTable();
		// Clicks drive navigation and motion drives the hand cursor, so both registrations are
		// needed.
		portletTable.addMouseListener(this);
		portletTable.addMouseMotionListener(this);
		// The header gets its own listener so a click on the title opens the view without any
		// per-row filter.
		portlet.getView().getHeaderPanel().addMouseListener(new HeaderMouseListener());
		portlet.getView().getHeaderPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// save analysis view
		analysisView = navigationElement.getAttributeValue("view");

		/* render the source columns as hyperlinks */
		portletTable.getColumnModel().getColumn(SOURCE_IP_INDEX)
				.setCellRenderer(new CustomHyperlinkRenderer(portletTable, SOURCE_IP_INDEX));

		// getColumn takes a view position, so each renderer is bound to whichever column sits at
		// that position when attach runs.
		portletTable.getColumnModel().getColumn(SOURCE_DNS_INDEX).setCellRenderer(
				new CustomHyperlinkRenderer(portletTable, SOURCE_DNS_INDEX));

		portletTable.getColumnModel().getColumn(SOURCE_NB_INDEX)
				.setCellRenderer(new CustomHyperlinkRenderer(portletTable, SOURCE_NB_INDEX));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		//ignore right mouse button clicks
		if (SwingUtilities.isRightMouseButton(e))
			return;
		
		try {
			// Created before the checks even if no branch navigates; whichever branch runs
			// configures this one object through chained calls.
			AnalysisNavObject agent = new AnalysisNavObject();
			
				
			// Reads the table selection rather than the event point; a row of -1 means nothing is
			// selected and the click does nothing.
			int row = portletTable.getSelectedRow();
			int column = portletTable.getSelectedColumn();

			// Empty cells and cells whose text is "0" do nothing; mouseMoved applies the same test
			// to decide the cursor.
			if(row > -1 && !(portletTable.getValueAt(row, column) == null || 
					portletTable.getValueAt(row, column).toString().equals("0")))
			{
				// Recomputed on every click because dragging columns changes which view position
				// holds each model column.
				findColumnIndexes();
				
				TableColumn severityColumn = portletTable.getColumnModel().getColumn(column);
				// From here on column is a model index. Example: if Total was dragged to view
				// position 1, getSelectedColumn returns 1, its model index is 6, and the Total
				// branch runs.
				column = severityColumn.getModelIndex();
				
				// sourceColumn is a view position, which is what getValueAt expects, so this reads
				// the row's IP wherever that column now sits.
				Object sourceIP = portletTable.getValueAt(row, sourceColumn);
				/*
				 * A click on the source IP or the Total column filters by source IP only; the other columns filter by
				 * DNS name, NetBIOS name or severity
				 */

				if ((column == SOURCE_IP_INDEX || column == TOTAL_INDEX) && sourceIP != null) {
					// Filters on the IP alone; the date filter, analysis mode and exceptions flag
					// are the same in every branch.
					agent.setView(analysisView, portlet.getContext()).addDateFilter(
							0).addSourceIPAddressFilter(sourceIP.toString())
								.setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS).setExceptionsFlag(portlet.isExceptionsIncluded());
					
					navigate(agent);
				} else if (column == SOURCE_DNS_INDEX){
					Object sourceDns = portletTable.getValueAt(row, sourceDNSColumn);
					if(sourceDns != null)
					{
						// The single host name is wrapped in a one-element list for
						// addSourceDNSFilter.
						ArrayList<String> hosts = new ArrayList<String>();
						hosts.add(sourceDns.toString());
						
						agent.setView(analysisView, portlet.getContext()).addDateFilter(
								0).addSourceDNSFilter(hosts, true)
									.setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS).setExceptionsFlag(portlet.isExceptionsIncluded());
						navigate(agent);
					}
					
				} else if(column == SOURCE_NB_INDEX){
					// Same steps as the DNS branch, but reading the NetBIOS cell and filtering
					// through addSourceNBFilter.
					Object sourceNB = portletTable.getValueAt(row, sourceNBColumn);
					if(sourceNB != null)
					{
						ArrayList<String> hosts = new ArrayList<String>();
						hosts.add(sourceNB.toString());
						
						agent.setView(analysisView, portlet.getContext()).addDateFilter(
								0).addSourceNBFilter(hosts, true)
									.setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS).setExceptionsFlag(portlet.isExceptionsIncluded());
						navigate(agent);
					}
					
				} else if (sourceIP != null) {
					// Covers every other model column; for example a click in model column 5 adds
					// the Severity filter with ID 3 on top of the IP filter.
					agent.setView(analysisView, portlet.getContext()).addDateFilter(
							0).addSourceIPAddressFilter(sourceIP.toString())
								.filterByID(portlet.getContext().getObservanceColumn("Severity"), getSeverity(column))
								.setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS).setExceptionsFlag(portlet.isExceptionsIncluded());
					navigate(agent);
				}
			}
		} catch (Exception ex) {
			// Any exception from building the filters or navigating is shown through the context's
			// error display instead of propagating out of the event handler.
			portlet.getContext().showError(ex);
		}
	}

	/**
	 * Maps a model column to its severity ID; column 4, for example, yields MED_SEVERITY (2), and
	 * any column outside 3 to 5 yields null.
	 */
	private Integer getSeverity(int col) {
		switch (col) {
			case 3:
				return HIGH_SEVERITY;
			case 4:
				return MED_SEVERITY;
			case 5:
				return LOW_SEVERITY;
		}
		// not a severity column
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// not implemented
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		// which cell of the table are we mouse on...
		int row = portletTable.rowAtPoint(e.getPoint());
		// Both values are view positions, matching getValueAt, so no model conversion is needed to
		// test the cell.
		int column = portletTable.columnAtPoint(e.getPoint());
		
		// set the cursor to reflect a higher degree of interactivity...
		if (row > -1 && column > -1) {
			// Same null or "0" test as the first check in mouseClicked, so the hand cursor appears
			// only over cells that pass it.
			if (portletTable.getValueAt(row, column) == null
					|| portletTable.getValueAt(row, column).toString().equals("0"))
				portletTable.setCursor(Cursor.getDefaultCursor());
			else
				portletTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else
			portletTable.setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Scans every view position and records where model columns 0, 1, 2 and 6 currently sit; a
	 * model column not found leaves its field at its previous value, 0 before the first match.
	 */
	public void findColumnIndexes()
	{
		//find out where the columns are
		for(int i=0; i<portletTable.getColumnCount(); i++)
		{
			TableColumn column = portletTable.getColumnModel().getColumn(i);
			if(column.getModelIndex() == SOURCE_IP_INDEX)
				sourceColumn = i;
			else if(column.getModelIndex() == SOURCE_DNS_INDEX)
				sourceDNSColumn = i;
			else if(column.getModelIndex() == SOURCE_NB_INDEX)
				sourceNBColumn = i;
			else if(column.getModelIndex() == TOTAL_INDEX)
				totalColumn = i;
		}
	}
	
	/**
	 * opens the analysis view when the header panel is clicked
	 */
	private class HeaderMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if(!SwingUtilities.isRightMouseButton(e))
			{
				// The point is in the header panel's own coordinates, since this listener is
				// registered on that panel.
				if (portlet.getView().getHeaderPanel().contains(e.getPoint())) {
					AnalysisNavObject analysisNav = null;
					try {
						// Only the date filter, exceptions flag and analysis mode are set here,
						// with no row-specific filter.
						analysisNav = new AnalysisNavObject().setView(
								analysisView, portlet.getContext()).addDateFilter(
								0).setExceptionsFlag(portlet.isExceptionsIncluded()).setAnalysisModeType(PersistenceView.TARGET_SOURCE_SENSOR_ANALYSIS);
					} catch (PersistenceViewTranslationException ex) {
						portlet.getContext().showError(ex);
					}
					navigate(analysisNav);
				}
			}
		}
		
		@Override
		public void mouseEntered(MouseEvent e)
		{
			// Hover highlight for the clickable title; mouseExited restores TITLE_COLOR.
			portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
		}
		
		@Override
		public void mouseExited(MouseEvent e)
		{
			portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
		}
	}

	/**
	 * Does nothing unless the active content controller is a TreeController; otherwise the built
	 * navigation object is dropped.
	 */
	private void navigate(AnalysisNavObject agent) {
		// request a container swap from the controlling application to run an
		// AnalysisSummary
		ContentController controller = portlet.getContext().getActiveContentController();
		if (controller instanceof TreeController) {
			TreeController treeController = (TreeController) controller;
			TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(agent);
			// Keeps the tree's current expansion list but replaces the path with this portlet's
			// node path in the state carried to the new tab.
			treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj.getGroupingTreeState()
					.getExpansionList(), portlet.getNode().getUserObjectPath()));
			portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
		}
	}

}
