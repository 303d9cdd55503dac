/*
 * Prompts for a policy name in a modal OK/Cancel/Help dialog and reports duplicate names.
 * getNewPolicyName prefills the field from the given policy. Its input verifier rejects blank
 * names and names the session reports as not unique for the policy's repository and document type,
 * calling showDuplicatePolicyError for the latter. The class is abstract and holds only static
 * methods.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.util.MaxLengthDocument;

/**
 * Utility methods for the policy pages.
 *
 *
 */
public abstract class PolicyUtils {
    /**
     * Returns the entered name, or null when the dialog is cancelled or the field is empty; the
     * verifier keeps OK from succeeding on a blank or duplicate name.
     */
    public static String getNewPolicyName(final SitePolicySession session,
            final Policy policy, String titleKey, String labelText, final TabContext context,
            Action helpAction) {

        final JTextField nameInput = new JTextField();
        nameInput.setColumns(20);
        // The document is installed before setText so the prefilled name goes into it; replacing
        // the document afterwards would drop the text.
        nameInput.setDocument(new MaxLengthDocument(100));
        nameInput.setText(policy.getName());

        // Columns are margin, label, gap, stretching field, margin; rows alternate 10-pixel gaps
        // with the intro label, the name row and the help text, which fills the rest. A constraint
        // such as "1 1 3 1" spans columns 1 through 3 of row 1.
        double[][] tableLayout = { { 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10 },
                { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 10 } };
        JPanel panel = new JPanel(new TableLayout(tableLayout));
        panel.add(new JLabel(labelText), "1 1 3 1");
        panel.add(new JLabel(I18n.getInstance().getI18n("iss.document.policyName.label")), "1 3");
        panel.add(nameInput, "3 3");
        panel.add(new JLabel(I18n.getInstance()
                .getI18n("iss.document.policyName.helpText")), "1 5 3 5");

        InputVerifier inputVerifier = new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                String text = nameInput.getText();
                // A name made only of spaces counts as blank.
                if ((text == null) || (text.trim().length() == 0)) {
                    JOptionPaneMultiLine.showMessageDialog(input,
                            I18n.getInstance().getI18n("iss.document.policy.blankName.message"),
                            I18n.getInstance().getI18n("iss.document.policy.nameError.title"),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Uniqueness is scoped to the original policy's repository and document type
                // memento.
                if (!session.isNameUnique(policy.getPolicyRepository(), text, policy
                        .getDocumentTypeMemento())) {
                    showDuplicatePolicyError(input, policy.getDocumentType(), text);
                    return false;
                }
                return true;
            }
        };

        StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), panel,
                inputVerifier, helpAction);
        dialog.setTitle(I18n.getInstance().getI18n(titleKey));

        int result = dialog.showDialog();
        // 1 means the dialog was confirmed
        if ((result == 1) && (nameInput.getText().length() != 0)) {
            return nameInput.getText();
        }
        return null;
    }

    /**
     * Puts up a standard "this document type already has a policy, give the new one a different
     * name" dialog box.
     */
    public static void showDuplicatePolicyError(Component parent, DocumentType docType, String name) {
        // The message is formatted with the document type's label and the rejected name.
        JOptionPaneMultiLine.showMessageDialog(parent, I18n.getInstance().getI18n(
                "iss.document.duplicate.name.message", docType.getDocumentLabel(), name),
                I18n.getInstance().getI18n("iss.document.duplicate.name.title"), JOptionPane.ERROR_MESSAGE);
    }
}
