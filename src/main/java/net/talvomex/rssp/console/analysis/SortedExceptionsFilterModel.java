/*
 * Wraps an ExceptionsFilterTableModel in a SortedTableModel and exposes its SiteFilter operations.
 * Add, update and delete pass straight to the wrapped model. getSiteFilter converts a sorted row
 * into the wrapped model's row before looking it up.
 */
package net.talvomex.rssp.console.analysis;

import net.talvomex.rssp.console.analysis.exceptions.CommonSiteRuleException;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.util.SortedTableModel;

/**
 * Literally just a SortedTableModel that adds some SiteFilter 
 * helper methods.
 */
public class SortedExceptionsFilterModel extends SortedTableModel {
	
	public SortedExceptionsFilterModel(ExceptionsFilterTableModel model) {
		super(model);
	}
	
	public SiteFilter getSiteFilter(int row) {
		// rows[row].index maps the displayed, sorted row to the wrapped model's row, so the filter
		// returned matches what the user sees.
		return ((ExceptionsFilterTableModel)delegateModel).getSiteFilter(rows[row].index);
	}
	
	public void addNewExceptionFilter(SiteFilter filter) throws CommonSiteRuleException {
		((ExceptionsFilterTableModel)delegateModel).addNewExceptionFilter(filter);
	}
	
	public void updateExceptionFilter(SiteFilter oldfilter, SiteFilter newFilter) throws CommonSiteRuleException {
		((ExceptionsFilterTableModel)delegateModel).updateExceptionFilter(oldfilter, newFilter);
	}
	
	public void deleteExceptionFilter(SiteFilter filter) throws CommonSiteRuleException {
		((ExceptionsFilterTableModel)delegateModel).deleteExceptionFilter(filter);
	}
}
