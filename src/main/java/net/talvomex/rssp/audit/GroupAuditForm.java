/*
 * Shows six checkboxes for group audit events and mirrors them to and from a ConfigBundle. The
 * constructor lays out the boxes, runs the superclass initialization, loads each stored flag and
 * only then makes this form the action listener of every box. Flags are boolean strings stored
 * under AuditConstant paths. Loading treats anything other than "true" (ignoring case) as
 * unchecked, and saving always writes "true" or "false".
 */
package net.talvomex.rssp.audit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

/**
 * Audit configuration related to group events
 */
public class GroupAuditForm extends AuditConfigurationForm implements ActionListener {

    /**
     * One checkbox per group event. Each must appear in init, loadFromConfiguration,
     * saveToConfiguration and settingsInitialize for it to be shown, loaded, saved and listened
     * to.
     */
    private JCheckBox add;
    private JCheckBox delete;
    private JCheckBox update;
    private JCheckBox loadActiveDirectory;
    private JCheckBox deleteActiveDirectory;
    private JCheckBox permissionsUpdate;

    /**
     * Shared by loadProperty and saveToConfiguration, so loads and saves go through the bundle
     * object the caller supplied.
     */
    private ConfigBundle bundle;
    /**
     * Field initializers run after super(...) returns, so this panel does not exist yet while the
     * superclass constructor runs.
     */
    JPanel panel = new JPanel();

    /**
     * Creates this dialog.
     * 
     * @param context the window
     * @param aName the name to display
     * @param aIcon the icon for this entry in the page list
     * @param bundle configuration properties bundle
     */
    public GroupAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) {
        super(context.getAppContext(), aName, aIcon);
        this.bundle = bundle;

        // init creates the checkboxes that the following steps dereference; moving it later would
        // make loadFromConfiguration fail with a NullPointerException.
        init();
        initialize();
        loadFromConfiguration();
        // Runs after loading so that listeners are attached only once the boxes reflect the stored
        // values.
        settingsInitialize();
    }

    /** {@inheritDoc} */
    @Override
    protected JPanel getPanel() {
        return panel;
    }

    /**
     * Builds the six boxes and places them in a single GridBag column, rows 0 to 5, each filling
     * the width with weightx 1.0.
     */
    private void init() {
        // Instantiate the Group event checkboxes
        add = new JCheckBox(I18n.getInstance().getI18n("audit.group.addGroup"));
        delete = new JCheckBox(I18n.getInstance().getI18n("audit.group.deleteGroup"));
        update = new JCheckBox(I18n.getInstance().getI18n("audit.group.modifyGroup"));
        permissionsUpdate =
                new JCheckBox(I18n.getInstance().getI18n("audit.group.updatePermissions"));
        loadActiveDirectory =
                new JCheckBox(I18n.getInstance().getI18n("audit.group.loadActiveDirectory"));
        deleteActiveDirectory =
                new JCheckBox(I18n.getInstance().getI18n("audit.group.deleteActiveDirectory"));

        // The add order sets the on-screen order (add, update, delete, permissions, then the two
        // directory boxes), which differs from the order in which the fields are created.
        panel.setLayout(new GridBagLayout());
        SwingUtils.addUsingConstraints(add, panel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2,
                new Insets(0, 0, 0, 0));
        SwingUtils.addUsingConstraints(update, panel, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2,
                new Insets(0, 0, 0, 0));
        SwingUtils.addUsingConstraints(delete, panel, 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2,
                new Insets(0, 0, 0, 0));
        SwingUtils.addUsingConstraints(permissionsUpdate, panel, 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2,
                new Insets(0, 0, 0, 0));
        SwingUtils.addUsingConstraints(loadActiveDirectory, panel, 0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2,
                new Insets(0, 0, 0, 0));
        // last row takes the remaining vertical space
        SwingUtils.addUsingConstraints(deleteActiveDirectory, panel, 0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2,
                new Insets(0, 0, 0, 0));

        panel.setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * Override of AuditConfigurationForm - goes through the list of checkboxes and loads the
     * configuration values stored in the configuration bundle
     */
    @Override
    public void loadFromConfiguration() {
        loadProperty(AuditConstant.GROUP_ADD, add);
        loadProperty(AuditConstant.GROUP_DELETE, delete);
        loadProperty(AuditConstant.GROUP_UPDATE, update);
        loadProperty(AuditConstant.GROUP_PERMISSION_UPDATE, permissionsUpdate);
        loadProperty(AuditConstant.ACTIVE_DIR, loadActiveDirectory);
        loadProperty(AuditConstant.GROUP_DELETE_ACTIVE_DIRECTORY, deleteActiveDirectory);
    }

    /**
     * Reads the value at the constant's path and selects the box only when it parses as true. For
     * example, "True" checks it, while null or "false" clears it.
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
        // Writes each selection as "true" or "false" under the same path it was loaded from, so
        // loadProperty restores exactly what was saved.
        bundle.setConfigProperty(AuditConstant.GROUP_ADD.getPath(),
                Boolean.toString(add.isSelected()));

        bundle.setConfigProperty(AuditConstant.GROUP_DELETE.getPath(),
                Boolean.toString(delete.isSelected()));

        bundle.setConfigProperty(AuditConstant.GROUP_UPDATE.getPath(),
                Boolean.toString(update.isSelected()));

        bundle.setConfigProperty(AuditConstant.GROUP_PERMISSION_UPDATE.getPath(),
                Boolean.toString(permissionsUpdate.isSelected()));

        bundle.setConfigProperty(AuditConstant.ACTIVE_DIR.getPath(),
                Boolean.toString(loadActiveDirectory.isSelected()));

        bundle.setConfigProperty(AuditConstant.GROUP_DELETE_ACTIVE_DIRECTORY.getPath(),
                Boolean.toString(deleteActiveDirectory.isSelected()));
    }

    /**
     * Override of AuditConfigurationForm - sets Action on checkbox element - when changed propagate
     * the change
     */
    @Override
    protected void settingsInitialize() {
        // Lets the superclass do its own setup before this form registers itself on each box. The
        // handler comes from AuditConfigurationForm, since this class declares no actionPerformed.
        super.settingsInitialize();
        add.addActionListener(this);
        delete.addActionListener(this);
        update.addActionListener(this);
        permissionsUpdate.addActionListener(this);
        loadActiveDirectory.addActionListener(this);
        deleteActiveDirectory.addActionListener(this);
    }

}
