/*
 * Builds a tab header that holds the title and icon handled by TabbedPaneComponent, followed by a
 * close button that fires the given close action. The constructor also passes itself to that
 * action through setEnableOverideFrom, and isMouseOverButton reports whether the button is
 * highlighted.
 */
package net.talvomex.rssp.console;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;

public class CloseableTabbedPaneComponent extends TabbedPaneComponent
{
    protected CloseTabActionFromTabbedPane closeAction;
    protected CloseableTabButton closeButton;

    public CloseableTabbedPaneComponent(String title, Icon icon, CloseTabActionFromTabbedPane closeAction)
    {
        super(title, icon);
        this.closeAction = closeAction;
        closeAction.setEnableOverideFrom(this);

        closeButton = new CloseableTabButton(closeAction);
        add(Box.createHorizontalStrut(16)); // min of 16 pixels between button and text
        add(closeButton);
        // The empty 2-pixel top border shifts the header content down inside the tab.
        setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }

    public Action getCloseAction()
    {
        return closeAction;
    }

    public boolean isMouseOverButton()
    {
        return closeButton.isHighlighted();
    }
}
