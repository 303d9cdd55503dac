package net.talvomex.rssp.console.analysis.filters;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;
import org.junit.Test;

public class DatabaseListFactoryTest
{
    @Test
    public void aSavedValueWithACommaIsSelectedAgainOnReload() throws Exception
    {
        Element column = new Element("column");
        Element filter = new Element("filter");
        filter.setAttribute("operator", "IN");
        filter.setAttribute("value", "");
        column.addContent(filter);

        DatabaseListFactory saving = newFactory();
        saving.load(column);
        saving.multiChoiceUI.getModel().setSelected(
            saving.multiChoiceUI.getModel().indexOf(new AnalysisDimensionInfo("Smith, John")), true);
        saving.updateElement(column);

        DatabaseListFactory loading = newFactory();
        loading.load(column);
        assertEquals(Collections.singletonList(new AnalysisDimensionInfo("Smith, John")),
            loading.multiChoiceUI.getModel().getSelected());
    }

    private static DatabaseListFactory newFactory()
    {
        ObservanceColumn observanceColumn = new ObservanceColumn();
        observanceColumn.setDatabaseName("User Name");
        FilterBuilderStrategy strategy = (FilterBuilderStrategy) Proxy.newProxyInstance(
            FilterBuilderStrategy.class.getClassLoader(), new Class[] {FilterBuilderStrategy.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    return new ArrayList<AnalysisDimensionInfo>(Arrays.asList(
                        new AnalysisDimensionInfo("Doe"), new AnalysisDimensionInfo("Smith, John")));
                }
            });
        return new DatabaseListFactory(observanceColumn, strategy);
    }
}
