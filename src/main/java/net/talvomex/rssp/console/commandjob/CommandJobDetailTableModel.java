/*
 * Presents a list of Pairs as a two-column table: column 0 shows each first element, column 1 each
 * second. Cells are never null: a null pair or a null element becomes an empty string, a
 * HyperlinkLabel passes through unchanged for the hyperlink renderer, and anything else becomes
 * its toString text.
 */
package net.talvomex.rssp.console.commandjob;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.Pair;

public class CommandJobDetailTableModel extends AbstractTableModel {

    /**
     * The list is kept as passed, so its size is the row count.
     */
    private ArrayList<Pair> list;
    private final I18n i18n = I18n.getInstance();
    
    public CommandJobDetailTableModel( ArrayList<Pair> list ) {
        this.list = list;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
        // Any column other than 0 or 1 gets an empty header. getColumnCount never exposes more
        // than two.
        switch ( column ) {
        case 0:
            return i18n.getI18n("iss.properties.commandJob.detail.column.attribute");
        case 1:
            return i18n.getI18n("iss.properties.commandJob.detail.column.value");
            default:
                return "";
        }
    }
    
    /**
    * @see javax.swing.table.TableModel#getRowCount()
    */
    public int getRowCount() {
        return list.size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row makes ArrayList.get throw.
        Pair pair = list.get( rowIndex );
        if ( pair == null ) {
            return "";
        }
        
        switch ( columnIndex ) {
        case 0:
            return nullGuard(pair.getFirst());
        case 1:
            return nullGuard(pair.getSecond());
            default:
                return "";
        }
    
    
    }
    /**
     * For example, an Integer 5 becomes "5", null becomes "", and a HyperlinkLabel is returned as
     * the same object.
     */
    private Object nullGuard(Object o) {
        if (o == null) { return ""; }
        if (o instanceof HyperlinkLabel) {
            return o;
       }
        return o.toString();
    }
    
}
