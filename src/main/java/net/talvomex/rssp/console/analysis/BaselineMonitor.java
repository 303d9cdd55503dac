package net.talvomex.rssp.console.analysis;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.TreeStateNavObjectImpl;
import net.talvomex.rssp.console.statusbar.StatusBarLabel;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Remembers the baseline counts of each table row, keyed by a row hash, so later values can be
 * compared against them.
 */
public class  BaselineMonitor
{
	private CacheLinkedHashMap < String, Map < String, Object > > baselineValues = null;

	private AnalysisContentController controller;
	
	private boolean baselineSetFlag = false;

	private GregorianCalendar baselineCreationTime;
	
	private StatusBarLabel sbl;
	
	private SimpleDateFormat format;
	
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss zzz";
	
	//navigation object for baseline status label
	private TreeStateNavObjectImpl baselineNavigationObject = null;
	
	private final static Integer ZERO = 0;

	public BaselineMonitor(AnalysisContentController inController)
	{
		controller = inController;
		baselineSetFlag = false;
		
		// Starts with capacity 500 and keeps at most 1000 rows until the limit is resized from the
		// maximum row count.
		baselineValues = new CacheLinkedHashMap < String, Map < String, Object > > (500,1000);
		
		sbl = new StatusBarLabel(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_BASELINE));
		
		String dateFormat = controller.getContext().getConfig("/iss/console/base/time/@format");
 		if (dateFormat == null || dateFormat.equals(""))
 			dateFormat = DEFAULT_DATE_FORMAT;
 		format = new SimpleDateFormat(dateFormat);
 		
		try
		{			
			// Twice the maximum row count leaves room for rows that appear after the baseline was
			// taken before old entries are evicted.
			baselineValues.setMaxCacheSize(2 * controller.getMaxRowCount().intValue());
		}
		catch (NumberFormatException e)
		{
			// If the maximum row count cannot be parsed, the cache keeps the limit given in the
			// constructor.
			;
		}
	}
	
	public void setBaselineNavObject( TreeStateNavObjectImpl baselineTreeState )
	{
		baselineNavigationObject = baselineTreeState;
	}	
	
	public TreeStateNavObjectImpl getBaselineNavObject()
	{
		return baselineNavigationObject;
	}
	
	/**
	 * This function evaluates the current observances in the table
	 * and stores the values. This function does not blindly 
	 * update all the entries in the table, instead it checks the
	 * data structure for values present, if present, it does
	 * nothing otherwise it stores the values in the data structure.
	 */
	public void initBaselineValues()
	{
		// Rows that already have a baseline keep their old values, so calling this again only adds
		// rows that are new since the last baseline.
		baselineSetFlag = true;

		baselineCreationTime = new GregorianCalendar();
		baselineCreationTime.setTime(new Date());
		
		List < ObservanceColumn > columns = controller.getColumns(true);

		for (int row = 0; row < controller.getRowCount(true); row++)
		{
			String hash = TableRowHashGenerator.generateHash(controller, row);
			if (baselineValues.get(hash) == null)
				baselineValues.put(hash, getBaselineValues(row, columns));
		}
		
	}
	
	/**
	 * Only the count columns listed in BASELINE_COLUMNS are stored; other columns are never
	 * compared.
	 */
	private Map < String, Object > getBaselineValues(int row, List < ObservanceColumn > columns)
	{
	    Map < String,Object > rowValues = new HashMap < String,Object > ();

		for (ObservanceColumn column : columns)
			if (BASELINE_COLUMNS.contains(column.getDatabaseName()))
				rowValues.put(column.getDatabaseName(), controller.getValueFor(row, column));
		
		return rowValues;
	}

	/**
	 * Overwrites the stored counts for the baseline columns in place and returns the same map.
	 */
	private Map < String, Object > updateRowValues(int row, Map < String, Object > values)
	{
	    List < ObservanceColumn > columns = controller.getColumns(true);
	    
		for (ObservanceColumn observanceColumn : columns)
		{
	        if (BASELINE_COLUMNS.contains(observanceColumn.getDatabaseName()))
	        {
	            Object value = controller.getValueFor(row, observanceColumn);
                values.remove(observanceColumn.getDatabaseName());
                values.put(observanceColumn.getDatabaseName(), value);
	        }
        }
		return values;
	}

	
	/**
	 * This function adds a new row to the Baseline values, with all baseline
	 * columns set to zero.
	 * 
	 * @param row
	 * 
	 * @return The baseline values of the added row.
	 */
	public Map addNewRowToBaselineValues(int row)
	{
		String hash = TableRowHashGenerator.generateHash(controller, row);
    
	    Map < String,Object > rowValues = new HashMap < String,Object > ();
	    List < ObservanceColumn > columns = controller.getColumns(true);

		for (ObservanceColumn column : columns)
		{
			if (BASELINE_COLUMNS.contains(column.getDatabaseName()))
			{
				rowValues.put(column.getDatabaseName(), ZERO);
			}
        }

		baselineValues.put(hash, rowValues);
	    
	    return rowValues;
	}
	
	/**
	 * This function retrieves the baseline value of the given row, if present
	 * 	
	 * @param row
	 * @return The baseline value of the passed row
	 */
	public Map getBaselineValues(int row)
	{
		String hash = TableRowHashGenerator.generateHash(controller, row);
	    return baselineValues.get(hash);
	}
	
	public boolean getBaseLineSetFlag()
	{
		return baselineSetFlag;
	}
	
	
	/**
	 * This function clears the baseline values and resets the baseline status.
	 */
	public void clearValues()
	{
		baselineSetFlag = false;
		baselineValues.clear();		
	}
	
	
	/**
	 * This function resets the base status to existing baseline values.
	 */
	public void returnToBaseline()
	{
		baselineSetFlag = true;
	}
	
	/**
	 * Takes the row's current counts as its new baseline; rows without a baseline entry are left
	 * alone.
	 */
	public void reset(int row)
	{
		String hash = TableRowHashGenerator.generateHash(controller, row);
		Map<String, Object> values = baselineValues.get(hash);
		if (baselineValues.get(hash) != null)
		    baselineValues.put(hash, updateRowValues(row, values));
	}
    
    /**
     * LinkedHashMap that drops its eldest entries once it holds more than
     * maxCacheSize entries.
     */
    class CacheLinkedHashMap<K,V> extends LinkedHashMap<K,V>
    {
        private int maxCacheSize = 500;
        
        public CacheLinkedHashMap( int initialCapacity, int maxCacheSize )
        {
            super(initialCapacity);
            setMaxCacheSize(maxCacheSize);
        }        
        
        public void setMaxCacheSize(int maxCacheSize)
        {
        	this.maxCacheSize = maxCacheSize;
        }
        
        /**
         * Returning true evicts the least recently inserted entry, so the map never holds more
         * than maxCacheSize rows.
         */
        protected boolean removeEldestEntry ( Map.Entry eldest )
        {
            return size() > maxCacheSize;
        }
    }	
    
    public StatusBarLabel getBaselineStatusLabel()
    {
    	String creationTime = "";
    	
		// The time zone is set again on every call so the tooltip follows the current time zone
		// setting.
		format.setTimeZone(controller.getContext().getCurrentTimeZone());

    	// Before any baseline has been taken, the tooltip shows no time.
    	if (baselineCreationTime != null)
    		creationTime = format.format(baselineCreationTime.getTime());
    	
    	String baselineString = "<html>" + 
								I18n.getInstance().getI18n("AnalysisPanel.BaselineStatus.Tooltip") +
								" " + creationTime +
								"</html>";
    	sbl.setToolTipText(baselineString);
    	return sbl;
    }
    
    /**
     * Sets the baseline status flag directly.
     */
    public void setBaselineFlag(boolean b)
    {
    	this.baselineSetFlag = b;
    }
    
	/**
	 * Database names of the numeric columns whose values are tracked against the baseline.
	 */
	public static List BASELINE_COLUMNS = Arrays.asList(new String[]{"Count", "Cleared Count", "Attacking Hosts", "Targeted Hosts", "Port Count", "Object Count", "Tag Count", "High Count", "Medium Count", "Low Count"});
}
