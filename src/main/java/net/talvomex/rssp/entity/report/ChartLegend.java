package net.talvomex.rssp.entity.report;

import java.io.Serializable;

/**
 * Whether the legend of a report chart is shown, and where.
 */
public class ChartLegend implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean visible;
	private final String position;

	public ChartLegend(boolean visible, String position) {
		this.visible = visible;
		this.position = position;
	}

	public boolean getVisible() {
		return visible;
	}

	public String getPosition() {
		return position;
	}
}
