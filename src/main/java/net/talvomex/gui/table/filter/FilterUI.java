package net.talvomex.gui.table.filter;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jdom.Element;

/**
 * A FilterUI provides the user interface for filtering a column of data in a table model.
 * 
 * <p>
 * The filter name is used to display the filter name as shown in the filter view.
 * In most cases it should be the same as the corresponding table column that is
 * being filtered.
 */
public interface FilterUI {
	

    /**
     * Key under which a filter's help action is stored.
     */
    public final static String HELP_ACTION_KEY = "help";
    /**
     * @return the filter name as shown in GUIs
     */ 
    public String getName();
    
    /**
     * @return the filter display name as shown in GUIs
     */ 
    public String getDisplayName();
    
    /**
     * @return the <code>JComponent</code> used to display the filter value.
     */
    public JComponent getView();
    
    /**
     * @return true if the filter is active and false otherwise.
     */
    public boolean isFilterEnabled();

    /**
     * @return a filter (this method should never return null!)
     */
    public Filter getFilter();

    /**
     * Sets the <code>Filter</code> criteria value(s) held by this <code>FilterUI</code>.
     * 
     * @param filter the filter to set.
     */
    public void setFilter(Filter filter);
    
    /**
     * Gets the short hand notation of the filter object.
     */
    public String shortHandNotation(Filter filter);
    
    /**
     * Gets the long hand notation of the filter object.
     */
    public String longHandNotation(Filter filter);
    
    /**
     * @param element
     * @return a <code>Filter</code> based off of the data in an <code>Element</code>
     */
    public Filter restoreFilter(Element element) throws Exception;
    
    /**
     * Verifies the filter's current input.
     * @return true if the filter input is valid
     */
    public boolean verifyFilter();
    
    public String getVerificationWarning();

	/**
	 * Sets the action to be executed when the user clicks the help button. If null
	 * is passed, the behavior is unspecified. Generally no actions will be stored.
	 * 
	 * @param help - the action to be executed when the help button is executed or null.
	 */
	public void setHelpAction(Action help);
}
