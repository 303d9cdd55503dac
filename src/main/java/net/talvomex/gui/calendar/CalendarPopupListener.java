package net.talvomex.gui.calendar;

import java.util.EventListener;

/**
 * Told when the calendar of a {@link CalendarPopup} is shown or hidden.
 */
public interface CalendarPopupListener extends EventListener {

	void popupChanged(boolean isShown);
}
