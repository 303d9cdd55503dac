package net.talvomex.rssp.audit;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;

//This class serves as a template class for most of the audit options
public abstract class AuditConfigurationForm extends ConfigurationForm implements ActionListener{
	
	protected JCheckBox selectAllCheckBox = new JCheckBox(I18n.getInstance().getI18n("audit.selectAll"));
	
	public AuditConfigurationForm(final AppContext context, String aName, Icon aIcon) {
		super(context, aName, aIcon);
	}
	
	/**
	 * The outer columns FILL and the middle column is PREFERRED, which centres the select-all box.
	 * The scroll pane spans all three columns of the second row and takes the remaining height.
	 */
	public void initialize(){
		double[][] sizes = {
        		{TableLayout.FILL,TableLayout.PREFERRED,TableLayout.FILL},
        		{TableLayout.PREFERRED,TableLayout.FILL}
        	};

	        TableLayout layout = new TableLayout(sizes);
	        getMainPanel().setLayout(layout);

	        getMainPanel().add(selectAllCheckBox, "1 0");
	        // Create the BorderlessScrollPane
	        BorderlessScrollPane scrollPane = new BorderlessScrollPane(getPanel());
	        // Then add the scroll pane to the panel
	        getMainPanel().add(scrollPane, "0 1 2 1");
	}
	// Settings initialization code. This method should be called by subclasses at the end of the
    // constructor *after* all of the widget initialization code.
	protected void settingsInitialize(){
		// The select-all box is only ever set to true here. A form whose items are not all checked
		// keeps it at its default, unchecked.
		selectAllCheckBox.addActionListener(this);
		if(allItemsSelected()){
			selectAllCheckBox.setSelected(true);
		}
	}
	
	protected abstract JPanel getPanel();
	
	// Utility to check if all the elements on the panel are selected
	public boolean allItemsSelected(){
		// Only JCheckBox children are counted, and other components are ignored. A panel with no
		// check boxes counts as all selected.
		Component[] array = getPanel().getComponents();
		for(int i = 0; i < array.length; i++){
			if(array[i] instanceof JCheckBox && !((JCheckBox)array[i]).isSelected()){
				return false;
			}
		}
		return true;
	}
		
	public void actionPerformed(ActionEvent e){
		// A JCheckBox's default action command is its label, so the select-all box is recognised
		// by its localised text. An item box with that same label would be treated as select-all.
		if(e.getActionCommand().equals(I18n.getInstance().getI18n("audit.selectAll"))){
			setAllItems(selectAllCheckBox.isSelected());
		}else if(allItemsSelected()){
			selectAllCheckBox.setSelected(true);
		}else{
			selectAllCheckBox.setSelected(false);
		}
	}
	
	/**
	 * setSelected does not fire ActionEvents, so this loop does not re-enter actionPerformed once
	 * per box.
	 */
	public void setAllItems(boolean enabled){
		Component[] array = getPanel().getComponents();
		for(int i = 0; i < array.length; i++){
			if(array[i] instanceof JCheckBox){
				((JCheckBox)array[i]).setSelected(enabled);
			}
		}
	}
	
}
