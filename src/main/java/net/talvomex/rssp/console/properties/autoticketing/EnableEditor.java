package net.talvomex.rssp.console.properties.autoticketing;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Check box editor of the "enabled" column of the auto ticketing rules table; the model stores the
 * new state on the server as soon as the box is toggled.
 */
public class EnableEditor extends DefaultCellEditor
{
    public EnableEditor()
    {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
