/*
 * Lays out one JButton per Action in a BoxLayout row or column, with fixed struts between
 * neighbours and glue before and/or after the buttons according to a justification code. Once all
 * buttons are added they are forced to a single shared width. Insets passed to the constructor
 * replace the panel's own through getInsets, and the created buttons stay reachable by index.
 */
package net.talvomex.gui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ButtonPanel extends JPanel
  implements SwingConstants
{
  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;
  protected Insets insets;

  private JButton[] buttons;

  public ButtonPanel(Action[] actions)
  {
    this(actions, 0, 0, new Insets(5, 5, 5, 5));
  }

  public ButtonPanel(Action[] actions, int orientation)
  {
    this(actions, orientation, 0, new Insets(5, 5, 5, 5));
  }

  public ButtonPanel(Action[] actions, int orientation, Insets panelInsets)
  {
    this(actions, orientation, 0, panelInsets);
  }

  /**
   * Orientation goes straight to BoxLayout, where 0 is X_AXIS (a row) and 1 is Y_AXIS. In a row,
   * justification 4 or 0 adds glue first and 2 or 0 adds glue last, so 0 (CENTER) centres the
   * buttons, 4 (RIGHT) pushes them to the end and 2 (LEFT) keeps them at the start.
   */
  public ButtonPanel(Action[] actions, int orientation, int justification, Insets panelInsets)
  {
    this.insets = panelInsets;

    setLayout(new BoxLayout(this, orientation));

    if ((orientation == 0) && ((justification == 4) || (justification == 0)))
    {
      add(Box.createHorizontalGlue());
    }

    this.buttons = new JButton[actions.length];
    for (int i = 0; i < actions.length; i++) {
      this.buttons[i] = new JButton(actions[i]);
      add(this.buttons[i]);

      if (i != actions.length - 1)
        if (orientation == 0)
          add(Box.createHorizontalStrut(10));
        else {
          add(Box.createVerticalStrut(5));
        }
    }

    equalizeButtonWidths();

    if ((orientation == 0) && ((justification == 2) || (justification == 0)))
    {
      add(Box.createHorizontalGlue());
    }
    else if ((justification == 1) || (justification == 0))
      add(Box.createVerticalGlue());
  }

  /**
   * Finds the largest minimum width; for example, minimums 60, 85 and 72 give 85 for all three
   * buttons. Preferred, minimum and maximum are all set to that width so BoxLayout can neither
   * stretch nor shrink a button, and each button keeps its own preferred height.
   */
  private void equalizeButtonWidths()
  {
    int maxWidth = 0;
    for (int i = 0; i < this.buttons.length; i++) {
      if (this.buttons[i].getMinimumSize().width > maxWidth) {
        maxWidth = this.buttons[i].getMinimumSize().width;
      }
    }

    for (int i = 0; i < this.buttons.length; i++) {
      this.buttons[i].setPreferredSize(new Dimension(maxWidth, this.buttons[i].getPreferredSize().height));
      this.buttons[i].setMinimumSize(new Dimension(maxWidth, this.buttons[i].getPreferredSize().height));
      this.buttons[i].setMaximumSize(new Dimension(maxWidth, this.buttons[i].getPreferredSize().height));
    }
  }

  public Insets getInsets() {
    return this.insets;
  }

  public JButton getButtonAt(int index) {
    return this.buttons[index];
  }

  public JButton[] getButtons() {
    return this.buttons;
  }
}
