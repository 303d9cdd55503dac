/*
 * Lightweight component that draws a black horizontal arrow pointing right, filling the clip area.
 * Its minimum, preferred and maximum sizes are supplied by the caller and can be changed later;
 * for accessibility it reports itself as a filler.
 */
package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

class DirectionalArrow extends JComponent {
  private Dimension minimumSize;
  private Dimension preferredSize;
  private Dimension maxSize;
  protected AccessibleContext accessibleContext = null;

  public DirectionalArrow(Dimension min, Dimension pref, Dimension max) {
    super();
    minimumSize = min;
    preferredSize = pref;
    maxSize = max;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(Color.black);
    // The arrow is drawn over the clip bounds, not the component bounds, so a partial repaint
    // draws a smaller arrow inside the repainted area.
    Rectangle rect = g.getClipBounds();
    // Despite its name, left is the clip's right edge, where the arrow tip sits.
    int left = rect.x + rect.width;
    // The middle is taken from the clip height alone, without rect.y.
    int middle = rect.height/2;
    int size = 4;
    g.drawLine(rect.x, middle, left, middle);
    // Example: clip x=0, width=20, height=10 gives a line from (0,5) to (20,5) and a triangle at
    // (20,5), (16,1), (16,9).
    g.fillPolygon(new int[] { left, left - size, left - size },
                  new int[] {middle, middle - size, middle + size },
                  3);

  }

  public void changeShape(Dimension min, Dimension pref, Dimension max) {
    this.minimumSize = min;
    this.preferredSize = pref;
    this.maxSize = max;
    // invalidate marks the layout stale so that a later validate picks up the new sizes; no
    // repaint is requested here.
    invalidate();
  }
  public Dimension getMinimumSize() {
    return minimumSize;
  }

  public Dimension getPreferredSize() {
    return preferredSize;
  }

  public Dimension getMaximumSize() {
    return maxSize;
  }

  /**
   * Overriden to provide the accessible context.
   */
  public AccessibleContext getAccessibleContext() {
    // Created lazily on first request and then reused.
    if (accessibleContext == null) {
      accessibleContext = new AccessibleDirectionalArrow();
    }
    return accessibleContext;
  }

  protected class AccessibleDirectionalArrow extends Component.AccessibleAWTComponent {
    protected AccessibleDirectionalArrow() {
      super();
    }

    public AccessibleRole getAccessibleRole() {
      return AccessibleRole.FILLER;
    }
  }

}
