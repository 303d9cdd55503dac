/*
 * Builds BIRT chart models from a ChartSettings description, producing bar, line or pie charts.
 * createChart picks a builder from the chart type string, and each builder creates an empty chart
 * and applies shared settings through setGeneralConfigurationProperties: type, dimension,
 * background, bounds, title and legend. The builder then attaches a category series on the base
 * side and value series bound to row["computedColumnName"] expressions; the bar and line builders
 * add one value series per y column. Axis charts also get axis typing and titles, and "3D" axis
 * charts get an extra z axis and a rotation as a final step. All methods are static and share no
 * state; each works only on the chart it creates or receives.
 */
package net.talvomex.rssp.reporting;

import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.report.ChartLegend;
import net.talvomex.rssp.entity.report.ChartSeriesData;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.utils.StringUtil;

import org.eclipse.birt.chart.internal.log.DefaultLoggerImpl;
import org.eclipse.birt.chart.log.ILogger;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.attribute.Anchor;
import org.eclipse.birt.chart.model.attribute.Angle3D;
import org.eclipse.birt.chart.model.attribute.AxisType;
import org.eclipse.birt.chart.model.attribute.ChartDimension;
import org.eclipse.birt.chart.model.attribute.DataType;
import org.eclipse.birt.chart.model.attribute.IntersectionType;
import org.eclipse.birt.chart.model.attribute.LegendItemType;
import org.eclipse.birt.chart.model.attribute.LineStyle;
import org.eclipse.birt.chart.model.attribute.Marker;
import org.eclipse.birt.chart.model.attribute.MarkerType;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.attribute.Position;
import org.eclipse.birt.chart.model.attribute.RiserType;
import org.eclipse.birt.chart.model.attribute.SortOption;
import org.eclipse.birt.chart.model.attribute.TickStyle;
import org.eclipse.birt.chart.model.attribute.impl.Angle3DImpl;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.JavaDateFormatSpecifierImpl;
import org.eclipse.birt.chart.model.attribute.impl.Rotation3DImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.AxisImpl;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.Query;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.QueryImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.model.impl.ChartWithoutAxesImpl;
import org.eclipse.birt.chart.model.layout.Legend;
import org.eclipse.birt.chart.model.layout.Plot;
import org.eclipse.birt.chart.model.type.BarSeries;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.eclipse.birt.chart.model.type.PieSeries;
import org.eclipse.birt.chart.model.type.impl.BarSeriesImpl;
import org.eclipse.birt.chart.model.type.impl.LineSeriesImpl;
import org.eclipse.birt.chart.model.type.impl.PieSeriesImpl;
import org.eclipse.birt.report.model.api.activity.SemanticException;

public class BirtChartFactory {

    /**
     * Pixel size of the outer block given to every chart: 700 wide and 380 high, placed at origin
     * 0,0.
     */
    public static final int CHART_BOUNDS_X = 700;
    public static final int CHART_BOUNDS_Y = 380;

    /**
     * Used to generate an instance of org.eclipse.birt.chart.model.Chart
     */
    public static Chart createChart(ChartSettings settings)
            throws SemanticException {

        // Matching is exact and case-sensitive on the type string. The four riser-style names all
        // go to the bar builder, and any other string falls through to the bar builder at the end.
        if (settings.getChartType().getChartType().equals("Bar Chart") ||
                settings.getChartType().getChartType().equals("Tube Chart") ||
                settings.getChartType().getChartType().equals("Pyramid Chart") ||
                settings.getChartType().getChartType().equals("Cone Chart")) {

            return BirtChartFactory.createBarChart(settings);
        }
        else if (settings.getChartType().getChartType().equals("Line Chart")) {

            return BirtChartFactory.createLineChart(settings);

        }else if(settings.getChartType().getChartType().equals("Pie Chart")){

            return BirtChartFactory.createPieChart(settings);
        }

        return BirtChartFactory.createBarChart(settings);

    }



    /**
     * Mutates the given chart and returns that same instance. Methods are called on the dimension,
     * color-by type, legend and legend position, so the settings must supply each of them. Type
     * and subtype are copied verbatim.
     */
    public static Chart setGeneralConfigurationProperties(Chart newChart, ChartSettings settings){

        //set chart type and subtype
        newChart.setType(settings.getChartType().getChartType());
        newChart.setSubType(settings.getChartType().getSubType());

        //dimension
        if (settings.getChartType().getDimension().equals("3D")) {

            newChart.setDimension(ChartDimension.THREE_DIMENSIONAL_LITERAL);

        } else if (settings.getChartType().getDimension().equals("2D with depth")) {

            newChart.setDimension(ChartDimension.TWO_DIMENSIONAL_WITH_DEPTH_LITERAL);

        } else {
            newChart.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
        }

        //set background
        newChart.getBlock().setBackground(ColorDefinitionImpl.WHITE());
        newChart.getBlock().setBounds(BoundsImpl.create(0, 0, CHART_BOUNDS_X, CHART_BOUNDS_Y));

        // The plot area gets its own white background, separate from the white outer block set
        // above.
        Plot plot = newChart.getPlot();
        plot.setBackground(ColorDefinitionImpl.create(255, 255, 255));

        //set title
        newChart.getTitle().getLabel().getCaption().setValue(settings.getTitle());

        //set legend
        ChartLegend legend = settings.getChartLegend();
        Legend lg = newChart.getLegend();
        lg.setVisible(legend.getVisible());

        //set legend items by series if the chart type is bar or line
        if (settings.getChartType().getChartType().equals("Pie Chart") ||
                settings.getColorByType().equals("Color By Category")) {
            lg.setItemType(LegendItemType.CATEGORIES_LITERAL);
        } else {
            lg.setItemType(LegendItemType.SERIES_LITERAL);
        }

        // Font, outline, anchor, position, spacing and wrapping are set only for a visible legend;
        // a hidden legend keeps the library defaults for these.
        if (legend.getVisible()) {
            lg.getText().getFont().setSize(8);
            lg.getOutline().setStyle(LineStyle.SOLID_LITERAL);
            lg.setAnchor(Anchor.NORTH_EAST_LITERAL);

            String position = legend.getPosition();

            // Unrecognized position names resolve to below, so a null-safe default is not needed
            // here as long as the position string itself is non-null.
            lg.setPosition(BirtChartFactory.getPositionLiteral(position));

            lg.getOutline().setVisible(false);

            // The check uses the resolved literal, not the raw string. For example, "Top" resolves
            // to below and therefore also gets horizontal orientation.
            if (lg.getPosition().equals(Position.BELOW_LITERAL) ||
                    lg.getPosition().equals(Position.ABOVE_LITERAL)) {

                lg.setOrientation(Orientation.HORIZONTAL_LITERAL);
                lg.setVerticalSpacing(20);
                lg.setHorizontalSpacing(20);
            } else {
                lg.setOrientation(Orientation.VERTICAL_LITERAL);
                lg.setHorizontalSpacing(20);
                lg.setVerticalSpacing(20);
            }

            lg.setWrappingSize(400);
        }



        return newChart;
    }

    /**
     * Maps position names to BIRT literals by exact, case-sensitive match; for example, "above" in
     * lowercase does not match and falls back to below.
     */
    private static Position getPositionLiteral(String position){

        if (position.equals("Above")) {
            return Position.ABOVE_LITERAL;
        } else if (position.equals("Below")) {
            return Position.BELOW_LITERAL;
        } else if (position.equals("Inside")) {
            return  Position.INSIDE_LITERAL;
        } else if (position.equals("Left")) {
            return Position.LEFT_LITERAL;
        } else if (position.equals("Right")) {
            return Position.RIGHT_LITERAL;
        }
        else{
            return Position.BELOW_LITERAL;
        }
    }



    /**
     * Uses the series' own title when it is non-empty and otherwise uses the column's I18n name.
     * This gives every axis a caption even when no title was entered.
     */
    private static void setTitle(ChartSeriesData series, Axis axis){

        if (StringUtil.isNullOrEmpty(series.getTitle())) {
            axis.getTitle().getCaption().setValue(series.getColumn().getI18nName());
        } else {
            axis.getTitle().getCaption().setValue(series.getTitle());
        }
    }

    /**
     * Must run after the primary base axis exists, which is why both axis builders call it last.
     * It hangs a text-type ancillary axis with an empty series definition under the first base
     * axis. It then tilts the view with a single rotation angle triple of -10, 25 and 0.
     */
    private static void set3DConfiguration(ChartWithAxes chart){

        Axis zAxis = AxisImpl.create(Axis.ANCILLARY_BASE);
        zAxis.setType(AxisType.TEXT_LITERAL);
        zAxis.setLabelPosition(Position.BELOW_LITERAL);
        zAxis.setTitlePosition(Position.LEFT_LITERAL);

        zAxis.getMajorGrid().setTickStyle(TickStyle.BELOW_LITERAL);
        zAxis.setOrientation(Orientation.HORIZONTAL_LITERAL);

        // Add the Z-Axis to the base axes
        chart.getPrimaryBaseAxes()[0].getAncillaryAxes().add(zAxis);

        SeriesDefinition sdZ = SeriesDefinitionImpl.create();
        zAxis.getSeriesDefinitions().add(sdZ);

        chart.setRotation(Rotation3DImpl
                .create(new Angle3D[]{Angle3DImpl.create(-10, 25, 0)}));
    }

    /**
     * Configures the first base (x) axis and its orthogonal (y) axis. The y title comes from the
     * first y column, so the y column list must not be empty.
     */
    private static void setPrimaryAxesConfiguration(ChartWithAxes chartWithAxes, ChartSettings settings){


        //X axis
        Axis xAxisPrimary = chartWithAxes.getPrimaryBaseAxes()[0];
        BirtChartFactory.setTitle(settings.getXAxisColumn(), xAxisPrimary);

        // The x column's filter category decides the axis type. DateTime gives a date-time axis
        // formatted as "yyyy-MM-dd HH:mm:ss", Numeric or Decimal gives a linear axis, and every
        // other category gives a text axis.
        if(settings.getXAxisColumn().getColumn().getFilterCategory().getCategory() == FilterCategory.DateTime.getCategory()){
            xAxisPrimary.setType(AxisType.DATE_TIME_LITERAL);
            xAxisPrimary.setFormatSpecifier(JavaDateFormatSpecifierImpl.create("yyyy-MM-dd HH:mm:ss"));
        }
        else if(settings.getXAxisColumn().getColumn().getFilterCategory().getCategory() == FilterCategory.Numeric.getCategory() ||
                settings.getXAxisColumn().getColumn().getFilterCategory().getCategory() == FilterCategory.Decimal.getCategory()){

            xAxisPrimary.setType(AxisType.LINEAR_LITERAL);
        }
        else{
            xAxisPrimary.setType(AxisType.TEXT_LITERAL);
        }

        xAxisPrimary.getMajorGrid().setTickStyle(TickStyle.BELOW_LITERAL);
        xAxisPrimary.getOrigin().setType(IntersectionType.VALUE_LITERAL);
        xAxisPrimary.getTitle().setVisible(true);
        // Category labels are rotated 45 degrees so that long values overlap less.
        xAxisPrimary.getLabel().getCaption().getFont().setRotation(45);

        xAxisPrimary.getLabel().setEllipsis(50);

        // On horizontal charts the axes swap sides, so the x title is turned 90 degrees and the y
        // title below is reset to 0 to read along their new directions.
        if (settings.getChartType().isHorizontal()) {

            xAxisPrimary.getTitle().getCaption().getFont().setRotation(90);
        }


        //Y axis
        //Get the Y-axis and assign its local variable
        Axis yAxisPrimary = chartWithAxes.getPrimaryOrthogonalAxis(xAxisPrimary);

        // The y axis is always linear, whatever the type of the y columns.
        yAxisPrimary.setType(AxisType.LINEAR_LITERAL);
        yAxisPrimary.getMajorGrid().setTickStyle(TickStyle.RIGHT_LITERAL);
        BirtChartFactory.setTitle(settings.getYAxisColumns().get(0), yAxisPrimary);
        yAxisPrimary.getTitle().setVisible(true);

        if (settings.getChartType().isHorizontal()) {

            yAxisPrimary.getTitle().getCaption().getFont().setRotation(0);
        }
    }


    /**
     * Sorts category values ascending and enables grouping with a Sum aggregate at interval 1.
     * Repeated category values therefore merge; for example, rows ("A", 2) and ("A", 3) become one
     * category A with value 5.
     */
    private static void setGrouping(SeriesDefinition xSeriesDefinition){

        //sorting
        xSeriesDefinition.setSorting(SortOption.ASCENDING_LITERAL);

        //grouping configuration
        xSeriesDefinition.getGrouping().setEnabled(true);
        xSeriesDefinition.getGrouping().setAggregateExpression("Sum");
        xSeriesDefinition.getGrouping().setGroupType(DataType.TEXT_LITERAL);
        xSeriesDefinition.getGrouping().setGroupingInterval(1);

    }


    /**
     * Creates a bar chart
     */
    public static Chart createBarChart(ChartSettings settings)
            throws SemanticException {


        // Sets the verbosity of the logger returned by DefaultLoggerImpl.instance() to warning on
        // every bar chart build; the line and pie builders do not touch it.
        ILogger logger = DefaultLoggerImpl.instance();
        logger.setVerboseLevel(ILogger.WARNING);

        // The axis chart has to exist before the shared settings and axis configuration are
        // applied to it.
        Chart newChart = ChartWithAxesImpl.create();

        //set general configuration properties
        BirtChartFactory.setGeneralConfigurationProperties(newChart, settings);

        //chart orientation
        if (settings.getChartType().isHorizontal()) {

            ((ChartWithAxes) newChart).setOrientation(Orientation.HORIZONTAL_LITERAL);
        } else {

            ((ChartWithAxes) newChart).setOrientation(Orientation.VERTICAL_LITERAL);
        }


        //Set primary axes, series definition properties (grouping, sorting, x axis configuration, etc)
        BirtChartFactory.setPrimaryAxesConfiguration((ChartWithAxes) newChart, settings);

        Series seriesCategory = SeriesImpl.create();

        // The category data expression inserts the x column's computed column name between the
        // quotes as-is.
        Query query1 = QueryImpl.create("row[\"" + settings.getXAxisColumn().getComputedColumnName() + "\"]");
        seriesCategory.getDataDefinition().clear();
        seriesCategory.getDataDefinition().add(query1);

        //Create a new series definitions
        SeriesDefinition xSeriesDefinition = SeriesDefinitionImpl.create();
        xSeriesDefinition.getSeries().add(seriesCategory);

        //Get the X-Axis
        Axis xAxis = ((ChartWithAxes) newChart).getPrimaryBaseAxes()[0];

        xAxis.getSeriesDefinitions().add(xSeriesDefinition);
        // The identifier is set on the series fetched back from the definition, which is the
        // seriesCategory added just above.
        Series xseries = xSeriesDefinition.getSeries().get(0);
        xseries.setSeriesIdentifier(settings.getXAxisColumn().getColumn().getI18nName());

        // The category definition's palette is shifted by -1, while each value series i is shifted
        // by i below. This makes successive y columns start at different palette colors.
        xSeriesDefinition.getSeriesPalette().shift(-1);

        if (settings.isGroupingEnabled()) {

            BirtChartFactory.setGrouping(xSeriesDefinition);

        }

        //get Y axis
        Axis yAxis = ((ChartWithAxes) newChart).getPrimaryOrthogonalAxis(xAxis);

       // The riser shape comes from the style, not the chart type. A null style or an unmatched
       // style gives rectangles; for example, style "Cone Chart" gives cones.
       RiserType riserType = null;
        if (settings.getChartType().getStyle() != null) {

            if (settings.getChartType().getStyle().equals("Bar Chart")) {

                riserType = RiserType.RECTANGLE_LITERAL;

            } else if (settings.getChartType().getStyle().equals("Cone Chart")) {

               riserType = RiserType.CONE_LITERAL;

            } else if (settings.getChartType().getStyle().equals("Tube Chart")) {
                riserType = RiserType.TUBE_LITERAL;

            } else if (settings.getChartType().getStyle().equals("Pyramid Chart")) {

                riserType = RiserType.TRIANGLE_LITERAL;
            }
            else{
                riserType = RiserType.RECTANGLE_LITERAL;
            }
        }
        else{

            riserType = RiserType.RECTANGLE_LITERAL;
        }

        // Creates one bar series per y column, each in its own series definition on the primary y
        // axis. An empty column list would already have failed in setPrimaryAxesConfiguration.
        for (int i = 0; i < settings.getYAxisColumns().size(); i++) {

            BarSeries barSeries = (BarSeries) BarSeriesImpl.create();
            barSeries.setRiserOutline(null);
            barSeries.setRiser(riserType);
            barSeries.getLabel().setVisible(true);
            barSeries.setSeriesIdentifier(settings.getYAxisColumns().get(i).getColumn().getI18nName());
            // Bars stack only when the subtype is exactly "Stacked".
            barSeries.setStacked(settings.getChartType().getSubType().equals("Stacked"));

            //position
            if (!settings.getChartType().getDimension().equals("3D") ) {

                barSeries.setLabelPosition(Position.INSIDE_LITERAL);
            }
            else {

                barSeries.setLabelPosition(Position.OUTSIDE_LITERAL);
            }

            Query query2 = QueryImpl.create("row[\"" + settings.getYAxisColumns().get(i).getComputedColumnName() + "\"]");
            barSeries.getDataDefinition().add(query2);

            SeriesDefinition ySeriesDefinition = SeriesDefinitionImpl.create();

            yAxis.getSeriesDefinitions().add(ySeriesDefinition);
            ySeriesDefinition.getSeries().add(barSeries);

            // For example, the third y column (i = 2) has its palette shifted by 2, so each column
            // starts at its own color.
            ySeriesDefinition.getSeriesPalette().shift(i);
        }

        // The z axis and rotation are added only after all series are attached to the primary
        // axes.
        if (settings.getChartType().getDimension().equals("3D")) {

            BirtChartFactory.set3DConfiguration((ChartWithAxes)newChart);
        }


        return newChart;

    }



    /**
     * Follows the same steps as the bar builder, without changing the logger. Its lines are grey,
     * and any markers a new line series carries get a box shape.
     */
    public static Chart createLineChart(ChartSettings settings)  {


        Chart newChart = ChartWithAxesImpl.create();

        //set general configuration properties
        BirtChartFactory.setGeneralConfigurationProperties(newChart, settings);

        //chart orientation
        if (settings.getChartType().isHorizontal()) {

            ((ChartWithAxes) newChart).setOrientation(Orientation.HORIZONTAL_LITERAL);
        } else {

            ((ChartWithAxes) newChart).setOrientation(Orientation.VERTICAL_LITERAL);
        }

        BirtChartFactory.setPrimaryAxesConfiguration((ChartWithAxes) newChart, settings);

        Series seCategory = SeriesImpl.create();
        SeriesDefinition xSeriesDefinition = SeriesDefinitionImpl.create();
        // The palette shift and optional grouping are applied to the category definition before it
        // is attached to the axis.
        xSeriesDefinition.getSeriesPalette().shift(-1);

        if (settings.isGroupingEnabled()) {

            BirtChartFactory.setGrouping(xSeriesDefinition);
        }

        Axis xAxisPrimary = ((ChartWithAxes) newChart).getPrimaryBaseAxes()[0];

        xAxisPrimary.getSeriesDefinitions().add(xSeriesDefinition);
        xSeriesDefinition.getSeries().add(seCategory);

        seCategory.setSeriesIdentifier(settings.getXAxisColumn().getColumn().getI18nName());
        Query query1 = QueryImpl.create("row[\"" + settings.getXAxisColumn().getComputedColumnName() + "\"]");
        seCategory.getDataDefinition().add(query1);

        Axis yAxisPrimary = ((ChartWithAxes) newChart).getPrimaryOrthogonalAxis(xAxisPrimary);

        for (int i = 0; i < settings.getYAxisColumns().size(); i++) {

            LineSeries lineSeries = (LineSeries) LineSeriesImpl.create();

            lineSeries.setSeriesIdentifier(settings.getYAxisColumns().get(i).getColumn().getI18nName());
            lineSeries.getLabel().setVisible(true);
            lineSeries.getLineAttributes().setColor(ColorDefinitionImpl.GREY());

            // Changes only the markers the freshly created series already holds; if it has none,
            // the loop does nothing.
            for (int j = 0; j < lineSeries.getMarkers().size(); j++) {

                lineSeries.getMarkers().get(j).setType(MarkerType.BOX_LITERAL);
            }

            lineSeries.getLabel().setVisible(true);

            SeriesDefinition ySeriesDefinition = SeriesDefinitionImpl.create();

            // Shifting by the column index gives each line series a different starting palette
            // color, as in the bar builder.
            ySeriesDefinition.getSeriesPalette().shift(i);
            Query query2 = QueryImpl.create("row[\"" + settings.getYAxisColumns().get(i).getComputedColumnName() + "\"]");

            yAxisPrimary.getSeriesDefinitions().add(ySeriesDefinition);
            ySeriesDefinition.getSeries().add(lineSeries);

            lineSeries.getDataDefinition().add(query2);

        }

        if (settings.getChartType().getDimension().equals("3D")) {

            BirtChartFactory.set3DConfiguration((ChartWithAxes)newChart);
        }

        return newChart;

    }



    /**
     * Creates a pie chart
     */
    public static Chart createPieChart(ChartSettings settings){


        // A pie chart has no axes, so its category series definition is attached directly to the
        // chart.
        Chart newChart = ChartWithoutAxesImpl.create();

        //set general configuration properties
        BirtChartFactory.setGeneralConfigurationProperties(newChart, settings);

        // Sets a series thickness of 10 on the chart.
        newChart.setSeriesThickness(10);

        Series seriesCategory = SeriesImpl.create();

        Query query1 = QueryImpl.create("row[\"" + settings.getXAxisColumn().getComputedColumnName() + "\"]");
        seriesCategory.getDataDefinition().clear();
        seriesCategory.getDataDefinition().add(query1);

        //Create a new series definitions
        SeriesDefinition seriesDefinition = SeriesDefinitionImpl.create();

        ((ChartWithoutAxes) newChart).getSeriesDefinitions().add(seriesDefinition);

        seriesDefinition.getSeriesPalette().shift(-1);

        seriesDefinition.getSeries().add(seriesCategory);

        seriesCategory.setSeriesIdentifier(settings.getXAxisColumn().getColumn().getI18nName());

        if (settings.isGroupingEnabled()) {

            BirtChartFactory.setGrouping(seriesDefinition);
        }


        // Only the first y column becomes the pie's value series, and any further columns are
        // ignored. An empty list makes get(0) throw.
        PieSeries pieSeries = (PieSeries) PieSeriesImpl.create();
        pieSeries.setSeriesIdentifier(settings.getYAxisColumns().get(0).getColumn().getI18nName());
        pieSeries.setExplosion(5);

        Query query2 = QueryImpl.create("row[\"" + settings.getYAxisColumns().get(0).getComputedColumnName() + "\"]");

        pieSeries.getDataDefinition().clear();
        pieSeries.getDataDefinition().add(query2);

        pieSeries.setLabelPosition(Position.INSIDE_LITERAL);
        pieSeries.setExplosion(10);
        pieSeries.getLabel().setVisible(true);

        SeriesDefinition pieSeriesDefinition = SeriesDefinitionImpl.create();
        // The value definition is nested under the category definition, so each slice's value is
        // tied to a category from the x column.
        seriesDefinition.getSeriesDefinitions().add(pieSeriesDefinition);
        pieSeriesDefinition.getSeries().add(pieSeries);


        return newChart;
    }

}
