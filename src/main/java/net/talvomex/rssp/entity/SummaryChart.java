/*
 * Carries a rendered chart image together with the JFreeChart ChartRenderingInfo describing its
 * layout, both fixed at construction with no setters.
 */
package net.talvomex.rssp.entity;

import java.awt.Image;

import org.jfree.chart.ChartRenderingInfo;

public class SummaryChart {
			
	private Image image; 
	private ChartRenderingInfo chartRenderingInfo; 
	
	public SummaryChart (Image image, ChartRenderingInfo chartRenderingInfo) {
		this.image = image; 
		this.chartRenderingInfo = chartRenderingInfo; 
	}

	public Image getImage() {
		return image;
	}

	public ChartRenderingInfo getChartRenderingInfo() {
		return chartRenderingInfo;
	}
}
