/*
 * A Swing action labelled "Clear" that empties the given console's message table and resets its
 * counters.
 */
package net.talvomex.rssp.console.jmsconsole;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ClearJMSListAction extends AbstractAction
{
    private JMSMessageConsole dialog;

    public ClearJMSListAction(JMSMessageConsole console)
    {
        dialog=console;
        putValue( Action.NAME, "Clear" );
    }


    public void actionPerformed(ActionEvent e)
    {
        dialog.clear();
    }
}
