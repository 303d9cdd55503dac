/*
 * Builds one Swing input control for a single-value report parameter and later writes the user's
 * entry back into that parameter. The kind of control comes from the parameter's options and data
 * type. A combo box is used for option lists, a calendar popup for dates, a checkbox for booleans,
 * a filtered text field for numbers, and plain text otherwise. getComponent must run before
 * verify, because it stores the created control in the field that verify inspects. verify checks
 * required values and shows an error dialog on failure. Otherwise it stores the entry as a string.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.Component;
import java.awt.Dimension;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import net.talvomex.gui.calendar.CalendarPopup;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.report.ParameterDataType;
import net.talvomex.rssp.entity.report.ParameterOption;
import net.talvomex.rssp.entity.report.ParameterOptions;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.BoundedIntegerDocument;
import net.talvomex.util.NumberFieldDocument;

public class DataTypeParameterComponent extends ParameterComponent
{
    /**
     * Holds the control built by createComponent. It is null until getComponent runs, so verify
     * relies on that call coming first.
     */
    private JComponent component;

    private DataTypeParameterComponent(ReportParameter parameter)
    {
        super(parameter);
    }

    @Override
    public JComponent getComponent(ReportTemplate template, TabContext context)
    {
        // The parameter name is translated through the template's i18n lookup against the
        // templates directory. The translated text labels text fields and combo boxes, and it
        // becomes the checkbox caption.
        String paramName = template.getI18n(parameter.getName(), getTemplatesDirectory(context));
        component = createComponent(context, paramName);

        JLabel label = new JLabel(paramName);
        // Label and control are stacked vertically inside the panel inherited from
        // ParameterComponent.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Only text fields and combo boxes get a separate label above them. A checkbox already
        // shows the name as its own text, and the calendar popup is added without one.
        if (component instanceof JTextField || component instanceof JComboBox)
        {
            // BoxLayout on the Y axis lines children up by their X alignment, so label and control
            // both use LEFT_ALIGNMENT to share a left edge.
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(label);
            component.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(component);
        }
        else
        {
            component.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(component);
        }
        return panel;
    }

    /**
     * Return either a MultiSelectParameterComponent or a DataTypeParameterComponent, depending on
     * whether the ReportParameter allows multiple selections.
     */
    public static ParameterComponent getComponentFor(ReportParameter parameter)
    {
        // Multi-select parameters go to MultiSelectParameterComponent, so this class only ever
        // handles single values, which is why its constructor is private.
        if (parameter.allowMultipleSelections())
        {
            return new MultiSelectParameterComponent(parameter);
        }
        else
        {
            return new DataTypeParameterComponent(parameter);
        }
    }


    private JComponent createComponent(TabContext context, String displayName)
    {
        // The checks run in order, so a parameter with options always gets a combo box even if its
        // data type is DATE or BOOLEAN. A null data type with no options falls through to a plain
        // text field.
        ParameterDataType dataType = parameter.getDataType();

        // If the parameter has options provided, use a combobox
        if (parameter.getOptionList().size() > 0)
        {
            return createComboBox(context);
        }
        // If the parameter is a date/time/datetime, display a calendar control
        else if (dataType != null && dataType.equals(ParameterDataType.DATE_TIME))
        {
            // DATE_TIME uses the user's current date format from the context, while DATE uses a
            // fixed year-month-day pattern. The same pattern both parses the stored value and
            // formats the popup's text.
            return createCalendarPopup(context.getCurrentDateFormat(), context);
        }
        else if (dataType != null && dataType.equals(ParameterDataType.DATE))
        {
            return createCalendarPopup("yyyy-MM-dd", context);
        }
        // If the parameter is a boolean, return a checkbox
        else if (dataType != null && dataType.equals(ParameterDataType.BOOLEAN))
        {
            JCheckBox chk = new JCheckBox(displayName);
            // Boolean.parseBoolean yields true only for "true", ignoring case, so a null or any
            // other stored value starts unchecked.
            chk.setSelected(Boolean.parseBoolean(parameter.getValue()));
            return chk;
        }
        // If the parameter is a number, return a textfield that only accepts numbers
        else if (dataType != null && dataType.equals(ParameterDataType.INTEGER))
        {
            // The integer document is given the full int range, so the only bound is what fits in
            // an int.
            return createTextField(parameter.getValue(), new BoundedIntegerDocument(Integer.MIN_VALUE, Integer.MAX_VALUE));
        }
        else if (dataType != null && (dataType.equals(ParameterDataType.FLOAT) || dataType.equals(ParameterDataType.DECIMAL)))
        {
            return createTextField(parameter.getValue(), new NumberFieldDocument(9));
        }
        // If the parameter is text, return a textfield
        else
        {
            return createTextField(parameter.getValue(), null);
        }
    }

    private CalendarPopup createCalendarPopup(String dateFormat, TabContext context)
    {
        // The popup starts on the current date. That date is replaced only when a stored value
        // parses.
        CalendarPopup calendarPopup = new CalendarPopup(new GregorianCalendar(), dateFormat);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Parsing uses the context's time zone, and the Calendar below is created in that same
        // zone, so the popup shows the wall-clock value that was stored.
        formatter.setTimeZone(context.getCurrentTimeZone());
        // Default date to current date
        if (parameter.getValue() != null)
        {
            try
            {
                Date date = formatter.parse(parameter.getValue());
                Calendar cal = Calendar.getInstance(context.getCurrentTimeZone());
                cal.setTime(date);

                calendarPopup.setCalendar(cal);
            }
            catch (ParseException e)
            {
                // An unparseable stored value shows an error, but the popup is still returned on
                // the current date.
                context.showError(e);
            }
        }
        // Capping the popup at its preferred size stops BoxLayout from stretching it across the
        // dialog.
        calendarPopup.setMaximumSize(calendarPopup.getPreferredSize());

        return calendarPopup;
    }

    private JTextField createTextField(String defaultValue, Document document)
    {
        JTextField textBox = new JTextField();
        // Text parameters pass no document and keep JTextField's default one. A filtering document
        // must be installed before setText so the default value goes through it.
        if (document != null)
        {
            textBox.setDocument(document);
        }
        textBox.setText(defaultValue);

        // Restrict height to just the preferred, let width expand to fill dialog
        textBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, textBox.getPreferredSize().height));
        return textBox;
    }

    private JComboBox createComboBox(TabContext context)
    {
        ParameterOptions valueList = parameter.getParameterOptions();

        // Sort the items
        List<ParameterOption> options = getSortedOptionsList(valueList);

        // The model is built from the sorted array, so the order of items in the list follows the
        // sort setting of the options.
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(options.toArray());
        JComboBox comboBox = new JComboBox(comboBoxModel);

        try
        {
            // Preselects the first option whose value equals the stored value after conversion by
            // getValueAsType. Matching uses equals, so the option values must have the same type
            // as the converted value. If nothing matches, DefaultComboBoxModel keeps its first
            // item selected.
            Object value = parameter.getValueAsType();
            for (int i = 0; i < comboBox.getItemCount(); i++)
            {
                ParameterOption option = (ParameterOption) comboBox.getItemAt(i);
                if (option.getValue().equals(value))
                {
                    comboBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // A conversion failure is reported, but the combo box is still returned with its
            // default selection.
            context.showError(e);
        }

        // Restrict height to just the preferred, let width expand to fill dialog
        comboBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, comboBox.getPreferredSize().height));
        return comboBox;
    }

    private List<ParameterOption> getSortedOptionsList(ParameterOptions valueList)
    {
        // Collections.sort below reorders the very list that getOptionList returns.
        List<ParameterOption> options = valueList.getOptionList();

        // Any sort setting other than label or value keeps the options in their given order.
        if (valueList.getSort() == ParameterOptions.SortBy.label)
        {
            // Sort by the label
            Comparator<ParameterOption> comparator = new Comparator<ParameterOption>()
            {
                @Override
                public int compare(ParameterOption o1, ParameterOption o2)
                {
                    // A null label on the first option compares as equal to anything. Case is
                    // ignored, so "b" and "B" tie and keep their order, because Collections.sort
                    // is stable.
                    if (o1.getLabel() == null) return 0;
                    return o1.getLabel().compareToIgnoreCase(o2.getLabel());
                }
            };
            Collections.sort(options, comparator);
        }
        else if (valueList.getSort() == ParameterOptions.SortBy.value)
        {
            // Sort by the value
            Comparator<ParameterOption> comparator = new Comparator<ParameterOption>()
            {
                @Override
                public int compare(ParameterOption o1, ParameterOption o2)
                {
                    // Comparable values use their natural order. Other non-null values fall back
                    // to a case-insensitive string comparison, and a null first value compares as
                    // equal.
                    if (o1.getValue() != null && o1.getValue() instanceof Comparable)
                    {
                        return ((Comparable) o1.getValue()).compareTo(o2.getValue());
                    }
                    if (o1.getValue()!= null && o2.getValue() != null)
                    {
                        return o1.getValue().toString().compareToIgnoreCase(o2.getValue().toString());
                    }
                    return 0;
                }
            };
            Collections.sort(options, comparator);
        }
        return options;
    }

    @Override
    public boolean verify(TabContext context)
    {
        // Date field
        if (component instanceof CalendarPopup)
        {
            // A required date with no value blocks the step. The error dialog is parented to the
            // panel's window, and focus returns to the popup.
            if (parameter.isRequired() && ((CalendarPopup)component).getValue() == null)
            {
                String errorMsg = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.DataTypeParameterComponent.invalidDate");
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(panel),
                        errorMsg, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
                component.requestFocus();
                return false;
            }
            // The popup's formatted text is stored in the same pattern createCalendarPopup parses,
            // so the value reads back when the control is rebuilt.
            parameter.setValue(((CalendarPopup)component).getText());
        }
        // Checkbox
        else if (component instanceof JCheckBox)
        {
            JCheckBox chk = (JCheckBox) component;
            // Stored as "true" or "false", which matches what parseBoolean reads when the checkbox
            // is rebuilt.
            parameter.setValue(Boolean.toString(chk.isSelected()));
        }
        // Combobox
        else if (component instanceof JComboBox)
        {
            JComboBox combo = (JComboBox) component;
            // Index -1 means nothing is selected. Only required parameters are rejected for it.
            if (parameter.isRequired() && combo.getSelectedIndex() == -1)
            {
                String errorMsg = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.DataTypeParameterComponent.invalidSelection",
                        new Object[] { parameter.getName() });
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(panel),
                        errorMsg, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
                component.requestFocus();
                return false;
            }
            parameter.setValue(((ParameterOption)combo.getSelectedItem()).getValue().toString());
        }
        // Text field
        else
        {
            // Empty text fails only for required parameters, and text made only of spaces counts
            // as filled.
            if (parameter.isRequired() && ((JTextField)component).getText().length() == 0)
            {
                String errorMsg = I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.DataTypeParameterComponent.missingText",
                        new Object[] { parameter.getName() });
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(panel),
                        errorMsg, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
                component.requestFocus();
                return false;
            }
            // Optional empty text is stored as an empty string rather than leaving the old value
            // in place.
            parameter.setValue(((JTextField)component).getText());
        }

        return true;
    }
}
