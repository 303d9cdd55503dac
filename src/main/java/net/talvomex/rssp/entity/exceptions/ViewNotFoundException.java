package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Signifies that a view has not been found in the desired database.
 */
public class ViewNotFoundException extends DatabaseObjectNotFoundException {

    /**
     * Constructor with LocalizedMessage.
     * @param msg LocalizedMessage
     */
    public ViewNotFoundException(LocalizedMessage msg) {
        // A subtype of DatabaseObjectNotFoundException, so catching the general not-found case
        // also catches a missing view.
        super(msg);
    }

        /**
     * Constructor with LocalizedMessage and nested exception.
     * @param msg LocalizedMessage
     * @param t Throwable
     */
    public ViewNotFoundException(LocalizedMessage msg, Throwable t) {
            // Keeps the database error that showed the view was missing.
            super(msg, t);
    }
    /**
     * Constructor with LocalizedMessage and nested exception.
     * @param msg LocalizedMessage
     * @param e LocalizedException
     */
    public ViewNotFoundException(LocalizedMessage msg, LocalizedException e) {
            // This overload is picked when the cause is a LocalizedException, so its localized
            // text is kept.
            super(msg, e);
    }
}
