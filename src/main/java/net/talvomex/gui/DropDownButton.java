/*
 * Builds a button that pops up a menu of actions directly under itself when pressed. Actions added
 * through addDropDownAction become menu items in the order added, and the button's own action only
 * shows that menu.
 */
package net.talvomex.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class DropDownButton extends JButton {

    JPopupMenu dropDownMenu;

    public DropDownButton(String text) {
        setAction(new DropDownAction(text));
        // The arrow image is looked up next to this class on the classpath; text is placed left of
        // the icon.
        setIcon(new ImageIcon(getClass().getResource("down-arrow.gif")));
        setHorizontalTextPosition(SwingConstants.LEFT);
        dropDownMenu = new JPopupMenu();
    }

    public JMenuItem addDropDownAction(Action action) {
        JMenuItem item = new JMenuItem(action);
        dropDownMenu.add(item);
        return item;
    }

    public void addSeparator() {
        dropDownMenu.addSeparator();
    }

    public class DropDownAction extends EnablingAction {

        public DropDownAction(String text) {
            super(text);

        }

        public void actionPerformed(ActionEvent e) {
            JButton button = DropDownButton.this;
            Rectangle buttonBounds = button.getBounds();
            // Popup coordinates are relative to the button, so y equal to its height places the
            // menu's top edge flush with the button's bottom.
            dropDownMenu.show(button, 0, buttonBounds.height);

        }

    }

    public JPopupMenu getDropDownMenu() {
        return dropDownMenu;
    }

}
