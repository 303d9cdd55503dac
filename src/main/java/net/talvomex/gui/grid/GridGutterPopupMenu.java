package net.talvomex.gui.grid;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Mouse listener that will popup a menu for certain actions when the
 * Grouping Gutter of a Grid is clicked.
 */
public class GridGutterPopupMenu extends SortingMouseListener {

    private final JPopupMenu headerMenu = new JPopupMenu();
    private final JComponent parent;

    /**
     * Creates a popup menu listener for the given table that shows
     * its menu on the given parent component.
     */
    public GridGutterPopupMenu(GridTable theTable, JComponent parent) {
        super(theTable);
        this.parent = parent;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        if (table.isEnabled() && e.isPopupTrigger()) {
            createPopupMenu();
            headerMenu.show(parent, e.getX(), e.getY());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Only the platform popup trigger on an enabled table opens the menu; the event
        // coordinates are used against the parent, so the listener must be attached to that
        // parent.
        if (table.isEnabled() && e.isPopupTrigger()) {
            createPopupMenu();
            headerMenu.show(parent, e.getX(), e.getY());
        }
    }


    protected void createPopupMenu() {
        // The menu is rebuilt on each open so it always holds the current action from the table's
        // action map; the action must exist or this fails.
        headerMenu.removeAll();
        headerMenu.add(table.getActionMap().get("ResetGroupsAction"));
        table.getActionMap().get("ResetGroupsAction").setEnabled(true);
    }
}
