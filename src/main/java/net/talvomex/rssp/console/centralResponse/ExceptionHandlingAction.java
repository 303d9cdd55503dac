package net.talvomex.rssp.console.centralResponse;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.TabContext;

/**
 * <code>ExceptionHandlingAction</code> wraps another action with an exception handler.  If an exception is thrown, it
 * is displayed to the user.
 *
 */
public abstract class ExceptionHandlingAction extends EnablingAction
{
    protected TabContext tabContext;

    /**
     * Create an instance of the action.
     *
     * @param tabContext        the tabContext for exception handling
     */
    public ExceptionHandlingAction(TabContext tabContext)
    {
        this.tabContext = tabContext;
    }

    /**
     * Create an instance of the action setting the name of the action.
     * @param name  name of the action.
     * @param tabContext    the tabContext for exception handling.
     */
    public ExceptionHandlingAction(String name, TabContext tabContext)
    {
        super(name);
        this.tabContext = tabContext;
    }

    /**
     * Create an instance of the action setting the name and icon for the action.
     * @param name  name of the action.
     * @param icon  icon for the action.
     * @param tabContext    the tabContext for exception handling.
     */
    public ExceptionHandlingAction(String name, Icon icon, TabContext tabContext)
    {
        super(name, icon);
        this.tabContext = tabContext;
    }

    /**
     * Final so subclasses put their work in doAction and cannot bypass the error display.
     */
    public final void actionPerformed(ActionEvent event)
    {
        try
        {
            doAction(event);
        }
        catch (Exception excep)
        {
            tabContext.showError(excep);
        }
    }

    /**
     * Subclasses may throw any exception here; actionPerformed reports it to the user.
     */
    public abstract void doAction(ActionEvent event) throws Exception;
}
