package net.talvomex.rssp.console.properties;

import info.clearthought.layout.TableLayout;

import java.awt.KeyboardFocusManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.MaxLengthDocument;

/**
 * User interface for user group details.
 */
public class GroupDetailsPanel extends JPanel {
    private static final int SPACER = 5;

    private static final int MAX_NAME_LENGTH = 80;
    private static final int PREFERRED_WIDTH = 30;

    private static final int MAX_DESC_LENGTH = 255;
    /**
     * Reserved group name; a save with this name in any letter case is refused.
     */
    private static final String activeDir = "Active Directory";

    private Group group;
    private TabContext tabContext;

    private JLabel groupNameLabel = new JLabel (I18n.getInstance().getI18n ("GroupDetailsPanel.groupNameLabel.text"));
    private JTextField groupNameTextField = new JTextField (new MaxLengthDocument (MAX_NAME_LENGTH), "", PREFERRED_WIDTH);
    private JLabel groupDescriptionLabel = new JLabel (I18n.getInstance().getI18n ("GroupDetailsPanel.groupDescriptionLabel.text"));
    private JTextArea groupDescriptionTextArea = new JTextArea (new MaxLengthDocument (MAX_DESC_LENGTH), "", 3, PREFERRED_WIDTH);
    private JScrollPane groupDescriptionScrollPane = new JScrollPane (groupDescriptionTextArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    public GroupDetailsPanel (final TabContext tabContext, final Group group) {
        this.tabContext = tabContext;
        setGroup (group);

        final double[][] sizes = {{SPACER, TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED, TableLayout.FILL}, //Columns
            {SPACER, TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED, TableLayout.FILL}};                        //Rows
        final TableLayout layout = new TableLayout (sizes);
        setLayout (layout);

        groupDescriptionLabel.setVerticalAlignment (JLabel.TOP);

        // The font has to be set before the preferred size is copied below, because that size is
        // computed from it.
        groupDescriptionTextArea.setFont (groupNameTextField.getFont()); // must be set prior to setting sizes, so it can layout
        groupDescriptionTextArea.setLineWrap (true);
        groupDescriptionTextArea.setFocusTraversalKeys (KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);  // allows tab key to change focus instead of allowing it to go to textarea
        groupDescriptionTextArea.setFocusTraversalKeys (KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);  // allows tab key to change focus instead of allowing it to go to textarea

        // must be done, or else if it's sized in 2 dialogs, it's small as heck when placed in another because it copies
        // the prior width/height instead of initializing them from its perferred size.
        groupDescriptionScrollPane.setPreferredSize (groupDescriptionScrollPane.getPreferredSize());
        groupDescriptionScrollPane.setMinimumSize (groupDescriptionScrollPane.getPreferredSize());

        add (groupNameLabel, "1,1");           //Col, row
        add (groupNameTextField, "3,1");       //Col, row
        add (groupDescriptionLabel, "1,3");    //Col, row
        add (groupDescriptionScrollPane, "3,3");  //Col, row
    }

    /**
     * Active Directory groups keep their name: the name field is disabled and stays disabled after
     * later refreshes.
     */
    private void setGroup (final Group group) {
        this.group = group;

        if (group.isActiveDirGroup()) {
            groupNameTextField.setEnabled (false);
        }
    }

    /**
     * Keeps a clone so that edits applied in save() do not reach the caller's object until the
     * edit goes through.
     */
    public void refresh (final Group group) {
        setGroup ((Group) group.clone());
        groupNameTextField.setText (group.getName());
        groupDescriptionTextArea.setText (group.getDescription());
    }

    /**
     * Compares the fields with the held group; a null name or description counts as unsaved when
     * it is compared with the field text.
     */
    protected boolean areChangesSaved() {
        return (groupNameTextField.getText().equals (group.getName()) && groupDescriptionTextArea.getText().equals (
                    group.getDescription()));
    }

    public Group save() {
        // Depending on how the user clicked away (directly to console tree, to a tab they
        // created, by menu item, etc) the changes can get saved once and then get called
        // again to save the changes they already saved. Only do the save if there were changes
        // involved.
        if (areChangesSaved()) {
            return group;
        }

        if (tabContext.isPermissionGranted (PermissionUtil.WRITE_GROUP, group)) {
            // A name made only of whitespace is rejected, but a valid name is saved untrimmed.
            if (groupNameTextField.getText().trim().length() < 1) {
                JOptionPaneMultiLine.showMessageDialog (tabContext.getMainWindow(),
                                                           I18n.getInstance().getI18n ("GroupDetailsPanel.groupNameMissingMsg.text"));

                return group;
            }

            if (groupNameTextField.getText().equalsIgnoreCase (activeDir)) {
                JOptionPaneMultiLine.showMessageDialog (tabContext.getMainWindow(),
                                                           I18n.getInstance().getI18n ("GroupTreeEditor.Error.DuplicateActiveDirectory"));

                return group;
            }

            try {
                if (isDuplicate (group, groupNameTextField.getText())) {
                    JOptionPaneMultiLine.showMessageDialog (this,
                                                               I18n.getInstance()
                                                               .getI18n ("GroupTreeEditor.Error.DuplicateSibling"),
                                                               I18n.getInstance().getI18n ("GroupTreeEditor.Error.title"),
                                                               JOptionPaneMultiLine.ERROR_MESSAGE);

                    return group;
                }

                // The local copy is changed before the remote edit. If editGroup throws, the error
                // is shown and the changed copy is returned anyway.
                group.setName (groupNameTextField.getText());
                group.setDescription (groupDescriptionTextArea.getText());

                // The returned group replaces the local copy so later comparisons run against what
                // the server stored.
                group = tabContext.getAppBusinessModel().editGroup (tabContext.getCurrentSite(), group, tabContext.getBlockableWindow(), false);
            } catch (Exception e) {
                tabContext.showError (I18nCommon.ERROR.getString(), e);
            }
        } else {
            tabContext.showAccessDenied (PermissionUtil.WRITE_GROUP);
        }

        return group;
    }

    /**
     * Checks for a name clash among the group's siblings under the same parent in the site tree.
     */
    private boolean isDuplicate (final Group group, String name) throws ServiceException {
        Tree tree = tabContext.getAppBusinessModel().getTree (tabContext.getCurrentSite());
        Group parent = tree.getParent (group);

        return tabContext.getAppBusinessModel().isDuplicateName (tabContext.getCurrentSite(), parent, group, name);
    }
}
