/*
 * Shows a filterable table with one row per compliance count, each row pairing that count with the
 * sensor info and health state fetched from the remote brokers. The constructor builds the model,
 * renderers and filters, then calls refresh, whose asynchronous call builds the rows in execute
 * and hands them to the model in updateUI. The model-column filter gets its choices only when
 * openFilterEditor runs, from the current site's roles. Renderers, filters and row values all
 * address columns through the AgentComplianceEntity index constants, so those constants must match
 * the order of getColumnList.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.TableEntity;
import net.talvomex.gui.table.filter.FilterComparisonStrategy;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.gui.table.filter.SingleChoiceFilterUI;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.RoleComparator;
import net.talvomex.rssp.console.notification.HealthStatusCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.licensing.ComplianceCount;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

/**
 *	This panel displays the agents in use and their quantity. 
 */
public class AgentComplianceDetailsPanel extends JPanel implements FilterEditorLoader{
    /**
     * Raw comparator that orders the role choices in openFilterEditor before they become filter
     * choices.
     */
    private static final Comparator ROLE_COMPARATOR = new RoleComparator();

    private TabContext context;
    /**
     * Kept for the panel's lifetime; every refresh looks up sensor info again for each entry of
     * this list.
     */
    private List<ComplianceCount> complianceCounts;

    private EntityTableModel model;
    private FilterTable table;

    /**
     * Created in createSensorTypeFilterUI with no choices; openFilterEditor fills both the
     * filter's choices and this renderer's display values.
     */
    private MultiChoiceFilterUI sensorTypeFilter;
    private FixedValueCellRenderer sensorTypeFilterRenderer;
    private SingleChoiceFilterUI healthStatusFilter;


    public AgentComplianceDetailsPanel(TabContext context,
            List<ComplianceCount> complianceCounts){
        this.context = context;
        this.complianceCounts = complianceCounts;

        // The table and model must exist before refresh, because updateUI writes into the model;
        // rows appear only once the asynchronous call finishes.
        constructFilterTable();
        refresh();

        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 5, 0, 5),
                BorderFactory.createEtchedBorder()
        ));

        setLayout(new BorderLayout(5, 5));
        add(table, BorderLayout.CENTER);
    }


    protected void constructFilterTable() {
        ArrayList columnList = AgentComplianceEntity.getColumnList();
        model = new EntityTableModel(columnList, false);
        table = createTable(model, this);
    }


    protected FilterTable createTable(EntityTableModel model, FilterEditorLoader filterEditerLoader) {
        FilterTable table = new FilterTable(model, null);
        table.setFilterEditorLoader(filterEditerLoader);
        // Renderers and filters are attached by column index, so they rely on the column order
        // built by getColumnList.
        setColumnRenderers(table, context);
        setColumnFilters(table, context);

        updateTable(table.getTable(), context);
        return table;
    }


    protected void updateTable(JTable table, TabContext context) {
        // Boolean.parseBoolean gives false for a missing setting or any text other than "true", so
        // gridlines are then turned off.
        boolean showGridLines = Boolean.parseBoolean(context.getConfig("/iss/console/base/tables/gridlines/@show"));
        String configColor = context.getConfig("/iss/console/base/tables/gridlines/@color");
        String fontSize = context.getConfig("/iss/console/base/tables/@fontSize");
        updateTable(table, showGridLines, configColor, fontSize);
    }


    protected static void updateTable(JTable table, boolean showGridLines, String configColor, String fontSize) {
        if(showGridLines){
            // With gridlines on but no color configured, spacing and grid are left as they are.
            // The color is parsed as a decimal RGB integer, e.g. "255" gives pure blue; text that
            // isn't a number throws from parseInt out of this method.
            if(configColor != null && !configColor.equals("")){
                table.setIntercellSpacing(new Dimension(1,1));
                table.setShowGrid(true);
                table.setGridColor(new Color(Integer.parseInt(configColor)));
            }
        }else{
            table.setIntercellSpacing(new Dimension(0,0));
            table.setShowGrid(false);
        }

        // A missing or non-numeric font size makes parseInt throw NumberFormatException, which is
        // swallowed, so the table keeps its current font.
        try {
            Integer size = Integer.parseInt(fontSize);
            setFont(table, size);
        }
        catch (NumberFormatException ignored) {}
    }


    protected static void setFont(JTable table, Integer fontSize) {
        // When the table has no font of its own, parents are walked upward until one has a font,
        // and that font is the base for the new size.
        Font oldFont = table.getFont();
        if (oldFont == null) {
            Container fontSource = table.getParent();
            while (fontSource.getFont() == null) {
                fontSource = fontSource.getParent();
            }
            oldFont = fontSource.getFont();
        }

        Font newFont = oldFont.deriveFont(fontSize.floatValue());
        // Row height shifts by the change in font size, e.g. font 12 with row height 16 set to 14
        // gives row height 18; the header gets the same font.
        if (table.getFont() != null) {
            int oldFontSize = table.getFont().getSize();
            int oldRowHeight = table.getRowHeight();
            table.setFont(newFont);
            table.setRowHeight(oldRowHeight + newFont.getSize() - oldFontSize);
            table.getTableHeader().setFont(newFont);
        }
    }


    public void refresh(){
        // The call's execute builds the row list, updateUI puts it into the model, and onException
        // reports a failure through context.showError.
        context.executeAsynchronous(createAsynchronousCall());
    }

    
    private AsynchronousCall createAsynchronousCall(){
        return new AsynchronousCall(){
            @Override
            public Object execute() throws Exception{
                List l = new ArrayList();
        		// Both brokers are looked up once per refresh and reused for every compliance
        		// count.
        		CommandBroker commandBroker =(CommandBroker)context.getRemoteObject(CommandBroker.class, true);
        		AgentBroker agentBroker =(AgentBroker)context.getRemoteObject(AgentBroker.class, true);
        		
        		for(ComplianceCount complianceCount : complianceCounts){
        			// A failure for one count drops only that row, so the table can show fewer
        			// rows than there are counts.
        			try{
        				SensorInfo s = commandBroker.getSensorInfo(complianceCount.getComponentId());
        				// The health state is stored on the SensorInfo because the health column
        				// reads it from there through getValue.
        				s.setHealthStatus(agentBroker.getHealthStatusState(s.getComponentId()));
        				l.add(new AgentComplianceEntity(s, complianceCount));
        			}catch(Throwable e){
        				//Exception ignored
        			}
        		}
        		
        		return l;
            }
            
            @Override
            public void updateUI(Object result){
                // A non-list result leaves the current rows unchanged; instanceof is already false
                // for null.
                if(result!=null && result instanceof List){
                	model.setList((List)result);
                }
            }
            
            @Override
			public void onException(Throwable e){
                context.showError(e);
	        }
		};
    }


    protected void setColumnRenderers(FilterTable table, TabContext context){
        RowHighlightCellRenderer defaultRenderer = new RowHighlightCellRenderer();
        // A separate renderer instance is needed because it carries the host icon, while
        // defaultRenderer is shared by several plain columns.
        RowHighlightCellRenderer hostRenderer = new RowHighlightCellRenderer();
        hostRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));
        // The model column holds the SensorInfo itself, not text, so it needs SensorModelRenderer
        // to turn it into a name and icon.
        table.getColumnModel().getColumn(AgentComplianceEntity.ModelIdx).setCellRenderer(new SensorModelRenderer());
        table.getColumnModel().getColumn(AgentComplianceEntity.AssetIdx).setCellRenderer(hostRenderer);
        table.getColumnModel().getColumn(AgentComplianceEntity.SensorNameIdx).setCellRenderer(defaultRenderer);
        table.getColumnModel().getColumn(AgentComplianceEntity.VersionIdx).setCellRenderer(defaultRenderer);
        table.getColumnModel().getColumn(AgentComplianceEntity.HealthStatusIdx).setCellRenderer(new HealthStatusCellRenderer());
        table.getColumnModel().getColumn(AgentComplianceEntity.LastContactIdx).setCellRenderer(new RowHighlightDateCellRenderer(context));
        table.getColumnModel().getColumn(AgentComplianceEntity.QuantityInUseIdx).setCellRenderer(defaultRenderer);
        table.getColumnModel().getColumn(AgentComplianceEntity.ComplianceDescIdx).setCellRenderer(defaultRenderer);
    }


    protected void setColumnFilters(FilterTable table, TabContext context){
        FilterFactory filterFactory = context.getFilterFactory();

        createSensorTypeFilterUI(filterFactory);
        createHealthStatusFilterUI(filterFactory);

        // The quantity column gets no filter; each other column gets one, named by the first
        // argument and labelled by the i18n key.
        table.addFilterUI(AgentComplianceEntity.ModelIdx, sensorTypeFilter);
        table.addFilterUI(AgentComplianceEntity.AssetIdx, filterFactory.createHost("host","iss.agent.column.Host"));
        table.addFilterUI(AgentComplianceEntity.SensorNameIdx, filterFactory.createRegularExpression("sensorName", "iss.agent.column.SensorName"));
        table.addFilterUI(AgentComplianceEntity.VersionIdx, filterFactory.createRegularExpression("version", "iss.agent.column.Version"));
        table.addFilterUI(AgentComplianceEntity.HealthStatusIdx, healthStatusFilter);
        table.addFilterUI(AgentComplianceEntity.LastContactIdx, filterFactory.createDate("lastContact", "iss.agent.column.LastContact", context.getCurrentDateFormat()));
        table.addFilterUI(AgentComplianceEntity.ComplianceDescIdx, filterFactory.createRegularExpression("complianceDesc", "AgentComplianceDetailsPanel.ComplianceDescription"));
    }


    @SuppressWarnings("unchecked")
    void createSensorTypeFilterUI(FilterFactory filterFactory){
        sensorTypeFilterRenderer = new FixedValueCellRenderer();
        // Cell values are SensorInfo and choices are Role, so both are reduced to a role id; a row
        // matches a chosen role when the two ids are equal.
        sensorTypeFilter = filterFactory.createMultiChoice("sensorType", "iss.agent.column.Model", new FilterComparisonStrategy(){
            public Object getComparisonValue(Object obj){
                if(obj instanceof SensorInfo){
                    return ((SensorInfo)obj).getRoleId();
                }
                else{
                    return ((Role)obj).getId();
                }
            }
        });
        sensorTypeFilter.setCellRenderer(sensorTypeFilterRenderer);
    }


    @SuppressWarnings("unchecked")
    void createHealthStatusFilterUI(FilterFactory filterFactory){
        // Choices are fixed to the three health states, unlike the model filter whose choices are
        // loaded later.
        healthStatusFilter = filterFactory.createSingleChoice("health status", "iss.agent.column.HealthStatus");
        healthStatusFilter.addChoice(HealthStatusState.Healthy);
        healthStatusFilter.addChoice(HealthStatusState.Degenerated);
        healthStatusFilter.addChoice(HealthStatusState.Unhealthy);
    }


    /**
     * Load the possible roles the user can sort or filter by if they select them.
     */
    public void openFilterEditor() {
        // Each role is cast to Sensor to check isHidden, so hidden roles never appear as choices.
        List unfilteredRoles = context.getRoles(context.getCurrentSite());
        ArrayList roles = new ArrayList();

        for (Object role : unfilteredRoles) {
            if (!((Sensor) role).isHidden()) {
                roles.add(role);
            }
        }

        Collections.sort(roles, ROLE_COMPARATOR);
        sensorTypeFilter.setChoices(roles);

        // Display values are cleared first so that roles from an earlier opening or another site
        // don't remain in the renderer.
        sensorTypeFilterRenderer.clearDisplayValues();

        for(Iterator i = roles.iterator(); i.hasNext(); ){
            Role sensor = (Role)i.next();
            sensorTypeFilterRenderer.addDisplayValue(sensor, sensor.getName(), sensor.getIcon());
        }
    }


    protected static class AgentComplianceEntity implements TableEntity {

        /**
         * A row is read-only: both parts are fixed at construction and every cell value is read
         * from them on demand.
         */
        private final SensorInfo sensorInfo;
        private final ComplianceCount complianceCount;

        //Column Indexes
        public static final int ModelIdx = 0;
        /**
         * Each index must equal the position of the matching header in getColumnList.
         */
        public static final int AssetIdx = 1;
        public static final int SensorNameIdx = 2;
        public static final int VersionIdx = 3;
        public static final int HealthStatusIdx = 4;
        public static final int LastContactIdx = 5;
        public static final int QuantityInUseIdx = 6;
        public static final int ComplianceDescIdx = 7;


        public AgentComplianceEntity(SensorInfo sensorInfo,
                ComplianceCount complianceCount){
            this.sensorInfo = sensorInfo;
            this.complianceCount = complianceCount;
        }


        /**
         * Quantity and description come from the compliance count, every other column from the
         * sensor info; an unknown column gives an empty string.
         */
        public Object getValue(int column){
            switch (column){
                case ModelIdx:
                    return sensorInfo;
                case AssetIdx:
                    return sensorInfo.getHost();
                case SensorNameIdx:
                    return sensorInfo.getSensorName();
                case VersionIdx:
                    return sensorInfo.getVersionAndInstalledXpu();
                case HealthStatusIdx:
                    return sensorInfo.getHealthStatus();
                case LastContactIdx:
                    return sensorInfo.getLastHeartbeat();
                case QuantityInUseIdx:
                    return complianceCount.getQuantity();
                case ComplianceDescIdx:
                    return complianceCount.getDescription();
                default:
                    return "";
            }
        }


        /**
         * Edits are ignored, so the table cannot change a row.
         */
        public void setValue(int column, Object value){
            // read-only
        }

        public int getColumnCount() {
            // Builds a fresh header list on each call, so the count is always eight, the same as
            // the list.
            return getColumnList().size();
        }

        /**
         * The order of these headers defines the column indexes; headers are localized at the time
         * of the call.
         */
        public static ArrayList getColumnList() {
            ArrayList columnList = new ArrayList();

            columnList.add(I18n.getInstance().getI18n("iss.agent.column.Model"));
            columnList.add(I18n.getInstance().getI18n("iss.agent.column.Host"));
            columnList.add(I18n.getInstance().getI18n("iss.agent.column.SensorName"));
            columnList.add(I18n.getInstance().getI18n("iss.agent.column.Version"));
            columnList.add(I18n.getInstance().getI18n("iss.agent.column.HealthStatus"));
            columnList.add(I18n.getInstance().getI18n("iss.agent.column.LastContact"));
            columnList.add(I18n.getInstance().getI18n("AgentComplianceDetailsPanel.QuantityInUse"));
            columnList.add(I18n.getInstance().getI18n("AgentComplianceDetailsPanel.ComplianceDescription"));

            return columnList;
        }
    }


    /**
     * Renders the sensor model name and icon, falling back to the sensor's own name and icon.
     */
    public static class SensorModelRenderer extends RowHighlightCellRenderer{
        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column){
            // The superclass call applies the row highlight and selection colors; icon and text
            // are then replaced below.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The value must be a SensorInfo whose role is a Sensor, as the model column supplies
            // through getValue.
            SensorInfo sensorInfo = (SensorInfo) value;
            String text = null;
            ImageIcon icon = null;

            String modelDescription = sensorInfo.getModelDescription();

            Sensor sensor = (Sensor) sensorInfo.getRole();

            // If the model description is null or has no localized text, the text falls back to
            // the sensor's toString; a missing model icon falls back to the sensor's icon, each on
            // its own.
            if (modelDescription != null) {
                text = sensor.getI18nProperty(modelDescription);
                icon = sensor.getModelIcon(modelDescription);
            }

            if (text == null) {
                text = sensor.toString();
            }

            if (icon == null) {
                icon = sensor.getIcon();
            }

            setIcon(icon);
            setText(text);

            return this;
        }
    }
}
