package net.talvomex.rssp.console.license;

import java.awt.Component;
import java.awt.Container;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

/**
 * Accepts the input when every formatted text field in it, such as the fields of a
 * TokenMaskPanel, holds text its formatter accepts; the texts are then committed.
 */
public class FormattedTextFieldVerifier extends InputVerifier {

    public boolean verify(JComponent input) {
        return verifyFields(input);
    }

    private boolean verifyFields(Component component) {
        if (component instanceof JFormattedTextField) {
            JFormattedTextField field = (JFormattedTextField) component;
            try {
                field.commitEdit();
            } catch (ParseException e) {
                return false;
            }
            return field.isEditValid();
        }
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                if (!verifyFields(children[i])) {
                    return false;
                }
            }
        }
        return true;
    }
}
