package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;

/**
 * Shows a yes/no dialog built from the session's title and message and records the answer in the
 * session.
 */
public class ConfirmDialogCommand extends CommandTemplate
{
    /**
     * String Title option value
     */
    public static final String IN_TITLE = "ConfirmDialogCommand.In.Title";
    /**
     * String Message option value
     */
    public static final String IN_MESSAGE = "ConfirmDialogCommand.In.Message";
    /**
     * Boolean value -- true if user confirmed
     */
    public static final String OUT_CONFIRMED = "ConfirmDialogCommand.Out.Confirmed";

    protected Component parent = null;

    /**
     * Constructor
     * @param parent the parent component for the dialog box
     */
    public ConfirmDialogCommand(Component parent)
    {
        this.parent = parent;
    }

    //==========================================================================
    // overrides of CommandTemplate

    protected boolean requiresAwtThread()
    {
        // The dialog is Swing, so it must run on the AWT event thread.
        return true;
    }

    //==========================================================================
    // implementations of Command

    public void execute(Map session)
    {
        String title = (String)session.get(IN_TITLE);
        String message = (String)session.get(IN_MESSAGE);

        int option = JOptionPaneMultiLine.showConfirmDialog
            (parent, message, title, JOptionPane.YES_NO_OPTION,
             JOptionPane.QUESTION_MESSAGE);
        // Only an explicit Yes counts as confirmed; No or closing the dialog stores false.
        session.put(OUT_CONFIRMED, new Boolean(option == JOptionPane.YES_OPTION));

    }
}
