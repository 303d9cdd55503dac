/*
 * A static factory for chart-type UI components. getChartTypes returns a fresh list holding a new
 * bar, line and pie component, in that order, on every call.
 */
package net.talvomex.rssp.console.report.parameters;

import java.util.ArrayList;
import java.util.List;

public class ChartTypeFactory {

    public static List<ChartUIComponent> getChartTypes() {
        List<ChartUIComponent> types = new ArrayList<ChartUIComponent>();
        types.add(createBarChartType());
        types.add(createLineChartType());
        types.add(createPieChartType());
        return types;
    }

    public static ChartUIComponent createBarChartType() {
        return new BarChartUIComponent();
    }

    public static ChartUIComponent createLineChartType() {
        return new LineChartUIComponent();
    }

    public static ChartUIComponent createPieChartType() {
        return new PieChartUIComponent();
    }

}
