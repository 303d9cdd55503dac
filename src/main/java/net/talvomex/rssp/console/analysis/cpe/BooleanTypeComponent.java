/*
 * Shows a boolean filter setting as one check box whose selection is stored as the string "true"
 * or "false". Every change to the box is pushed to the related type instance through
 * updateTypeInstance.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;

public class BooleanTypeComponent extends AbstractFilterTypeComponent implements ItemListener{

	protected JCheckBox checkBox;
		
	public BooleanTypeComponent(TypeInstance relatedInstance) {
		super(relatedInstance);
		createCheckBox();
	}
	

	protected void createComponent() {
		getPanel().add(checkBox);
	}
	
	protected void createCheckBox() {
		// single check box
			checkBox = new JCheckBox();
			checkBox.setName("CheckBox");
			checkBox.setText(relatedInstance.getLabel());
			checkBox.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".help"));
			checkBox.addItemListener(this);				
			// The listener is registered before this call, so a stored "true" selects the box,
			// fires itemStateChanged and writes the value straight back.
			setValue(relatedInstance.getValue());
	}

	
	public void setValue(Object value) {
		// value must not be null; any object other than the string "true" leaves the box cleared.
		setStateEnabled(value.equals("true"));
	}
	
	public Object getValue() {
		return (checkBox.isSelected() ? "true" : "false");
	}
	
	public void itemStateChanged(ItemEvent e) {
		if(relatedInstance!=null){
			updateTypeInstance();
		}
	}

	/**
	 * @return Returns the stateEnabled.
	 */
	public boolean isStateEnabled() {
		return checkBox.isSelected();
	}

	/**
	 * @param value The stateEnabled to set.
	 */
	public void setStateEnabled(boolean value) {		
		checkBox.setSelected(value);
	}
}
