/*
 * A JMenu whose String constructors take a label with an ampersand marking the mnemonic, and whose
 * action-created items are plain JMenuItems. Example: "&File" gives the text "File" and the
 * mnemonic 'F'.
 */
package net.talvomex.gui.bugfixes;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** This class is a JMenu that does not leak when there are changes in the look and feel
 *  due to a bug in JMenu's implementation.
 *
 *
 */
public class NonLeakingJMenu extends JMenu
{
    public NonLeakingJMenu()
    {
        super();
    }

    public NonLeakingJMenu(String label)
    {
        // No label goes to JMenu, so the raw ampersand text is never set; initNameAndMnemonic sets
        // the stripped text.
        super();
        initNameAndMnemonic(label);
    }

    public NonLeakingJMenu(Action action)
    {
        super(action);
    }

    public NonLeakingJMenu(String label, boolean handleDelayed)
    {
        super(label, handleDelayed);
        initNameAndMnemonic(label);
    }

    private void initNameAndMnemonic(String label)
    {
        int         index;
        StringBuffer        buffer;

        // Only the first ampersand is removed. A trailing ampersand makes charAt(index + 1) throw
        // StringIndexOutOfBoundsException, and a null label throws NullPointerException.
        index                          = label.indexOf('&');
        if (index >= 0)
        {
            buffer                      = new StringBuffer(label);
            buffer.delete(index, index + 1);
            setText(buffer.toString());
            setMnemonic((int) label.charAt(index + 1));
        }
        else
        {
            setText(label);
        }
    }

    /**
     * Items created from actions are built by the JMenuItem action constructor alone.
     */
    protected JMenuItem createActionComponent(Action a)
    {
         JMenuItem               mi;

         mi                             = new JMenuItem(a);
         return(mi);
    }

}
