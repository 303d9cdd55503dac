package net.talvomex.rssp.entity.exceptions;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Map;

import net.talvomex.command.CommandExceptionHandler;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * Handles InvalidRepositoryItemExceptions.
 */
public class InvalidRepositoryItemExceptionHandler extends CommandExceptionHandler {

    /** Tab context used to show the error dialog */
    private TabContext context;

    /**
     * Both strings are resolved once at class load.
     */
    private static String dlgTitle = I18n.getInstance().getI18n("InvalidRepositoryItemExceptionHandler.dlgTitle");
    private static String msgFormatText = I18n.getInstance().getI18n("InvalidRepositoryItemExceptionHandler.msgFormatText");


    /**
     * Constructs a new Handler.
     *
     * @param parent Parent
     */
    public InvalidRepositoryItemExceptionHandler(Component parent) {}

    /**
     * Constructs a new Handler
     *
     * @param context Tab context
     */
    public InvalidRepositoryItemExceptionHandler( TabContext context ) {
        this.context = context;
    }

    /**
     * Handle the exception
     *
     * @param e The exception to handle
     * @param session Session
     * @return True when handled
     */
    @Override
    public boolean handle(Throwable e, Map session) {
        // exception must be an invalid repository item exception
        if (e instanceof InvalidRepositoryItemException) {
            // put up a dialog with the invalid item message
            Object[] args = { e.getMessage() };

            // The message is placed into msgFormatText as argument {0}.
            context.showError(context.getMainWindow(),
                                  MessageFormat.format(msgFormatText, args),
                                  dlgTitle, e
                              );

            return true;
        }
        return false;
    }

    /**
     * This handler shows a dialog, so it must run on the AWT thread.
     *
     * @return True if this exception handler must run in the AWT thread.
     */
    @Override
    public boolean requiresAwtThread() {
        return true;
    }

}
