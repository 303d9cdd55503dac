package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;

/**
 * <p>
 * {@link net.talvomex.command.Command} that aborts the
 * {@link net.talvomex.command.CommandChain} to which it belongs unless the
 * session data for a given key equals a required value.
 * </p>
 */
public class BranchCommand extends CommandTemplate {

    private final Object key;
    private final Object requiredValue;

    /**
     * Create a new instance. If the value mapped to the given
     * key in the session data equals the given requiredValue,
     * then the command will not result in CommandChain aborting.
     * Otherwise, the CommandChain will abort.
     *
     * @param aKey the key to check in the session data
     * @param aRequiredValue the required value; may not be <code>null</code>
     */
    public BranchCommand(Object aKey, Object aRequiredValue) {
        // Rejecting null up front lets execute call requiredValue.equals safely, and a missing key
        // or null session value then aborts the chain.
        if (aRequiredValue == null) {
            throw new IllegalArgumentException("requiredValue must not be null");
        }
        requiredValue = aRequiredValue;
        key = aKey;
    }

    @Override
    public void execute(Map session) throws Exception {
        // Any value not equal to requiredValue, including an absent key, aborts the chain.
        if (!requiredValue.equals(session.get(key))) {
            throw new CommandAbortedException();
        }
    }

}
