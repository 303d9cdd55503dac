package net.talvomex.rssp.console.analysis.filters;

import java.util.Iterator;
import java.util.Set;

import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.rssp.console.renderers.StatusListCellRenderer;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.StatusSort;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Creates the components and listeners to support filtering on the Vulnerability Status column. 
 * The list is rendered with a status list cell renderer.
 */
public class VulnStatusFactory extends DatabaseListFactory {
	public VulnStatusFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy) {
		super(observanceColumn, strategy);

		setChoiceRenderer(new StatusListCellRenderer());

	}

	/**
	 * Filters the list based on the value passed to this method. The order of this method is:
	 * - Obtain the list model of the filter panel.
	 * - Whether or not the filter items is already filtered prior to this method being called.
	 * - Set the filter settings in the list model prior to attempting to set the selected object 
	 *   for a user specified value.
	 * - Attempt to set the filter to the selected object. This might not succeed.
	 * - If it's determined that nothing is selected, the values are applied again as if the list 
	 *   had not been filtered before.
	 * @param values is a set of StatusSort objects used for filtering.
	 * @param isIN is a boolean to determine if only the selected items should be returned.
	 */
	@Override
	public void filter(Set values, boolean isIN) {
		CheckBoxListDataModel listModel = multiChoiceUI.getModel();
		
		// A non-empty selection means an earlier filter is in place, so only the matching items
		// are changed and the rest of the selection is kept.
		boolean previouslyFiltered = listModel.getSelected().size() > 0;
		setFilterValues(listModel, values, isIN, previouslyFiltered);
		// If the first pass leaves nothing selected, the values are applied again as if there were
		// no earlier filter, so every item gets an explicit state.
		if (listModel.getSelected().size() == 0) {
			setFilterValues(listModel, values, isIN, false);
		}
	}
	
	/**
	 * Takes the filter list and determines which properties match the ones defined in the 
	 * <code>Set</code>.
	 * If the item is found in the <code>Set</code> then the item is selected according to isIN.
	 * If the item is not found and the previousFilter is false, then the item in the list is set 
	 * to the opposite of isIN.
	 * @param listModel is a CheckBoxListDataModel with the list of items to be filtered against.
	 * @param values is a set of StatusSort objects to include in the filter.
	 * @param isIN is true when all the matching items in the <code>Set</code> should be selected.
	 * @param previousFilter is true is during the previous run, a filter was set.  Another filter 
	 * check is not done in this iteration.
	 */
	private void setFilterValues(CheckBoxListDataModel listModel, Set values, boolean isIN, boolean previousFilter) {
		for (int i = 0; i < listModel.size(); i++) {
			//If nothing was initial selected, then select every item and set the properties.
			if (previousFilter == false) {
				listModel.setSelected(i, true);
			}
			
			AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo)listModel.get(i);
			Iterator iter = values.iterator();
			boolean containsValue = false;
			while (iter.hasNext()) {
				StatusSort iterValue = (StatusSort)iter.next();
				// Matching is by status name against the item's value. The loop stops at the first
				// match, so duplicate names in the set have no effect.
				containsValue = iterValue.getStatusName().equals(dimensionInfo.getValue());
				if (containsValue == true) {
					break;
				}
			}
			
			if (containsValue == true) {
				listModel.setSelected(i, isIN);
			}
			else {
				// Items that do not match keep their current state when an earlier filter exists,
				// and otherwise get the opposite of isIN.
				if (previousFilter == false) {
					listModel.setSelected(i, !isIN);
				}
			}
		}
	}
		
}
