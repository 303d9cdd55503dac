package net.talvomex.rssp.console.document;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;

/**
 * Renders policy versions (and policies) in lists by their name with the icon of their document
 * type.
 */
public class PolicyVersionCellRenderer extends DefaultListCellRenderer {

    private TabContext context;

    public PolicyVersionCellRenderer(TabContext context) {
        this.context = context;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Policy policy = null;
        if (value instanceof PolicyVersion) {
            policy = ((PolicyVersion) value).getPolicy();
        } else if (value instanceof Policy) {
            policy = (Policy) value;
        }
        if (policy != null) {
            setIcon(policy.getDocumentType().getIcon(context.getCmlRepository()));
        }
        return this;
    }
}
