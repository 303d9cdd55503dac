package net.talvomex.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class LcsDifferTest
{
  @Test
  public void stringDiffMarksRemovedAndAddedCharacters()
  {
    StringLcsDiffer differ = new StringLcsDiffer("ABCX", "DABC");
    assertEquals(3, differ.getLcsLength());
    assertEquals(2, differ.getMinEditDistance());
    assertEquals(" + D\nA\nB\nC\n - X\n", differ.getDiff());
    assertEquals(Arrays.asList(new Object[] {'A', 'B', 'C'}), differ.backtrack());
  }

  @Test
  public void listDiffComparesWithTheGivenComparator()
  {
    Comparator ignoreCase = new Comparator()
    {
      public int compare(Object a, Object b)
      {
        return ((String) a).compareToIgnoreCase((String) b);
      }
    };
    ListLcsDiffer differ = new ListLcsDiffer(Arrays.asList("a", "B", "c"), Arrays.asList("A", "b", "d"), ignoreCase);
    assertEquals(2, differ.getLcsLength());
    assertEquals("[ a,  B, -c, +d]", differ.diff().toString());
    assertEquals(0, new ListLcsDiffer(Arrays.asList("a"), Arrays.asList("A")).getLcsLength());
  }
}
