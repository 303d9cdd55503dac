package net.talvomex.rssp.audit;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

/**
 * Audit configuration related to host health events
 */
public class HealthAuditForm extends AuditConfigurationForm implements ActionListener {

    /**
     * Each checkbox maps to one AuditConstant; adding one means touching init,
     * loadFromConfiguration, saveToConfiguration and settingsInitialize together.
     */
    private JCheckBox configThreshold;
    private JCheckBox ignoreHealthCheck;
    private JCheckBox enableHealthCheck;

    private JPanel panel = new JPanel();

    private ConfigBundle bundle;

    /**
     * Creates this dialog.
     * 
     * @param context the window
     * @param aName the name to display
     * @param aIcon the icon for this entry in the page list
     * @param bundle configuration properties bundle
     */
    public HealthAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) {
        super(context.getAppContext(), aName, aIcon);
        this.bundle = bundle;

        // init() must come first: it creates the checkboxes that every later step dereferences.
        init();
        initialize();
        // Checkbox state is filled in from the bundle before this form registers as a listener.
        loadFromConfiguration();
        settingsInitialize();
    }

    @Override
    protected JPanel getPanel() {
        return panel;
    }

    private void init() {
        configThreshold =
                new JCheckBox(I18n.getInstance().getI18n("audit.health.configThreshold"));
        ignoreHealthCheck =
                new JCheckBox(I18n.getInstance().getI18n("audit.health.ignoreHealthCheck"));
        enableHealthCheck =
                new JCheckBox(I18n.getInstance().getI18n("audit.health.enableHealthCheck"));

        // In TableLayout, sizes of 1.0 or more are pixels, so the rows are a 1px top gap, a
        // checkbox, a 2px gap, a checkbox, a 2px gap and a checkbox; the single column is as wide
        // as its widest checkbox.
        double[][] sizes = {{TableLayout.PREFERRED}, //columns
                {1.0, TableLayout.PREFERRED, 2.0, TableLayout.PREFERRED, 2.0,
                        TableLayout.PREFERRED}};
        panel.setLayout(new TableLayout(sizes));

        // Checkboxes go in the odd rows 1, 3 and 5; the even rows are the fixed gaps.
        panel.add(configThreshold, "0, 1");
        panel.add(ignoreHealthCheck, "0, 3");
        panel.add(enableHealthCheck, "0, 5");

        panel.setBorder(BorderFactory.createEtchedBorder());
    }


    /**
     * Override of AuditConfigurationForm - goes through the list of checkboxes and loads the
     * configuration values stored in the configuration bundle
     */
    @Override
    public void loadFromConfiguration() {
        loadProperty(AuditConstant.HEALTH_CONFIG_THRESHOLD, configThreshold);
        loadProperty(AuditConstant.HEALTH_CHECK_IGNORED, ignoreHealthCheck);
        loadProperty(AuditConstant.HEALTH_CHECK_ENABLED, enableHealthCheck);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so an absent key leaves
     * the box unchecked.
     */
    private void loadProperty(AuditConstant constant, JCheckBox comp) {
        boolean prompt = Boolean.parseBoolean(bundle.getConfigProperty(constant.getPath()));
        comp.setSelected(prompt);
    }

    /**
     * Override of AuditConfigurationForm - goes through the list of checkboxes and saves the
     * configuration values into the configuration bundle
     */
    @Override
    public void saveToConfiguration() {
        // Written as "true" or "false" so that loadProperty reads the same state back.
        bundle.setConfigProperty(AuditConstant.HEALTH_CONFIG_THRESHOLD.getPath(),
                Boolean.toString(configThreshold.isSelected()));

        bundle.setConfigProperty(AuditConstant.HEALTH_CHECK_IGNORED.getPath(),
                Boolean.toString(ignoreHealthCheck.isSelected()));

        bundle.setConfigProperty(AuditConstant.HEALTH_CHECK_ENABLED.getPath(),
                Boolean.toString(enableHealthCheck.isSelected()));
    }

    /**
     * Override of AuditConfigurationForm - sets Action on checkbox element - when changed propagate
     * the change
     */
    @Override
    protected void settingsInitialize() {
        super.settingsInitialize();
        configThreshold.addActionListener(this);
        ignoreHealthCheck.addActionListener(this);
        enableHealthCheck.addActionListener(this);
    }
}
