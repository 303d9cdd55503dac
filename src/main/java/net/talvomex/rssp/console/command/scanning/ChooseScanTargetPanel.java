package net.talvomex.rssp.console.command.scanning;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * The targets of a scan: host addresses and ranges, typed in or read from a host file, one or
 * more to a line.
 */
public class ChooseScanTargetPanel extends JPanel {

    private TabContext context;
    private String hostFileDirKey;
    private JTextArea targets;

    /**
     * @param hostFileDirKey the configuration key of the directory host files are read from.
     * @param ipsToScan the comma separated targets to start with; may be null.
     */
    public ChooseScanTargetPanel(TabContext context, String hostFileDirKey, String ipsToScan) {
        this.context = context;
        this.hostFileDirKey = hostFileDirKey;
        targets = new JTextArea(10, 40);
        if (ipsToScan != null) {
            targets.setText(ipsToScan.replace(',', '\n'));
        }
        JButton importButton = new JButton(new AbstractAction(
                I18n.getInstance().getI18n("ChooseScanTargetPanel.importHostFile")) {
            public void actionPerformed(ActionEvent e) {
                importHostFile();
            }
        });

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED } }));
        add(new JLabel(I18n.getInstance().getI18n("ChooseScanTargetPanel.targets")), "0 0");
        add(new JScrollPane(targets), "0 2");
        add(importButton, "0 4 l c");
    }

    private void importHostFile() {
        JFileChooser chooser = new JFileChooser(new File(context.getConsoleDirectory(),
                context.getConfig(hostFileDirKey, "")));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(chooser.getSelectedFile()));
                try {
                    StringBuilder text = new StringBuilder(targets.getText().trim());
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        if (line.trim().length() > 0) {
                            if (text.length() > 0) {
                                text.append('\n');
                            }
                            text.append(line.trim());
                        }
                    }
                    targets.setText(text.toString());
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                context.showError(e);
            }
        }
    }

    /**
     * @return the targets, comma separated.
     */
    public String getIpsToScan() {
        StringBuilder ips = new StringBuilder();
        StringTokenizer tokenizer = new StringTokenizer(targets.getText(), ",; \t\r\n");
        while (tokenizer.hasMoreTokens()) {
            if (ips.length() > 0) {
                ips.append(',');
            }
            ips.append(tokenizer.nextToken());
        }
        return ips.toString();
    }
}
