package net.talvomex.util;

import static org.junit.Assert.assertEquals;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

public class SortedStringListModelTest
{
  @Test
  public void addingANewElementTellsListenersOnce()
  {
    SortedStringListModel model = new SortedStringListModel();
    model.addElement("b");
    final int[] added = new int[1];
    model.addListDataListener(new ListDataListener()
    {
      public void intervalAdded(ListDataEvent e)
      {
        added[0]++;
      }

      public void intervalRemoved(ListDataEvent e)
      {
      }

      public void contentsChanged(ListDataEvent e)
      {
      }
    });
    model.addElement("a");
    assertEquals("a", model.getElementAt(0));
    assertEquals(1, added[0]);
  }
}
