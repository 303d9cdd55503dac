/*
 * Shows an OK/Cancel dialog for the Tag Name column and, on OK, adds the chosen filter entries to
 * the inherited selectedValuesList as TagNameDimensionInfo objects. init builds two panels: one
 * with include and exclude buttons, and one that offers either a typed wildcard pattern or picks
 * from the inherited values list. handleOk reads whichever input is active, and getOperator turns
 * the include/exclude choice plus the input kind into LIKE, IN, NOT LIKE or NOT IN. The buttons
 * and the text field are created inside init, so handleOk, getOperator and itemStateChanged need
 * init to have run first.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.web.applet.AdvancedFilterEditorApplet;

/**
 * <p/>
 * This dialog implements the filter that will appear for the
 * Tag Name column.
 */
public class TagNameDialog extends AbstractFilter implements ItemListener {

    /**
     * Holds the wildcard pattern; handleOk reads it only while the wildcard button is selected.
     */
    private JTextField tagNameTextField;
    /**
     * Include and exclude share one ButtonGroup, and include starts selected, so new filters
     * default to IN or LIKE.
     */
    private JRadioButton includeFilter;
    private JRadioButton excludeFilter;
    /**
     * Its selection decides whether handleOk reads the text field or the values list; this is the
     * only button this dialog listens to.
     */
    private JRadioButton wildcardButton;

    /**
     * Parent window used both to create the StandardDialog and to centre it; it is a Dialog or a
     * Frame depending on the constructor used.
     */
    private Component owner;

    /**
     * Default constructor of this dialog.
     *
     * @param owner The window that starts this dialog.
     */

    public TagNameDialog(Dialog owner, String instanceNameMappingPrefix, AdvancedFilterEditorApplet applet, PolicyDataStore policyDataStore) {
        // Passes the fixed column label "Tag Name" to the shared filter base.
        super("Tag Name", instanceNameMappingPrefix, applet, policyDataStore);
        this.owner = owner;
    }

    public TagNameDialog(Frame owner, String instanceNameMappingPrefix, AdvancedFilterEditorApplet applet, PolicyDataStore policyDataStore) {
        super("Tag Name", instanceNameMappingPrefix, applet, policyDataStore);
        this.owner = owner;
    }

    /**
     * Nothing is added to selectedValuesList unless the dialog returns OK; Cancel leaves it as it
     * was.
     */
    protected void init() {

        // The localized title is a MessageFormat pattern whose {0} receives the column name, so a
        // pattern "Add {0} filter" with column "Tag Name" gives "Add Tag Name filter".
        String title = I18n.getSch(instanceNameMappingPrefix + ".addFilterItem.title");
        String displayColName = columnName;
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(createFilterChoiceButtonPanel(), BorderLayout.NORTH);
        contentPanel.add(createTagNameTextPanel(), BorderLayout.CENTER);
        StandardDialog standardDialog = StandardDialog.createOkCancel(owner, contentPanel, null);
        Object[] msgargs = {displayColName};
        standardDialog.setTitle(MessageFormat.format(title, msgargs));
        standardDialog.setLocationRelativeTo(owner);
        standardDialog.setResizable(false);

        // 1 is returned when the OK button was pressed
        if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
            System.out.println("TagNameDialog.init");
            // The boolean result is not checked here.
            handleOk();
            standardDialog.setVisible(false);
        }
    }

    /**
     * Handles when the OK button is pushed
     */
    protected boolean handleOk() {

        // Wildcard path: an empty field adds nothing, and a typed pattern gets id -1 because it
        // does not come from the list.
        if (wildcardButton.isSelected()) {
            if (tagNameTextField != null && tagNameTextField.getText().length() > 0) {
                TagNameDimensionInfo dimensionInfo = new TagNameDimensionInfo(-1, tagNameTextField.getText(), getOperator(true));
                selectedValuesList.add(dimensionInfo);
            }
        } else {
            // List path: each selected value is wrapped with IN or NOT IN; a null or empty
            // selection adds nothing.
            Object[] selArray = valuesListPanel.getSelectedValues();
            if (selArray != null) {
                for (int i = 0; i < selArray.length; i++) {
                    selectedValuesList.add(new TagNameDimensionInfo((AnalysisDimensionInfo)selArray[i], getOperator(false)));
                }
            }
        }
        return true;
    }

    /**
     * A convenience method for creating the panel that lets the user either type a wild card value or pick values from the list.
     *
     * @return A panel with two radio buttons, a text box and the values list.
     */
    private JPanel createTagNameTextPanel() {

        // Two-row grid: wildcard button and text field on row 0, list button and values list on
        // row 1.
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        panel.setBorder(BorderFactory.createTitledBorder(net.talvomex.rssp.console.I18n.getInstance().getI18n("Cpe.Filter.TagName.Label")));

        wildcardButton = new JRadioButton(net.talvomex.rssp.console.I18n.getInstance().getI18n("Cpe.Filter.TagName.Like"), false);
        wildcardButton.addItemListener(this);

        // Starts selected, so picking from the list is the default input.
        JRadioButton listButton = new JRadioButton(net.talvomex.rssp.console.I18n.getInstance().getI18n("Cpe.Filter.TagName.Equals"), true);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(wildcardButton);
        buttonGroup.add(listButton);

        tagNameTextField = new JTextField(20);
        // Starts disabled to match the list button being selected.
        tagNameTextField.setEnabled(false);

        // build the panel using constraints for position
        Insets insets = new Insets(5, 5, 5, 5);
        SwingUtils.addUsingConstraints(wildcardButton, panel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
        SwingUtils.addUsingConstraints(tagNameTextField, panel, 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, insets);
        SwingUtils.addUsingConstraints(listButton, panel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
        // The inherited values list fills its cell in both directions.
        SwingUtils.addUsingConstraints(valuesListPanel, panel, 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, insets);

        return panel;
    }

    /* create the include/exclude filter buttons */
    private JPanel createFilterChoiceButtonPanel() {
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder(net.talvomex.rssp.console.I18n.getInstance().getI18n("FilterString.FilterType")));
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

        p.add(Box.createHorizontalStrut(5));

        String includeFilterLabel = net.talvomex.rssp.console.I18n.getInstance().getI18n("FilterString.IncludeValues");
        String excludeFilterLabel = net.talvomex.rssp.console.I18n.getInstance().getI18n("FilterString.ExcludeValues");

        includeFilter = new JRadioButton(includeFilterLabel, true);
        includeFilter.setToolTipText(net.talvomex.rssp.console.I18n.getInstance().getI18n("FilterString.IncludeValues.Tooltip"));
        excludeFilter = new JRadioButton(excludeFilterLabel, false);
        excludeFilter.setToolTipText(net.talvomex.rssp.console.I18n.getInstance().getI18n("FilterString.ExcludeValues.Tooltip"));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(includeFilter);
        buttonGroup.add(excludeFilter);

        p.add(includeFilter);
        p.add(Box.createHorizontalStrut(5));
        p.add(excludeFilter);

        return p;
    }

    /**
     * Include with wildcard gives LIKE, include with list gives IN, exclude with wildcard gives
     * NOT LIKE, and exclude with list gives NOT IN. The result is null only when neither filter
     * button is selected.
     */
    private String getOperator(boolean isWildCard) {

        if (includeFilter.isSelected() && isWildCard)
            return "LIKE";
        else if (includeFilter.isSelected() && !isWildCard)
            return "IN";
        else if (excludeFilter.isSelected() && isWildCard)
            return "NOT LIKE";
        else if (excludeFilter.isSelected() && !isWildCard)
            return "NOT IN";
        else
            return null;
    }

    /**
     * Invoked when an item has been selected or deselected by the user.
     * The code written for this method performs the operations
     * that need to occur when an item is selected (or deselected).
     */
    public void itemStateChanged(ItemEvent e) {

        // Only the wildcard button reports here, so SELECTED means the wildcard was chosen and any
        // other change means the list button was. In both cases one input is enabled and the other
        // disabled.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            valuesListPanel.setEnabled(false);
            tagNameTextField.setEnabled(true);
        } else {
            valuesListPanel.setEnabled(true);
            tagNameTextField.setEnabled(false);
        }
    }
}
