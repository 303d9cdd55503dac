/*
 * Column filter that, during construction, shows an OK/Cancel StandardDialog wrapping the column's
 * values panel, titled from the addFilterItem.title message with the column name filled in. When
 * showDialog returns OK_OPTION, the values selected in the panel are appended to
 * selectedValuesList, which callers read through getSelectedValues once construction returns.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.text.MessageFormat;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.analysis.CategoryTypeListCellRenderer;
import net.talvomex.rssp.console.renderers.StatusListCellRenderer;
import net.talvomex.rssp.web.applet.AdvancedFilterEditorApplet;

public class AddFilter extends AbstractFilter {

	private Component owner;

	public AddFilter (Dialog owner, String columnName, String instanceNameMappingPrefix, 
					AdvancedFilterEditorApplet applet, PolicyDataStore policyDataStore) {
        super(columnName, instanceNameMappingPrefix, applet, policyDataStore);
		this.owner = owner;
	}


	public AddFilter (Frame owner, String columnName, String instanceNameMappingPrefix, 
					AdvancedFilterEditorApplet applet, PolicyDataStore policyDataStore) {
        super(columnName, instanceNameMappingPrefix, applet, policyDataStore);
		this.owner = owner;
	}

	protected void init () {  
		// The renderer is set before the dialog is built, so the values list is drawn with it from
		// the first display.
		setListCellRenderer (columnName);
		
		String displayColName = columnName;
        String title = I18n.getSch(instanceNameMappingPrefix + ".addFilterItem.title");
        StandardDialog standardDialog = StandardDialog.createOkCancel(owner, valuesListPanel, null);
        Object[] msgargs = { displayColName };
        // MessageFormat substitutes the column name for argument 0 in the localized title.
        standardDialog.setTitle(MessageFormat.format(title, msgargs));
		standardDialog.setLocationRelativeTo(owner);
		standardDialog.setResizable(false);

		// On any other result nothing is copied and selectedValuesList stays empty.
		if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
			handleOk ();
			standardDialog.setVisible(false);
		}
	}

	protected boolean handleOk () {
		// A null array adds nothing; otherwise values are appended in array order and the method
		// always returns true.
		Object [] selArray = valuesListPanel.getSelectedValues ();
		if (selArray != null) {
			for (int i = 0; i < selArray.length; i++) {
				selectedValuesList.add (selArray [i]);
			}
		}
		return true;
	}

	private void setListCellRenderer (String columnName) {
		// Only these three exact column names get a special renderer; every other column keeps the
		// panel's default.
		if (columnName.equals ("Category Type")) { 
			valuesListPanel.getValuesList().setCellRenderer (new CategoryTypeListCellRenderer (null));
		} else if (columnName.equals ("Vulnerability Status") || columnName.equals ("Last Vulnerability Status")) {
			valuesListPanel.getValuesList().setCellRenderer (new StatusListCellRenderer ());
		}
	}

}
