/*
 * Shows the current ACL owner's name in a bevelled label, above a text field and a disabled
 * check-names button for entering a new owner. The constructor does all the layout through
 * createOwnerPanel. The panel adds no listeners itself, so callers get the text field and button
 * through the two getters and attach their own behaviour.
 */
package net.talvomex.rssp.console.properties;

import info.clearthought.layout.TableLayout;

import java.security.Principal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.utils.StringUtil;

/**

 class PermissionsOwnerPanel extends JPanel
 This class handles the Panel which shows the current owner and lets a new owner be entered
 */

public class PermissionsOwnerPanel extends JPanel {

    /**
     * These two are fields, unlike the labels, so that the getters can hand them out after layout.
     */
    private JTextField changeOwnerTextField = new JTextField(35);
    private JButton checkNamesButton =
            new JButton(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.checkNamesButtonText"));


    public PermissionsOwnerPanel(Principal owner) {
        createOwnerPanel(owner);
    }


    /*
     Creates the Owners panel which shows the current owner in a label, plus a
     text field and a check names button for entering a new owner

     @param           aclOwner       Principal type
     */

    public void createOwnerPanel(Principal aclOwner) {
        JLabel ownerTitleLabel = new JLabel(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.currentOwnerTitle"));
        ownerTitleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // This blank placeholder remains when the owner is null or is not an NTGroup, User or
        // UserGroup, so the label still shows an empty bevelled box.
        String aclOwnerName = "    ";
        if (aclOwner != null) {

            if (aclOwner instanceof NTGroup) {
                NTGroup ntGroup = (NTGroup) aclOwner;
                aclOwnerName = ntGroup.getName();
            } else if (aclOwner instanceof User) {
                User user = (User) aclOwner;
                // A user with a domain is shown as domain, backslash, name; for example domain D
                // and name n give D\n. A null or empty domain shows the name alone.
                if (!StringUtil.isNullOrEmpty(user.getDomain())) {
                    aclOwnerName = new StringBuffer(user.getDomain()).append("\\").append(user.getName()).toString();
                } else {
                    aclOwnerName = user.getName();
                }
            } else if (aclOwner instanceof UserGroup) {
                UserGroup userGroup = (UserGroup) aclOwner;
                aclOwnerName = userGroup.getName();
            }


        }



        JLabel ownerLabel = new JLabel(aclOwnerName);
        ownerLabel.setBorder(BorderFactory.createLoweredBevelBorder());

        JLabel changeOwnerTitleLabel = new JLabel(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.changeOwnerTitleLabelText"));
        changeOwnerTitleLabel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
        // Nothing in this class enables the button; that is left to code that gets it through
        // getCheckNameButton.
        checkNamesButton.setEnabled(false);

        // The layout has three columns, the last filling spare width, and five rows, the last
        // filling spare height, so the components stay at the top while the panel stretches.
        double[][] ownerLayoutSizes = {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.FILL}};

        setLayout(new TableLayout(ownerLayoutSizes));
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        add(ownerTitleLabel, "0, 0, 0, 0");
        add(ownerLabel, "0, 1, 1, 0");
        add(changeOwnerTitleLabel, "0, 2, 0, 0");
        add(changeOwnerTextField, "0, 3, 0, 0");
        // The button sits in column 1 of row 3, beside the text field in column 0.
        add(checkNamesButton, "1, 3, 0, 0");

    }


    public JTextField getOwnerTextField() {
        return this.changeOwnerTextField;
    }

    public JButton getCheckNameButton() {
        return this.checkNamesButton;
    }
}
