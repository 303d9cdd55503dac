package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;

/**
 * Downloads the server log files into the Temp\Log folder of the
 * current site's console repository.
 */
public class DownloadSystemLogsAction extends BlockableWindowAppAction {

	/**
	 * Constructor
	 * @param windowContext
	 */
	public DownloadSystemLogsAction(WindowContext windowContext)
	{
		// The enabler uses the inherited context field, which the superclass sets from
		// windowContext.
		super(windowContext);
		addActionEnabler(new SiteActionEnabler(context, true));
	}

    protected void actionPerformed(TabContext activeTabContext, ActionEvent ae)
    {
    	// Same as the server files action: downloads logs with the zip panel.
    	DownloadServerFilesAction.download(activeTabContext, true);
    }


}
