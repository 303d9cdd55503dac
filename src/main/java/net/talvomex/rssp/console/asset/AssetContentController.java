/*
 * Builds and runs the right-hand asset table: the constructor creates the host model's columns,
 * cell renderers, per-column filters and actions, then restores the default saved view. refresh
 * checks the read permission and runs an asynchronous call. That call fetches hosts from the group
 * broker according to the kind of tree node selected, and its updateUI puts the hosts into
 * entityTableModel. The choices for the protection, owner, function and ticket priority filters
 * are filled only when openFilterEditor runs. getSelectedHosts turns the current selection into
 * host entities, which the menus, property sheets, focused context and custom action arguments all
 * use. The field state carries a saved view state from setViewStateFrom to the next updateUI.
 */
package net.talvomex.rssp.console.asset;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.gui.EnabledDefaultTableCellRenderer;
import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.gui.grid.DefaultGroupCellRenderer;
import net.talvomex.gui.grid.DelegateToggableComparator;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.search.QuickSearch;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.export.ExportAction;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.gui.table.filter.FilterComparisonStrategy;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterGridTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.FocusedContext;
import net.talvomex.rssp.console.GridTableColumnChooserAction;
import net.talvomex.rssp.console.GridTableExportAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.LoadViewAction;
import net.talvomex.rssp.console.ProtectionTypeCellRenderer;
import net.talvomex.rssp.console.RefreshAction;
import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.console.SaveViewAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.ads.ADSEntityInfoActionFactory;
import net.talvomex.rssp.console.agent.RoleComparator;
import net.talvomex.rssp.console.command.scanning.ScanAssetsCommandAction;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.AssetCommandJobContext;
import net.talvomex.rssp.console.customActions.CustomActionElement;
import net.talvomex.rssp.console.customActions.CustomActionsElement;
import net.talvomex.rssp.console.customActions.CustomActionsStrategy;
import net.talvomex.rssp.console.grouping.GotoGroupAction;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.grouping.UngroupedNode;
import net.talvomex.rssp.console.history.FilterViewNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.NavigateToPropertiesAction;
import net.talvomex.rssp.console.properties.PropertyContainerController;
import net.talvomex.rssp.console.renderers.IconTableHeaderRenderer;
import net.talvomex.rssp.console.renderers.IpAddressCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.remote.interfaces.AssetOwnerBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IpComparator;
import net.talvomex.util.IpConversion;

/**
 * The AssetContentController controls the asset content shown in the
 * right-hand pane. It keeps an EntityTableModel of hosts and the filters and
 * renderers for its columns.
 * 
 */
public class AssetContentController extends RightHandEntityContentController implements PopupMenuListener,
		PropertyContainerController, FilterEditorLoader, QuickSearch, CustomActionsStrategy {
	/**
	 * Action keys used twice: createActions registers actions under them in the table's action
	 * map, and the menu builders later fetch the actions with the same keys, so both sides must
	 * keep the same string.
	 */
	public static final String RETRIEVE_LOGIN = "iss.asset.retrieveLogin";
	public static final String VULNERABILITY_DETAILS = "iss.asset.vulnerabilityDetails";
	public static final String UPDATE_HOSTS_ACTION = "iss.asset.updateHosts";
	public static final String PROTECTION_AGENT_DETAILS = "iss.asset.protectionAgentDetails";
	public static final String GOTO_GROUP_ACTION = "iss.menu.action.asset.gotoGroup";
	/**
	 * Shared comparator that sorts roles before they become protection filter choices in
	 * loadProtectionView.
	 */
	private static final Comparator ROLE_COMPARATOR = new RoleComparator();
	/**
	 * Filter UIs kept as fields because their choices and display values are filled later by
	 * openFilterEditor; the other filters are built once in the constructor and not kept.
	 */
	private MultiChoiceFilterUI ownerFilterUI;
	private MultiChoiceFilterUI protectionView;
	private FixedValueCellRenderer protectionFilterRenderer;
	private MultiChoiceFilterUI assetFunctionFilterUI;
	private MultiChoiceFilterUI ticketPriorityUI;
	private FixedValueCellRenderer ticketPriorityRenderer;
	/**
	 * Last term passed to setSearchTerm; stays null until the first quick search.
	 */
	private String quickSearchTerm = null;
	/**
	 * Header above the table that shows the current view's title; view is the panel returned by
	 * getView.
	 */
	private TitlePanel titlePanel;
	private JPanel view;

	/**
	 * Model column indices. The constructor inserts the header names in exactly this order, and
	 * the renderers, filters and restricted-column checks all address columns by these numbers.
	 */
	public static final int COLUMN_FUNCTION = 0;
	public static final int COLUMN_DNS = 1;
	public static final int COLUMN_IP_ADDRESS = 2;
	public static final int COLUMN_NET_BIOS = 3;
	public static final int COLUMN_NET_BIOS_DOMAIN = 4;
	public static final int COLUMN_OS = 5;
	public static final int COLUMN_PROTECTION = 6;
	public static final int COLUMN_RISK_SCORE = 7;
	public static final int COLUMN_RISK_INDEX = 8;
	public static final int COLUMN_CRITICALITY = 9;
	public static final int COLUMN_HIGHEST_PRIORITY_TICKET = 10;
	public static final int COLUMN_OWNER = 11;
	public static final int COLUMN_ASSET_TAG = 12;
	public static final int COLUMN_IPV6 = 13;
	public static final int COLUMN_MAC = 14;
	public static final int COLUMN_SCAN_DATE = 15;
	public static final int COLUMN_VM_HOST_ADDRESS = 16;
	public static final int COLUMN_VM_LATEST_EVENT = 17;
	
	/**
	 * Set by createCustomActions during createActions and replaced by updateCustomActions; the
	 * menu builders read it to list the custom actions.
	 */
	private CustomActionsElement customActionsElement;
	
	public AssetContentController(String name, TabContext context) {
		super(name, context);

		// ArrayList.add(index, value) only succeeds while index is at most the current size, so
		// the headers must be added in ascending index order, 0 through 17, as below.
		ArrayList columns = new ArrayList(15);

		columns.add(COLUMN_FUNCTION, I18n.getInstance().getI18n("iss.asset.column.function"));
		columns.add(COLUMN_DNS, I18n.getInstance().getI18n("iss.asset.column.DNS"));
		columns.add(COLUMN_IP_ADDRESS, I18n.getInstance().getI18n("iss.asset.column.IpAddress"));
		columns.add(COLUMN_NET_BIOS, I18n.getInstance().getI18n("iss.asset.column.NetBIOS"));
		columns.add(COLUMN_NET_BIOS_DOMAIN, I18n.getInstance().getI18n("iss.asset.column.NetBIOSDomain"));
		columns.add(COLUMN_OS, I18n.getInstance().getI18n("iss.asset.column.OS"));
		columns.add(COLUMN_PROTECTION, I18n.getInstance().getI18n("iss.asset.column.Protection"));
		columns.add(COLUMN_RISK_SCORE, I18n.getInstance().getI18n("iss.asset.column.RiskScore"));
		columns.add(COLUMN_RISK_INDEX, I18n.getInstance().getI18n("iss.asset.column.RiskIndex"));
		columns.add(COLUMN_CRITICALITY, I18n.getInstance().getI18n("iss.asset.column.Criticality"));
		columns.add(COLUMN_HIGHEST_PRIORITY_TICKET, I18n.getInstance().getI18n("iss.agent.column.highestPriorityTicket"));
		columns.add(COLUMN_OWNER, I18n.getInstance().getI18n("iss.asset.column.Owner"));
		columns.add(COLUMN_ASSET_TAG, I18n.getInstance().getI18n("iss.asset.column.AssetTag"));
		columns.add(COLUMN_IPV6, I18n.getInstance().getI18n("iss.asset.column.ipv6"));
		columns.add(COLUMN_MAC, I18n.getInstance().getI18n("iss.asset.column.mac"));
		columns.add(COLUMN_SCAN_DATE, I18n.getInstance().getI18n("iss.asset.column.ScanDate"));
		columns.add(COLUMN_VM_HOST_ADDRESS, I18n.getInstance().getI18n("iss.asset.column.VMHostAddress"));
		columns.add(COLUMN_VM_LATEST_EVENT, I18n.getInstance().getI18n("iss.asset.column.LatestEvent"));

		this.entityTableModel = new EntityTableModel(columns, false);

		// Directory of saved view files, taken from configuration with "config/asset" as the
		// fallback; the load and save view actions in createActions resolve the same directory.
		File asset = getViewDirectory(context, "/iss/console/asset/view/@directory", "config/asset");

		// create a table for viewing/editing assets
		this.table = createFilterGridTable(context, asset, this.entityTableModel, this, Collections.EMPTY_LIST);
		EnhancedTable filterTable = table.getTable();

		// Registers this controller so popupMenuWillBecomeVisible can rebuild the context menu
		// each time it opens.
		filterTable.addPopupMenuListener(this);
		// The function column's renderer sets its own tooltip listing the function names.
		filterTable.disableTooltipForColumnModel(COLUMN_FUNCTION);
		filterTable.disableTooltipForColumnModel(COLUMN_PROTECTION);
		
		FilterFactory filterFactory = context.getFilterFactory();

		// The criticality filter choices and the criticality renderer are both built from this one
		// map, so every filter choice has a matching display value.
		Map map = getCriticalityMap();
		MultiChoiceFilterUI criticalityFilterUI = createCriticalityFilterUI(map, filterFactory);
		FixedValueCellRenderer criticalityRenderer = createCriticalityRenderer(map);
		criticalityFilterUI.setCellRenderer(criticalityRenderer);

		// Shared by the risk index column and its filter: "1", "2" and "3" show a translated
		// severity and icon, and "999999" shows empty text with no icon.
		FixedValueCellRenderer vulnRenderer = new FixedValueCellRenderer();

		vulnRenderer.addDisplayValue("1", I18n.getInstance().getI18n("Vulnerability.high"), ImageManager.getInstance()
				.getSmallIcon(ImageManager.ICON_HIGH_SEVERITY));
		vulnRenderer.addDisplayValue("2", I18n.getInstance().getI18n("Vulnerability.medium"), ImageManager
				.getInstance().getSmallIcon(ImageManager.ICON_MEDIUM_SEVERITY));
		vulnRenderer.addDisplayValue("3", I18n.getInstance().getI18n("Vulnerability.low"), ImageManager.getInstance()
				.getSmallIcon(ImageManager.ICON_LOW_SEVERITY));
		vulnRenderer.addDisplayValue("999999", "", null);

		// Only the three severity values are offered as filter choices; "999999" is never offered.
		MultiChoiceFilterUI riskChoiceView = filterFactory.createMultiChoice("riskIndex",
				"iss.asset.column.RiskIndex");

		riskChoiceView.addChoice("1");
		riskChoiceView.addChoice("2");
		riskChoiceView.addChoice("3");
		riskChoiceView.setCellRenderer(vulnRenderer);

		// Created with no choices; loadProtectionView fills both the choices and this renderer's
		// display values when the filter editor opens.
		protectionView = filterFactory.createMultiChoice("protection", "iss.asset.column.Protection");
		protectionFilterRenderer = new FixedValueCellRenderer();
		protectionView.setCellRenderer(protectionFilterRenderer);

		// Built directly rather than through the factory; its strategy compares TicketPriority
		// objects by their maximum latency.
		ticketPriorityUI = new MultiChoiceFilterUI("highestPriorityTicket", I18n.getInstance().getI18n(
				"iss.agent.column.highestPriorityTicket"), new FilterComparisonStrategy() {
			public Object getComparisonValue(Object obj) {
				TicketPriority priority = (TicketPriority) obj;
				return priority.getMaximumLatency();
			}
		});

		ticketPriorityRenderer = new FixedValueCellRenderer();
		ticketPriorityUI.setCellRenderer(ticketPriorityRenderer);

		// Owner choices are compared by the AssetOwner's owner value, not by object identity.
		FilterComparisonStrategy ownerStrategy = new FilterComparisonStrategy() {
			public Object getComparisonValue(Object obj) {
				AssetOwner owner = (AssetOwner) obj;
				return owner.getOwner();
			}
		};

		ownerFilterUI = filterFactory.createMultiChoice("owner", "iss.asset.column.Owner", ownerStrategy);
		// Function choices are compared by function name.
		assetFunctionFilterUI = filterFactory.createMultiChoice("function", "iss.asset.column.function",
				new FilterComparisonStrategy() {
					public Object getComparisonValue(Object obj) {
						AssetFunction function = (AssetFunction) obj;

						return function.getFunctionName();
					}
				});

		// IP column renderer. A BigInteger is converted with IpConversion.toIp, and a BigInteger
		// whose intValue is 0 is shown as empty text. Any other value keeps the text set by the
		// superclass, and row highlighting is applied after that call.
		DefaultTableCellRenderer ipRenderer = new EnabledDefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);

				if (value instanceof BigInteger) {
					if (((BigInteger) value).intValue() != 0) {
						BigInteger ip = (BigInteger) value;
						setText(IpConversion.toIp(ip));
					} else {
						setText("");
					}
				}
				return this;
			}
		};

		// DNS names are shown with the host icon in every cell.
		DefaultTableCellRenderer dnsRenderer = new RowHighlightCellRenderer();
		dnsRenderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));

		/**
		 * The function column is rendered as an icon, with the asset's
		 * function names listed in its tooltip.
		 */
		TableColumnModel colModel = table.getColumnModel();
		TableColumn functionCol = colModel.getColumn(COLUMN_FUNCTION);

		// The value must be a List of AssetFunction. An empty list shows no icon and no tooltip.
		// Otherwise the cell shows the function icon, and the tooltip is an i18n message built
		// from list items. For functions A and B the list text is "<li>A</li><li>B</li>". The
		// buffer is shared by every cell this renderer paints, so it is emptied before each use.
		functionCol.setCellRenderer(new RowHighlightCellRenderer() {
			StringBuffer buffer = new StringBuffer();

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				List list = (List) value;

				if (list.isEmpty()) {
					setIcon(null);
					setToolTipText(null);
				} else {
					setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FUNCTION_TAG));

					this.buffer.delete(0, this.buffer.length());

					for (int i = 0; i < list.size(); i++) {
						this.buffer.append("<li>");
						this.buffer.append(((AssetFunction) list.get(i)).getFunctionName());
						this.buffer.append("</li>");
					}
					setToolTipText(I18n.getInstance().format("iss.asset.column.function.tooltip",
							new Object[] { buffer.toString() }));
				}

				// Text is cleared so the cell shows only the icon.
				this.setText(null);
				return this;
			}
		});

		Icon functionIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FUNCTION_TAG);
		functionCol.setHeaderRenderer(new IconTableHeaderRenderer(functionIcon));
		// The column is fixed at an icon width plus 6 pixels, with equal min, max and current
		// widths and resizing off, so it cannot be widened or narrowed.
		int width = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TICKETING).getIconWidth() + 6;
		functionCol.setMaxWidth(width);
		functionCol.setMinWidth(width);
		functionCol.setWidth(width);
		functionCol.setResizable(false);

		ProtectionTypeCellRenderer protectionRenderer = new ProtectionTypeCellRenderer(context);

		colModel.getColumn(COLUMN_DNS).setCellRenderer(dnsRenderer);
		colModel.getColumn(COLUMN_IP_ADDRESS).setCellRenderer(ipRenderer);
		colModel.getColumn(COLUMN_PROTECTION).setCellRenderer(protectionRenderer);
		colModel.getColumn(COLUMN_RISK_INDEX).setCellRenderer(vulnRenderer);
		colModel.getColumn(COLUMN_CRITICALITY).setCellRenderer(criticalityRenderer);
		colModel.getColumn(COLUMN_IPV6).setCellRenderer(new IpAddressCellRenderer());
		colModel.getColumn(COLUMN_SCAN_DATE).setCellRenderer(new RowHighlightDateCellRenderer(context));
		// The latest-event value is an i18n key and is shown translated; a null value shows empty
		// text.
		colModel.getColumn(COLUMN_VM_LATEST_EVENT).setCellRenderer(new RowHighlightCellRenderer() {
			StringBuffer buffer = new StringBuffer();
	
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				String tableValue = (String)value;
				if (tableValue != null) {
					setText(I18n.getInstance().getI18n(tableValue ));
				} else {
					setText("");
				}
				return this;
			}
		});


		GridTable gridTable = (GridTable) table.getTable();
		// Group rows whose user object is a RenderingValue show its renderValue() text; any other
		// object falls back to the default group rendering.
		gridTable.setGroupCellRenderer(new DefaultGroupCellRenderer(gridTable) {
			@Override
			public String renderValue(Object userObject) {
				if (userObject instanceof RenderingValue) {
					return ((RenderingValue) userObject).renderValue().toString();
				}

				return super.renderValue(userObject);
			}
		});

		int columnCount = gridTable.getColumnModel().getColumnCount();

		// render group rows with each column's renderer
		for (int i = 0; i < columnCount; i++) {
			gridTable.enableRenderGroupByColumnRenderer(i, true);
		}

		// One filter per model column; the first argument to each factory call is the filter's key
		// and the second its header i18n key.
		table.addFilterUI(COLUMN_FUNCTION, assetFunctionFilterUI);
		table.addFilterUI(COLUMN_DNS, filterFactory.createRegularExpression("dns", "iss.asset.column.DNS"));
		table.addFilterUI(COLUMN_IP_ADDRESS, filterFactory.createIPAddress("ip", "iss.asset.column.IpAddress"));
		table.addFilterUI(COLUMN_NET_BIOS, filterFactory.createRegularExpression("netbios", "iss.asset.column.NetBIOS"));
		table.addFilterUI(COLUMN_NET_BIOS_DOMAIN, filterFactory.createRegularExpression("domain",
				"iss.asset.column.NetBIOSDomain"));
		table.addFilterUI(COLUMN_OS, filterFactory.createRegularExpression("os", "iss.asset.column.OS"));
		table.addFilterUI(COLUMN_PROTECTION, protectionView);
		table.addFilterUI(COLUMN_RISK_SCORE, filterFactory.createRegularExpression("riskScore",
				"iss.asset.column.RiskScore"));
		table.addFilterUI(COLUMN_RISK_INDEX, riskChoiceView);
		table.addFilterUI(COLUMN_CRITICALITY, criticalityFilterUI);
		table.addFilterUI(COLUMN_HIGHEST_PRIORITY_TICKET, ticketPriorityUI);
		table.addFilterUI(COLUMN_OWNER, ownerFilterUI);
		table.addFilterUI(COLUMN_ASSET_TAG, filterFactory.createRegularExpression("assetTag",
				"iss.asset.column.AssetTag"));
		table.addFilterUI(COLUMN_IPV6, filterFactory.createRegularExpression("ipv6", "iss.asset.column.ipv6"));
		table.addFilterUI(COLUMN_MAC, filterFactory.createRegularExpression("mac", "iss.asset.column.mac"));
		// The date filter uses the context's current date format, the same format
		// RowHighlightDateCellRenderer is given for the scan date column.
		String dateFormat = context.getCurrentDateFormat();
		table.addFilterUI(COLUMN_SCAN_DATE, filterFactory.createDate("scanDate", "iss.asset.column.ScanDate", dateFormat));
		table.addFilterUI(COLUMN_VM_HOST_ADDRESS, filterFactory.createRegularExpression("VMHostAddress", "iss.asset.column.VMHostAddress"));


		// The status filter's choices are raw keys shown translated, built by getStatusFilter.
		table.addFilterUI(COLUMN_VM_LATEST_EVENT, getStatusFilter(filterFactory));



		// Lets selected rows be dragged through a transfer handler tied to this controller.
		table.getTable().setTransferHandler(new EntityTableTransferHandler(this, context));
		table.getTable().setDragEnabled(true);

		// The IPv6 column's sortable column is found from its model index and given an
		// IpComparator wrapped in DelegateToggableComparator.
		SortableTableColumn tableColumn = ((FilterGridTable) table).getGridTable().getTheModel()
				.convertModelIndexToTableColumn(COLUMN_IPV6);
		tableColumn.setDelegateComparator(new DelegateToggableComparator(new IpComparator(), tableColumn, true));

		// The actions must exist before restoreCurrentView loads a view. TitlePanel must also be
		// created first, because restoreCurrentView calls updateTitle, which writes to titlePanel.
		createActions(context);
		setCellSelectMode();
		
		titlePanel = new TitlePanel(this, table, I18n.getInstance().getI18n("iss.console.asset.title"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));
		
		// Title header on top and the filter table filling the rest; getView returns this panel.
		view = new JPanel(new BorderLayout());
		view.add(titlePanel, BorderLayout.NORTH);
		view.add(table, BorderLayout.CENTER);
		
		restoreCurrentView((FilterGridTable)table, "/iss/console/asset/view/@default");
	}

	/**
	 * Shows the view file's own name, without its directory, as the title.
	 */
	public void updateTitle(File viewFile) {
		titlePanel.setTitle(viewFile.getName());
	}

	/**
	 * The same map createActions fills and the menu builders read.
	 */
	public ActionMap getActionMap() {
		return table.getActionMap();
	}

	/**
	 * Restore the current view.
	 * 
	 * @param table The table to restore view.
	 * @param assetDefaultView The configuration key naming the default view
	 *            file; also used as the file name if the key is not set.
	 */
	private void restoreCurrentView(FilterGridTable table, String assetDefaultView) {
		File view = table.getViewDirectory();
		String defaultFilename = context.getConfig(assetDefaultView, assetDefaultView);
		File viewFile = new File(view, defaultFilename);
		// The table state is loaded first and the title updated afterwards, both using the same
		// resolved file.
		table.loadState(viewFile);
		updateTitle(viewFile);
	}

	/**
	 * Adds one choice per criticality map key, in the map's iteration order.
	 */
	private MultiChoiceFilterUI createCriticalityFilterUI(Map criticalityMap, FilterFactory filterFactory) {
		MultiChoiceFilterUI criticalityFilterUI = filterFactory.createMultiChoice("criticality",
				"iss.asset.column.Criticality");

		Iterator i = criticalityMap.keySet().iterator();

		while (i.hasNext()) {
			Object key = i.next();
			criticalityFilterUI.addChoice(key);
		}

		return criticalityFilterUI;
	}
	
	/**
	 * The values of ComponentConstants.getLatestEvents are sorted by their raw key text, not by
	 * the translated text. Each value becomes a choice, and the renderer maps it to its
	 * translation with no icon.
	 */
	private MultiChoiceFilterUI getStatusFilter(FilterFactory filterFactory) {
		MultiChoiceFilterUI statusFilter = filterFactory.createMultiChoice("latestEvent",
				"iss.asset.column.LatestEvent");
		Map vmAssetStatus = ComponentConstants.getLatestEvents();
		List<String> values = new ArrayList(vmAssetStatus.values());
		Collections.sort(values);
		FixedValueCellRenderer statusRenderer = new FixedValueCellRenderer();
		for (String value : values) {
			statusFilter.addChoice(value);
			statusRenderer.addDisplayValue(value, I18n.getInstance().getI18n(value), null);
		}
		statusFilter.setCellRenderer(statusRenderer);
		return statusFilter;
	}

	/**
	 * Maps each criticality key to its map value as display text, with no icon.
	 */
	private FixedValueCellRenderer createCriticalityRenderer(Map criticalityMap) {
		FixedValueCellRenderer criticalityRenderer = new FixedValueCellRenderer();

		Iterator i = criticalityMap.keySet().iterator();

		while (i.hasNext()) {
			Object key = i.next();
			criticalityRenderer.addDisplayValue(key, criticalityMap.get(key), null);
		}

		return criticalityRenderer;
	}

	/**
	 * The gridline and font-size keys re-apply the table's look. The max-row-count key is compared
	 * case-insensitively and re-registers the table with the status bar using the new limit. Other
	 * keys are ignored.
	 */
	public void configChanged(String key) {
		if (key.equals("/iss/console/base/tables/gridlines/@show")) {
			updateTable(table.getTable(), context);
		} else if (key.equals("/iss/console/base/tables/gridlines/@color")) {
			updateTable(table.getTable(), context);
		} else if (key.equals("/iss/console/base/tables/@fontSize")) {
			updateTable(table.getTable(), context);
		} else if (key.equalsIgnoreCase("/iss/console/base/tables/@maxRowCount")) {
			context.getStatusBar().monitorTable(table.getTable(), entityTableModel, getMaxRowCount().intValue());
		}
	}

	public void updateStatusBar() {
		super.updateStatusBar();
		// Re-registers the table and model with the status bar after the base update, using the
		// current row limit.
		context.getStatusBar().monitorTable(this.table.getTable(), this.entityTableModel, getMaxRowCount().intValue());
	}

	public void populateToolbar(ViewToolBar viewSpecificToolbar) {
		viewSpecificToolbar.addSeparator();
		viewSpecificToolbar.add(context, context.getAction("iss.menu.object.new.ticket"));
		viewSpecificToolbar.add(context, context.getAction("iss.menu.action.listTickets"));
	}

	/**
	 * Creates each action and stores it in the table's action map under the key the menus look up.
	 * groupBy and clearGroupings reuse the table's own "GroupByAction" and "ResetGroupsAction"
	 * entries. The export action keeps XML but drops the PDF and HTML exporters. Custom actions
	 * are registered last into the same map.
	 */
	private void createActions(TabContext context) {
		Action scanAction = new ScanAssetsCommandAction("iss.menu.action.scan", context, this);
		Action deleteAction = new DeleteAssetAction("iss.menu.edit.delete", context, this);
		Action retrieveLogin = new RetrieveLastUsersLogins("iss.asset.retrieveLogin", context, this);
		Action updateHostsAction = new UpdateHostAction(UPDATE_HOSTS_ACTION, context, this);
		Action navSensorAction = new NavigateToAgentsAction(PROTECTION_AGENT_DETAILS, context, this);
		Action navAnalysisAction = new NavigateToVulnAnalysisAction(VULNERABILITY_DETAILS, context, this);
		Action assetPropertiesAction = new NavigateToPropertiesAction("iss.menu.object.properties", context, this);
		Action gotoGroupAction = GotoGroupAction.getInstance(GOTO_GROUP_ACTION, context, this);
		Action findGroupAction = GotoGroupAction.getInstance("iss.menu.edit.find", context, this);
		Action moveToGroup = new AssetToGroupOrganizer(I18n.getInstance().getI18n("iss.menu.edit.moveToGroup"),
				context, this, true);
		Action copyToGroup = new AssetToGroupOrganizer(I18n.getInstance().getI18n("iss.menu.edit.copyToGroup"),
				context, this, false);
		Action createTicketAction = new AssetViewCreateTicketAction("iss.menu.action.createTicket", context, this);
		Action listTicketsAction = new AssetViewListTicketsAction("iss.menu.action.listTickets", context, this);
		Action editAssetOwners = new EditAssetOwnerAction(context, this);

		// Load and save view actions use the same configured view directory as the constructor.
		table.getActionMap().put("iss.menu.view.loadView", new LoadViewAction(table, this, AssetContentController.this.getViewDirectory(context, "/iss/console/asset/view/@directory", "config/asset")));
		table.getActionMap().put("iss.menu.view.saveView", new SaveViewAction(table, this, AssetContentController.this.getViewDirectory(context, "/iss/console/asset/view/@directory", "config/asset")));
		table.getActionMap().put("iss.menu.action.scan", scanAction);
		table.getActionMap().put("iss.menu.edit.delete", deleteAction);
		// The refresh action gets its own call object from createAsynchronousCall.
		table.getActionMap().put("iss.menu.view.refresh", new RefreshAction(context, createAsynchronousCall()));
		table.getActionMap().put("addRemoveColumn", 
				new GridTableColumnChooserAction(I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns"), table, this));
		table.getActionMap().put("iss.menu.view.addRemoveColumns", 
				new GridTableColumnChooserAction(I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns"), table, this));
		table.getActionMap().put(UPDATE_HOSTS_ACTION, updateHostsAction);
		table.getActionMap().put(RETRIEVE_LOGIN, retrieveLogin);
		table.getActionMap().put(PROTECTION_AGENT_DETAILS, navSensorAction);
		table.getActionMap().put(VULNERABILITY_DETAILS, navAnalysisAction);
		table.getActionMap().put(GOTO_GROUP_ACTION, gotoGroupAction);
		table.getActionMap().put("iss.menu.edit.moveToGroup", moveToGroup);
		table.getActionMap().put("iss.menu.edit.copyToGroup", copyToGroup);
		table.getActionMap().put("iss.menu.object.properties", assetPropertiesAction);
		table.getActionMap().put("iss.menu.object.new.ticket", createTicketAction);
		table.getActionMap().put("iss.menu.action.listTickets", listTicketsAction);
		table.getActionMap().put("iss.menu.action.asset.editAssetOwners", editAssetOwners);
		table.getActionMap().put("iss.menu.edit.find", findGroupAction);
		table.getActionMap().put("iss.menu.view.groupBy", table.getActionMap().get("GroupByAction"));
		table.getActionMap().put("iss.menu.view.clearGroupings", table.getActionMap().get("ResetGroupsAction"));

		ExportAction gridTableExportAction = new GridTableExportAction(I18n.getInstance().getI18n("iss.menu.view.export"),this);
		updateExportAction(gridTableExportAction, table.getTable(), "iss.menu.view.export", null);
		gridTableExportAction.registerExporter(".xml", new AssetXMLExporter(table.getTable(), this));
		gridTableExportAction.removeExporter(".pdf");
		gridTableExportAction.removeExporter(".html");
		
		createCustomActions();
	}

	/**
	 * Restores the filter table from a history entry and also keeps the state in state, so that
	 * the next updateUI can reselect that entry's rows and columns once fresh data arrives.
	 */
	public void setViewStateFrom(NavigationObject obj) {
		FilterViewNavObject filterState = (FilterViewNavObject) obj;
		table.restoreState(filterState.getFilterTableViewState());
		state = filterState.getFilterTableViewState();
		titlePanel.setTitle(filterState.getViewTitle());
	}

	public NavigationObject getCurrentViewOnScreen() {
		// Snapshot of the current table state and title, so setViewStateFrom can return to this
		// view later.
		return new FilterViewNavObject(getFactoryName(), table.getState(), null, titlePanel.getViewTitle());
	}

	public JComponent getView() {
		return view;
	}

	/**
	 * The fetch runs only if READ_GROUP is granted on the selected node. Otherwise the denial
	 * names MANAGE_UNGROUPED for ungrouped and site-range nodes, and READ_GROUP for any other
	 * node.
	 */
	public void refresh() {
		if (context.isPermissionGranted(PermissionUtil.READ_GROUP, currentManagedObject)) {
			context.executeAsynchronous(createAsynchronousCall());
		} else if (currentManagedObject instanceof UngroupedNode || currentManagedObject instanceof SiteRangeNode) {
			context.showAccessDenied(PermissionUtil.MANAGE_UNGROUPED);
		} else {
			context.showAccessDenied(PermissionUtil.READ_GROUP);
		}
	}

	/**
	 * The asynchronous call fetches the hosts for the selected group, site
	 * range or site through the group broker. The result is then set in the
	 * EntityTableModel; errors are shown to the user.
	 */
	private AsynchronousCall createAsynchronousCall() {
		return new AsynchronousCall() {
			// The vulnerability-day setting and the row limit are read on every run. A group node
			// fetches that group's hosts, recursively if recursion is on. A site-range node builds
			// a HostQuery from its IP range and id, limited to maxRows. A site node fetches the
			// system components' hosts. Any other node returns null, and updateUI then clears the
			// table.
			public Object execute() throws Exception {
				Integer vulnDays = AssetConfigForm.getVulnDays(context.getAppContext());
				Integer maxRows = getMaxRowCount();
				if (currentManagedObject instanceof GroupNode) {
					Group group = ((GroupNode) currentManagedObject).getGroup();

					GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class, true);

					return broker.getAllHostsFor(group, isRecursionOn() ? Boolean.TRUE : Boolean.FALSE, maxRows,
							vulnDays);
				} else if (currentManagedObject instanceof SiteRangeNode) {
					SiteRangeNode siteRange = (SiteRangeNode) currentManagedObject;

					GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class, true);
					HostQuery query = new HostQuery(siteRange.getSiteRange().getIpRange(), 2,
							siteRange.getSiteRange().getId().intValue(), vulnDays.intValue());
					query.setMaxHostCount(maxRows);

					return broker.getAllHostsFor(query);
				} else if (currentManagedObject instanceof SiteNode) {
					GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class, true);

					return broker.getAllHostsForSystemComponents(maxRows, vulnDays);
				} else {
					return null;
				}
			}

			// The query result's map values become the table rows. The saved view selection is
			// applied once and then dropped by setting state to null. Column fitting is deferred
			// with invokeLater so it runs after the table has taken in the new rows.
			public void updateUI(Object result) {
				if (result != null) {
					AssetOrSensorQueryResult queryResult = (AssetOrSensorQueryResult) result;

					Collection hosts = queryResult.getResult().values();
					
					entityTableModel.setCollection(hosts);

					getFilterGridTable().selectRowsAndColumnsFromFilterTableViewState(state);
					state = null;
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							AssetContentController.this.table.getTable().resizeToBestFit();
						}
					});
				} else {
					entityTableModel.clear();
				}
			}

			public void onException(Throwable e) {
				context.showError(e);
			}
		};
	}

	public AbstractFilterTable getFilterGridTable() {
		return this.table;
	}
	
	public void clear() {
		this.entityTableModel.clear();
	}

	public boolean updateOnGroupChange() {
		// Defaults to "true"; Boolean.parseBoolean gives false for any value other than "true" in
		// any letter case.
		return Boolean.parseBoolean(context.getConfig("/iss/console/asset/updateContent/@groupChange", "true"));
	}

	public boolean populateActionMenu(JMenu actionMenu) {
		// A separator is added only when other entries already fill the menu, so the asset actions
		// never start with one.
		if (actionMenu.getPopupMenu().getComponentCount() > 0) {
			actionMenu.addSeparator();
		}
		actionMenu.add(table.getActionMap().get(RETRIEVE_LOGIN));
		actionMenu.add(table.getActionMap().get(UPDATE_HOSTS_ACTION));
		actionMenu.add(table.getActionMap().get(GOTO_GROUP_ACTION));
		actionMenu.add(table.getActionMap().get(PROTECTION_AGENT_DETAILS));
		actionMenu.add(table.getActionMap().get(VULNERABILITY_DETAILS));
		actionMenu.add(table.getActionMap().get("iss.menu.action.asset.editAssetOwners"));
		addSeparator(actionMenu);
		actionMenu.add(table.getActionMap().get("iss.menu.object.new.ticket"));
		// List Tickets is taken from the context's action, not from the table's map.
		actionMenu.add(context.getAction("iss.menu.action.listTickets"));
		addSeparator(actionMenu);

		// custom actions
		JMenu customMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.action.customAction"));
		for (CustomActionElement actionElement : this.customActionsElement.getActionsList()) {
			customMenu.add(table.getActionMap().get(actionElement.getName()));
		}
		if(customMenu.getItemCount() > 0) {
			customMenu.addSeparator();
		}
		customMenu.add(table.getActionMap().get("ManageCustomAction"));
		actionMenu.add(customMenu);

		return true;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		JPopupMenu menu = (JPopupMenu) e.getSource();
		// The popup is emptied and rebuilt each time it opens, so entries never pile up and custom
		// action changes show at once.
		menu.removeAll();
		menu.add(table.getActionMap().get("iss.menu.edit.delete"));
		menu.addSeparator();

		// Export is fetched from the inner table's action map, the one handed to
		// updateExportAction.
		menu.add(table.getTable().getActionMap().get("iss.menu.view.export"));
		menu.addSeparator();

		menu.add(table.getActionMap().get(RETRIEVE_LOGIN));
		menu.add(table.getActionMap().get(UPDATE_HOSTS_ACTION));
		menu.add(table.getActionMap().get(GOTO_GROUP_ACTION));
		menu.add(table.getActionMap().get(VULNERABILITY_DETAILS));
		menu.add(table.getActionMap().get(PROTECTION_AGENT_DETAILS));
		menu.add(table.getActionMap().get("iss.menu.action.asset.editAssetOwners"));
		menu.addSeparator();

		menu.add(table.getActionMap().get("iss.menu.object.new.ticket"));
		menu.add(table.getActionMap().get("iss.menu.action.listTickets"));
		menu.addSeparator();
		
		// custom actions
		JMenu customMenu = new NonLeakingJMenu(I18n.getInstance().getI18n("iss.menu.action.customAction"));
		// Guarded here, unlike populateActionMenu; with no element the submenu holds only the
		// manage entry.
		if(this.customActionsElement != null) {
			for (CustomActionElement actionElement : this.customActionsElement.getActionsList()) {
				customMenu.add(table.getActionMap().get(actionElement.getName()));
			}
		}
		if(customMenu.getItemCount() > 0) {
			customMenu.addSeparator();
		}
		customMenu.add(table.getActionMap().get("ManageCustomAction"));
		menu.add(customMenu);
		menu.addSeparator();
		
		RegisteredAgentsCache agentsCache = context.getRegisteredAgentsCache(false);
		// The scan entry appears only when the registered-agents cache exists and either of the
		// two agent types checked here is enabled.
		if (agentsCache != null && (agentsCache.isEnabled(28, context) || agentsCache.isEnabled(17, context))) {
			menu.add(table.getActionMap().get("iss.menu.action.scan"));
			menu.addSeparator();
		}
		
		// Retrieve the ADS related actions via the factory class
		if (isRoleTypeEnabled(ComponentConstants.Roles.ROLE_ANOMALY_DETECTION)) {
			menu.add(ADSEntityInfoActionFactory.getEntityInfoMenu(this));
			menu.addSeparator();
		}

		menu.add(table.getActionMap().get("iss.menu.object.properties"));

		context.showActionDescriptionsFor(menu);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * With grouping on, each selected tree path is used unless its parent path is also selected,
	 * because a selected group row already yields all of its members' model rows. For example, if
	 * group G and its member h1 are both selected, G adds every member and h1 is skipped, so h1
	 * appears once. Without grouping, each selected visual row is translated to a model row. An
	 * empty selection returns an empty list.
	 */
	public List getSelectedHosts() {
		int[] rows = table.getSelectedRows();
		List<TreePath> selectionPaths = new ArrayList<TreePath>();
		List hostList = new ArrayList(rows.length);
		GridTable gridTable = (GridTable) this.table.getTable();

		if (gridTable.getGridTableModel().getGroupedColumns().size() > 0) {
			TreePath[] selectionArray = gridTable.getTree().getSelectionPaths();

			if (selectionArray != null) {
				selectionPaths.addAll(Arrays.asList(selectionArray));

				for (TreePath selectionPath : selectionPaths) {
					if (!gridTable.getTree().isPathSelected(selectionPath.getParentPath())) {
						int visualRow = gridTable.getTree().getRowForPath(selectionPath);
						int[] modelRows = gridTable.getModelRow(visualRow);

						for (int modelRow : modelRows) {
							hostList.add(entityTableModel.getEntity(modelRow));
						}
					}
				}
			}
		} else {
			for (int i = 0; i < rows.length; i++) {
				int row = table.translateVisualRow(rows[i]);
				hostList.add(entityTableModel.getEntity(row));
			}
		}
		return hostList;
	}

	/**
	 * Both property sheets are built over the same list of selected hosts.
	 */
	public List getPropertySheetNavObjects() {
		List hosts = getSelectedHosts();
		List propertySheets = new ArrayList();
		propertySheets.add(new AssetPropertySheetNavObject(getFactoryName(), null, hosts, getCriticalityMap()));
		propertySheets.add(new CommandJobPropertySheetNavObject(getFactoryName(), null, hosts, new AssetCommandJobContext(hosts), null));
		return propertySheets;
	}
	
	public FocusedContext getFocusedContext() {
		return new FocusedContext(this.getFocusedObjectName(), this.getFocusedObjectTypeName());
	}

	private Map getCriticalityMap() {
		return context.getAppBusinessModel().getCriticalityMap();
	}

	/**
	 * No selection gives null, one host gives its best host name, and several give a count
	 * message; for example, 3 hosts format the multipleAssets message with 3.
	 */
	public String getFocusedObjectName() {
		List selectedHosts = getSelectedHosts();

		if (selectedHosts.size() == 0) {
			return null;
		}

		if (selectedHosts.size() == 1) {
			return ((Host) selectedHosts.get(0)).getBestHostName();
		}

		return I18n.getInstance().getI18n("iss.properties.multipleAssets", new Object[] { new Integer(selectedHosts.size()) });
	}

	public String getFocusedObjectTypeName() {
		// Returns the same text as the name, so both parts of FocusedContext match.
		return getFocusedObjectName();
	}

	public void repaint() {
		this.table.repaint();
	}

	public String getCopyText() {
		// Delimiters and header inclusion come from configuration, defaulting to tab, newline and
		// headers included.
		String columnDelimeter = context.getConfig("/iss/console/advanced/copy/@column-delimeter", "\t");
		String newlineDelimeter = context.getConfig("/iss/console/advanced/copy/@row-delimeter", "\n");
		boolean includeColumnHeaders = Boolean.parseBoolean(context.getConfig(
				"/iss/console/advanced/copy/@column-headers", "true"));

		return this.table.getCopyText(columnDelimeter, newlineDelimeter, includeColumnHeaders);
	}

	/**
	 * Loads protection roles, then owners and functions, then ticket priorities. A
	 * ServiceException from owners or functions stops before the priorities load and is shown to
	 * the user.
	 */
	public void openFilterEditor() {
		try {
			loadProtectionView();
			loadOwnersAndFunctions();
			loadTicketPriorities();
		} catch (ServiceException e) {
			context.showError(e);
		}
	}

	/**
	 * Owners come from AssetOwnerBroker and functions from GroupBroker; each list replaces the
	 * matching filter's choices.
	 */
	private void loadOwnersAndFunctions() throws ServiceException {
		AssetOwnerBroker broker = (AssetOwnerBroker) context.getRemoteObject(AssetOwnerBroker.class);
		List owners = broker.find();

		ownerFilterUI.setChoices(owners);

		GroupBroker gbroker = (GroupBroker) context.getRemoteObject(GroupBroker.class);
		List functions = gbroker.getAllFunctions();

		assetFunctionFilterUI.setChoices(functions);
	}

	/**
	 * Takes the current site's roles, which must all be Sensor instances, and drops hidden ones.
	 * The rest are sorted, and the renderer's old display values are cleared before refilling, so
	 * roles from an earlier site do not linger.
	 */
	private void loadProtectionView() {
		List unfilteredRoles = context.getRoles(context.getCurrentSite());
		ArrayList roles = new ArrayList();

		for (Object role: unfilteredRoles) {
			if(((Sensor)role).isHidden() == false) roles.add(role);
		}
			
		Collections.sort(roles, ROLE_COMPARATOR);

		protectionView.setChoices(roles);
		protectionFilterRenderer.clearDisplayValues();

		Iterator i = roles.iterator();

		while (i.hasNext()) {
			Role sensor = (Role) i.next();

			protectionFilterRenderer.addDisplayValue(sensor, sensor.getName(), sensor.getIcon());
		}
	}

	/**
	 * Priorities come from the current site's ticketing service. The renderer is cleared and then
	 * maps each priority to its name with no icon.
	 */
	private void loadTicketPriorities() throws ServiceException {
		Site site = context.getAppBusinessModel().getSite(context.getCurrentSite());
		List<TicketPriority> priorities = site.getTicketingServiceFacade().getPriorities();

		ticketPriorityUI.setChoices(priorities);
		ticketPriorityRenderer.clearDisplayValues();

		for (TicketPriority priority : priorities) {
			ticketPriorityRenderer.addDisplayValue(priority, priority.getName(), null);
		}
	}

	public boolean shouldNavigate(NavigationObject navObject) {
		return super.shouldNavigate(navObject);
	}

	public String getSearchTerm() {
		return quickSearchTerm;
	}

	/**
	 * Stores the term for getSearchTerm and applies it to the model's quick search against the
	 * table.
	 */
	public void setSearchTerm(String searchTerm) {
		this.quickSearchTerm = searchTerm;
		this.entityTableModel.quickSearch(searchTerm, table.getTable());
	}

	/**
	 * Create the custom actions element.
	 */
	public void createCustomActions() {
		// Registers the custom actions for the "asset" element into the table's action map, where
		// both menu builders look them up by name.
		this.customActionsElement = new CustomActionsElement("asset");
		ContentController.createCustomActions(table.getActionMap(), this, this.customActionsElement);
	}

	/**
	 * Update the custom actions element, recreating custom actions menus.
	 */
	public void updateCustomActions(CustomActionsElement customActionsElement) {
		this.customActionsElement = customActionsElement;
		ContentController.updateCustomActions(table.getActionMap(), this, this.customActionsElement);
	}

	/**
	 * Return names of all columns that contain arguments data for the current
	 * entity.
	 */
	public List<String> getArgumentColumns() {
		List<String> argumentColumns = new ArrayList<String>();
		
		for(int i=0; i < table.getTable().getColumnCount(); i++) {
			String columnName = table.getTable().getColumnName(i);
			
			if(!isRestrictedColumn(columnName)) {
				argumentColumns.add(columnName);
			}
		}
		
		return argumentColumns;		
	}

	/**
	 * Utility method to determine if the specified column should be excluded
	 * from the list of those that contain arguments data.
	 */
	private boolean isRestrictedColumn(String columnName) {
		// Six columns are excluded: function, criticality, risk index, highest priority ticket,
		// protection and scan date, each matched against its identifier without regard to letter
		// case.
		if( columnName.equalsIgnoreCase((String)table.getColumnModel().getColumn(COLUMN_FUNCTION).getIdentifier()) ||
			columnName.equalsIgnoreCase((String)table.getColumnModel().getColumn(COLUMN_CRITICALITY).getIdentifier()) ||
			columnName.equalsIgnoreCase((String)table.getColumnModel().getColumn(COLUMN_RISK_INDEX).getIdentifier()) ||
			columnName.equalsIgnoreCase((String)table.getColumnModel().getColumn(COLUMN_HIGHEST_PRIORITY_TICKET).getIdentifier()) ||
			columnName.equalsIgnoreCase((String)table.getColumnModel().getColumn(COLUMN_PROTECTION).getIdentifier()) ||
			columnName.equalsIgnoreCase((String)table.getColumnModel().getColumn(COLUMN_SCAN_DATE).getIdentifier()) ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Return number of currently selected rows in the grid table.
	 * 
	 */
	public int getSelectedRowCount() {
		return table.getSelectedRows().length;
	}
	
	/**
	 * Return value for the specified column name. 
	 */
	public String getArgumentValue(String param) {
		// Needs at least one selected host, because only the first one is read. "*" means the
		// currently selected column, and any other value is a column header name. The view index
		// is converted to a model index before the host value is read. Hosts give their best name,
		// BigDecimal and BigInteger values are converted to IP text, InetAddress gives its host
		// address, and anything else uses toString. An unknown column or a null value returns
		// null.
		if( StringUtil.isNullOrEmpty(param) ) {
			return null;
		}

		Host host = (Host)getSelectedHosts().get(0);
		int columnIndex = -1;
		
		//check for wildcard param value
		if( param.equals("*") ) {
			//set wildcard param value to currently selected column name
			columnIndex = getColumnIndex( (String)((FilterGridTable)table).getCurrentColumn().getIdentifier() );
		}
		//otherwise get proper identifier from parameter name
		else {
			columnIndex = getColumnIndex(param);
		}
		
		if( columnIndex > -1 ) {
			int modelIndex = ((FilterGridTable)table).getGridTable().convertColumnIndexToModel(columnIndex);
			Object value = host.getValue(modelIndex);
			
			if( value == null ) {
				return null;
			}
			
			//handle special case for different types of objects returned
			if( value instanceof Host ) {
				return ((Host)value).getBestHostName();
			}
			else if( value instanceof BigDecimal ) {
				BigDecimal bd = (BigDecimal)value;
				return IpConversion.toIp(bd.toBigInteger());
			}
			else if( value instanceof BigInteger ) {
				return IpConversion.toIp(value);
			}
			else if( value instanceof InetAddress ) {
				return ((InetAddress)value).getHostAddress();
			}
			
			return value.toString();
		}
		
		return null;
	}
	
	public String getViewName() {
		return getTitle();
	}
	
	/**
	 * Exact, case-sensitive match on view column names; returns the first matching view index, or
	 * -1 when no column matches.
	 */
	public int getColumnIndex( String columnName ) {
		for(int i=0; i < table.getTable().getColumnCount(); i++) {
			if( table.getTable().getColumnName(i).equals(columnName) ) {
				return i;
			}
		}
		
		return -1;
	}

}
