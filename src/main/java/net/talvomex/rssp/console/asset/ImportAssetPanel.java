/*
 * Panel where the user enters or loads a host list to import and chooses whether DNS and NetBIOS
 * names should be resolved. Text can be typed, or loaded from a chosen .xml, .csv or .hst file. A
 * loaded file is read as UTF-8 through an asynchronous call and then replaces the text area's
 * contents. The panel's input verifier parses the current text with HostTextUtil and stores the
 * result in ipComponent. getIpComponents returns that stored value, so it reflects the last
 * successful verification and is null before any.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.HostTextUtil;
import net.talvomex.rssp.utils.SimpleFocusTraversalTool;
import net.talvomex.util.ExtensionFileFilter;
import net.talvomex.util.IpComponent;
import net.talvomex.util.StringBufferReader;

public class ImportAssetPanel extends JPanel {
    /**
     * The single source of import text, whether typed or filled from a file.
     */
    private JTextArea textArea;

    private JCheckBox resolveMachineDnsNames;

    private JCheckBox resolveMachineNetBiosNames;

    private ExtensionFileFilter assetFileFilter;

    private ExtensionFileFilter hostFileFilter;

    private TabContext context;

    /**
     * Written only by a successful verify; a failed parse leaves the previous value in place.
     */
    private IpComponent ipComponent;

    /**
     * The verifier is attached to the panel itself, so parsing happens whenever the panel's input
     * verifier is consulted, not on each edit.
     */
    public ImportAssetPanel(TabContext context) {
        this.context = context;
        initUI();
        setVerifier();
    }

    private void setVerifier() {
        // Any exception from reading or parsing is shown, with its own message, in an error dialog
        // over the input component, and verify returns false. A successful parse overwrites
        // ipComponent and returns true.
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                boolean isValid;
                try {
                    HostTextUtil util = new HostTextUtil(
                            new StringBufferReader(getImportText()));
                    ipComponent = util.getIpComponents();
                    isValid = true;
                } catch (Exception e) {
                    String message = e.getMessage();
                    String title = I18nCommon.ERROR.getString();
                    JOptionPaneMultiLine.showMessageDialog(input, message,
                            title, JOptionPane.ERROR_MESSAGE);
                    isValid = false;
                }
                return isValid;
            }
        });
    }

    private void initUI() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Two file filters: xml for asset files, and csv plus hst for host files.
        assetFileFilter = new ExtensionFileFilter("xml", I18n.getInstance()
                .getI18n("NewAssetAction.AssetFileDescription"));
        hostFileFilter = new ExtensionFileFilter("csv", I18n.getInstance()
                .getI18n("NewAssetAction.HostFileDescription"));
        hostFileFilter.addExtension("hst");

        textArea = new JTextArea(20, 80);
        textArea.setLineWrap(false);

        SimpleFocusTraversalTool.remapTabKeys(textArea,
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        SimpleFocusTraversalTool.remapTabKeys(textArea,
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

        resolveMachineDnsNames = new JCheckBox(I18n.getInstance().getI18n(
                "NewAssetAction.ImportAssets.ResolveDNS"));
        resolveMachineDnsNames
                .setToolTipText(I18n
                        .getInstance()
                        .getI18n(
                                "NewAssetAction.ImportAssets.ResolveDNS.description"));

        resolveMachineNetBiosNames = new JCheckBox(I18n.getInstance().getI18n(
                "NewAssetAction.ImportAssets.ResolveNetbios"));
        resolveMachineNetBiosNames
                .setToolTipText(I18n
                        .getInstance()
                        .getI18n(
                                "NewAssetAction.ImportAssets.ResolveNetbios.description"));

        JButton browseButton = new JButton(new AbstractAction(I18n
                .getInstance().getI18n("NewAssetAction.ImportAssets.BrowseFile")) {

            public void actionPerformed(ActionEvent e) {
                openFileDialog();
            }
        });
        browseButton
                .setToolTipText(I18n.getInstance().getI18n(
                        "NewAssetAction.ImportAssets.BrowseFile.description"));

        // Columns are preferred, fill, a 10-pixel gap and preferred; rows are fill, a 5-pixel gap
        // and preferred. The text area spans columns 0 to 3 of row 0. The check boxes sit in
        // columns 0 and 1 of row 2, and the browse button sits in column 3, left-aligned and
        // vertically centred.
        double[][] sizes = { { TableLayout.PREFERRED, TableLayout.FILL, 10,
                TableLayout.PREFERRED }, { TableLayout.FILL, 5,
                TableLayout.PREFERRED } };

        setLayout(new TableLayout(sizes));
        add(new JScrollPane(textArea), "0 0 3 0");
        add(resolveMachineDnsNames, "0 2");
        add(resolveMachineNetBiosNames, "1 2");
        add(browseButton, "3 2 l c");
    }

    /**
     * The xml filter is preselected. Cancelling the chooser does nothing. On approval the file is
     * read asynchronously, and updateUI replaces rather than appends to the text.
     */
    private void openFileDialog() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(I18n.getInstance().getI18n(
                "NewAssetAction.ImportAssets"));
        chooser.addChoosableFileFilter(hostFileFilter);
        chooser.addChoosableFileFilter(assetFileFilter);
        chooser.setFileFilter(assetFileFilter);
        int option = chooser.showOpenDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            final File assetImportFile = chooser.getSelectedFile();

            context.executeAsynchronous(new AsynchronousCall() {
                public Object execute() throws Exception {
                    return readFile(assetImportFile);
                }

                public void updateUI(Object result) {
                    StringBuffer buffer = (StringBuffer) result;
                    textArea.setText(buffer.toString());
                }

                public void onException(Throwable e) {
                    // A missing file gets a message that names the chosen file; any other failure
                    // goes to the context's error display with this panel as parent.
                    if (e instanceof FileNotFoundException) {
                        // Opening the selected file failed because
                        // the file does not exist.
                        JOptionPaneMultiLine
                                .showMessageDialog(
                                        ImportAssetPanel.this,
                                        I18n
                                                .getInstance()
                                                .getI18n(
                                                        "iss.asset.panel.fileNotFound",
                                                        new Object[] { assetImportFile }),
                                        I18nCommon.ERROR.getString(),
                                        JOptionPane.ERROR_MESSAGE);
                    } else {
                        context
                                .showError(ImportAssetPanel.this, e
                                        .getMessage(), I18nCommon.ERROR
                                        .getString(), e);
                    }
                }
            });
        }
    }

    /**
     * Decodes the file as UTF-8 one character at a time. The loop continues only while read()
     * returns a positive value, so it stops at end of stream (-1) and also at the first U+0000
     * character, dropping anything after it. The stream is closed in finally, even when decoding
     * throws.
     */
    private StringBuffer readFile(File importFile) throws IOException {
        StringBuffer buffer = new StringBuffer();

        Reader stream = new InputStreamReader(new BufferedInputStream(
                new FileInputStream(importFile)), "UTF-8");
        try {
            int data = -1;
            while ((data = stream.read()) > 0) {
                buffer.append((char) data);
            }
        } finally {
            stream.close();
        }
        return buffer;
    }

    /**
     * Each call returns a new StringBuffer holding the current text, so changing it does not
     * affect the text area.
     */
    public StringBuffer getImportText() {
        return new StringBuffer(textArea.getText());
    }

    public boolean isResolveMachineDnsNames() {
        return resolveMachineDnsNames.isSelected();
    }

    public boolean isResolveMachineNetBiosNames() {
        return resolveMachineNetBiosNames.isSelected();
    }

    /**
     * Result of the last successful verify; null until one has succeeded.
     */
    public IpComponent getIpComponents() {
        return ipComponent;
    }
}
