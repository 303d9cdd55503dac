/*
 * Provides a date text field with a drop-down calendar, in which typed text and the calendar panel
 * both edit one shared CalendarValueModel. Text is parsed through two SimpleDateFormat objects:
 * one built from the full pattern, and a copy with the unquoted zone letters removed, so the field
 * can handle typed time zone names. The model notifies the field through dateChanged, which
 * reformats the text. Committing typed text happens on Enter, on focus loss or through
 * validateText. The popup is rebuilt on each opening, and its open or closed state is reported to
 * CalendarPopupListeners.
 */
package net.talvomex.gui.calendar;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.util.JarOnlyResourceLoader;
import net.talvomex.util.StringUtil;

/**
 * Acts as both the visible text field and a listener on its own value model and focus, so edits on
 * either side end up in the model.
 */
public class CalendarPopup extends JTextField implements CalendarListener, FocusListener {

    /**
     * Holds the popup currently shown, and null whenever it is closed; the button handler and
     * isPopupVisible rely on that.
     */
    private JPopupMenu popup;
    private CalendarPanel calendarPanel;
    private SimpleDateFormat dateFormat;
    /**
     * Has the same pattern as dateFormat but without unquoted z or Z letters; parseDate tries it
     * first and synchronizeWithPattern uses it to drop unshown fields.
     */
    private SimpleDateFormat dateFormatNoTimeZone;
    protected CalendarValueModel valueModel;
    private JButton button;
    private boolean allowNulls;
    private Set calendarPopupListeners;
    /**
     * Holds the event time at which the popup closed through its own listener, so a button press
     * with that same timestamp is read as the click that closed it.
     */
    private long popupClosedWhen;

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar) {
        // Like the other short constructors, this fills in the bundle's default pattern, no nulls,
        // no bounds, the default locale and time fields on.
        this(calendar, getDefaultDateFormat(), false, null, null, Locale.getDefault());
    }

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar, Calendar minCalendar, Calendar maxCalendar) {
        this(calendar, getDefaultDateFormat(), false, minCalendar, maxCalendar, Locale.getDefault());
    }

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar, String datePattern) {
        this(calendar, datePattern, false, null, null, Locale.getDefault());
    }

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar, String datePattern,
                         Calendar minCalendar, Calendar maxCalendar) {
        this(calendar, datePattern, false, minCalendar, maxCalendar, Locale.getDefault());
    }

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar, String datePattern,
                         boolean allowNulls) {
        this(calendar, datePattern, allowNulls, null, null, Locale.getDefault());
    }

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar, String datePattern,
                         boolean allowNulls, Calendar minCalendar,
                         Calendar maxCalendar) {
        this(calendar, datePattern, allowNulls, minCalendar, maxCalendar, Locale.getDefault());
    }

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar, String datePattern,
                         boolean allowNulls, Calendar minCalendar,
                         Calendar maxCalendar, Locale locale) {

        this(calendar, datePattern, allowNulls, minCalendar,
                maxCalendar, locale, true);
    }

    //------------------------------------------------------------------------------
    public CalendarPopup(Calendar calendar, String datePattern,
                         boolean allowNulls, Calendar minCalendar,
                         Calendar maxCalendar, Locale locale,
                         boolean shouldUseTime) {

        // A pattern lacking year, month or day is replaced silently by the default pattern, so a
        // bad pattern never reaches the parsers.
        if (!validateDatePattern(datePattern)) {
            datePattern = getDefaultDateFormat();
        }
        setColumns(getTextFieldWidth(datePattern));
        this.allowNulls = allowNulls;
        calendarPopupListeners = new HashSet();
        dateFormat = new SimpleDateFormat(datePattern.trim());
        dateFormat.setLenient(true);
        // Must be built before synchronizeWithPattern below, which formats and parses with it.
        dateFormatNoTimeZone = createDateFormatWithoutTimeZone(datePattern.trim());
        // Trims the start value to the pattern's precision before the model sees it, for example
        // dropping the time of day when the pattern is "yyyy-MM-dd".
        calendar = synchronizeWithPattern(calendar);
        valueModel = new CalendarValueModel(calendar, minCalendar, maxCalendar);
        calendarPanel = new CalendarPanel(valueModel, datePattern,
                locale, shouldUseTime);
        // Writes the model's value into the field; the public setText then parses it back into the
        // model, so the model must already exist here.
        setText();
        setLayout(new BorderLayout());
        setMargin(new Insets(0, 2, 0, 0));
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The down arrow opens the calendar from the keyboard.
                if (e.getKeyCode() == KeyEvent.VK_DOWN)
                    showPopup();
            }

            public void keyTyped(KeyEvent e) {
                // Enter commits the typed text; on a parse error the field beeps and shows the
                // model's current value again.
                if (e.getKeyChar() == '\n')
                    try {
                        updateValueModel();
                    } catch (ParseException exc) {
                        Toolkit.getDefaultToolkit().beep();
                        setText();
                    }
            }
        });
        // A single press on a day in the table picks it and closes the popup; the panel updates
        // the model itself.
        calendarPanel.addMouseListenerToTable(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                if (e.getClickCount() == 1)
                    hidePopup();
            }
        });
        valueModel.addCalendarListener(this);
        button = new JButton(new ImageIcon(CalendarPopup.class.getResource("downarrow.gif")));
        button.setFocusable(false);
        button.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Fixes the button at 16 pixels wide while keeping the height the look and feel chooses.
        button.setPreferredSize(new Dimension(16, button.getPreferredSize().height));
        button.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!button.isEnabled())
                    return;
                // popup is null whenever the popup is closed, because hidePopup and the popup's
                // close listener clear it. So the button toggles; this press may have closed the
                // popup already, through the close listener, and then does not open it again.
                if (popup != null || e.getWhen() == popupClosedWhen)
                    hidePopup();
                else
                    showPopup();
            }
        });
        // The text field uses a BorderLayout, so the button sits inside it at the east edge.
        add(button, BorderLayout.EAST);
        // Losing focus commits the typed text through focusLost.
        addFocusListener(this);
    }

    //------------------------------------------------------------------------------
    private boolean validateDatePattern(String datePattern) {
        // Checks the pattern returned by StringUtil.removeSingleQuotes, so letters inside quoted
        // literals are not meant to count as fields.
        datePattern = StringUtil.removeSingleQuotes(datePattern);
        return (datePattern.indexOf('y') != -1) &&
                (datePattern.indexOf('M') != -1) &&
                (datePattern.indexOf('d') != -1);
    }

    //------------------------------------------------------------------------------
    private Calendar synchronizeWithPattern(Calendar calendar) {
        // A null calendar passes through untouched. Formatting and then parsing the text again
        // keeps only the fields the zone-free pattern shows; if that parse fails, the calendar
        // keeps its full value.
        if (calendar != null) {
            // strip dates of parts not represented in the date format
            try {
                String dateString = dateFormatNoTimeZone.format(calendar.getTime());
                Date date = dateFormatNoTimeZone.parse(dateString);
                calendar.setTime(date);
            } catch (ParseException e) {
            }
        }
        return calendar;
    }

    //------------------------------------------------------------------------------
    public void setMinCalendar(Calendar calendar) {
        // Bounds are held by the model, which decides whether later values are accepted.
        valueModel.setMinCalendar(calendar);
    }

    //------------------------------------------------------------------------------
    public void setMaxCalendar(Calendar calendar) {
        valueModel.setMaxCalendar(calendar);
    }

    //------------------------------------------------------------------------------
    public void setSelectValidDateOnPrevMonthNav(boolean selectValidDateOnPrevMonthNav) {
        valueModel.setSelectValidDateOnPrevMonthNav(selectValidDateOnPrevMonthNav);
    }

    //------------------------------------------------------------------------------
    private static int getTextFieldWidth(String datePattern) {
        // Measures with a throwaway field so the result depends on the default text field font,
        // not on this field's font.
        final JTextField temp = new JTextField();

        FontMetrics metrics = temp.getFontMetrics(temp.getFont());

        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(datePattern);

        // Uses today's date as a sample, so the width follows how long the formatted pattern
        // really is.
        String date = sdf.format(new Date(System.currentTimeMillis()));

        int pixelWidth = metrics.stringWidth(date);
        int columnWidth = metrics.charWidth('m');

        // Converts pixels to columns of the width of "m", then adds one for the rounding down and
        // three for slack. For example, text 70 pixels wide with "m" 10 pixels wide gives 7 + 1 +
        // 3 = 11 columns.
        return ((pixelWidth / columnWidth) + 1) + 3;
    }

    //------------------------------------------------------------------------------
    public static String getDefaultDateFormat() {
        // Loads a bundle named after the package plus ".calendar" through JarOnlyResourceLoader
        // and reads the default pattern key from it.
        ResourceBundle calendarBundle = JarOnlyResourceLoader.getBundle(
                CalendarPanel.class.getPackage().getName() + "." + "calendar", CalendarPopup.class);
        return calendarBundle.getString("calendar.defaultDateFormat");
    }

    //------------------------------------------------------------------------------
    public void setDateFormat(final String dateFormatString) throws Exception {
        // Replaces both formats and the panel's time part together so parsing and display stay on
        // the same pattern. An invalid pattern throws and leaves all three unchanged. The field
        // text and the model value are not redone here.
        if (validateDatePattern(dateFormatString)) {
            dateFormat.applyPattern(dateFormatString);
            dateFormatNoTimeZone = createDateFormatWithoutTimeZone(dateFormatString);
            calendarPanel.updateTimePanel(dateFormatString);
        } else {
            throw new Exception("The date format pattern '" + dateFormatString + "' must contain " +
                    "year (y), " + "month(M) and day(d).");
        }
    }

    //------------------------------------------------------------------------------
    public void setEnabled(boolean enabled) {
        // Keeps the drop-down button in step, since the button checks its own enabled state before
        // toggling.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    //------------------------------------------------------------------------------
    public boolean setCalendar(Calendar calendar) {
        // Returns the model's answer, so a value that the model refuses shows up here as false.
        return valueModel.setCalendar(calendar);
    }

    //------------------------------------------------------------------------------
    public Calendar getValue() {
        return valueModel.getValue();
    }

    //------------------------------------------------------------------------------
    public void addCalendarListener(CalendarListener listener) {
        valueModel.addCalendarListener(listener);
    }

    //------------------------------------------------------------------------------
    public void removeCalendarListener(CalendarListener listener) {
        valueModel.removeCalendarListener(listener);
    }

    //------------------------------------------------------------------------------
    private String getTrimmedText() {
        return getText().trim();
    }

    //------------------------------------------------------------------------------
    public void setTimeZone(final TimeZone timeZone) {
        // Sets the zone on both parsers, the panel and the model together. parseDate picks its
        // path by comparing dateFormat's zone with the system default, so the two formats must not
        // drift apart.
        dateFormat.setTimeZone(timeZone);
        dateFormatNoTimeZone.setTimeZone(timeZone);
        calendarPanel.setTimeZone(timeZone);
        valueModel.setTimeZone(timeZone);
    }

    //------------------------------------------------------------------------------
    public boolean isPopupVisible() {
        // A closed popup is null, so only an open one is asked for its visibility.
        if (popup == null)
            return false;
        else
            return popup.isVisible();
    }

    //------------------------------------------------------------------------------
    private void hidePopup() {
        if (popup != null) {
            // Clears the field before hiding, so the close listener sees a source other than popup
            // and neither fires a second closed event nor sets popupClosedWhen.
            JPopupMenu closingPopup = popup;
            popup = null;
            closingPopup.setVisible(false);
            fireCalendarPopupChanged(false);
        }
        // Gives focus back to the text field after every hide, including when no popup was open.
        requestFocus();
    }

    //------------------------------------------------------------------------------
    private void showPopup() {
        // The single calendarPanel is moved into a fresh wrapper and menu on each opening, and the
        // old menu is dropped.
        JPanel popupPanel = new JPanel();
        popupPanel.add(calendarPanel);

        popup = new JPopupMenu();
        popup.setBorder(new ShadowBorder());
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Acts only for the menu that is still current. Closing from outside, such as a
                // click elsewhere, reaches this path, which records the time for the button
                // handler.
                if (e.getSource() == popup) {
                    popup = null;
                    popupClosedWhen = EventQueue.getMostRecentEventTime();
                    fireCalendarPopupChanged(false);
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        popup.add(popupPanel);
        popupPanel.applyComponentOrientation(
                ComponentOrientation.getOrientation(popupPanel.getLocale()));

        // Saves the value held when the popup opened, so Escape can put it back after browsing in
        // the calendar.
        final Calendar escapeCalendar = valueModel.getValue();
        Action escapeKeyboardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                valueModel.setCalendar(escapeCalendar);
                hidePopup();
            }
        };

        // Fires while focus is anywhere inside the popup, for example on the calendar table.
        popup.registerKeyboardAction(escapeKeyboardAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Enter keeps whatever the panel already put into the model and just closes.
        Action enterKeyboardAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        };
        popup.registerKeyboardAction(enterKeyboardAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Opens the menu right below the field, left-aligned, then moves keyboard focus into the
        // table so the arrow keys pick dates.
        popup.show(this, 0, getSize().height);
        calendarPanel.requestFocusOnTable();
        fireCalendarPopupChanged(true);
    }

    //------------------------------------------------------------------------------
    public void dateChanged() {
        // Called by the value model after a change, including changes made from the calendar
        // panel, to show the new value.
        setText();
    }

    //------------------------------------------------------------------------------
    public void focusGained(FocusEvent evt) {
    }

    //------------------------------------------------------------------------------
    public void focusLost(FocusEvent evt) {
        // Leaving the field commits it. Unparseable text is answered with a beep and replaced by
        // the model's value, so bad text never stays shown after focus loss.
        try {
            updateValueModel();
        } catch (ParseException e) {
            Toolkit.getDefaultToolkit().beep();
            setText();
        }
    }

    //------------------------------------------------------------------------------
    public boolean validateText() {
        // Unlike focusLost, a parse failure here returns false without a beep and keeps the typed
        // text; a value the model refuses still beeps inside updateValueModel.
        try {
            return updateValueModel();
        } catch (ParseException pe) {
            return false;
        }
    }

    //------------------------------------------------------------------------------
    private boolean updateValueModel() throws ParseException {
        boolean updateSucceeded = true;

        // Blank text means "no date" only when nulls are allowed; otherwise blank text goes to the
        // parser and throws ParseException.
        if (allowNulls && getTrimmedText().equals("")) {
            updateSucceeded = valueModel.setTime(null);
        } else {
            updateSucceeded = valueModel.setTime(parseDate(getTrimmedText()));
        }
        // The model returned false, for example for a value outside its bounds, and the user hears
        // a beep.
        if (!updateSucceeded) {
            Toolkit.getDefaultToolkit().beep();
        }
        return updateSucceeded;
    }

    //------------------------------------------------------------------------------
    private Date parseDate(String dateString) throws ParseException {
        Date date;
        // The zone-free parser reads the text in the format's zone. That matches what the user
        // means only when the format's zone is the system default; otherwise the full pattern is
        // used directly.
        if (dateFormat.getTimeZone().equals(TimeZone.getDefault())) {
            // parse using the dateFormatNoTimeZone-pattern
            date = dateFormatNoTimeZone.parse(dateString);

            // the parsing was successful, now check if the pattern contained time zone information and
            // see if the time zone in the string is according to the time zone rules
            if (!dateFormat.equals(dateFormatNoTimeZone)) {
                // Finds the zone named in the text, compares its rules with the model calendar's
                // zone (a clone, so the model is not touched), and reparses with zones only when
                // they differ. For example, text naming a zone with other rules than the
                // calendar's is parsed again so its own offset applies.
                TimeZone tzIn = getTimeZone(dateString);
                Calendar calendar = (Calendar) valueModel.getUnderlyingCalendar().clone();
                calendar.setTime(date);
                TimeZone tzSet = calendar.getTimeZone();
                if (!tzSet.hasSameRules(tzIn)) {
                    // they do not have the same rules, try again with the dateFormat-parser
                    date = dateFormat.parse(dateString);
                }
            }
        } else {
            date = dateFormat.parse(dateString);
        }
        return date;
    }

    //------------------------------------------------------------------------------
    private TimeZone getTimeZone(String dateString) {
        String lowercase = dateString.toLowerCase();
        // look for a known time zone name in the string
        String[][] zones = dateFormat.getDateFormatSymbols().getZoneStrings();
        // Tries every name in every row of the format's zone strings as a lowercase substring; the
        // first hit returns the zone whose ID is in column 0 of that row, so row order settles
        // ambiguous abbreviations.
        for (int i = 0; i < zones.length; i++) {
            for (int j = 0; j < zones[i].length; j++) {
                int index = lowercase.lastIndexOf(zones[i][j].toLowerCase());
                if (index >= 0) {
                    return TimeZone.getTimeZone(zones[i][0]);
                }
            }
        }
        // When no zone name appears in the text, the system default zone is returned.
        return TimeZone.getDefault();
    }

    //------------------------------------------------------------------------------
    private SimpleDateFormat createDateFormatWithoutTimeZone(String formatPattern) {
        StringBuffer newFormatBuffer = new StringBuffer();
        boolean isQuoted = false;
        for (int i = 0; i < formatPattern.length(); i++) {
            char c = formatPattern.charAt(i);
            // Drops z and Z outside quotes, while quote characters are always copied and toggle
            // the state after copying. For "'1''z' yyyy-dd hh:mm" each doubled quote toggles
            // twice, the z falls inside quotes and is kept. "yyyy-MM-dd HH:mm zzz" becomes
            // "yyyy-MM-dd HH:mm " and is then trimmed.
            if (isQuoted || Character.toLowerCase(c) != 'z') {
                newFormatBuffer.append(c);
            }
            if (c == '\'') {
                isQuoted = !isQuoted;
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(newFormatBuffer.toString().trim());
        dateFormat.setLenient(true);
        return dateFormat;
    }

    //------------------------------------------------------------------------------
    private void setText() {
        // The caret is saved so that reformatting does not throw it to the end while the user
        // edits.
        int caretPosition = getCaretPosition();

        Calendar calendar = valueModel.getValue();
        if (calendar == null) {
            setText("");
        } else {
            Date date = calendar.getTime();
            // Formats with the value's own calendar, so its zone and calendar system decide the
            // text.
            dateFormat.setCalendar(calendar);
            dateFormat.setLenient(true);
            this.setText(dateFormat.format(date));
        }

        // Clamps the old caret to the new length, for example caret 12 in text now 10 long goes to
        // 10.
        setCaretPosition(Math.min(caretPosition, getText().length()));
    }

    //------------------------------------------------------------------------------
    public void setText(final String value) {
        // Every text change, from the program or from the private setText, is parsed straight back
        // into the model.
        super.setText(value);
        boolean updateSucceeded = true;

        if (allowNulls && getTrimmedText().equals("")) {
            updateSucceeded = valueModel.setTime(null);
        } else {
            try {
                updateSucceeded = valueModel.setTime(parseDate(getTrimmedText()));
            } catch (ParseException e) {
                // Unlike the keyboard and focus paths, text set from code that will not parse
                // fails loudly with IllegalArgumentException rather than a beep.
                throw new IllegalArgumentException("Date/time '" + getTrimmedText() +
                        "' does not follow specified pattern '" + dateFormat.toPattern() +
                        "' or is not supported by the " +
                        Locale.getDefault() + " locale");
            }
        }
        if (!updateSucceeded) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    //------------------------------------------------------------------------------
    public void addCalendarPopupListener(final CalendarPopupListener calendarPopupListener) {
        // Listeners are kept in a HashSet, so the same object added twice is told once, and the
        // order they are told in is not fixed.
        calendarPopupListeners.add(calendarPopupListener);
    }

    //------------------------------------------------------------------------------
    private void fireCalendarPopupChanged(final boolean isShown) {
        // Called with true after the popup is shown and with false from both close paths.
        final Iterator iterator = calendarPopupListeners.iterator();
        while (iterator.hasNext()) {
            final CalendarPopupListener calendarPopupListener =
                    (CalendarPopupListener) iterator.next();
            calendarPopupListener.popupChanged(isShown);
        }
    }

    //------------------------------------------------------------------------------
    public static void main(String[] args) {
        try {
            // Demo window: a failure to set the system look and feel is printed and the demo goes
            // on with the default one.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel();

        Calendar cal = new GregorianCalendar();
        // The first field allows a blank value; the check box below switches it between GMT and
        // the local zone to exercise the two parse paths.
        final CalendarPopup popup1 = new CalendarPopup(cal,
                "yyyy-MM-dd kk:mm:ss a zzz", true);
        panel.add(popup1);

        panel.add(new JCheckBox(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (((JCheckBox) e.getSource()).isSelected()) {
                    popup1.setTimeZone(TimeZone.getTimeZone("GMT"));
                } else {
                    popup1.setTimeZone(Calendar.getInstance().getTimeZone());
                }
            }
        }));

        // The remaining fields try different hour letters, quoted literals, a min/max range and a
        // quoted z that must survive zone stripping.
        panel.add(new CalendarPopup(new GregorianCalendar(), "'1-24' yyyy-MM-dd kk:mm:s a zzz "));
        panel.add(new CalendarPopup(new GregorianCalendar(), "'0-11' yyyy-MM-dd KK:mm:sssss a zzz "));
        panel.add(new CalendarPopup(new GregorianCalendar(), "'0-23' yyyy-MM-dd HH:mm:ss a zzz",
                new GregorianCalendar(1990, Calendar.JANUARY, 1),
                new GregorianCalendar(2010, Calendar.DECEMBER, 31, 23, 59, 58)));
        panel.add(new CalendarPopup(new GregorianCalendar(), "'1-12' yyyy-MM-dd hh:15:00 a zzz "));
        panel.add(new CalendarPopup(new GregorianCalendar(), "'1''z' yyyy-dd hh:mm "));
        panel.setPreferredSize(new Dimension(300, 200));
        frame.getContentPane().add(panel);
        // Orients the frame from its locale so right-to-left locales lay out the fields mirrored.
        frame.applyComponentOrientation(ComponentOrientation.getOrientation(frame.getLocale()));
        frame.pack();
        frame.setVisible(true);
    }
    //------------------------------------------------------------------------------
}
