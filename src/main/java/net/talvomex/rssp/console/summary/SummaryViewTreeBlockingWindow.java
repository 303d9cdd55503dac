package net.talvomex.rssp.console.summary;

import java.awt.Cursor;

import net.talvomex.rssp.console.GenericBlockingWindow;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;

/**
 * This Swing-related class is responsible for tasks related to the
 * grouping tree and its windows waiting for their actions 
 * to complete.
 */
public class SummaryViewTreeBlockingWindow extends GenericBlockingWindow
{
	/**
	 * Creates a new SummaryViewTreeBlockingWindow instance.
	 * @param   context  the context
	 */
	public SummaryViewTreeBlockingWindow(TabContext context)
	{
		super(context);
	}
	
	/**
	 * Enables the root pane and restores the tree cursor when no refresh is running.
	 *
	 * @param registerListeners whether to register listeners
	 */
	public void enableRootPane(boolean registerListeners)
	{
		super.enableRootPane(registerListeners);		
		
		if (context.getActiveContentController() instanceof TreeController)
		{
			// The default cursor is restored only when no refresh is still in progress. Otherwise
			// a finishing refresh would clear the wait cursor while others are still running.
			if (isRefreshingCount <= 0)
			{
				TreeController tree = 
					(TreeController)context.getActiveContentController();
				
				tree.getGroupingTree().setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	/**
	 * Disables the root pane and shows a wait cursor on the tree while refreshing.
	 *
	 * @param unregisterListeners whether to unregister listeners
	 */
	public void disableRootPane(boolean unregisterListeners)
	{
		super.disableRootPane(unregisterListeners);		
			
		// The cursor is changed only when the active controller is a tree. For other controllers,
		// only the root pane is disabled.
		if (context.getActiveContentController() instanceof TreeController)
		{
			if (isRefreshingCount > 0)
			{
				TreeController tree = 
					(TreeController)context.getActiveContentController();
				
				tree.getGroupingTree().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
	}
	
}
