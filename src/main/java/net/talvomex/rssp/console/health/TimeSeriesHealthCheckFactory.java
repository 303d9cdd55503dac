/*
 * Turns a health-check result's trend points into a panel of switchable time-series chart cards,
 * each rendered as a fixed-size image. constructComponentContent splits the points into an hourly
 * and a daily series and registers one card per time window. The chart map and card maps it hands
 * to CheckComponentCardPanel hold exactly the keys constructCard reads back. constructCard picks
 * an hourly, daily or monthly builder, and each builder shares getChart, which adds threshold
 * markers, fixes the value range and styles the plot. The resource keys are read from the
 * configuration element by setArguments and restored to defaults by reset.
 */
package net.talvomex.rssp.console.health;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.ValueHealthCheckThreshold;
import net.talvomex.rssp.entity.health.data.ValueTimeHealthData;
import net.talvomex.rssp.entity.health.data.ValueTimeTrendHealthData;

import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SegmentedTimeline;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.RangeType;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;

/**
 * Factory for Content chart panels for reports. Charts are time series that
 * show history of content sizes at the times healthcheck was run.
 */
public class TimeSeriesHealthCheckFactory extends ComponentHealthCheckFactory {

    /**
     * Keys looked up in the resources Properties for labels and messages; initializeKeys sets
     * their defaults and setArguments may override them.
     */
    protected String timeAxisLabelKey;
    protected String valueAxisLabelKey;
    protected String titleKey;
    protected String noDataMessageKey;
    protected String timePeriod;

    protected Color ibmBlue = new Color(85, 132, 215);
    /**
     * Same blue as ibmBlue with alpha 40, used as the area fill so that threshold markers drawn in
     * the background layer stay visible through the data area.
     */
    protected Color alphaIbmBlue = new Color(85, 132, 215, 40);
    protected Color ibmLightBlue = new Color(121, 166, 242);
    protected Color warningYellow = new Color(214, 212, 86);
    protected Color warningLightYellow = new Color(242, 241, 121);
    protected Color criticalRed = new Color(214, 86, 86);
    protected Color criticalLightRed = new Color(242, 121, 121);

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, used to step a time axis back by whole days.
     */
    protected static final long DAY_IN_MILLIS = 86400000L;
    /**
     * Added to the upper bound when a value range has zero height, so that the axis still spans
     * something: a constant series at 5 is shown over 5 to 15.
     */
    protected static final int AUTO_RANGE_CONSTANT = 10;

    protected GradientPaint blueGradient = new GradientPaint(0.0f, 0.0f, ibmLightBlue,
            0.0f, 0.0f, ibmBlue);
    /**
     * Start and end colours are the same, so this gradient paints one solid colour; it serves as
     * the paint for the warning marker and legend item.
     */
    protected GradientPaint yellowGradient = new GradientPaint(0.0f, 0.0f, warningYellow,
            0.0f, 0.0f, warningYellow);
    protected GradientPaint redGradient = new GradientPaint(0.0f, 0.0f, criticalRed,
            0.0f, 0.0f, criticalRed);

    /**
     * Date patterns for the time-axis tick labels, fetched once from I18n at construction;
     * hourlyFormat is only used for the single-day hourly card.
     */
    private String hourlyFormat;
    private String dailyFormat;

    /**
     * Keys of the per-component chart map and of each card's map; TIME_PERIOD counts days for H
     * and D cards and months for M cards.
     */
    private enum ChartMapEnum {TIME_AXIS_LABEL, VALUE_AXIS_LABEL, TITLE, RESULT, NO_DATA_MESSAGE}
    private enum CardMapEnum {PERIOD, TIME_SERIES, TIME_PERIOD}
    private enum PeriodEnum {H, D, M}

    public TimeSeriesHealthCheckFactory() {
        super();
        // Defaults must be in place before setArguments runs, because setArguments keeps the
        // current value whenever a child element is missing.
        initializeKeys();
        this.hourlyFormat = I18n.getInstance().getI18n("iss.health.chart.hourly.pattern");
        this.dailyFormat = I18n.getInstance().getI18n("iss.health.chart.daily.pattern");
    }

    /**
     * Called from the constructor, from reset and from setArguments with null, so a subclass can
     * override it to supply its own default keys.
     */
    protected void initializeKeys() {
        timeAxisLabelKey = "TimeSeriesChart.timeAxisLabel";
        valueAxisLabelKey = "TimeSeriesChart.valueAxisLabel";
        titleKey = "TimeSeriesChart.title";
        noDataMessageKey = "TimeSeriesChart.noDataMessage";
        timePeriod = "Day";
    }

    @Override
    public void setArguments(Element data) {
        super.setArguments(data);
        // A null element means no configuration, so every key returns to its default instead of
        // keeping an earlier override.
        if (data == null) {
            initializeKeys();
            return;
        }

        // Children are looked up in the element's own namespace; a present but empty child still
        // replaces the label keys.
        String string = data.getChildText("timeAxisLabelKey", data.getNamespace());
        if (string != null) {
            timeAxisLabelKey = string;
        }
        string = data.getChildText("valueAxisLabelKey", data.getNamespace());
        if (string != null) {
            valueAxisLabelKey = string;
        }
        string = data.getChildText("titleKey", data.getNamespace());
        if (string != null) {
            titleKey = string;
        }
        string = data.getChildText("noDataMessageKey", data.getNamespace());
        if (string != null) {
            noDataMessageKey = string;
        }
        string = data.getChildText("timePeriod", data.getNamespace());
        // Unlike the keys above, an empty timePeriod is ignored and the current value is kept.
        if (string != null && string.length() > 0) {
            timePeriod = string;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Runs after the superclass reset so the keys end at their defaults whatever the
        // superclass does.
        initializeKeys();
    }

    @Override
    public JComponent constructComponentContent(HealthCheckResult result, Properties resources) {
        Map<ChartMapEnum, Object> chartMap = new EnumMap<ChartMapEnum, Object>(ChartMapEnum.class);
        // Each label falls back to a fixed English text when the resources lack the key; the title
        // defaults to an empty string.
        chartMap.put(ChartMapEnum.TIME_AXIS_LABEL, resources.getProperty(timeAxisLabelKey, "Date"));
        chartMap.put(ChartMapEnum.VALUE_AXIS_LABEL, resources.getProperty(valueAxisLabelKey, "Size (in MB)"));
        chartMap.put(ChartMapEnum.TITLE, resources.getProperty(titleKey, ""));
        chartMap.put(ChartMapEnum.NO_DATA_MESSAGE, resources.getProperty(noDataMessageKey, "No Data"));
        chartMap.put(ChartMapEnum.RESULT, result);
        TimeSeries dailySeries = null;
        TimeSeries hourlySeries = null;
        // The content data must be a ValueTimeTrendHealthData, otherwise the cast throws
        // ClassCastException.
        ValueTimeTrendHealthData valueTimeTrendHealthData = ((ValueTimeTrendHealthData) result.getContentData());
        TimeZone GMT_TIME = SimpleTimeZone.getTimeZone("GMT");

        // With no trend points both series stay null, yet the one- and three-day cards below are
        // still added with a null series.
        if (!valueTimeTrendHealthData.isEmpty()) {
            dailySeries = new TimeSeries("", org.jfree.data.time.Day.class);
            hourlySeries = new TimeSeries("", Hour.class);

            for (ValueTimeHealthData datum : valueTimeTrendHealthData.getTrendPoints()) {
                Date date = datum.getTime();
                // Points without a time are skipped.
                if (date != null) {
                    if (datum.isDaily()) {
                        // Daily points are bucketed into GMT days; addOrUpdate overwrites, so of
                        // two points in the same day the later one in the list wins.
                        dailySeries.addOrUpdate(org.jfree.data.time.RegularTimePeriod.createInstance(
                            org.jfree.data.time.Day.class, date, GMT_TIME), datum.getCurrentValue());
                    } else {
                        // Hourly points are bucketed by the library's default time zone rather
                        // than GMT, again keeping the last value per hour.
                        hourlySeries.addOrUpdate(org.jfree.data.time.RegularTimePeriod.createInstance(Hour.class,
                            date, RegularTimePeriod.DEFAULT_TIME_ZONE), datum.getCurrentValue());
                    }
                }
            }
        }

        CheckComponentCardPanel cardPanel = new CheckComponentCardPanel(this, chartMap);

        // The first card map is an EnumMap and the later ones HashMaps; constructCard only reads
        // them by key, so either works.
        Map cardMap = new EnumMap<CardMapEnum, Object>(CardMapEnum.class);
        cardMap.put(CardMapEnum.TIME_SERIES, hourlySeries);
        cardMap.put(CardMapEnum.PERIOD, PeriodEnum.H);
        // One day of the hourly series, drawn with the hourly tick format.
        cardMap.put(CardMapEnum.TIME_PERIOD, 1);
        cardPanel.addPanel("1 day", cardMap);

        cardMap = new HashMap();
        cardMap.put(CardMapEnum.TIME_SERIES, hourlySeries);
        cardMap.put(CardMapEnum.PERIOD, PeriodEnum.H);
        cardMap.put(CardMapEnum.TIME_PERIOD, 3);
        cardPanel.addPanel("3 day", cardMap);

        // Longer periods are only offered when daily data points exist.
        if (dailySeries != null && dailySeries.getItemCount() > 0) {
            cardMap = new HashMap();
            cardMap.put(CardMapEnum.TIME_SERIES, dailySeries);
            cardMap.put(CardMapEnum.PERIOD, PeriodEnum.D);
            cardMap.put(CardMapEnum.TIME_PERIOD, 7);
            cardPanel.addPanel("7 day", cardMap);

            cardMap = new HashMap();
            cardMap.put(CardMapEnum.TIME_SERIES, dailySeries);
            cardMap.put(CardMapEnum.PERIOD, PeriodEnum.D);
            cardMap.put(CardMapEnum.TIME_PERIOD, 30);
            cardPanel.addPanel("1 month", cardMap);

            cardMap = new HashMap();
            cardMap.put(CardMapEnum.TIME_SERIES, dailySeries);
            cardMap.put(CardMapEnum.PERIOD, PeriodEnum.M);
            // PeriodEnum.M with 3 means three calendar months back from the latest date on the
            // axis.
            cardMap.put(CardMapEnum.TIME_PERIOD, 3);
            cardPanel.addPanel("3 month", cardMap);

            cardMap = new HashMap();
            cardMap.put(CardMapEnum.TIME_SERIES, dailySeries);
            cardMap.put(CardMapEnum.PERIOD, PeriodEnum.M);
            cardMap.put(CardMapEnum.TIME_PERIOD, 6);
            cardPanel.addPanel("6 month", cardMap);

            cardMap = new HashMap();
            cardMap.put(CardMapEnum.TIME_SERIES, dailySeries);
            cardMap.put(CardMapEnum.PERIOD, PeriodEnum.M);
            cardMap.put(CardMapEnum.TIME_PERIOD, 12);
            cardPanel.addPanel("12 month", cardMap);
        }

        return cardPanel;
    }

    /**
     * Unpacks the shared chart map and this card's map; TIME_PERIOD must be present, since
     * unboxing a missing value throws NullPointerException. Hourly cards wider than one day switch
     * to the daily format, so the "3 day" card (H, 3) gets dailyFormat and a three-day window; D
     * cards step back in days and M cards in calendar months.
     */
    public Component constructCard(String name, Map chartMap, Map cardMap) {
        String tal = (String) chartMap.get(ChartMapEnum.TIME_AXIS_LABEL);
        String val = (String) chartMap.get(ChartMapEnum.VALUE_AXIS_LABEL);
        String message = (String) chartMap.get(ChartMapEnum.NO_DATA_MESSAGE);
        HealthCheckResult result = (HealthCheckResult) chartMap.get(ChartMapEnum.RESULT);
        PeriodEnum period = (PeriodEnum) cardMap.get(CardMapEnum.PERIOD);
        int time_period = (Integer) cardMap.get(CardMapEnum.TIME_PERIOD);
        TimeSeries ts = (TimeSeries) cardMap.get(CardMapEnum.TIME_SERIES);
        if (period == PeriodEnum.H) {
            String format = hourlyFormat;
            if (time_period > 1) {
                format = dailyFormat;
            }
            return createHourlyPanel(ts, result, name, tal, val, format, message, time_period);
        } else if (period == PeriodEnum.D) {
            return createDailyPanel(ts, result, name, tal, val, dailyFormat, message, time_period);
        } else {
            return createMonthlyPanel(ts, result, name, tal, val, dailyFormat, message, time_period);
        }
    }

    private JFreeChart getChart(TimeSeries time_series, HealthCheckResult result, String titleKey,
            String timeAxisLabel, String valueAxisLabel, String hourlyFormat, String noDataMessage) {

        // The chart is built without a title or generated legend, but with tooltips and URLs
        // enabled; the series goes in as the only series of a new collection.
        JFreeChart chart = ChartFactory.createTimeSeriesChart(null, timeAxisLabel, valueAxisLabel,
                new TimeSeriesCollection(time_series), false, true, true);
        /**
         * Add thresholds
         */
        addThresholdLines(result, chart);
        // Thresholds are added while the factory's own renderer and axes are still in place;
        // decorateChart then swaps in the area renderer and sets the final axis styling.
        decorateChart(chart, hourlyFormat, noDataMessage);
        return chart;
    }

    /**
     * Builds two fixed legend entries whose colours match the threshold markers;
     * setFixedLegendItems replaces whatever items the plot would generate itself.
     */
    private void addLegend(JFreeChart chart) {
        LegendItem warnLegend = new LegendItem("Warn Threshold", null, null, null,
                new Rectangle(5, 5), yellowGradient);
        LegendItem failLegend = new LegendItem("Failed Threshold", null, null, null,
                new Rectangle(5, 5), redGradient);
        LegendItemCollection legendItemCollection = new LegendItemCollection();
        legendItemCollection.add(warnLegend);
        legendItemCollection.add(failLegend);

        chart.getXYPlot().setFixedLegendItems(legendItemCollection);
    }

    /**
     * If lower and upper is equal then set the range for lower - (upper + 10)
     * @param chart
     */
    @SuppressWarnings({"unchecked"})
    private void normalizeChartRange(JFreeChart chart) {

        XYPlot plot = chart.getXYPlot();
        // No data range exists when the series is null or empty, so there is nothing to normalise.
        if (plot.getDataRange(plot.getRangeAxis()) == null) {
            return;
        }
        double rangePlotUpperBound = plot.getDataRange(plot.getRangeAxis()).getUpperBound();
        double rangePlotLowerBound = plot.getDataRange(plot.getRangeAxis()).getLowerBound();
        // Only a flat series is widened: a constant value of 5 gives the range 5 to 15 before
        // margins are applied.
        if ((rangePlotUpperBound - rangePlotLowerBound) == 0f) {
            ValueAxis rangeAxis = plot.getRangeAxis();
            rangeAxis.setRangeWithMargins(new Range(rangePlotLowerBound, rangePlotUpperBound + AUTO_RANGE_CONSTANT));
        }
    }

    /**
     * Add threshold Lines if exist and adjust range plot to show threshold values such that
     * it does not go off track.
     *
     * @param result
     * @param chart
     */
    private void addThresholdLines(HealthCheckResult result, JFreeChart chart) {
        // Only a ValueHealthCheckThreshold gets markers; any other threshold type just gets the
        // flat-range fix, and a value threshold with neither check gets nothing.
        HealthCheckThreshold threshold = ((HealthCheckEntity) result.getHealthEntity()).getThreshold();
        if (threshold instanceof ValueHealthCheckThreshold) {
            ValueHealthCheckThreshold valueThreshold = (ValueHealthCheckThreshold) threshold;
            if (valueThreshold.hasAboveCheck()) {
                Integer warnThreshold = valueThreshold.getComputedThreshold(
                        ValueHealthCheckThreshold.Bounds.above, HealthCheckState.Warning);
                Integer failThreshold = valueThreshold.getComputedThreshold(
                        ValueHealthCheckThreshold.Bounds.above, HealthCheckState.Fail);

                // For upper limits the value range is also stretched so the markers stay on
                // screen; lower limits below only draw markers.
                renderThresholds(warnThreshold, failThreshold, chart);
                adjustRangePlotToShowThresholds(chart, warnThreshold, failThreshold);
            }
            if (valueThreshold.hasBelowCheck()) {
                Integer warnThreshold = valueThreshold.getComputedThreshold(
                        ValueHealthCheckThreshold.Bounds.below, HealthCheckState.Warning);
                Integer failThreshold = valueThreshold.getComputedThreshold(
                        ValueHealthCheckThreshold.Bounds.below, HealthCheckState.Fail);
                renderThresholds(warnThreshold, failThreshold, chart);
            }
        } else {
            normalizeChartRange(chart);
        }

    }

    /**
     * Set the range such that it shows both data and threshold
     *
     * @param chart
     * @param warnThreshold
     * @param failThreshold
     */
    private void adjustRangePlotToShowThresholds(JFreeChart chart, Integer warnThreshold, Integer failThreshold) {
        XYPlot plot = chart.getXYPlot();
        // A null data range (no points) leaves both bounds at 0, so the range then runs from 0 to
        // the larger threshold.
        Range dataRange = plot.getDataRange(plot.getRangeAxis());
        double rangePlotUpperBound = 0f;
        double rangePlotLowerBound = 0f;
        if (dataRange != null) {
            rangePlotUpperBound = plot.getDataRange(plot.getRangeAxis()).getUpperBound();
            rangePlotLowerBound = plot.getDataRange(plot.getRangeAxis()).getLowerBound();
        }
        // Missing thresholds count as 0, so a missing warning level pulls the lower bound to 0.
        // With data 20 to 50, warning 80 and failure 100, the range becomes 20 to 100.
        double maxThresholdRange = max(warnThreshold, failThreshold);
        double minThresholdRange = min(warnThreshold, failThreshold);
        double newMaxRange = Math.max(maxThresholdRange, rangePlotUpperBound);
        double newMinRange = Math.min(minThresholdRange, rangePlotLowerBound);
        // When data and thresholds all coincide, say everything at 0, the range is widened to 0 to
        // 10.
        if (newMinRange == newMaxRange) {
            newMaxRange = newMaxRange + AUTO_RANGE_CONSTANT;
        }
        ValueAxis rangeAxis = plot.getRangeAxis();
        rangeAxis.setRangeWithMargins(new Range(newMinRange, newMaxRange));
    }

    /**
     * Max of warn, fail threshold
     *
     * @param warnThreshold
     * @param failThreshold
     * @return
     */
    private double max(Integer warnThreshold, Integer failThreshold) {
        // A null threshold is treated as 0 so that Math.max receives two numbers.
        if (warnThreshold == null) {
            warnThreshold = 0;
        }
        if (failThreshold == null) {
            failThreshold = 0;
        }
        return Math.max(warnThreshold, failThreshold);
    }

    /**
     * Min of warn, fail threshold
     *
     * @param warnThreshold
     * @param failThreshold
     * @return
     */
    private double min(Integer warnThreshold, Integer failThreshold) {
        // A null threshold is treated as 0 so that Math.min receives two numbers.
        if (warnThreshold == null) {
            warnThreshold = 0;
        }
        if (failThreshold == null) {
            failThreshold = 0;
        }
        return Math.min(warnThreshold, failThreshold);
    }

    /**
     * Add range marker for warning and fail threshold
     *
     * @param warnThreshold
     * @param failThreshold
     * @param chart
     */
    private void renderThresholds(Integer warnThreshold, Integer failThreshold, JFreeChart chart) {
        // Each threshold is drawn only when present; markers sit in the background layer, behind
        // the data area.
        if (warnThreshold != null) {
            ValueMarker markerWarn = new ValueMarker(warnThreshold, yellowGradient, new BasicStroke(1.2f));
            markerWarn.setLabel(I18n.getInstance().getI18n("iss.health.chart.marker.warnLabel"));
            // The warning label is offset 40 and the failure label 30 from the left, which
            // separates the two labels horizontally.
            markerWarn.setLabelOffset(new RectangleInsets(0, 40, 0, 0));
            markerWarn.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
            chart.getXYPlot().addRangeMarker(markerWarn, Layer.BACKGROUND);
        }

        if (failThreshold != null) {
            ValueMarker markerFailed = new ValueMarker(failThreshold, redGradient, new BasicStroke(1.2f));
            markerFailed.setLabel(I18n.getInstance().getI18n("iss.health.chart.marker.failLabel"));
            markerFailed.setLabelOffset(new RectangleInsets(0, 30, 0, 0));
            markerFailed.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
            chart.getXYPlot().addRangeMarker(markerFailed, Layer.BACKGROUND);
        }
    }

    @SuppressWarnings({"unchecked"})
    protected JFreeChart decorateChart(JFreeChart chart, String hourlyFormat, String noDataMessage) {
        // The casts to DateAxis and NumberAxis below hold because the chart comes from
        // ChartFactory.createTimeSeriesChart.
        XYPlot plot = chart.getXYPlot();
        chart.setTextAntiAlias(true);
        plot.setNoDataMessage(noDataMessage);
        plot.setDomainGridlinesVisible(false);
        XYItemRenderer r = plot.getRenderer();
        // Shape settings are applied only when the current renderer is a line-and-shape renderer.
        if (r instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
            renderer.setBaseShapesVisible(true);
            renderer.setBaseShapesFilled(true);
        }
        // Replaces the plot's renderer with an area renderer; only series 0 is styled, since each
        // chart holds a single series.
        XYAreaRenderer xyAreaRenderer = new XYAreaRenderer(XYAreaRenderer.AREA);
        xyAreaRenderer.setSeriesPaint(0, alphaIbmBlue);
        xyAreaRenderer.setSeriesOutlinePaint(0, ibmBlue);
        xyAreaRenderer.setSeriesOutlineStroke(0, new BasicStroke(1.8f));
        xyAreaRenderer.setOutline(true);
        plot.setRenderer(xyAreaRenderer);
        // Zero domain margins make the plotted area end exactly at the first and last dates of the
        // axis range.
        plot.getDomainAxis().setLowerMargin(0.0);
        plot.getDomainAxis().setUpperMargin(0.0);
        DateAxis axis = (DateAxis) plot.getDomainAxis();
        axis.setDateFormatOverride(new SimpleDateFormat(hourlyFormat));
        axis.setTickLabelsVisible(true);
        axis.setTickMarksVisible(true);
        ValueAxis rangeAxis = plot.getRangeAxis();
        rangeAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 12));
        axis.setLabelFont(new Font("SansSerif", Font.BOLD, 12));
        NumberAxis yaxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units stop the value axis from labelling fractional values, and the
        // POSITIVE range type keeps the automatic range at zero or above.
        yaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        yaxis.setRangeType(org.jfree.data.RangeType.POSITIVE);
        chart.setBackgroundPaint(Color.WHITE);
        chart.setBorderVisible(false);
        return chart;
    }

    private Component createHourlyPanel(TimeSeries time_series, HealthCheckResult result, String titleKey,
            String timeAxisLabel, String valueAxisLabel, String hourlyFormat, String noDataMessage, int daysBack) {
        JFreeChart chart = getChart(time_series, result, titleKey, timeAxisLabel, valueAxisLabel,
                hourlyFormat, noDataMessage);

        // The end of the window is the axis maximum after automatic ranging; the start is daysBack
        // days earlier, so 3 days means 259,200,000 ms back.
        DateAxis axis = (DateAxis) chart.getXYPlot().getDomainAxis();
        Date daysAgo = new Date(axis.getMaximumDate().getTime() - (DAY_IN_MILLIS * daysBack));
        axis.setRange(daysAgo, axis.getMaximumDate());
        // Hour segments with 24 included and 0 excluded keep every hour on the axis, so no period
        // is skipped.
        axis.setTimeline(new SegmentedTimeline(SegmentedTimeline.HOUR_SEGMENT_SIZE, 24, 0));

        // The chart is rendered once to a fixed 405 by 250 image inside a JLabel, so the card is a
        // static picture without chart interaction.
        return new JLabel(new ImageIcon(chart.createBufferedImage(405, 250)));
    }

    public Component createDailyPanel(TimeSeries time_series, HealthCheckResult result, String titleKey,
            String timeAxisLabel, String valueAxisLabel, String dailyFormat, String noDataMessage, int daysBack) {
        JFreeChart chart = getChart(time_series, result, titleKey, timeAxisLabel, valueAxisLabel,
                dailyFormat, noDataMessage);

        DateAxis axis = (DateAxis) chart.getXYPlot().getDomainAxis();
        // Same day-based window as the hourly panel, for example 7 or 30 days back from the axis
        // maximum.
        Date daysAgo = new Date(axis.getMaximumDate().getTime() - (DAY_IN_MILLIS * daysBack));
        axis.setRange(daysAgo, axis.getMaximumDate());
        // Day segments with 7 included and 0 excluded keep every day of the week on the axis.
        axis.setTimeline(new SegmentedTimeline(SegmentedTimeline.DAY_SEGMENT_SIZE, 7, 0));

        return new JLabel(new ImageIcon(chart.createBufferedImage(405, 250)));
    }

    private Component createMonthlyPanel(TimeSeries time_series, HealthCheckResult result, String titleKey,
            String timeAxisLabel, String valueAxisLabel, String dailyFormat, String noDataMessage, int monthsBack) {
        JFreeChart chart = getChart(time_series, result, titleKey, timeAxisLabel, valueAxisLabel,
                dailyFormat, noDataMessage);

        DateAxis axis = (DateAxis) chart.getXYPlot().getDomainAxis();
        // Months are subtracted as calendar months in the default time zone; GregorianCalendar
        // clamps the day, so a maximum on the 31st moved back one month lands on the last day of a
        // shorter month.
        GregorianCalendar monthsAgo = new GregorianCalendar();
        monthsAgo.setTime(axis.getMaximumDate());
        monthsAgo.add(GregorianCalendar.MONTH, -monthsBack);
        axis.setRange(monthsAgo.getTime(), axis.getMaximumDate());
        axis.setTimeline(new SegmentedTimeline(SegmentedTimeline.DAY_SEGMENT_SIZE, 7, 0));

        return new JLabel(new ImageIcon(chart.createBufferedImage(405, 250)));
    }
}
