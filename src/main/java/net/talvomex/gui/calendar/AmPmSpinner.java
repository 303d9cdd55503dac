/*
 * A two-value spinner that toggles between Calendar.AM and Calendar.PM, showing the AM and PM
 * strings of the given date format instead of numbers. The scroll bar holds 0 or 1 and the text
 * field shows the matching string, and stepping past either end wraps to the other value.
 */
package net.talvomex.gui.calendar;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JTextField;

/* AmPmSpinner.
 *
 * A special Spinner which automatically changes between AM and PM values
 * depending on the Locale.
 *
 */
public class AmPmSpinner extends Spinner
{
    /**
     * Index 0 holds the AM string and index 1 the PM string, as DateFormatSymbols orders them.
     */
    private String[] amPmStrings;

    /**
     * @param dateFormat a SimpleDateFormat
     * @param value one of : Calendar.AM or Calendar.PM
     */
    public AmPmSpinner(SimpleDateFormat dateFormat, int value)
    {
        super(value, Calendar.AM, Calendar.PM);
        amPmStrings = dateFormat.getDateFormatSymbols().getAmPmStrings();
        buildPanel(value);
    }

    protected void createTextField(int value)
    {
        textField = new JTextField(3);
        textField.addKeyListener(new KeyAdapter()
                                 {
                                     public void keyPressed(KeyEvent evt)
                                     {
                                         if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN) decrement();
                                         else
                                             if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_UP) increment();

                                     }
                                 });
        textField.addFocusListener(new FocusAdapter()
                                   {
                                       public void focusLost(FocusEvent evt)
                                       {
                                           // An emptied field falls back to minValue, Calendar.AM,
                                           // with listeners notified.
                                           if (textField.getText().length() == 0) setValue(minValue, true);
                                       }
                                   });
    }

    public int getValue()
    {
        // Any text other than exactly the AM string, including typed or partial text, reads as PM.
        if (textField.getText().equals(amPmStrings[0]))
        {
            return Calendar.AM;
        }
        else
        {
            return Calendar.PM;
        }
    }

    public void setValue(int newValue, boolean notify)
    {
        // Notification is suppressed only during this call, then restored to true, so any
        // changeValue run meanwhile follows the caller's choice.
        this.notify = notify;
        if (newValue == Calendar.AM)
        {
            scrollBar.setValue(0);
            textField.setText(amPmStrings[0]);
        }
        else
        {
            scrollBar.setValue(1);
            textField.setText(amPmStrings[1]);
        }
        this.notify = true;
    }

    protected void changeValue(int newValue)
    {
        // Values outside AM..PM wrap and move the scroll bar to match: -1 becomes PM and 2 becomes
        // AM.
        if (newValue < minValue)
        {
            newValue = maxValue;
            scrollBar.setValue(maxValue);
        }
        else
            if (newValue > maxValue)
            {
                newValue = minValue;
                scrollBar.setValue(minValue);
            }
        if (newValue == Calendar.AM)
        {
            textField.setText(amPmStrings[0]);
        }
        else
        {
            textField.setText(amPmStrings[1]);
        }
        if (notify)
        {
            notifyListeners();
        }
    }
}
