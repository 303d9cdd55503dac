/*
 * Sets text styles for filter text: each method makes the text bold and not underlined and sets
 * only the foreground colour, red for errors, blue for operators and a green for valid entries.
 * The three attributes are overwritten on the set passed in.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class DefaultFilterHighlighter implements FilterHighlighter {

  public void updateErrorStyle(MutableAttributeSet attrs) {
    StyleConstants.setBold(attrs, true);
    StyleConstants.setUnderline(attrs, false);
    StyleConstants.setForeground(attrs, Color.RED);
  }

  public void updateOperator(MutableAttributeSet attrs) {
    StyleConstants.setBold(attrs, true);
    StyleConstants.setUnderline(attrs, false);
    StyleConstants.setForeground(attrs, Color.BLUE);
  }

  public void updateValidStyle(MutableAttributeSet attrs) {
    StyleConstants.setBold(attrs, true);
    StyleConstants.setUnderline(attrs, false);
    StyleConstants.setForeground(attrs, new Color(41, 131, 5));
  }

}
