package net.talvomex.rssp.console.report.parameters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ChartType;

/**
 * Supplies the pie chart's name, icon, dimensions and its one sub-type for the chart parameter UI.
 */
public class PieChartUIComponent implements ChartUIComponent {

	public ChartType getChartType() {
		return new ChartType("Pie Chart");
	}

	public Icon getImage() {
		return ImageManager.getInstance().getIcon(ImageManager.PIE_CHART[0]);
	}

	public String getI18nString() {
		return ("net.talvomex.rssp.console.report.parameters.PieChartUIComponent.name");
	}

	/**
	 * A pie has no axes, so it is drawn flat or with depth only.
	 */
	public List<String> getAllowedDimensions() {
		final List<String> dimensions = new ArrayList<String>();
		dimensions.add("2D");
		dimensions.add("2D with depth");
		return dimensions;
	}

	/**
	 * One entry, whatever the orientation: name, icon key, tooltip i18n key.
	 */
	public List<ArrayList> getSubTypes(final boolean horizontal, final boolean is3D) {
		final List<ArrayList> subTypes = new ArrayList<ArrayList>();
		final ArrayList standardChart = new ArrayList();
		standardChart.add("Standard Pie Chart");
		standardChart.add(ImageManager.PIE_CHART[1]);
		standardChart.add("net.talvomex.rssp.console.report.parameters.PieChartUIComponent.StandardPieChartToolTip");
		subTypes.add(standardChart);
		return subTypes;
	}

	public List<ArrayList> getStyles() {
		return new ArrayList<ArrayList>();
	}
}
