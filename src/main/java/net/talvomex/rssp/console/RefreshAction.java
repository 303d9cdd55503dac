/*
 * Action that, when triggered, hands the asynchronous call fixed at construction to its tab
 * context to run.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;

public class RefreshAction extends BlockableTabAppAction
{
	AsynchronousCall asynchronousCall;
	public RefreshAction(TabContext context, AsynchronousCall asyncCall)
	{
		super(context);
		asynchronousCall = asyncCall;
	}

	public void actionPerformed(ActionEvent e)
	{
		context.executeAsynchronous(asynchronousCall);
	}	
}
