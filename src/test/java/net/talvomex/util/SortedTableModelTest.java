package net.talvomex.util;

import static org.junit.Assert.assertEquals;

import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Before;
import org.junit.Test;

public class SortedTableModelTest
{
  private DefaultTableModel data;

  private SortedTableModel sorted;

  @Before
  public void setUp()
  {
    data = new DefaultTableModel(new Object[][] {
        {"b", Integer.valueOf(2)},
        {"a", Integer.valueOf(3)},
        {null, Integer.valueOf(1)},
        {"b", Integer.valueOf(1)},
        {"C", Integer.valueOf(5)}}, new Object[] {"name", "count"});
    sorted = new SortedTableModel(data);
    sorted.addMouseListener(new JTable(sorted));
  }

  private String column(int c)
  {
    StringBuffer buf = new StringBuffer();
    for (int r = 0; r < sorted.getRowCount(); r++)
    {
      buf.append(sorted.getValueAt(r, c)).append(' ');
    }
    return buf.toString().trim();
  }

  @Test
  public void sortsAscendingAndDescendingWithNullsAtTheLowEnd()
  {
    sorted.sortAscending(1);
    assertEquals("1 1 2 3 5", column(1));
    assertEquals(2, sorted.getModelIndex(0));
    assertEquals(1, sorted.getVisibleIndex(3));
    assertEquals(-1, sorted.getModelIndex(5));
    sorted.sortDescending(0);
    assertEquals("C b b a null", column(0));
    assertEquals(false, sorted.isSortedAscending(0));
  }

  @Test
  public void laterSortColumnsOrderRowsThatTieOnEarlierOnes()
  {
    sorted.setColumnSorted(0, true, true);
    sorted.addSortColumn(1, false);
    sorted.sort();
    assertEquals("null a b b C", column(0));
    assertEquals("1 3 2 1 5", column(1));
    sorted.sortAscending(1);
    assertEquals("1 1 2 3 5", column(1));
  }

  @Test
  public void columnComparatorAndDelegateChangesKeepTheSort()
  {
    sorted.addComparator(1, new Comparator()
    {
      public int compare(Object a, Object b)
      {
        return ((Integer) b).compareTo((Integer) a);
      }
    });
    sorted.sortAscending(1);
    assertEquals("5 3 2 1 1", column(1));
    data.addRow(new Object[] {"c", Integer.valueOf(4)});
    assertEquals("5 4 3 2 1 1", column(1));
    data.setValueAt(Integer.valueOf(9), 2, 1);
    assertEquals("9 5 4 3 2 1", column(1));
  }

  @Test
  public void sortsBeforeATableIsSet()
  {
    sorted = new SortedTableModel(data);
    sorted.sortAscending(1);
    assertEquals("1 1 2 3 5", column(1));
  }
}
