/*
 * Base for filter editors that holds an internal name and a display name, uses the display name as
 * the short notation, and passes verification by default.
 */
package net.talvomex.gui.table.filter;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Abstract base class for <code>FilterUI</code>s.
 * 
 */
public abstract class AbstractFilterUI implements FilterUI {

	String name;
	String displayName;

	protected AbstractFilterUI(String name, String aDisplayName) {
		this.name = name;
		this.displayName = aDisplayName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
	    return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDisplayName() {
	    return displayName;
	}

	/**
	 * @return the display name as filter name.
	 */
	public String shortHandNotation(Filter filter) {
		return displayName;
	}

    public boolean verifyFilter() {
        return true;
    }

    public String getVerificationWarning() {
        return "";
    }

	@SuppressWarnings("javadoc")
	public void setHelpAction(final Action helpAction) {
		final JComponent component = this.getView();
		// Builds the view if needed and stores the action under the help key, which the editor
		// panel's help action looks up.
		component.getActionMap().put("help",helpAction);
	}
	
	
}
