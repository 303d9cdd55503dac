package net.talvomex.rssp.console.commandjob.operators;

import net.talvomex.rssp.console.commandjob.ReadOnlyGenericCommandOperator;

/**
 * Operator of the licence refresh command: shown read-only, like the other generic commands
 * without targets.
 */
public class RefreshLicenseCommandOperator extends ReadOnlyGenericCommandOperator {

    public RefreshLicenseCommandOperator(String helpTopic, String actionName) {
        super(helpTopic, actionName);
    }
}
