package net.talvomex.rssp.console.analysis;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.console.analysis.io.MixedPersistenceViewTranslator;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslator;
import net.talvomex.rssp.console.analysis.io.XMLNavigationObject;
import net.talvomex.rssp.console.analysis.navigation.NavigationTaskProcessor;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Load a persistence view.
 */
public class AnalysisViewLoadWorker {
	
	/**
	 * Forced load ignores all the selections
	 * 
	 * @param filename	- name of the file to load.
	 * @param allColumns - master columns list.
	 * @return the loaded persistence view
	 * @throws PersistenceViewTranslationException
	 */
  public static PersistenceView forceLoad(String filename, List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException {
    // Forced load starts from the file alone and keeps nothing from the current view.
    PersistenceViewTranslator translator = new MixedPersistenceViewTranslator();
    PersistenceView persistenceView = PersistenceViewImpl.create(filename, translator, allColumns);
    return persistenceView;
  }


  public static PersistenceView loadFromListbox(String filename, PersistenceView currentView) throws PersistenceViewTranslationException {
    PersistenceView newView = null;
    PersistenceViewTranslator translator = new MixedPersistenceViewTranslator();
    // The new view reuses the current master column list.
    newView = PersistenceViewImpl.create(filename, translator, currentView.getAllColumns());
    // Since we weren't sure what all was checked in the window, we have to take the highest level of checking of the two
    // The stickyFlags are simple, if either the old or the new window has sticky set, set it to true.
    boolean[][] outputFlags = FilterMergeUtil.flagMerge(currentView.getFlags(), currentView.getStickyFlags(), newView.getFlags(), newView.getStickyFlags());
    newView.setFlags(outputFlags[0]);
    newView.setStickyFlags(outputFlags[1]);
    // The selected managed object is carried over from the current view.
    newView.setManagedObject(currentView.getManagedObject());
    // Filters are merged so existing ones win over those from the file.
    newView.setFilters(FilterMergeUtil.mergeKeepOld(currentView.getFilters(), newView.getFilters()));
    return newView;
  }

  public static PersistenceView navigationLoad(String filename, PersistenceView currentView, XMLNavigationObject xmlNav
      , ManagedObject selectedNode, FilterCollection selectionFilters) throws PersistenceViewTranslationException {
    PersistenceViewTranslator translator = new MixedPersistenceViewTranslator();
    PersistenceView newView = PersistenceViewImpl.create(filename, translator, currentView.getAllColumns());

    // Merge in the old filters
    newView.setFilters(FilterMergeUtil.merge(currentView.getFilters(), newView.getFilters(), false));
    // Now we have to wipe out the exclusion set from the new view
    clearFilters(newView, xmlNav);
    // and add in the ones we want to carry over
    FilterCollection collection = FilterMergeUtil.merge(currentView.getFilters(), selectionFilters, false);
    Filter[] navFilters = getCarryOverFilters(collection, xmlNav);
    for (int i = 0; i < navFilters.length; i++) {
      newView.getFilters().setFilter(navFilters[i]);
    }
    NavigationTaskProcessor processor = new NavigationTaskProcessor(xmlNav.getTaskList(), newView, currentView, selectedNode);
    // The navigation task list gets the final say over the returned view.
    return processor.process();
  }

  private static void clearFilters(PersistenceView view, XMLNavigationObject xmlNav) {
    // Takes the list before clearing; clearFilter is called by name while this list is walked.
    List filters = view.getFilters().asList();
    for (int i = 0; i < filters.size(); i++) {
      Filter filter = (Filter) filters.get(i);
      // Here we only clear out the filters, not wipe the view out.
      if (xmlNav.getExclusionList().contains(filter.getColumn().getDatabaseName())) {
        // It doesn't actually matter what kind of filter it is
        // if it's on the clear list, wipe it out
        view.getFilters().clearFilter(filter.getName());
      }
    }
  }

  /**
   * Will go through the current filter list and pick out which ones to keep, if we are supposed to always keep it
   */
  private static Filter[] getCarryOverFilters(FilterCollection selectionFilters, XMLNavigationObject xmlNav) {
    List tempFilters = selectionFilters.asList();
    ArrayList navFilters = new ArrayList();
    for (int i = 0; i < tempFilters.size(); i++) {
      Filter f = (Filter) tempFilters.get(i);
      // Filters on the inclusion list are only carried over if they have some filter data in them
      if (xmlNav.getInclusionList().contains(f.getColumn().getDatabaseName())) {
        if (f.getFilterData().size() > 0) {
          navFilters.add(f);
        }
      }
      // If the filter is in the copy list, carry it over, no matter what
      if (xmlNav.getCopyList().contains(f.getColumn().getDatabaseName())) {
        navFilters.add(f);
      }
    }

    Filter[] out = new Filter[navFilters.size()];
    for (int j = 0; j < navFilters.size(); j++) {
      out[j] = (Filter) navFilters.get(j);
    }
    return out;
  }
}
