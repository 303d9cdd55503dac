/*
 * Supplies what filter factories need from their host: the current time zone and date format,
 * column lists, values loaded from the database for a column with a parent component, relative
 * date filters, the repository and the user, plus a place to report exceptions.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;

public interface FilterBuilderStrategy {
	public TimeZone getCurrentTimeZone();
	public String getCurrentDateFormat();
	public ArrayList<AnalysisDimensionInfo>  loadDatabaseValues(ObservanceColumn column, Component parent);

	public List<ObservanceColumn> getAllColumns();
	public ObservanceColumn getEventDetailsColumn();
	
	public CmlRepository getCmlRepository();

	public void handleException(Exception e);
	public User getUser();
	public List<DateFilter> getRelativeDateFilters(ObservanceColumn column);
}
