package net.talvomex.rssp.utils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Maps TAB and SHIFT-TAB on a component to moving keyboard focus to the
 * next and previous component.
 * 
 */
public class SimpleFocusTraversalTool
{

  /**
   * 
   * @param start the component whose key bindings are changed
   * @param keyStroke the InputMap condition to use
   */
  public static void remapTabKeys(JComponent start, int keyStroke)
  {
    InputMap im;
    ActionMap am;

    /* get the InputMap and ActionMap */
    im = start.getInputMap(keyStroke);
    am = start.getActionMap();

    // Binding these keys on the component overrides Swing's own focus traversal for TAB and
    // SHIFT-TAB under the chosen condition.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK, false), "focus-previous");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "focus-next");

    am.put("focus-previous", new AbstractAction()
    {
      public void actionPerformed(ActionEvent evt)
      {
        FocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
      }
    });

    am.put("focus-next", new AbstractAction()
    {
      public void actionPerformed(ActionEvent evt)
      {
        FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
      }
    });
  }
}
