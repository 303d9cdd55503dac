package net.talvomex.rssp.console.analysis;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The word-wrapping cell renderer of the console's detail tables, on a table with two wrapping
 * columns.
 */
public class TextAreaRendererTest
{
    /** A row keeps the height of its tallest cell whichever of its cells is rendered last. */
    @Test
    public void rowKeepsTheHeightOfItsTallestCell()
    {
        JTable table = new JTable(new Object[][] { { "one", "one\ntwo\nthree" } }, new Object[] { "A", "B" });
        table.getColumnModel().getColumn(0).setCellRenderer(new TextAreaRenderer());
        table.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
        table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
        int tallest = table.getRowHeight(0);
        table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        assertEquals(tallest, table.getRowHeight(0));
    }
}
