package net.talvomex.rssp.console.command.scanning;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import net.talvomex.rssp.console.agent.SensorInfoListCellRenderer;
import net.talvomex.rssp.console.command.ReadOnlyGroupActionStrategyImpl;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Details of a scan command: the target group, if any, and the scanner to run the scan, chosen
 * from the given scanners.
 */
public class ChooseScannerActionStrategyImpl extends ReadOnlyGroupActionStrategyImpl {

    private JComboBox comboBox;

    /**
     * @param identifier the name of the target group, or null for a scan of an address list.
     * @param scanners the SensorInfo of each scanner the user may choose.
     */
    public ChooseScannerActionStrategyImpl(String identifier, String detail, boolean hostIsIP, List scanners) {
        super(identifier, detail, hostIsIP);
        comboBox = new JComboBox(scanners.toArray());
        comboBox.setRenderer(new SensorInfoListCellRenderer());
        comboBox.setSelectedItem(null);
    }

    @Override
    public Map<String, ? extends JComponent> getDetailComponents() {
        return Collections.singletonMap(getDetailLabel(), comboBox);
    }

    public SensorInfo getSelectedScanner() {
        return (SensorInfo) comboBox.getSelectedItem();
    }

    /**
     * Selects the scanner; the listeners added through addSelectionListener are told.
     */
    public void setSelectedScanner(SensorInfo scanner) {
        comboBox.setSelectedItem(scanner);
    }

    public void addSelectionListener(ActionListener listener) {
        comboBox.addActionListener(listener);
    }
}
