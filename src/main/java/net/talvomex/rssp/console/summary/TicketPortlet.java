/*
 * Shows ticket counts per priority in a table portlet. A refresh creates an asynchronous call
 * whose execute queries PortletBroker for a group, using the recursion flag, or for a site range;
 * site refreshes are redirected to the site's root group. A series named "PSO" in the result, when
 * present, is removed and its numeric category values fix the priority column order, and every
 * remaining series gets a total. updateUI then installs a freshly built TicketTableModel,
 * reapplies the column renderers and resizes the table. The priorities list is written by execute
 * and read by updateUI on the same call object.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.TimedPortletsConfigElement;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.renderers.BorderedTableCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.PortletStoredProcedure;
import net.talvomex.rssp.entity.SeriesData;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.security.SecureProxy;

import org.jdom.Element;

/**
 * This class represents the ticket summary portlet. It shows the number
 * of tickets for a group broken out by priority.
 */
public class TicketPortlet extends DefaultPortlet
{
    

    PortletTable dataTable;
    TicketTableModel dataModel;
    JScrollPane scrollPane;
    private TimedPortletsConfigElement configElement;    
    List<String> categories;

    PortletPanel portlet;
    PortletStoredProcedure storedProc;
    ManagedObject node;
    /**
     * Number of rows the visible table area is sized for.
     */
    private static final int HEIGHT=10;        

    public TicketPortlet(String name, Element element, TabContext context)
    {        	         
        super(name, element, context);        
        init();
    }
    
    /**
     * Initialize the components of the object 
     */
    private void init() 
    {
    	
    	// load the configuration
    	configElement =
    		new TimedPortletsConfigElement(getName());
    	// The loaded element replaces the default one built from the portlet name.
    	configElement = (TimedPortletsConfigElement)
    		context.loadConfigElement(configElement);

		this.categories = new ArrayList<String>();		
		
	    dataModel = new TicketTableModel();
	    
    	dataTable = new PortletTable(dataModel);
		dataTable.setShowGrid(true);
		dataTable.setGridColor(Color.lightGray);
		// Columns cannot be dragged into a new order, so the column order always stays the
		// priority order set in updateUI.
		dataTable.getTableHeader().setReorderingAllowed(false);
		
		setColumnAppearance();
    
		dataTable.setGridColor(Color.lightGray);				
		dataTable.getTableHeader().setBorder(
		        BorderFactory.createMatteBorder(0, 0, 1, 0, PortletPanel.PORTLET_BORDER_COLOR));
    	
	//Restrict table height to 10 rows
    	int height = dataTable.getRowHeight();
    	Dimension pref = dataTable.getPreferredScrollableViewportSize();    	
    	// Viewport height is row height times 10, e.g. a 16-pixel row gives 160 pixels; the width
    	// is kept.
    	dataTable.setPreferredScrollableViewportSize(new Dimension(pref.width, height*HEIGHT));      			                
    	portlet = new PortletPanel(getTitle(), 
    	        new TableScrollPane(dataTable).border(
    	                BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR)), 
    	        context);

    	
    	//navigate into table viewer
    	TicketPortletNavigation nav = new TicketPortletNavigation();
    	// Navigation is attached after the table and panel exist.
    	nav.attach(this);
    	
        
        
                      
    }
    
    //Sets column appearance
    private void setColumnAppearance()
    {
    	TableColumnModel model = dataTable.getColumnModel();
		for ( int i = 0; i < model.getColumnCount(); i++)
		{
			TableColumn column = model.getColumn(i);
			// The bordered renderer is used for the header; cells end up with
			// CustomHyperlinkRenderer, built with the table and the column index.
			BorderedTableCellRenderer renderer = new BorderedTableCellRenderer(
			        BorderFactory.createMatteBorder(0, 1, 0, 1, Color.lightGray));		
			column.setCellRenderer(new RowHighlightCellRenderer());
			model.getColumn(i).setCellRenderer(new CustomHyperlinkRenderer(dataTable, i));
			column.setHeaderRenderer(renderer);
		}    
    }
   
    
    /**
     * Retrieve data from server for selected group or group managed object
     */
    public AsynchronousCall getGroupRefresh(TabContext context, GroupNode node, 
            Boolean isShowSubtree)
    {
        return getTicketingInfo(context, node, isShowSubtree);                
    }
    
    /**
     * Shared by every refresh path; node is stored before the query runs.
     */
    private AsynchronousCall getTicketingInfo(
            final TabContext context, final ManagedObject node, final Boolean isRecursionOn)
    {
        this.node = node;
        
        AsynchronousCall call = new AsynchronousCall()
        {         
            //Order of priorities for ticket display in the table
            ArrayList<String> priorities = null;
                            
            public Object execute() throws Exception
            {
                // Create a proxy to the server and make the network call. 
                // Tell the proxy and the remote interface the tab context and 
                // this panel so if the query is force canceled by the session 
                // (when the tab is closed or collapsed).                 
                SecureProxy proxy = (SecureProxy)context.getRemoteObject(
                        PortletBroker.class, TicketPortlet.this);
                proxy.setQueryId(getUniqueQueryId());
                PortletBroker broker = (PortletBroker) proxy;
                List<SeriesData> dataList = null;
                // Only a group or a site range can be queried; any other node type returns null,
                // which updateUI shows as cancelled.
                if (node instanceof GroupNode)
                    dataList = broker.getTicketingInfo(((GroupNode) node).getGroup(), isRecursionOn);                                                   
                else if (node instanceof SiteRangeNode)
                	dataList = broker.getTicketingInfo(((SiteRangeNode) node).getSiteRange());                                       
                        
                else
                	return null;

                // priorities is assigned on every path that returns a non-null list, so updateUI
                // can read it whenever the result is non-null.
                if(dataList != null)
                {	
                	priorities = new ArrayList<String>();
                	SeriesData pso= null;
                	int psonum=0;
                	// If several series are named "PSO", the last one is the one used.
                	for(int i=0; i < dataList.size(); i++)
                	{
                		if(dataList.get(i).getSeriesValue().equals("PSO"))
                			{
                				pso = dataList.get(i);
                				psonum=i;
                			}
                	}     
                	// An empty list, or one holding only the PSO series, is returned as is with no
                	// priorities, which updateUI turns into a single "No Tickets" column.
                	if(dataList.size() == 0 || (dataList.size() == 1 && pso != null))
                			return dataList;
                	
                	else if (pso != null)
                	{	
                		
                		dataList.remove(psonum);
                		// The TreeMap sorts priorities by their PSO number, e.g. High=1, Low=3,
                		// Medium=2 yields High, Medium, Low. Two priorities with the same number
                		// keep only the later one, and the values must be of one comparable type
                		// such as Integer, otherwise the TreeMap throws a ClassCastException.
                		SortedMap<Number, String> prMap = new TreeMap<Number, String>();
                		String priority = null;
                		Number num = null;
                		for(Iterator<String> catIt = pso.categoryIterator(); catIt.hasNext();)
                		{
                			priority = catIt.next();
                			num = (Number) pso.getCategoryValue(priority);
                			prMap.put(num, priority);
                		}
                		for(Iterator<String> prIt = prMap.values().iterator(); prIt.hasNext();)
                		{
                			priority = prIt.next();
                			priorities.add(priority);
                		}
                		
                    }
                	// Without a PSO series, priorities stays empty, so every series gets a total
                	// of 0 and Total is the only priority column.
                	String TOTAL = I18n.getInstance().getI18n("iss.summary.portlet.total");
                	for(int i = 0; i < dataList.size(); i++)
                	{
                		int total=0;
                		SeriesData sd = dataList.get(i);
                		for(int j=0; j < priorities.size(); j++)
                		{
                			// Missing categories are skipped, e.g. High=2, Medium missing, Low=5
                			// gives a total of 7.
                			Number val = (Number) sd.getCategoryValue(priorities.get(j));
                			if(val != null)
                				total= total +val.intValue();
                		}           
                		sd.addCategory(TOTAL, new Integer(total));
                	}
                	// Total is appended last, so it becomes the rightmost column.
                	priorities.add(TOTAL);
                	return dataList;
                		
                }            			
                else                    
                	return null;                
            }
            
            public void updateUI(Object result)
            {
                if (result!=null)
                {
                	portlet.setLastUpdateTime(new Date());   
                    List<SeriesData> dataList = (List<SeriesData>)result;       
                    
                	//Set new model data            
                	dataModel = null;
                	// A new model each time, so columns from an earlier result never carry over.
                	dataModel = new TicketTableModel();                	
                	
                	//updates column headers and order to be same as series order
                	if(priorities.size() > 0)
                	{
                		// The first column holds the status label of each series, followed by one
                		// column per priority in the computed order.
                		dataModel.addColumn(I18n.getInstance().getI18n("iss.summary.portlet.ticketSummary.status"));	    		    	   
                		for(int i=0; i< priorities.size(); i++)
                		{
                			dataModel.addColumn(priorities.get(i));
                		}
                	}
                	else
                	{
                		dataModel.addColumn("No Tickets");
                	}
                	
                	dataModel.setData(dataList);                                                   
                	dataTable.setModel(dataModel);
                	// Renderers are reapplied so the columns of the new model get them as well.
                	setColumnAppearance();
                	
                    // Resizing is queued as a later event so it runs after the new model and
                    // renderers are in place.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                      public void run()
                      {
                          dataTable.resizeToBestFit();
                      }
                    });		                
                    
                                            		    
                    
                }
                else
                {
                    // results were not available; tell the user
                    portlet.setCancelled(true);
                }
            }
            
            public void onException(Throwable throwable)
            {
                // Show the caught exception to the user.                
                context.showError(throwable);
            }            
        };
        return call;    
        
    }
    
    /**
     * Retrieve data from server for selected SiteRange
     */
    public AsynchronousCall getSiteRangeRefresh(
        final TabContext context, SiteRangeNode node, Boolean isSubtree)
    {
        return getTicketingInfo(context, node, isSubtree);                 
    }
    
    /**
     * Retrieve data from server for Site.  Uses site root group to retrieve ticket info.
     */
    public AsynchronousCall getSiteRefresh(
        final TabContext context, SiteNode node, Boolean isRecusionOn)
    {
        // Site refreshes query the site's root group.
        return getTicketingInfo(context, getSiteRootGroup(node), isRecusionOn);        
    }

    /**
     * No cancel action
     */
    public AsynchronousCall cancelCurrentQuery(TabContext context)
    {
        return null;
    }

    
    @Override
    public PortletPanel getView()
    {
        return portlet;
    }

    @Override
    public void clear()
    {
    	// Empties the rows but keeps the current model and its columns.
    	dataModel.setData(new ArrayList());
    }
    
    public PortletTable getPortletTable()
    {
    	return dataTable;
    }
    
    /**
     * Node of the latest refresh call.
     */
    public ManagedObject getNode()
    {
    	return node;
    }
        
}
