/*
 * Table-builder strategy that wraps the given table model in a FilterTreeTable, passing null as
 * its second argument, and adds no actions to a policy version history panel.
 */
package net.talvomex.rssp.console.document;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.gui.table.filter.FilterTreeTable;

public class BasicFilterTableBuilderStrategy extends RepositoryTableBuilderStrategy {

    public BasicFilterTableBuilderStrategy() {
    }

    @Override
    public AbstractFilterTable createFilterTable(AbstractTableModel model) {
        return new FilterTreeTable(model, null);
    }

    @Override
    public void createActions(PolicyVersionHistoryPanel panel) {
    }
}
