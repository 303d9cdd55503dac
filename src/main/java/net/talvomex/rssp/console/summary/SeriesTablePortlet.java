/*
 * Shows a table of series data for the node chosen in the summary screen and keeps an "include
 * exceptions" checkbox in step with the query. init reads the saved configuration, builds the
 * stored procedure, then builds the columns, renderers and panel from the portlet's XML element.
 * Each refresh method returns an AsynchronousCall: execute writes the checkbox state into the
 * procedure's variable arguments and asks the PortletBroker for the data, and updateUI loads the
 * result into the table model. Toggling the checkbox refreshes the table and saves its state back
 * to the configuration.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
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
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PortletStoredProcedure;
import net.talvomex.rssp.entity.SeriesData;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.security.SecureProxy;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class SeriesTablePortlet extends DefaultPortlet  {

    PortletTable	    table;
    SeriesDataTableModel		    dataSet;
    PortletPanel	    portlet;
    PortletStoredProcedure           storedProc;
    /**
     * Names of every configured column except the first; they are sent with each query.
     */
    List<String>						     categories;
    JCheckBox						    exceptionsCheck;
    /**
     * Last node passed to getSeriesTable, returned by getNode.
     */
    ManagedObject node;

    /**
     * Index 0 holds the exceptions flag, INCLUDE_EXCEPTIONS or EXCLUDE_EXCEPTIONS, which
     * refreshParams overwrites before each query.
     */
    List variableAdditionalArgs;
    List variableAdditionalArgsTypes;

    static Logger trace = Logger.getLogger(SeriesTablePortlet.class);

    private TimedPortletsConfigElement configElement;

    private static  HashMap qInfoMap=new HashMap();

    
    
    private static int INCLUDE_EXCEPTIONS_INDEX=0;
    private static int INCLUDE_EXCEPTIONS=0;
    private static int EXCLUDE_EXCEPTIONS=1;

    public SeriesTablePortlet(String name, Element element, TabContext context) {
        super(name, element, context);
        init();
    }


    private void init() {

        configElement = new TimedPortletsConfigElement(getName());
        configElement = (TimedPortletsConfigElement)context.loadConfigElement(configElement);

        categories = new ArrayList<String>();
        dataSet = new SeriesDataTableModel();
        // A plain checkbox is created here only so createStoredProcedure can record the saved
        // selection; addIncludeExceptions later swaps it for the labelled one.
        exceptionsCheck = new JCheckBox();

        variableAdditionalArgs=new ArrayList();
        variableAdditionalArgsTypes=new ArrayList();
      
        // Must run after the argument lists are created, because it appends the first variable
        // argument.
        createStoredProcedure();

        List columnList = element.getChildren("column");
        int index = 0;
        for (Iterator elem = columnList.iterator(); elem.hasNext();) {
            Element current = (Element)elem.next();
            // The first column is left out of categories but still becomes a model column; columns
            // "Site", "A", "B" give categories [A, B] and three model columns.
            if (index != 0) {
                categories.add(current.getAttributeValue("name"));
            }
            dataSet.addColumn(current.getAttributeValue("name"));
            index++;
        }

        table = new PortletTable(dataSet);

        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i<model.getColumnCount(); i++) {

            TableColumn column = model.getColumn(i);
            // Model column i is paired with the i-th column element, which holds because the
            // model's columns were added from the same list in the same order.
            Element current = (Element)columnList.get(i);

            BorderedTableCellRenderer renderer = new BorderedTableCellRenderer(
                BorderFactory.createMatteBorder(0, 1, 0, 1, Color.lightGray));

            String icon = current.getAttributeValue("icon");
            if (icon != null) {
                renderer.setIcon(ImageManager.getInstance().getSmallIcon(new String[]{icon, icon}));
            }

            String minWidth = current.getAttributeValue("minWidth");
            if (minWidth != null) {
                // A minWidth that is not a number is ignored and the column keeps its default
                // minimum width.
                try {
                    column.setMinWidth( Integer.parseInt(minWidth) );
                } catch (Throwable x) {}
            }

            TableCellRenderer cellRenderer = (TableCellRenderer)instantiateNoArgClass(current);
            // When instantiateNoArgClass returns null for this column element, a
            // CustomHyperlinkRenderer for column i is used instead.
            if (cellRenderer == null) {
                cellRenderer = new CustomHyperlinkRenderer(table, i);
            }

            column.setCellRenderer(cellRenderer);
            column.setHeaderRenderer(renderer);

        }

        table.setGridColor(Color.lightGray);
        table.getTableHeader().setBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, PortletPanel.PORTLET_BORDER_COLOR));
        int height = table.getRowHeight();
        Dimension pref = table.getPreferredScrollableViewportSize();
        // Sets the visible height to ten rows; a row height of 16 gives 160 pixels, while the
        // width is left as computed.
        table.setPreferredScrollableViewportSize(new Dimension(pref.width, height * 10));

        portlet = new PortletPanel(getTitle(),
            new TableScrollPane(table).border(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR)), context);

        // Must follow the PortletPanel creation, since the checkbox is added to that panel.
        addIncludeExceptions();
        
        Element navigationElm = element.getChild("navigation");
        if (navigationElm != null) {
            
            
            // Navigation is optional and is only attached when the element exists and a navigation
            // object is created from it.
            TablePortletNavigation nav = (TablePortletNavigation)instantiateNoArgClass(navigationElm);
            if (nav != null)
            {
                nav.attach(this, navigationElm);
            }
        }

    }
    
    private void createStoredProcedure() {
        
        // The checkbox is selected only when saved default data exists and asks for exceptions;
        // otherwise it stays cleared and the exclude value is used.
        if (configElement.getPortletDefaultData() != null && configElement.getPortletDefaultData().isIncludeExceptions()) {
            exceptionsCheck.setSelected(true);
        }
        if (exceptionsCheck.isSelected())
            variableAdditionalArgs.add(INCLUDE_EXCEPTIONS);
        else
            variableAdditionalArgs.add(EXCLUDE_EXCEPTIONS);
        
        Element dataAccessElem = element.getChild("data-access");
        // The procedure is built from the data-access child of the portlet element and shares the
        // variableAdditionalArgs list.
        storedProc =new PortletStoredProcedure(dataAccessElem);
        storedProc.setVariableArgs(variableAdditionalArgs);
    }
    
    /**
     * Overwrites index 0 rather than appending, so the list keeps one entry however often it runs;
     * it depends on createStoredProcedure having added that entry first.
     */
    public void refreshParams()
    {
        if (exceptionsCheck.isSelected())
            variableAdditionalArgs.set(INCLUDE_EXCEPTIONS_INDEX, INCLUDE_EXCEPTIONS);
        else
            variableAdditionalArgs.set(INCLUDE_EXCEPTIONS_INDEX, EXCLUDE_EXCEPTIONS);
        
        storedProc.setVariableArgs(variableAdditionalArgs);
    }
    
    private void addIncludeExceptions() {    
        
        // keep the selection restored from the saved configuration
        boolean selected = exceptionsCheck.isSelected();
        // The selection is copied across because this replaces the checkbox whose state
        // createStoredProcedure set from the configuration.
        exceptionsCheck = new JCheckBox(I18n.getInstance().getI18n("iss.summary.portlet.includeExceptions"));
        exceptionsCheck.setSelected(selected);
        exceptionsCheck.setToolTipText(I18n.getInstance().getI18n("iss.summary.portlet.includeExceptions.table.tooltip"));
        exceptionsCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Refreshes first so the new flag is used by the next query, then stores it so the
                // choice survives a restart.
                refresh();
                saveConfiguration();
            }
        });
        portlet.addIncludeExceptions(exceptionsCheck);
    }
    
    private void saveConfiguration() {       
        
        // Records the current checkbox state as the default data for this portlet's name, then
        // writes the element back under its key.
        configElement.addPortletDefaultData(getName(), null, exceptionsCheck.isSelected());
       
        context.setConfigObject(configElement.getKey(), configElement);       
    }
    
    public AsynchronousCall getGroupRefresh(final TabContext context, final GroupNode node, final Boolean isRecurseOn) {
        this.context = context;
       // The recursion flag is forwarded, and getSeriesTable passes it to the broker for group
       // nodes.
       return getSeriesTable(context, node, isRecurseOn);
    }
    
   
    
    private AsynchronousCall getSeriesTable(final TabContext context, final ManagedObject node, final Boolean isRecurseOn)
    {
        this.context = context;
        // Kept so getNode can report the node of the latest request.
        this.node = node;
        
        return new AsynchronousCall() {

            @Override
            public Object execute() throws Exception {
                // The checkbox may have changed since the call was created, so its current state
                // is written into the procedure here.
                refreshParams();
                
                SecureProxy proxy = (SecureProxy)context.getRemoteObject(PortletBroker.class, SeriesTablePortlet.this);
                // Each request carries a unique query id on the proxy before it is used as a
                // broker.
                proxy.setQueryId(getUniqueQueryId());
                PortletBroker broker = (PortletBroker)proxy;
                if (node instanceof GroupNode)
                {
                    return broker.getSeriesDataSet(storedProc, ((GroupNode)node).getGroup(), isRecurseOn, categories);
                
                }
                else if (node instanceof SiteRangeNode)
                {
                      // Site ranges are queried without the recursion flag.
                      return broker.getSeriesDataSet(storedProc, ((SiteRangeNode)node).getSiteRange(),  categories);
                  
                }
                else
                    return null;
            }
            
            public void updateUI(Object result) { 
                // The update time is set even when the result is null.
                portlet.setLastUpdateTime(new Date());
                if (result != null) {
                    List<SeriesData> dataList  = (List<SeriesData>)result;
                    dataSet.setData(dataList);
                    portlet.validate();
                    table.resizeToBestFit();
                } else {
                    portlet.setCancelled(true);
                }
            }

            public void onException(Throwable e) {
                context.showError(e);
            }
        };
        
        
    }

   

    /**
     *
     * @param context so it can talk to the server.
     * @param node the site range node that the user has selected.
     * @param isRecursionOn true if recursion is enabled
     * @return an asynchronous call you can run in the context
     */
    public AsynchronousCall getSiteRangeRefresh(TabContext context, SiteRangeNode node, Boolean isRecursionOn) {
       
        // The recursion flag reaches the SiteRangeNode branch, which does not use it.
        return getSeriesTable(context, node, isRecursionOn); 
    }

    /**
     * Loads the series table for the root group of the selected site.
     * @param context so it can talk to the server.
     * @param node the site node that the user has selected.
     * @return an asynchronous call for the context to execute.
     */
    public AsynchronousCall getSiteRefresh(TabContext context, SiteNode node, Boolean isRecusionOn) {
        // The site's root group goes through the same path, so the group query runs only if
        // getSiteRootGroup returns a GroupNode.
        return getSeriesTable(context, getSiteRootGroup(node), isRecusionOn);
    }

    /**
     * Returns the portlet view so that it can be displayed in the summary screen.
     * @return the actual visual object that should be part of the summary screen.
     */
    public PortletPanel getView() {
        return portlet;
    }

    /**
     * The clear method should get rid of the data in the portlet.  Usually called so that
     * it doesn't show stale information.
     */
    public void clear() {
        // An empty list is set instead of null, so the model stays valid and the table shows no
        // rows.
        dataSet.setData(new ArrayList<SeriesData>());
    }
    
    /**
     * Returns the table that row navigation iterates through.
     */
    public JTable getTable()
    {
        return table;
    }
    
    /**
     * Reflects the checkbox at the moment of the call, not the value last sent to the server.
     */
    public Boolean isExceptionsIncluded()
    {
        if (exceptionsCheck.isSelected())
            return true;
        else 
            return false;
    }

    public ManagedObject getNode() {
       return this.node;
    }

    
    

}
