/*
 * Builds the filterable table of components for a single ticket. createTablePanel fills a
 * SingleTicketComponentDataTableModel from the ticket, wraps it in a FilterTable, attaches filter
 * UIs and cell renderers to columns by the index constants, and adds the table to the panel's
 * centre. The constants and COMPONENT_DETAIL_TABLE_COLUMN_NAME must stay aligned, because
 * getTableAttributesInDisplayOrder turns that array into the model's headers in the same order.
 * The panel registers itself as the table's FilterEditorLoader. Its openFilterEditor refreshes the
 * agent-type and owner filter choices from the current site's roles and from the asset owner
 * broker.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.EnabledDefaultTableCellRenderer;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.gui.table.filter.SingleChoiceFilterUI;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.AssetOwnerBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.util.IpConversion;

/**
 * Display components datasource
 */
public class ComponentDataDisplayPanel extends SingleTicketSourcePanel implements FilterEditorLoader {

    /**
     * I18n keys for the column headers, in column order. Position i is the column whose index
     * constant equals i, and each key also serves as the name and label of that column's filter
     * UI.
     */
    public final static String COMPONENT_DETAIL_TABLE_COLUMN_NAME[] = {
        "Ticketing.parentDataPanel.agent.column.AgentType",
        "Ticketing.parentDataPanel.agent.column.AgentName",
        "Ticketing.parentDataPanel.agent.column.Host",
        "Ticketing.parentDataPanel.agent.column.Status",
        "Ticketing.parentDataPanel.agent.column.componentVersion",
        "Ticketing.parentDataPanel.agent.column.xpuState",
        "Ticketing.parentDataPanel.agent.column.Policy",
        "Ticketing.parentDataPanel.agent.column.lastHeartBeat",
        "Ticketing.parentDataPanel.agent.column.policyGroupId",
        "Ticketing.parentDataPanel.agent.column.eventCollector",
        "Ticketing.parentDataPanel.agent.column.hostDNS",
        "Ticketing.parentDataPanel.agent.column.hostNBName",
        "Ticketing.parentDataPanel.agent.column.hostOwner",
        "Ticketing.parentDataPanel.agent.column.hostCriticality"};


    /**
     * Column indexes into the table model, matching the order of
     * COMPONENT_DETAIL_TABLE_COLUMN_NAME. Reordering one without the other puts filters and
     * renderers on the wrong columns.
     */
    public final static int AgentTypeColumnIndex=0;
    public final static int AgentNameColumnIndex=1;
    public final static int HostColumnIndex =2;
    public final static int StatusColumnIndex=3;
    public final static int componentVersionColumnIndex=4;
    public final static int xpuStateColumnIndex=5;
    public final static int PolicyColumnIndex=6;
    public final static int lastHeartBeatColumnIndex=7;
    public final static int policyGroupIdColumnIndex=8;
    public final static int eventCollectorColumnIndex=9;
    public final static int hostDNSColumnIndex=10;
    public final static int hostNBNameColumnIndex=11;
    public final static int hostOwnerColumnIndex=12;
    public final static int hostCriticalityColumnIndex=13;
    /**
     * Kept as fields because openFilterEditor replaces the agent-type choices and their display
     * values after the table has been built.
     */
    MultiChoiceFilterUI sensorTypeFilter;
    FixedValueCellRenderer sensorTypeFilterRenderer;
    /**
     * Owner filter whose choices openFilterEditor loads from the asset owner broker.
     */
    protected MultiChoiceFilterUI ownerFilterUI;
    /**
     * Model holding the ticket's component rows; the agent-type renderer reads the row entities
     * from it.
     */
    protected SingleTicketComponentDataTableModel dataTableModel;

    public ComponentDataDisplayPanel(TabContext context, TicketDetail ticket) {
        super (context, ticket,I18n.getInstance().getI18n("TicketingSingleTicketView.parent.component") );
    }

    @Override
    public void createTablePanel(){
        // Headers come translated from the key array, so the model's column i lines up with index
        // constant i.
        Vector<String> columns= getTableAttributesInDisplayOrder();
        dataTableModel= new SingleTicketComponentDataTableModel(columns);
        dataTableModel.setData(ticket);
        table= new FilterTable(dataTableModel,null);
        // Registers this panel as the loader whose openFilterEditor fills the choice lists that
        // depend on the current site.
        table.setFilterEditorLoader(this);
        FilterFactory factory=tabContext.getFilterFactory();

        // Agent-type choices are not set here; openFilterEditor fills them later, and the
        // FixedValueCellRenderer shows each choice with its role name and icon.
        sensorTypeFilter= factory.createMultiChoice("sensorType",COMPONENT_DETAIL_TABLE_COLUMN_NAME[0]);
        sensorTypeFilterRenderer=new FixedValueCellRenderer();
        sensorTypeFilter.setCellRenderer(sensorTypeFilterRenderer);
        table.addFilterUI(AgentTypeColumnIndex,sensorTypeFilter);

        table.addFilterUI(AgentNameColumnIndex,factory.createRegularExpression(COMPONENT_DETAIL_TABLE_COLUMN_NAME[1],COMPONENT_DETAIL_TABLE_COLUMN_NAME[1]));
        table.addFilterUI(HostColumnIndex,factory.createIPAddress(COMPONENT_DETAIL_TABLE_COLUMN_NAME[2],COMPONENT_DETAIL_TABLE_COLUMN_NAME[2]));
        SingleChoiceFilterUI statusFilter=factory.createSingleChoice(COMPONENT_DETAIL_TABLE_COLUMN_NAME[3],COMPONENT_DETAIL_TABLE_COLUMN_NAME[3]);
        // Statuses are sorted alphabetically so the single-choice list shows them in that order;
        // for example, an array of B, A, C is added as A, B, C.
        String statuses[]=ComponentConstants.getSensorStatuses();
        Arrays.sort(statuses);
        for (int i = 0; i < statuses.length; i++) {
            String status = statuses[i];
            statusFilter.addChoice(status);
        }
        table.addFilterUI(StatusColumnIndex,statusFilter);
        table.addFilterUI(componentVersionColumnIndex,factory.createRegularExpression(COMPONENT_DETAIL_TABLE_COLUMN_NAME[4],COMPONENT_DETAIL_TABLE_COLUMN_NAME[4]));
        // The heartbeat date filter parses dates using the tab's current date format.
        String dateFormat= tabContext.getCurrentDateFormat();
        table.addFilterUI(lastHeartBeatColumnIndex,factory.createDate(COMPONENT_DETAIL_TABLE_COLUMN_NAME[7],COMPONENT_DETAIL_TABLE_COLUMN_NAME[7],dateFormat));
        // Criticality gets a multi-choice filter built by the inherited helper.
        MultiChoiceFilterUI criticalityFilterUI= createCriticalityFilterUI(COMPONENT_DETAIL_TABLE_COLUMN_NAME[13],COMPONENT_DETAIL_TABLE_COLUMN_NAME[13],factory);
        table.addFilterUI(hostCriticalityColumnIndex,criticalityFilterUI);
        table.addFilterUI(hostDNSColumnIndex,factory.createRegularExpression(COMPONENT_DETAIL_TABLE_COLUMN_NAME[10],COMPONENT_DETAIL_TABLE_COLUMN_NAME[10]));
        table.addFilterUI(hostNBNameColumnIndex,factory.createRegularExpression(COMPONENT_DETAIL_TABLE_COLUMN_NAME[11],COMPONENT_DETAIL_TABLE_COLUMN_NAME[11]));
        table.addFilterUI(hostOwnerColumnIndex,factory.createRegularExpression(COMPONENT_DETAIL_TABLE_COLUMN_NAME[12],COMPONENT_DETAIL_TABLE_COLUMN_NAME[12]));
        ownerFilterUI=factory.createMultiChoice(COMPONENT_DETAIL_TABLE_COLUMN_NAME[12],COMPONENT_DETAIL_TABLE_COLUMN_NAME[12]);
        table.addFilterUI(hostOwnerColumnIndex,ownerFilterUI);

        // Agent-type cells show the role's model-specific text and icon when the row has a
        // non-empty model description and the role provides them. Otherwise they show the role's
        // own string and icon.
        DefaultTableCellRenderer roleRenderer=new RowHighlightCellRenderer(){
            public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
                FilterTable filterTable = ComponentDataDisplayPanel.this.getTable();
                // The visual row is translated to a model row because filtering can hide rows, so
                // view and model indexes differ. The entity must be a SensorInfo whose role is a
                // Sensor, or the casts throw.
                SensorInfo sensorInfo=(SensorInfo) dataTableModel.getEntity(filterTable.translateVisualRow(row));
                String text=null;
                ImageIcon icon=null;
                String modelDescription= sensorInfo.getModelDescription();
                Sensor sensor=(Sensor) sensorInfo.getRole();
                if (modelDescription!=null && !modelDescription.equals("") ){
                    text= sensor.getI18nProperty(modelDescription);
                    icon= sensor.getModelIcon(modelDescription);
                }
                // Either lookup may return null on its own, for example text found but no model
                // icon, so each value falls back separately.
                if (text==null) text=sensor.toString();
                if (icon==null) icon=sensor.getIcon();
                setIcon(icon);
                setText(text);
                return this;
            }
        };

        // Host cells keep the row-highlight colouring and turn IP values into address text. A
        // BigInteger goes through IpConversion.toIp, an Inet6Address through getHostAddress, and
        // any other value keeps the text the superclass set.
        DefaultTableCellRenderer hostRenderer=new EnabledDefaultTableCellRenderer() {
            public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
                RowHighlightColorHandler.configureRendererComponent(table,isSelected,row,this);
                if (value instanceof BigInteger) {
                    BigInteger ip=(BigInteger) value;
                    setText(IpConversion.toIp(ip));
                }else if (value instanceof Inet6Address){
                    setText(((Inet6Address)value).getHostAddress());
                }
                return this;
            }
        };
        // The icon is set once on the shared renderer, so every host cell shows the small host
        // icon; dnsRenderer below does the same for DNS cells.
        hostRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));
        DefaultTableCellRenderer dnsRenderer= new RowHighlightCellRenderer();
        dnsRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));
        DefaultTableCellRenderer defaultCellRenderer=new RowHighlightCellRenderer();// used for all the columns for which there isn't any special renderer above

        TableColumnModel colModel= table.getColumnModel();
        colModel.getColumn(AgentTypeColumnIndex).setCellRenderer(roleRenderer);
        colModel.getColumn(AgentNameColumnIndex).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(HostColumnIndex).setCellRenderer(hostRenderer);
        colModel.getColumn(StatusColumnIndex).setCellRenderer(defaultCellRenderer);

        colModel.getColumn(componentVersionColumnIndex).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(xpuStateColumnIndex).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(PolicyColumnIndex).setCellRenderer(defaultCellRenderer);
        // The heartbeat column gets its own date renderer, built from the tab context.
        colModel.getColumn(lastHeartBeatColumnIndex).setCellRenderer(new RowHighlightDateCellRenderer(tabContext));
        colModel.getColumn(policyGroupIdColumnIndex).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(eventCollectorColumnIndex).setCellRenderer(defaultCellRenderer);

        colModel.getColumn(hostNBNameColumnIndex).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(hostOwnerColumnIndex).setCellRenderer(defaultCellRenderer);
        // Criticality values are shown through a fixed-value renderer built from the inherited
        // criticality map.
        FixedValueCellRenderer criticalityCellRenderer= createCriticalityRenderer(getCriticalityMap());
        colModel.getColumn(hostCriticalityColumnIndex).setCellRenderer(criticalityCellRenderer);
        colModel.getColumn(hostDNSColumnIndex).setCellRenderer(dnsRenderer);

        add(table, BorderLayout.CENTER);
    }


    /**
     * Returns the translated header for each key, in array order. For example, element 2 is the
     * translation of the Host key, matching HostColumnIndex.
     */
    public Vector<String> getTableAttributesInDisplayOrder(){
        Vector<String> columns=new Vector<String>();
        for (int i = 0; i < COMPONENT_DETAIL_TABLE_COLUMN_NAME.length; i++) {
            columns.add(I18n.getInstance().getI18n(COMPONENT_DETAIL_TABLE_COLUMN_NAME[i]));
        }
        return columns;
    }

    /**
     * Rebuilds the site-dependent filter choices from the current site's roles. Their names become
     * the agent-type choices. The renderer is cleared before each name is mapped to itself with
     * the role's icon, so repeated calls do not keep roles from an earlier site.
     */
    public void openFilterEditor() {
        TabContext context = getWindowContext();
        List roles = context.getRoles(context.getCurrentSite());
        List roleNames = new ArrayList();
        Iterator iter = roles.iterator();
        while(iter.hasNext()) {
            roleNames.add(((Role)iter.next()).getName());
        }
        sensorTypeFilter.setChoices(roleNames);
        sensorTypeFilterRenderer.clearDisplayValues();
        Iterator i = roles.iterator();
        while (i.hasNext()){
            Role sensor=(Role) i.next();
            sensorTypeFilterRenderer.addDisplayValue(sensor.getName(),sensor.getName(),sensor.getIcon());
        }
        try{
            // Owner choices come from the asset owner broker. On a ServiceException the stack
            // trace is printed and the owner filter keeps whatever choices it already had.
            AssetOwnerBroker broker=(AssetOwnerBroker) context.getRemoteObject(  AssetOwnerBroker.class,true);
            List owners= broker.find();
            ownerFilterUI.setChoices(owners);
        }catch (ServiceException e) {
            e.printStackTrace();
        }
    }
}
