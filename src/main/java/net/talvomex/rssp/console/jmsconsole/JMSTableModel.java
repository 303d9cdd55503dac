/*
 * A table model over the message snapshots in arrival order, with six fixed columns. The column
 * positions are also exposed through index getters, which the console uses to place renderers and
 * to sort by time. Rows are only appended one at a time or cleared all at once, each with the
 * matching table event.
 */
package net.talvomex.rssp.console.jmsconsole;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class JMSTableModel extends AbstractTableModel
{
    private ArrayList<JMSMessageCluster> modelList;

    public JMSTableModel()
    {
        modelList = new ArrayList();
    }

    /**
     * Fires an insert for just the new row, so listening views update incrementally instead of
     * reloading.
     */
    protected void addData(JMSMessageCluster cluster)
    {
        modelList.add( cluster );
        // index of the row just appended
        int lastRow = modelList.size()-1;
        fireTableRowsInserted(lastRow, lastRow);
    }

    protected void clear()
    {
        modelList.clear();
        // Fires one change event for everything, since all rows are gone.
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return modelList.size();
    }


    public int getColumnCount()
    {
        // Must stay equal to the number of cases in getColumnName and getValueAt, and match the
        // index getters.
        return 6;
    }


    public int getSiteIndex()
    {
        return 0;
    }

    public int getMessageTypeIndex()
    {
        return 1;
    }

    public int getSizeIndex()
    {
        return 2;
    }

    public int getPayloadClassIndex()
    {
        return 3;
    }

    public int getPayloadIndex()
    {
        return 4;
    }

    public int getTimeIndex()
    {
        return 5;
    }


    public String getColumnName(int column)
    {
        switch( column)
        {
        case 0 :
            return "Site";
        case 1 :
            return "Message Type";
        case 2 :
            return "Size (Byte)";
        case 3 :
            return "Payload Class";
        case 4 :
            return "Payload";
        case 5 :
            return "Time";
        }
        // Any other column index gets an empty name.
        return "";
    }


    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // An out-of-range row throws IndexOutOfBoundsException from the list.
        JMSMessageCluster cluster = modelList.get( rowIndex );
        switch( columnIndex )
        {
        case 0 :
            return cluster.getSite();
        case 1 :
            return cluster.getPayloadType();
        case 2 :
            // The long size is boxed to Long.
            return cluster.getSizeof();
        case 3 :
            return cluster.getPayloadClassname();
        case 4 :
            return cluster.getPayloadRepresentation();
        case 5 :
            return cluster.getDate();
        }
        return "";
    }
}
