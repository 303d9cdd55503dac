package net.talvomex.rssp.console;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Simplifies the creation of internationalized action with descriptions
 * and icons.
 */
public abstract class AppAction extends EnablingAction {
    /**
     * Creates an action with the given name.
     *
     * @param  strName  The name of the action.
     */
    public AppAction(String strName) {
        super(strName);
    }

    /**
     * Creates an action with the given name and icon.
     */
    public AppAction(String strName, Icon icon) {
        super(strName, icon);
    }

    /**
     * Creates an action without name or icon.
     */
    public AppAction() {
        super();
    }

    /**
     * Creates an action whose name, description and accelerator are
     * looked up from the given i18n key.
     */
    public AppAction(String i18nkey, String[] icon) {
        // A null icon array gives an action with no icon.
        super(I18n.getInstance().getI18n(i18nkey),
            icon != null
                ? ImageManager.getInstance().getSmallIcon(icon) : null);

        // set the description if it's available.
        String descriptionKey = i18nkey + ".description";
        if (I18n.getInstance().containsKey(descriptionKey)) {
            putValue(Action.LONG_DESCRIPTION,
                I18n.getInstance().getI18n(descriptionKey));
        }

        // set the accelerator key.
        String acceleratorKey = i18nkey + ".accelerator";
        if (I18n.getInstance().containsKey(acceleratorKey)) {
            // The accelerator text is parsed by KeyStroke.getKeyStroke, for example "control S".
            // Text it cannot parse yields a null accelerator.
            putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                I18n.getInstance().getI18n(acceleratorKey)));
        }
    }
}
