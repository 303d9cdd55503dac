/*
 * Builds a document location from the prefix, then the configured directory (local docs only),
 * then the file name, joined without separators.
 */
package net.talvomex.rssp.console.help;

import net.talvomex.rssp.console.WindowContext;

public class HelpMenuActionPam extends HelpMenuAbstractAction {
    public HelpMenuActionPam(String aName, WindowContext windowContext) {
        super(aName, windowContext);
    }

    @Override
    protected String computeLocation() {
        StringBuffer output = new StringBuffer(getPrependPath());

        // Remote prefixes get the file name directly.
        if (!isRemoteLink()) {
            output.append(context.getAppContext().getConfig("/iss/console/help/links/pam/@directory"));
        }

        output.append(context.getAppContext().getConfig("/iss/console/help/links/pam/@filename"));
        return output.toString();
    }
}
