/*
 * Describes the line chart option for the chart UI: a fixed chart type name, an icon, an i18n key,
 * the dimensions "2D" and "3D", a single "Overlay" subtype whose image depends on orientation, and
 * an empty style list. Each call builds new lists.
 */
package net.talvomex.rssp.console.report.parameters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ChartType;

/**
 * Default Line Chart.
 */
public class LineChartUIComponent implements ChartUIComponent {
    @Override
    public ChartType getChartType() {
        return new ChartType("Line Chart");
    }

    @Override
    public Icon getImage() {
        // Uses the first entry of the LINE_CHART image array.
        return ImageManager.getInstance().getIcon(ImageManager.LINE_CHART[0]);
    }
    public String getI18nString(){
        return "net.talvomex.rssp.console.report.parameters.LineChartUIComponent.name";
    }

    @Override
    public List<String> getAllowedDimensions() {
        List<String> dimensions = new ArrayList<>();
        dimensions.add("2D");
        dimensions.add("3D");
        return dimensions;
    }

    @Override
    public List<ArrayList> getSubTypes(boolean horizontal, boolean threeD){
        List<ArrayList> subStyles = new ArrayList<>();
        if(horizontal){
            ArrayList row = new ArrayList();
            row.add("Overlay");
            row.add(ImageManager.LINE_CHART_OVERLAY_HORIZONTAL[0]);
            String tip = "net.talvomex.rssp.console.report.parameters.LineChartUIComponent.OverlayChartToolTip";
            row.add(tip);
            subStyles.add(row);
        }else{
            ArrayList row = new ArrayList();
            row.add("Overlay");
            row.add(ImageManager.LINE_CHART_OVERLAY[0]);
            String tip = "net.talvomex.rssp.console.report.parameters.LineChartUIComponent.OverlayChartToolTip";
            row.add(tip);
            subStyles.add(row);
        }

        return subStyles;
    }

    @Override
    public List<ArrayList> getStyles() {
        // Always empty, so no style choices are offered for this chart.
        List<ArrayList> styles = new ArrayList<>();

        return styles;
    }

}
