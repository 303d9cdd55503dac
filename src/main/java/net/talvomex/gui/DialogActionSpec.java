package net.talvomex.gui;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Specifies an action which determines what the action key is (e.g. escape key
 * triggers cancel for JDialog using this action key) and what the keystroke is
 * (e.g. ENTER_KEY for apply action).
 */
public class DialogActionSpec {
    /**
     * Holds how a dialog button behaves: its action, whether the dialog closes afterward, the key
     * it is bound under, and its keystroke.
     */
    private Action action;
    private boolean closeDialogAfterAction;
    private String actionKey;
    private KeyStroke keyStroke;
    /**
     * Stays -1 unless setReturnValue is called.
     */
    private int returnValue = -1;

    public DialogActionSpec(Action action, boolean closeDialogAfterAction, String actionKey, KeyStroke keyStroke) {
        this.action = action;
        this.closeDialogAfterAction = closeDialogAfterAction;
        this.actionKey = actionKey;
        this.keyStroke = keyStroke;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public boolean isCloseDialogAfterAction() {
        return closeDialogAfterAction;
    }

    public String getActionKey() {
        return actionKey;
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Returns the same flag as isCloseDialogAfterAction.
     */
    public boolean closeDialogAfterAction() {
        return closeDialogAfterAction;
    }
}
