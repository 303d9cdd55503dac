/*
 * Shows the hosts of one ticket in a filterable nine-column table. createTablePanel builds the
 * model from the ticket, adds filters on columns 0 to 6 and sets renderers on all nine columns.
 * Through FilterEditorLoader, openFilterEditor refills the protection and owner filter choices
 * from the site's roles and asset owners. Because openFilterEditor uses the filter UIs and
 * renderer stored in fields by createTablePanel, the table must be built first. Column positions
 * come from the rows of HOSTS_DETAIL_TABLE_COLUMN_NAME and the matching index constants.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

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
import net.talvomex.rssp.console.ProtectionTypeCellRenderer;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.remote.interfaces.AssetOwnerBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.OSGroup;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.util.IpConversion;

public class HostsDataDisplayPanel extends SingleTicketSourcePanel implements FilterEditorLoader {

    /**
     * These indexes select within one row of HOSTS_DETAIL_TABLE_COLUMN_NAME: entry 0 is the I18n
     * key and entry 1 is a plain label.
     */
    public static final int DISPLAY_NAME_INDEX = 0;
    public static final int DB_AVP_INDEX = 1;

    /**
     * Row i describes table column i. Reordering rows shifts every column index, filter and
     * renderer assignment below.
     */
    public static final String[][] HOSTS_DETAIL_TABLE_COLUMN_NAME = new String[][]{
        {"Ticketing.parentDataPanel.asset.column.DNS", "DNS Name"},  //0
        {"Ticketing.parentDataPanel.asset.column.IpAddress",  "IP Address"},  //1
        {"Ticketing.parentDataPanel.asset.column.hostNBName",  "HostName"},  //2
        {"Ticketing.parentDataPanel.asset.column.OS",  "OSName"},  //3
        {"Ticketing.parentDataPanel.asset.column.HostOwner", "AssetOwner"},  //4
        {"Ticketing.parentDataPanel.asset.column.assetProtection", "Protection"}, //5
        {"Ticketing.parentDataPanel.asset.column.assetCriticality", "Criticality"}, //6
        {"Ticketing.parentDataPanel.asset.column.inventoryTag", "Inventory Tag"}, //7
        {"Ticketing.parentDataPanel.asset.column.IPV6DisplayString", "IPV6 Address"} //8
        };

    /**
     * These constants mirror the row order of HOSTS_DETAIL_TABLE_COLUMN_NAME.
     */
    public static final int HOST_DNS_NAME_COLUMN_INDEX = 0;
    public static final int HOST_IP_ADDRESS_COLUMN_INDEX = 1;
    public static final int HOST_NAME_COLUMN_INDEX = 2;
    public static final int OS_NAME_COLUMN_INDEX = 3;
    public static final int ASSET_OWNER_COLUMN_INDEX = 4;
    public static final int PROTECTION_COLUMN_INDEX = 5;
    public static final int ASSET_CRITICALITY_COLUMN_INDEX = 6;
    public static final int INVENTORY_TAG_COLUMN_INDEX = 7;
    public static final int IPV6_DISPLAY_STRING_COLUMN_INDEX = 8;

    /**
     * Created in createTablePanel and given choices later in openFilterEditor.
     */
    private MultiChoiceFilterUI ownerFilterUI;
    private MultiChoiceFilterUI protectionFilterUI;
    /**
     * The protection filter UI and openFilterEditor share this renderer: the UI draws its choices
     * with it, and openFilterEditor loads each role's name and icon into it.
     */
    private FixedValueCellRenderer protectionFilterRenderer;
    protected SingleTicketHostDataTableModel dataTableModel;

    public HostsDataDisplayPanel(TabContext context, TicketDetail ticket) {
        super(context, ticket, I18n.getInstance().getI18n("TicketingSingleTicketView.parent.asset"));
    }

    public void createTablePanel(){
        Vector columns = getTableAttributesInDisplayOrder();
        dataTableModel = new SingleTicketHostDataTableModel(columns);
        dataTableModel.setData(ticket);

        table = new FilterTable(dataTableModel, null);
        table.setFilterEditorLoader(this);
        FilterFactory factory = tabContext.getFilterFactory();
        // Columns 0 and 2 get regular-expression filters and column 1 gets an IP address filter.
        // Every factory call receives the row's I18n key for both arguments.
        table.addFilterUI(0, factory.createRegularExpression(HOSTS_DETAIL_TABLE_COLUMN_NAME[0][0], HOSTS_DETAIL_TABLE_COLUMN_NAME[0][0]));
        table.addFilterUI(1, factory.createIPAddress(HOSTS_DETAIL_TABLE_COLUMN_NAME[1][0], HOSTS_DETAIL_TABLE_COLUMN_NAME[1][0]));
        table.addFilterUI(2, factory.createRegularExpression(HOSTS_DETAIL_TABLE_COLUMN_NAME[2][0], HOSTS_DETAIL_TABLE_COLUMN_NAME[2][0]));

        SingleChoiceFilterUI osFilterUI = factory.createSingleChoice(HOSTS_DETAIL_TABLE_COLUMN_NAME[3][0], HOSTS_DETAIL_TABLE_COLUMN_NAME[3][0]);
        // The OS choices are the current site's OS group names. With no current site, or after a
        // ServiceException (shown to the user), the filter is still added but has no choices.
        List<OSGroup> osList = null;
        try {
            if( tabContext.getCurrentSite() != null ) {
                osList = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().getAllOSGroups();
            }
        } catch(ServiceException e) {
            tabContext.showError(e);
        }
        if(osList != null) {
            for(OSGroup osGroup : osList) {
                osFilterUI.addChoice(osGroup.getOSGroupName());
            }
        }
        table.addFilterUI(3, osFilterUI);

        // The owner filter placed on column 4 is ownerFilterUI, which openFilterEditor fills.
        ownerFilterUI = factory.createMultiChoice(HOSTS_DETAIL_TABLE_COLUMN_NAME[4][0],HOSTS_DETAIL_TABLE_COLUMN_NAME[4][0]);
        table.addFilterUI(4, ownerFilterUI);

        protectionFilterUI = factory.createMultiChoice(HOSTS_DETAIL_TABLE_COLUMN_NAME[5][0],HOSTS_DETAIL_TABLE_COLUMN_NAME[5][0]);
        protectionFilterRenderer = new FixedValueCellRenderer();
        protectionFilterUI.setCellRenderer(protectionFilterRenderer);
        table.addFilterUI(5,protectionFilterUI);

        MultiChoiceFilterUI criticalityFilterUI = createCriticalityFilterUI(HOSTS_DETAIL_TABLE_COLUMN_NAME[6][0], HOSTS_DETAIL_TABLE_COLUMN_NAME[6][0], factory);
        table.addFilterUI(6, criticalityFilterUI);

        // Applies row highlighting after the default setup. A BigInteger value is shown through
        // IpConversion.toIp, while any other value keeps the text set by the superclass call.
        DefaultTableCellRenderer ipRenderer = new EnabledDefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object
                    value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
                if (value instanceof BigInteger) {
                    BigInteger ip = (BigInteger) value;
                    setText(IpConversion.toIp(ip));
                }
                return this;
            }
        };
        // Columns 0 and 1 both show the host icon next to their text.
        ipRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));

        DefaultTableCellRenderer dnsRenderer = new RowHighlightCellRenderer();
        dnsRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));

        // This one renderer instance is shared by columns 2, 3, 4, 7 and 8.
        DefaultTableCellRenderer defaultCellRenderer = new RowHighlightCellRenderer();

        // Columns are fetched from the column model by position, so this works only while
        // positions 0 to 8 match the rows of HOSTS_DETAIL_TABLE_COLUMN_NAME.
        TableColumnModel colModel = table.getColumnModel();
        colModel.getColumn(0).setCellRenderer(dnsRenderer);
        colModel.getColumn(1).setCellRenderer(ipRenderer);
        colModel.getColumn(2).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(3).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(4).setCellRenderer(defaultCellRenderer);
        ProtectionTypeCellRenderer protectionRenderer = new ProtectionTypeCellRenderer(tabContext);
        colModel.getColumn(5).setCellRenderer(protectionRenderer);
        // The criticality column uses a fixed-value renderer built from getCriticalityMap.
        FixedValueCellRenderer criticalityCellRenderer = createCriticalityRenderer(getCriticalityMap());
        colModel.getColumn(6).setCellRenderer(criticalityCellRenderer);
        colModel.getColumn(7).setCellRenderer(defaultCellRenderer);
        colModel.getColumn(8).setCellRenderer(defaultCellRenderer);

        add(table, BorderLayout.CENTER);
    }

    /**
     * Translates each row's I18n key in row order into the nine column headers. The plain label at
     * DB_AVP_INDEX is not used here.
     */
    public Vector<String> getTableAttributesInDisplayOrder() {
        Vector<String> columns = new Vector<String>();
        for( int i=0; i < HOSTS_DETAIL_TABLE_COLUMN_NAME.length; i++) {
            columns.add(I18n.getInstance().getI18n(HOSTS_DETAIL_TABLE_COLUMN_NAME[i][DISPLAY_NAME_INDEX]));
        }
        return columns;
    }

    /**
     * Rebuilds the protection and owner choices each time the filter editor opens, so both reflect
     * the current site.
     */
    public void openFilterEditor() {
        TabContext context = getWindowContext();
        try {
            List roles = context.getRoles(context.getCurrentSite());
            protectionFilterUI.setChoices(roles);
            // Display values are cleared before refilling, so roles from an earlier opening do not
            // remain.
            protectionFilterRenderer.clearDisplayValues();
            Iterator i = roles.iterator();
            while(i.hasNext()) {
                Role sensor = (Role)i.next();
                protectionFilterRenderer.addDisplayValue(sensor,sensor.getName(),sensor.getIcon());
            }

            AssetOwnerBroker broker = (AssetOwnerBroker)context.getRemoteObject(AssetOwnerBroker.class, true);
            List owners = broker.find();
            // Column 4 holds owner names, so the choices are the names rather than the owners.
            List ownerNames = new Vector();
            Iterator o = owners.iterator();
            while(o.hasNext()) {
                ownerNames.add(((AssetOwner)o.next()).getOwner());
            }
            ownerFilterUI.setChoices(ownerNames);
        } catch (ServiceException e) {
            context.showError(e);
        }
    }
}
