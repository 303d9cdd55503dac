/*
 * Combo box model that keeps its items ordered as they are added. Unless another Comparator is
 * given, it compares the items' toString text without regard to case.
 */
package net.talvomex.rssp.console;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

public class SortedComboBoxModel extends DefaultComboBoxModel
{
  private Comparator comparator = null;

  public SortedComboBoxModel()
  {
    this(new StringComparator());
  }

  public SortedComboBoxModel(Comparator aComparator)
  {
    this.comparator = aComparator;
  }

  public SortedComboBoxModel(Object[] items)
  {
    this(new StringComparator());
    for (int i = 0; i < items.length; i++)
      addElement(items[i]);
  }

  public SortedComboBoxModel(Collection items)
  {
    this(items.toArray());
  }

  /**
   * Repaints one entry after its text changes. It does not move the entry to a new sorted place.
   */
  public void refresh(int index)
  {
    fireContentsChanged(this, index, index);
  }


  /**
   * Inserts before the first item that sorts after the new one, so equal items keep their order of
   * arrival: adding "banana" to ["apple", "Cherry"] places it at index 1. On an empty model the
   * loop does not run, so the comparator is first used on the second element.
   */
  public void addElement(Object element)
  {
    int size = getSize();

    for (int i = 0; i < size; i++)
    {
      Object current = getElementAt(i);
      if (comparator.compare(element, current) < 0)
      {
        insertElementAt(element, i);
        return;
      }
    }

    insertElementAt(element, size);
  }

  static class StringComparator implements Comparator {
    public int compare(Object o1, Object o2)
    {
      String lowStr1 = o1.toString().toLowerCase();
      String lowStr2 = o2.toString().toLowerCase();

      return lowStr1.compareTo(lowStr2);
    }
  }
}
