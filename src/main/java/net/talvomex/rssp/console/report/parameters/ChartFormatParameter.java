/*
 * A form panel for chart display options: the chart and axis titles, legend visibility and
 * position, whether colors go by category or by series, and the maximum number of x-axis data
 * points. The settings constructor first builds all widgets through the no-argument constructor,
 * then copies the saved values into them. Callers read the results back through the getters. The
 * panel listens to the legend checkbox and enables the position combo only while the legend is
 * visible.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SortedComboBoxModel;
import net.talvomex.rssp.entity.report.ChartLegend;
import net.talvomex.rssp.entity.report.ChartSeriesData;
import net.talvomex.rssp.entity.report.ChartSettings;

/**
 * Set options that determine how the Chart will be displayed. The User can set the chart title, the xaxis title,
 * the yaxis title, the Legend visibility and position, whether colors go by category or by series, and the
 * Max number of rows for the Chart data.
 */
public class ChartFormatParameter extends JPanel implements ActionListener {
	JTextField chartTitle = new JTextField();
	JTextField xaxisTitle = new JTextField();
	JTextField yaxisTitle = new JTextField();
	JCheckBox legendVisible = new JCheckBox();
	/**
	 * Holds position strings through a SortedComboBoxModel, which is filled in initGui.
	 */
	JComboBox legendPosition;

	ButtonGroup chartColorByGroup;
	JRadioButton colorByCategoryBtn;
	JRadioButton colorBySeriesBtn;

	JSpinner maxRows;
	/**
	 * Upper bound of the max-rows spinner; its lower bound is 1.
	 */
	protected static final int MAX_DISTINCT_X_ROWS = 1000;

	public ChartFormatParameter() {
		this.initGui();
	}

	public ChartFormatParameter(final ChartSettings settings) {
		// this() must run first, so that every widget exists before the values are copied in.
		this();
		if (settings != null) {
			this.chartTitle.setText(settings.getTitle());
			this.xaxisTitle.setText(settings.getXAxisColumn() == null ? "" : settings.getXAxisColumn().getTitle());
			// The y-axis title is taken from the first y-axis column only.
			this.yaxisTitle.setText(settings.getYAxisColumns() == null ? "" : settings.getYAxisColumns().get(0).getTitle());
			this.legendVisible.setSelected(settings.getLegend() == null ? false : settings.getLegend().getVisible());
			this.legendPosition.setSelectedItem(settings.getLegend() == null ? Boolean.valueOf(false) : settings.getLegend().getPosition());
			// Programmatic setSelected fires no ActionEvent, so the combo's enabled state is
			// synced here by hand.
			this.legendPosition.setEnabled(this.legendVisible.isSelected());
			// Any value other than exactly "Color By Category", including null, selects color by
			// series.
			if (settings.getColorByType() != null && settings.getColorByType().equals("Color By Category"))
				this.colorByCategoryBtn.setSelected(true);
			else
				this.colorBySeriesBtn.setSelected(true);
			// Without an x-axis column, the spinner falls back to 20, the same as its initial
			// value.
			this.maxRows.setValue(settings.getXAxisColumn() == null ? 20 : settings.getXAxisColumn().getMax());
		}
	}

	public void actionPerformed(final ActionEvent e) {
		// The checkbox is the only component this panel listens to; the instanceof test ignores
		// any other source.
		if (e.getSource() instanceof JCheckBox) {
			if (this.legendVisible.isSelected()) {
				this.legendPosition.setEnabled(true);
			}
			else {
				this.legendPosition.setEnabled(false);
			}
		}
	}

	protected void initGui() {
		// Columns are gap, label, gap, filling field, gap, so widgets sit in columns 1 and 3. Rows
		// 1, 3 and 5 hold the title fields, and rows 7, 9 and 11 hold the sub-panels, which span
		// columns 1 to 3.
		final double[][] sizes = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
								{ 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 20,
												TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 5 } };
		this.setLayout(new TableLayout(sizes));

		this.legendVisible = new JCheckBox(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.legendVisibleLabel"), false);
		final JLabel chartTitleLabel = new JLabel(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.chartTitleLabel"));
		final JLabel xaxisTitleLabel = new JLabel(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.xaxisTitleLabel"));
		final JLabel yaxisTitleLabel = new JLabel(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.yaxisTitleLabel"));
		final JLabel legendPositionLabel = new JLabel(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.legendPositionLabel"));
		final JLabel maxRowsLabel = new JLabel(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.maxRows"));

		// Spinner for the maxRows input. -- MaxRows is for data points on the X axis,
		// there may be multiple series on the Y axis.
		this.maxRows = new JSpinner(new SpinnerNumberModel(20, 1, ChartFormatParameter.MAX_DISTINCT_X_ROWS, 1));
		this.maxRows.setFont(maxRowsLabel.getFont());

		final double[][] mSizes = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
						{ 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5 } };
		final JPanel maxRowPanel = new JPanel(new TableLayout(mSizes));
		maxRowPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.xDataConfigurationLabel")));
		maxRowPanel.add(maxRowsLabel, "1,1");
		maxRowPanel.add(this.maxRows, "3,1");
		// The note spans columns 1 to 3 of row 3, under the label and spinner.
		maxRowPanel.add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.ChartFormatParameter.maxRowsNote")), "1,3,3,3");

		final SortedComboBoxModel model = new SortedComboBoxModel();
		this.legendPosition = new JComboBox(model);

		final double[][] lSizes = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
						{ 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5 } };
		final JPanel legendPanel = new JPanel(new TableLayout(lSizes));
		legendPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.legendConfigurationLabel")));
		legendPanel.add(this.legendVisible, "1, 1, 3, 1");
		legendPanel.add(legendPositionLabel, "1,3");
		legendPanel.add(this.legendPosition, "3,3");

		this.legendVisible.addActionListener(this);
		// The checkbox was created unchecked, so the combo starts disabled.
		this.legendPosition.setEnabled(this.legendVisible.isSelected());

		model.addElement("Above");
		model.addElement("Below");
		model.addElement("Inside");
		model.addElement("Left");
		model.addElement("Right");
		// Defaults to "Right" when no settings override it.
		model.setSelectedItem("Right");
		this.add(chartTitleLabel, "1, 1");
		this.add(this.chartTitle, "3, 1");
		this.add(xaxisTitleLabel, "1, 3");
		this.add(this.xaxisTitle, "3, 3");
		this.add(yaxisTitleLabel, "1, 5");
		this.add(this.yaxisTitle, "3, 5");

		this.add(legendPanel, "1, 7, 3, 7");
		this.add(this.createColorConfigurationPanel(), "1,9,3,9");
		this.add(maxRowPanel, "1, 11, 3, 11");
	}

	/**
	 * @return a JPanel of widgets to let the User choose between "color by category" and "color by series".
	 */
	private JPanel createColorConfigurationPanel() {
		final JPanel colorPanel = new JPanel();
		final double[][] sizes = { { 5.0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }, { 15, TableLayout.PREFERRED, 5 } };
		colorPanel.setLayout(new TableLayout(sizes));

		this.colorByCategoryBtn = new JRadioButton(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.colorByCategoryLabel"));
		// The action commands are the strings getColorByType returns, and the settings constructor
		// compares against "Color By Category".
		this.colorByCategoryBtn.setActionCommand("Color By Category");

		this.colorBySeriesBtn = new JRadioButton(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.colorBySeriesLabel"));
		this.colorBySeriesBtn.setActionCommand("Color By Series");

		this.chartColorByGroup = new ButtonGroup();
		this.chartColorByGroup.add(this.colorByCategoryBtn);
		this.chartColorByGroup.add(this.colorBySeriesBtn);

		// Selecting a button here makes sure the group always has a selection, so getColorByType
		// has one to read.
		this.colorByCategoryBtn.setSelected(true);

		colorPanel.add(this.colorByCategoryBtn, "1,1");
		colorPanel.add(this.colorBySeriesBtn, "3,1");

		colorPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartFormatParameter.seriesConfigurationLabel")));

		return colorPanel;
	}

	public String getTitle() {
		return I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.ChartFormatParameter.title");
	}

	/**
	 * Always accepts the input; no field is checked.
	 */
	public boolean verify() {
		return true;
	}

	public ChartLegend getChartLegend() {
		// The position is returned even when the legend is hidden.
		return new ChartLegend(this.legendVisible.isSelected(), (String)this.legendPosition.getSelectedItem());
	}

	public String getxaxisTitle() {
		return this.xaxisTitle.getText();
	}

	public String getyaxisTitle() {
		return this.yaxisTitle.getText();
	}

	public String getChartTitle() {
		return this.chartTitle.getText();
	}

	public int getMaxRows() {
		// The spinner model was built with int arguments, so its value is an Integer.
		return ((Integer) this.maxRows.getValue()).intValue();
	}

	public String getColorByType() {
		return this.chartColorByGroup.getSelection().getActionCommand();
	}
}
