/*
 * Asks for the name of a derived or saved-as repository item and writes it into the item. A
 * verifier on the OK/Cancel dialog rejects blank names, names with special characters and names
 * ending in a standard file extension, with one error dialog per rejection. After OK the item is
 * marked not canned, renamed and checked for uniqueness; the loop repeats until the name is
 * unique. Cancel aborts at once unless the command serves Save As, where the user must confirm
 * before the abort and otherwise sees the dialog again.
 */
package net.talvomex.rssp.console.repository;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Map;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.util.MaxLengthDocument;
import net.talvomex.util.StringUtil;

/**
 * Input command for: - Save As..
 * <p>
 * Prompts the user for a name. If canceled and it's from a Save As Action,
 * prompt if sure.
 * <p>
 * Make sure name has no invalid characters and no file extension. If no name
 * entered, show message to enter one.
 */
public class DeriveRepositoryItemPromptCommand extends CommandTemplate {

    /**
     * Supplies the title used in both the dialog label and the window title.
     */
    private RepositoryItemStrategy strategy;

    /**
     * Changed in place: canned flag and display name are set on every confirmed attempt.
     */
    private RepositoryItem item;

    private Component owner;

    /**
     * Passed to the uniqueness check to compare the name against the repository.
     */
    private RepositoryController controller;

    /**
     * Decides whether Cancel aborts immediately or first asks for confirmation.
     */
    private boolean usedForSaveAs;

    /**
     * @param anOwner
     *            dialog owner
     * @param anItem
     *            RepositoryItem to be saved as.
     */
    public DeriveRepositoryItemPromptCommand(RepositoryItemStrategy aStrategy, RepositoryItem anItem, Component anOwner,
            RepositoryController aController, boolean isUsedForSaveAs) {
        this.strategy = aStrategy;
        this.item = anItem;
        this.owner = anOwner;
        this.controller = aController;
        this.usedForSaveAs = isUsedForSaveAs;
    }

    /**
     * Dialogs are shown here, so the command asks to run on the AWT thread.
     */
    protected boolean requiresAwtThread() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public void execute(Map session) throws Exception {
        String newName = item.getDisplayName();

        // Created once outside the loop, so after a rejected name the dialog reopens with the text
        // the user last typed; it starts with the item's current name.
        JTextField field = new JTextField(new MaxLengthDocument(140), newName, 30);
        // Leaves only by return on a unique name or by CommandAbortedException.
        while (true) {
            int selectedOption = displayNameEntryDialog(field);
            // 1: the dialog was confirmed with OK
            if (selectedOption == 1) {
                newName = field.getText();

                // Both values are set before the check, so a non-unique attempt still leaves them
                // on the item until a later attempt overwrites them.
                item.setCanned(false);
                item.setDisplayName(newName);
                // A false result loops back to the dialog.
                if (RepositoryItemCommandHelper.checkUniquenessAndShowError(owner, item, controller)) {
                    return;
                }
            } else if (!usedForSaveAs) {
                throw new CommandAbortedException();
            } else {
                int cancelConfirmation = JOptionPaneMultiLine.showConfirmDialog(owner, I18n.getInstance().getI18n(
                        "PushRepositoryItemPromptCommand.confirmCancel.message"), I18n.getInstance().getI18n(
                        "PushRepositoryItemPromptCommand.confirmCancel.title"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Any answer other than Yes falls through and the loop shows the name dialog
                // again.
                if (cancelConfirmation == JOptionPane.YES_OPTION) {
                    throw new CommandAbortedException();
                }
            }
        }

    }

    private int displayNameEntryDialog(JTextField field) {
        JPanel panel = new JPanel();
        // Columns are a 10 pixel margin, a filling column and a 10 pixel margin; rows are a 10
        // pixel margin, the label, a 5 pixel gap, the field and a 10 pixel margin, so "1,1" and
        // "1,3" put label and field in the middle column.
        double[][] sizes = { { 10, TableLayout.FILL, 10 }, { 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10 } };
        panel.setLayout(new TableLayout(sizes));

        panel.add(new JLabel(I18n.getInstance().getI18n("DeriveDialog.message", new Object[] {strategy.getTitle()})), "1,1");
        panel.add(field, "1,3");

        // The verifier from getInputVerifier gates the text before OK can be accepted.
        StandardDialog dialog = StandardDialog.createOkCancel(owner, panel, getInputVerifier(field));
        dialog.setTitle(I18n.getInstance().getI18n("DeriveDialog.title", new Object[]{strategy.getTitle()}));
        // execute treats a return value of 1 as OK.
        return dialog.showDialog();
    }

    private InputVerifier getInputVerifier(final JTextField field) {
        return new InputVerifier() {
            public boolean verify(JComponent input) {
                // Trimmed first, so a name of only spaces counts as blank.
                String newName = field.getText().trim();
                if (newName.length() == 0) {
                    showBlankNameErrorDialog();
                    return false;
                } else if (StringUtil.containsSpecialCharacter(newName)) {
                    showInvalidNameErrorDialog();
                    return false;
                } else {
                    // A non-null result means the name ends in a standard extension, which is then
                    // named in the error.
                    String fileExtension = RepositoryItem.getStandardExtension(newName);
                    if (fileExtension != null) {
                        showNoFileExtensionAllowedDialog(fileExtension);
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        };
    }
    
    private void showNoFileExtensionAllowedDialog(String fileExtension) {
    	String nfea = I18n.getInstance().getI18n("DeriveRepositoryItemPromptCommand.NoFileExtensionAllowed.Message");
    	Object[] messageArguments = new Object[] { fileExtension };
    	// The extension becomes argument 0 of the localized pattern.
    	String message = MessageFormat.format(nfea, messageArguments);
        JOptionPaneMultiLine.showMessageDialog(owner, message, I18n.getInstance()
                .getI18n("DeriveRepositoryItemPromptCommand.NoFileExtensionAllowed.Title"), JOptionPane.ERROR_MESSAGE);
    }

    private void showBlankNameErrorDialog() {
        JOptionPaneMultiLine.showMessageDialog(owner, I18n.getInstance().getI18n("DeriveBlankNameDialog.message"),
                I18n.getInstance().getI18n("DeriveBlankNameDialog.title"), JOptionPane.ERROR_MESSAGE);
    }

    private void showInvalidNameErrorDialog() {
        JOptionPaneMultiLine.showMessageDialog(owner, I18n.getInstance().getI18n("InvalidNameDialog.message"), I18n
                .getInstance().getI18n("InvalidNameDialog.title"), JOptionPane.ERROR_MESSAGE);
    }

}
