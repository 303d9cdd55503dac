/*
 * Returns the what's-new file name from the internal config, not the user config, with no prefix,
 * as the location the base action opens.
 */
package net.talvomex.rssp.console.help;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

public class HelpMenuActionWhatsNew extends HelpMenuAbstractAction {

    public HelpMenuActionWhatsNew(String aName, WindowContext windowContext) {
        super(aName, windowContext);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.help.whatsNew.description"));
    }

    @Override
    protected String computeLocation() {
        return context.getAppContext().getInternalConfig("/iss/console/help/links/console/@whatsNewFilename");
    }
}
