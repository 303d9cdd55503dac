/*
 * Keeps a back/forward list of navigation entries with a cursor, like a browser history. The
 * cursor may sit one past the last entry, which means the view on screen has not been stored yet.
 * add, back, forward and jumpTo each first write the view being left into the cursor slot, then
 * move the cursor. For example, add(A) then add(B) gives [A, B] with cursor 2. back(C) then
 * appends C and returns B with cursor 1. forward(D) stores D over B and returns C with cursor 2.
 */
package net.talvomex.rssp.console.history;

import java.util.ArrayList;

public class History
{
    /**
     * Ranges from 0 to list.size(). At list.size() the current view is not in the list yet.
     */
    protected int currentIndex;
    protected ArrayList<NavigationObject> list = new ArrayList<NavigationObject>();

    public boolean canGoBack()
    {
        if (list.size() == 0)
            return false;
        else if (currentIndex == 0)
            return false;

        return true;
    }

    public boolean canGoForward()
    {
        // True only when an entry lies beyond the cursor slot. With [A, B, C], cursor 1 passes
        // because 1 <= 1, but cursor 2 does not. A cursor at list.size() never passes.
        return currentIndex <= list.size() - 2;
    }

    public History()
    {
        currentIndex = 0;
    }

    public void clear()
    {
        list.clear();
        currentIndex = 0;
    }

    public NavigationObject back(NavigationObject currentViewObject)
    {
        if (list.size() == 0)
            throw new ArrayIndexOutOfBoundsException("Back operation on empty history");
        else if (!this.canGoBack())
            throw new ArrayIndexOutOfBoundsException("Back operation at start of history");

        // Saves the view being left so forward can return to it. It overwrites the cursor slot, or
        // is appended when the cursor is one past the end.
        if (currentIndex < list.size())
            list.set(currentIndex, currentViewObject);

        if (currentIndex == list.size())
            list.add(currentViewObject);

        return list.get(--currentIndex);
    }

    public NavigationObject forward(NavigationObject currentViewObject)
    {
        if (list.size() == 0)
            throw new ArrayIndexOutOfBoundsException("Forward operation on empty history");
        else if (!this.canGoForward())
            throw new ArrayIndexOutOfBoundsException("Forward operation at end of history");

        // canGoForward has ensured the cursor is at most size - 2, so set stays inside the list.
        list.set(currentIndex, currentViewObject);
        return list.get(++currentIndex);
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public int size()
    {
        return list.size();
    }

    /**
     * Records the view being left as a new step. It takes the cursor slot, every later entry is
     * dropped, and the cursor moves one past it. With [A, B, C] and cursor 0, add(X) leaves [X]
     * with cursor 1.
     */
    public void add(NavigationObject currentViewOnScreen)
    {
        if (currentIndex < list.size())
        {
            list.set(currentIndex, currentViewOnScreen);
            // Removes from the end backwards so the indexes still to be removed stay valid.
            for (int i = (list.size() - 1); i > currentIndex; --i)
                list.remove(i);

            currentIndex++;
        } else
        {
            list.add(currentViewOnScreen);
            currentIndex++;
        }
    }

    /**
     * Searches newest first and compares names case-sensitively, unlike equals. Returns null when
     * nothing matches.
     */
    public NavigationObject getLastHistoryObjectForFactoryType(String factoryName)
    {
        for (int index = list.size() - 1; index >= 0; index--)
        {
            NavigationObject obj = list.get(index);
            if (obj.getFactoryName().equals(factoryName))
                return obj;
        }

        return null;
    }

    /**
     * Returns the newest entry whose class is clazz or a subclass of it, skipping null entries, or
     * null if there is none.
     */
    public NavigationObject getLastHistoryObjectForClassType(Class clazz)
    {
        for (int i = this.size() - 1; i >= 0; i--)
        {
            NavigationObject obj = this.get(i);
            if (obj != null && clazz.isAssignableFrom(obj.getClass()))
                return obj;
        }

        return null;
    }

    public NavigationObject get(int index)
    {
        return list.get(index);
    }

    /**
     * Falls back to the last entry when the cursor is one past the end.
     */
    public NavigationObject getCurrent()
    {
        if (list.size() > 0)
        {
            if (currentIndex == list.size())
                return list.get(currentIndex - 1);
            else
                return list.get(currentIndex);
        }
        return null;
    }

    /**
     * Returns the live backing list, so changes made through it affect this history directly.
     */
    public ArrayList<NavigationObject> getHistory()
    {
        return list;
    }

    public NavigationObject jumpTo(NavigationObject jumpToNavObject,
                                   NavigationObject currentNavObject)
    {
        // The lookup goes through equals, so any entry with the same factory name, ignoring case,
        // counts as a match; the current view is saved and the index moves to the matched entry.
        if (!list.contains(jumpToNavObject))
            throw new IllegalArgumentException("History does not contain the specified nav object");

        // indexOf returns the first match, so with duplicate names the oldest entry is chosen.
        int index = list.indexOf(jumpToNavObject);
        NavigationObject target = list.get(index);
        // When the cursor is one past the end, the current view is appended after every existing
        // entry, so the index found above stays valid.
        if (currentIndex < list.size())
            list.set(currentIndex, currentNavObject);
        else
            list.add(currentNavObject);
        currentIndex = index;
        return target;
    }

    public String debugString()
    {
        return " History: canGoBack()=" + canGoBack()
                + " canGoForward()=" + canGoForward()
                + " size=" + size()
                + " currentIndex=" + currentIndex;
    }
}
