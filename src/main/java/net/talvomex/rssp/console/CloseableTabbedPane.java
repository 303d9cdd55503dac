/*
 * Extends a Swing tabbed pane so that each tab carries a header component with its own close
 * button. It also adds keyboard shortcuts and a right-click menu for opening, closing and cycling
 * tabs. The constructor binds key strokes in the input map to named actions in the action map, and
 * the popup menu reuses those same action objects, so enabling or disabling one affects both
 * routes. Closing goes through the window context: the tab's content controller must agree to
 * navigate away, then the tab is removed and its controller unregistered, and cancelable content
 * also has its remote query cancelled asynchronously. Title and icon setters write through to the
 * header component when one is present.
 */
package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;

import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

public class CloseableTabbedPane
    extends JTabbedPane
{
    /**
     * Name of the close tab action
     */
    public static final String CLOSE_TAB_ACTION_KEY = "closeTab";

    /**
     * Name of the previous tab action
     */
    public static final String PREV_TAB_ACTION_KEY = "previousTab";

    /**
     * Name of the next tab action
     */
    public static final String NEXT_TAB_ACTION_KEY = "nextTab";

    /**
     * Name of the close all other tabs
     */
    public static final String CLOSE_OTHER_TABS_ACTION_KEY = "closeOtherTabs";

    /**
     * Name of the new tab action
     */
    public static final String NEW_TAB_ACTION_KEY = "newTab";

    /**
     * Added an animation to the image if on
     */
    protected static final boolean isInc = true;

    /**
     * The rate of the animation
     */
    protected static final int incRate = 100;

    /**
     * Tab popup menu
     */
    protected JPopupMenu tabMenu;

    /**
     * Supplies the actions, controllers and tab bookkeeping that the close, cancel and new-tab
     * operations delegate to.
     */
    private WindowContext context;

    public CloseableTabbedPane( final Map<AppMenuInfo,Action> factoryMap, WindowContext context)
    {
        this.context = context;
        // Tabs stay on a single scrollable row instead of wrapping onto several rows.
        super.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        // Input/Action map setup
        KeyStroke prevTab = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK);
        KeyStroke nextTab = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_DOWN_MASK);
        KeyStroke closeTab = KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK);
        // The letter for the new-tab shortcut is the first character of a localized string, so the
        // shortcut can differ by language.
        KeyStroke newTab = KeyStroke.getKeyStroke(I18n.getInstance().getI18n("CloseableTabbedPane.NewTab.getKeyStroke").
                                                  charAt(0), InputEvent.CTRL_DOWN_MASK);

        // These bindings fire whenever focus is anywhere inside the pane, and each key maps to an
        // action-map name that the entries below fill in.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(nextTab, NEXT_TAB_ACTION_KEY);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(prevTab, PREV_TAB_ACTION_KEY);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(closeTab, CLOSE_TAB_ACTION_KEY);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(newTab, NEW_TAB_ACTION_KEY);

        // register action for closing a tab
        // center the close icon on the tab
        Action a = context.getAction("iss.menu.object.closeTab");
        // The icon is cleared on the action object handed out by the window context itself, so
        // every menu item later built from that object shows text only.
        a.putValue(Action.SMALL_ICON, null);
        getActionMap().put(CLOSE_TAB_ACTION_KEY, a);
        // Setting the accelerator on the action lets the popup menu items built from it display
        // the shortcut; the key binding itself comes from the input map above.
        getActionMap().get(CLOSE_TAB_ACTION_KEY).putValue(Action.ACCELERATOR_KEY, closeTab);

        getActionMap().put(CLOSE_OTHER_TABS_ACTION_KEY, new AbstractAction(I18n.getInstance().
            getI18n("iss.tab.closeOtherTabs"))
        {
            public void actionPerformed(ActionEvent e)
            {
                closeOtherTabs();
            }
        });

        // selects next tab
        getActionMap().put(NEXT_TAB_ACTION_KEY, new AbstractAction(I18n.getInstance().
            getI18n("iss.tab.selectNextTab"))
        {
            public void actionPerformed(ActionEvent ev)
            {
                selectNextTab();
            }
        });
        getActionMap().get(NEXT_TAB_ACTION_KEY).putValue(Action.ACCELERATOR_KEY, nextTab);

        // selects previous tab
        getActionMap().put(PREV_TAB_ACTION_KEY, new AbstractAction(I18n.getInstance().
            getI18n("iss.tab.selectPreviousTab"))
        {
            public void actionPerformed(ActionEvent ev)
            {
                selectPreviousTab();
            }
        });
        getActionMap().get(PREV_TAB_ACTION_KEY).putValue(Action.ACCELERATOR_KEY, prevTab);

        // action to open a new tab of the current type
        getActionMap().put(NEW_TAB_ACTION_KEY, new AbstractAction()
        {
            public void actionPerformed(ActionEvent ev)
            {
                context.openNewTab();
            }
        });
        getActionMap().get(NEW_TAB_ACTION_KEY).putValue(Action.ACCELERATOR_KEY, newTab);

        // The popup is built after all actions are registered because it pulls them out of the
        // action map by key.
        tabMenu = createPopupMenu(factoryMap);

        addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    // Enabled states are recomputed just before each display so the menu matches
                    // the current tab count.
                    enableActions();
                    tabMenu.show(CloseableTabbedPane.this, e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * A custom component to hold the title and the icon
     */
    public void addTab(String title, Icon icon, Component component)
    {
        // The tab is appended with no title of its own; the header component set below shows the
        // title and icon, and getIconAt, setIconAt and setTitleAt read and write through it.
        super.addTab(null, component);
        // Appending always places the new tab last, so its index is the count minus one.
        int insertIndex = getTabCount() - 1;

        // Each tab gets its own close action bound to this pane, and the header's close button
        // triggers it.
        CloseTabActionFromTabbedPane closeAction = new CloseTabActionFromTabbedPane(this);

        CloseableTabbedPaneComponent tabComponent =
            new CloseableTabbedPaneComponent(title, icon, closeAction);

        super.setTabComponentAt(insertIndex, tabComponent);
    }

    public void evaluateActions()
    {
        // Assumes every tab header is a CloseableTabbedPaneComponent, as addTab creates them, and
        // re-enables each tab's own close action.
        for (int i = 0; i < getTabCount(); i++)
        {
            Component c = getTabComponentAt(i);
            CloseableTabbedPaneComponent tabComponent = (CloseableTabbedPaneComponent) c;
            tabComponent.getCloseAction().setEnabled(true);
        }
    }

    public Icon getIconAt(int index)
    {
        Component c = getTabComponentAt(index);
        if (c instanceof CloseableTabbedPaneComponent)
        {
            CloseableTabbedPaneComponent tabComponent = (CloseableTabbedPaneComponent) c;
            return tabComponent.getIcon();
        }
        // Tabs without a closeable header fall back to the icon stored by the standard tabbed
        // pane.
        return super.getIconAt(index);
    }

    public void setIconAt(int index, Icon icon)
    {
        Component c = getTabComponentAt(index);
        if (c instanceof CloseableTabbedPaneComponent)
        {
            CloseableTabbedPaneComponent tabComponent = (CloseableTabbedPaneComponent) c;
            tabComponent.setIcon(icon);
        }
        else
        {
            super.setIconAt(index, icon);
        }
    }

    /**
     * Sets the UI of tabbed pane. Only a CloseableTabbedPaneUI can be set.
     * 
     * @param ui CloseableTabbedPaneUI
     */
    public void setUI(TabbedPaneUI ui)
    {
        // The argument is ignored: every call installs a fresh CloseableTabbedPaneUI, including
        // the call the look and feel makes.
        super.setUI(new CloseableTabbedPaneUI());
    }

    public void removeNotify()
    {
        // The UI is uninstalled from this pane before the standard removal steps run.
        getUI().uninstallUI(this);
        super.removeNotify();
    }

    ////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////


    private JPopupMenu createPopupMenu(final Map<AppMenuInfo,Action> factoryMap)
    {
        JPopupMenu popup = new JPopupMenu();
        // The New Tab submenu must stay at index 0, because addToPopupMenu fetches it with
        // getComponent(0) and casts it to JMenu.
        popup.add(AppMenuBar.createNewTabMenu(factoryMap, context));
        
        popup.addSeparator();
        // These are the same action objects bound to the keyboard, so their accelerators appear in
        // the menu and enableActions switches both routes at once.
        popup.add(getActionMap().get(CLOSE_TAB_ACTION_KEY));
        popup.add(getActionMap().get(CLOSE_OTHER_TABS_ACTION_KEY));
        popup.addSeparator();
        popup.add(getActionMap().get(NEXT_TAB_ACTION_KEY));
        popup.add(getActionMap().get(PREV_TAB_ACTION_KEY));


        popup.setInvoker(this);

        return popup;
    }

    /**
     * Adds a view that is not a first level view to the "New Tab" menu of the tab popup.
     */
    public void addToPopupMenu(final ContentControllerFactory factory)
    {
        // Relies on createPopupMenu having placed the New Tab menu first.
        JMenu newTabMenu = (JMenu) tabMenu.getComponent(0);
        newTabMenu.add(new AbstractAction(factory.getViewTitle(), factory.getViewIcon())
        {
            public void actionPerformed(ActionEvent e)
            {
                // Opening is delegated to the window context by factory name rather than building
                // the view here.
                context.navigateInNewTab(factory.getFactoryName());
            }
        });
    }

    /**
     * Enables or disables actions based on the amount of tabs
     */
    private void enableActions()
    {
        // With a single tab, close, close-others and both navigation actions are disabled; two or
        // more tabs enable them all. The close action is the shared one from the window context,
        // so its state also changes wherever else that object is used.
        if (getTabCount() > 1)
        {
            getActionMap().get(CLOSE_TAB_ACTION_KEY).setEnabled(true);
            getActionMap().get(CLOSE_OTHER_TABS_ACTION_KEY).setEnabled(true);
            getActionMap().get(NEXT_TAB_ACTION_KEY).setEnabled(true);
            getActionMap().get(PREV_TAB_ACTION_KEY).setEnabled(true);
        }
        else
        {
            getActionMap().get(CLOSE_TAB_ACTION_KEY).setEnabled(false);
            getActionMap().get(CLOSE_OTHER_TABS_ACTION_KEY).setEnabled(false);
            getActionMap().get(NEXT_TAB_ACTION_KEY).setEnabled(false);
            getActionMap().get(PREV_TAB_ACTION_KEY).setEnabled(false);
        }
    }

    /**
     * Closes all tabs except the current one
     */
    private void closeOtherTabs()
    {
        Component current = getSelectedComponent();

        // i advances only past the selected tab; after a removal the next tab slides into slot i,
        // so the same index is examined again. With tabs A, B (selected) and C, A is removed at 0,
        // B at 0 is skipped, then C is removed at 1, leaving one tab.
        int i = 0;
        while (getTabCount() > 1)
        {
            Component comp = getComponentAt(i);
            if (comp == current)
            {
                i++;
                continue;
            }

            ContentController contentController = context.getContentController(comp);
            // Each tab is selected and restored before its controller is asked, so the tab being
            // asked about is the visible one.
            setSelectedIndex(i);
            context.restoreTab(contentController);
            if (contentController.shouldNavigate(null))
            {
                remove(i);
                context.removeTabControllerFor(comp);
            }
            else
            {
                // If a controller refuses to navigate away, the loop stops, the remaining tabs
                // stay open and the refusing tab is left selected.
                break;
            }
        }

        // Listeners are notified once after the whole batch, even when the loop stopped early.
        fireStateChanged();
    }

    /**
     * Closes the currently opened tab, but will not close the last tab
     */
    public void closeCurrentTab()
    {

        closeTabFor(context.getActiveTabController());

    }

    /**
     * Closes the tab of the given controller and cancels its work
     * if the content can be cancelled.
     */
    public void closeTabFor(TabController tabController)
    {
	    try
	    {
	        if (tabController != null)
	        {
	            // Closing is attempted first; cancellation follows only when the tab was actually
	            // removed.
	            boolean closed = closeTab(tabController);
                ContentController contentController = tabController.getActiveContentController();
                boolean isCancelable = contentController.isCancelable();
                // A tree controller counts as cancelable if either it or the content controller it
                // wraps is cancelable.
                if (contentController instanceof TreeController)
                {
                    isCancelable = isCancelable ||
                        ((TreeController)contentController).getContentController().isCancelable();
                }
                if (closed && isCancelable)
                {
                    // The remote query for this tab is cancelled before the local controller's own
                    // cancel runs.
                    cancelTab(tabController);
                    contentController.cancel();
                }
	        }
	    }
	    catch (Exception rse)
	    {
	        // Any failure, including one from the remote cancel, is shown in the active tab's
	        // context rather than thrown.
	        context.getActiveTabContext().showError(rse);
	    }
    }

    private boolean closeTab(TabController tabController)
    {
        // if last tab, do not close
        int index = getCurrentTabIndex(tabController);
        // The index is looked up before anything is removed; a pane with one tab never closes, and
        // the user hears a beep instead.
        if (getTabCount() == 1)
        {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
            
        // The content controller can veto closing, and a veto leaves the tab untouched.
        if (! tabController.getActiveContentController().shouldNavigate(null))
        {
            return false;
        }

        // Removal and unregistering happen only if the controller's view is in this pane; once the
        // controller has agreed, the method reports true either way.
        if (index >= 0 && index < getTabCount())
        {
            remove(index);
            context.removeTabControllerFor(tabController.getView());
        }
        fireStateChanged();
        
        return true;
    }
    
    /**
     * Cancels the currently opened tab; the tab is closed instead
     * if its content controller asks to be closed when cancelled.
     */
    public void cancelCurrentTab() throws RemoteSiteException, DBSException
    {
        // Controllers that ask to be closed on cancel go through the full close path, which
        // cancels cancelable content itself.
        if (context.getActiveContentController().closeTabWhenCancelled())
        {
            closeTabFor(context.getActiveTabController());
        }
        else
        {
            cancelTab(context.getActiveTabController());
        }
    }
    
    private void cancelTab(final TabController tabController)
        throws RemoteSiteException, DBSException
    {
        // Authentication is checked against the site of the active tab context; without it nothing
        // is cancelled.
        SiteMemento currentSite = context.getActiveTabContext().getCurrentSite();
        if (! context.getActiveTabContext().isAuthenticated(currentSite))
        {
            return;
        }
        // The broker call runs asynchronously through the business model rather than on the
        // calling thread.
        context.getAppBusinessModel().executeAsynchronous(currentSite, new AsynchronousCall()
        {

            public Object execute() throws Exception
            {
                // A tab with no current site has no remote query to cancel, so execute returns
                // without contacting the broker.
                if (tabController.getCurrentSite() != null)
                {
                CommandBroker broker = (CommandBroker)tabController.getRemoteObject(
                    CommandBroker.class);
                // The query to cancel is identified by the tab's unique id.
                broker.cancelQuery(tabController.getUniqueTabId(), null);
                }
                return null;
            }

            public void onException(Throwable e)
            {
                // Errors are reported on the tab whose query was being cancelled.
                tabController.showError(e);
            }

            // There is nothing to update, since execute always returns null.
            public void updateUI(Object result)
            {
            }

        });
    }
    
    
    /**
     * Closes the tab holding the given tab component.
     * Invoked when the close button is pressed on that tab.
     */
    public void closeTabFor(final CloseableTabbedPaneComponent closeableTabComponent)
    {
        // Move the focus away first so that pending focus events
        // are fired before the tab is removed
        Component focusOwner = ((Window) context.getMainWindow()).getFocusOwner();
        // A window that does not hold focus reports a null focus owner, hence the check.
        if (focusOwner != null)
        {
            focusOwner.transferFocus();
        }

        // Invoke later to give Swing time to reset the focus owner
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                try
                {
                    Component component = null;
                    // The tab is found by the identity of its header component; if none matches,
                    // component stays null and the controller lookup receives null.
                    for (int i = 0; i < getComponentCount(); i++)
                    {
                        if (getTabComponentAt(i) == closeableTabComponent)
                        {
                            component = getComponentAt(i);
                            break;
                        }
                    }

                    TabController tabController = context.getTabController(component);
                    closeTabFor(tabController);
                }
                catch (Exception ex)
                {
                    context.getActiveTabContext().showError(ex);
                }
            }
        });
    }

    /**
     * Returns the index of the tab showing the controller's view, -1 if it is not in this pane
     * 
     * @return Integer index
     */
    public Integer getCurrentTabIndex(TabController tabController)
    {
        return indexOfComponent(tabController.getView());
    }

    /**
     * Selects next tab
     */
    public void selectNextTab()
    {
        int index = getSelectedIndex() + 1;
        // Wraps around: with three tabs, index 2 moves to 0, and no selection (-1) selects the
        // first tab.
        index = (index < getTabCount() ? index : 0);
        setSelectedIndex(index);
    }

    /**
     * Selects previous tab
     */
    public void selectPreviousTab()
    {
        int index = getSelectedIndex();
        // Wraps the other way: index 0, or no selection at -1, moves to the last tab.
        index = (index > 0 ? index - 1 : getTabCount() - 1);
        setSelectedIndex(index);
    }

    /**
     * Since all tabs are of the common container CloseableTabbedPane, we will truncate the
     * title if necessary
     */
    public void setTitleAt(int index, String title)
    {
        // The tooltip keeps the full title because it is set before any truncation.
        setToolTipTextAt(index, title);
        FontMetrics metrics = getFontMetrics(getFont());

        int pixelWidth = metrics.stringWidth(title); // in pixels

        // Titles wider than 200 pixels are cut to a prefix that fits in 200 minus the width of the
        // ellipsis. If the ellipsis is 12 pixels and each character 10, the budget is 188; at i =
        // 19 the prefix is 190 wide, so 18 characters (180 pixels) are kept and the ellipsis is
        // appended.
        if (pixelWidth > 200)
        {
            pixelWidth = 200 - metrics.stringWidth("..."); // in pixels
            for (int i = 1; i < title.length(); i++)
            {
                if (metrics.charsWidth(title.toCharArray(), 0, i) > pixelWidth)
                {
                    title = title.substring(0, i - 1).concat("...");
                    break;
                }
            }
        }
        Component c = getTabComponentAt(index);
        if (c instanceof CloseableTabbedPaneComponent)
        {
            CloseableTabbedPaneComponent tabComponent = (CloseableTabbedPaneComponent) c;
            // An unchanged title returns early, skipping validation and the state-change event.
            if (isTitleAlreadySet(title, tabComponent.getTitle()))
            {
                return;
            }
            tabComponent.setTitle(title);
        }
        else
        {
            if (isTitleAlreadySet(title, getTitleAt(index)))
            {
                return;
            }
            super.setTitleAt(index, title);
        }
        validate();
        
        fireStateChanged();
    }

    private boolean isTitleAlreadySet(String title, String currentTitle)
    {
        // Null-aware equality, so two nulls count as equal.
        return title != null ? title.equals(currentTitle) : currentTitle == null;
    }

    /**
     * Matches each image update to the tabs whose icon is an ImageIcon wrapping this exact image.
     * Such a tab is repainted within 100 milliseconds when a full frame or the whole image has
     * arrived, or when partial data has arrived and isInc is set.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
    {
        boolean shouldStop = true;
        for (int i = 0; i < getTabCount(); i++)
        {
            // Tabs whose icon is missing or is not an ImageIcon are skipped.
            Icon icon = getIconAt(i);
            if (icon instanceof ImageIcon && ((ImageIcon) icon).getImage() == img)
            {
                int rate = -1;
                if ((infoflags & (FRAMEBITS | ALLBITS)) != 0)
                {
                    rate = 0;
                }
                else if ((infoflags & SOMEBITS) != 0 && isInc)
                {
                    rate = incRate;
                    if (rate < 0)
                    {
                        rate = 0;
                    }
                }
                if (rate >= 0)
                {
                    // Only the bounds of the matching tab are repainted, not the whole pane.
                    Rectangle rect = getUI().getTabBounds(this, i);
                    repaint(100, rect.x, rect.y, rect.width, rect.height);
                }
                shouldStop |= (infoflags & (ALLBITS | ABORT)) == 0;
            }
        }
        return shouldStop;
    }
}
