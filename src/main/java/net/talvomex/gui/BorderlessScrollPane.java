/*
 * Scroll pane that replaces the look-and-feel border with an empty one; every constructor passes
 * its arguments to JScrollPane and then calls init.
 */
package net.talvomex.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class BorderlessScrollPane extends JScrollPane
{
  public BorderlessScrollPane(Component view, int vsbPolicy, int hsbPolicy)
  {
    super(view, vsbPolicy, hsbPolicy);
    init();
  }

  public BorderlessScrollPane(Component view)
  {
    super(view);
    init();
  }

  public BorderlessScrollPane(int vsbPolicy, int hsbPolicy)
  {
    super(vsbPolicy, hsbPolicy);
    init();
  }

  public BorderlessScrollPane()
  {
    init();
  }

  /**
   * Runs after the superclass constructor, so the empty border replaces the one installed there.
   */
  private void init()
  {
    setBorder(BorderFactory.createEmptyBorder());
  }
}
