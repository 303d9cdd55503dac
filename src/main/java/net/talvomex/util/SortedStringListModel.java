package net.talvomex.util;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListModel;

/**
 * Description: 
 * An enhanced DefaultListModel used for storing Strings;
 * all elements inserted are sorted.
 *
 */
public class SortedStringListModel extends DefaultListModel
{
  /**
   * Creates a case-insensitive String comparison.
   * @return Comparator comparing the elements' string forms ignoring case.
   */
  public Comparator getComparator()
  {
    Comparator comparator = new Comparator()
    {
			@Override
			public int compare( Object o1, Object o2 )
			{
        String str1 = o1.toString();
        String str2 = o2.toString();
        return str1.compareToIgnoreCase(str2);
			}

			@Override
			public boolean equals(Object obj)
			{
				// Returns false for any object, even this same comparator.
				return false;
			}
    };
    return comparator;
  }
  
  public void addElement(Object element)
  {
    int location = 0;
    try
    {
      // The list must already be sorted for the binary search; a search error leaves the element
      // out without a word.
      location = Arrays.binarySearch(toArray(), element, getComparator());
    }
    catch (Exception e)
    {
      return;
    }

    if (location < 0)
    {
      // A miss gives -(insertion point) - 1, so -3 means insert at 2.
      location = -location-1;
      add(location, element);
    }
    else
    {
      // An element equal ignoring case replaces the one found there.
      setElementAt(element, location);
      this.fireContentsChanged(this, location, location);
    }
  }
  
  public void setElementAt(Object element, int index)
  {
    // Whatever index is given, the element is placed at its sorted spot, not at index.
    removeElementAt(index);
    addElement(element);
  }
}
