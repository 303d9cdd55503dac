package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.report.ParameterOption;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Editor of a parameter that takes several of its options. The chosen values are kept in the
 * parameter's custom XML as &lt;parameter&gt;&lt;option value="..."/&gt;...&lt;/parameter&gt;, which
 * ReportParameter reads back as the value array.
 */
public class MultiSelectParameterComponent extends ParameterComponent
{
    private JList list;

    public MultiSelectParameterComponent(ReportParameter parameter)
    {
        super(parameter);
    }

    @Override
    public JComponent getComponent(ReportTemplate template, TabContext context)
    {
        String paramName = template.getI18n(parameter.getName(), getTemplatesDirectory(context));
        List<ParameterOption> options = parameter.getParameterOptions().getOptionList();
        list = new JList(options.toArray());
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(Math.min(Math.max(options.size(), 1), 10));

        try
        {
            List<Object> values = Arrays.asList((Object[]) parameter.getValueAsType());
            for (int i = 0; i < options.size(); i++)
            {
                if (values.contains(options.get(i).getValue()))
                {
                    list.addSelectionInterval(i, i);
                }
            }
        }
        catch (Exception e)
        {
            // A missing or unconvertible value leaves nothing selected.
        }

        panel.setLayout(new BorderLayout(2, 2));
        panel.add(new JLabel(paramName), BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        return panel;
    }

    @Override
    public boolean verify(TabContext context)
    {
        Object[] selected = list.getSelectedValues();
        if (parameter.isRequired() && selected.length == 0)
        {
            String errorMsg = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.DataTypeParameterComponent.invalidSelection",
                    new Object[] { parameter.getName() });
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(panel),
                    errorMsg, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
            list.requestFocus();
            return false;
        }

        Element root = new Element("parameter");
        for (Object o : selected)
        {
            String value = String.valueOf(((ParameterOption) o).getValue());
            root.addContent(new Element("option").setAttribute("value", value));
        }
        parameter.setCustomXml(new XMLOutputter().outputString(new Document(root)));
        return true;
    }
}
