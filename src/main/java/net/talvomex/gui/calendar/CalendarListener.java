package net.talvomex.gui.calendar;

/**
 * Implemented by views that must refresh when the model's date changes.
 */
public interface CalendarListener
{
    /** Used for when the CalendarValueModel
     *  has specified a change to the underlying date.
     */
    void dateChanged();
}
