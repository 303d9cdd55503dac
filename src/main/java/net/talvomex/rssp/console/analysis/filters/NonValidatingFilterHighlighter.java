/*
 * Changes only the valid-entry style of DefaultFilterHighlighter, drawing valid text plain black
 * with no bold or underline. Error and operator styles are inherited.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class NonValidatingFilterHighlighter extends DefaultFilterHighlighter
{
    public void updateValidStyle(MutableAttributeSet attrs)
    {
        StyleConstants.setBold(attrs, false);
        StyleConstants.setUnderline(attrs, false);
        StyleConstants.setForeground(attrs, Color.BLACK);
    }
}
