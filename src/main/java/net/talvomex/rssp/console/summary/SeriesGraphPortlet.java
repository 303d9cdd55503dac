/*
 * Builds a dashboard portlet that draws a stacked bar chart of per-category values over time,
 * configured from an XML element and a saved per-portlet configuration. The constructor first
 * reads the data-access settings and saved choices, then builds the chart, the period combo box
 * and the include-exceptions checkbox. The listeners on the combo and checkbox save the
 * configuration and trigger a refresh. Each refresh goes through getSeriesGraph. Its asynchronous
 * call copies the current UI choices into the stored procedure's positional arguments, fetches a
 * list of SeriesData from the remote PortletBroker for a group or site range, and loads it into a
 * fresh dataset in updateUI.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.TimedPortletsConfigElement;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PortletStoredProcedure;
import net.talvomex.rssp.entity.SeriesData;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.utils.GMTTimestamp;

import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.RangeType;
import org.jfree.data.category.DefaultCategoryDataset;

public class SeriesGraphPortlet extends DefaultPortlet {

	DefaultCategoryDataset categoryDataset;

	PortletPanel portlet;

	JFreeChart chart;

	PortletStoredProcedure storedProc;

	/**
	 * Category names in XML order. Position i both picks the series colour set on the renderer and
	 * becomes row i of each loaded dataset, so the two stay aligned.
	 */
	List<String> categories;

	JComboBox combo;

	JCheckBox exceptionsCheck;

	ChartPanel chartPanel;

	String defaultTime;

	String timePeriodType;

	String limit;

	ManagedObject node;

	boolean isIncludeExceptions = false;

	boolean isLatestConfig;

	boolean isInitialized = false;

	TimedPortletsConfigElement configElement;

	/**
	 * Positional arguments for the stored procedure: the period count at TIMEPERIOD_INDEX, the
	 * period type letter at TIMEPERIOD_TYPE_INDEX and the exceptions flag at
	 * INCLUDE_EXCEPTIONS_INDEX. They are created once in createStoredProcedure and overwritten in
	 * place by refreshParams.
	 */
	List variableAdditionalArgs;

	List variableAdditionalArgsTypes;

	/**
	 * Flag values sent as the third argument: 0 asks for exceptions to be included, 1 for them to
	 * be left out.
	 */
	private static int INCLUDE_EXCEPTIONS = 0;

	private static int EXCLUDE_EXCEPTIONS = 1;

	private static int TIMEPERIOD_INDEX = 0;

	private static int TIMEPERIOD_TYPE_INDEX = 1;

	private static int INCLUDE_EXCEPTIONS_INDEX = 2;

	private static HashMap qInfoMap = new HashMap();

	public SeriesGraphPortlet(String name, Element element, TabContext context) {
		super(name, element, context);
		this.categories = new ArrayList();
		init();
	}

	private void init() {
		// The saved configuration is loaded first because getDefaultTime, reached through
		// createStoredProcedure, reads its stored period and exceptions choice.
		configElement = new TimedPortletsConfigElement(getName());
		configElement = (TimedPortletsConfigElement) context
				.loadConfigElement(configElement);
		// The combo and a bare checkbox must exist before createStoredProcedure, which may tick
		// the checkbox from the saved configuration and then reads its state; addIncludeExceptions
		// later swaps in a labelled checkbox.
		combo = new JComboBox();
		exceptionsCheck = new JCheckBox();
		createStoredProcedure();
		Element gElem = element.getChild("graph");
		categoryDataset = new DefaultCategoryDataset();
		// Vertical stacked bars with legend, tooltips and URLs enabled; the axis labels are i18n
		// keys taken from the graph element's x-axis and y-axis attributes.
		chart = ChartFactory.createStackedBarChart("", I18n.getInstance()
				.getI18n(gElem.getAttributeValue("x-axis")), I18n.getInstance()
				.getI18n(gElem.getAttributeValue("y-axis")), categoryDataset,
				PlotOrientation.VERTICAL, true, true, true);

		chart.setBackgroundPaint(Color.WHITE);

		LegendTitle legend = chart.getLegend();
		Font font = legend.getItemFont();
		legend.setItemFont(font.deriveFont(10.0f));

		CategoryPlot plot = chart.getCategoryPlot();

		plot.setNoDataMessage(I18n.getInstance().getI18n(
				"iss.summary.portlet.noData"));

		// When the graph element names a time-format key that resolves, the domain axis is
		// replaced by one that renders the timestamp column keys in that format; otherwise the
		// default category axis stays.
		String timeFormatKey = gElem.getAttributeValue("time-format");
		if (timeFormatKey != null) {
			String timeFormat = I18n.getInstance().getI18n(timeFormatKey);
			if (timeFormat != null) {
				plot.setDomainAxis(new CategoryRenderableAxis(plot
						.getDomainAxis().getLabel(), new TimeCategoryRenderer(
						timeFormat)));
			}
		}

		// Ticks fall on whole numbers and the axis never extends below zero.
		NumberAxis yaxis = (NumberAxis) plot.getRangeAxis();
		yaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		yaxis.setRangeType(RangeType.POSITIVE);

		CategoryAxis xaxis = plot.getDomainAxis();

		font = xaxis.getTickLabelFont();
		xaxis.setTickLabelFont(font.deriveFont(9.0f));

		font = xaxis.getLabelFont();
		xaxis.setLabelFont(font.deriveFont(11.0f));
		xaxis.setTickLabelPaint(Color.BLUE);

		xaxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

		font = yaxis.getTickLabelFont();
		yaxis.setTickLabelFont(font.deriveFont(9.0f));

		font = yaxis.getLabelFont();
		yaxis.setLabelFont(font.deriveFont(11.0f));
		yaxis.setVerticalTickLabels(false);

		// The renderer is installed before the loop so that the per-series colours below land on
		// the renderer the plot actually uses.
		plot.setRenderer(new ClickableStackedBarRenderer());

		ClickableStackedBarRenderer renderer = (ClickableStackedBarRenderer) plot
				.getRenderer();

		// Each category element supplies a colour for Color.decode, such as #FF0000, and a name;
		// series 0 gets the first element's colour, series 1 the second, and so on.
		List categoryElements = element.getChildren("category");
		int index = 0;
		for (Iterator i = categoryElements.iterator(); i.hasNext();) {
			Element category = (Element) i.next();
			renderer.setSeriesPaint(index, Color.decode(category
					.getAttributeValue("color")));
			categories.add(category.getAttributeValue("name"));
			index += 1;
		}
		renderer.setMaximumBarWidth(.10);
		this.chartPanel = new ChartPanel(chart, 340, 210, 150, 100, 400, 300,
				false, false, false, false, true, true);
		chartPanel.setBorder(BorderFactory
				.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR));
		chartPanel.setPopupMenu(null);
		chartPanel.setMouseZoomable(false);
		portlet = new PortletPanel(getTitle(), chartPanel, context);
		portlet.setTitle(getTitle());
		portlet.setLastUpdateTime(new Date());

		// These need the portlet panel built just above, and addTimePeriodOption also needs limit
		// and defaultTime from createStoredProcedure.
		addTimePeriodOption();
		addIncludeExceptions();
		// The optional navigation element is turned into an object by instantiateNoArgClass, cast
		// to GraphPortletNavigation and, when not null, attached to this portlet.
		Element navigationElm = element.getChild("navigation");
		if (navigationElm != null) {
			GraphPortletNavigation nav = (GraphPortletNavigation) instantiateNoArgClass(navigationElm);
			if (nav != null) {
				nav.attach(this, navigationElm);
			}
		}
	}

	@Override
	public AsynchronousCall getGroupRefresh(final TabContext context,
			final GroupNode node, final Boolean isRecurseOn) {
		return getSeriesGraph(context, node, isRecurseOn);
	}

	/**
	 * Remembers the node for getNode and returns a call that has not started; the remote fetch
	 * happens only when execute runs.
	 */
	public AsynchronousCall getSeriesGraph(final TabContext context,
			final ManagedObject node, final Boolean isRecurseOn) {
		this.node = node;
		AsynchronousCall call = new AsynchronousCall() {

			@Override
			public Object execute() throws Exception {

				// The current combo and checkbox values are copied into storedProc just before the
				// fetch, so each refresh uses the latest choices.
				refreshParams();
				SecureProxy proxy = (SecureProxy) context.getRemoteObject(
						PortletBroker.class, SeriesGraphPortlet.this);

				proxy.setQueryId(getUniqueQueryId());

				PortletBroker broker = (PortletBroker) proxy;
				// Groups are queried with the recursion flag, while site ranges ignore it; any
				// other node type yields null.
				if (node instanceof GroupNode) {
					return broker.getSeriesDataSet(storedProc,
							((GroupNode) node).getGroup(), isRecurseOn,
							categories);
				} else if (node instanceof SiteRangeNode) {
					return broker.getSeriesDataSet(storedProc,
							((SiteRangeNode) node).getSiteRange(), categories);
				}
				return null;
			}

			@Override
			public void updateUI(Object result) {
				portlet.setLastUpdateTime(new Date());
				// A null result, as returned for an unsupported node type, marks the portlet
				// cancelled instead of loading data.
				if (result != null) {
					portlet.setCancelled(false);
					List<SeriesData> dataSet = (List<SeriesData>) result;
					loadDataSet(dataSet);
				} else {
					portlet.setCancelled(true);
				}
			}

			@Override
			public void onException(Throwable e) {
				context.showError(e);
			}
		};
		return call;
	}

	/**
	 * Builds a new dataset rather than clearing the old one, then swaps it into the plot. Rows are
	 * localized category names and columns are GMTTimestamps of each item's date, so two
	 * SeriesData items and three categories give two bars of three stacked segments. An empty list
	 * leaves no rows, and the plot shows its no-data message.
	 */
	private void loadDataSet(List<SeriesData> dataSet) {
		categoryDataset = new DefaultCategoryDataset();
		for (Iterator<SeriesData> i = dataSet.iterator(); i.hasNext();) {
			SeriesData data = i.next();
			for (Iterator<String> catIt = categories.iterator(); catIt
					.hasNext();) {
				String category = catIt.next();
				// getCategoryValue is cast to Number and getSeriesValue to Date. The value is
				// looked up by the untranslated category name but stored under its translation.
				categoryDataset.addValue((Number) data.getCategoryValue(category), I18n
						.getInstance().getI18n(category), new GMTTimestamp(
						((Date) data.getSeriesValue()).getTime()));
			}
		}
		chart.getCategoryPlot().setDataset(categoryDataset);
	}

	/**
	 * Fills the combo with 1 to limit. With limit 12 and defaultTime 3, the items are 1 to 12 and
	 * index 2, the value 3, is selected. Both strings must parse as integers, and defaultTime must
	 * lie between 1 and limit, or parseInt or setSelectedIndex throws.
	 */
	private void addTimePeriodOption() {
		for (int i = 0; i < Integer.parseInt(limit); i++) {
			combo.addItem(i + 1);
		}
		// The selection is made before the listener is added, so restoring the default neither
		// saves the configuration nor triggers a refresh.
		combo.setSelectedIndex(Integer.parseInt(defaultTime) - 1);
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConfiguration();
				refresh();
				callHelp();
			}
		});
		portlet.setTimePeriod(combo, createPeriodLabel());
	}

	private void callHelp() {
		String[] options = new String[] { "-eclipsehome", "d:\\myApp\\eclipse",
				"-port", "8081" };
	}

	/**
	 * Records the current period and checkbox state under this portlet's name, then stores the
	 * element in the context under its own key.
	 */
	private void saveConfiguration() {
		configElement.addPortletDefaultData(getName(), combo.getSelectedItem()
				.toString(), exceptionsCheck.isSelected());
		context.setConfigObject(configElement.getKey(), configElement);
	}

	/**
	 * Picks the period label from the first letter of timePeriodType: D for day, M for month, W
	 * for week.
	 */
	private JLabel createPeriodLabel() {
		JLabel timePeriodLabel = null;
		switch (timePeriodType.charAt(0)) {
		case 'D':
			timePeriodLabel = new JLabel(I18n.getInstance().format(
					"iss.summary.portlet.timePeriodDay", null));
			break;
		case 'M':
			timePeriodLabel = new JLabel(I18n.getInstance().format(
					"iss.summary.portlet.timePeriodMonth", null));
			break;
		case 'W':
			timePeriodLabel = new JLabel(I18n.getInstance().format(
					"iss.summary.portlet.timePeriodWeek", null));
			break;
		default:
			break;

		}
		Font plainFont = new Font(I18nCommon.ARIAL.getString(), Font.PLAIN, 11);
		if (plainFont != null)
			timePeriodLabel.setFont(plainFont);
		return timePeriodLabel;
	}

	/**
	 * Replaces the placeholder checkbox created in init with a labelled one; its listener, like
	 * the combo's, saves the configuration and then refreshes.
	 */
	public void addIncludeExceptions() {
		exceptionsCheck = new JCheckBox(I18n.getInstance().getI18n(
				"iss.summary.portlet.includeExceptions"));
		// keep the selection restored from the saved configuration
		exceptionsCheck.setSelected(isIncludeExceptions);
		exceptionsCheck.setToolTipText(
				I18n.getInstance().getI18n(
						"iss.summary.portlet.includeExceptions.graph.tooltip"));
		exceptionsCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveConfiguration();
				refresh();
			}
		});
		portlet.addIncludeExceptions(exceptionsCheck);
	}

	/**
	 * Reads proc, timePeriodType and limit from the data-access element and builds the stored
	 * procedure with its three initial arguments. getDefaultTime runs first because it fills
	 * defaultTime and may tick exceptionsCheck, and both are read below.
	 */
	private void createStoredProcedure() {
		Element dataAccessElem = element.getChild("data-access");
		String name = dataAccessElem.getAttributeValue("proc");
		this.defaultTime = getDefaultTime(dataAccessElem);
		this.timePeriodType = dataAccessElem.getAttributeValue("timePeriodType");
		this.limit = dataAccessElem.getAttributeValue("limit");
		storedProc = new PortletStoredProcedure(name);
		variableAdditionalArgs = new ArrayList();
		variableAdditionalArgs.add(TIMEPERIOD_INDEX, defaultTime);
		variableAdditionalArgs.add(TIMEPERIOD_TYPE_INDEX, timePeriodType);
		if (exceptionsCheck.isSelected()) {
			variableAdditionalArgs.add(INCLUDE_EXCEPTIONS_INDEX,
					Integer.valueOf(INCLUDE_EXCEPTIONS));
		} else {
			variableAdditionalArgs.add(INCLUDE_EXCEPTIONS_INDEX,
					Integer.valueOf(EXCLUDE_EXCEPTIONS));
		}
		storedProc.setVariableArgs(variableAdditionalArgs);

	}

	/**
	 * Overwrites the three arguments in place, so storedProc keeps the same list. For example,
	 * period 6 chosen with the checkbox ticked gives "6", the type letter and 0; the int constants
	 * are autoboxed here.
	 */
	public void refreshParams() {
		// Until the portlet panel exists the combo is not yet filled, so the configured default is
		// used instead.
		String actualTime = portlet != null ? combo.getSelectedItem()
				.toString() : defaultTime;
		variableAdditionalArgs.set(TIMEPERIOD_INDEX, actualTime);
		variableAdditionalArgs.set(TIMEPERIOD_TYPE_INDEX, timePeriodType);
		if (exceptionsCheck.isSelected()) {
			variableAdditionalArgs.set(INCLUDE_EXCEPTIONS_INDEX,
					INCLUDE_EXCEPTIONS);
		} else {
			variableAdditionalArgs.set(INCLUDE_EXCEPTIONS_INDEX,
					EXCLUDE_EXCEPTIONS);
		}
		storedProc.setVariableArgs(variableAdditionalArgs);
	}

	/**
	 * A saved configuration wins. Its period and exceptions choice are taken first, and the
	 * data-access default attribute is used only when no period was saved. It sets defaultTime and
	 * isIncludeExceptions as side effects and ticks exceptionsCheck when exceptions were saved as
	 * included.
	 */
	private String getDefaultTime(Element dataAccessElem) {

		if (configElement.getPortletDefaultData() != null) {
			defaultTime = configElement.getPortletDefaultData().getTimePeriod();
			isIncludeExceptions = configElement.getPortletDefaultData()
					.isIncludeExceptions();
		}
		if (defaultTime == null) {
			defaultTime = dataAccessElem.getAttributeValue("default");
		}
		if (isIncludeExceptions) {
			exceptionsCheck.setSelected(isIncludeExceptions);
		}
		return defaultTime;
	}

	@Override
	public AsynchronousCall getSiteRangeRefresh(TabContext context,
			SiteRangeNode node, Boolean isRecursionOn) {
		return getSeriesGraph(context, node, isRecursionOn);
	}

	@Override
	public AsynchronousCall getSiteRefresh(TabContext context, SiteNode node,
			Boolean isRecusionOn) {
		// Site nodes are charted through whatever node getSiteRootGroup returns for them, on the
		// same getSeriesGraph path.
		return getSeriesGraph(context, getSiteRootGroup(node), isRecusionOn);
	}

	public PortletPanel getView() {
		return portlet;
	}

	/**
	 * Clears by sending an empty list through the normal loading path.
	 */
	@Override
	public void clear() {
		loadDataSet(new ArrayList<SeriesData>());
	}

	public ChartPanel getChartPanel() {
		return chartPanel;
	}

	public JFreeChart getChart() {
		return chart;
	}

	public char getTimePeriodType() {
		return timePeriodType.charAt(0);
	}

	public JComboBox getComboBox() {
		return combo;
	}

	public boolean isExceptionsIncluded() {
		if (exceptionsCheck.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a cursor from the magnify.gif image with its hotspot 10 pixels right of and below the
	 * top-left corner.
	 */
	public Cursor getZoomInCursor() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image img = ImageManager.getInstance().getImage("magnify.gif")
				.getImage();
		Point p = new Point(10, 10);
		Cursor cur_cust = tk.createCustomCursor(img, p, "Cursor ID");
		return cur_cust;
	}

	public ManagedObject getNode() {
		return this.node;
	}
}
