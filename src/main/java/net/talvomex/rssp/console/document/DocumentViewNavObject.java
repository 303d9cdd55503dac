/*
 * Navigation history entry for a document view, built from a factory name and holding the selected
 * rows, which stay null until set.
 */
package net.talvomex.rssp.console.document;

import java.util.Set;

import net.talvomex.rssp.console.history.NavigationObject;

public class DocumentViewNavObject extends NavigationObject {
    private Set selectedRows = null;
    public DocumentViewNavObject(String factoryName) {
        super(factoryName);
    }

    public void setSelectedRows(Set selection) {
        this.selectedRows = selection;
    }

    public Set getSelectedRows() {
        return selectedRows;
    }
}
