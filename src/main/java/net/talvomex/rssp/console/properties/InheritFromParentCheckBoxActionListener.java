/*
 * Asks the user how to handle existing permissions when the inherit-from-parent check box is
 * cleared, and records the answer. actionPerformed stacks four localized messages from
 * getInstructionalTextArea into nested BorderLayout panels beside an icon. It wires copy, remove
 * and cancel actions, each of which stores its choice in dialogResponse and hides the window, then
 * shows the dialog. Callers read the stored choice through getDialogResponse. Ticking the box
 * opens nothing, so the previous answer stays in place.
 */
package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Action listener to handle inheriting permissions from parent.
 */
class InheritFromParentCheckBoxActionListener implements ActionListener
{
    /**
     * The selected option from the dialog.
     */
    private GroupPrincipalsAndPermissionsPanel.DialogResponseEnum dialogResponse;
    /**
     * The check box that the cancel action ticks again. It is kept separately from the event
     * source so the anonymous cancel action can reach it.
     */
    private JCheckBox inheritFromParentCheckBox;
    private GroupPrincipalsAndPermissionsPanel groupPrincipalsAndPermissionsPanel;
    /**
     * Owner window passed to StandardDialog.createStandardDialog, so the confirmation opens as its
     * child.
     */
    private StandardDialog dialog;

    /**
     * Constructor.
     */
    public InheritFromParentCheckBoxActionListener(GroupPrincipalsAndPermissionsPanel groupPrincipalsAndPermissionsPanel, StandardDialog dialog, JCheckBox inheritFromParentCheckBox) {
        this.groupPrincipalsAndPermissionsPanel = groupPrincipalsAndPermissionsPanel;
        this.dialog = dialog;
        this.inheritFromParentCheckBox = inheritFromParentCheckBox;
    }

    /**
     * Builds one read-only message area from an I18n resource key, with a light gray background so
     * it reads as text rather than an input.
     */
    private JTextArea getInstructionalTextArea(String i18nResourceName) {
        JTextArea textArea = new JTextArea(I18n.getInstance().getI18n(i18nResourceName));
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setBackground(Color.lightGray);
        return textArea;
    }

    /**
     * Determines if a dialog should be displayed to determine how to handle
     * any existing permissions and then handles any dialog option selected.
     */
    public void actionPerformed(ActionEvent e) {
        JCheckBox checkBox = (JCheckBox) e.getSource();
        // Only clearing the box needs confirmation, because dropping inheritance affects existing
        // permissions. Re-ticking it falls straight through.
        if (!checkBox.isSelected()) {
            // don't inherit

            JTextArea headingTextArea = new JTextArea();
            headingTextArea.setWrapStyleWord(true);
            headingTextArea.setEditable(false);

            JPanel innerInstructionsPanel = new JPanel(new BorderLayout());
            // Messages 1 to 3 fill north, center and south of the inner panel. Message 4 sits
            // above them in the outer panel as the lead-in.
            innerInstructionsPanel.add(getInstructionalTextArea("GroupPrincipalsAndPermissionsPanel.removeInherit.msg1"), BorderLayout.NORTH);
            innerInstructionsPanel.add(getInstructionalTextArea("GroupPrincipalsAndPermissionsPanel.removeInherit.msg2"), BorderLayout.CENTER);
            innerInstructionsPanel.add(getInstructionalTextArea("GroupPrincipalsAndPermissionsPanel.removeInherit.msg3"), BorderLayout.SOUTH);

            JPanel instructionsPanel = new JPanel(new BorderLayout(5, 5));
            instructionsPanel.add(getInstructionalTextArea("GroupPrincipalsAndPermissionsPanel.removeInherit.msg4"), BorderLayout.NORTH);
            instructionsPanel.add(innerInstructionsPanel, BorderLayout.CENTER);

            JPanel dialogPanel = new JPanel(new BorderLayout(5, 5));
            dialogPanel.add(new JLabel(ImageManager.getInstance().getLargeIcon(ImageManager.VULN_STATUS_UNKNOWN_IMPACT_OUTLINE)), BorderLayout.WEST);
            dialogPanel.add(instructionsPanel, BorderLayout.CENTER);

            Action copyAction = new AbstractAction(I18nCommon.COPY.getString()) {
                public void actionPerformed(ActionEvent e) {
                    // Each action stores its choice before hiding the ancestor five parent levels
                    // above the pressed button. A reader of getDialogResponse therefore sees the
                    // new value.
                    dialogResponse = GroupPrincipalsAndPermissionsPanel.DialogResponseEnum.COPY;
                    ((JButton) e.getSource()).getParent().getParent().getParent().getParent().getParent().setVisible(false);
                }
            };

            Action removeAction = new AbstractAction(I18nCommon.REMOVE.getString()) {
                public void actionPerformed(ActionEvent e) {
                    dialogResponse = GroupPrincipalsAndPermissionsPanel.DialogResponseEnum.REMOVE;
                    ((JButton) e.getSource()).getParent().getParent().getParent().getParent().getParent().setVisible(false);
                }
            };

            Action cancelAction = new AbstractAction(I18nCommon.CANCEL.getString()) {
                public void actionPerformed(ActionEvent e) {
                    // Cancel means inheritance stays on, so the check box is ticked again to match
                    // the state the user backed out of.
                    dialogResponse = GroupPrincipalsAndPermissionsPanel.DialogResponseEnum.CANCEL;
                    // we don't want to not inherit; make sure the check box is
                    // checked
                    inheritFromParentCheckBox.setSelected(true);
                    ((JButton) e.getSource()).getParent().getParent().getParent().getParent().getParent().setVisible(false);
                }
            };

            StandardDialog standardDialog = StandardDialog.createStandardDialog(dialog, dialogPanel);
            // Escape runs the same cancelAction, so closing by key also records CANCEL and
            // restores the tick.
            standardDialog.addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel", cancelAction);
            standardDialog.setTitle(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.removeInherit.title"));

            // Copy and remove are grouped as the two ways to proceed on the left. Cancel stands
            // alone on the right.
            ArrayList leftButtons = new ArrayList();
            leftButtons.add(copyAction);
            leftButtons.add(removeAction);

            ArrayList rightButtons = new ArrayList();
            rightButtons.add(cancelAction);
            standardDialog.setButtons(leftButtons, rightButtons);

            standardDialog.showDialog();
        }
    }

    /**
     * The user selected option from the dialog.
     * @return the selected dialog option
     */
    public GroupPrincipalsAndPermissionsPanel.DialogResponseEnum getDialogResponse() {
        // Null until one of the three actions has run at least once.
        return dialogResponse;
    }
}
