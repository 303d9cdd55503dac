package net.talvomex.rssp.console.report.parameters;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * The base class for all report parameter panels.
 */
public abstract class AbstractReportParameters extends JPanel {
	public abstract Icon getIcon();

	public abstract String getTitle();

	/**
	 * Panels with nothing to check accept by default; subclasses override to reject invalid input.
	 */
	public boolean verify() {
		return true;
	}
	
	/**
	 * Return an identification string for the specific class instance, which should uniquely
	 * identify the class. By default, this is just the classname.
	 */
	public String getIdentifier() {
		// Two instances of the same class share this identifier unless a subclass overrides it.
		return this.getClass().getName();
	}
}
