/*
 * Runs a background thread that wakes every five seconds and posts a check to the Swing event
 * thread; once enough ticks have passed, that check refreshes tree views whose auto refresh is on.
 * The interval comes from configuration and can be changed later through the synchronized setter;
 * zero or negative values mean five seconds. A second setting chooses whether only the active
 * window or every window is refreshed. shutdown clears the run flag under the object's lock and
 * interrupts the sleep so that run ends.
 */
package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.grouping.TreeController;

import org.apache.log4j.Logger;

/**
 * Implements the logic to perform the refresh of controllers in this console.
 * 
 */
public class ConsoleAutoRefresh extends Thread
{
    private AppContext context;
    private int refreshIntervalSec;
    
    private static Logger trace = Logger.getLogger(ConsoleAutoRefresh.class);


    private boolean keepRunning;
    
    // Each loop is 5 seconds long
    private int loopCount = 0;
    
    // The default number of seconds each iteration is.
    private static final int DEFAULT_LOOP_INTERVAL_SEC = 5;
    
    private boolean refreshActiveWindowOnly = true; 

    public ConsoleAutoRefresh(AppContext appContext)
    {
        context = appContext;
        keepRunning = true;
        // A missing or non-numeric value only logs a warning and leaves the interval at 0, which
        // getRefreshInterval treats as five seconds.
        getViewRefrehInterval();
        refreshActiveWindowOnly = Boolean.parseBoolean(context.getConfig(
            "/iss/console/base/view/autorefresh/@inFocusedWindowOnly", "true"));
        setName("Console Auto Refresh Thread");
    }

    private void getViewRefrehInterval()
    {
        String value = context.getConfig("/iss/console/base/view/autorefreshinterval/@value");
        try
        {
            refreshIntervalSec = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            trace.warn("Invalid refresh interval : " + value);
        }
    }
    
    public synchronized void setRefreshInterval(int refreshInterval)
    {
        refreshIntervalSec = refreshInterval;
    }
    
    public void setRefreshActiveWindowOnly(boolean refreshActiveWindowOnly)
    {
        this.refreshActiveWindowOnly = refreshActiveWindowOnly;
    }

    public void shutdown()
    {
        synchronized (this)
        {
            keepRunning = false;
        }
        // Not likely here in thread but might help
        interrupt();
    }

    public void run()
    {
        trace.debug("Console auto refresh starting...");
        while (keepRunning())
        {
            refresh();

            try
            {
                Thread.sleep(DEFAULT_LOOP_INTERVAL_SEC * 1000);
            }
            catch (InterruptedException e)
            {
                // An interrupt, as sent by shutdown, ends the loop at once instead of waiting for
                // the next flag check.
                break;
            }
        }
        trace.debug("Console auto refresh shutting down...");
    }

    private void refresh()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // loopCount is read and written only inside this event-thread task, so ticks are
                // counted in order on a single thread.
                if (dueToRefresh(loopCount))
                {
                    refreshControllers();
                    loopCount = 0;
                }
                loopCount++;
            }
        });
    }
    
    private void refreshControllers()
    {
        // Find out who has focus
        KeyboardFocusManager keyboardFocusManager =
            KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = keyboardFocusManager.getFocusOwner();
        // When the focus owner is a root pane, this cycle refreshes nothing.
        if (focusOwner instanceof JRootPane)
        {
            return;
        }
        
        List<WindowController> windowControllerList = new ArrayList<WindowController>();
        if (refreshActiveWindowOnly)
        {
            WindowController windowController = context.getActiveWindowController();
            refreshController(windowController);
        }
        else
        {
            List<WindowController> windowControllers = context.getWindowControllers();
            Iterator iterator = windowControllers.iterator();
            while (iterator.hasNext())
            {
                WindowController windowController = (WindowController) iterator.next();
                refreshController(windowController);
            }
        }
    }

    private void refreshController(WindowController windowController)
    {
        if (windowController != null)
        {
            ContentController controller = windowController.getActiveContentController();
            // Only tree controllers are refreshed, and only when their own auto refresh flag is
            // on.
            if (controller != null && controller instanceof TreeController)
            {
                TreeController treeController = (TreeController) controller;
                if (treeController.isAutoRefreshOn())
                {
                    trace.debug("Auto refresh called controller.refresh() on " + controller.getFactoryName());
                    controller.refresh();
                }
            }
        }
    }

    private boolean dueToRefresh(int loopCount)
    {
        // Integer division turns seconds into ticks. For 30 seconds this gives 6; because the
        // count restarts at 1 after each refresh, refreshes then come every 6 ticks, the first on
        // the seventh tick. An interval of 12 seconds rounds down to 2 ticks, so the refresh runs
        // every 10 seconds.
        int countToWait = getRefreshInterval() / DEFAULT_LOOP_INTERVAL_SEC; 
        trace.debug("countToWait = " + countToWait + ", loopCount = " + loopCount);
        if (loopCount >= countToWait)
        {
            return true;
        }
        return false;
    }

    private boolean keepRunning()
    {
        synchronized (this)
        {
            return keepRunning;
        }
    }
    
    private synchronized int getRefreshInterval()
    {
        return refreshIntervalSec <= 0 ? DEFAULT_LOOP_INTERVAL_SEC : refreshIntervalSec;
    }

}
