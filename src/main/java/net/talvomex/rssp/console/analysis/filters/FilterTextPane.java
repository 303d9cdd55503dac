/*
 * Validates filter text through the supplied parser and styles each parsed entry with the
 * highlighter: errors, FilterOperator entries and other valid entries each get their own style.
 * The model builder converts between text and a list model in both directions. getListModel turns
 * the current validated entries into a model, and buildFromModel rewrites the text from one. The
 * hasErrors flag is written during styling and read by isValid only when there is no entries list.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.event.FocusEvent;

import javax.swing.DefaultListModel;
import javax.swing.text.MutableAttributeSet;

import net.talvomex.rssp.components.validatingtext.TextInputParser;
import net.talvomex.rssp.components.validatingtext.ValidatedTextEntry;
import net.talvomex.rssp.components.validatingtext.ValidatingTextPane;

public class FilterTextPane extends ValidatingTextPane
{
    /**
     * Reflects only the most recent updateStyle call, because each call resets it to false before
     * checking its entry.
     */
    private boolean hasErrors = false;
    private ValidatingTextModelBuilder modelBuilder;
    private FilterHighlighter highlighter;

    public FilterTextPane(TextInputParser textInputParser,
        ValidatingTextModelBuilder modelBuilder, FilterHighlighter highlighter)
    {
        super(textInputParser);
        this.modelBuilder = modelBuilder;
        this.highlighter = highlighter;

        // The pane is its own focus listener, so losing focus reruns updateErrors through
        // focusLost.
        addFocusListener(this);
    }

    protected void updateStyle(ValidatedTextEntry validatedEntry,
            MutableAttributeSet attrs)
    {
        hasErrors = false;
        if (validatedEntry.isError())
        {
            this.highlighter.updateErrorStyle(attrs);
            hasErrors = true;
        }
        else
        {
            if (validatedEntry.getValidated() instanceof FilterOperator)
            {
                this.highlighter.updateOperator(attrs);
            }
            else
            {
                this.highlighter.updateValidStyle(attrs);
            }
        }
    }

    /**
     * Returns false at the first error entry and true for an empty list. It falls back on
     * hasErrors only when validatedEntries is null.
     */
    public boolean isValid()
    {
        if (this.validatedEntries == null)
        {
            return !hasErrors;
        }
        for (Object entry : this.validatedEntries)
        {
            if (((ValidatedTextEntry) entry).isError())
            {
                return false;
            }
        }
        return true;
    }

    public void clear()
    {
        super.setText(null);
    }

    public DefaultListModel getListModel()
    {
        return this.modelBuilder.getListModel(this.validatedEntries);
    }

    public void buildFromModel(DefaultListModel listModel)
    {
        // The text is replaced only when the caret is at the start or the pane lacks focus, so a
        // model change does not overwrite text the user is editing mid-line.
        if ((getCaretPosition() <= 0) || !hasFocus())
        {
            clear();

            setText(this.modelBuilder.buildStringFromModel(listModel));

            // Re-validates the rebuilt text so the styles and error state match it.
            updateErrors();
        }
    }

    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
        // re-validate so the text styles match the current content
        updateErrors();
    }
}
