package net.talvomex.gui.calendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.talvomex.util.JarOnlyResourceLoader;

/**
 * CalendarPanel provides a JPanel that allows
 * Date objects to be selected from a monthly calendar interface.
 * It allows users to easily select a month and day.
 */

public class CalendarPanel extends JPanel implements CalendarListener
{
    /**
     * The bundle is loaded once per class and shared by all panels; its keys supply the header
     * format and button tooltips.
     */
    private static ResourceBundle calendarBundle = JarOnlyResourceLoader.getBundle(CalendarPanel.class.getPackage().getName() + "." + "calendar", CalendarPanel.class);
    private ImageIcon monthBack;
    private ImageIcon yearBack;
    private ImageIcon monthForward;
    private ImageIcon yearForward;
    private JLabel monthLabel;
    private CalendarValueModel valueModel;
    private CalendarTable calTable;
    private TimePanel timePanel;
    private DateFormat dateHeaderFormatter;
    private boolean shouldUseTime;

    /**
     * Constructor
     * @param valueModel the model holding the date to display in the table
     * @param dateFormat how the date should be rendered in the Time Panel
     * @param locale used for table name construction
     */
    public CalendarPanel(CalendarValueModel valueModel, String dateFormat, Locale locale)
    {
        this(valueModel, dateFormat, locale, true);
    }

    /**
     * Constructor
     *
     * @param valueModel the model holding the date to display in the table
     * @param dateFormat how the date should be rendered in the Time Panel
     * @param locale used for table name construction
     * @param shouldUseTime whether or not the calendar should use a time component
     */
    public CalendarPanel(CalendarValueModel valueModel, String dateFormat, Locale locale, boolean shouldUseTime)
    {
        this.valueModel = valueModel;
        dateHeaderFormatter = new SimpleDateFormat(calendarBundle.getString("header.format"));    //$NON-NLS-1$
        // The header uses the model's time zone so the month shown matches the calendar's own
        // fields.
        dateHeaderFormatter.setTimeZone(valueModel.getUnderlyingCalendar().getTimeZone());

        monthBack = new ImageIcon(getClass().getResource("monthBack.gif"));    //$NON-NLS-1$
        yearBack = new ImageIcon(getClass().getResource("yearBack.gif"));    //$NON-NLS-1$
        monthForward = new ImageIcon(getClass().getResource("monthForward.gif"));    //$NON-NLS-1$
        yearForward = new ImageIcon(getClass().getResource("yearForward.gif"));    //$NON-NLS-1$

        calTable = new CalendarTable(new CalendarTableModel(valueModel, locale));
        this.shouldUseTime = shouldUseTime;

        // The model keeps a reference to this panel, so the panel stays reachable for as long as
        // the model does.
        valueModel.addCalendarListener(this);

        init(dateFormat);
    }

    private void init(String dateFormat)
    {
        setLayout(new BorderLayout());
        initTimePanel(dateFormat);

        // Set up top panel with button actions.
        monthLabel = new JLabel(dateHeaderFormatter.format(valueModel.getUnderlyingCalendar().getTime()), JLabel.CENTER);
        JPanel header = new JPanel();
        header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));

        // Year and month back buttons
        header.add(createYearBackButton());
        header.add(createMonthBackButton());
        header.add(Box.createHorizontalGlue());
        header.add(monthLabel);
        header.add(Box.createHorizontalGlue());

        // Month and year forward buttons
        header.add(createMonthForwardButton());
        header.add(createYearForwardButton());

        JScrollPane scrollTable = new JScrollPane(calTable);
        // The viewport is sized to the rows plus two more for the header and spacing, and the
        // width gets 34 extra pixels, which leaves room for a scroll bar.
        Dimension d = new Dimension(calTable.getPreferredSize().width + 34, calTable.getRowHeight() * (calTable.getRowCount() + 2));
        calTable.setPreferredScrollableViewportSize(d);
        scrollTable.setPreferredSize(d);

        add(header, BorderLayout.CENTER);
        add(scrollTable, BorderLayout.SOUTH);
    }

    private void initTimePanel(String dateFormat)
    {
        if (shouldUseTime)
        {
            timePanel = new TimePanel(valueModel, new SimpleDateFormat(dateFormat));
            // A time panel with nothing to show is still created but not added.
            if (timePanel.isEmpty() == false) add(timePanel, BorderLayout.NORTH);
        }
    }

    public void updateTimePanel(String dateFormat)
    {
        if (shouldUseTime)
        {
            // Relies on timePanel having been created in the constructor, which holds whenever
            // shouldUseTime is true.
            remove(timePanel);
            initTimePanel(dateFormat);
        }
    }

    private JButton createYearBackButton()
    {
        Action backYearAction = new AbstractAction("Back")    //$NON-NLS-1$
        {
            public void actionPerformed(ActionEvent e)
            {
                ((CalendarTableModel) calTable.getModel()).prevYear();
                updateMonthLabel();
            }
        };
        return createHeaderButton(backYearAction, yearBack, calendarBundle.getString("header.year.previous.Tooltip"));    //$NON-NLS-1$
    }

    private JButton createYearForwardButton()
    {
        Action forwardYearAction = new AbstractAction("Forward")    //$NON-NLS-1$
        {
            public void actionPerformed(ActionEvent e)
            {
                ((CalendarTableModel) calTable.getModel()).nextYear();
                updateMonthLabel();
            }
        };
        return createHeaderButton(forwardYearAction, yearForward, calendarBundle.getString("header.year.next.Tooltip"));    //$NON-NLS-1$
    }

    private JButton createMonthBackButton()
    {
        // Create an Action for going back a month
        Action backAction = new AbstractAction("Back")    //$NON-NLS-1$
        {
            public void actionPerformed(ActionEvent evt)
            {
                ((CalendarTableModel) calTable.getModel()).prevMonth();
                updateMonthLabel();
            }
        };
        return createHeaderButton(backAction, monthBack, calendarBundle.getString("header.month.previous.Tooltip"));    //$NON-NLS-1$
    }

    private JButton createMonthForwardButton()
    {
        // Create an Action for going forward a month
        Action forwardAction = new AbstractAction("Forward")    //$NON-NLS-1$
        {
            public void actionPerformed(ActionEvent evt)
            {
                ((CalendarTableModel) calTable.getModel()).nextMonth();
                updateMonthLabel();
            }
        };
        return createHeaderButton(forwardAction, monthForward, calendarBundle.getString("header.month.next.Tooltip"));    //$NON-NLS-1$
    }

    private JButton createHeaderButton(Action action, Icon icon, String toolTipText)
    {
        JButton button;

        button = new JButton(action);
        button.setIcon(icon);
        button.setToolTipText(toolTipText);
        button.setFocusPainted(false);
        button.setRolloverEnabled(false);
        // The action's "Back"/"Forward" name is cleared so the button shows only its icon.
        button.setText("");
        button.setBorderPainted(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        return (button);
    }

    private void updateMonthLabel()
    {
        monthLabel.setText(dateHeaderFormatter.format(valueModel.getUnderlyingCalendar().getTime()));
    }

    /**
     * Change the timeZone of which Dates are calculated from
     */
    public void setTimeZone(TimeZone timeZone)
    {
        dateHeaderFormatter.setTimeZone(timeZone);
    }

    /**
     * Change how the label month is calculated
     */
    public void setDateHeaderFormatString(String formatString)
    {
        // The new formatter uses the default time zone, not the model's, until setTimeZone is
        // called again. The label keeps its old text until the next update.
        dateHeaderFormatter = new SimpleDateFormat(formatString);
    }

    public void addMouseListenerToTable(MouseListener listener)
    {
        calTable.addMouseListener(listener);
    }

    public void requestFocusOnTable()
    {
        calTable.requestFocus();
    }

    public void dateChanged()
    {
        updateMonthLabel();
    }
}
