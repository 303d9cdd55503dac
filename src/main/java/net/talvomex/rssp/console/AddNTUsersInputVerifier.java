/*
 * Keeps focus on an AddNTUserPanel while its trimmed search text is empty, showing an error box
 * instead; verify casts its input, so it works only on that panel.
 */
package net.talvomex.rssp.console;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;

public class AddNTUsersInputVerifier extends InputVerifier {

    public boolean verify(JComponent input) {
        AddNTUserPanel panel = (AddNTUserPanel)input;
        // getSearchFieldText trims the field in place, so whitespace-only input counts as empty.
        if(panel.getSearchFieldText() == null || panel.getSearchFieldText().length() == 0){
            JOptionPaneMultiLine.showMessageDialog(panel,
                    I18n.getInstance().getI18n("AddNTUserPanel.invalidName"),
                    I18n.getInstance().getI18n("AddNTUserPanel.invalidTitle"),
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        }
        return true;
     }
}
