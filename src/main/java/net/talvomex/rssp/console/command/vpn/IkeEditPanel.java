/*
 * Builds a Swing form for the IKE settings of an IkeNode. It has combos for authentication mode,
 * authentication algorithm, encryption algorithm, key length and DH group, plus a table of each
 * mesh member's local ID type and ID. setIkeNode loads the combos and mounts the table on the
 * node's parent mesh, while saveIkeNode copies only the combo selections back. Table edits pass
 * through LocalIDTableModel.setValueAt straight onto the MeshMember objects. Item listeners tie
 * the key length combo to the encryption algorithm, and the table with its header to the
 * authentication mode.
 */
package net.talvomex.rssp.console.command.vpn;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import net.talvomex.gui.ComboBoxCellRenderer;
import net.talvomex.gui.ComponentEnablerItemListener;
import net.talvomex.gui.EnabledTableHeaderCellRenderer;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.SensorInfoTableCellRenderer;
import net.talvomex.rssp.console.grouping.TextFieldCellEditor;

/**
 * Create a GUI to manage the IkeNode definition
 * <p>
 */
public class IkeEditPanel extends JPanel{
    /**
     * Each combo's choices are a String code list from IkeNode, which is why saveIkeNode can cast
     * the selections to String.
     */
    JComboBox authModeCombo;
    JComboBox authAlgoCombo;
    JComboBox encryptionAlgo;
    JComboBox aesKeyLengthCombo;
    JComboBox dhGroupCombo;
    EnhancedTable localIDTable;
    LocalIDTableModel localIDModel;
    /**
     * Assigned first in the constructor, because createLocalIDTable builds the type column
     * renderer from it.
     */
    Properties i18n;
    
    /**
     * create new IkeEditPanel
     * 
     */
    public IkeEditPanel(Properties properties) {
        super(new BorderLayout());
        
        this.i18n = properties;
        
        authModeCombo = new JComboBox(IkeNode.getAuthModes());
        authModeCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "authMode"));
        // Built here but given its dependants only after createLocalIDTable, since localIDTable
        // and its header do not exist before that call.
        ComponentEnablerItemListener authModeListener = new ComponentEnablerItemListener("Pre-SharedKey", false);
        authModeCombo.addItemListener(authModeListener);

        authAlgoCombo = new JComboBox(IkeNode.getAuthAlgos());
        authAlgoCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "authAlgo"));
        
        encryptionAlgo = new JComboBox(IkeNode.getEncryptionAlgos());
        encryptionAlgo.setRenderer(new ExternalizedListCellRenderer(i18n, "encryptionAlgo"));

        aesKeyLengthCombo = new JComboBox(IkeNode.getEncryptionKeyLengths());
        aesKeyLengthCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "aesKeyLength"));
        
        ComponentEnablerItemListener listener = new ComponentEnablerItemListener(aesKeyLengthCombo, "AES");
        encryptionAlgo.addItemListener(listener);
        
        dhGroupCombo = new JComboBox(IkeNode.getDHGroups());
        dhGroupCombo.setRenderer(new ExternalizedListCellRenderer(i18n, "dhGroup"));
        
        JScrollPane pane = createLocalIDTable();
        
        authModeListener.addDependant(localIDTable);
        authModeListener.addDependant(localIDTable.getTableHeader());
        
        // Row 9 is the only FILL row, so the local ID table takes any extra height while the odd
        // content rows keep their preferred size; the titles span columns 1 to 4.
        JPanel panel = new JPanel(new TableLayout(
                new double[][] {
                        { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL, 10 },
                        { 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 10, TableLayout.FILL, 15, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10 } }));

        panel.add(new TitledSeperator(I18n.getInstance().getI18n("IkeEditPanel.auth.title")), "1 1 4 1");

        addLabelComponent(panel, "IkeEditPanel.auth.algorithm", authAlgoCombo, 1, 3);
        addLabelComponent(panel, "IkeEditPanel.auth.mode", authModeCombo, 1, 5);

        panel.add(new TitledSeperator(I18n.getInstance().getI18n("IkeEditPanel.certificate.title")), "1 7 4 7");
        panel.add(pane, "1 9 4 9");
        
        panel.add(new TitledSeperator(I18n.getInstance().getI18n("IkeEditPanel.encryption.title")), "1 11 4 11");
        
        addLabelComponent(panel, "IkeEditPanel.encryption.algorithm", encryptionAlgo, 1, 13);
        addLabelComponent(panel, "IkeEditPanel.aesKeyLength", aesKeyLengthCombo, 1, 15);
        addLabelComponent(panel, "IkeEditPanel.dhGroup", dhGroupCombo, 1, 17);
        
        this.add(panel, BorderLayout.CENTER);
        
    }
    
    /**
     * Puts the label in column x and the component in x+2, past the gap column; x 1 and y 13 yield
     * "1 13" and "3 13".
     */
    private void addLabelComponent(JPanel panel, String i18nLabel, Component comp, int x, int y) {
        JLabel label = new JLabel(I18n.getInstance().getI18n(i18nLabel));
        label.setLabelFor(comp);
        panel.add(label, x + " " + y);
        panel.add(comp, (x+2) + " " + y);
    }
    
    /**
     * Sets up three columns. Column 0 shows the MeshMember through SensorInfoTableCellRenderer,
     * column 1 edits the ID type with a combo of IkeNode.getIDTypes(), and column 2 edits the ID
     * with a text field. It also assigns localIDModel and localIDTable, which the constructor uses
     * right after.
     */
    private JScrollPane createLocalIDTable() {
        localIDModel = new LocalIDTableModel();
        localIDTable = new EnhancedTable(localIDModel);
        localIDTable.getTableHeader().setDefaultRenderer(new EnabledTableHeaderCellRenderer());
        TableColumn sensorCol = localIDTable.getColumnModel().getColumn(0);
        TableColumn typeCol = localIDTable.getColumnModel().getColumn(1);
        TableColumn idCol = localIDTable.getColumnModel().getColumn(2);

        sensorCol.setCellRenderer(new SensorInfoTableCellRenderer());
        ListCellRenderer renderer = new ExternalizedListCellRenderer(i18n, "localIDType");
        
        // define a custom editor for editing the type.
        JComboBox localIDTypesEditor = new JComboBox(IkeNode.getIDTypes());
        localIDTypesEditor.setRenderer(renderer);
        // This empty combo only draws the type cell. It shares its renderer with the editor combo,
        // so a value looks the same when shown and when edited, and its border is removed inside
        // the cell.
        JComboBox renderBox = new JComboBox();
        renderBox.setRenderer(renderer);
        renderBox.setBorder(BorderFactory.createEmptyBorder());
        
        typeCol.setCellRenderer(new ComboBoxCellRenderer(renderBox));
        typeCol.setCellEditor(new DefaultCellEditor(localIDTypesEditor));
        // define a customized editor for the local ID.
        
        idCol.setCellEditor(new TextFieldCellEditor());

        return new TableScrollPane(localIDTable).prefSize(new Dimension(300, 150));
    }

    /**
     * configure the panel to edit the specified IKE node.
     * @param current
     */    
    public void setIkeNode(IkeNode current) {
        // Requires a non-null node. The auth mode event is replayed by hand because
        // setSelectedItem fires nothing for a value that is already selected, so the table's
        // listener would otherwise miss the loaded mode.
        authModeCombo.setSelectedItem(current.getAuthMode());
        fireItemStateChanged(authModeCombo);
        
        authAlgoCombo.setSelectedItem(current.getAuthAlgorithm());
        
        encryptionAlgo.setSelectedItem(current.getEncryptionAlgo());
        // The encryption algorithm's event is replayed before the key length is set, so the key
        // length combo's listener sees the loaded algorithm first.
        fireItemStateChanged(encryptionAlgo);
       
        aesKeyLengthCombo.setSelectedItem(current.getKeyLength());
        
        dhGroupCombo.setSelectedItem(current.getDhGroup());
        
        // The node's parent must be a VPNMeshNode or the cast throws; a null parent mounts nothing
        // and leaves the table with zero rows.
        localIDModel.setVPNMesh((VPNMeshNode)current.getParent());
    }
    
    private void fireItemStateChanged(JComboBox comboBox) {
        ItemListener[] listeners = comboBox.getItemListeners();
        ItemEvent evt = new ItemEvent(comboBox, ItemEvent.ITEM_STATE_CHANGED, comboBox.getSelectedItem(), ItemEvent.SELECTED);
        for (int i=0; i < listeners.length; i++) {
            listeners[i].itemStateChanged(evt);
        }
    }

    /**
     * update the specified Ike Node with the configuration from the panel
     * @param currentNode
     */    
    public void saveIkeNode(IkeNode currentNode) {
        // Local IDs are not copied here, because the table model has already written them onto the
        // mesh members.
        currentNode.setAuthMode((String)authModeCombo.getSelectedItem());
        currentNode.setAuthAlgorithm((String)authAlgoCombo.getSelectedItem());
        currentNode.setEncryptionAlgo((String)encryptionAlgo.getSelectedItem());
        currentNode.setDhGroup((String)this.dhGroupCombo.getSelectedItem());
        currentNode.setKeyLength((String)aesKeyLengthCombo.getSelectedItem());
    }    
    
    /**
     * Reads rows live from the mounted VPNMeshNode rather than from a copy, so the row count
     * follows current.size() and each row index maps to getDefinition.
     */
    class LocalIDTableModel extends AbstractTableModel {
        VPNMeshNode current;
        
        /**
         * Mount the table model on the specified vpn mesh.
         * @param aNode
         */ 
        public void setVPNMesh(VPNMeshNode aNode) {
            current = aNode;
            // Tells the table that all of its content changed, so it queries the row count and
            // cells again for the new mesh.
            fireTableDataChanged();
        }
        public int getColumnCount() {
            return 3;
        }
        public int getRowCount() {
            // With no mesh mounted the table has no rows, so it asks for no cells while current is
            // null.
            if (current == null)
                return 0;
            return current.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            MeshMember member = current.getDefinition(rowIndex);
            switch (columnIndex) {
            case 0:
                // Returns the member object itself rather than a string, so the column 0 renderer
                // receives the whole object.
                return member;     // Object;
            case 1:
                return member.getLocalIDType();     // String;
            case 2:
                return member.getLocalID();     // String;
            default:
                return "";
            }
        }
        public String getColumnName(int column) {
            switch (column) {
            case 0:
                return I18n.getInstance().getI18n("IkeEditPanel.localID.vpnGateway");          // String;
            case 1:
                return I18n.getInstance().getI18n("IkeEditPanel.localID.type");          // String;
            case 2:
                return I18n.getInstance().getI18n("IkeEditPanel.localID.id");          // String;
            default:
                return "Unknown";
            }
        }        
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the ID type and the ID are editable.
            return (columnIndex == 1 || columnIndex == 2);
        }
        /**
         * Update the row of the selected component when a value changes.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Writes straight onto the mesh member, so the change takes effect in the mesh at
            // once. Column 0 falls to the default branch, and isCellEditable marks that column
            // read-only.
            MeshMember member = current.getDefinition(rowIndex);
            switch (columnIndex) {
            case 1:
                member.setLocalIDType(aValue.toString());
                break;
            case 2:
                member.setLocalID(aValue.toString());
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * test harness
     * @param args
     */
    public static void main(String[] args) {
        // Runs the panel alone with empty properties and no node, so the table shows no rows;
        // closing the window exits the JVM.
        IkeEditPanel ikeEditPanel = new IkeEditPanel(new Properties());
        JFrame frame = new JFrame();
        frame.setTitle("Test IKE Edit Panel");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(ikeEditPanel);
        frame.pack();
        frame.setVisible(true);
    }    
}
