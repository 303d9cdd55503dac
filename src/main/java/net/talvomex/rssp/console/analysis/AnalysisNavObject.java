/*
 * Navigation history entry for the analysis screen that holds a PersistenceView, plus an optional
 * result cache file, a query time and a copy of the tree's selection and expansion. The add,
 * filter and set methods change the held view and return this, so calls can be chained. Most of
 * them read persistenceView directly, so a view must be set through the constructor or setView
 * before they are called; the no-argument constructor leaves it null. Equality and hashing use
 * only the superclass state and the view, so cache file, query time and tree state do not affect
 * them. dispose removes the cache file from disk.
 */
package net.talvomex.rssp.console.analysis;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.talvomex.gui.tree.TreeState;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.DNSFilter;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.NBFilter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SingleIPAddressFilter;
import net.talvomex.rssp.entity.TargetDNSFilter;
import net.talvomex.rssp.entity.TargetHostFilter;
import net.talvomex.rssp.entity.TargetNetBIOSFilter;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.GMTTimestamp;

import org.apache.log4j.Logger;

public class AnalysisNavObject extends NavigationObject
{
	private static final Logger log = Logger.getLogger(AnalysisNavObject.class);

	private File cacheFile;
	private Date queryTime;
	private TreeState treeState;
	private PersistenceView persistenceView;
	
	public AnalysisNavObject()
	{
		super(AnalysisContentControllerFactory.class.getName());
	}
	
	public AnalysisNavObject(PersistenceView persistenceView, TreeState treeState)
	{
		// Cache file and query time stay null, so hasCachedResults is false for entries built this
		// way.
		this( persistenceView, null, null, treeState );
	}
	
	public AnalysisNavObject(PersistenceView persistenceView, File cacheFile, Date queryTime, TreeState treeState)
	{
		super(AnalysisContentControllerFactory.class.getName());
		
		this.persistenceView = persistenceView;
		this.cacheFile = cacheFile;
		this.queryTime = queryTime;
		// Only the selected keys and expanded paths are carried into a new TreeState, with null as
		// its first argument. A null treeState argument throws NullPointerException here.
		this.treeState = new TreeState( null, treeState.getSelectedKeys(), treeState.getExpandedPaths() );
	}
	
	public PersistenceView getPersistenceView() { return persistenceView; }
	
	public void setPersistenceView(PersistenceView persistenceView) { this.persistenceView = persistenceView; } 

	public boolean hasCachedResults()
	{
		// True only when a cache file was given and it is still on disk; after dispose has deleted
		// it, this returns false.
		return ((cacheFile != null) && cacheFile.exists());
	}
	
	public File getCacheFile() { return cacheFile; }
	
	public Date getQueryTime() { return queryTime; }
	
	public TreeState getTreeState() { return treeState; }
	
	public AnalysisNavObject setView(String viewName, TabContext context)
	throws PersistenceViewTranslationException
	{
		// Replaces the whole view, so any filters added before this call are lost; call setView
		// first and add filters afterwards.
		setPersistenceView( DefaultViewFactory.getPersistenceView(viewName, context) );
		return this;
	}

	public AnalysisNavObject addHostFilter(List hosts)
	{
		// All three filters are built from the same host list, each with its flag set to true, and
		// each is then set on the view in turn.
		TargetHostFilter targetHostFilter = new TargetHostFilter(persistenceView.getAllColumnsMap(), hosts, true);
		TargetDNSFilter targetDNSFilter = new TargetDNSFilter(persistenceView.getAllColumnsMap(), hosts, true);
		TargetNetBIOSFilter targetNetBIOSFilter = new TargetNetBIOSFilter(persistenceView.getAllColumnsMap(), hosts,true);
		
		getPersistenceView().setFilter(targetHostFilter);
		getPersistenceView().setFilter(targetDNSFilter);
		getPersistenceView().setFilter(targetNetBIOSFilter);
		
		return this;
	}
	
	public AnalysisNavObject addDefaultDateFilter(TabContext context)
	{
		// The day count comes from configuration and defaults to "30". A value that is not an
		// integer makes parseInt throw NumberFormatException, and no filter is added.
		String numberOfDays = context.getConfig("/iss/console/asset/vuln/history/@days","30");
		
		int daysInThePast = Integer.parseInt(numberOfDays);
		
		addDateFilter(daysInThePast);
		
		return this;
	}
	
	public AnalysisNavObject addDateFilter(int numberOfDays)
	{
		getPersistenceView().setFilter( getDateFilter(getPersistenceView(), numberOfDays ) );
		
		return this;
	}
	
	public AnalysisNavObject setAnalysisModeType(int mode)
	{
		getPersistenceView().setAnalysisModeType(mode);
		
		return this;
	}
	
	public AnalysisNavObject addSourceIPAddressFilter(String ip)
	{
		// "Source IP" is the column key looked up in the view's column map;
		// addTargetIPAddressFilter does the same with "Target IP".
		getPersistenceView().setFilter( new SingleIPAddressFilter( persistenceView.getAllColumnsMap(), "Source IP", ip ) );

		return this;
	}
	
	public AnalysisNavObject addTargetIPAddressFilter(String ip)
	{
		getPersistenceView().setFilter( new SingleIPAddressFilter( persistenceView.getAllColumnsMap(), "Target IP", ip ) );

		return this;
	}
	
	public AnalysisNavObject addTargetDNSFilter(List hosts, boolean in)
	{
		getPersistenceView().setFilter(
				new DNSFilter(persistenceView.getAllColumnsMap(), "Target DNS Name", hosts, in));

		return this;
	}
	
	public AnalysisNavObject addSourceDNSFilter(List hosts, boolean in)
	{
		getPersistenceView().setFilter(
				new DNSFilter(persistenceView.getAllColumnsMap(), "Source DNS Name", hosts, in));

		return this;
	}
	
	public AnalysisNavObject addTargetNBFilter(List hosts, boolean in)
	{
		getPersistenceView().setFilter( new NBFilter( persistenceView.getAllColumnsMap(), "Target NB Name", hosts, in ) );

		return this;
	}
	
	public AnalysisNavObject addSourceNBFilter(List hosts, boolean in)
	{
		getPersistenceView().setFilter(new NBFilter(persistenceView.getAllColumnsMap(), "Source NB Name", hosts, in));

		return this;
	}
	
	/**
	 * Scans the current site's cached analysis views and resolves the first one whose name matches
	 * exactly against the repository's analysis directory. Returns null when no name matches, or
	 * when any step throws; in that case the exception is logged.
	 */
	protected PersistenceView getAnalysisView(TabContext context, String viewname)
	{
		File viewDir = context.getSiteProtectorRepository().getAnalysisDirectory() ;
				
		try
		{
			List<AnalysisView> views = context.getAppBusinessModel().getAnalysisCache(context.getCurrentSite(), false).getAnalysisViews();
			for(int i = 0; i < views.size(); i++)
			{
				AnalysisView analysisView = views.get(i);
				
				if( analysisView.getName().equals(viewname) )
					return analysisView.getPersistenceView(context, viewDir);
				
			}
		} catch (Exception e) 
		{
			log.error(e.getMessage(),e);
		}
		return null;
	}
	
	/**
	 * The start bound is local midnight today, moved back daysInThePast days. For example, at
	 * 14:25 with daysInThePast 7, the start is 00:00 local time seven days before today. Only a
	 * start timestamp is given; the end is null.
	 */
	private DateFilter getDateFilter( PersistenceView persistenceView, int daysInThePast )
	{
		// We want midnight for today and then subtract X number of days from that point in time
		// first, build a calendar for 'now'
		Calendar nowCalendar = new GregorianCalendar();
		// next, build another calendar with time to 00:00:00 for today
		Calendar midnightCalendar = new GregorianCalendar( nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH),
			nowCalendar.get(Calendar.DAY_OF_MONTH) );
		// next, subtract daysInThePast out of midnight Calendar
		midnightCalendar.add(Calendar.DAY_OF_MONTH, -1*daysInThePast);
			
		// finally, translate the resulting Calendar to a Date
		Date filterDate = midnightCalendar.getTime();
			
		// The filter is tied to the column that the view's column map holds under the key "Time".
		ObservanceColumn timeColumn = persistenceView.getAllColumnsMap().get("Time");		 		 
		return new DateFilter( timeColumn, new GMTTimestamp( filterDate.getTime() ), null );
	}
	
	public AnalysisNavObject filterByDate(Date filterStartDate, Date filterEndDate)
	{
	  ObservanceColumn timeColumn = persistenceView.getAllColumnsMap().get("Time");
	  // Unlike getDateFilter, both bounds are set here. A null start or end date throws
	  // NullPointerException.
	  DateFilter dateFilter = new DateFilter(timeColumn, new GMTTimestamp(filterStartDate.getTime()), new GMTTimestamp(filterEndDate.getTime()));
	  this.getPersistenceView().setFilter(dateFilter);
	  return this;
	}

  public AnalysisNavObject filterByValue(ObservanceColumn column, String... values)
  {
    // Each value becomes one AnalysisDimensionInfo, and together they form a single "IN" filter on
    // the column; filterOutByValue builds the same list with "NOT IN".
    this.getPersistenceView().setFilter( this.createFilter(column, this.createDimensionsByValue(values)) );
    return this;
  }  

  public AnalysisNavObject filterOutByValue(ObservanceColumn column, String... values)
  {
    this.getPersistenceView().setFilter( this.createExcludeFilter(column, this.createDimensionsByValue(values)) );
    return this;
  }
  
  public AnalysisNavObject filterByID(ObservanceColumn column, Integer... ids)
  {
    // Each ID is unboxed, so a null element throws NullPointerException before any filter is set.
    this.getPersistenceView().setFilter( this.createFilter(column, this.createDimensionsByID(ids)) );
    return this;
  }

  public AnalysisNavObject setExceptionsFlag(Boolean value)
  {
    // The same value is written to both the exception flag and the incident flag.
    this.getPersistenceView().setFlag( PersistenceView.EXCEPTION_FLAG, value);
    this.getPersistenceView().setFlag( PersistenceView.INCIDENT_FLAG, value);
    return this;
  }

  private Filter createExcludeFilter(ObservanceColumn column, List<AnalysisDimensionInfo> infos)
  {
    // Differs from createFilter only in its operator string: a single FilterData holding "NOT IN"
    // and the given dimensions.
    Filter filter = new Filter(column);
    List filterDataList = new ArrayList();
    filterDataList.add(new FilterData("NOT IN", infos));
    filter.setFilterData(filterDataList);
    return filter;
  }

  private Filter createFilter(ObservanceColumn column, List<AnalysisDimensionInfo> infos)
  {
    Filter filter = new Filter(column);
    List filterDataList = new ArrayList();
    filterDataList.add(new FilterData("IN", infos));
    filter.setFilterData(filterDataList);
    return filter;
  }

  
  private List<AnalysisDimensionInfo> createDimensionsByValue(Object... values)
  {
    // Because String[] is assignable to Object[], a filterByValue call passes its array straight
    // through, so each string becomes exactly one dimension. An empty array yields an empty list.
    ArrayList<AnalysisDimensionInfo> dimensions = new ArrayList<AnalysisDimensionInfo>(values.length);
    
    for(int i = 0; i < values.length; i++)
    {
      dimensions.add( new AnalysisDimensionInfo(values[i]) );
    }
    
    return dimensions;
  }
  
  private List<AnalysisDimensionInfo> createDimensionsByID(Integer... ids)
  {
    ArrayList<AnalysisDimensionInfo> dimensions = new ArrayList<AnalysisDimensionInfo>(ids.length);
    
    for(int i = 0; i < ids.length; i++)
    {
      dimensions.add( new AnalysisDimensionInfo(ids[i].intValue()) );
    }
    
    return dimensions;
  } 
  
	@Override
	public void dispose() 
	{
		// The result of delete is ignored, so a file that cannot be removed stays on disk without
		// any error.
		if ((cacheFile != null) && cacheFile.exists()) 
		{
			cacheFile.delete();
		}
	}
	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass())
			return false;
		// Beyond the superclass check, only the persistence view is compared. Two entries with the
		// same view but different cache files or tree states are equal.
		if(!super.equals(o))
			return false;
		final AnalysisNavObject that = (AnalysisNavObject) o;
		if(persistenceView != null ? !persistenceView.equals(that.persistenceView) : that.persistenceView != null)
			return false;
		return true;
	}
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Hashes the same fields that equals compares, using the usual 31 multiplier, so equal
		// objects get equal hashes.
		result = 31 * result + (persistenceView != null ? persistenceView.hashCode() : 0);
		return result;
	}
}
