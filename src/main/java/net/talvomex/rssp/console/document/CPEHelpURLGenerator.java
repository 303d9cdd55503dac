/*
 * Adapts the help menu action into a help URL generator by resolving a relative path through
 * getInfoCenterHelpUrl.
 */
package net.talvomex.rssp.console.document;

import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.HelpURLGenerator;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.help.HelpMenuAbstractAction;

public class CPEHelpURLGenerator extends HelpMenuAbstractAction implements HelpURLGenerator {
    String hostname;

    public CPEHelpURLGenerator(WindowContext windowContext) {
        super("", windowContext);
    }

    public URL getURLForHelp(String relativePath) {
        String url = getInfoCenterHelpUrl(relativePath);
        // Returns null when the lookup gives nothing, gives back the path unchanged, or yields a
        // malformed URL.
        if(url != null && !url.equals(relativePath)) {
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                return null;
            }
        }

        return null;
    }

    @Override
    protected String computeLocation() {
        return null;
    }
}
