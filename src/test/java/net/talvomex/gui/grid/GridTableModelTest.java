package net.talvomex.gui.grid;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.gui.table.SelectableColumnViewState;

import org.jdom.Element;
import org.junit.Test;

public class GridTableModelTest
{
  private static String tree(GridTableModel model, Object node)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < model.getChildCount(node); i++)
    {
      Object child = model.getChild(node, i);
      if (model.getChildCount(child) > 0 || child instanceof GridTableModel.GridNode)
      {
        buf.append(((GridTableModel.GridNode) child).getUserObject()).append('[').append(tree(model, child)).append(']');
      }
      else
      {
        buf.append(((GenericTreeTableModel.LeafNode) child).getTableRowIndex());
      }
      if (i + 1 < model.getChildCount(node))
      {
        buf.append(' ');
      }
    }
    return buf.toString();
  }

  @Test
  public void groupingPutsRowsUnderOneNodePerValueSortedWithinIt()
  {
    DefaultTableModel data = new DefaultTableModel(new Object[][] {
        {"Online", "web01"}, {"Offline", "web02"}, {"Online", "db01"}, {"Unknown", "web03"}},
        new Object[] {"status", "name"});
    GridTableModel model = new GridTableModel(data);
    model.groupBy(0);
    assertEquals(1, model.getGroupedColumns().size());
    assertEquals("Offline[1] Online[0 2] Unknown[3]", tree(model, model.getRoot()));
    data.addRow(new Object[] {"Offline", "db02"});
    assertEquals("Offline[1 4] Online[0 2] Unknown[3]", tree(model, model.getRoot()));
    model.sortAscending(1);
    assertEquals("Offline[4 1] Online[2 0] Unknown[3]", tree(model, model.getRoot()));
  }

  @Test
  public void rowEqualToAnotherStaysBeforeLargerRows()
  {
    DefaultTableModel data = new DefaultTableModel(new Object[][] {{"Online", "web01"}, {"Online", "db01"}},
        new Object[] {"status", "name"});
    GridTableModel model = new GridTableModel(data);
    model.groupBy(0);
    model.sortAscending(1);
    data.addRow(new Object[] {"Online", "db01"});
    assertEquals("Online[1 2 0]", tree(model, model.getRoot()));
  }

  @Test
  public void aSavedSortOrderShorterThanTheColumnSortsIsRestored() throws Exception
  {
    DefaultTableModel data = new DefaultTableModel(new Object[][] {
        {"Online", "web02"}, {"Offline", "web01"}},
        new Object[] {"status", "name"});
    GridTableModel model = new GridTableModel(data);
    Element columns = new Element("columns");
    columns.addContent(new Element("column").setAttribute("modelIndex", "0").setAttribute("width", "75")
        .setAttribute("sort", "ascending"));
    columns.addContent(new Element("column").setAttribute("modelIndex", "1").setAttribute("width", "75")
        .setAttribute("sort", "ascending"));
    columns.addContent(new Element("sortColumn").setAttribute("modelIndex", "1"));
    model.restoreState(new SelectableColumnViewState(columns));
    assertEquals("1 0", tree(model, model.getRoot()));
  }
}
