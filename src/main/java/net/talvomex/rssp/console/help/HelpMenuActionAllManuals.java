/*
 * Supplies the location of the combined manual to the base help action, which then turns it into a
 * help-server URL or opens it directly. For local docs it joins the local prefix with the manual's
 * file name, and for remote docs it uses the manual's configured URL.
 */
package net.talvomex.rssp.console.help;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.util.StringUtil;

public class HelpMenuActionAllManuals extends HelpMenuAbstractAction implements ActionEnabler {
    private AppContext appContext;

    public HelpMenuActionAllManuals(String aName, WindowContext windowContext) {
        super(aName, windowContext);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(aName + ".description"));
        this.appContext = windowContext.getAppContext();
    }

    /**
     * Enabled only when the docs selector is "remote", ignoring case; it reads the app context
     * kept at construction rather than going through isRemoteLink.
     */
    public boolean shouldEnable() {
        return appContext.getConfig("/iss/console/help/docs/@selector").equalsIgnoreCase("remote");
    }

    @Override
    protected String computeLocation() {
        StringBuffer output = new StringBuffer();

        if (!isRemoteLink()) {
            String prepend = getPrependPath();

            if (!StringUtil.isNullOrEmpty(prepend)) {
                // A missing slash is added so that, for example, "docs" and "all.chm" join as
                // "docs/all.chm" and not "docsall.chm".
                if (!prepend.endsWith("/")) {
                    prepend += "/";
                }
                output.append(prepend);
            }

            output.append(context.getAppContext().getConfig("/iss/console/help/manuals/all/@dmfilename"));

        } else {
            output.append(context.getAppContext().getConfig("/iss/console/help/manuals/all/@url"));
        }

        return output.toString();
    }
}
