/*
 * Lays out the inherited sensor type, version and mode label-and-combo pairs in a two-column
 * TableLayout with 10-pixel gaps.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import net.talvomex.rssp.console.TabContext;

public class PolicyDeploymentSensorSelectionPanel extends SensorDocumentSelectionPanel {
    public PolicyDeploymentSensorSelectionPanel(TabContext tabContext, SensorDocumentSelectionListener listener) {
        super(tabContext, listener);
    }

    protected void doComponentLayout() {
        // The columns are gap, labels, gap, combos. The rows alternate 10-pixel gaps with the
        // three pairs, and a final FILL row takes the leftover height so the pairs stay at the
        // top. The constraints read "column row".
        double[][] size = { { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED },
                            { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL } };
        setLayout(new TableLayout(size));
        add(typeLabel, "1 1");
        add(sensorTypeCombo, "3 1");
        add(versionLabel, "1 3");
        add(versionCombo, "3 3");
        add(modeLabel, "1 5");
        add(modeCombo, "3 5");
    }
}
