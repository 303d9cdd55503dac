package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;

/**
 *  Opens an information message dialog.
 */
public class MessageDialogCommand extends CommandTemplate
{
    //
    // Input Parameter Map Keys
    //
    public static final String IN_TITLE =
        "MessageDialogCommand.In.Title";
    public static final String IN_MESSAGE =
        "MessageDialogCommand.In.Message";
    public static final String IN_MESSAGE_EXTRA =
        "MessageDialogCommand.In.MessageExtra";


    //
    // Member Variables
    //
    protected Component parent;

    //
    // Constructors
    //
    /**
     *  Freshly initializes a new instance.
     *
     *  @param parent
     *      the owning component
     */
    public MessageDialogCommand(Component parent)
    {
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
    protected boolean requiresAwtThread()
    {
        return true;
    } 


    /**
     *  Shows the session's message, followed by the optional extra
     *  message, in an information dialog.
     *
     *  @param  session
     *      the map of session attributes for this command execution
     */
    public void execute(Map session)
    {
        String title = (String)session.get(IN_TITLE);
        String message = (String)session.get(IN_MESSAGE);
        String messageExtra = (String)session.get(IN_MESSAGE_EXTRA);

        // The extra message is optional and goes on its own line under the main message.
        if(messageExtra != null)
            message += "\n" + messageExtra;

        JOptionPaneMultiLine.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

}
