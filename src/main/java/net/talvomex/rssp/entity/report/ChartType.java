package net.talvomex.rssp.entity.report;

import java.io.Serializable;

/**
 * The kind of chart drawn for a report ("Bar Chart", "Line Chart", "Pie Chart"...) with its
 * sub type, dimension ("2D", "2D with depth", "3D"), riser style and orientation.
 */
public class ChartType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String chartType;
	private String subType;
	private String dimension;
	private String style;
	private boolean horizontal;

	public ChartType(String chartType) {
		this.chartType = chartType;
	}

	public String getChartType() {
		return chartType;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}
}
