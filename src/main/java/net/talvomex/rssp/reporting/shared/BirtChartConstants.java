/*
 * Holds the string keys that name chart types, chart subtypes, dimensions, legend positions and
 * coloring modes, together with a default palette of seven three-value colors.
 */
package net.talvomex.rssp.reporting.shared;

public class BirtChartConstants {
	//Chart Types
	public static final String  BAR_CHART_KEY = "Bar Chart";
	public static final String  LINE_CHART_KEY = "Line Chart";
	public static final String  COMBINATION_CHART_KEY = "Combination Chart";
	public static final String  PIE_CHART_KEY = "Pie Chart";
	public static final String  TUBE_CHART_KEY = "Tube Chart";
	public static final String  CONE_CHART_KEY = "Cone Chart";
	public static final String  PYRAMID_CHART_KEY = "Pyramid Chart";
	/**
	 * Shares the text "None" with CHART_SUBTYPE_NONE_KEY, so a bare string match cannot tell a
	 * chart-type key from a subtype key.
	 */
	public static final String  NO_CHART_KEY = "None";

	//Chart Subtypes
	public static final String  CHART_SUBTYPE_STACKED_KEY          = "Stacked";
	public static final String  CHART_SUBTYPE_OVERLAY_KEY          = "Overlay";
	public static final String  CHART_SUBTYPE_SIDE_BY_SIDE_KEY     = "Side By Side";
	public static final String  CHART_SUBTYPE_NONE_KEY             = "None";
	public static final String  CHART_SUBTYPE_STANDARD_PIE_KEY     = "Standard Pie Chart";

	public static final String  CHART_DIMENSION_2D_KEY = "2D";
	public static final String  CHART_DIMENSION_2D_WITH_DEPTH_KEY = "2D with depth";
	public static final String  CHART_DIMENSION_3D_KEY = "3D";

	public static final String  LEGEND_POSITION_ABOVE          = "Above";
	public static final String  LEGEND_POSITION_BELOW          = "Below";
	public static final String  LEGEND_POSITION_RIGHT          = "Right";
	public static final String  LEGEND_POSITION_LEFT           = "Left";
	public static final String  LEGEND_POSITION_INSIDE         = "Inside";

	public static final String  COLOR_BY_CATEGORY              = "Color By Category";
	public static final String  COLOR_BY_SERIES                = "Color By Series";

	/**
	 * Each color is three values in the 0–255 range, one per color channel.
	 */
	public static final int [] color1 = {157, 0, 0};
	public static final int [] color2 = {255, 221, 0};
	public static final int [] color3 = {109, 168, 0};
	public static final int [] color4 = {0, 0, 200};
	public static final int [] color5 = {90, 157, 255};
	public static final int [] color6 = {102, 50, 102};
	public static final int [] color7 = {80, 100, 60};
	/**
	 * Holds the color arrays themselves in order, not copies, so palette entry 0 is the same array
	 * object as color1.
	 */
	public static final int [] [] DEFAULT_PALETTE = {color1,color2,color3,color4,color5,color6,color7};


}
