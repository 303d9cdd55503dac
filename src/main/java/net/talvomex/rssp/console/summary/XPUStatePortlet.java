/*
 * Shows three small count tables for content, maintenance and features update state, all filled
 * from one remote summary fetched for a chosen number of days. The constructor builds the tables
 * and stacks them vertically in a panel wrapped by a PortletPanel. It then adds the day combo and
 * attaches a navigation handler, in that order, because the handler reads the tables and the
 * combo. Group, site-range and site refreshes all go through getXPUState. Its asynchronous call
 * fetches the summary in execute, then updateUI loads it into the three models as categories 1, 2
 * and 3 and reapplies header renderers. A combo change refreshes and then saves the chosen period.
 */
package net.talvomex.rssp.console.summary;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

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
import net.talvomex.rssp.entity.XpuStateSummary;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.security.SecureProxy;

import org.jdom.Element;

public class XPUStatePortlet extends DefaultPortlet {
	
	JTable contentTable;
	
	JTable maintainanceTable;
	
	JTable featuresTable;
	
	JTableHeader maintainanceHeader;
	
	JTableHeader featuresHeader;

	JTableHeader contentHeader;

	XPUStateTableModel contentDataSet;

	XPUStateTableModel maintainanceDataSet; 

	XPUStateTableModel featuresDataSet; 
	
	PortletPanel portletPanel;
	
	JPanel panel;
	
	JScrollPane scrollPane;
	
	TableLayout layout;
	
	ManagedObject node;
	
	JComboBox combo;
	
	/**
	 * Background for every column header renderer that updateUI installs.
	 */
	Color TABLE_HEADER_COLOR = new Color(210,220,235);

	/**
	 * Day count read from the saved configuration; it preselects the combo at index defaultTime-1.
	 */
	Integer defaultTime = 7;
    
    /**
     * Built with the portlet name only as a lookup key; the constructor replaces it with the
     * element loaded from the context.
     */
    private TimedPortletsConfigElement configElement = new TimedPortletsConfigElement(getName());

    public XPUStatePortlet(String name, Element element, TabContext context) {
		super(name, element, context);
		// Must run before getDefaultTime, which reads the saved time period from this element.
		configElement = (TimedPortletsConfigElement)context.loadConfigElement(configElement);
		defaultTime = getDefaultTime();
		createContentTable();
		createMaintainanceTable();
		createFeaturesTable();
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.setBackground(UIManager.getLookAndFeelDefaults().getColor("Table.backgroundHighlight"));
		
		panel.add(new TableScrollPane(contentTable).border(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR)));
		
		panel.add(new TableScrollPane(maintainanceTable).border(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR)));
		
		panel.add(new TableScrollPane(featuresTable).border(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR)));
		
		// Created before addTimePeriodOption, which hands the combo to this panel.
		portletPanel = new PortletPanel(getTitle(),panel,context);
		
		addTimePeriodOption();
		// Attached last because attach reads all three tables and the combo's current value.
		XPUStatePortletNavigation nav = new XPUStatePortletNavigation();
		nav.attach(this);
	}
	
	private Integer getDefaultTime(){
		// Without a saved period the portlet falls back to 7 days.
		String timePeriod = configElement.getPortletDefaultData().getTimePeriod();
		// Integer.valueOf throws NumberFormatException on text that is not a whole number; a saved
		// "14" gives 14.
		Integer defaultTime = timePeriod == null ? null : Integer.valueOf(timePeriod);
		if(defaultTime==null){
			defaultTime = 7;
		}
		return defaultTime;	
	}

	/*
	 * Initialize content table
	 */
	private void createContentTable() {
		contentDataSet = new XPUStateTableModel("iss.summary.portlet.XPUState.ContentTitle");
		
		contentTable = new JTable(contentDataSet);
		Dimension pref = contentTable.getPreferredScrollableViewportSize();
		int height = contentTable.getRowHeight();
		// Viewport is 20 px narrower than the default and three row heights tall, so a 16 px row
		// height gives 48 px.
		contentTable.setPreferredScrollableViewportSize(new Dimension(pref.width-20,height*3));
        contentTable.setShowGrid(true);
        contentTable.setGridColor(Color.lightGray);
        
        contentTable.setBackground(UIManager.getLookAndFeelDefaults().getColor("Table.backgroundHighlight")); 
	}

	/*
	 * Initialize maintenance table
	 */
	private void createMaintainanceTable() {
		
		maintainanceDataSet = new XPUStateTableModel("iss.summary.portlet.XPUState.MaintainanceTitle");
		
		maintainanceTable = new JTable(maintainanceDataSet);
		
		Dimension pref = maintainanceTable.getPreferredScrollableViewportSize();
		int height = maintainanceTable.getRowHeight();
		maintainanceTable.setPreferredScrollableViewportSize(new Dimension(pref.width-20,height*3));
		maintainanceTable.setShowGrid(true);
		maintainanceTable.setGridColor(Color.lightGray);
		
		maintainanceTable.setBackground(UIManager.getLookAndFeelDefaults().getColor("Table.backgroundHighlight"));
	}
	
	/*
	 * Initialize features table
	 */
	private void createFeaturesTable() {
		
		featuresDataSet = new XPUStateTableModel("iss.summary.portlet.XPUState.FeaturesTitle");
		
		featuresTable = new JTable(featuresDataSet);
		
		Dimension pref = featuresTable.getPreferredScrollableViewportSize();
		int height = featuresTable.getRowHeight();
		featuresTable.setPreferredScrollableViewportSize(new Dimension(pref.width-20,height*3));
		featuresTable.setShowGrid(true);
		featuresTable.setGridColor(Color.lightGray);
		
		featuresTable.setBackground(UIManager.getLookAndFeelDefaults().getColor("Table.backgroundHighlight")); 
	}
	
	public AsynchronousCall getGroupRefresh(TabContext context, GroupNode node, Boolean isRecurseOn) {
		return getXPUState(context,node,isRecurseOn);
	}

	private AsynchronousCall getXPUState(final TabContext context, final ManagedObject node, Boolean isRecurseOn){
		
		// Stored when the call is built, not when it finishes, so getNode reports the node of the
		// latest request.
		this.node = node;
		
		AsynchronousCall call = new AsynchronousCall() {
            
			@Override
            public Object execute() throws Exception {
               // The remote object is used both as a SecureProxy, to tag the query id, and as the
               // PortletBroker that runs the query.
               SecureProxy proxy = (SecureProxy)context.getRemoteObject(PortletBroker.class, XPUStatePortlet.this);
               proxy.setQueryId(getUniqueQueryId());
               PortletBroker broker = (PortletBroker)proxy;
               XpuStateSummary summary=null;
               // Only GroupNode and SiteRangeNode fetch data, both for the combo's day count; any
               // other node type yields null.
               if (node instanceof GroupNode) {
            	   summary = broker.getXpuStateSummary((Integer)combo.getSelectedItem());
            	} else {
            	   if (node instanceof SiteRangeNode) {
            		   summary = broker.getXpuStateSummary((Integer)combo.getSelectedItem());
            	   }
            	} 
        		if(summary != null){
        			return summary;
        		}else{
        			return null;
        		}
               
            }

            @Override
            public void updateUI(Object result) {
    			// A null result marks the panel cancelled and leaves the tables showing their
    			// previous data.
    			if(result !=null){
    				XPUStatePortlet.this.portletPanel.setLastUpdateTime(new Date());
    				XpuStateSummary dataList = (XpuStateSummary)result;
    				
    				// Category 1 selects the content counts, 2 the maintenance counts and 3 the
    				// features counts.
    				contentDataSet.setData(dataList,1);

    		        // The table already holds this model, so this call leaves its columns, and the
    		        // cell renderers the navigation installed, in place.
    		        contentTable.setModel(contentDataSet);
    		        
        		    for (int i = 0; i < contentDataSet.getColumnCount(); i++) {
    		            TableColumn column = contentTable.getColumnModel().getColumn(i);
    		            // Each header gets its own renderer, padded 2 px at the top, 6 px on the
    		            // left, 2 px at the bottom and 2 px on the right.
    		            BorderedTableCellRenderer renderer = new BorderedTableCellRenderer(BorderFactory.createEmptyBorder(2,6,2,2));
    		            renderer.setBackground(TABLE_HEADER_COLOR);
    		            column.setHeaderRenderer(renderer);
    		        }
        		    
    		        maintainanceDataSet.setData(dataList,2);

    		        maintainanceTable.setModel(maintainanceDataSet);
    		        
        		    for (int i = 0; i < maintainanceDataSet.getColumnCount(); i++) {
    		            TableColumn column = maintainanceTable.getColumnModel().getColumn(i);
    		            BorderedTableCellRenderer renderer = new BorderedTableCellRenderer(BorderFactory.createEmptyBorder(2,6,2,2));
    		            renderer.setBackground(TABLE_HEADER_COLOR);
    		            column.setHeaderRenderer(renderer);
    		        }
        		    
        		    featuresDataSet.setData(dataList,3);

        		    featuresTable.setModel(featuresDataSet);
        		    
        		    for (int i = 0; i < featuresDataSet.getColumnCount(); i++) {
    		            TableColumn column = featuresTable.getColumnModel().getColumn(i);
    		            BorderedTableCellRenderer renderer = new BorderedTableCellRenderer(BorderFactory.createEmptyBorder(2,6,2,2));
    		            renderer.setBackground(TABLE_HEADER_COLOR);
    		            column.setHeaderRenderer(renderer);
    		        }
    			}else{
    				portletPanel.setCancelled(true);
    			}
            }

			private TableCellRenderer customRenderer() {
				return null;
			}

			@Override
			public void onException(Throwable e) {
				// Failures thrown from execute are reported through the tab context instead of
				// updating the tables.
				context.showError(e);
        	}
        };
        return call;
	}
	
	private void addTimePeriodOption() {
		// Items are the Integers 1 to 31, with index i holding i+1, so defaultTime 7 selects index
		// 6; a saved value above 31 makes setSelectedIndex throw.
		combo = new JComboBox();
		for(int i=0 ; i <31 ; i++){
			combo.addItem(i+1);
		}
		combo.setSelectedIndex(defaultTime-1);
		// The listener is added after the initial selection, so preselecting the saved value
		// neither refreshes nor saves.
		combo.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Refreshes with the new day count first, then saves it as the default for the
				// next load.
				refresh();
				saveConfiguration();
				
			}
			
		});
		portletPanel.setTimePeriod(combo, new JLabel(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.TimePeriodLabel")));
		
	}
	
	private void saveConfiguration() {
		// Saves the selected number as text, for example "14", which getDefaultTime parses back
		// when the portlet is next built.
		configElement.addPortletDefaultData(getName(),combo.getSelectedItem().toString(),false);
		context.setConfigObject(configElement.getKey(),configElement);
	}
	
	public AsynchronousCall getSiteRangeRefresh(TabContext context, SiteRangeNode node, Boolean isRecurseOn) {
		return getXPUState(context,node,isRecurseOn);
	}

	/**
	 * A site is shown through its root group, not through the site node itself.
	 */
	public AsynchronousCall getSiteRefresh(TabContext context, SiteNode node, Boolean isRecusionOn) {	
		return getXPUState(context,getSiteRootGroup(node),isRecusionOn);
	}
	
	/**
	 * Returns null, so no cancel call is run.
	 */
	public AsynchronousCall cancelCurrentQuery(TabContext context) {
		return null;  
	}
	
	public PortletPanel getView(){
		return portletPanel;

	}

	/**
	 * Loads an empty summary into each model under its own category, so the counts become whatever
	 * a new XpuStateSummary holds.
	 */
	public void clear() {
		contentDataSet.setData(new XpuStateSummary(), 1);
		maintainanceDataSet.setData(new XpuStateSummary(), 2);
		featuresDataSet.setData(new XpuStateSummary(), 3);
	}
    
    public JTable getContentTable() {
		return contentTable;
	}
	public JTable getMaintainanceTable() {
		return maintainanceTable;
	}
	public JTable getFeaturesTable() {
		return featuresTable;
	}
	public ManagedObject getNode() {
		return node;
	}
	/**
	 * The cast holds because every combo item was added as a boxed int.
	 */
	public int getNumOfDays() {
		return (Integer) combo.getSelectedItem();
	}
}
