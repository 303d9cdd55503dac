package net.talvomex.rssp.components.validatingtext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

import net.talvomex.util.SortedStringListModel;
import net.talvomex.util.StringUtil;

public class AutoCompleteWindow extends JWindow
{
    /**
     * Visible rows are capped at 10, so a longer match list scrolls and paging moves by at most
     * nine rows.
     */
    private JList list;
    private DefaultListModel model;
    private java.util.List<String> allChoices;
    private Point location;
    private Component parent;
    private List<AutoCompleteListener> listeners = new ArrayList<AutoCompleteListener>(2);
    private String filter;

    public AutoCompleteWindow(Component parent)
    {
        this.parent = parent;
        // The model sorts its strings, so the rows appear in sorted order whatever order
        // setChoices received them in.
        model = new SortedStringListModel();
        list = new JList(model)
        {
            public int getVisibleRowCount()
            {
                // Ties the visible height to the match count, so the window shrinks for short
                // lists instead of showing blank rows.
                return Math.min(model.getSize(), 10);
            }
        };

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBackground(Color.GRAY);

        JScrollPane scrollPane = new JScrollPane(list,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        setContentPane(scrollPane);

        //Key handling
        parent.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Skips keys an earlier listener on the parent already handled, so one press is
                // not acted on twice.
                if(e.isConsumed()) return;

                // Keys pass through untouched while the window is hidden, so Enter, arrows and
                // Escape keep their normal meaning in the parent.
                if(isVisible())
                {
                    if(e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        onSelected();

                        //Don't let other listeners handle this.
                        e.consume();
                    }
                    else if(e.getKeyCode() == KeyEvent.VK_DOWN)
                    {
                        moveDown();
                        e.consume();
                    }
                    else if(e.getKeyCode() == KeyEvent.VK_UP)
                    {
                        moveUp();
                        e.consume();
                    }
                    else if(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
                    {
                        movePageDown();
                        e.consume();
                    }
                    else if(e.getKeyCode() == KeyEvent.VK_PAGE_UP)
                    {
                        movePageUp();
                        e.consume();
                    }
                    else if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    {
                        setVisible(false);
                        e.consume();
                    }
                }
            }
        });

        // Any click in the parent closes the window, because the caret may have moved away from
        // the word being completed.
        parent.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) { setVisible(false); }
        });

    }

    /**
     * Show the auto complete window.  This method will position the window so that it's
     * top-left corner appears at aPoint.  aPoint is relative to the parent component's
     * location, and a request will be made for parent to get focus.
     *
     * @param aPoint the location relative to the parent component.
     */
    public void display(Point aPoint)
    {
        // The location is kept but never read again in this class.
        location = aPoint;

        // Throws IllegalComponentStateException if the parent is not showing on screen.
        Point p = parent.getLocationOnScreen();
        setLocation(new Point(p.x + aPoint.x, p.y + aPoint.y));
        setVisible(true);

        //Set focus back to the invoker.
        parent.requestFocus();

    }

    /**
     * Set the list of available choices for auto-completion.
     *
     * @param choices the list of possible auto-completion choices.
     */
    public void setChoices(java.util.List<String> choices)
    {
        // The list is held by reference, not copied, and must not be null when filtering runs.
        allChoices = choices;
        updateChoicesWithFilter();
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
        updateChoicesWithFilter();
    }

    /**
     * Rebuilds the model from all choices; a null or empty filter keeps every choice, and the
     * match is a case-sensitive prefix test.
     */
    private void updateChoicesWithFilter()
    {

        model.clear();
        for(String choice : allChoices)
        {
            if(!StringUtil.isNullOrEmpty(filter) && !choice.startsWith(filter))
            {
                continue;
            }

            model.addElement(choice);
        }
        // Hides the window when nothing matches, so Enter and the arrow keys go back to the
        // parent.
        if(model.size() == 0)
        {
            setVisible(false);
        }
        else
        {
            pack();
            //second pack is to adjust the width of the display
            pack();
        }

    }

    /**
     * Add an AutoCompleteListener to this auto completer.
     *
     * @param listner the AutoCompleteListener to add.
     */
    public void addListener(AutoCompleteListener listner)
    {
        listeners.add(listner);
    }

    /**
     * Remove an AutoCompleteListener from this auto completer.
     *
     * @param listener the AutoCompleteListener to remove.
     */
    public void removeListener(AutoCompleteListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * When the user enters a word by hitting the enter key, this method is called
     * and all listeners are notified.
     */
    private void onSelected()
    {
        // Null when no row has been selected yet; in that case listeners are not called but the
        // window still closes.
        String selected = (String) list.getSelectedValue();
        if(!StringUtil.isNullOrEmpty(selected))
        {
            for(AutoCompleteListener listener : listeners)
            {
                listener.wordSelected(selected);
            }
        }

        setVisible(false);

    }

    /**
     * Move the selected position to the next row in the list if a next exists.
     */
    private void moveDown()
    {
        if(model.getSize() < 1)
        {
            return;
        }
        // Returns -1 when nothing is selected, so the first press of Down selects row 0.
        int current = list.getSelectedIndex();
        int newIndex = Math.min(model.getSize() - 1, ++current);
        list.setSelectionInterval(newIndex, newIndex);
        //Need to scroll, but only if the entire item isn't visible.
        list.scrollRectToVisible(list.getCellBounds(newIndex, newIndex));

    }

    /**
     * Move the selected position to the previous row in the list if a previous exists.
     */
    private void moveUp()
    {
        if(model.getSize() < 1)
        {
            return;
        }
        int current = list.getSelectedIndex();
        // With nothing selected (-1), Up also selects row 0.
        int newIndex = Math.max(0, --current);
        list.setSelectionInterval(newIndex, newIndex);
        //Need to scroll, but only if the entire item isn't visible.
        list.scrollRectToVisible(list.getCellBounds(newIndex, newIndex));
    }

    /**
     * Move the selected position to the first row in the list.
     */
    private void moveStart()
    {
        if(model.getSize() < 1)
        {
            return;
        }

        list.setSelectionInterval(0, 0);
        //Need to scroll, but only if the entire item isn't visible.
        list.scrollRectToVisible(list.getCellBounds(0, 0));

    }

    /**
     * Move the selected position to the last row in the list.
     */
    private void moveEnd()
    {
        if(model.getSize() < 1)
        {
            return;
        }
        int endIndex = model.getSize() - 1;
        list.setSelectionInterval(endIndex, endIndex);
        //Need to scroll, but only if the entire item isn't visible.
        list.scrollRectToVisible(list.getCellBounds(endIndex, endIndex));
    }

    /**
     * Move the selected position to the previous "page" in the list.  A page constitutes the
     * actual rows that AutoCompleteWindow is displaying.
     */
    private void movePageUp()
    {
        if (model.getSize() < 1)
        {
            return;
        }
        int current = list.getSelectedIndex();
        // Steps back one visible row less than a page, so the old selection stays in view; e.g. 10
        // visible rows at index 15 gives 6.
        int newIndex = Math.max(0, current - Math.max(0, list.getVisibleRowCount() - 1));

        list.setSelectionInterval(newIndex, newIndex);
        //Need to scroll, but only if the entire item isn't visible.
        list.scrollRectToVisible(list.getCellBounds(newIndex, newIndex));

    }

    /**
     * Move the selected position to the next "page" in the list.  A page constitutes the
     * actual rows that AutoCompleteWindow is displaying.
     */
    private void movePageDown()
    {

        if (model.getSize() < 1)
        {
            return;
        }
        int current = list.getSelectedIndex();
        // Moves forward by visible rows minus one, clamped to the last row; e.g. 10 visible rows
        // at index 3 with 8 items gives 7.
        int newIndex = Math.min(model.getSize() - 1, current + Math.max(0, list.getVisibleRowCount() - 1));
        list.setSelectionInterval(newIndex, newIndex);
        //Need to scroll, but only if the entire item isn't visible.
        list.scrollRectToVisible(list.getCellBounds(newIndex, newIndex));
    }


}
