package net.talvomex.gui.table;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class SelectableTableColumnModelTest
{
  @Test
  public void columnsMadeByTheTableAreKnownAndTheirResizeCounts()
  {
    SelectableTableColumnModel model = new SelectableTableColumnModel();
    JTable table = new JTable(new DefaultTableModel(1, 2), model);
    table.createDefaultColumnsFromModel();
    assertEquals(150, model.getTotalColumnWidth());
    model.getColumn("B").setWidth(100);
    assertEquals(175, model.getTotalColumnWidth());
  }
}
