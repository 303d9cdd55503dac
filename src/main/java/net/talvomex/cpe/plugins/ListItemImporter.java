package net.talvomex.cpe.plugins;

/**
 * Loads items that can be imported into a list of the policy; the result goes to the handler,
 * possibly later and on another call stack.
 */
public interface ListItemImporter {

    void loadData(ListItemImportHandler handler);
}
