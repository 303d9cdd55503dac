/*
 * Edits a maximum row count with a spinner limited to 100 through MAX_ROW_COUNT in steps of 100,
 * starting at the stored value or at 500 when none is stored. verify writes the spinner value back
 * as text and always succeeds.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class MaxRowCountParameterComponent extends ParameterComponent {
    /**
     * Upper bound of the spinner range.
     */
    public static final int MAX_ROW_COUNT = 65000;
    private JSpinner maxRowInputField;

    public MaxRowCountParameterComponent(ReportParameter parameter) {
        super(parameter);
    }
    @Override
    public JComponent getComponent(ReportTemplate template, TabContext context) throws Exception {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JLabel maxRowLabel = new JLabel(I18n.getInstance().getI18n("iss.config.general.tables.maxRowCount"));
        // getValueAsType must return an Integer or the cast throws; a stored value outside 100 to
        // 65000, such as 50, makes the SpinnerNumberModel constructor throw
        // IllegalArgumentException.
        int value = (parameter.getValue() != null)? (Integer)parameter.getValueAsType(): 500;
        maxRowInputField = new JSpinner( new SpinnerNumberModel(value, 100, MAX_ROW_COUNT, 100) );

        double preferred = TableLayout.PREFERRED;
        // Three columns: the label, a 10px gap and the spinner, in one preferred-height row.
        double border[][] = {{preferred, 10.0, preferred}, {preferred}};
        JPanel labelAndField = new JPanel(new TableLayout(border));
        labelAndField.add(maxRowLabel, "0, 0");
        labelAndField.add(maxRowInputField, "2, 0");
        panel.add(labelAndField);

        return panel;
    }

    @Override
    public boolean verify(TabContext context) {
        // Example: a spinner showing 600 stores "600".
        parameter.setValue(maxRowInputField.getValue().toString());
        return true;
    }
}
