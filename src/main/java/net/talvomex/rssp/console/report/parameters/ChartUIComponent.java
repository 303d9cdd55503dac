package net.talvomex.rssp.console.report.parameters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.entity.report.ChartType;

/**
 * 
 * Interface responsible for handling the UI aspect of a ChartType
 * object.
 */
public interface ChartUIComponent
{

	/**Method responsible for retrieving the list of allowable dimensions
	 * for this chart
	 */
	public List<String> getAllowedDimensions();

	/**Method responsible for generating a list containing all allowable subtypes for this
	 * chart.
	 * @param flipAxis Flag indicating whether or not the orientation is horizontal
	 * @param is3D Flag indicating whether or not the chart is 3D or 2D
	 */
	public List<ArrayList> getSubTypes(boolean flipAxis, boolean is3D);
	
	/**Method responsible for retrieving the list of styles for this chart.*/
	public List<ArrayList> getStyles();

	/**Method responsible for returning the type of chart this UI component represents*/
	public ChartType getChartType();
	
	/**Method responsible for loading the icon associated with this
	 * <b>ChartUIComponent</b> 
	 */
	public Icon getImage();
	
	/**Method responsible for retrieving the localized name for this UI component*/
	public String getI18nString();
}
