/*
 * Runs work off the Swing event thread and delivers the outcome on it. run calls execute on the
 * current thread, then uses SwingUtilities.invokeLater to queue updateUI with the result. Any
 * Throwable from execute, and any Exception from updateUI, reaches onException on the event
 * thread. go starts a new Thread; go(Executor) hands the call to the executor instead.
 */
package net.talvomex.rssp.console;

import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

public abstract class AsynchronousCall
implements Runnable
{
    abstract public Object execute() throws Exception;

    abstract public void updateUI(Object result);

    abstract public void onException(Throwable t);

    public void run()
    {
        try
        {
            // result is final so that the anonymous Runnable can capture it.
            final Object result = execute();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        updateUI(result);
                    }
                    catch (Exception ex)
                    {
                        // Only Exception is caught here, so an Error thrown by updateUI never
                        // reaches onException.
                        onException(ex);
                    }
                }
            });
        }
        catch (final Throwable t)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    onException(t);
                }
            });
        }
    }


    public void go()
    {
        Thread thread = new Thread(this);
        thread.start();
    }

    public void go(Executor executor)
    {
        executor.execute(this);
    }
}
