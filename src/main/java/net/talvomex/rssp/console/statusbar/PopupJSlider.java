/*
 * Popup window holding a slider and a digits-only text field that track each other, used to edit
 * the stored table maximum row count. Showing it reloads the stored value into both controls, and
 * hiding it writes the field's text back to configuration, so every dismissal saves. Slider
 * changes update the field through stateChanged, and key releases in the field move the slider.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.talvomex.rssp.components.DismissablePopupWindow;
import net.talvomex.rssp.console.AppContext;

public class PopupJSlider extends DismissablePopupWindow implements ChangeListener {
    private JTextField displayField;
    private JSlider slider;
    private static int TICK_COUNT = 10;
    AppContext context;
    int min;
    int max;

    public PopupJSlider(AppContext context, JFrame owner, int min, int max, int value) {
        super(owner);
        this.context = context;
        this.min = min;
        this.max = max;
        buildComponents(min, max, value);
    }

    private void buildComponents(int min, int max, int value) {
        slider = new JSlider(min, max, value);

        // Spacing scales with max: for 65000, major ticks fall every 13000 and minor ticks every
        // 6500.
        slider.setMajorTickSpacing(max*2/ TICK_COUNT);
        slider.setMinorTickSpacing(max/TICK_COUNT);
        slider.setPaintTicks(true);
        slider.setFocusable(false);
        slider.setOpaque(true);
        slider.setPreferredSize(new Dimension(164, 20));

        displayField = new JTextField(Integer.toString(value), 5);
        // Replacing the document drops the text given to the constructor, so the field stays empty
        // until setVisible(true) or a slider change fills it.
        displayField.setDocument(new IntegerDocument());
        displayField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                try {
                    int value = Integer.parseInt(displayField.getText());
                    // The slider clamps out-of-range input: typing 70000 with max 65000 sets
                    // 65000, and stateChanged then rewrites the field to 65000.
                    slider.setValue(value);
                }
                catch (NumberFormatException e2) {
                    // squelch the number format exception.
                }
            }
        });
        Box box = Box.createHorizontalBox();
        box.add(slider);
        box.add(Box.createHorizontalStrut(5));
        box.add(displayField);
        box.add(Box.createHorizontalStrut(5));
        box.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));

        slider.addChangeListener(this);
        this.setFocusable(true);
        add(box);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Stored value with a default of 500, raised to at least 100 before it moves the
            // slider.
            int value = Integer.parseInt(context.getConfig("/iss/console/base/tables/@maxRowCount", String.valueOf(500)));
            if (value<100) {value = 100;}
            slider.setValue(value);
            // Copies the slider's value rather than the stored one, so the field shows the value
            // after clamping.
            displayField.setText(String.valueOf(slider.getValue()));
        }
        else {
            // Hiding always saves, whatever the reason the popup closed.
            saveValueToConfig();
        }
    }

    private void saveValueToConfig() {
        try {
            // The parse only validates. Text that is not an int, such as an empty field, is saved
            // as 100 instead.
            Integer.parseInt(displayField.getText());
            context.setConfig("/iss/console/base/tables/@maxRowCount", displayField.getText());
        }
        catch (NumberFormatException nfe) {
            context.setConfig("/iss/console/base/tables/@maxRowCount", String.valueOf(100));
        }
    }


    public void stateChanged(ChangeEvent e) {
        // Also fires for programmatic setValue calls, keeping the field in sync when the popup
        // opens.
        displayField.setText(Integer.toString(slider.getValue()));
    }

    public class IntegerDocument extends PlainDocument {
        /**
         * Accepts an insertion only if the inserted text alone parses as an int. A typed "a" or a
         * lone "-" is dropped, while a pasted "-5" parses and goes in.
         */
        public void insertString(int i, String s, AttributeSet attributes) throws BadLocationException {
            try {
                Integer.parseInt(String.valueOf(s));
                super.insertString(i, s, attributes);
            } catch (NumberFormatException e) {
                // squelch non-digits entered in the field.
            }
        }
    }


}
