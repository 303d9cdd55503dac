package net.talvomex.rssp.console.help;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

/**
 * <p>
 * Action to be used by Help-&gt;Show Tips menu item.
 */
public class ShowTipsAction extends AppAction {
    private WindowContext windowContext;

    public ShowTipsAction(String name, WindowContext context) {
        super(name);
        this.windowContext = context;
        // NAME is set again from the translated name after the super call.
        putValue(NAME, I18n.getInstance().getI18n(name));
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
    }

    /**
     * <p>
     * Display tip dialog.
     */
    public void actionPerformed(ActionEvent evt) {
        // show the tips dialog here
        TipsDialog tips = new TipsDialog(windowContext);
        tips.startup(true);
    }
}
