/*
 * Re-runs the tab context's action enable rules on every list selection event, including events
 * still marked as adjusting.
 */
package net.talvomex.rssp.console;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActionEnablerTableListener implements ListSelectionListener
{
	TabContext context;
	
	public ActionEnablerTableListener(TabContext context)
	{
		super();
		this.context = context;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		context.evaluateActionEnableRules();
	}
}
