/*
 * Describes the bar-chart family to the chart UI: its chart type, icon, name key, allowed
 * dimension names, and lists of sub-types and styles. Each sub-type or style entry is an untyped
 * three-item list: a display name, the first element of an ImageManager image array, and a tooltip
 * i18n key. getSubTypes chooses its entries from the 3D and horizontal flags.
 */
package net.talvomex.rssp.console.report.parameters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ChartType;

public class BarChartUIComponent implements ChartUIComponent {

	public ChartType getChartType() {
		return new ChartType("Bar Chart");
	}

	public Icon getImage() {
		return ImageManager.getInstance().getIcon(ImageManager.BAR_CHART[0]);
	}

	public String getI18nString() {
		// Returns the i18n key itself; callers translate it.
		return ("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.name");
	}

	/**
	 * Builds a new list on each call, in the fixed order 2D, 2D with depth, 3D.
	 */
	public List<String> getAllowedDimensions() {

		final List<String> dimensions = new ArrayList<String>();
		dimensions.add("2D");
		dimensions.add("2D with depth");
		dimensions.add("3D");

		return dimensions;

	}

	/**
	 * For example, is3D true gives only "Side By Side" with the vertical image, whatever
	 * horizontal is. is3D false with horizontal true gives side-by-side and stacked entries with
	 * horizontal images. Both flags false gives the same two entries with vertical images.
	 */
	public List<ArrayList> getSubTypes(final boolean horizontal, final boolean is3D) {

		final List<ArrayList> subTypes = new ArrayList<ArrayList>();

		// The 3D check comes first, so it overrides the horizontal flag.
		if (is3D) {
			final ArrayList sideBySideChart = new ArrayList();
			sideBySideChart.add("Side By Side");
			sideBySideChart.add(ImageManager.BAR_CHART_SIDEBYSIDE[0]);
			sideBySideChart.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.SideBySideChartToolTip");
			subTypes.add(sideBySideChart);
		}
		else if (horizontal) {
			final ArrayList sideBySideChart = new ArrayList();
			sideBySideChart.add("Side By Side");
			sideBySideChart.add(ImageManager.BAR_CHART_SIDEBYSIDE_HORIZONTAL[0]);
			sideBySideChart.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.SideBySideChartToolTip");
			subTypes.add(sideBySideChart);

			final ArrayList stackedChart = new ArrayList();
			stackedChart.add("Stacked");
			stackedChart.add(ImageManager.BAR_CHART_STACKED_HORIZONTAL[0]);
			stackedChart.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.StackedChartToolTip");
			subTypes.add(stackedChart);
		}
		else {
			final ArrayList sideBySideChart = new ArrayList();
			sideBySideChart.add("Side By Side");
			sideBySideChart.add(ImageManager.BAR_CHART_SIDEBYSIDE[0]);
			sideBySideChart.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.SideBySideChartToolTip");
			subTypes.add(sideBySideChart);
			final ArrayList stackedChart = new ArrayList();
			stackedChart.add("Stacked");
			stackedChart.add(ImageManager.BAR_CHART_STACKED[0]);
			stackedChart.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.StackedChartToolTip");
			subTypes.add(stackedChart);
		}
		return subTypes;
	}

	/**
	 * Returns four style entries in a fixed order: bar, tube, cone, pyramid.
	 */
	public List<ArrayList> getStyles() {
		final List<ArrayList> styles = new ArrayList<ArrayList>();
		final ArrayList barStyle = new ArrayList();
		barStyle.add("Bar Chart");
		barStyle.add(ImageManager.BAR_CHART[0]);
		barStyle.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.BarChartToolTip");
		styles.add(barStyle);

		final ArrayList tubeStyle = new ArrayList();
		tubeStyle.add("Tube Chart");
		tubeStyle.add(ImageManager.TUBE_CHART[0]);
		tubeStyle.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.TubeChartToolTip");
		styles.add(tubeStyle);

		final ArrayList coneStyle = new ArrayList();
		coneStyle.add("Cone Chart");
		coneStyle.add(ImageManager.CONE_CHART[0]);
		coneStyle.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.ConeChartToolTip");
		styles.add(coneStyle);

		final ArrayList pyramidStyle = new ArrayList();
		pyramidStyle.add("Pyramid Chart");
		pyramidStyle.add(ImageManager.PYRAMID_CHART[0]);
		pyramidStyle.add("net.talvomex.rssp.console.report.parameters.BarChartUIComponent.PyramidChartToolTip");
		styles.add(pyramidStyle);

		return styles;
	}
}
