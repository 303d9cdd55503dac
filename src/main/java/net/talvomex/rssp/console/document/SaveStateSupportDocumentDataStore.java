package net.talvomex.rssp.console.document;

/**
 * Implemented by DocumentDataStores that can have a SaveState instance set on them.
 */
public interface SaveStateSupportDocumentDataStore {
    /**
     * Allow a data store to have its save state set.
     *
     * @param state The active data save state.
     */
    void setSaveState(PolicySaveState state);
}
