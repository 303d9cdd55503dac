package net.talvomex.rssp.console.command.xpu;

import javax.swing.JToggleButton;

/**
 * A ButtonModel which stores a arbitrary object value upon which JRadioButtons
 * select in a group
 * 
 */
public class ObjectButtonModel extends JToggleButton.ToggleButtonModel {

    /**
     * Each model holds one value, and the button group reports it as the selected object.
     */
    Object selected;

    public ObjectButtonModel(Object id) {
	selected = id;
    }

    public Object[] getSelectedObjects() {
	return new Object[] { selected };

    }
}
