package net.talvomex.rssp.console.help;

import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AppControllerVersion;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.i18n.I18nCommon;

import org.apache.log4j.Logger;

/**
 * Enabled for checking for help topic before displaying the dialog.  In development mode,
 * an unmapped help topic is labelled as not available.
 * This class should be used by any dialog that uses the help key/topic
 */
public class HelpStandardDialog extends HelpMenuActionMainHelp {
    private String parent;
    private static Logger trace = Logger.getLogger(HelpStandardDialog.class);

    /**
     * 
     * @param parentClass used in trace statement..  Safe to pass in as "this"
     * @param windowContext window
     * @param helpTopic topic to reference in hte help manager
     */
    public HelpStandardDialog(String parentClass, WindowContext windowContext, String helpTopic) {
        super(I18nCommon.MOREINFO_NAME.getKey(), windowContext, helpTopic);

        // The parent constructor has already set helpTopic, so this assignment only repeats it.
        this.helpTopic = helpTopic;
        parent = parentClass;

        // This runs after helpTopic is set, because the mapping check reads it.
        initName();
    }

    /**
     * 
     * @param parentClass used in trace statement..  Safe to pass in as "this"
     * @param windowContext window
     * @param helpTopic topic to reference in hte help manager
     * @param accelerator key stroke
     */
    public HelpStandardDialog(String parentClass, WindowContext windowContext, String helpTopic, KeyStroke accelerator) {
        // This goes through the keystroke constructor, which also sets the documentation icon and
        // a description taken from the name.
        super(I18nCommon.MOREINFO_NAME.getKey(), windowContext, accelerator, helpTopic);

        this.helpTopic = helpTopic;
        parent = parentClass;

        initName();
    }

    /**
     * 
     * @param name used in trace statement..  Safe to pass in as "this"
     * @param context tab whose window is used
     * @param helpTopic topic to reference in hte help manager
     */
    public HelpStandardDialog(String name, TabContext context, String helpTopic) {
        this(name, context.getWindowContext(), helpTopic);
    }

    private void initName() {
        // Dev mode means an invalid version. Only then is the menu label replaced for unmapped
        // topics.
        if (isDevMode()) {
            // in dev mode, mark unmapped topics as not available
            if (!isHelpTopicMapped()) {
                putValue(NAME, I18n.getInstance().getI18n("iss.menu.help.notAvailable"));
            }
        }
    }

    private boolean isDevMode() {
        return !AppControllerVersion.isValidVersion();
    }

    @Override
    protected String computeLocation() {
        if (isInfocenterRelativeUrl(helpTopic)) {
            return helpTopic;
        }
        
        StringBuffer output = new StringBuffer(getPrependPath());
        
        // Without a mapping, only the chm path is returned. getInfoCenterRelativeUrl then falls
        // back to the plugin homepage.
        if (isHelpTopicMapped()) {
            output.append(ANCHOR);

            output.append(getHelpTopicFromMap(helpTopic));
        }
        
        return output.toString();
    }

    /**
     * 
     * @return true if help topic exists
     */
    public boolean isHelpTopicMapped() {
        boolean isMapped = false;
        
        if (isInfocenterRelativeUrl(helpTopic)) {
            return true;
        }
        
        String topicFromMap = getHelpTopicFromMap(helpTopic);

        // A topic counts as mapped only if the lookup returns a non-empty value that differs from
        // the key. A lookup that simply echoes the key is treated as unmapped.
        if (topicFromMap != null && !topicFromMap.equals("")) {
            
            if (!topicFromMap.equals(helpTopic)) {
                isMapped = true;
            }
            
        }

        return isMapped;
    }

    /**
     * open up a panel that lets the developer know what's wrong...
     */
    protected void displayMissingHelpTopic() {
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.LINE_AXIS));

        String message = " this topic was " + "either missing or the key was left blank in " + "dev/cerberus/console/src/net/talvomex/rssp/i18n/HelpMap.properties";

        JTextField topicField = new JTextField(helpTopic);
        topicField.setEditable(false);
        messagePanel.add(topicField);
        messagePanel.add(Box.createHorizontalStrut(5));
        messagePanel.add(new JLabel(message));

        String title = "[ " + parent + " ] Help topic not found";

        JOptionPaneMultiLine.showMessageDialog(null, messagePanel, title, JOptionPane.INFORMATION_MESSAGE);
    }

    protected void logMissingHelpTopic() {
        trace.warn("Missing help topic [" + helpTopic + "] called from class " + parent);

    }

    /**
     * Logs a warning if the help topic is not mapped, then opens the help.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // An unmapped topic is only logged, and help still opens, at the chm homepage.
        if (!isHelpTopicMapped()) {
            logMissingHelpTopic();
        }

        super.actionPerformed(e);
    }

}
