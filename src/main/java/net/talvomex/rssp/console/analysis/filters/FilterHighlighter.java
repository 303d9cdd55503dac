/*
 * Lets a filter editor apply error, operator and valid styles to text attribute sets.
 */
package net.talvomex.rssp.console.analysis.filters;

import javax.swing.text.MutableAttributeSet;

public interface FilterHighlighter {
	public void updateErrorStyle(MutableAttributeSet atts);
	public void updateOperator(MutableAttributeSet atts);
	public void updateValidStyle(MutableAttributeSet atts);
}
