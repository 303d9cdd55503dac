/*
 * Groups several AsynchronousCalls submitted through a TabContext into one unit. The first call
 * disables the tab when the transaction blocks and no other blocking one is running. Each
 * submission raises workCounter, and each result or failure lowers it. At zero, unless keepAlive
 * is set, finish runs doFinish and the queued runnables, provided no failure has stopped the
 * transaction. Finally it unregisters from the coordinator, re-enables the tab once no blocking
 * transaction remains, and drops its context.
 */
package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.grouping.SiteMemento;

public abstract class AsynchronousTransaction
{
    protected TabContext context;
    /**
     * Only blocking transactions are counted by the coordinator and disable the tab.
     */
    protected boolean block = true;
    protected int workCounter = 0;
    protected boolean atLeastOneCallExecuted = false;
    boolean continueTransactionOnFailure;
    /**
     * After the first exception, later results skip updateUI unless continueTransactionOnFailure
     * is set.
     */
    boolean haveEncounteredException = false;
    boolean allowClose = true;
    protected boolean finished = false;

    private List<Runnable> runnables = new ArrayList<Runnable>();

    private boolean keepAlive;

    /**
     * Ignores exceptions and does nothing on finish, but still disables and enables the tab like
     * any blocking transaction.
     */
    public static AsynchronousTransaction createEmptyTransaction(TabContext context) {
        return new AsynchronousTransaction(context)
        {
            protected void onException(Throwable t)
            {
            }

            protected void doFinish()
            {
            }
        };
    }

    protected AsynchronousTransaction(TabContext context)
    {
        // The defaults are blocking and stopping at the first exception.
        this(context, true, false);
    }

    protected AsynchronousTransaction(TabContext context, boolean block, boolean shouldContinueOnException)
    {
        this.context = context;
        this.block = block;
        continueTransactionOnFailure = shouldContinueOnException;
        keepAlive = false;
    }

    public void suspendClose()
    {
        allowClose = false;
    }

    public void resumeClose()
    {
        allowClose = true;
    }

    public boolean hasStarted()
    {
        return atLeastOneCallExecuted;
    }

    public boolean isFinished()
    {
        return finished;
    }

    private void increment()
    {
        workCounter++;
    }

    private void decrement()
    {
        workCounter--;
        // keepAlive holds the transaction open even when no calls are outstanding.
        if (!keepAlive && workCounter == 0)
        {
            finish();
        }
    }

    public void executeCall(SiteMemento siteMemento, final AsynchronousCall call)
    {
        // finish has set context to null, so a further call could not be run.
        if (isFinished())
        {
            throw new RuntimeException("Tried to execute a call on a finished transaction");
        }
        if (!atLeastOneCallExecuted)
        {
            atLeastOneCallExecuted = true;
            // The check must come before transactionStarted; otherwise this transaction would
            // count itself as running and the tab would never be disabled.
            if (block && !context.getCoordinator().areTransactionsRunning())
            {
                context.disableTab();
            }
            context.getCoordinator().transactionStarted(this);
        }

        // The counter is raised before submission, so a completion cannot bring it to zero while
        // this call is still being counted.
        increment();

        context.executeAsynchronous(siteMemento, new AsynchronousCall()
        {
            @Override
            public Object execute() throws Exception {
                return call.execute();
            }

            public void updateUI(Object result)
            {
                // Suppose continueTransactionOnFailure is false, call A fails and then call B
                // succeeds. B's updateUI is skipped, yet the counter still drops, so the
                // transaction finishes.
                if (shouldContinue())
                {
                    call.updateUI(result);
                }
                decrement();
            }

            public void onException(Throwable t)
            {
                processException(t);
                // The call's own handler always runs, even after an earlier failure.
                call.onException(t);
            }
        });
    }

    private boolean shouldContinue()
    {
        return !haveEncounteredException || continueTransactionOnFailure;
    }

    private void processException(Throwable t)
    {
        // When not continuing, only the first failure reaches onException; when continuing, every
        // failure does.
        if (shouldContinue())
        {
            haveEncounteredException = true;
            onException(t);
        }

        decrement();
    }

    private void finish()
    {
        finished = true;

        // The finally block always unregisters a started transaction and may enable the tab, even
        // if doFinish or a runnable throws.
        try
        {
            // After a failure without continuation, doFinish and the runnables are skipped.
            if (shouldContinue())
            {
                doFinish();
                executeRunnables();
            }
        }
        finally
        {
            if (atLeastOneCallExecuted)
            {
                context.getCoordinator().transactionFinished(this);
                if (block && !context.getCoordinator().areTransactionsRunning())
                {
                    context.enableTab();
                }
            }
            context = null;
        }
    }

    private void executeRunnables()
    {
        Iterator<Runnable> iterator = runnables.iterator();
        while (iterator.hasNext())
        {
            Runnable runnable = iterator.next();
            runnable.run();
        }
    }

    public void executeOnFinish(Runnable run)
    {
        // Runnables run in the order they were added, after doFinish.
        runnables.add(run);
    }

    /**
     * Clearing keepAlive with no calls outstanding finishes the transaction right away, even if no
     * call ever started it; such a transaction is not unregistered from the coordinator.
     */
    public void setKeepAlive(boolean keepAlive)
    {
        // Set to true before the first call so that workCounter can pass through zero between
        // calls without finishing the transaction.
        this.keepAlive = keepAlive;
        if (!keepAlive && workCounter == 0)
        {
            finish();
        }
    }

    protected abstract void doFinish();

    protected abstract void onException(Throwable t);
}
