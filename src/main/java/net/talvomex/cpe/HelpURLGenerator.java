package net.talvomex.cpe;

import java.net.URL;

/**
 * Turns the relative help path named by a schema into the URL of the help page.
 */
public interface HelpURLGenerator {

    /**
     * @return the URL, or null if there is no help for the path
     */
    URL getURLForHelp(String relativePath);
}
