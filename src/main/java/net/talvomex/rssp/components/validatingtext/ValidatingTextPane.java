package net.talvomex.rssp.components.validatingtext;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.talvomex.gui.bugfixes.IbmStyledDocument;

import org.apache.log4j.Logger;

/**
 * A JTextPane extension that auto-completes and marks errors for text entry.  The entry of the text
 * must follow the following rules.
 *
 * 1. The text is made up of one or more "words".
 * 2. Each "words" is separated by zero or more whitespace characters.
 * 3. A quoted word must begin and end with a quote and may not contain a quote or line break.
 *
 * @param <T> an object type validated by the TextInputParser
 */
abstract public class ValidatingTextPane<T> extends JTextPane implements AutoCompleteListener, FocusListener
{
    private static final Logger log = Logger.getLogger(ValidatingTextPane.class);

    /**
     * A word is either a quoted run with no quote or line break inside, or a run of
     * non-whitespace, non-comma characters; commas are delimiters here.
     */
    protected static Pattern splitAddressPattern = Pattern.compile("\"[^\"\\r\\n]*\"|[^\\s\\r,]+");
    protected TextInputParser<T> parser;
    protected AutoCompleteWindow autoCompleteWindow;
    protected Timer timer;
    protected List<ValidatedTextEntry<T>> validatedEntries = new ArrayList<ValidatedTextEntry<T>>();

    public ValidatingTextPane(TextInputParser<T> parser, java.util.List<String> autoCompleteChoices)
    {
        // The document is built by IbmStyledDocument's factory, not by JTextPane's default.
        super(IbmStyledDocument.createStyledDocument());
        this.parser = parser;

        //Make sure we are using custom tab handling.
        initializeFocusTraversal();

        initAutoComplete(autoCompleteChoices);
        initTimer();
        // Typing a comma, tab or newline validates at once; Arrays.asList boxes to Character, so
        // contains works with the boxed getKeyChar.
        final List<Character> inputChars = Arrays.asList(new Character[]{',', '\t', '\n'});
        addKeyListener(new KeyAdapter()
        {

            @Override
            /**
             * Here we check to see if a ",", "\t" or "\n" is typed.  If it is we update the errors
             * right away (which also stops the timer), otherwise the timer is restarted so the
             * errors are updated one second after the last keypress.
             */
            public void keyTyped(KeyEvent e)
            {
                if(inputChars.contains(e.getKeyChar()))
                {
                    updateErrors();
                }
                else
                {
                    // Restarting delays validation until one second after the last keystroke.
                    timer.restart();
                }

                // Ctrl+Space still restarts the timer first; the timer skips validation while the
                // window is visible.
                if (e.getKeyChar() == ' ' && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                {
                    autoComplete();
                }
            }
        });

        addCaretListener(new CaretListener()
        {
            /**
             * Here we check to see if a the caret has moved in order to update the
             * autocomplete list with the correct filter choices.
             */
            public void caretUpdate(CaretEvent e)
            {
                updateAutoComplete();
            }
        });
    }


    public ValidatingTextPane(TextInputParser<T> parser)
    {
        this(parser, null);
    }

    private void initializeFocusTraversal()
    {
        // Only plain Tab and Shift+Tab move focus; other tab combinations such as Ctrl+Tab no
        // longer leave the pane.
        HashSet forwardFocus = new HashSet();
        forwardFocus.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        HashSet backwardFocus = new HashSet();
        backwardFocus.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));

        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardFocus);
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardFocus);
    }

    /**
     * Here we get called by the autocomplete window when a word is selected.  If the caret is past
     * the start of the current word, the current word is removed first; the selected word is then
     * inserted at the start of the current word.
     *
     * @param word the word selected from the autocomplete list.
     */
    public void wordSelected(String word)
    {
        try
        {
            int start = getCurrentWordStartIndex();
            int curr = getCaretPosition();
            // When the caret is at the word start, the word is not removed and the choice is
            // inserted in front of the existing text.
            if (curr > start)
            {
                // Offsets come from text with CRs stripped, so they line up with document offsets
                // only when the two agree.
                getDocument().remove(start, getCurrentWordEndIndex() - start);
            }

            getDocument().insertString(start, word, null);
        }
        catch (BadLocationException e)
        {
            log.error(e);
        }
    }

    protected abstract void updateStyle(ValidatedTextEntry<T> entry, MutableAttributeSet styleAttributeSet);

    /**
     * Shorthand for getting the current word (a "word" being the text left to right until and not including a whitespace or comma)
     * being edited on the input panel.
     *
     * @return the current word being edited
     */
    protected String getCurrentWord()
    {
        // Spans from the start of the word to the next delimiter, which may lie beyond the caret.
        return getTextNoCRs().substring(getCurrentWordStartIndex(), getCurrentWordEndIndex());
    }

    protected boolean isAutoCompleteEnabled()
    {
        return autoCompleteWindow != null;
    }

    protected ValidatedTextEntry<T> getEntryAtPosistion(int position)
    {
        for (ValidatedTextEntry<T> validatedEntry : validatedEntries)
        {
            if (validatedEntry.contains(position))
            {
                return validatedEntry;
            }
        }
        return null;
    }

    /**
     * Force the textpane to non-bold, black text, and no underline at location start to location start plus the length
     * of the text pane.
     *
     * @param start the start location of other style attributes.
     */
    protected void resetTextPaneStyle(int start)
    {
        //Reset the entire pane (if we are no longer an error).
        MutableAttributeSet attrs = getInputAttributes();
        StyleConstants.setBold(attrs, false);
        StyleConstants.setForeground(attrs, Color.BLACK);
        StyleConstants.setUnderline(attrs, false);
        StyledDocument doc = getStyledDocument();
        // Length is the whole text length, not the length remaining after start, so the range can
        // run past the end of the text.
        doc.setCharacterAttributes(start, getTextNoCRs().length(), attrs, true);
    }

    /**
     * Return the current text in the text pane without any
     * carriage return characters ( <code>\r</code> ).
     *
     * @return all non <code>\r</code> characters in the text pane.
     */
    protected String getTextNoCRs()
    {
        // Offsets for words, filters and styles are all computed on this CR-free text.
        return getText().replaceAll("\r", "");
    }


    /**
     * Open the autocomplete window and fill with the accepted words based on
     * the current filter (characters typed before the ctrl+space was hit).
     */
    private void autoComplete()
    {
        if (!isAutoCompleteEnabled())
        {
            return;
        }

        //Set location
        Rectangle rect;
        try
        {
            // Keeps a null result and throws away a BadLocationException; in either case no window
            // is shown.
            rect = getUI().modelToView(this, getCaretPosition());
        }
        catch (BadLocationException e)
        {
            return;
        }

        if (rect == null)
        {
            return;
        }

        // Puts the window just under the caret line; display comes before setFilter, so if nothing
        // matches the window is hidden again.
        autoCompleteWindow.display(new Point(rect.x, rect.y + rect.height));
        autoCompleteWindow.setFilter(getCurrentFilter());
    }

    /**
     * Initialize the autocompleting with the values in <code>autoCompleteChoices</code>.
     *
     * @param autoCompleteChoices the list of accepted values for autocomplete.
     */
    private void initAutoComplete(java.util.List<String> autoCompleteChoices)
    {
        // A null list turns autocomplete off; without a window, the other autocomplete paths
        // return early.
        if (autoCompleteChoices == null)
        {
            return;
        }

        autoCompleteWindow = new AutoCompleteWindow(this);
        autoCompleteWindow.addListener(this);
        autoCompleteWindow.setChoices(autoCompleteChoices);
    }

    /**
     * Initializes a timer that will fire once every second.  We use this timer to
     * check errors in the user's input.
     */
    private void initTimer()
    {
        // The timer repeats every second until updateErrors stops it; checks are skipped while the
        // window is open.
        timer = new Timer(1000, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!inAutoComplete())
                {
                    updateErrors();
                }
            }
        });
    }

    /**
     * Update the filter of all accepted values if the user is in autocomplete mode.
     */
    private void updateAutoComplete()
    {
        if (isAutoCompleteEnabled() && inAutoComplete())
        {
            autoCompleteWindow.setFilter(getCurrentFilter());
        }
    }

    /**
     * Returns true if autocomplete is turned on and in this mode.
     *
     * @return true if the user is using autocomplete.
     */
    private boolean inAutoComplete()
    {
        return isAutoCompleteEnabled() && autoCompleteWindow.isVisible();
    }

    /**
     * Gets the start of the word currently being typed as the filter.  This will be everything from
     * the beginning of the current word to the position of the caret.
     *
     * @return The start of the word currently being typed to the position of the caret.
     */
    private String getCurrentFilter()
    {
        // Only the text left of the caret is used to filter, so characters after the caret do not
        // narrow the matches.
        return getTextNoCRs().substring(getCurrentWordStartIndex(), getCaretPosition());
    }

    private int getCurrentWordEndIndex()
    {
        String text = getTextNoCRs();
        int end = getCurrentWordStartIndex();
        while (end < text.length() && isWordChar(text, end))
        {
            end++;
        }
        return end;
    }

    /**
     * Returns a boolean is the character in the text at index idx is a word character.
     * <p/> A word character is any non internal delimeter.  These currently are:
     * <p/> ","
     * <p/> any whitespace
     * <p/> "\r"
     *
     * @param text the text to check
     * @param idx  the position in the text to verify.
     * @return true if text.charAt(idx) is a word char.
     */
    private boolean isWordChar(String text, int idx)
    {
        char current = text.charAt(idx);
        // Comma, whitespace and CR end a word, as in splitAddressPattern outside quotes.
        return !String.valueOf(current).matches("[,\\s\\r]");
    }

    /**
     * Walks left from the caret to the character after the nearest delimiter, or to 0.
     */
    private int getCurrentWordStartIndex()
    {
        int idx = getCaretPosition();
        boolean found = false;
        String userText = getTextNoCRs();
        while (idx > 0 && !found)
        {
            if (!isWordChar(userText, idx - 1))
            {
                found = true;
            }
            else
            {
                idx--;
            }
        }

        return idx;
    }

    /**
     * Builds the list of validated entries and creates character styles for them.
     */
    protected void updateErrors()
    {
        // Stops the timer so a check that was already due does not run again right after this one.
        timer.stop();

        //Reset the entire pane first.
        resetTextPaneStyle(0);

        validatedEntries.clear();
        Matcher matcher = splitAddressPattern.matcher(getTextNoCRs());

        //Build list of validated entries from user input.
        parser.resetExternalRules();
        while (matcher.find())
        {
            try
            {
               T t = parser.parse(matcher.group());
               // A null result adds no entry at all, so that word is neither styled nor counted as
               // an error.
               if(t != null)
                {
                    validatedEntries.add(new ValidatedTextEntry<T>(t, matcher.start(), matcher.end()));
                }
            }
            catch (TextParseException e)
            {
                validatedEntries.add(new ValidatedTextEntry<T>(e.getMessage(), matcher.start(), matcher.end()));
            }

        }

        updateStyles();
    }

    private void updateStyles()
    {
        StyledDocument doc = getStyledDocument();
        MutableAttributeSet attrs = getInputAttributes();

        // Loop through each word and assign appropriate attributes
        for (ValidatedTextEntry<T> validatedEntry : validatedEntries)
        {
            updateStyle(validatedEntry, attrs);
            int length = validatedEntry.getEnd() - validatedEntry.getStart();
            doc.setCharacterAttributes(validatedEntry.getStart(), length, attrs, true);
            // Clears styles from one character past this entry's end, which removes stale styling
            // between this word and the next.
            resetTextPaneStyle(validatedEntry.getEnd() + 1);
        }
    }
}
