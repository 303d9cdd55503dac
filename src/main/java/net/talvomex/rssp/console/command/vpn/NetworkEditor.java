/*
 * Swing panel for editing a list of VPN networks as free text, with an optional editable agent
 * address above it. The text area is split on commas and whitespace. getNetworks turns the
 * non-empty pieces into VPNNetwork objects, and setNetworks writes networks back one per line.
 * showEditor wraps the panel in an OK/Cancel dialog that runs inputVerifier, so a confirmed result
 * has passed the agent and network format checks.
 */
package net.talvomex.rssp.console.command.vpn;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;

public class NetworkEditor extends JPanel {
    /**
     * Created only when the constructor receives a non-null agent address; getAgent reads this
     * field, so it relies on that form of the editor.
     */
    private JTextField agentField;
    private JTextArea networkText;
    private InputVerifier inputVerifier;

    public NetworkEditor() {
        this((VPNNetwork)null);
    }

    /**
     * A non-null address selects a layout with an agent row, a label and the scrolling text area;
     * null gives a two-row layout with no agent field.
     */
    public NetworkEditor(VPNNetwork agentAddress) {
        setBorder(BorderFactory.createEmptyBorder(5,5,10,5));

        networkText = new JTextArea(20,60);
        if (agentAddress != null) {
            agentField = new JTextField(agentAddress.toString());
            JLabel agentLabel = new JLabel(I18n.getInstance().getI18n("NetworkEditor.agent.label"));

            TableLayout layout = new TableLayout(new double[][]{{TableLayout.PREFERRED,5,TableLayout.FILL},{TableLayout.PREFERRED,15,TableLayout.PREFERRED,5,TableLayout.PREFERRED}});
            setLayout(layout);
            add(agentLabel,"0 0");
            add(agentField,"2 0");
            add(new JLabel(I18n.getInstance().getI18n("NetworkEditor.label")),"0 2 2 2");
            add(new JScrollPane(networkText),"0 4 2 4");
        }
        else {
            TableLayout layout = new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.PREFERRED,5,TableLayout.PREFERRED}});
            setLayout(layout);
            add(new JLabel(I18n.getInstance().getI18n("NetworkEditor.label")),"0 0");
            add(new JScrollPane(networkText),"0 2");
        }

        // Shows an error dialog and rejects the input when the agent field exists and its text is
        // not a single IP, or when any non-empty token fails VPNNetwork.isValid; the first failure
        // ends the check.
        inputVerifier = new InputVerifier() {
            public boolean verify(JComponent input) {
                if (agentField != null) {
                    VPNNetwork agent = getAgent();
                    if (!agent.isSingleIP()) {
                        JOptionPaneMultiLine.showMessageDialog(
                                NetworkEditor.this, 
                                I18n.getInstance().getI18n("Network.agentFormatError",new Object[]{agent.getNetwork()}),
                                I18n.getInstance().getI18n("NetworkEditor.formatError.title"),
                                JOptionPane.ERROR_MESSAGE
                        );
                        return false;
                    }
                }
                String[] networks = parseNetworks();
                for (String network : networks) {
                    if (network.length() > 0) {
                        VPNNetwork vpnNetwork = new VPNNetwork(network);
                        if (!vpnNetwork.isValid()) {
                            JOptionPaneMultiLine.showMessageDialog(
                                NetworkEditor.this, 
                                I18n.getInstance().getI18n("NetworkEditor.formatError",new Object[]{vpnNetwork}),
                                I18n.getInstance().getI18n("NetworkEditor.formatError.title"),
                                JOptionPane.ERROR_MESSAGE
                            );
                            return false;
                        }
                    }
                }
                return true;
            }
        };
    }

    /**
     * The agent field appears only when the member's agent is non-null; the text area is then
     * filled with the member's networks.
     */
    public NetworkEditor(MeshMember member) {
        this(member.getAgent());
        setNetworks(member.getNetworks());
    }

    public VPNNetwork getAgent() {
        return new VPNNetwork(agentField.getText());
    }

    public List<VPNNetwork> getNetworks() {
        List<VPNNetwork> networks = new ArrayList<VPNNetwork>();
        for (String network : parseNetworks()) {
            if (network.length() > 0) {
                networks.add(new VPNNetwork(network));
            }
        }
        return networks;
    }

    public void setNetworks(List<VPNNetwork> networks) {
        StringBuilder builder = new StringBuilder();
        for (VPNNetwork network : networks) {
            builder.append(network);
            builder.append("\n");
        }
        networkText.setText(builder.toString());
    }

    private String[] parseNetworks() {
        // Every single comma, newline or whitespace character separates tokens; split drops
        // trailing empty strings, so the newline after the last network adds none.
        return networkText.getText().split("[,\n\\s]");
    }

    /**
     * Returns the parsed networks on OK and null on cancel; an edited agent is not in the result
     * and must be read with getAgent.
     */
    public List<VPNNetwork> showEditor(Component parent, String title) {
        StandardDialog dialog = StandardDialog.createOkCancel(parent,this,inputVerifier);
        dialog.setTitle(title);
        // 1 means the dialog was confirmed with OK
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            return getNetworks();
        }
        return null;
    }
}
