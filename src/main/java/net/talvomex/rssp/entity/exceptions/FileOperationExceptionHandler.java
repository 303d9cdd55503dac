package net.talvomex.rssp.entity.exceptions;

import java.awt.Component;
import java.util.Map;

import net.talvomex.command.CommandExceptionHandler;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * Handles FileOperationExceptions.
 */
public class FileOperationExceptionHandler extends CommandExceptionHandler {


    private TabContext context;
    /**
     * Title is resolved once at class load, so a later locale change does not update it.
     */
    private static String dlgTitle = I18n.getInstance().getI18n("FileOperationExceptionHandler.DialogTitle");



    /**
     * Constructs a new Handler
     *
     * @param parent window
     */
    public FileOperationExceptionHandler( Component parent ) {}

    /**
     * Constructs a new Handler
     *
     * @param context tab context
     */
    public FileOperationExceptionHandler(TabContext context) {
        this.context = context;
    }

    /**
     * Handle the exception
     *
     * @param e The throwable to handle
     * @param session The session
     * @return True when handled
     */
    @Override
    public boolean handle(Throwable e, Map session) {
        // Other throwables return false so the next handler can try them.
        if (e instanceof FileOperationException) {
            context.showError(context.getMainWindow(), e.getMessage(), dlgTitle, e);
            return true;
        }
        return false;
    }

}
