/*
 * Shows a check box for a yes/no report parameter stored as "Y" or "N". getComponent labels it
 * with the template's localized text for the parameter name and ticks it when the stored value is
 * "Y" in either case; verify writes the box state back and always succeeds.
 */
package net.talvomex.rssp.console.report.parameters;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;

/**
 * A ParameterComponent for a group recursion check Box
 */
public class GroupRecursionParameterComponent extends ParameterComponent {
	private JCheckBox checkBox;

	/**
	 * Constructor
	 * @param param The report parameter
	 */
	public GroupRecursionParameterComponent(ReportParameter param){
		super(param);
	}
	
	@Override
	public JComponent getComponent( ReportTemplate template, TabContext context ) throws Exception {
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        checkBox = new JCheckBox(template.getI18n(parameter.getName(), getTemplatesDirectory(context)));

        // Null or any other text, such as "N" or "yes", leaves the box unticked.
        boolean isRecurse = ( parameter.getValue() != null && parameter.getValue().equalsIgnoreCase("Y") ); 
        checkBox.setSelected(isRecurse);

        panel.add(checkBox);
        // The glue takes the spare width, keeping the check box at the left edge.
        panel.add(Box.createHorizontalGlue());
		return panel;
	}
	
	@Override
	public boolean verify(TabContext context) {
		String isRecurse =  checkBox.isSelected() ? "Y" : "N";
		// Uses the check box created in getComponent, so it must be called after that method.
		parameter.setValue( isRecurse );
		return true;
	}
}
