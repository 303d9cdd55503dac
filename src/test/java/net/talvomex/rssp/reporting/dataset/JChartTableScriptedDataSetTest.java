package net.talvomex.rssp.reporting.dataset;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.report.ChartSeriesData;
import net.talvomex.rssp.entity.report.ChartSettings;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.junit.Test;

/**
 * The chart's data set as BIRT fetches it from the report's table.
 */
public class JChartTableScriptedDataSetTest
{
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler)
    {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /** The x values that the data set hands to BIRT, with grouping on and the given maximum. */
    private static List<Object> fetchGrouped(int max, String... xValues)
    {
        ObservanceColumn column = new ObservanceColumn();
        column.setAvpColumn(true);
        column.setDatabaseName("Tag");
        ChartSeriesData x = new ChartSeriesData(column, "x");
        x.setMax(max);
        ChartSettings settings = new ChartSettings();
        settings.setXAxisColumn(x);
        settings.setYAxisColumns(new ArrayList<ChartSeriesData>());
        settings.setGroupingEnabled(true);

        Object[][] rows = new Object[xValues.length][];
        for (int i = 0; i < xValues.length; i++)
        {
            rows[i] = new Object[] { xValues[i] };
        }
        final Map<String, Object> appContext = new HashMap<String, Object>();
        appContext.put(JChartTableScriptedDataSet.TABLE_KEY_RENDER_OPTION, new JTable(rows, new Object[] { "Tag" }));
        appContext.put(JChartTableScriptedDataSet.CHART_SETTINGS, settings);
        final List<Object> fetched = new ArrayList<Object>();

        JChartTableScriptedDataSet dataSet = new JChartTableScriptedDataSet();
        dataSet.beforeOpen(null, proxy(IReportContext.class, new InvocationHandler() {
            public Object invoke(Object p, Method method, Object[] args)
            {
                return method.getName().equals("getAppContext") ? appContext : null;
            }
        }));
        IUpdatableDataSetRow row = proxy(IUpdatableDataSetRow.class, new InvocationHandler() {
            public Object invoke(Object p, Method method, Object[] args)
            {
                if (method.getName().equals("setColumnValue"))
                {
                    fetched.add(args[1]);
                }
                return null;
            }
        });
        while (dataSet.fetch(null, row))
        {
        }
        return fetched;
    }

    @Test
    public void groupingStopsAtTheMaximumOfDistinctXValues()
    {
        assertEquals("[A, B, A]", fetchGrouped(2, "A", "B", "A", "C", "B").toString());
    }
}
