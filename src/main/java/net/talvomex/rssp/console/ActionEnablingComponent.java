package net.talvomex.rssp.console;

public interface ActionEnablingComponent {
	 
	/** evaluates its actions, and updates the local enabled/disabled state. */
	public void evaluateActions();
	
}
