/*
 * Base for health checks that show one percentage as a single vertical bar with a text label
 * beneath it. Subclasses pass either a PercentHealthData or a map of size, free space, maximum and
 * percent. setData fills in whichever of those four are missing before createBarChartPanel reads
 * all of them. The label comes from an i18n pattern keyed by getLabelKey, falling back to a
 * built-in size-and-percent wording, and createChart styles a bar chart with hidden axes on a
 * fixed 0 to 100 scale.
 */
package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.console.summary.PortletPanel;
import net.talvomex.rssp.entity.health.data.PercentHealthData;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public abstract class AbstractBarHealthCheckFactory extends ComponentHealthCheckFactory  {
    protected Color ibmBlue = new Color(85, 132, 215);
    protected Color ibmLightBlue = new Color(121, 166, 242);
    /**
     * Same color as the first field but with alpha 40 of 255; createChart fills the bar with it
     * while the opaque color draws the outline.
     */
    protected Color alphaIbmBlue = new Color(85, 132, 215, 40);
    private static Logger logger = Logger.getLogger(AbstractBarHealthCheckFactory.class);

    protected enum DataType {
        currentSize,currentFree,maxSize,currentPercent
    }

    public void setArguments(Element element) {
        super.setArguments(element);
    }

    protected String formatMsg(PercentHealthData percentHealthData, Properties i18n) {
        // Default text: an absolute value of 40 and a percent of 80 give "40 GB (80% full)".
        String msg = percentHealthData.getAbsoluteValue() + " GB (" + percentHealthData.getPercentValue()  + "% full)";
        String pattern = i18n.getProperty(getLabelKey());
        if(pattern!= null){
            // The pattern receives the absolute value as {0}, percent as {1}, delta as {2} and
            // maximum as {3}.
            msg = MessageFormat.format(pattern,percentHealthData.getAbsoluteValue(),percentHealthData.getPercentValue(),percentHealthData.getDeltaValue(),percentHealthData.getMaxValue());
        }
        return msg;
    }

    protected JComponent createBarChartPanel(PercentHealthData percentHealthData, Properties i18n) {
        String msg = formatMsg(percentHealthData, i18n);

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // One value in one series; the message also serves as the category key, although the
        // category axis is hidden.
        dataset.addValue(percentHealthData.getPercentValue(), "Null data", msg);

        JFreeChart chart = createChart(dataset);

        ChartPanel chartPanel = new ChartPanel(chart, false);
        // The fixed preferred size keeps the bar compact, and the label is laid out separately
        // beneath it.
        chartPanel.setPreferredSize(new Dimension(50, 81));
        chartPanel.setBorder(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR));
        chart.setBackgroundPaint(Color.WHITE);

        // Columns are an 8 px margin, the preferred width and another 8 px margin; rows add a gap
        // and a second preferred row, so cell "1,1" holds the chart and "1,3" the label, both
        // centered.
        double size[][] = {{8, TableLayout.PREFERRED, 8}, {8, TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 8}};
        JPanel mainPanel = new JPanel(new TableLayout(size));
        mainPanel.add(chartPanel, "1,1,c,c");
        mainPanel.add(new JLabel(msg), "1,3,c,c");
        mainPanel.setBackground(Color.WHITE);
        return mainPanel;
    }


    protected JComponent createBarChartPanel(Map<DataType, Integer> allData, Properties i18n) {
        // Each get is unboxed to int, so all four keys must be present, normally by calling
        // setData first; a missing key throws a NullPointerException.
        int currentSize = allData.get(DataType.currentSize);
        int currentPercent = allData.get(DataType.currentPercent);
        int currentFree = allData.get(DataType.currentFree);
        int maxSize = allData.get(DataType.maxSize);
        String category1 = currentSize + " GB (" + currentPercent + "% full)";
        String pattern = i18n.getProperty(getLabelKey());
        if(pattern!= null){
            // Here {2} is the free space, whereas in formatMsg {2} is the delta value.
            category1 = MessageFormat.format(pattern, currentSize, currentPercent, currentFree, maxSize);
            
        }
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        dataset.addValue(currentPercent, "Null data", category1);

        JFreeChart chart = createChart(dataset);

        ChartPanel chartPanel = new ChartPanel(chart, false);
        chartPanel.setPreferredSize(new Dimension(50, 81));
        chartPanel.setBorder(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR));
        chart.setBackgroundPaint(Color.WHITE);

        double size[][] = {{8, TableLayout.PREFERRED, 8}, {8, TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 8}};
        JPanel mainPanel = new JPanel(new TableLayout(size));
        mainPanel.add(chartPanel, "1,1,c,c");
        mainPanel.add(new JLabel(category1), "1,3,c,c");
        mainPanel.setBackground(Color.WHITE);
        return mainPanel;
    }

    private JFreeChart createChart(CategoryDataset dataset) {
        // Empty title, no legend, with tooltips and URLs on.
        JFreeChart chart = ChartFactory.createBarChart("", "Size", "% Full", dataset, PlotOrientation.VERTICAL, false, true, true);
        chart.setBackgroundPaint(Color.white);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.white);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinePaint(Color.white);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Fixing the upper bound at 100 makes the bar's height read as a percentage of full.
        rangeAxis.setUpperBound(100);
        rangeAxis.setVisible(false);
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(true);
        renderer.setMaximumBarWidth(1.5);
        renderer.setSeriesPaint(0, alphaIbmBlue);
        renderer.setSeriesOutlinePaint(0, ibmBlue);
        renderer.setSeriesOutlineStroke(0, new BasicStroke(1.8f));
        CategoryAxis domainAxis = plot.getDomainAxis();
        // A near-zero category margin lets the single bar take nearly all the width that the
        // maximum bar width allows.
        domainAxis.setCategoryMargin(0.00005);
        domainAxis.setVisible(false);
        return chart;
    }

    protected void setValue(DataType dataType, int value, Map<DataType, Integer> allData) {
        allData.put(dataType, value);
    }

    /**
     * A key mapped to null counts as unset.
     */
    protected boolean isSet(DataType dataType, Map<DataType, Integer> allData) {
        return allData.get(dataType) != null;
    }

    protected void setData(Map<DataType, Integer> allData) {
        //If currentSize, maxSize, currentFree, currentPercent are all defined, then there is no consistency
        //checking done. Otherwise the missing values are inferred from the ones that are set.
        if (!isSet(DataType.currentSize, allData)) {
            // Size is inferred in this priority: maximum minus free, e.g. 100 − 30 = 70; else from
            // free and percent; else from percent and maximum, which needs both set and truncates,
            // e.g. 33 × 10 / 100 = 3.
            if (isSet(DataType.currentFree, allData) && isSet(DataType.maxSize, allData))
                allData.put(DataType.currentSize, allData.get(DataType.maxSize) - allData.get(DataType.currentFree));
            else if (isSet(DataType.currentFree, allData) && isSet(DataType.currentPercent, allData)) {
                // Follows from percent = 100 × size / (size + free), giving size = percent × free
                // / (100 − percent), e.g. 70 × 30 / 30 = 70; at 100 percent the division is
                // skipped and size stays percent × free.
                int currentSize = allData.get(DataType.currentPercent) * allData.get(DataType.currentFree);
                int freePercent = 100 - allData.get(DataType.currentPercent);
                if (freePercent != 0)
                    currentSize /= freePercent;
                allData.put(DataType.currentSize, currentSize);
            }
            else // expects currentPercent and maxSize to be set
                allData.put(DataType.currentSize, allData.get(DataType.currentPercent) * allData.get(DataType.maxSize) / 100);
        }
        // Runs only after size is filled in, since both branches read it.
        if (!isSet(DataType.maxSize, allData)) {
            // Free 30 plus size 70 gives a maximum of 100.
            if (isSet(DataType.currentFree, allData))
                allData.put(DataType.maxSize, allData.get(DataType.currentFree) + allData.get(DataType.currentSize));
            else {
                // infer the maximum from the current size and percentage
                int maxSize = 100 * allData.get(DataType.currentSize);
                int currentPercent = allData.get(DataType.currentPercent);
                // This branch needs percent to be set: size 70 at 70 percent gives 7000 / 70 =
                // 100, and at zero percent the division is skipped, leaving 100 × size.
                if (currentPercent != 0)
                    maxSize /= currentPercent;
                allData.put(DataType.maxSize, maxSize);
            }
        }
        // Computed only once size and maximum are both filled in, e.g. 100 − 70 = 30.
        if (!isSet(DataType.currentFree, allData))
            allData.put(DataType.currentFree, allData.get(DataType.maxSize) - allData.get(DataType.currentSize));
        if (!isSet(DataType.currentPercent, allData)) {
            // Integer division truncates, e.g. size 2 of maximum 3 gives 200 / 3 = 66; with a
            // maximum of 0 the division is skipped, leaving 100 × size.
            int currentPercent = 100 * allData.get(DataType.currentSize);
            int maxSize = allData.get(DataType.maxSize);
            if (maxSize != 0)
                currentPercent /= maxSize;
            allData.put(DataType.currentPercent, currentPercent);
        }
    }
}
