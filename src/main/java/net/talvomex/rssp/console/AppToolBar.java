/*
 * Lays toolbars side by side in a single TableLayout row, one column per toolbar in the order they
 * are added, and keeps each one in a map under its name for later lookup. Static helpers turn
 * Actions into flat toolbar buttons, wrapping the action in a FocusChangeAction when a window
 * context is given.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class AppToolBar
extends JPanel
{
    TableLayout tableLayout;
    /**
     * Raw map from name to JToolBar. Reusing a name replaces the map entry, but the earlier
     * toolbar stays in the panel.
     */
    Map toolBarMap = new HashMap();

    public AppToolBar() {
        super();
        init();
    }

    private void init()
    {
        tableLayout = new TableLayout();
        // The single row takes its preferred height, so each toolbar gets its preferred height.
        tableLayout.insertRow(0, TableLayout.PREFERRED);
        this.setLayout(tableLayout);
    }

    public JToolBar createToolBar(String name) {
        // Uses the same default column size as addToolBar(toolBar, name).
        return createToolBar(name, -3);
    }

    public JToolBar createToolBar(String name, double size)
    {
        JToolBar newToolBar = new JToolBar();
        addToolBar(newToolBar, name, size);
        return newToolBar;
    }

    public void addToolBar(JToolBar toolBar, String name) {
        addToolBar(toolBar, name, -3);
    }
    
    private void addToolBar(JToolBar toolBar, String name, double size)
    {
        // TODO: move visible properties to derived class
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
        toolBar.setFocusable(false);

        // The column count is the next free index, so the toolbar is appended at the right. For
        // example, after two toolbars, col is 2 and the constraint is "2 0".
        int col = tableLayout.getNumColumn();
        tableLayout.insertColumn(col, size);
        this.add(toolBar, col + " 0");
        toolBarMap.put(name, toolBar);
    }

    public static AbstractButton createToolBarButton(TabContext context, Action action) {
        // A null TabContext yields a null window context, so the action is used unwrapped.
        return createToolBarButton(context != null ? context.getWindowContext() : null, action, null);
    }

    public static AbstractButton createToolBarButton(WindowContext context, Action action, Icon icon) {
        return createToolBarButton(context, action, icon, new JButton());
    }

    public static AbstractButton createToolBarButton(WindowContext context, Action action, Icon icon, AbstractButton toolBarButton)
    {
        // The cast means that, when a context is given, an Action that is not an AbstractAction
        // throws ClassCastException.
        Action buttonAction = context == null ? action : new FocusChangeAction(context, (AbstractAction) action);
        toolBarButton.setAction(buttonAction);
        if (icon != null) {
            toolBarButton.setIcon(icon);
        } 
        // setAction may already have taken an icon from the action, so this check also covers
        // icons that were not passed in explicitly.
        if (toolBarButton.getIcon() != null) {
            // if an icon was set, don't show text
            toolBarButton.setText(null);
            
            // TODO: remove fixed sizes and replace with constant or globals
            Dimension dimension = new Dimension(25, 25);
            toolBarButton.setPreferredSize(dimension);
            toolBarButton.setMinimumSize(dimension);
        }
        
        // TODO: move visible properties to derived class
        toolBarButton.setMnemonic(0);
        // The tooltip is read from the original action, not the wrapper, and falls back to its
        // NAME.
        String tooltip = (String) action.getValue(Action.SHORT_DESCRIPTION);
        if (tooltip == null) {
            tooltip = (String) action.getValue(Action.NAME);
        }
        toolBarButton.setToolTipText(tooltip);
        toolBarButton.setFocusable(false);
        return toolBarButton;
    }

    public JToolBar getToolBar(String name) {
        // Returns null for a name that was never added.
        return (JToolBar) toolBarMap.get(name);
    }

}
