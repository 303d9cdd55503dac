/*
 * Forwards an action to the Swing component that has keyboard focus. On firing, it finds the
 * focused component and walks up its parents to the first JComponent whose ActionMap has an entry
 * for the key. It then runs that entry, or an optional default action if no ancestor binds the
 * key. Enabling follows the same lookup, so this action's state mirrors the delegate it would
 * reach.
 */
package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * A FocusDelegateAction wraps an Action that for some context-dependent
 * reason needs to be redirected to another component's Action of the same
 * action key.
 */
public class FocusDelegateAction extends BlockableWindowAppAction
{
    private static final Logger trace = Logger.getLogger(FocusDelegateAction.class);
    
    private String key;
    /**
     * Fallback used only when no ancestor binds the key; it is null when built with the
     * three-argument constructor.
     */
    private Action defaultDelegateAction;

    public FocusDelegateAction(String name, WindowContext windowContext, String key)
    {
        this(name, windowContext, key, null, false);
    }

    public FocusDelegateAction(String name, WindowContext windowContext, String key, Action defaultDelegateAction, boolean enableOnlyWhenBlocked)
    {
        super(name, windowContext);
        this.key = key;
        this.defaultDelegateAction = defaultDelegateAction;

        // The base class's enablers are dropped, so only the BlockedTabActionEnabler governs
        // enabling.
        if (enableOnlyWhenBlocked)
        {
            /*
             * Replace any prior enablers registered for the base class
             */
            actionEnablerList.clear();
            addActionEnabler(new BlockedTabActionEnabler(windowContext));
        }
    }

    /**
     * The permanent focus owner is preferred because it survives temporary focus changes such as
     * an open popup menu. The current focus owner is used otherwise, and the result may be null.
     */
    private Component getFocusedComponent()
    {
        KeyboardFocusManager focusMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (focusMgr.getPermanentFocusOwner() != null)
            return focusMgr.getPermanentFocusOwner();
        else
            return focusMgr.getFocusOwner();
    }

    @Override
    protected void actionPerformed(TabContext activeTabContext, ActionEvent e)
    {
        Component comp = getFocusedComponent();
        if (comp != null)
        {
            Action delegateAction = getFocusedAction(comp);
            if (delegateAction != null)
            {
                // The event is rebuilt with the focused component as its source, keeping the id,
                // command, timestamp and modifiers.
                delegateAction.actionPerformed(new ActionEvent(comp, e.getID(),
                        e.getActionCommand(), e.getWhen(), e.getModifiers()));
            } else
            {
                trace.warn("Could not find a component for action key '" + key + "'");
            }
        }
    }

    private Action getFocusedAction(Component comp)
    {
        Action delegateAction = null;
        // The nearest ancestor wins: if a field and its enclosing panel both bind the key, the
        // field's action is returned.
        while ((comp != null) && (delegateAction == null))
        {
            if (comp instanceof JComponent)
            {
                JComponent jcomp = (JComponent) comp;
                delegateAction = jcomp.getActionMap().get(key);
            }
            comp = comp.getParent();
        }

        if (delegateAction == null)
            delegateAction = defaultDelegateAction;
        return delegateAction;
    }

    @Override
    public void setEnabled(boolean newValue)
    {
        // The requested state is pushed to the delegate first, then copied back from it; with no
        // delegate this action is disabled.
        Component comp = getFocusedComponent();
        Action action = getFocusedAction(comp);
        if (action != null)
        {
            action.setEnabled(newValue);
            super.setEnabled(action.isEnabled());
        } else
            super.setEnabled(false);
    }
}
