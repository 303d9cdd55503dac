/*
 * Base for column filters: the constructor builds a FilterValuesListPanel for the column and then
 * runs the subclass's init. Subclasses fill selectedValuesList, and getSelectedValues returns that
 * same list object.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.util.ArrayList;

import javax.swing.JList;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.rssp.web.applet.AdvancedFilterEditorApplet;

/** This is an abstract class that acts as the parent for AdvanceFilters.
 */
public abstract class AbstractFilter {

    protected JList valuesList = new JList();
    protected String columnName;
    protected ArrayList selectedValuesList = new ArrayList();
    protected FilterValuesListPanel valuesListPanel;
    protected String instanceNameMappingPrefix;

    public AbstractFilter (String columnName, String instanceNameMappingPrefix,  AdvancedFilterEditorApplet applet, 
							PolicyDataStore policyDataStore) {
		this.columnName = columnName;
        this.instanceNameMappingPrefix = instanceNameMappingPrefix;
		valuesListPanel = new FilterValuesListPanel (columnName, applet, policyDataStore);
		// init runs inside this constructor, after valuesListPanel exists but before any subclass
		// constructor body or field initializer has run.
		init();
	}

	protected abstract void init ();

	public ArrayList getSelectedValues () {
		return selectedValuesList;
	}

}
