package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;

/**
 *  Opens a dialog to ask user for input.
 */
public class InputDialogCommand extends CommandTemplate {

    public static final String IN_TITLE = "InputDialogCommand.In.Title";
    public static final String IN_MESSAGE = "InputDialogCommand.In.Message";
    public static final String IN_DEFAULT = "InputDialogCommand.In.Default";
    public static final String IN_EXCLUSION_LIST = "InputDialogCommand.In.List.Exclusion";
    public static final String OUT_DATA = "InputDialogCommand.Out.Data";
    protected Component parent;

    /**
     *  Freshly initializes a new instance.
     *
     *  @param parent
     *      the owning component
     */
    public InputDialogCommand(Component parent) {
        this.parent = parent;
    }


    //
    // Public Methods
    //
    /**
     *  Overridden to return true.
     *
     *  @return
     *      true
     */
    protected boolean requiresAwtThread() {
        // The dialog is shown on the AWT thread, as Swing requires.
        return true;
    }


    /**
     *  Opens an input dialog and stores the entered text in the session.
     *
     *  @param  session
     *      the map of session attributes for this command execution
     *
     *  @throws CommandAbortedException
     *      if the entered text is in the exclusion list.
     */
    public void execute(Map session) throws CommandAbortedException {
        String title = (String)session.get(IN_TITLE);
        String message = (String)session.get(IN_MESSAGE);
        String data = (String)session.get(IN_DEFAULT);
        List listExclusion = (List)session.get(IN_EXCLUSION_LIST);

        // Returns null when the user cancels; a null value is stored in OUT_DATA rather than
        // aborting.
        data = (String)JOptionPaneMultiLine.showInputDialog(
            parent, message, title,
            JOptionPane.QUESTION_MESSAGE, null, null, data);

        // Entries in the exclusion list must be upper case, because the entered text is
        // upper-cased before the lookup, e.g. "abc" matches "ABC".
        if(listExclusion != null && data != null && listExclusion.contains(data.toUpperCase())) {
            displayErrExclusion();
            throw new CommandAbortedException();
        }

        session.put(OUT_DATA, data);
    }

    public void displayErrExclusion() {
        JOptionPaneMultiLine.showMessageDialog(
            parent,
            I18n.getInstance().getI18n("DuplicateItemWarningDialog.msg"),
            I18n.getInstance().getI18n("DuplicateItemWarningDialog.title"),
            JOptionPane.OK_OPTION );
    }

}
