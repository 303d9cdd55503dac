/*
 * Stand-in for the class of this name of the licence-acceptance library com.ibm.lex.lapapp (not
 * served by any registry): a dialog showing a text to read. Only the members the project calls.
 */
package com.ibm.lex.lapapp;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JReadmeDialog extends JDialog {

    private final JTextArea text = new JTextArea();

    public JReadmeDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Shows the given lines.
     */
    public void setReadmeText(String[] lines) {
        StringBuilder b = new StringBuilder();
        for (String line : lines) {
            b.append(line).append('\n');
        }
        text.setText(b.toString());
        text.setCaretPosition(0);
    }
}
