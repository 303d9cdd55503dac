/*
 * Supplies the location of the site-protector manual. For local docs it joins the local prefix,
 * with a slash added if one is missing, and the manual's file name. For remote docs it uses that
 * manual's configured URL.
 */
package net.talvomex.rssp.console.help;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.util.StringUtil;

public class HelpMenuActionSPManuals extends HelpMenuAbstractAction {
    public HelpMenuActionSPManuals(String aName, WindowContext windowContext) {
        super(aName, windowContext);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(aName + ".description"));
    }

    @Override
    protected String computeLocation() {
        StringBuffer output = new StringBuffer();

        if (!isRemoteLink()) {
            // add hard configured help directory
            String prepend = getPrependPath();

            // if defined...
            if (!StringUtil.isNullOrEmpty(prepend)) {
                // For example "docs" becomes "docs/", so the file name is not glued onto the last
                // directory name.
                if (!prepend.endsWith("/")) {
                    prepend += "/";
                }
                output.append(prepend);
            }

            // add hard configured help filename
            output.append(context.getAppContext().getConfig("/iss/console/help/manuals/site-protector/@dmfilename"));

        } else {
            // add hard configured url (if remote)
            output.append(context.getAppContext().getConfig("/iss/console/help/manuals/site-protector/@url"));
        }

        return output.toString();
    }
}
