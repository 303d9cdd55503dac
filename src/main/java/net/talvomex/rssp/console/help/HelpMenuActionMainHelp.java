/*
 * Builds the location of a console help topic. A topic starting with "/" is returned as it is,
 * because the base action already treats it as an infocenter-relative URL. Any other topic becomes
 * the console help file path, then "::", then the topic looked up in the app context's help map.
 * The base action later splits this string at "::" to find the file and the topic.
 */
package net.talvomex.rssp.console.help;

import javax.swing.KeyStroke;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.entity.ImageManager;

public class HelpMenuActionMainHelp extends HelpMenuAbstractAction {
    /**
     * Same value as the base constant, which it hides for code in this class and its subclasses.
     */
    protected static final String ANCHOR = "::";
    protected static final String EXTENSION = ".html";

    protected String helpTopic;

    public HelpMenuActionMainHelp(String aName, WindowContext windowContext, KeyStroke keyStroke, String helpTopic) {
        super(aName, windowContext, keyStroke);

        this.helpTopic = helpTopic;
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENTATION));
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(aName + ".description"));
    }

    /**
     * Unlike the other constructor, this one sets no icon and always uses the online-help
     * description key, whatever aName is.
     */
    public HelpMenuActionMainHelp(String aName, WindowContext windowContext, String helpTopic) {
        super(aName, windowContext);

        this.helpTopic = helpTopic;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.help.onlineHelp.description"));
    }

    @Override
    protected String getPrependPath() {
        // Directory and file name are joined without a separator, so the directory value must end
        // with one.
        StringBuffer output = new StringBuffer(context.getAppContext().getConfig("/iss/console/help/links/console/@directory"));
        output.append(context.getAppContext().getConfig("/iss/console/help/links/console/@filename"));
        return output.toString();
    }

    @Override
    protected String computeLocation() {
        if (isInfocenterRelativeUrl(helpTopic)) {
            return helpTopic;
        }

        StringBuffer output = new StringBuffer(getPrependPath());

        // For example "dir/console.chm" + "::" + "/a.html" gives "dir/console.chm::/a.html".
        output.append(ANCHOR);

        output.append(getHelpTopicFromMap(helpTopic));
        return output.toString();
    }

    protected String getHelpTopicFromMap(String helpTopic) {
        return context.getAppContext().getHelpTopic(helpTopic);
    }
}
