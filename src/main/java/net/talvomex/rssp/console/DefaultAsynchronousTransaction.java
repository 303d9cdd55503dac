package net.talvomex.rssp.console;

/**
 * Asynchronous transaction that does nothing on completion and shows any exception in its context.
 */

public class DefaultAsynchronousTransaction extends AsynchronousTransaction {

    /**
     * Constructor.
     * @param _context the context of the application
     */

    public DefaultAsynchronousTransaction(final TabContext _context) {
        super(_context);
    }

    /**
     * Constructor.
     *
     * @param _context                the context of the application
     * @param shouldBlockAdditional   mark the UI as being busy during the request
     * @param _shouldContinueOnException whether the request should continue if an exception occurs.
     */

    public DefaultAsynchronousTransaction(final TabContext _context, final boolean shouldBlockAdditional,
        final boolean _shouldContinueOnException) {
        super(_context, shouldBlockAdditional, _shouldContinueOnException);
    }

    /**
     * Does nothing on completion.
     */

    @Override
    protected void doFinish() {
    }

    /**
     * Shows the error in the context.
     * 
     * @param t the exception.
     */
    @Override
    protected void onException(final Throwable t) {
        // Errors are only shown to the user; nothing is rethrown.
        context.showError(t);
    }
}
