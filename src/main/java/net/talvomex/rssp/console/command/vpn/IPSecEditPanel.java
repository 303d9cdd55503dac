/*
 * Builds a Swing form of five combo boxes for the IPSec settings of an IPSecNode; setIPSecNode
 * loads a node into it and saveIPSecNode writes the selections back. Each combo takes its choices
 * from the matching static list on IPSecNode. Each combo's cells are drawn by an
 * ExternalizedListCellRenderer given the panel's i18n properties and a key prefix. Item listeners
 * chain the combos: the security protocol combo drives the ESP algorithm combo, which drives the
 * AES key length combo. The form keeps no node of its own, so a caller loads one node, lets the
 * user edit, then saves.
 */
package net.talvomex.rssp.console.command.vpn;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.ComponentEnablerItemListener;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.I18n;

/**
 * Create a GUI to allow the user to edit an IPSecNode definition
 * <p>
 */
public class IPSecEditPanel extends JPanel{
    /**
     * Created in the field initializer, before the constructor body runs. All five combos hold the
     * String codes from IPSecNode, which is why saveIPSecNode can cast their selections to String.
     */
    JComboBox perfectForwardSecrecyCombo = new JComboBox(IPSecNode.getPerfectForwardSecrecys());
    JComboBox securityProtocolCombo;
    JComboBox authAlgoCombo;
    JComboBox espAlgoCombo;
    JComboBox aesKeyLengthCombo;
    
    /**
     * create a new IPSecEditPanel.
     * 
     */
    public IPSecEditPanel(Properties i18n) {       
        super(new BorderLayout());

        perfectForwardSecrecyCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "ipsec.perfectForwardSecrecy"));

        securityProtocolCombo = new JComboBox(IPSecNode.getSecurityProtcols());
        securityProtocolCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "ipsec.securityProtocol"));

        authAlgoCombo = new JComboBox(IPSecNode.getAuthAlgorithms());
        authAlgoCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "ipsec.authAlgo"));


        espAlgoCombo = new JComboBox(IPSecNode.getEspAlgorithms());
        espAlgoCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "ipsec.espAlgo"));

        aesKeyLengthCombo = new JComboBox(IPSecNode.getAesKeyLengths());
        aesKeyLengthCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "aesKeyLength"));

        // Registered on espAlgoCombo with the key length combo and the code AES. listener2 goes on
        // securityProtocolCombo with espAlgoCombo as its dependant. These chains are why
        // setIPSecNode replays item events after loading values.
        ComponentEnablerItemListener listener = new ComponentEnablerItemListener(aesKeyLengthCombo, "AES");
        espAlgoCombo.addItemListener(listener);
        ComponentEnablerItemListener listener2 = new ComponentEnablerItemListener("ESPWithAuth", true);
        listener2.addDependant(espAlgoCombo);
        securityProtocolCombo.addItemListener(listener2);
        
        // Columns are margin, label, gap, component, filler and margin. Content rows sit at the
        // odd indices 1 to 11, with spacing rows between them, so the title spans columns 1 to 4
        // of row 1 and each label and combo pair takes one odd row.
        JPanel panel = new JPanel(new TableLayout(
                new double[][] {
                        { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL, 10 },
                        { 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 10 } }));
        
        panel.add(new TitledSeperator(I18n.getInstance().getI18n("IPSecEditPanel.encryption.title")), "1 1 4 1");
        
        addLabelComponent(panel, "IPSecEditPanel.security.protocol", securityProtocolCombo, 1, 3);
        addLabelComponent(panel, "IPSecEditPanel.esp.algorithm", espAlgoCombo, 1, 5);        
        addLabelComponent(panel, "IPSecEditPanel.aes.key.length", aesKeyLengthCombo, 1, 7);
        addLabelComponent(panel, "IPSecEditPanel.perfect.forward.secrecy", perfectForwardSecrecyCombo, 1, 9);
        addLabelComponent(panel, "IPSecEditPanel.authentication.algorithm", authAlgoCombo, 1, 11);

        
        this.add(panel, BorderLayout.CENTER);
        
    }

    /**
     * Puts the label in column x and the component two columns further, past the gap column; x 1
     * and y 3 give the constraints "1 3" and "3 3".
     */
    private void addLabelComponent(JPanel panel, String i18nLabel, Component comp, int x, int y) {
        JLabel label = new JLabel(I18n.getInstance().getI18n(i18nLabel));
        label.setLabelFor(comp);
        panel.add(label, x + " " + y);
        panel.add(comp, (x+2) + " " + y);
    }
    
    /**
     * configure the panel to represent the specified IPSecNode.
     * @param current
     */
    public void setIPSecNode(IPSecNode current) {
        // Requires a non-null node. A non-editable JComboBox ignores an item that is not in its
        // list, so a stored code missing from a combo leaves that combo's previous selection.
        this.perfectForwardSecrecyCombo.setSelectedItem(current.getPerfectForwardSecrecy());
        this.securityProtocolCombo.setSelectedItem(current.getSecurityProtocol());
        // Replayed by hand because setSelectedItem fires no item event when the value is already
        // selected, so the listeners would miss the loaded state. The protocol is handled before
        // the ESP fields it is linked to.
        fireItemStateChanged(securityProtocolCombo);
       
        this.authAlgoCombo.setSelectedItem(current.getAuthAlgorithm());

        this.espAlgoCombo.setSelectedItem(current.getEspAlgorithm());
        this.aesKeyLengthCombo.setSelectedItem(current.getAesKeyLength());
        fireItemStateChanged(espAlgoCombo);
    }
    /**
     * configure the specified node with the configuration from the panel
     * @param currentNode
     */
    public void saveIPSecNode(IPSecNode currentNode) {
        // Copies all five selections whatever protocol or algorithm is chosen; IPSecNode.toElement
        // later decides which of them are written out.
        currentNode.setAuthAlgorithm((String)this.authAlgoCombo.getSelectedItem());
        currentNode.setAesKeyLength((String)this.aesKeyLengthCombo.getSelectedItem());
        currentNode.setPerfectForwardSecrecy((String)this.perfectForwardSecrecyCombo.getSelectedItem());
        currentNode.setEspAlgorithm((String)this.espAlgoCombo.getSelectedItem());
        currentNode.setSecurityProtocol((String)this.securityProtocolCombo.getSelectedItem());
    }

    /**
     * Sends one SELECTED event carrying the current item to every listener on the combo, in the
     * order getItemListeners returns them.
     */
    private void fireItemStateChanged(JComboBox comboBox) {
        ItemListener[] listeners = comboBox.getItemListeners();
        ItemEvent evt = new ItemEvent(comboBox, ItemEvent.ITEM_STATE_CHANGED, comboBox.getSelectedItem(), ItemEvent.SELECTED);
        for (int i=0; i < listeners.length; i++) {
            listeners[i].itemStateChanged(evt);
        }
    }
    
    /**
     * test harness
     * @param args
     */
    public static void main(String[] args) {
        // Runs the panel alone with empty properties; closing the window exits the JVM.
        IPSecEditPanel ipsecEditPanel = new IPSecEditPanel(new Properties());
        JFrame frame = new JFrame();
        frame.setTitle("Test IPSEC Edit Panel");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(ipsecEditPanel);
        frame.pack();
        frame.setVisible(true);
    }
}
