/*
 * Component that hides a given container when it is clicked or when Escape is typed on it. Both
 * inner listeners keep a reference to the pane and call dismissPopup, which only sets the
 * container invisible. The key listener skips events that are already consumed and consumes the
 * one it acts on.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

public class PopupDismissGlassPane extends JComponent {
    private Container dismissContainer;

    public PopupDismissGlassPane(Container dismissContainer) {
        this.dismissContainer = dismissContainer;
        addMouseListener(new GlassPaneMouseListener(this));
        addKeyListener(new GlassPaneKeyListener(this));
    }

    public void dismissPopup() {
        this.dismissContainer.setVisible(false);
    }

    public class GlassPaneKeyListener extends KeyAdapter {
        private PopupDismissGlassPane glassPane;

        public GlassPaneKeyListener(PopupDismissGlassPane glassPane) {
            this.glassPane = glassPane;
        }
        public void keyPressed(KeyEvent e) {
            super.keyPressed(e);
            System.out.println("PopupDismissGlassPane$GlassPaneKeyListener.keyPressed");
        }


        @Override
        public void keyTyped(KeyEvent e) {
            System.out.println("PopupDismissGlassPane$GlassPaneKeyListener.keyTyped");
            if (e.isConsumed()) {
                return;
            }
            // Cause the popup to go away if the escape key is pressed.
            if (isVisible() && e.getKeyChar()==KeyEvent.VK_ESCAPE) {
                glassPane.dismissPopup();
                e.consume();
            }
        }
    }

    public class GlassPaneMouseListener extends MouseInputAdapter {
        private PopupDismissGlassPane glassPane;

        public GlassPaneMouseListener(PopupDismissGlassPane glassPane) {
            this.glassPane = glassPane;
        }

        /**
         * A click anywhere on the pane dismisses, with no check on position or button.
         */
        public void mouseClicked(MouseEvent e) {
            glassPane.dismissPopup();
        }
    }
}
