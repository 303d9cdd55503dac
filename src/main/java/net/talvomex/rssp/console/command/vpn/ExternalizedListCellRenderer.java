package net.talvomex.rssp.console.command.vpn;

import java.awt.Component;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the values of a combo box with the texts that the agent type's externalized
 * properties hold under "&lt;prefix&gt;.&lt;value&gt;"; a value without a text is shown as it is.
 */
public class ExternalizedListCellRenderer extends DefaultListCellRenderer {

    private Properties i18n;
    private String prefix;

    public ExternalizedListCellRenderer(Properties i18n, String prefix) {
        this.i18n = i18n;
        this.prefix = prefix;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Object shown = value;
        if (value != null && i18n != null) {
            shown = i18n.getProperty(prefix + "." + value, value.toString());
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
