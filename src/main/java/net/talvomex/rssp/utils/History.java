package net.talvomex.rssp.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 *  A basic history implementation, built around a List.
 */
public class History
{
    protected int currentIndex;
    protected List list;

    public History()
    {
        initialize();
    }

    private void initialize()
    {
        list = new ArrayList();
        clear();
    }

    /**
     * Clears the history, but makes the current index of the History the current
     */
    public void clear()
    {
        Object currentElement = null;
        if (list.size() > 0)
        {
            currentElement = current();
        }

        list.clear();
        currentIndex = 0;

        if (currentElement != null)
        {
            add(currentElement);
        }
    }

    public void back()
    {
        if (!isAtStart())
        {
            currentIndex--;
        }
    }

    public void forward()
    {
        if (!isAtEnd())
        {
            currentIndex++;
        }
    }

    public Object current()
    {
        try
        {
            return list.get(currentIndex);
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new NoSuchElementException("Attempted to retrieve current() when History is empty");
        }
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(int newIndex)
    {
        if (newIndex < 0 || newIndex >= list.size())
        {
            throw new IndexOutOfBoundsException("The newIndex passed to History.setCurrentIndex is out of bounds.");
        }

        currentIndex = newIndex;
    }

    /**
     * Also true when the history is empty.
     */
    public boolean isAtStart()
    {
        return currentIndex == 0;
    }

    public boolean isAtEnd()
    {
        return (list.size() == 0) || (currentIndex == (list.size() - 1));
    }

    public int size()
    {
        return list.size();
    }

    /**
     * Adding while not at the end replaces the next entry and discards everything after it, as in
     * browser history. Example: [a,b,c] at index 0, then add(d), gives [a,d] at index 1.
     */
    public void add(Object object)
    {
        if (list.size() == 0)
        {
            list.add(object);
            currentIndex = 0;
        }
        else if (isAtEnd())
        {
            list.add(object);
            currentIndex++;
        }
        else
        {
            // We're in the middle of the list.  We will set the next
            //  entry we find to the object, and then truncate the list.
            list.set(++currentIndex, object);
            // Removes from the tail so the remaining indexes do not shift during the loop.
            for (int i = list.size() - 1; i > currentIndex; i--)
            {
                //remove item from history
                list.remove(i);
            }
        }
    }

    /**
     * Sets the current element of the History to the specified Object.
     */
    public void setCurrent(Object object)
    {
        if (list.size() == 0)
        {
            add(object);
        }
        else
        {
            list.set(currentIndex, object);
        }
    }

    public Object get(int index)
    {
        return list.get(index);
    }
}
