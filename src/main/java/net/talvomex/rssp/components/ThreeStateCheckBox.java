/*
 * A checkbox whose state is a Boolean that can also be null, with null as a third state drawn as a
 * grey triangle over the normal box. The inner model keeps that Boolean and mirrors it into the
 * base toggle model, where null counts as unselected. setSelected(Boolean) stores the value and
 * repaints.
 */
package net.talvomex.rssp.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

public class ThreeStateCheckBox extends JCheckBox {

  public ThreeStateCheckBox() {
    super();
    setModel(new ToggleButtonModel());
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getSelected() == null) {
      Rectangle rect = g.getClipBounds();
      // Calculate size such that the filled triangle is always centered vertically
      int x = rect.x + 5;
      // With a clip height of 20, (20 - 11) / 2 is 4 and the remainder adds 1, so the 11-pixel
      // triangle starts 5 pixels down; this centres only when the clip covers the whole component.
      int y = rect.y + (rect.height - 11) / 2 + (rect.height - 11) % 2;
      int width = 11;
      int height = 11;

      Polygon triangle = new Polygon();
      triangle.addPoint(x, y + height);
      triangle.addPoint(x + width, y);
      triangle.addPoint(x + width, y + height);
      paintTriangle(g, triangle);
    }
  }

  /**
   * Fills the triangle's bounding box white first, so the result is a white square with its
   * lower-right half in the shadow colour.
   */
  private void paintTriangle(Graphics g, Polygon triangle) {
    Rectangle rect = triangle.getBounds();
    g.setColor(Color.white);
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
    g.setColor(SystemColor.controlShadow);
    g.fillPolygon(triangle);
  }

  public Boolean getSelected() {
    return ((ToggleButtonModel) model).getSelected();
  }

  public void setSelected(Boolean value) {
    ((ToggleButtonModel) model).setSelected(value);
    repaint();
  }

  public void setSelected(boolean value) {
    setSelected(Boolean.valueOf(value));
  }

  /**
   * Holds the Boolean state. The base model's selected flag only ever sees true or false.
   */
  class ToggleButtonModel extends JToggleButton.ToggleButtonModel {
    private Boolean selectionState;

    public Boolean getSelected() {
      return selectionState;
    }

    public void setSelected(Boolean theSelectionState) {
      selectionState = theSelectionState;
      super.setSelected((selectionState == null) ? false : selectionState.booleanValue());
    }

    /**
     * The boolean overload moves a null state to TRUE whatever value is passed. Otherwise it
     * changes state only when the value differs.
     */
    public void setSelected(boolean value) {
      if (selectionState == null) {
        selectionState = Boolean.TRUE;
        super.setSelected(true);
      } else if (selectionState.booleanValue() && !value) {
        selectionState = Boolean.FALSE;
        super.setSelected(false);
      } else if (!selectionState.booleanValue() && value) {
        selectionState = Boolean.TRUE;
        super.setSelected(true);
      }
    }
  }
}
