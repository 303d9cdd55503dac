/*
 * Makes the count column of the portlet's three tables clickable and opens a filtered agent view
 * in a new tab. attach installs the renderers and the mouse listeners, and mouseClicked turns a
 * click into filters. Which table has focus picks the XPU status to filter on, and the row picks
 * the component type and the tree node to show. The last-contact date filter starts at midnight,
 * the chosen number of days ago. A per-table motion listener shows a hand cursor only over
 * positive counts.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.talvomex.gui.table.filter.DateFilter;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.agent.AgentContentControllerFactory;
import net.talvomex.rssp.console.agent.AgentNavObject;
import net.talvomex.rssp.console.agent.AgentXpuStatusComparisionStrategy;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.XpuStatus;

public class XPUStatePortletNavigation extends MouseAdapter implements MouseMotionListener {

	XPUStatePortlet portlet;

	JTable contentTable;

	JTable maintainanceTable;

	JTable featuresTable;

	private FilterTableViewState state;

	private int numDays;
	
	/**
	 * Kept between clicks; a row other than 0 or 1 leaves the value set by the previous click.
	 */
	boolean isSiteProtector;
	
	ManagedObject node;
	
	/**
	 * Filter view names; the filters are stored in the map under the names returned by
	 * getFilterViewName.
	 */
	private String COMPONENT_TYPE_FILTER = "componentType";
	
	private String XPU_STATUS_FILTER = "xpuStatus";
	

	public void attach(XPUStatePortlet port) {
		portlet = port;
		// The day count is read here and read again from the portlet on each click, so the date
		// filter follows the combo.
		numDays = port.getNumOfDays();

		contentTable = port.getContentTable();
		contentTable.addMouseListener(this);
		// Column 1 holds the count and is drawn as a link; column 0 holds the row label.
		contentTable.getColumnModel().getColumn(1).setCellRenderer(new CustomHyperlinkRenderer(contentTable,1));
		contentTable.getColumnModel().getColumn(0).setCellRenderer(new RowHighlightCellRenderer());
		for (int i =0 ;i<contentTable.getMouseMotionListeners().length;i++){
			contentTable.removeMouseMotionListener(contentTable.getMouseMotionListeners()[i]);
		}
		// The custom listener switches to the hand cursor only over positive counts in column 1.
		contentTable.addMouseMotionListener(new CustomMouseMotionListener(contentTable));

		maintainanceTable = port.getMaintainanceTable();
		maintainanceTable.addMouseListener(this);
		maintainanceTable.getColumnModel().getColumn(1).setCellRenderer(new CustomHyperlinkRenderer(maintainanceTable,1));
		maintainanceTable.getColumnModel().getColumn(0).setCellRenderer(new RowHighlightCellRenderer());
		for (int i=0 ;i<maintainanceTable.getMouseMotionListeners().length;i++){
			maintainanceTable.removeMouseMotionListener(maintainanceTable.getMouseMotionListeners()[i]);
		}
		maintainanceTable.addMouseMotionListener(new CustomMouseMotionListener(maintainanceTable));

		featuresTable = port.getFeaturesTable();
		featuresTable.addMouseListener(this);
		featuresTable.getColumnModel().getColumn(1).setCellRenderer(new CustomHyperlinkRenderer(featuresTable,1));
		featuresTable.getColumnModel().getColumn(0).setCellRenderer(new RowHighlightCellRenderer());
		
		for (int i=0 ;i<featuresTable.getMouseMotionListeners().length;i++){
			featuresTable.removeMouseMotionListener(featuresTable.getMouseMotionListeners()[i]);
		}
           
		featuresTable.addMouseMotionListener(new CustomMouseMotionListener(featuresTable));
		
		// Also registered on the portlet's view, but mouseClicked ignores events coming from that
		// view.
		port.getView().addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e) && e.getSource() != portlet.getView()) {
			numDays = portlet.getNumOfDays();
			ArrayList spValues = new ArrayList();
			ArrayList values = new ArrayList();
			int row = -1;
			int count = 0;
			// The focused table picks the status: content means out-of-date content, maintenance
			// means an out-of-date minor product, features means an out-of-date major product.
			if (contentTable.isFocusOwner()) {
				maintainanceTable.getSelectionModel().clearSelection();
				featuresTable.getSelectionModel().clearSelection();
				row = contentTable.getSelectedRow();
				count = (Integer) contentTable.getValueAt(row, 1);
				values.add(new XpuStatus(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT)));
			}
			else if (maintainanceTable.isFocusOwner()) {
				contentTable.getSelectionModel().clearSelection();
				featuresTable.getSelectionModel().clearSelection();
				// Unlike the other two tables, the row here comes from the click point, not from
				// the selection.
				row = maintainanceTable.rowAtPoint(e.getPoint());
				count = (Integer) maintainanceTable.getValueAt(row, 1);
				values.add(new XpuStatus(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR)));
			}
			else if (featuresTable.isFocusOwner()) {
				contentTable.getSelectionModel().clearSelection();
				maintainanceTable.getSelectionModel().clearSelection();
				row = featuresTable.getSelectedRow();
				count = (Integer) featuresTable.getValueAt(row, 1);
				values.add(new XpuStatus(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR, ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR)));
			}
			// Rows follow the table model: row 0 is the SiteProtector row and row 1 the agents
			// row.
			switch (row) {
			case 0:
				spValues.add(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.SiteProtector"));
				isSiteProtector = true;
				break;
			case 1:
				spValues.add(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.Agents"));
				isSiteProtector = false;
				break;
			default:
				break;
			}

			node = portlet.getNode();
			// Row 0 targets the site node itself; row 1 targets the root group of that site.
			if (isSiteProtector){
				node = portlet.getSiteNode(node);
			}
			else {
				node = portlet.getSiteRootGroup(portlet.getSiteNode(node));
			}
			ContentController controller = portlet.getContext().getActiveContentController();
			if (controller instanceof TreeController) {
				// A zero count opens nothing, so the cursor rule and the click rule agree.
				if (count>0){
					HashMap map = new HashMap();
					TreeController treeController = (TreeController) controller;

					MultiChoiceFilter spFilter = new MultiChoiceFilter(COMPONENT_TYPE_FILTER, spValues);
					MultiChoiceFilter filter = new MultiChoiceFilter(XPU_STATUS_FILTER, values, new AgentXpuStatusComparisionStrategy());
					DateFilter dateFilter = getDateFilter(numDays);
					map.put(spFilter.getFilterViewName(), spFilter);
					map.put(filter.getFilterViewName(),filter);
					map.put(dateFilter.getFilterViewName(), dateFilter);
					// Combines the component-type, status and date filters into one view state
					// with no second argument.
					state = new FilterTableViewState(new FilterViewState(map), null);
					AgentNavObject navObject = new AgentNavObject(AgentContentControllerFactory.class.getName(), state);
					TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(navObject);
					// Keeps the tree's current expansion and points the selection at the chosen
					// node's path.
					treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(), node.getUserObjectPath()));
					// With recursion on, the agent view also covers groups below the chosen node.
					treeNavObj.setRecursionOn(true);
					portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj,true);
				}

			}
		}
	}


	/**
	 * Replaces the table's motion handling so the cursor depends on the hovered cell's count.
	 */
	private class CustomMouseMotionListener implements MouseMotionListener {

		JTable table;
		public CustomMouseMotionListener(JTable table) {
			this.table = table;
		}

		public void mouseMoved (MouseEvent e) {
			int row = this.table.rowAtPoint(e.getPoint());
			int col = this.table.columnAtPoint(e.getPoint());
			Integer count = 0;

			// Continues when the pointer is over a cell or the table has focus, then reads the
			// count in column 1 of the hovered row.
			if((row > -1 && col > -1)|| this.table.isFocusOwner()){
				row = this.table.rowAtPoint(e.getPoint());
				col = this.table.columnAtPoint(e.getPoint());
				count = (Integer)this.table.getValueAt(row, 1);

				// Hand cursor only in the count column and only for a count above zero; every
				// other case gets the default cursor.
				if(col == 1 && (count != null && count>0)){
					this.table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					this.table.setCursor(Cursor.getDefaultCursor());
				}

			}
		}

		public void mouseDragged(MouseEvent e) {

		}
	}
	
	/**
	 * The lower bound is midnight today minus the given days, whatever the current time, so 7
	 * gives 00:00 seven days before today. The upper bound and the last argument are left null.
	 */
	private DateFilter getDateFilter(int daysInThePast) {
		Calendar nowCalendar = new GregorianCalendar();
		// The year-month-day constructor sets the time to 00:00:00, dropping the current hour and
		// minutes.
		Calendar midnightCalendar = new GregorianCalendar(nowCalendar.get(Calendar.YEAR),nowCalendar.get(Calendar.MONTH),nowCalendar.get(Calendar.DATE)); 
		midnightCalendar.add(Calendar.DATE, (-1 * daysInThePast));
		return new DateFilter("lastContact", midnightCalendar, null, null);
	}

}
