/*
 * Builds a panel holding an embedded browser pointed at the help page for one tag. Each call to
 * getBrowserPanel first reloads the shared static directory from the tab's configuration. It then
 * replaces characters not allowed in file names and appends .htm. A directory set through
 * setVulnGenDirectory therefore lasts only until the next call.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.view.HeavyBrowserPanel;
import net.talvomex.rssp.console.TabContext;

public class VulnInfoDialog extends JPanel {

    private static String vulnGenDir;
    private static String REMOTE = "remote";
    private static String EXTENSION = ".htm";
    private static char[] illegalChar = {'\\','/','*','?','<','>','|',':',' '};
    private static char illegalReplacement = '_';

    public static JPanel getBrowserPanel(String tagName, TabContext ctx) {
        updateLocationFromBundle(ctx);
        tagName = replaceIllegalCharacters(tagName);
        // The directory is a plain prefix with no separator added: directory docs/ and tag a b
        // give docs/a_b.htm.
        HeavyBrowserPanel bwp = new HeavyBrowserPanel( (new VulnGenUrlTranslator()), getVulnGenURL(tagName));
        JPanel browserPanel = new JPanel(new BorderLayout ( 0,0 ) );
        browserPanel.add(bwp, "Center");
        browserPanel.setPreferredSize(new Dimension (640, 480) );
        return browserPanel;
    }

    /** Some characters aren't allowed in file paths. */
    public static String replaceIllegalCharacters( String s ) {
        // Each listed character becomes _, e.g. a/b:c?d becomes a_b_c_d.
        char[] input = s.toCharArray();
        for (int i=0; i<input.length; i++) {
            for (int j=0; j<illegalChar.length; j++) {
                if ( input[i] == illegalChar[j] ) input[i] = illegalReplacement;
            }
        }
        return new String( input );
    }

    private static void updateLocationFromBundle(TabContext ctx) {
        // Without a context the working directory is used; otherwise a selector of remote chooses
        // the remote path and any other value the local one.
        if (ctx == null) {
            vulnGenDir = System.getProperty("user.dir");
        } else {
            String selector = ctx.getConfig("/iss/console/help/security-info/@selector");
            if (selector.equals(REMOTE)) {
                vulnGenDir = ctx.getConfig("/iss/console/help/security-info/remote/@value");
            } else {
                vulnGenDir = ctx.getConfig("/iss/console/help/security-info/local/@value");
            }
        }
    }

    private static String getVulnGenURL(String tagName) {
        return vulnGenDir + tagName + EXTENSION;
    }

    public void setVulnGenDirectory(String newDirectory) {
        vulnGenDir = newDirectory;
    }

    public static class VulnGenUrlTranslator implements RelativeUrlTranslator {
        public String convertRelativeToUrl(String tagname) {
            // Returns the URL it receives unchanged.
            return tagname;
        }
    }

}
