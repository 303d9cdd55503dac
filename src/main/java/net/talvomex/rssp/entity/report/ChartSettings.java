package net.talvomex.rssp.entity.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * Only chartXml, id, reportSettings and suppressTableData are persisted; title, axes, grouping,
 * legend, chart type and colour column are transient and exist only in memory or through Java
 * serialization.
 */
@Entity(
        name = "ChartSettings")
@Table(
   name = "ChartSettings")
@DataCache(enabled = false)
public class ChartSettings
   implements Serializable, Cloneable, PersistenceCapable, Externalizable
{
    /** The primary key id of the entity */
    private Integer id;

    /** ReportSettings to which this chart belongs */
    private ReportSettings reportSettings;

    /** XML String representing the contents of the chart */
    private String chartXML;

    /** Title for the chart */
    private String title;

    /** XAxis column for the chart */
    private ChartSeriesData xAxisColumn;

    /** YAxis columns for the chart */
    private List<ChartSeriesData> yAxisColumns;

    /** Flag to indicate whether the chart contains grouping of item columns */
    private boolean groupingEnabled = false;

    private ChartLegend legend;

    /** Chart type used to construct the chart */
    private ChartType chartType;

    /** Column used to color chart by type */
    private String colorByType;

    /** Flag to indicate whether to suppress table data in report */
    private boolean suppressTableData;
    
	/** Creates a new instance of ChartSettings */
	public ChartSettings() {
	}
	
	/**
	 * ChartSettings constructor with values set
	 * @param title Name for the chart
	 * @param xAxisColumn XAxis data for the chart
	 * @param yAxisColumns YAxis data for the chart
	 * @param chartType chart type used to construct the chart
	 * @param legend legend used
	 */
    public ChartSettings(String title, ChartSeriesData xAxisColumn,
    		List<ChartSeriesData> yAxisColumns, ChartType chartType, ChartLegend legend)
	{
        this.title = title;
	    this.xAxisColumn = xAxisColumn;
	    this.yAxisColumns = yAxisColumns;
	    this.chartType = chartType;
	    this.legend = legend;
	}   
	
    /**
     * Returns the id of the ChartSettings record
     * @return Integer
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ChartSettingsID")
    public Integer getId() 
	{
		// With no state manager the entity is unmanaged, so the field is read directly without
		// telling JPA about the access.
		if (pcStateManager == null)
		{
			return pcgetId();
		}

		// Each managed field's index is pcInheritedFieldCount plus its position in pcFieldNames,
		// so id is 1. Changing that array's order breaks every such index.
		int i = pcInheritedFieldCount + 1;
		pcStateManager.accessingField(i);

		return pcgetId();
	}

	/**
	 * Sets the id of the ChartSettings object
	 * @param id primary key of the ChartSettings table
	 */
	public void setId(Integer id) 
	{
		if (pcStateManager == null)
		{
			pcsetId(id);

			return;
		}

		// Routing the change through the state manager lets it compare the old value with the new
		// one and mark the field dirty.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetId(), id, 0);
	}
	
    /**
     * Returns the ReportSettings to which this chart belongs
     * @return the ReportSettings to which this chart belongs
     */
    @OneToOne
    @JoinColumn(name = "ReportSettingsID", nullable = false)
    public ReportSettings getReportSettings() 
	{
		if (pcStateManager == null)
		{
			return pcgetReportSettings();
		}

		int i = pcInheritedFieldCount + 2;
		pcStateManager.accessingField(i);

		return pcgetReportSettings();
	}

	/**
	 * Set ReportSettings to which this chart belongs
	 * @param reportSettings ReportSettings object to set for this chart
	 */
	public void setReportSettings(ReportSettings reportSettings) 
	{
		if (pcStateManager == null)
		{
			pcsetReportSettings(reportSettings);

			return;
		}

		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetReportSettings(), reportSettings, 0);
	}

	/**
	 * Returns the XML String representing the contents of the chart.
     * @return the XML String representing the contents of the chart.
	 */
	@Column(name = "ChartXML")
	public String getChartXml()
	{
	  if (pcStateManager == null)
	  {
	    return pcgetChartXml();
	  }

	  // chartXml sits at position 0 in pcFieldNames, which is in alphabetical order and not in the
	  // order of the getters in this class.
	  int i = pcInheritedFieldCount + 0;
	  pcStateManager.accessingField(i);

	  return pcgetChartXml();
	}

	/**
	 * Sets the XML String representing the contents of the chart.
     * @param chartXML XML representing the chart model
	 */
	public void setChartXml(String chartXML)
	{
		if (pcStateManager == null)
		{
			pcsetChartXml(chartXML);

			return;
		}

		pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetChartXml(), chartXML, 0);
	}

	/**
	 * Returns the flag to indicate whether to suppress table data in the report
	 * @return the flag to indicate whether to suppress table data in the report
	 */
    @Column(name="SuppressTableData")
	public boolean isSuppressTableData() 
    {
		if (pcStateManager == null)
		{
			return pcisSuppressTableData();
		}

		// suppressTableData is position 3, the last managed field.
		int i = pcInheritedFieldCount + 3;
		pcStateManager.accessingField(i);

		return pcisSuppressTableData();
	}

    
	/**
	 * Set the flag to indicate whether to suppress table data in the report
	 * @param suppressTableData indicates whether to suppress table data in the report
	 */
	public void setSuppressTableData(boolean suppressTableData) 
	{
		if (pcStateManager == null)
		{
			pcsetSuppressTableData(suppressTableData);

			return;
		}

		pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 3, pcisSuppressTableData(), suppressTableData, 0);
	}

	/** Fields used by the chart model **/
	
	/**
	 * Returns the chart title
     * @return the chart title
     */
    @Transient
	public String getTitle() 
    {
		return this.title;
	}
	
	/**
	 * Sets the chart title
	 * @param chartTitle title of the chart
	 */
	public void setTitle(String chartTitle) 
	{
		this.title = chartTitle;
	}

	/**
	 * Returns the XAxis data represented by the chart
     * @return the XAxis data represented by the chart
     */
    @Transient
	public ChartSeriesData getXAxisColumn() 
	{
		return xAxisColumn;
	}

    /**
     * Sets the XAxis data for the chart
     * @param axisColumn column names for the XAxis
     */
    public void setXAxisColumn(ChartSeriesData axisColumn)
    {
      this.xAxisColumn = axisColumn;
    }

    /**
     * Returns the the YAxis data represented by the chart
     * @return the the YAxis data represented by the chart
     */
    @Transient
	public List<ChartSeriesData> getYAxisColumns() 
    {
		return yAxisColumns;
	}
	
    /**
     * Sets the YAxis data for the chart
     * @param axisColumns column names for the YAxis
     */
    public void setYAxisColumns(List<ChartSeriesData> axisColumns)
    {
      this.yAxisColumns = axisColumns;
    }
	
	/**
	 * Returns the chart type (type of graph) used to construct the chart
     * @return the chart type (type of graph) used to construct the chart
	 */
	@Transient
	public ChartType getChartType() 
	{
		return chartType;
	}

	/**
	 * Sets the chart type (type of graph) used to construct the chart
     * @param chartType the chart type used to construct the chart
	 */
	public void setChartType(ChartType chartType) 
	{
		this.chartType = chartType;
	}
	
    /**
     * Returns true if columns are grouped together (chart has combined bars)
     * @return true if columns are grouped together
     */
    @Transient
	public boolean isGroupingEnabled() 
    {
        return groupingEnabled;
	}
	
    /**
     * Sets the flag indicating whether the chart columns are grouped
     * @param groupingEnabled "true" if grouping is enabled
     */
    public void setGroupingEnabled(boolean groupingEnabled)
    {
	    this.groupingEnabled = groupingEnabled;
	}

	/**
	 * Returns the legend used for the chart
     * @return the legend used for the chart
	 */
	@Transient
	public ChartLegend getLegend() 
	{
		return legend;
	}

	/**
	 * Sets the legend used for the chart
     * @param legend legend section of the chart
	 */
	public void setLegend(ChartLegend legend) 
	{
		this.legend = legend;
	}

    /**
     *
     * @return the chartlegend
     */
    
    @Transient
    public ChartLegend getChartLegend() 
    {
        return legend;
    }
        
	/**
	 * Returns the column used to color by type.
     * @return the column used to color by type.
	 */
	@Transient
	public String getColorByType()
	{
		return colorByType;
	}

	/**
	 * Sets the column used to color by type.
     * @param colorByType the column used to color by type.
	 */
	public void setColorByType(String colorByType)
	{
		this.colorByType = colorByType;
	}

    /**
     * Creates a copy of this object without its id and report settings
     */
    @Override
    public Object clone()
    {
        // The copy is a new, unmanaged instance with a null id and null reportSettings, so
        // persisting it creates a new row. The axis list, series objects and legend are shared
        // with the original and not copied.
        ChartSettings copy = new ChartSettings();
        copy.chartXML = this.chartXML;
        copy.title = this.title;
        copy.xAxisColumn = this.xAxisColumn;
        copy.yAxisColumns = this.yAxisColumns;
        copy.groupingEnabled = this.groupingEnabled;
        copy.legend = this.legend;
        copy.chartType = this.chartType;
        copy.colorByType = this.colorByType;
        copy.suppressTableData = this.suppressTableData;

        return copy;
    }



    /**
     * This class has no persistent superclass, so the inherited count is 0 and the local field
     * indexes are also the absolute ones.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * These names, pcFieldTypes and pcFieldFlags must stay parallel, and their order must match
     * the switch cases below.
     */
    private static String[] pcFieldNames = new String[] {"chartXml", "id",
        "reportSettings", "suppressTableData"};
    static Class stringClass;
    static Class integerClass;
    static Class reportSettingsClass;
    /**
     * Each entry in this array is paired by position with the name at the same index in
     * pcFieldNames.
     */
    private static Class[] pcFieldTypes = new Class[] {
        (stringClass == null) ? (stringClass = classForName("java.lang.String")) :
            stringClass,
        (integerClass == null) ? (integerClass =
        classForName("java.lang.Integer")) : integerClass,
        (reportSettingsClass == null) ? (reportSettingsClass =
        classForName("net.talvomex.rssp.entity.report.ReportSettings")) :
            reportSettingsClass, boolean.class};
    private static byte[] pcFieldFlags = new byte[] {26, 26, 26, 26};
    private static Class pcPCSuperclass;
    protected transient StateManager pcStateManager;
    static Class chartSettingsClass;

    /**
     * The class is registered with OpenJPA when it loads, using a template instance from the
     * no-argument constructor.
     */
    static
    {
        chartSettingsClass = ((chartSettingsClass == null) ? (chartSettingsClass = classForName(
                "net.talvomex.rssp.entity.report.ChartSettings")) : chartSettingsClass);

        PCRegistry.register(chartSettingsClass, pcFieldNames, pcFieldTypes,
            pcFieldFlags, pcPCSuperclass, "ChartSettings", new ChartSettings());
    }

    protected String pcgetChartXml()
    {
        return chartXML;
    }

    protected void pcsetChartXml(String str)
    {
        chartXML = str;
    }

    protected Integer pcgetId()
    {
        return id;
    }

    protected void pcsetId(Integer i)
    {
        id = i;
    }

    protected ReportSettings pcgetReportSettings()
    {
        return reportSettings;
    }

    protected void pcsetReportSettings(ReportSettings reportsettings)
    {
        reportSettings = reportsettings;
    }

    protected boolean pcisSuppressTableData()
    {
        return suppressTableData;
    }

    protected void pcsetSuppressTableData(boolean flag)
    {
        suppressTableData = flag;
    }

    // Enhanced methods

    public int pcGetEnhancementContractVersion()
    {
        return 2;
    }

    public Object pcGetGenericContext()
    {
        return (pcStateManager == null) ? null
                                        : pcStateManager.getGenericContext();
    }

    /**
     * A missing class is turned into NoClassDefFoundError, so a failure here surfaces as an error
     * during static initialisation.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Resets every managed field to its Java default. Transient fields are left as they are.
     */
    protected void pcClearFields()
    {
        pcsetChartXml(null);
        pcsetId(null);
        pcsetReportSettings(null);
        pcsetSuppressTableData(false);
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
        boolean flag)
    {
        ChartSettings chartsettings = new ChartSettings();

        // The flag asks for a blank instance; the constructor already leaves these fields at their
        // defaults.
        if (flag)
        {
            chartsettings.pcClearFields();
        }

        chartsettings.pcStateManager = sm;
        // The key is taken from the object id, which is expected to be an IntId; any other type
        // causes a ClassCastException.
        chartsettings.pcCopyKeyFieldsFromObjectId(oid);

        return chartsettings;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean flag)
    {
        ChartSettings chartsettings = new ChartSettings();

        if (flag)
        {
            chartsettings.pcClearFields();
        }

        chartsettings.pcStateManager = sm;

        return chartsettings;
    }

    /**
     * This must equal the length of pcFieldNames.
     */
    protected static int pcGetManagedFieldCount()
    {
        return 4;
    }

    public void pcReplaceField(int i)
    {
        // The index is made relative to this class's fields. A negative result or an unknown index
        // throws IllegalArgumentException.
        int j = i - pcInheritedFieldCount;

        if (j < 0)
        {
            throw new IllegalArgumentException();
        }

        switch (j)
        {
        case 0:
            pcsetChartXml(pcStateManager.replaceStringField(this, i));

            break;

        case 1:
            pcsetId((Integer) pcStateManager.replaceObjectField(this, i));

            break;

        case 2:
            pcsetReportSettings((ReportSettings) pcStateManager.replaceObjectField(
                    this, i));

            break;

        case 3:
            pcsetSuppressTableData(pcStateManager.replaceBooleanField(this, i));

            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] fields)
    {
        for (int i = 0; i < fields.length; i++)
        {
            pcReplaceField(fields[i]);
        }
    }

    public void pcProvideField(int i)
    {
        int j = i - pcInheritedFieldCount;

        if (j < 0)
        {
            throw new IllegalArgumentException();
        }

        switch (j)
        {
        case 0:
            pcStateManager.providedStringField(this, i, pcgetChartXml());

            break;

        case 1:
            pcStateManager.providedObjectField(this, i, pcgetId());

            break;

        case 2:
            pcStateManager.providedObjectField(this, i, pcgetReportSettings());

            break;

        case 3:
            pcStateManager.providedBooleanField(this, i, pcisSuppressTableData());

            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fields)
    {
        for (int i = 0; i < fields.length; i++)
        {
            pcProvideField(fields[i]);
        }
    }

    protected void pcCopyField(ChartSettings obj, int i)
    {
        int j = i - pcInheritedFieldCount;

        if (j < 0)
        {
            throw new IllegalArgumentException();
        }

        switch (j)
        {
        case 0:
            pcsetChartXml(obj.pcgetChartXml());

            break;

        case 1:
            pcsetId(obj.pcgetId());

            break;

        case 2:
            pcsetReportSettings(obj.pcgetReportSettings());

            break;

        case 3:
            pcsetSuppressTableData(obj.pcisSuppressTableData());

            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object obj, int[] fields)
    {
        ChartSettings chartsettings = (ChartSettings) obj;

        // Both objects must share the same state manager, and that manager must not be null.
        if (chartsettings.pcStateManager != pcStateManager)
        {
            throw new IllegalArgumentException();
        }

        if (pcStateManager == null)
        {
            throw new IllegalStateException();
        }

        for (int i = 0; i < fields.length; i++)
        {
            pcCopyField(chartsettings, fields[i]);
        }
    }

    public Object pcFetchObjectId()
    {
        return (pcStateManager == null) ? null : pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        return (pcStateManager == null) ? false : pcStateManager.isDeleted();
    }

    public boolean pcIsDirty()
    {
        if (pcStateManager == null)
        {
            return false;
        }

        StateManager sm = pcStateManager;

        RedefinitionHelper.dirtyCheck(sm);

        return sm.isDirty();
    }

    public boolean pcIsNew()
    {
        return (pcStateManager == null) ? false : pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        return (pcStateManager == null) ? false : pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        return (pcStateManager == null) ? false
                                        : pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        return (pcStateManager == null) ? false : pcStateManager.serializing();
    }

    public void pcDirty(String fieldName)
    {
        if (pcStateManager == null)
        {
            return;
        }

        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    public Object pcGetVersion()
    {
        return (pcStateManager == null) ? null : pcStateManager.getVersion();
    }

    public synchronized void pcReplaceStateManager(StateManager sm)
        throws SecurityException
    {
        if (pcStateManager != null)
        {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        }
        else
        {
            pcStateManager = sm;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid)
    {
        // Writing key fields back into an object id is not supported here and always throws.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid)
    {
        IntId o = (IntId) oid;
        // The primary key is managed field 1, so storing it under any other index would set the
        // wrong field.
        fm.storeObjectField(1 + pcInheritedFieldCount, new Integer(o.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid)
    {
        IntId o = (IntId) oid;

        pcsetId(new Integer(o.getId()));
    }

    public Object pcNewObjectIdInstance(Object obj)
    {
        // The object id is built from a String key, with the class reference cached in
        // chartSettingsClass.
        return new IntId((chartSettingsClass == null)
            ? (chartSettingsClass =
            classForName(
                "net.talvomex.rssp.entity.report.ChartSettings")) : chartSettingsClass,
            (String) obj);
    }

    public Object pcNewObjectIdInstance()
    {
        return new IntId((chartSettingsClass == null)
            ? (chartSettingsClass =
            classForName(
                "net.talvomex.rssp.entity.report.ChartSettings")) : chartSettingsClass,
            pcgetId());
    }

    private boolean pcisDetachedStateDefinitive()
    {
        return false;
    }

    private transient Object pcDetachedState;

    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object o)
    {
        pcDetachedState = o;
    }

    /**
     * Returns null when detachment cannot be decided. A non-null id alone counts as detached,
     * because pcisDetachedStateDefinitive is always false.
     */
    public Boolean pcIsDetached()
    {
        if (pcStateManager != null)
        {
            if (pcStateManager.isDetached())
            {
                return Boolean.TRUE;
            }

            return Boolean.FALSE;
        }

        // DESERIALIZED is a marker meaning the object was read from a stream, not a real detached
        // state, so it is not taken as proof of detachment.
        if ((pcGetDetachedState() != null) &&
                (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
        {
            return Boolean.TRUE;
        }

        if (pcgetId() != null)
        {
            return Boolean.TRUE;
        }

        if (!pcisDetachedStateDefinitive())
        {
            return null;
        }

        return Boolean.FALSE;
    }

    /**
     * The read order must exactly mirror writeExternal: unmanaged fields first, then detached
     * state, state manager and the four managed fields.
     */
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(in);
        pcSetDetachedState(in.readObject());
        pcReplaceStateManager((StateManager) in.readObject());
        pcsetChartXml((String) in.readObject());
        pcsetId((Integer) in.readObject());
        pcsetReportSettings((ReportSettings) in.readObject());
        pcsetSuppressTableData(in.readBoolean());
    }

    protected void pcReadUnmanaged(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        // chartXML appears both here and in the managed block, so it is read twice and the second
        // value is kept.
        chartXML = (String) in.readObject();
        title = (String) in.readObject();
        xAxisColumn = (ChartSeriesData) in.readObject();
        yAxisColumns = (List<ChartSeriesData>) in.readObject();
        groupingEnabled = in.readBoolean();
        legend = (ChartLegend) in.readObject();
        chartType = (ChartType) in.readObject();
        colorByType = (String) in.readObject();
    }

    public void writeExternal(ObjectOutput out)
        throws IOException
    {
        pcWriteUnmanaged(out);

        // A managed instance lets the state manager write its detached form. If it returns true,
        // the managed fields are not written here.
        if (pcStateManager != null)
        {
            if (pcStateManager.writeDetached(out))
            {
                return;
            }
        }
        else
        {
            // With no state manager, the detached state and a null state manager are written so
            // that readExternal finds the same number of objects.
            out.writeObject(pcGetDetachedState());
            out.writeObject(null);
        }

        out.writeObject(pcgetChartXml());
        out.writeObject(pcgetId());
        out.writeObject(pcgetReportSettings());
        out.writeBoolean(pcisSuppressTableData());
    }

    /**
     * Any new transient field must be added both here and in pcReadUnmanaged, in the same
     * position.
     */
    protected void pcWriteUnmanaged(ObjectOutput out)
        throws IOException
    {
        out.writeObject(chartXML);
        out.writeObject(title);
        out.writeObject(xAxisColumn);
        out.writeObject(yAxisColumns);
        out.writeBoolean(groupingEnabled);
        out.writeObject(legend);
        out.writeObject(chartType);
        out.writeObject(colorByType);
    }
}
