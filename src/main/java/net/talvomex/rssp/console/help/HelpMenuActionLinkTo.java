/*
 * Opens a help location read from a config key that the caller supplies. The value is put after
 * the base prefix, which is remote or local depending on the selector, or after the console help
 * directory when forceLocal is set.
 */
package net.talvomex.rssp.console.help;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

public class HelpMenuActionLinkTo extends HelpMenuAbstractAction {
    private String xpathKey;
    /**
     * flag to force searching local documentation even if remote documentation is set.
     */
    private boolean forceLocal = false;

    public HelpMenuActionLinkTo(String aName, WindowContext windowContext, String configXpathKey, boolean forceLocal) {
        this(aName, windowContext, configXpathKey);

        // Set after delegating to the three-argument constructor, which leaves it false.
        this.forceLocal = forceLocal;
    }

    public HelpMenuActionLinkTo(String aName, WindowContext windowContext, String configXpathKey) {
        super(aName, windowContext);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(aName + ".description"));

        this.xpathKey = configXpathKey;
    }

    @Override
    protected String computeLocation() {
        // No separator is inserted, so for example "docs/" and "x.html" give "docs/x.html", but
        // "docs" would give "docsx.html".
        StringBuffer output = new StringBuffer(getPrependPath());
        output.append(context.getAppContext().getConfig(xpathKey));
        return output.toString();
    }

    @Override
    protected String getPrependPath() {
        if (forceLocal) {
            return context.getAppContext().getConfig("/iss/console/help/links/console/@directory");
        } else {
            return super.getPrependPath();
        }
    }
}
