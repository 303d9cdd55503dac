/*
 * Receives the added, removed, moved and renamed section events on top of those of
 * GenericGroupingListener.
 */
package net.talvomex.gui.grid;

public interface SectionGroupingListener extends GenericGroupingListener {

    void sectionAdded(RowSection section);

    void sectionRemoved(RowSection section);

    void sectionMoved(RowSection section);

    void sectionRenamed(RowSection renamedSection);
}
