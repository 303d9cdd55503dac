package net.talvomex.rssp.console.command;

import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Declares what an action panel needs: an action name, per-key action-type components, an
 * identifier label and component, named detail components, and label constraints.
 */
public interface ActionPanelRendererStrategy {
    public String getActionName();
    public JComponent addActionTypeComponent(String key);
    public String getIdentifierLabel(); 
    public JComponent addIdentifierComponent();
    public Map<String, ? extends JComponent> getDetailComponents();
	public GridBagConstraints getLabelConstraints();
}
