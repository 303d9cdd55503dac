package net.talvomex.rssp.console.repository;

import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Implements a method for retrieving the list of repository items used for
 * input to content comparator wizards.
 */
public class RepositoryItemInputStrategy implements ItemInputStrategy {

    /** List used to retrieve repository content */
    private List items;

    /**
     * Creates a repository item input strategy.
     *
     * @param repositoryItems the list of repository items
     */
    public RepositoryItemInputStrategy(List repositoryItems) {
        // The caller's list is kept as given, not copied, and every item in it is marked as
        // existing, so isUniqueItem treats these items as taken.
        this.items = repositoryItems;

        // set all of the items to exist
        Iterator it = repositoryItems.iterator();
        while (it.hasNext()) {
            ((RepositoryItem) it.next()).setExists(true);
        }
    }

    /**
     * Returns a list of files used for input to the content comparator
     *  wizards.  This is used for populating the GUI.
     *
     * @return the list of possible input files for the content comparator
     */
    public List getItemList() {
        return items;
    }
}
