package net.talvomex.gui;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action that can only be enabled when all of its <code>ActionEnabler</code>s
 * agree. Additionally, the action name may contain a mnemonic of the form
 * "This is &Mytext", where the character following the '&' becomes the
 * mnemonic key.
 */
public abstract class EnablingAction extends AbstractAction {

    /**
     * Collection of ActionEnabler instances
     */
    protected List actionEnablerList;

    /**
     * Constructor. Requires action text and an icon.
     * 
     * @param name
     *            Name of action. The character immediately after an optional
     *            '&' becomes the mnemonic key; the '&' is removed from the name.
     * @param icon
     *            Action icon
     */
    public EnablingAction(String name, Icon icon) {
        initMnemonic(name, icon);
        actionEnablerList = new LinkedList();
    }

    /**
     * Initializes mnemonic from the provided name of action and the icon.
     * 
     * @param name
     * @param icon
     */
    private void initMnemonic(String name, Icon icon) {
        int index = name.indexOf('&');
        if (index >= 0) {
            StringBuffer buffer = new StringBuffer(name);
            // Only the first '&' is removed and used; later ones stay in the name.
            buffer.delete(index, index + 1);
            putValue(AbstractAction.NAME, buffer.toString());
            // The mnemonic is read from the original name, so "&File" gives 'F'. A trailing '&'
            // has no following character and throws.
            putValue(AbstractAction.MNEMONIC_KEY, new Integer(name.charAt(index + 1)));
        }
        else {
            putValue(AbstractAction.NAME, name);
        }

        if (icon != null)
            putValue(AbstractAction.SMALL_ICON, icon);

    }

    /**
     * Constructor. Requires action text.
     * 
     * @param name
     *            Name of action. The character immediately after an optional
     *            '&' becomes the mnemonic key; the '&' is removed from the name.
     */
    public EnablingAction(String name) {
        initMnemonic(name, /* icon = */null);
        actionEnablerList = new LinkedList();
    }

    /**
     * Constructor.
     */
    public EnablingAction() {
        actionEnablerList = new LinkedList();
    }

    /**
     * Adds an <code>ActionEnabler</code> to the collection of
     * <code>ActionEnabler</code>s.
     * 
     * @param enabler
     *            Instance of ActionEnabler
     */
    public void addActionEnabler(ActionEnabler enabler) {
        actionEnablerList.add(enabler);
    }

    /**
     * Enables or disables the action. The action is only enabled if enabling
     * is requested and every <code>ActionEnabler</code> agrees.
     * 
     * @param enable
     *            set to false to disable
     */
    @Override
    public void setEnabled(boolean enable) {
        boolean result = enable;

        if (enable) {
            // Enablers are consulted only when enabling; disabling never asks them. With no
            // enablers, the requested state is applied unchanged.
            for (Iterator i = actionEnablerList.iterator(); i.hasNext();)
                result &= ((ActionEnabler) i.next()).shouldEnable();
        }

        super.setEnabled(result);
    }
}
