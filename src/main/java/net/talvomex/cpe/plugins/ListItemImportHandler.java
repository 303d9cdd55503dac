package net.talvomex.cpe.plugins;

import java.util.List;

/**
 * Receives the items a ListItemImporter has loaded.
 */
public interface ListItemImportHandler {

    void listItemsLoaded(List items);

    void error(Throwable t);
}
