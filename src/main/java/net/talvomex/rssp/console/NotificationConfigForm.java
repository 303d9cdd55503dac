/*
 * Builds the console notification settings screen: one tab of checkboxes that filter console
 * notifications by severity and by type, and one tab that holds the e-mail settings panel. The
 * constructor builds the widgets first, then reads the stored comma-separated filter values and
 * ticks the matching boxes. On save, the ticked box names are joined back into comma lists,
 * written to the configuration, and passed to the console notification filter before the e-mail
 * panel saves its own settings. Each checkbox's component name, not its label, is the value that
 * is read and written.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.talvomex.gui.JLabelArea;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.SiteNotificationType;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * This class is the main container for the Console Notifications configuration.
 */
@SuppressWarnings("serial")
public class NotificationConfigForm extends ConfigurationForm {

    /**
     * Filled in createSeveritySelectionPanel; each box's name is the severity enum's toString,
     * which load and save compare against the stored list.
     */
    private JCheckBox[] severityCheckBoxes;

    /**
     * Built by createTypeSelectionPanel but never placed on screen, yet still read and written by
     * load and save, so the type filter keeps its stored value.
     */
    private JCheckBox[] typeCheckBoxes;

    private NotificationConfigEmailPanel emailPanel;

    private static final double VERTICAL_SPACER = 10;

    private static final double HORIZONTAL_SPACER = 20;

    /**
     * init must run before the verifier and loadFromConfiguration, because it creates emailPanel
     * and both checkbox arrays; loading first would hit null arrays.
     */
    public NotificationConfigForm(AppContext context, String title, Icon icon) {
        super(context, title, icon);
        init();
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                // Form validation is handed entirely to the e-mail tab; the checkbox tab imposes
                // no rule, so an empty selection passes.
                return emailPanel.verifySelections();
            }
        });
        loadFromConfiguration();
    }

    private void init() {
        JPanel mainPanel = this.getMainPanel();
        emailPanel = new NotificationConfigEmailPanel(context);
        JTabbedPane tabbedPane = new CustomTabbedPane();
        tabbedPane.add(new LocalizedMessage(NotificationConfigForm.class, "consolePane.title").renderMessage(), createConsolePanel());
        tabbedPane.add(new LocalizedMessage(NotificationConfigForm.class, "emailPane.title").renderMessage(),emailPanel);
        mainPanel.setLayout(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);
    }

    private JPanel createConsolePanel() {
        // Nine rows alternate preferred-height content with 10-unit gaps; only rows 0, 2 and 4 get
        // components, so rows 6 and 8 stay empty.
        double[][] sizes = {{TableLayout.FILL},
                            {TableLayout.PREFERRED,VERTICAL_SPACER,TableLayout.PREFERRED,VERTICAL_SPACER,TableLayout.PREFERRED,VERTICAL_SPACER,TableLayout.PREFERRED,VERTICAL_SPACER,TableLayout.PREFERRED}}; //$NON-NLS-1$
        JPanel panel = new JPanel(new TableLayout(sizes));
        panel.setLayout(new TableLayout(sizes));

        JLabelArea usageText = new JLabelArea(I18n.getInstance().getI18n("iss.config.notifications.usage"));
        panel.add(usageText, "0,0");
        
        TitledSeperator severityTitle = new TitledSeperator(I18n.getInstance().getI18n("iss.config.notifications.severity"));
        panel.add(severityTitle, "0, 2");

        JPanel severitySelectionPanel = createSeveritySelectionPanel();
        panel.add(severitySelectionPanel, "0,4");
        
        // The type section is built so its checkboxes exist for load/save, but it is not shown.
        new TitledSeperator(I18n.getInstance().getI18n("iss.config.notifications.type"));

        createTypeSelectionPanel();
        
        return panel;
    }
    
    private JPanel createSeveritySelectionPanel() {
        double[][] sizes = {{TableLayout.PREFERRED,HORIZONTAL_SPACER,TableLayout.FILL},
                {TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED}}; //$NON-NLS-1$
        JPanel panel = new JPanel(new TableLayout(sizes));

        SiteNotificationSeverity[] severityValues = SiteNotificationSeverity.values();
        // The array has one slot fewer than there are severity values, and the four assignments
        // below fill indices 0 to 3, so one severity value gets no checkbox.
        severityCheckBoxes = new JCheckBox[severityValues.length-1];
        
        severityCheckBoxes[0] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.severity.critical"));
        severityCheckBoxes[0].setName(SiteNotificationSeverity.Critical.toString());
        panel.add(severityCheckBoxes[0],"0,0");
        severityCheckBoxes[1] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.severity.high"));
        severityCheckBoxes[1].setName(SiteNotificationSeverity.High.toString());
        panel.add(severityCheckBoxes[1],"0,1");
        severityCheckBoxes[2] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.severity.medium"));
        severityCheckBoxes[2].setName(SiteNotificationSeverity.Medium.toString());
        panel.add(severityCheckBoxes[2],"0,2");
        severityCheckBoxes[3] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.severity.low"));
        severityCheckBoxes[3].setName(SiteNotificationSeverity.Low.toString());
        panel.add(severityCheckBoxes[3],"0,3");
        return panel;
    }
    
    private JPanel createTypeSelectionPanel() {
        double[][] sizes = {{TableLayout.PREFERRED,HORIZONTAL_SPACER,TableLayout.FILL},
                {TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED }}; //$NON-NLS-1$
        JPanel panel = new JPanel(new TableLayout(sizes));

        SiteNotificationType[] typeValues = SiteNotificationType.values();
        // Unlike severities, every type value gets a slot; the five assignments below fill indices
        // 0 to 4, and the layout has six rows.
        typeCheckBoxes = new JCheckBox[typeValues.length];
        
        typeCheckBoxes[0] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.type.health"));
        typeCheckBoxes[0].setName(SiteNotificationType.Health.toString());
        panel.add(typeCheckBoxes[0],"0,0");
        typeCheckBoxes[1] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.type.update"));
        typeCheckBoxes[1].setName(SiteNotificationType.Update.toString());
        panel.add(typeCheckBoxes[1],"0,1");
        typeCheckBoxes[2] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.type.system"));
        typeCheckBoxes[2].setName(SiteNotificationType.System.toString());
        panel.add(typeCheckBoxes[2],"0,2");
        typeCheckBoxes[3] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.type.jobs"));
        typeCheckBoxes[3].setName(SiteNotificationType.Jobs.toString());
        panel.add(typeCheckBoxes[3],"0,3");
        typeCheckBoxes[4] = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.type.unclassified"));
        typeCheckBoxes[4].setName(SiteNotificationType.Unclassified.toString());
        panel.add(typeCheckBoxes[4],"0,4");
        return panel;
    }
    
    @Override
    public void loadFromConfiguration() {
        // A missing setting (null) means no filter, so every box is ticked. An empty string
        // differs: "".split(",") gives [""], which matches no box name, so nothing is ticked.
        // Matching is exact, so "Critical,Low" ticks Critical and Low, while "Critical, Low" ticks
        // only Critical because of the space.
        String s = context.getConfig("/iss/console/notifications/filter/@severity");
        List  selectedSeverities = s == null ? null : Arrays.asList(s.split(","));
        s = context.getConfig("/iss/console/notifications/filter/@type");
        List selectedTypes =  s == null ? null : Arrays.asList(s.split(","));
        
        // Boxes are only ever ticked, never cleared, so calling this again can add ticks but
        // cannot remove ones left from an earlier load or from the user.
        for (JCheckBox checkbox : severityCheckBoxes) {
            if ( selectedSeverities == null || selectedSeverities.contains(checkbox.getName())) {
                checkbox.setSelected(true);
            }
        }
        for (JCheckBox checkbox : typeCheckBoxes) {
            if ( selectedTypes == null || selectedTypes.contains(checkbox.getName())) {
                checkbox.setSelected(true);
            }
        }

    }

    @Override
    public void saveToConfiguration() {
        // Names are joined in array order with a comma only between entries, e.g. Critical and Low
        // give "Critical,Low"; with nothing ticked the stored value is "", which the next load
        // treats as none selected rather than all.
        StringBuffer selectedSeverities = new StringBuffer("");
        StringBuffer selectedTypes = new StringBuffer("");
        for (JCheckBox checkbox : severityCheckBoxes) {
            if ( checkbox.isSelected()) {
                if ( selectedSeverities.length() != 0 ) {
                    selectedSeverities.append(",");
                }
                selectedSeverities.append(checkbox.getName());
            }
        }
        for (JCheckBox checkbox : typeCheckBoxes) {
            if ( checkbox.isSelected()) {
                if ( selectedTypes.length() != 0 ) {
                    selectedTypes.append(",");
                }
                selectedTypes.append(checkbox.getName());
            }
        }

        context.setConfig("/iss/console/notifications/filter/@severity", selectedSeverities.toString());
        context.setConfig("/iss/console/notifications/filter/@type", selectedTypes.toString());
        // The values are read back from the configuration after being set, and configure takes the
        // type list first and the severity list second.
        context.getAppBusinessModel().getConsoleNotificationFilter().configure( context.getConfig("/iss/console/notifications/filter/@type"), 
                context.getConfig("/iss/console/notifications/filter/@severity"));

        // E-mail settings are saved last, after the console filter has already been written and
        // applied.
        emailPanel.saveEmailConfiguration();
        
    }

}
