/*
 * A Swing panel for picking the chart's x-axis column from the non-numeric columns and its y-axis
 * series from the numeric ones, plus a grouping checkbox. Columns come from the persistence view's
 * columns together with its displayable AVP columns, and isNumericColumn sends each one to either
 * the x combo box or the y chooser. The constructor builds the widgets and layout, then restores
 * saved selections. refresh rebuilds both lists for a new view while keeping the selections that
 * still exist. verify checks that columns are available, selected and still present, and the
 * getters wrap the current selections in new ChartSeriesData objects.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.talvomex.gui.OrderedSelectionChooser;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.report.ChartSeriesData;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.CollectionUtil;

public class ChartSeriesParameter extends JPanel {
	private JComboBox xAxisColumn;
	private JCheckBox enableGroupingBox;
	private OrderedSelectionChooser chooser;
	/**
	 * This is the current view. refresh replaces it, and verify and getColumns read it, so checks
	 * always run against the latest view.
	 */
	private PersistenceView persistenceView;

	public ChartSeriesParameter(PersistenceView persistenceView,
			ChartSettings chartSettings) {
		this.persistenceView = persistenceView;
		xAxisColumn = new JComboBox();
		enableGroupingBox = new JCheckBox(
				I18n
						.getInstance()
						.getI18n(
								"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.enableGroupingLabel"));
		chooser = new OrderedSelectionChooser();
		chooser
				.setSelectedItemsTitle(I18n
						.getInstance()
						.getI18n(
								"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.selectedColumnsLabel"));
		chooser
				.setAvailableItemsTitle(I18n
						.getInstance()
						.getI18n(
								"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.availableColumnsLabel"));
		chooser.setBorder(new ShadowBorder());
		// Grouping defaults to on and is overwritten only when saved settings with both axes are
		// restored.
		enableGroupingBox.setSelected(true);
		initGui();
		loadAxisSelections(chartSettings);
	}

	private void loadAxisSelections(ChartSettings chartSettings) {
		Collection availableYColumns = new ArrayList();

		List<ObservanceColumn> xAxisColumnList = getColumns(persistenceView);
		// Each column lands in exactly one place: numeric columns become y candidates, and all
		// others become x-axis choices.
		for (ObservanceColumn column : xAxisColumnList) {
			if (this.isNumericColumn(column)) {
				availableYColumns.add(column);
			} else {
				xAxisColumn.addItem(column);
			}
		}

		// Saved selections are restored only when both the x column and the y list exist.
		// Otherwise the chooser starts with nothing selected.
		if (chartSettings != null && chartSettings.getXAxisColumn() != null
				&& chartSettings.getYAxisColumns() != null) {
			ChartSeriesData xAxisSeries = chartSettings.getXAxisColumn();
			// Saved series are matched by column identifier through getAllColumnsMap, the view's
			// full map, not the filtered list used to fill the widgets.
			ObservanceColumn xAxisObsColumn = persistenceView
					.getAllColumnsMap().get(xAxisSeries.getColumnIdentifier());
			xAxisColumn.setSelectedItem(xAxisObsColumn);

			List<ChartSeriesData> yAxisSeries = chartSettings
					.getYAxisColumns();
			Collection selectedYCols = new ArrayList();
			for (ChartSeriesData yseries : yAxisSeries) {
				ObservanceColumn yaxisObsColumn = persistenceView
						.getAllColumnsMap().get(yseries.getColumnIdentifier());
				selectedYCols.add(yaxisObsColumn);
			}
			chooser.setItems(availableYColumns, selectedYCols,
					Collections.EMPTY_LIST);
			enableGroupingBox.setSelected(chartSettings.isGroupingEnabled());
		} else {
			chooser.setItems(availableYColumns, Collections.EMPTY_LIST,
					Collections.EMPTY_LIST);
		}
	}

	protected void initGui() {
		double sizes[][] = { { 15, TableLayoutConstants.PREFERRED, 15 },
				{ 15, TableLayoutConstants.PREFERRED, 5,
						TableLayoutConstants.PREFERRED, 5,
						TableLayoutConstants.FILL, 5 } };
		this.setLayout(new TableLayout(sizes));
		// The selection panel spans rows 1 to 3 of column 1 in a grid with a 15-pixel outer
		// margin.
		add(createSeriesSelectionPanel(), "1,1,1,3");
	}

	private JPanel createSeriesSelectionPanel() {
		JPanel panel = new JPanel();
		// Rows: x label at 1, combo box and checkbox at 3, y label at 5, chooser at 7. Columns 1
		// and 3 hold the controls, and column 5 fills the remaining width.
		double sizes[][] = { { 15, TableLayoutConstants.PREFERRED, 5,
				TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL,
				5 },
				{ 15, TableLayoutConstants.PREFERRED, 5,
						TableLayoutConstants.PREFERRED, 20,
						TableLayoutConstants.PREFERRED, 5,
						TableLayoutConstants.PREFERRED,
						TableLayoutConstants.FILL } };
		panel.setLayout(new TableLayout(sizes));

		panel
				.add(
						new JLabel(
								I18n
										.getInstance()
										.getI18n(
												"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.xAxisSeriesLabel")),
						"1,1");
		panel.add(xAxisColumn, "1,3");
		panel.add(enableGroupingBox, "3,3");
		panel
				.add(
						new JLabel(
								I18n
										.getInstance()
										.getI18n(
												"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.yAxisSeriesLabel")),
						"1,5");
		panel.add(chooser, "1,7");

		return panel;
	}

	public String getTitle() {
		return I18n
				.getInstance()
				.getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.selectSeries");
	}

	public boolean getEnableGroupingSelection() {
		return enableGroupingBox.isSelected();
	}

	/**
	 * Each call wraps the current combo selection in a new ChartSeriesData. When nothing is
	 * selected, null is passed to the constructor.
	 */
	public ChartSeriesData getXSeriesData() {
		return new ChartSeriesData((ObservanceColumn) xAxisColumn
				.getSelectedItem());
	}

	/**
	 * The series follow the order the chooser reports its selected values, so the first one is the
	 * series that saveSelections titles.
	 */
	public List<ChartSeriesData> getYSeriesData() {
		List<ChartSeriesData> ySeriesColumns = new ArrayList<ChartSeriesData>();
		Iterator iter = chooser.selectedValues();

		while (iter.hasNext()) {
			ySeriesColumns.add(new ChartSeriesData(
					(ObservanceColumn) iter.next()));
		}

		return ySeriesColumns;
	}

	private List<ObservanceColumn> getNumericColumns(
			List<ObservanceColumn> columnList) {
		List<ObservanceColumn> numericColumns = new ArrayList<ObservanceColumn>();

		for (ObservanceColumn column : columnList) {
			if (isNumericColumn(column)) {
				numericColumns.add(column);
			}
		}

		return numericColumns;
	}

	/**
	 * A column counts as numeric when its filter category code equals Decimal's or Numeric's, or
	 * its filter column name starts with COUNT or SUM. For example, a column named "SUM_TOTAL"
	 * qualifies whatever its category.
	 */
	private boolean isNumericColumn(ObservanceColumn column) {
		return column.getFilterCategory().getCategory() == FilterCategory.Decimal.getCategory()
				|| column.getFilterCategory().getCategory() == FilterCategory.Numeric.getCategory()
				// aggregate columns (COUNT/SUM) count as numeric
				|| (column.getFilterColumnName() != null && (column.getFilterColumnName().startsWith("COUNT")
				|| column.getFilterColumnName().startsWith("SUM")));
	}

	/**
	 * Three checks run in order, and each shows an error dialog and returns false at the first
	 * failure: the view has no numeric columns, x or y is not selected, or a selection is no
	 * longer in the current view.
	 */
	public boolean verify() {
		if (getNumericColumns(getColumns(persistenceView)).size() == 0) {
			String message = I18n
					.getInstance()
					.getI18n(
							"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.noYColumnAvailable");
			JOptionPane.showMessageDialog(SwingUtilities
					.windowForComponent(this), message, I18nCommon.ERROR
					.getString(), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (xAxisColumn.getSelectedItem() == null
				|| chooser.selectedValuesCount() == 0) {
			String message = I18n
					.getInstance()
					.getI18n(
							"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.noYColumnSelected");
			JOptionPane.showMessageDialog(SwingUtilities
					.windowForComponent(this), message, I18nCommon.ERROR
					.getString(), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			// This catches an x selection that refers to a column the current view no longer
			// contains.
			if (!getColumns(persistenceView).contains(
					(ObservanceColumn) xAxisColumn.getSelectedItem())) {
				String message = I18n
						.getInstance()
						.getI18n(
								"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.persistenceViewChange");
				JOptionPane.showMessageDialog(SwingUtilities
						.windowForComponent(this), message, I18nCommon.ERROR
						.getString(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The view's column list is rebuilt for each selected y column while checking
			// membership.
			Iterator iter = chooser.selectedValues();
			while (iter.hasNext()) {
				if (!getColumns(persistenceView).contains(
						(ObservanceColumn) iter.next())) {
					String message = I18n
							.getInstance()
							.getI18n(
									"net.talvomex.rssp.console.report.parameters.ChartSeriesParameter.persistenceViewChange");
					JOptionPane.showMessageDialog(SwingUtilities
							.windowForComponent(this), message, I18nCommon.ERROR
							.getString(), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	protected void refresh(PersistenceView view) {
		persistenceView = view;
		// Both selections are captured before removeAllItems clears the combo box and its
		// selection.
		ObservanceColumn currentXSelection = (ObservanceColumn) xAxisColumn
				.getSelectedItem();
		List<ObservanceColumn> currentYSelections = new ArrayList<ObservanceColumn>();
		Iterator iter = chooser.selectedValues();
		while (iter.hasNext()) {
			ObservanceColumn column = (ObservanceColumn) iter.next();
			// Y selections whose column is missing from the new view are dropped silently, not
			// reported.
			if (getColumns(persistenceView).contains(column)) {
				currentYSelections.add(column);
			}
		}

		xAxisColumn.removeAllItems();
		Collection availableYColumns = new ArrayList();

		for (ObservanceColumn column : getColumns(persistenceView)) {
			if (this.isNumericColumn(column)) {
				availableYColumns.add(column);
			} else {
				xAxisColumn.addItem(column);
			}
		}
		// The previous x choice is restored if possible. If setting it throws, the first entry is
		// selected instead.
		try {
			xAxisColumn.setSelectedItem(currentXSelection);
		} catch (Exception e) {
			xAxisColumn.setSelectedIndex(0);
		}
		chooser.setItems(availableYColumns, currentYSelections,
				Collections.EMPTY_LIST);
	}

	/**
	 * The chartable columns are the view's regular columns combined, through CollectionUtil.union,
	 * with its AVP columns marked displayable. Every list, check and refresh in this class uses
	 * this result.
	 */
	private List<ObservanceColumn> getColumns(PersistenceView view) {
		List<ObservanceColumn> displayableAVPColumns = new ArrayList();
		List<ObservanceColumn> avpColumns = view.getAVPColumns();
		for (ObservanceColumn avpColumn : avpColumns) {
			if (avpColumn.isDisplayable()) {
				displayableAVPColumns.add(avpColumn);
			}
		}
		return (List<ObservanceColumn>) CollectionUtil.union(view.getColumns(),
				displayableAVPColumns);
	}
}
