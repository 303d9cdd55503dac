package net.talvomex.rssp.console.help;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.HelpInfocenterLinks;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;

import org.apache.log4j.Logger;

/**
 * Base class that handle reporting docs, onlineHelp And other action that simply open an file.
 */
public abstract class HelpMenuAbstractAction extends EnablingAction {
    /**
     * Class-wide logger; none of the shown methods write to it.
     */
    private static Logger log = Logger.getLogger(HelpMenuAbstractAction.class);

    private static final String REMOTE_KEY = "remote";
    protected static final String ANCHOR = "::";
    protected static final String SEPERATOR = "/";
    protected static final String TOPIC = "?topic=";

    protected WindowContext context;

    public HelpMenuAbstractAction(String aName, WindowContext windowContext) {
        this(aName, windowContext, null);
    }

    public HelpMenuAbstractAction(String aName, WindowContext windowContext, KeyStroke accelerator) {
        super(aName.isEmpty() ? aName : I18n.getInstance().getI18n(aName));

        context = windowContext;
        putValue(ACCELERATOR_KEY, accelerator);
    }

    /**
     * @return true if this is an remote link to infocenter, otherwise false.
     */
    protected boolean isRemoteLink() {
        // If the selector config value is null this throws a NullPointerException, so that value
        // has to be set.
        String selector = context.getAppContext().getConfig("/iss/console/help/docs/@selector");

        return selector.equalsIgnoreCase("remote");
    }

    protected String getPrependPath() {
        String prePend;

        // The remote and local prefixes are separate config entries, and which one is used depends
        // only on the selector.
        if (isRemoteLink()) {
            prePend = context.getAppContext().getConfig("/iss/console/help/docs/remote/@value");
        } else {
            prePend = context.getAppContext().getConfig("/iss/console/help/docs/local/@value");
        }

        return prePend;
    }

    /**
     * Detect the infocenter based on the chm filename and launch the help browser in the desired topic.
     * @param e event source
     */
    public void actionPerformed(ActionEvent e) {

        // The subclass builds a chm-style path, or a path starting with a slash. It is then
        // rewritten into an infocenter URL where possible.
        String urlString = computeLocation();

        urlString = getInfoCenterHelpUrl(urlString);

        // The check order matters. A string that still names a local chm file opens in the help
        // browser, and only other strings are tried as URLs.
        if (Help.isLocalChmFile(urlString)) {
            Help.getInstance().launchHelpbrowser(urlString);
        } else if (Help.isValidUrl(urlString)) {
            Help.getInstance().displayURL(urlString);
        } else {
            String msg = I18n.getInstance().getI18n("HelpManual.MalformedUrl.Message", new Object[] { urlString });
            String title = I18n.getInstance().getI18n("HelpManual.MalformedUrl.Title");

            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), msg, title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * converts the chm path into URL that the Infocenter understands.
     * @param urlString the relative path and or topic within the chm filename
     * @return the URL needed to load the help topic or manual
     */
    protected String getInfoCenterHelpUrl(String urlString) {
        // Null and empty input come back unchanged, so the validity checks in actionPerformed
        // reject them.
        if (urlString == null || "".equals(urlString)) {
            return urlString;
        }

        String relativeUrl;

        // A leading slash means the topic already belongs to a plugin, so no chm lookup is done.
        if (isInfocenterRelativeUrl(urlString)) {
            // Its' already a relative URL so we don't need to do any work
            relativeUrl = urlString;
        } else if (Help.isLocalChmFile(urlString)) {
            relativeUrl = getInfoCenterRelativeUrl(urlString);
        } else {
            // We don't know how to handle this link
            return urlString;
        }

        // A null here means no plugin owns the chm file, and the input is returned unchanged.
        if (relativeUrl != null) {
            StringBuffer output = new StringBuffer(getHelpServerURL());

            output.append(TOPIC).append(relativeUrl);

            return output.toString();
        } else {
            return urlString;
        }
    }

    /**
     * converts a chm help topic path into a InfoCenter relative URL for topics only.
     * @param urlString the relative path and or topic within the chm filename
     * @return the relative path and or topic starting with a slash in the format:
     * /{pluginname}/{helpmap url relative path}/{topic/html file}, or null if no plugin owns the chm file.
     */
    protected String getInfoCenterRelativeUrl(String urlString) {
        String helpMaprelativePath = "";
        // Input has the form path/file.chm::topic. Only the first "::" split matters, and a
        // trailing empty topic is treated as having no topic.
        String[] tokens = urlString.split(ANCHOR);
        if (tokens.length > 1 && !"".equals(tokens[1])) {
            helpMaprelativePath = tokens[1];
        }

        // Only "/" separates path parts here. A backslash path leaves the whole prefix as the file
        // name.
        String[] pathTokens = tokens[0].split(SEPERATOR);

        String chmfileName = pathTokens[pathTokens.length - 1];

        String pluginName = lookupPlugin(chmfileName);

        if (pluginName == null) {
            return null;
        }

        // Without a topic, fall back to the plugin's homepage
        if (helpMaprelativePath == null || "".equals(helpMaprelativePath)) {
            helpMaprelativePath = lookupPluginHomepage(chmfileName);
        }

        // This avoids a double slash when the topic already has a leading separator. A leading
        // backslash is kept as it is.
        if (helpMaprelativePath.startsWith(SEPERATOR) || helpMaprelativePath.startsWith("\\")) {
            return SEPERATOR + pluginName + helpMaprelativePath;
        } else {
            return SEPERATOR + pluginName + SEPERATOR + helpMaprelativePath;
        }
    }

    /**
     * @return the host and port showing the help server.
     */
    protected String getHelpServerURL() {
        StringBuffer url = new StringBuffer();

        String hostName = "";
        SiteMemento currentSite = context.getActiveTabContext().getCurrentSite();

        // The port is looked up before the null check on the site, so getSslPort receives null
        // when no site is active.
        Integer sslPort = context.getAppBusinessModel().getSslPort(currentSite);

        if (currentSite != null) {
            hostName = currentSite.getSite();
        }

        if (hostName == null || "".equals(hostName)) {
            hostName = "localhost";
        }

        // With no configured port, the default is 3994 over https.
        if (sslPort == null) {
            sslPort = new Integer(3994);
        }

        // Only ports 80 and 8080 are taken as plain http, and every other port uses https.
        if (sslPort.intValue() == 80 || sslPort.intValue() == 8080) {
            url.append("http://");
        } else {
            url.append("https://");
        }

        url.append(hostName).append(":").append(sslPort);

        url.append("/help/index.jsp");

        return url.toString();
    }

    /**
     * Cross reference the chm filename to see if it relates to a plugin. Search across all sites, if the current them does not have
     * a plugin associated with site.
     * @param chmFileName is the simple file filename.
     * @return the plugin name to who own the help topic. If no plugin found return null.
     */
    protected String lookupPlugin(String chmFileName) {
        // The links of the active site are used first. With no site, this falls back to links
        // built from the application config.
        Site site = context.getAppBusinessModel().getSite(context.getActiveContentController().getCurrentSite());

        if (site == null) {
            HelpInfocenterLinks helpInfocenterLinks = new HelpInfocenterLinks(context.getAppContext());

            return helpInfocenterLinks.getInfocenterName(chmFileName);
        }

        return site.getHelpInfocenterLinks().getInfocenterName(chmFileName);
    }

    /**
     * Cross reference the chm filename to see if it relates to a plugin. Search across all sites, if the current them does not have
     * a plugin associated with site.
     * @param chmFileName is the simple file filename.
     * @return the plugin homepage to who own the help topic. If no plugin found return blank string.
     */
    protected String lookupPluginHomepage(String chmFileName) {
        // The site resolution matches lookupPlugin, so the homepage comes from the same owner as
        // the plugin name.
        Site site = context.getAppBusinessModel().getSite(context.getActiveContentController().getCurrentSite());

        if (site == null) {
            HelpInfocenterLinks helpInfocenterLinks = new HelpInfocenterLinks(context.getAppContext());

            String homepage = helpInfocenterLinks.getInfocenterHomepage(chmFileName);

            // Blank replaces null so that the startsWith checks in getInfoCenterRelativeUrl cannot
            // fail.
            return homepage != null ? homepage : "";
        }

        String homepage = site.getHelpInfocenterLinks().getInfocenterHomepage(chmFileName);

        return homepage != null ? homepage : "";
    }

    /**
     * Determines if a dependent plugin should serve the help.
     * @param helpKey starts with a slash signifying a dependent plugin
     *                or starts with a character signifying part of the console help
     * @return true if the help key belongs to a dependent plugin, false if it is part of the console help
     */
    protected boolean isInfocenterRelativeUrl(String helpKey) {
        // This is null-safe, and an empty key counts as console help.
        return helpKey != null && helpKey.length() > 0 && helpKey.charAt(0) == '/';
    }

    /**
     * Override this method to store specialized logic.
     */
    protected abstract String computeLocation();
}
