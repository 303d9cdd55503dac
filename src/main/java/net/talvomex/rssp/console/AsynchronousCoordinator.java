/*
 * Counts started, unfinished transactions whose block flag is set; transactions with block cleared
 * leave the count untouched.
 */
package net.talvomex.rssp.console;

public class AsynchronousCoordinator
{
    private int transactionCount = 0;

    public void transactionStarted(AsynchronousTransaction transaction)
    {
        if (transaction.block)
        {
            transactionCount++;
        }
    }

    public void transactionFinished(AsynchronousTransaction transaction)
    {
        if (transaction.block)
        {
            transactionCount--;
        }
    }

    public boolean areTransactionsRunning()
    {
        return transactionCount > 0;
    }
}
