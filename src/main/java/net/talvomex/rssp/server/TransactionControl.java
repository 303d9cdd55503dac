package net.talvomex.rssp.server;

/**
 * Allows control over the way in which transactions are initiated and
 * managed.
 */
public interface TransactionControl {

    /**
     * Used to alter the commit policy.  If passed false, a client must commit transactions
     * manually.  If passed true, all operations will be auto-committed
     *
     * @param policy enable/disable the auto-commit feature
     */
    public void autoCommit(Boolean policy);

}
