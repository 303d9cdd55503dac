package net.talvomex.rssp.console.report.parameters;

import java.io.File;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;

import org.eclipse.birt.report.engine.api.IEngineTask;

/**
 * Editor of one report parameter in the parameters dialog, and the code that hands the parameter's
 * value to the report engine when the report runs.
 */
public abstract class ParameterComponent
{
    /**
     * Key of the ReportHeader in the engine task's application context.
     */
    public static final String REPORT_HEADER = "reportHeader";

    protected ReportParameter parameter;
    protected JPanel panel = new JPanel();

    public ParameterComponent(ReportParameter parameter)
    {
        this.parameter = parameter;
    }

    /**
     * Builds the editor, filled from the parameter's current value.
     */
    public abstract JComponent getComponent(ReportTemplate template, TabContext context) throws Exception;

    /**
     * Checks the editor's input and writes it back into the parameter; false keeps the dialog open.
     */
    public abstract boolean verify(TabContext context);

    /**
     * Called each time the tab holding this component is selected.
     */
    public void componentShown(TabContext context)
    {
    }

    protected File getTemplatesDirectory(TabContext context)
    {
        return context.getSiteProtectorRepository().getReportTemplatesDirectory();
    }

    /**
     * Hands the parameter's value, converted to its data type, to the engine task. A parameter
     * with no value keeps the default of the report design.
     */
    public void setParameterValue(IEngineTask task, Map<String, ReportParameter> parameters, FilterBuilderStrategy strategy)
        throws Exception
    {
        if (parameter.getValue() == null && parameter.getCustomXml() == null)
        {
            return;
        }
        Object value = parameter.getValueAsType();
        if (value instanceof Object[])
        {
            task.setParameterValue(parameter.getName(), (Object[]) value);
        }
        else
        {
            task.setParameterValue(parameter.getName(), value);
        }
    }

    /**
     * Adds a label and value to the report's header, kept in the task's application context.
     */
    protected void addParameterToHeader(IEngineTask task, Map<String, ReportParameter> parameters, String label, Object value)
    {
        Map appContext = task.getAppContext();
        ReportHeader header = (ReportHeader) appContext.get(REPORT_HEADER);
        if (header == null)
        {
            header = new ReportHeader();
            appContext.put(REPORT_HEADER, header);
        }
        header.addParameter(label, value);
    }
}
