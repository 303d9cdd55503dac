/*
 * Creates an incident exception from the one selected analysis row and opens an edit dialog with
 * the result, but only if the user holds the manage-incidents permission. The selection's filters
 * are copied first, keeping only those whose names appear in SiteFilterStrategy.INCLUSION_FIELDS.
 * The current view's filters then fill any inclusion column that is absent or empty. A single
 * wasFilterRemoved flag is threaded through both steps and handed to the dialog panel. It records
 * whether any filter was left out.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.incident.IncidentExceptionEditPanel;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SiteFilterStrategy;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.security.PermissionUtil;

public class CreateIncidentAction extends BlockableTabAppAction implements ActionEnabler {
	
	/** The AnalysisContentController **/
	private AnalysisContentController controller;

	public CreateIncidentAction(String name, AnalysisContentController controller) {
		super(I18n.getInstance().getI18n(name), controller.getContext());
		this.controller = controller;
		putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_INCIDENT_EXCEPTION));
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		// Registers this action's own shouldEnable row-count check together with a second enabler
		// built from the same tab context.
		addActionEnabler(this);
		addActionEnabler(new SiteNodeDescendentActionEnabler(controller.getContext()));
	}
	
	/** @see ActionEnabler#shouldEnable() **/
	public boolean shouldEnable() {
		//enable action should only work if exactly one row is selected
		return controller.getSelectedRowCount(true) == 1;
	}
	
	/** @see java.awt.event.ActionListener#actionPerformed(ActionEvent) **/	
	public void actionPerformed(ActionEvent evt) {
		// The permission is checked only when the action runs, so an enabled action can still end
		// in an access-denied message instead of the dialog.
		if (context.isPermissionGranted(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS)) {
			createSiteRuleFromSelection();
		} else {
			context.showAccessDenied(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
		}
	}

	
	// creates Site Rule from current selection
	private void createSiteRuleFromSelection() {
	    
	    // The collection starts empty and the selection is applied before the view, so for any
	    // column the selection's filter takes precedence over the view's.
	    FilterCollection incidentFilters = new FilterCollection();
	    boolean wasFilterRemoved = false;
	    
	    // selection
	    FilterCollection selectionFilters = controller.getFilterCollectionFromSelection(true);
	    // The flag goes in as false; the returned value is fed into the view step, so a drop in
	    // either step stays recorded.
	    wasFilterRemoved = populateIncidentFiltersWithSupportedFiltersFromSelection(selectionFilters, incidentFilters, wasFilterRemoved);
	    
	    // view
	    wasFilterRemoved = populateIncidentFiltersFromCurrentView(wasFilterRemoved, incidentFilters);
	    
	    showIncidentExceptionEditDialog(incidentFilters, wasFilterRemoved);
	}
	
    private boolean populateIncidentFiltersWithSupportedFiltersFromSelection(FilterCollection selectionFilters,
            FilterCollection incidentFilters, boolean wasFilterRemoved) {
        // Each selection filter is kept only if its name matches an inclusion field. For example,
        // a selection with one inclusion filter and one other filter keeps the first and returns
        // true.
        for (Iterator iterator = selectionFilters.asList().iterator(); iterator.hasNext();) {
            Filter filter = (Filter) iterator.next();
            // three following lines to work around objects equals mismatch
            boolean found = false;
            String filterName = filter.getName();
            for (int i = 0; i < SiteFilterStrategy.INCLUSION_FIELDS.size(); i++) {
                if (filterName.equals(SiteFilterStrategy.INCLUSION_FIELDS.get(i))) {
                    found = true;
                    break;
                }
            }
            if (found) {
                incidentFilters.setFilter(filter);
            } else {
                wasFilterRemoved = true;
            }
        }
        return wasFilterRemoved;

    }
	
	/**
	 * @return true if new site rule can be created from the selection
	 */
	public boolean isCreateSiteRulePossible() {
		
		// The view's filters are read from a clone and only serve as the fallback for inclusion
		// columns the selection leaves unset.
		FilterCollection currentFilters = (FilterCollection)controller.getPersistenceView().getFilters().clone();
		
	    //1. if filter has unsupported fields
		//2. if filter has more than 1 row except InTypeAdvancedMapFilter
		FilterCollection selectionFilters = controller.getFilterCollectionFromSelection(true);
		
		List<String> inclusionFields = SiteFilterStrategy.INCLUSION_FIELDS;
	    
		AdvancedFilterStrategy filterStrategy = new SiteFilterStrategy();
		
		for (String inclusionField: inclusionFields) {
			ObservanceColumn inclusionColumn = controller.getPersistenceView().getAllColumnsMap().get(inclusionField);
			
			Filter filter = selectionFilters.getFilter(inclusionColumn);
			// The selection's filter decides the column; the view's filter is consulted only when
			// the selection has none or an empty one, and a single advanced fallback rejects the
			// rule.
			if (filter == null || filter.isEmpty()) {
				filter = currentFilters.getFilter(inclusionColumn);
				if (filter.isAdvanced(filterStrategy)) return false;
			}
		}
		
		// Reached when no fallback view filter was advanced, including when the selection covers
		// every inclusion field.
		return true;
	}

	protected void showIncidentExceptionEditDialog(FilterCollection incidentFilters, boolean wasFilterRemoved) {
        // show the site rule edit dialog
	    IncidentExceptionEditPanel incidentExceptionPanel = new IncidentExceptionEditPanel(controller, incidentFilters, wasFilterRemoved);
	    // The help topic and the dialog title below use the same key.
	    Action helpAction = context.getHelpAction(this.getClass(), "IncidentAbstractAction.showIncidentExceptionEdit");
	    
	    StandardDialog standardDialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), incidentExceptionPanel, incidentExceptionPanel.getInputVerifier(), helpAction);
	    standardDialog.setTitle(I18n.getInstance().getI18n("IncidentAbstractAction.showIncidentExceptionEdit"));
	    
	    // Only OK applies the panel's edits; on cancel the collected filters are discarded.
	    if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
	        // apply the changes
	        incidentExceptionPanel.handleOk(true);
	    }
    }

    @SuppressWarnings("unchecked")
    protected boolean populateIncidentFiltersFromCurrentView(boolean wasFilterRemoved, FilterCollection incidentFilters) {
        PersistenceView currentView = (PersistenceView)controller.getPersistenceView().clone();
		FilterCollection currentFilters = (FilterCollection)currentView.getFilters().clone();

		AdvancedFilterStrategy advancedFilterStrategy = new SiteFilterStrategy();

		for (Iterator iterator = currentFilters.asList().iterator(); iterator.hasNext();) {
            Filter filter = (Filter) iterator.next();
            // Null or empty view filters are skipped and do not set the removed flag.
            if (filter != null && !filter.isEmpty()) {
                
                boolean isInclusionFilter = false;
                
                //three following lines to work around objects equals mismatch
                String filterName = filter.getName();
                for (int i = 0; i < SiteFilterStrategy.INCLUSION_FIELDS.size(); i++) {
		            if (filterName.equals(SiteFilterStrategy.INCLUSION_FIELDS.get(i))) {
		                isInclusionFilter = true;
		            	break;
		            }
                }
                
                if (isInclusionFilter) {
                    // Advanced inclusion filters cannot be carried over, so they are dropped and
                    // the flag is set.
                    if (filter.isAdvanced(advancedFilterStrategy)) {
                        wasFilterRemoved = true;
                    } else {
                        // Looked up by column. If the column is absent, the view filter is added.
                        // If it is present but empty, only its data is filled in. If it is present
                        // and non-empty, the selection's value stays and the view's value is
                        // ignored without setting the flag.
                        Filter incidentFilter = incidentFilters.getFilter(filter.getColumn());
                        if (incidentFilter == null) {
                            incidentFilters.setFilter(filter);
                        } else {
                            // filter may be empty if previous record has supported advanced filter
                            if (incidentFilter.isEmpty()) {
                                incidentFilter.setFilterData(filter.getFilterData());
                            }
                        }
                    }
                } else {
                    // A non-empty view filter on a field outside INCLUSION_FIELDS is dropped.
                    wasFilterRemoved = true;
                }
            }
        }
        return wasFilterRemoved;
    }
}
