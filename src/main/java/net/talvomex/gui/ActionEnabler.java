package net.talvomex.gui;

/**
 * Decides whether an action should currently be enabled.
 */
public interface ActionEnabler {
	/**
	 * Determine whether or not the action should be enabled.
	 */
	public boolean shouldEnable();
}
