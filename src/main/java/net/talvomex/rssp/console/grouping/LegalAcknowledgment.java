package net.talvomex.rssp.console.grouping;

import java.awt.Component;

/**
 * Holds the logic for how the legal agreement UI will be displayed.
 * The implementation is based on the content returned from the server regarding
 * legal info.
 */
public interface LegalAcknowledgment
{
    /**
     * displays the legal agreement UI
     * @param parent the parent window this UI will center
     * @return true if the agreement is accepted by the user
     */
    public abstract boolean acknowledge(Component parent);
}
