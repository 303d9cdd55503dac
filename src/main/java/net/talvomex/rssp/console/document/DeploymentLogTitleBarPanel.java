/*
 * Title bar with a document type combo box. Choosing an item updates the title and passes the type
 * to the deployment inventory panel. updateLocation refills the combo from a location's available
 * types, and updateDocType selects a type from code. Both set ignoreEvents while they run, so
 * their own combo changes do not echo back to the inventory panel.
 */
package net.talvomex.rssp.console.document;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.TitleBarPanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;

public class DeploymentLogTitleBarPanel extends TitleBarPanel {
    private JComboBox combo;
    private TabContext context;
    private DeploymentInventoryPanel deploymentInventoryPanel;
    private JPanel customPanel;
    /**
     * True only while code, not the user, is changing the combo, so the action listener leaves
     * those changes alone.
     */
    private boolean ignoreEvents;

    public DeploymentLogTitleBarPanel(final TabContext context, DeploymentInventoryPanel deploymentInventoryPanel, String titleBarText, Color titleBarColor, Color rightHandColor) {
        super(titleBarText, titleBarColor, rightHandColor);
        this.context = context;
        this.deploymentInventoryPanel = deploymentInventoryPanel;

        addCustomComponents(titleBarColor);
    }

    public void updateDocType(DocumentType docType) {
        ignoreEvents = true;
        updateTitle(docType);
        // The combo's action listener fires on this call but does nothing, because ignoreEvents is
        // still true.
        combo.setSelectedItem(docType);
        ignoreEvents = false;
    }

    public void updateLocation(DeploymentLocation location) {
        ignoreEvents = true;
        if (location != null) {
            // A null location gives an empty, disabled combo; otherwise the combo lists the
            // location's types and is enabled.
            List<DocumentType> docTypes = location.getAvailableDocumentTypes();
            combo.setModel(new DefaultComboBoxModel(docTypes.toArray()));
            combo.setEnabled(true);
        } else {
            combo.setModel(new DefaultComboBoxModel());
            combo.setEnabled(false);
        }
        // No type is selected after a location change, so the user has to choose one.
        combo.setSelectedItem(null);
        ignoreEvents = false;
    }

    protected void addCustomComponents(Color titleBarColor) {
        // Right-aligned flow with a 20-pixel horizontal gap and a 5-pixel vertical gap, coloured
        // like the title bar.
        customPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 5));

        JLabel label = new JLabel(I18n.getInstance().getI18n("iss.document.createNew.source.blank.type.label"));
        label.setForeground(Color.WHITE);
        customPanel.add(label);

        combo = new JComboBox();
        combo.setRenderer(new DocumentTypeCellRenderer(context));
        customPanel.add(combo);

        combo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A null selection, such as after updateLocation, never reaches the inventory
                    // panel.
                    if (combo.getSelectedItem() != null && !ignoreEvents) {
                        updateTitle((DocumentType) combo.getSelectedItem());
                        deploymentInventoryPanel.setSelectedDocType((DocumentType) combo.getSelectedItem());
                    }
                }
            });
        // The combo stays disabled until updateLocation gets a non-null location.
        combo.setEnabled(false);

        customPanel.setBackground(titleBarColor);

        this.add(customPanel);
    }

    private void updateTitle(DocumentType docType) {
        if (docType == null) {
            setTitleBarIcon(null);
            setTitleBarText("");
        } else {
            setTitleBarIcon(docType.getIcon(context.getCmlRepository()));
            setTitleBarText(I18n.getInstance().getI18n("iss.policy.deployment.activities", new Object[]{docType}));
        }
    }

}
