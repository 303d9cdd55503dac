/*
 * Provides the base Swing panel for ticketing admin tabs. It holds the owning dialog, the tab
 * context and an optional button panel, and gives no-op defaults for the observer hook and the OK
 * callbacks.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.talvomex.gui.ButtonPanel;
import net.talvomex.rssp.console.TabContext;

public class TicketingAdminTab extends JPanel implements Observer
{
	/**
	 * Padding added on each side of a header label's width when columns are sized to their header.
	 */
	public static final int extraWhiteSpaceAroundLabel = 10;

	protected JDialog parent;
	protected TabContext tabContext;
	protected TicketingAdminTabButtonPanel managementButtonPanel;


	/**
	 * Returns true by default; the status tab overrides this to unregister its observer and then
	 * defers to its superclass.
	 */
	protected boolean preOkButtonCallback() {
		return true;
	}
	
	protected void postOkButtonCallback() {
	}
	
	public TicketingAdminTab(TabContext tabContext, JDialog parent) {
		this.tabContext = tabContext;
		this.parent = parent;
	}

	protected JPanel getMainPanel() {
		return this;
	}

	public void update(Observable o, Object arg) {

	}

	public TicketingAdminTabButtonPanel getManagementButtonPanel() {
		return managementButtonPanel;
	}

	/**
	 * @param managementButtonPanel The managementButtonPanel to set.
	 */
	public void setManagementButtonPanel(TicketingAdminTabButtonPanel managementButtonPanel) {
		this.managementButtonPanel = managementButtonPanel;
	}
	
	
	public boolean isPersistenceNeeded() {
		return false;
	}
	

	class TicketingAdminTabButtonPanel extends ButtonPanel {
		ActionMap actionMap;
		
		public TicketingAdminTabButtonPanel(Action[] actions, int orientation) {
			super(actions, orientation);
			setupActionMap(actions);
		}
		
		/**
		 * Keys each action by its NAME value, and a later duplicate name replaces an earlier one.
		 * With an empty array, actionMap stays null and getAction throws NullPointerException.
		 */
		public void setupActionMap(Action[] actions) {
			if(actions.length < 1) return;
			actionMap = new ActionMap();
			for(Action action : actions) {
				Object key = action.getValue(Action.NAME);
				actionMap.put(key, action);
			}
		}

		public Action getAction(String name) {
			return actionMap.get(name);
		}
	}
}
