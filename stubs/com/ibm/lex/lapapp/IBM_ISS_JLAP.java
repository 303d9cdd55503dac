/*
 * Stand-in for the class of this name of the licence-acceptance library com.ibm.lex.lapapp (not
 * served by any registry): the licence-acceptance program. It shows the licence of the licence
 * directory in a modal dialog and returns the user's answer: 9 only when the user accepts, 3
 * when the user declines (and confirms), 0 when the dialog is closed without an answer. Only the
 * members the project calls.
 */
package com.ibm.lex.lapapp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.ibm.lex.lapapp.resource.LAPResources;

public class IBM_ISS_JLAP {

    private final LAP lap;
    private final JFrame parent;
    private final boolean exitOnClose;

    /**
     * @param args the options of the licence program (see LAP)
     * @param parent the window the dialog belongs to
     * @param exitOnClose true when this is the whole program: the JVM then exits with the answer
     */
    public IBM_ISS_JLAP(String[] args, JFrame parent, boolean exitOnClose) {
        this.lap = new LAP(args);
        this.parent = parent;
        this.exitOnClose = exitOnClose;
    }

    public LAP getLAP() {
        return lap;
    }

    /**
     * The licence in the language of the texts (LAPResources), a paragraph per line, as HTML.
     */
    public String getHtmlLicenseAgreement() {
        LicenseAcceptanceProcess process = lap.getLicenseAcceptanceProcess();
        StringBuilder html = new StringBuilder();
        for (String line : process.getLicenseAgreement(process.getLAPResources().getLocale())) {
            html.append("<p>").append(escape(line)).append("</p>");
        }
        return html.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Shows the licence dialog and waits for the answer.
     *
     * @return 9 if the user accepted the licence, 3 if the user declined it, 0 if the dialog was
     *         closed without an answer
     */
    public int setVisible() {
        final LicenseAcceptanceProcess process = lap.getLicenseAcceptanceProcess();
        final LAPResources texts = process.getLAPResources();
        texts.setLocale(process.getCurrentLocale());
        final JDialog dialog = new JDialog(parent, lap.getLAPTitle(), true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Font font = new Font(lap.getfontName(), Font.PLAIN, fontSize(texts));

        JPanel top = new JPanel(new BorderLayout());
        JTextArea heading = new JTextArea(texts.getText("heading"));
        heading.setEditable(false);
        heading.setLineWrap(true);
        heading.setWrapStyleWord(true);
        heading.setOpaque(false);
        heading.setFocusable(false);
        heading.setMargin(new Insets(15, 20, 15, 10));
        heading.setFont(font);
        top.add(heading, BorderLayout.CENTER);
        Image logo = texts.getImage("logo.gif");
        if (logo != null) {
            top.add(new JLabel(new ImageIcon(logo)), BorderLayout.EAST);
        }

        JTextArea agreement = new JTextArea(join(process.getLicenseAgreement(process.getCurrentLocale())));
        agreement.setEditable(false);
        agreement.setLineWrap(true);
        agreement.setWrapStyleWord(true);
        agreement.setFont(font);
        agreement.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(agreement);
        scroll.setPreferredSize(new Dimension(500, 260));

        JPanel buttons = new JPanel();
        if (process.hasNonIBMFile()) {
            JButton nonIbm = new JButton(texts.getText("non_ibm_key"));
            nonIbm.addActionListener(e -> {
                JReadmeDialog readme = new JReadmeDialog(parent, lap.getLAPTitle(), true);
                readme.setReadmeText(process.getNonIBMText());
                readme.setSize(720, 500);
                readme.setLocationRelativeTo(dialog);
                readme.setVisible(true);
            });
            buttons.add(nonIbm);
        }
        final JButton accept = new JButton(texts.getText("accept"));
        if (!lap.getnoPrint()) {
            JButton print = new JButton(texts.getText("print"));
            print.addActionListener(e -> new TextPrinter(process.getLicenseAgreementPrint(), dialog, process, texts, false,
                    accept, agreement.getFont(), dialog.getBackground(), dialog.getToolkit().getScreenSize(),
                    dialog.getBounds()).print());
            buttons.add(print);
        }
        accept.addActionListener(e -> {
            process.setStatus(LicenseAcceptanceProcess.ACCEPTED);
            dialog.dispose();
        });
        buttons.add(accept);
        JButton decline = new JButton(texts.getText("decline"));
        decline.addActionListener(e -> {
            Object[] options = { texts.getText("yes"), texts.getText("no") };
            String message = texts.getText("declinedMsgA") + "\n\n" + texts.getText("declinedMsgB");
            if (JOptionPane.showOptionDialog(dialog, message, texts.getText("title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, options, options[1]) == JOptionPane.YES_OPTION) {
                process.setStatus(LicenseAcceptanceProcess.DECLINED);
                dialog.dispose();
            }
        });
        buttons.add(decline);

        dialog.getContentPane().add(top, BorderLayout.NORTH);
        dialog.getContentPane().add(scroll, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

        int status = process.getStatus();
        if (exitOnClose) {
            System.exit(status);
        }
        return status;
    }

    private int fontSize(LAPResources texts) {
        try {
            if (lap.getfontSizeString() != null && Integer.parseInt(lap.getfontSizeString()) > 0) {
                return Integer.parseInt(lap.getfontSizeString());
            }
        } catch (NumberFormatException e) {
            // the size of the texts is used
        }
        return texts.getFontSize();
    }

    private static String join(String[] lines) {
        StringBuilder b = new StringBuilder();
        for (String line : lines) {
            b.append(line).append('\n');
        }
        return b.toString();
    }
}
