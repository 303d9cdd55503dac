/*
 * Builds the sensor-data tab of one ticket: a read-only, filterable table whose rows come from the
 * ticket's appended sensor data. getTableAttributesInDisplayOrder fixes the column list, and
 * SingleTicketAnalysisDataTableModel fills its rows in that same order. createTablePanel then adds
 * filters through tableColumnIndex and picks a renderer for each column by its header text.
 * Vulnerability tickets drop the time, count and source IP columns, so this panel and the model
 * must skip the same three. The severity filter starts empty; openFilterEditor, registered with
 * the table as its FilterEditorLoader, supplies its choices, labels and icons.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.EnabledDefaultTableCellRenderer;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.AnalysisTableRendererFactory;
import net.talvomex.rssp.console.renderers.ObjectTypeCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.console.renderers.SeverityCellRenderer;
import net.talvomex.rssp.console.renderers.StatusCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketSensorData;
import net.talvomex.util.IpConversion;

/**
 * Extends SingleTicketSourcePanel, which provides the ticket, table, tabContext and add(...) used
 * here.
 */
public class SensorDataDisplayPanel extends SingleTicketSourcePanel implements FilterEditorLoader {

	public static final int DISPLAY_NAME_INDEX = 0;
	public static final int DB_AVP_INDEX = 1;
	/**
	 * Each row pairs an I18n key (DISPLAY_NAME_INDEX), used for headers and filters, with a plain
	 * name (DB_AVP_INDEX) that the model uses as the key into each entry's attribute data. The row
	 * order is the fixed-column order, and the *_COLUMN_INDEX constants below point into it.
	 */
	public static final String ANALYSIS_DATA_TABLE_COLUMN_NAME[][] = {
		{"Ticketing.parentDataPanel.analysis.column.TIME", "Time"},
		{"Ticketing.parentDataPanel.analysis.column.TAG_NAME", "Tag Name"},
		{"Ticketing.parentDataPanel.analysis.column.COUNT", "Count"},
		{"Ticketing.parentDataPanel.analysis.column.VULN_STATUS", "Vulnerability Status"},
		{"Ticketing.parentDataPanel.analysis.column.SEVERITY", "Severity"},
		{"Ticketing.parentDataPanel.analysis.column.SOURCE_IP", "Source IP"},
		{"Ticketing.parentDataPanel.analysis.column.TARGET_IP", "Target IP"},
		{"Ticketing.parentDataPanel.analysis.column.SENSOR_DNS_NAME", "Sensor DNS Name"},
		{"Ticketing.parentDataPanel.analysis.column.OBJECT_TYPE", "Object Type"},
		{"Ticketing.parentDataPanel.analysis.column.OBJECT_NAME", "Object Name"},
		{"Ticketing.parentDataPanel.analysis.column.USER_NAME", "User Name"},
		{"Ticketing.parentDataPanel.analysis.column.DETAIL_SOURCE_PORT", "Detail Source Port"}
	};
	/**
	 * These indexes count from the full array, and tableColumnIndex maps them to table columns
	 * before they reach addFilterUI. For vulnerability tickets, columns 0, 2 and 5 are left out of
	 * the table, so the two numberings differ from that point on.
	 */
	public static final int TIME_COLUMN_INDEX = 0;
	public static final int TAG_NAME_COLUMN_INDEX = 1;
	public static final int COUNT_COLUMN_INDEX = 2;
	public static final int VULN_STATUS_COLUMN_INDEX = 3;
	public static final int SEVERITY_COLUMN_INDEX = 4;
	public static final int SOURCE_IP_COLUMN_INDEX = 5;
	public static final int TARGET_IP_COLUMN_INDEX = 6;
	public static final int SENSOR_DNS_NAME_COLUMN_INDEX = 7;
	public static final int OBJECT_TYPE_COLUMN_INDEX = 8;
	public static final int OBJECT_NAME_COLUMN_INDEX = 9;
	public static final int USER_NAME_COLUMN_INDEX = 10;
	public static final int DETAIL_SOURCE_PORT_COLUMN_INDEX = 11;

	/**
	 * Both are assigned in createTablePanel and reused by openFilterEditor, so createTablePanel
	 * must run first or openFilterEditor would hit null fields.
	 */
	private MultiChoiceFilterUI severityFilterUI;
	private FixedValueCellRenderer severityFilterRenderer;

	/**
	 * Built and filled in createTablePanel; its column list is the one returned by
	 * getTableAttributesInDisplayOrder.
	 */
	protected SingleTicketAnalysisDataTableModel dataTableModel;
 
	public SensorDataDisplayPanel(TabContext context, TicketDetail ticket) {
		// The panel title is the translated text of the sensor-data key.
		super(context, ticket, I18n.getInstance().getI18n("TicketingSingleTicketView.parent.sensordata"));
	}

	/**
	 * The column list is computed before the model because the model takes it in its constructor.
	 * Filters are then attached by table position, and renderers are set last, on the columns the
	 * FilterTable built from the model.
	 */
	public void createTablePanel() {
		Vector<String> columns = getTableAttributesInDisplayOrder();

		dataTableModel = new SingleTicketAnalysisDataTableModel(columns);
		// setData adds all rows without firing per row, then fires a single table-data-changed
		// event.
		dataTableModel.setData(ticket);

		table = new FilterTable(dataTableModel, null);
		table.getTable().addPopupMenuListener(
			new TicketEventsTablePopupMenuListener(
				table,
				(TicketingSingleTicketContentController) getWindowContext().getActiveContentController()
			)
		);

		// Makes this panel the table's filter editor loader, so the severity choices come from
		// openFilterEditor instead of being fixed here.
		table.setFilterEditorLoader(this);

		FilterFactory factory = tabContext.getFilterFactory();
		String dateFormat = tabContext.getCurrentDateFormat();

		// Filters are keyed by table column index, and the display name is passed twice,
		// presumably as both id and label.
		if (!ticket.isVulTicket())
			table.addFilterUI(tableColumnIndex(TIME_COLUMN_INDEX), factory.createDate(ANALYSIS_DATA_TABLE_COLUMN_NAME[TIME_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[TIME_COLUMN_INDEX][DISPLAY_NAME_INDEX], dateFormat));
		table.addFilterUI(tableColumnIndex(TAG_NAME_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[TAG_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[TAG_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		if (!ticket.isVulTicket())
			table.addFilterUI(tableColumnIndex(COUNT_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[COUNT_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[COUNT_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		table.addFilterUI(tableColumnIndex(VULN_STATUS_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[VULN_STATUS_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[VULN_STATUS_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		if (!ticket.isVulTicket())
			table.addFilterUI(tableColumnIndex(SOURCE_IP_COLUMN_INDEX), factory.createIPAddress(ANALYSIS_DATA_TABLE_COLUMN_NAME[SOURCE_IP_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[SOURCE_IP_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		table.addFilterUI(tableColumnIndex(TARGET_IP_COLUMN_INDEX), factory.createIPAddress(ANALYSIS_DATA_TABLE_COLUMN_NAME[TARGET_IP_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[TARGET_IP_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		table.addFilterUI(tableColumnIndex(SENSOR_DNS_NAME_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[SENSOR_DNS_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[SENSOR_DNS_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		table.addFilterUI(tableColumnIndex(OBJECT_TYPE_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[OBJECT_TYPE_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[OBJECT_TYPE_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		table.addFilterUI(tableColumnIndex(OBJECT_NAME_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[OBJECT_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[OBJECT_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		table.addFilterUI(tableColumnIndex(USER_NAME_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[USER_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[USER_NAME_COLUMN_INDEX][DISPLAY_NAME_INDEX]));
		table.addFilterUI(tableColumnIndex(DETAIL_SOURCE_PORT_COLUMN_INDEX), factory.createRegularExpression(ANALYSIS_DATA_TABLE_COLUMN_NAME[DETAIL_SOURCE_PORT_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[DETAIL_SOURCE_PORT_COLUMN_INDEX][DISPLAY_NAME_INDEX]));

		// The severity filter lets the user tick several values. Its renderer is kept in a field
		// so openFilterEditor can later attach a label and icon to each value.
		severityFilterUI = factory.createMultiChoice(ANALYSIS_DATA_TABLE_COLUMN_NAME[SEVERITY_COLUMN_INDEX][DISPLAY_NAME_INDEX], ANALYSIS_DATA_TABLE_COLUMN_NAME[SEVERITY_COLUMN_INDEX][DISPLAY_NAME_INDEX]);
		severityFilterRenderer = new FixedValueCellRenderer();
		severityFilterUI.setCellRenderer(severityFilterRenderer);
		table.addFilterUI(tableColumnIndex(SEVERITY_COLUMN_INDEX), severityFilterUI);

		// Each column gets its renderer from createRenderer, which matches on the column's header
		// text.
		int count = table.getColumnModel().getAllColumCount();
		for (int i = 0; i < count; i++)
			table.getColumnModel().getColumn(i).setCellRenderer(
					createRenderer(table.getColumnModel().getColumn(i))
			);

		add(table, BorderLayout.CENTER);
	}

	/**
	 * Maps an index into ANALYSIS_DATA_TABLE_COLUMN_NAME to its table position. For a
	 * vulnerability ticket, TARGET_IP (6) is past 0, 2 and 5, so the shift is 3 and it lands at
	 * position 3. Only pass indexes of columns the table actually shows: an excluded index such as
	 * 2 would map onto 1, which belongs to another column.
	 */
	private int tableColumnIndex(int index) {
		if (!ticket.isVulTicket())
			return index;
		int shift = 0;
		if (index > TIME_COLUMN_INDEX) shift++;
		if (index > COUNT_COLUMN_INDEX) shift++;
		if (index > SOURCE_IP_COLUMN_INDEX) shift++;
		return index - shift;
	}

	/**
	 * Builds the header list: the translated fixed names (9 for a vulnerability ticket, 12
	 * otherwise), followed by extra attribute names from the sensor data. The model depends on
	 * this exact order.
	 */
	public Vector<String> getTableAttributesInDisplayOrder() {
		Vector<String> columns = new Vector<String>();

		for (int i = 0; i < ANALYSIS_DATA_TABLE_COLUMN_NAME.length; i++) {
			if (!ticket.isVulTicket() || (i != TIME_COLUMN_INDEX && i != COUNT_COLUMN_INDEX && i != SOURCE_IP_COLUMN_INDEX)) {
				// Headers hold the translated text, and createRenderer compares against the same
				// translations, so the two must come from the same I18n lookup.
				columns.add(I18n.getInstance().getI18n(ANALYSIS_DATA_TABLE_COLUMN_NAME[i][DISPLAY_NAME_INDEX]));
			}
		}

		Vector<TicketAppendedData> appendedData = ticket.getAppendedData();
		if (null != appendedData) {
			// Only the first appended entry's column list is used, and it is applied to every row.
			// A non-null vector must therefore hold at least one element, and that element must be
			// a TicketSensorData.
			TicketSensorData sensorData = (TicketSensorData) appendedData.get(0);
			List<String> avpColumns = sensorData.getNonFixedColumnList();
			for (String avpKey : avpColumns) {
				// Skips the two ID attributes and any name already in the list. The check compares
				// against translated fixed headers and earlier extra names, so duplicates are not
				// added twice.
				if (!avpKey.equals("SensorData ID") &&
					!avpKey.equals("Row ID") &&
					columns.indexOf(avpKey) == -1) {
					columns.add(avpKey);
				}
			}
		}

		return columns;
	}

	/**
	 * Picks a renderer by comparing the column's header with translated key texts. IP, severity,
	 * date, status and object-type columns get dedicated renderers; every other column goes to
	 * AnalysisTableRendererFactory.
	 */
	public DefaultTableCellRenderer createRenderer(TableColumn tableColumn) {
		I18n i18n = I18n.getInstance();
		DefaultTableCellRenderer renderer = null;
		// The literal "Sensor IP" matches a header added untranslated from the sensor data's extra
		// column names.
		if (tableColumn.getHeaderValue().equals(i18n.getI18n("Ticketing.parentDataPanel.analysis.column.TARGET_IP")) 
				|| tableColumn.getHeaderValue().equals(i18n.getI18n("Ticketing.parentDataPanel.analysis.column.SOURCE_IP"))
				|| tableColumn.getHeaderValue().equals(i18n.getI18n("iss.analysis.column.SensorIP"))
				|| tableColumn.getHeaderValue().equals("Sensor IP")){
			renderer = createIpRenderer();
		} else if (tableColumn.getHeaderValue().equals( i18n.getI18n("Ticketing.parentDataPanel.analysis.column.SEVERITY"))){
			renderer = new SeverityCellRenderer();
		} else if (tableColumn.getHeaderValue().equals( i18n.getI18n("Ticketing.parentDataPanel.analysis.column.TIME")) 
				|| tableColumn.getHeaderValue().equals( i18n.getI18n("iss.analysis.column.MaxObservanceDate")) 
				|| tableColumn.getHeaderValue().equals( i18n.getI18n("iss.analysis.column.MinObservanceDate"))) {
			renderer = new RowHighlightDateCellRenderer(tabContext);
		} else if (tableColumn.getHeaderValue().equals( i18n.getI18n("Ticketing.parentDataPanel.analysis.column.VULN_STATUS"))
				|| tableColumn.getHeaderValue().equals( i18n.getI18n("iss.analysis.column.LastVulnerabilityStatus"))){
			renderer = new StatusCellRenderer();
		} else if (tableColumn.getHeaderValue().equals( i18n.getI18n("Ticketing.parentDataPanel.analysis.column.OBJECT_TYPE"))){
			renderer = new ObjectTypeCellRenderer();

		} else {
			// The null second argument is passed straight through to the factory.
			renderer = AnalysisTableRendererFactory.createRenderer(tableColumn, null);
		}
		return renderer;
	}

	/**
	 * Shows IP cells as text. The model stores source and target IPs as BigInteger or InetAddress
	 * values rather than strings, so they must be converted back for display.
	 */
	protected DefaultTableCellRenderer createIpRenderer(){
		DefaultTableCellRenderer ipRenderer = new EnabledDefaultTableCellRenderer(){
			public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column) {

				// super sets the default text from the value and must run first; the highlight and
				// IP text below then override it. Values that are not IPs, such as "" for an empty
				// cell, keep the default text.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);

				if(value instanceof BigInteger) {
					BigInteger ip = (BigInteger)value;
					setText(IpConversion.toIp(ip));
				}else if(value instanceof BigDecimal) {
					// A BigDecimal is truncated to a BigInteger and then converted the same way as
					// a BigInteger.
					BigInteger ip = ((BigDecimal) value).toBigInteger();
					setText(IpConversion.toIp(ip));
				}else if(value instanceof InetAddress) {
					setText(((InetAddress)value).getHostAddress());
				}
				return this;
			}
		};
		return ipRenderer;

	}


	/**
	 * Rebuilds the severity choices each time it is called. The display values are cleared first
	 * so that opening the editor again does not pile up duplicate labels.
	 */
	public void openFilterEditor() {
		List severityChoices = new ArrayList();
		// 1 = high, 2 = medium, 3 = low
		severityChoices.add(new Integer(1));
		severityChoices.add(new Integer(2));
		severityChoices.add(new Integer(3));
		severityFilterUI.setChoices(severityChoices);
		severityFilterRenderer.clearDisplayValues();

		// Each of the three numbers is given its translated label and the matching severity icon.
		for (Iterator i = severityChoices.iterator(); i.hasNext();) {
			Object choice = i.next();
			if (choice.equals(new Integer(1))) {
				severityFilterRenderer.addDisplayValue(
						choice,
						I18n.getInstance().getI18n("FilterSeverity.High"),
						highIcon);

			} else if (choice.equals(new Integer(2))) {
				severityFilterRenderer.addDisplayValue(
						choice,
						I18n.getInstance().getI18n("FilterSeverity.Medium"),
						mediumIcon);

			} else if (choice.equals(new Integer(3))) {
				severityFilterRenderer.addDisplayValue(
						choice,
						I18n.getInstance().getI18n("FilterSeverity.Low"),
						lowIcon);
			}
		}
	}

	/**
	 * Small severity icons, fetched once per panel from ImageManager and used only by
	 * openFilterEditor.
	 */
	ImageIcon lowIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOW_SEVERITY);

	ImageIcon mediumIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MEDIUM_SEVERITY);

	ImageIcon highIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HIGH_SEVERITY);

}
