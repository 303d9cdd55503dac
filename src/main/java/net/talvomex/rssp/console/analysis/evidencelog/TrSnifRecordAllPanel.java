package net.talvomex.rssp.console.analysis.evidencelog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.utils.evidencelog.HexRenderer;
import net.talvomex.rssp.utils.evidencelog.TrSnifFile;
import net.talvomex.rssp.utils.evidencelog.TrSnifRecord;

/**
 * Shows every record of a captured packet trace (TrSnif evidence data) at once: each record's
 * time header followed by a hex and character dump of its frame data.
 */
public class TrSnifRecordAllPanel extends JPanel {

    public TrSnifRecordAllPanel(TabContext context, String attributeName, byte[] bytes) {
        super(new BorderLayout());
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, textArea.getFont().getSize()));
        try {
            textArea.setText(getDump(new TrSnifFile(bytes)));
        } catch (Exception e) {
            context.showError(e);
        }
        textArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(BorderFactory.createTitledBorder(attributeName));
        add(scrollPane, BorderLayout.CENTER);
    }

    private String getDump(TrSnifFile file) {
        StringBuffer buffer = new StringBuffer();
        String newLine = System.getProperty("line.separator");
        for (Iterator iterator = file.getRecords().iterator(); iterator.hasNext();) {
            TrSnifRecord record = (TrSnifRecord) iterator.next();
            buffer.append(record.getHeader()).append(newLine);
            buffer.append(HexRenderer.toHexChar(record.getDataBytes(), TrSnifRecord.LENGTH_FORMATTED_LINE));
            buffer.append(newLine);
        }
        return buffer.toString();
    }
}
