/*
 * Provides the general settings page of a report, with a report name and a description, and copies
 * both into the settings once verify passes. The constructor fills both fields from the settings,
 * then initGui places the labels and fields in a table grid. verify rejects an empty name.
 * saveValues then updates the settings, plus the values of any parameters whose UI class names the
 * title or comments component.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.MaxLengthDocument;

public class GeneralParameters extends AbstractReportParameters
{
    /**
     * May be null. In that case both fields start empty and saveValues writes nothing.
     */
    private ReportSettings settings;

    protected JTextField name;
    protected JTextArea description;

    public GeneralParameters(ReportSettings settings)
    {
        this.settings = settings;
        String reportName = settings != null ? settings.getReportName() : "";
        // The document is passed to the constructor, so the initial text is inserted through it.
        name = new JTextField(new MaxLengthDocument(255), reportName, 25);

        String description = settings != null ? settings.getReportDescription() : "";
        this.description = new JTextArea(new MaxLengthDocument(1000), description, 5, 40);
        // The text area takes the text field's font so both fields look alike. Word wrapping,
        // together with the scroll pane's lack of a horizontal scroll bar, keeps long descriptions
        // within the width.
        this.description.setFont(name.getFont());
        this.description.setWrapStyleWord(true);
        this.description.setLineWrap(true);

        initGui();
    }

    protected void initGui()
    {
        // Content sits in column 1 at rows 1, 3, 5 and 7. Fixed pixel spacer rows lie between
        // them, and a final FILL row absorbs the extra height.
        double[][] sizes = {{15, TableLayout.PREFERRED, TableLayout.FILL, 5},
                            {15, TableLayout.PREFERRED,
                              5, TableLayout.PREFERRED,
                              20,TableLayout.PREFERRED,
                              5, TableLayout.PREFERRED,
                              TableLayout.FILL}
        };
        setLayout(new TableLayout(sizes));

        add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralParameters.reportNameLabel")), "1,1");
        add(name, "1,3");

        add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralParameters.reportDescriptionLabel")), "1,5");
        add(new JScrollPane(description, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "1,7");
    }

    public String getReportName()
    {
        return name.getText();
    }

    public String getDescription()
    {
        return description.getText();
    }

    @Override
    public Icon getIcon()
    {
        return ImageManager.getInstance().getLargeIcon(ImageManager.ICON_LIST_REPORTS);
    }

    @Override
    public String getTitle()
    {
        return I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralParameters.GeneralParameters");
    }

    @Override
    public boolean verify()
    {
        // Only an empty name is rejected; a name made of spaces passes.
        if (name.getText().length() < 1)
        {
            String message = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralParameters.missingName");
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), message,
                    I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
            name.requestFocusInWindow();
            return false;
        }

        saveValues();
        return true;
    }

    private void saveValues()
    {
        if (settings != null)
        {
            settings.setReportName(getReportName());
            settings.setReportDescription(getDescription());

            List<ReportParameter> parameters = settings.getParameters();
            for (ReportParameter param: parameters)
            {
                // Parameters are matched by the full class name of their UI component, so renaming
                // those classes would stop title and comments parameters from receiving the name
                // and description.
                if (param.getUiClass() != null)
                {
                    if (param.getUiClass().equals(
                                "net.talvomex.rssp.console.report.parameters.ReportTitleParameterComponent"))
                    {
                        param.setValue(name.getText());
                    }
                    else if (param.getUiClass().equals(
                                "net.talvomex.rssp.console.report.parameters.ReportCommentsParameterComponent"))
                    {
                        param.setValue(description.getText());
                    }
                }
            }
        }
    }
}
