/*
 * Presents a titled, labelled text field for typing a directory path and keeps the current text in
 * a field that getDirectory returns. The panel listens to the field's own document, so each
 * insert, removal or attribute change copies the whole text into that field. It then fires a
 * property change named "ChooseDirectoryPanel.Parameters" with null old and new values. Listeners
 * watching that name must re-read getDirectory after each edit.
 */
package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * A panel that allows entering a target directory.
 *
 */
public class ChooseDirectoryPanel extends JPanel implements DocumentListener {

    protected JTextField textField;

    /**
     * Starts as the initial directory and is updated on every document event.
     */
    protected String directory;


    public ChooseDirectoryPanel(String targetDirectory, String borderText, String labelText) {

        super();


        Border titled = BorderFactory.createTitledBorder(borderText);

        // The outer 10-pixel empty border holds the titled border away from the panel's edges.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), titled));


        // LABEL
        JLabel label = new JLabel(labelText);

        textField = new JTextField(targetDirectory, 20);
        textField.setEditable(true);
        // Seeded here because document events come only from later edits; without it getDirectory
        // would return null until the user typed.
        directory = targetDirectory;

        textField.getDocument().addDocumentListener(this);

        // Columns are a 5-pixel gap, the label, a 5-pixel gap and the field; rows are a gap, the
        // one used row and a gap, so the used cells are 1,1 and 3,1.
        double[][] sizes =
                {
                        {5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},  // Cols
                        {5.0, TableLayout.PREFERRED, 5.0}                          // Rows
                };

        TableLayout layout = new TableLayout(sizes);

        setLayout(layout);


        // LABEL
        add(label, "1,1");

        // FIELD
        add(textField, "3,1");

    }

    private void addInputVerifier() {

        setInputVerifier(new InputVerifier() {
            @Override
			public boolean verify(JComponent input) {

                if (textField.getText().length() > 0) {
                    return true;
                }

                String message = I18n.getInstance().getI18n("ChooseDirectoryPanel.error.missingDirectory");

                String title = I18nCommon.ERROR.getString();
                JOptionPaneMultiLine.showMessageDialog(ChooseDirectoryPanel.this,
                                                       message,
                                                       title,
                                                       JOptionPane.ERROR_MESSAGE);

                return false;
            }
        });
    }

    /**
     * Walks up the parent chain to the nearest enclosing JDialog; returns null when there is none,
     * for example before the panel is added to a dialog.
     */
    protected JDialog getParentDialog() {
        Container container = getParent();

        while (container != null && !(container instanceof JDialog)) {
            container = container.getParent();
        }

        return (JDialog) container;
    }


    protected void dirChanged(DocumentEvent e) {

        try {
            Document doc = e.getDocument();
            int iLen = doc.getLength();
            // Reads from offset 0 to the full length, so the field always holds the complete path
            // and not just the changed span.
            directory = doc.getText(0, iLen);
        } catch (BadLocationException exc) {
            // Falls back to an empty string if the document rejects the range.
            directory = "";
        }

        // Both values are null, which Swing still delivers, so every edit produces a notice and
        // listeners must call getDirectory for the text.
        firePropertyChange("ChooseDirectoryPanel.Parameters", null, null);
    }

    public void insertUpdate(DocumentEvent e) {
        dirChanged(e);
    }


    public void removeUpdate(DocumentEvent e) {
        dirChanged(e);
    }

    /**
     * Attribute-only changes also re-read the text and fire the notice.
     */
    public void changedUpdate(DocumentEvent e) {
        dirChanged(e);
    }

    public String getDirectory() {
        return directory;
    }
}
