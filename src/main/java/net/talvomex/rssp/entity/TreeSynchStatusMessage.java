package net.talvomex.rssp.entity;

/**
 * Signals that a change has occured in a viewship tree. Very basic. The Boolean contains either true
 * or false.
 */

public class TreeSynchStatusMessage extends UpdateMessage {
    private Boolean treeSynchronized;
    /**
     * False unless setLocal is called; there is no way to reset it.
     */
    private Boolean isLocal = new Boolean( false );

    public TreeSynchStatusMessage(Boolean status) {
        treeSynchronized = status;
    }

    /**
     * Throws if it was built with a null status.
     */
    public boolean treeChanged() {
        return treeSynchronized.booleanValue();
    }

    public void setLocal() {
        isLocal = new Boolean(true);
    }
    
    public boolean isLocal() {
        return isLocal.booleanValue();
    }

}
