package net.talvomex.rssp.console.document;

import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;

/**
 * Maintains the editing of an input field with a regular expression mask format.
 * <p>
 * This field allows the user to input part or all of the output from the input set
 * that is exactly one match to the desired ouput pattern.  This means
 * that the GUI acts as though  one would be editng in this class:
 * <p>
 * java.util.regex.Matcher.
 * <p>
 * The user can only enter a subsequence of input strings that is exactly one match.
 */
public class JMaskFormattedTextField extends JFormattedTextField {


    public JMaskFormattedTextField(String expression) {
        super(new RegexFormatter(expression));
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        // Each key press switches the formatter back to insert mode before typing is checked.
        if(e.getID() == KeyEvent.KEY_PRESSED) {
            ((RegexFormatter) getFormatter()).setOverwriteMode(false);
        } else if(e.getID() == KeyEvent.KEY_TYPED) {

            // if the current input does not match the regular expression,
            // remove the character before the caret.
            Pattern pattern = ((RegexFormatter) getFormatter()).getPattern();
            if(pattern != null) {
                Matcher matcher = pattern.matcher(getText());

                // After a typed character, the text must still match the whole pattern. If it does
                // not, the character just before the caret is removed, when the caret
                // sits after that character (position 1 or more).
                if(!matcher.matches() && getCaret().getDot() > 0) {
                    int pos = getCaret().getDot();

                    // Keeps the text after the caret as it is. When the caret is at the end, that
                    // suffix is empty.
                    String string = getText().substring(0, pos - 1) + (getText().length() <= pos ? "" : getText().substring(pos, getText().length()));
                    setText(string);
                    setCaretPosition(pos - 1);
                }
            }
        }
    }

}
