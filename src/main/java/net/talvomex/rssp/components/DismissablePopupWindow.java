package net.talvomex.rssp.components;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

import net.talvomex.rssp.console.statusbar.PopupDismissGlassPane;

/**
 * A popup window that installs a glass pane on its owner frame so the popup can be dismissed.
 */
public class DismissablePopupWindow extends Window {
  public DismissablePopupWindow (JFrame owner) {
    super(owner);

    PopupDismissGlassPane glassPane = new PopupDismissGlassPane(this);
    // This replaces any glass pane the owner frame already had.
    owner.setGlassPane(glassPane);
    addComponentListener(owner, glassPane);
  }

  /**
   * Any move, resize, show or hide of the owner closes the popup, so it never stays at a stale
   * position.
   */
  protected void addComponentListener(JFrame owner, final PopupDismissGlassPane glassPane) {
    /**
     * This listener dismisses the popup whenever the owner frame is hidden, moved, resized or shown.
     */
    owner.addComponentListener(new ComponentAdapter() {
      public void componentHidden(ComponentEvent e) {
        glassPane.dismissPopup();
      }

      public void componentMoved(ComponentEvent e) {
        glassPane.dismissPopup();
      }

      public void componentResized(ComponentEvent e) {
        glassPane.dismissPopup();
      }

      public void componentShown(ComponentEvent e) {
        glassPane.dismissPopup();
      }
    });
  }


  /**
   * Makes the popup window and the owner's glasspane visible or invisible together.
   * Overriding classes must call this method so the glasspane's visibility follows the window.
   *
   * @param value boolean true means set popup window visible
   */
  public void setVisible(boolean value) {
    // Assumes the parent is the JFrame passed to the constructor; any other parent fails the cast.
    super.setVisible(value);
    ((JFrame)getParent()).getGlassPane().setVisible(value);
  }
}
