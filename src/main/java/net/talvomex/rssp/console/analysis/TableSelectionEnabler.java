/*
 * Enables its action only while the wrapped table has at least one selected row; the table is
 * fixed at construction.
 */
package net.talvomex.rssp.console.analysis;

import javax.swing.JTable;

import net.talvomex.gui.ActionEnabler;

public class TableSelectionEnabler implements ActionEnabler {

    JTable table;
    
    public TableSelectionEnabler(JTable pTable) {
        table = pTable;
    }  
    
    public boolean shouldEnable() {
        return table.getSelectedRowCount() > 0;
    }

}
