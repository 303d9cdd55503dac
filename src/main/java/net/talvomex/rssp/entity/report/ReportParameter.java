/*
 * Holds one report parameter: the stored columns (custom XML, id, name, owning report settings and
 * value) plus descriptive attributes that are never stored, such as data type, default value,
 * visibility, group, UI class and options. getValueAsType turns the value string into a typed
 * object, and for multi-select parameters it reads every option value out of the custom XML.
 * getParameterComponent builds the UI component, either by reflection or from the data type. With
 * a StateManager attached, the getters and setters of the five stored fields route through it, and
 * it reads and writes them through the pc* methods using fixed field indexes. Serialization writes
 * the unstored attributes first and then the stored ones, and readExternal consumes them in the
 * same order.
 */
package net.talvomex.rssp.entity.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.console.report.parameters.DataTypeParameterComponent;
import net.talvomex.rssp.console.report.parameters.ParameterComponent;
import net.talvomex.util.XmlUtil;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.xpath.XPath;

/**
 * Only the five fields listed in pcFieldNames are mapped to columns. Every property marked
 * Transient is kept in memory only and survives through clone and the externalized form.
 */
@Entity(name = "ReportParameter")
@Table(name = "ReportParameter")
@DataCache(enabled = false)
public class ReportParameter
    implements Serializable, Cloneable, PersistenceCapable, Externalizable
{

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ReportParameterID")
    public Integer getId()
    {
        // With a StateManager attached, accessingField lets it load the field before the read.
        // Index 1 is the slot of id in pcFieldNames.
        if(pcStateManager!=null){ pcStateManager.accessingField(pcInheritedFieldCount+1); return pcgetId(); }
        return id;
    }

    public void setId(Integer id)
    {
        // An attached StateManager gets the old and new values and stores the new one back through
        // pcReplaceField, so the direct assignment is skipped.
        if(pcStateManager!=null){ pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetId(), id, 0); return; }
        this.id = id;
    }

    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "ReportSettingsID", nullable = false)
    public ReportSettings getReportSettings()
    {
        // Index 3 is the slot of reportSettings in pcFieldNames.
        if(pcStateManager!=null){ pcStateManager.accessingField(pcInheritedFieldCount+3); return pcgetReportSettings(); }
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings)
    {
        if(pcStateManager!=null){ pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetReportSettings(), reportSettings, 0); return; }
        this.reportSettings = reportSettings;
    }

    @Column(name = "ParameterName")
    public String getName()
    {
        // Index 2 is the slot of name in pcFieldNames.
        if(pcStateManager!=null){ pcStateManager.accessingField(pcInheritedFieldCount+2); return pcgetName(); }
        return name;
    }

    public void setName(String name)
    {
        if(pcStateManager!=null){ pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetName(), name, 0); return; }
        this.name = name;
    }

    /**
     * The StateManager does not manage required, hidden, dataType, defaultValue, group, uiClass,
     * allowMultipleSelections or options. They are read and set directly.
     */
    @Transient
    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    @Transient
    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    @Transient
    public ParameterDataType getDataType()
    {
        return dataType;
    }

    public void setDataType(ParameterDataType dataType)
    {
        this.dataType = dataType;
    }

    @Transient
    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    @Column(name = "Value")
    public String getValue()
    {
        // Both branches end in pcgetValue, so a null value is reported as the default. For
        // example, value null with defaultValue "10" returns "10".
        if(pcStateManager!=null){ pcStateManager.accessingField(pcInheritedFieldCount+4); return pcgetValue(); }
        return pcgetValue();
    }

    /**
     * A multi-select parameter returns an Object array with one converted element per option value
     * found in customXml. If none are found, the array holds a single element, the converted
     * current value. A single-select parameter returns the converted value itself. For example, an
     * INTEGER multi-select whose custom XML has options valued 1 and 2 returns an array holding
     * Integer 1 and Integer 2.
     */
    @Transient
    public Object getValueAsType()
        throws Exception
    {
        if (allowMultipleSelections)
        {
            List values = getListValuesFromXml();
            if (values.size() > 0)
            {
                return values.toArray();
            } else
            {
                return new Object[]{
                    getValueAsType(getValue())
                };
            }
        } else
        {
            return getValueAsType(getValue());
        }
    }

    /**
     * The conversion is chosen by dataType. DATE_TIME and DATE parse with the patterns below,
     * BOOLEAN uses Boolean.valueOf, INTEGER uses Integer.valueOf, and FLOAT and DECIMAL both yield
     * a Float. A null or any other type returns the string unchanged. For example, INTEGER with
     * "42" gives Integer 42, and BOOLEAN with "yes" gives false.
     */
    private Object getValueAsType(String value)
        throws ParseException
    {
        if (dataType != null && dataType.equals(ParameterDataType.DATE_TIME))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.parse(value);
        }
        if (dataType != null && dataType.equals(ParameterDataType.DATE))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.parse(value);
        }
        if (dataType != null && dataType.equals(ParameterDataType.BOOLEAN))
            return Boolean.valueOf(value);
        if (dataType != null && dataType.equals(ParameterDataType.INTEGER))
            return Integer.valueOf(value);
        if (dataType != null && (dataType.equals(ParameterDataType.FLOAT) || dataType.equals(ParameterDataType.DECIMAL)))
            return Float.valueOf(value);
        else
            return value;
    }

    /**
     * Returns an empty list when customXml is null. Otherwise it takes the value attribute of each
     * option element directly under the root parameter element and converts each one with
     * getValueAsType(String), in document order. Parse and conversion failures propagate to the
     * caller.
     */
    private List getListValuesFromXml()
        throws Exception
    {
        List values = new ArrayList();
        if (customXml != null)
        {
            Document document = XmlUtil.parseWithDefaultEncoding(customXml);
            List nodes = XPath.selectNodes(document, "/parameter/option/@value");
            for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
            {
                Attribute attr = (Attribute) iterator.next();
                Object value = getValueAsType(attr.getValue());
                values.add(value);
            }

        }
        return values;
    }

    public void setValue(String value)
    {
        // Index 4 is the slot of value in pcFieldNames.
        if(pcStateManager!=null){ pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetValue(), value, 0); return; }
        this.value = value;
    }

    @Transient
    public String getUiClass()
    {
        return uiClass;
    }

    public void setUiClass(String uiClass)
    {
        // A null argument leaves the current uiClass unchanged. Otherwise surrounding whitespace
        // is trimmed, so Class.forName receives the bare class name.
        if (uiClass != null)
            this.uiClass = uiClass.trim();
    }

    @Transient
    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    @Column(name = "CustomXML")
    public String getCustomXml()
    {
        // Index 0 is the slot of customXml in pcFieldNames.
        if(pcStateManager!=null){ pcStateManager.accessingField(pcInheritedFieldCount+0); return pcgetCustomXml(); }
        return customXml;
    }

    public void setCustomXml(String customXml)
    {
        if(pcStateManager!=null){ pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetCustomXml(), customXml, 0); return; }
        this.customXml = customXml;
    }

    /**
     * When this is true, getValueAsType() returns an array instead of a single object.
     */
    public boolean allowMultipleSelections()
    {
        return allowMultipleSelections;
    }

    @Transient
    public void setAllowMultipleSelections(boolean allowMultipleSelections)
    {
        this.allowMultipleSelections = allowMultipleSelections;
    }

    @Transient
    public List getOptionList()
    {
        return options.getOptionList();
    }

    @Transient
    public ParameterOptions getParameterOptions()
    {
        return options;
    }

    @Transient
    public ParameterComponent getParameterComponent()
        throws Exception
    {
        // A missing class, a missing constructor or a constructor that throws all surface as
        // exceptions to the caller. The component is built with this parameter as its only
        // argument.
        if (uiClass != null)
        {
            // custom UI classes must offer a constructor taking the parameter
            Class clazz = Class.forName(uiClass);
            Constructor constructor = clazz.getConstructor(new Class[]{
                ReportParameter.class
            });
            return (ParameterComponent) constructor.newInstance(new Object[]{
                this
            });
        } else
        {
            // With no uiClass set, the component is picked from this parameter by
            // DataTypeParameterComponent.
            return DataTypeParameterComponent.getComponentFor(this);
        }
    }

    private Integer  id;
    private ReportSettings reportSettings;
    private String name;
    private boolean required;
    private boolean hidden;
    private ParameterDataType dataType;
    private String defaultValue;
    private String value;
    private String group;
    private String uiClass;
    private String customXml;
    /**
     * Starts as single selection with its own ParameterOptions instance, so getOptionList has an
     * object to delegate to.
     */
    private boolean allowMultipleSelections = false;
    private ParameterOptions options = new ParameterOptions();

    /**
     * Copies fields directly, bypassing any StateManager. The copy has no id, no reportSettings
     * and no StateManager, so it is a new, unsaved parameter. Its options field points to the same
     * ParameterOptions object, so option changes show in both. The raw value field is copied, not
     * the default fallback.
     */
    public Object clone()
    {
        ReportParameter parameter = new ReportParameter();
        parameter.name = name;
        parameter.required = required;
        parameter.hidden = hidden;
        parameter.dataType = dataType;
        parameter.defaultValue = defaultValue;
        parameter.value = value;
        parameter.group = group;
        parameter.uiClass = uiClass;
        parameter.customXml = customXml;
        parameter.allowMultipleSelections = allowMultipleSelections;
        parameter.options = options;
        return parameter;
    }

    /* ========================================================================
     * OpenJPA generated code
     * ======================================================================== */

    public int pcGetEnhancementContractVersion()
    {
        return 2;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so the static initializers that call
     * this need no checked-exception handling.
     */
    static Class loadClass(String s)
    {
        try { return Class.forName(s);
        } catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

    /**
     * Resets only the five stored fields. The unstored attributes keep their values.
     */
    protected void pcClearFields()
    {
        pcsetCustomXml(null);
        pcsetId(null);
        pcsetName(null);
        pcsetReportSettings(null);
        pcsetValue(null);
    }

    /**
     * When flag is true, the stored fields are cleared first. Then the key in obj, which must be
     * an IntId, is copied into id.
     */
    public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean flag)
    {
        ReportParameter reportparameter = new ReportParameter();
        if(flag)
        reportparameter.pcClearFields();
        reportparameter.pcStateManager = statemanager;
        reportparameter.pcCopyKeyFieldsFromObjectId(obj);
        return reportparameter;
    }

    public PersistenceCapable pcNewInstance(StateManager statemanager, boolean flag)
    {
        ReportParameter reportparameter = new ReportParameter();
        if(flag)
        reportparameter.pcClearFields();
        reportparameter.pcStateManager = statemanager;
        return reportparameter;
    }

    /**
     * Five must match the lengths of pcFieldNames, pcFieldTypes and pcFieldFlags and the cases of
     * each switch below.
     */
    protected static int pcGetManagedFieldCount()
    {
        return 5;
    }

    /**
     * Subtracts pcInheritedFieldCount to get a relative index from 0 to 4, in pcFieldNames order,
     * and asks the StateManager for the new value. A negative or out-of-range index throws
     * IllegalArgumentException. For example, with pcInheritedFieldCount at 0, index 4 replaces
     * value.
     */
    public void pcReplaceField(int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j<0) throw new IllegalArgumentException();
        switch(j)
        {
        default:
            throw new IllegalArgumentException();

        case 0:
            pcsetCustomXml(pcStateManager.replaceStringField(this, i));
            return;

        case 1:
            pcsetId((Integer)pcStateManager.replaceObjectField(this, i));
            return;

        case 2:
            pcsetName(pcStateManager.replaceStringField(this, i));
            return;

        case 3:
            pcsetReportSettings((ReportSettings)pcStateManager.replaceObjectField(this, i));
            return;

        case 4:
            pcsetValue(pcStateManager.replaceStringField(this, i));
            break;
        }
    }

    public void pcReplaceFields(int i[])
    {
        for(int j = 0; j < i.length; j++)
        pcReplaceField(i[j]);

    }

    /**
     * Hands the current field to the StateManager by the same index scheme. Case 4 reads through
     * pcgetValue, so a null value is provided as defaultValue.
     */
    public void pcProvideField(int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j<0) throw new IllegalArgumentException();
        switch(j)
        {
        default:
            throw new IllegalArgumentException();

        case 0:
            pcStateManager.providedStringField(this, i, pcgetCustomXml());
            return;

        case 1:
            pcStateManager.providedObjectField(this, i, pcgetId());
            return;

        case 2:
            pcStateManager.providedStringField(this, i, pcgetName());
            return;

        case 3:
            pcStateManager.providedObjectField(this, i, pcgetReportSettings());
            return;

        case 4:
            pcStateManager.providedStringField(this, i, pcgetValue());
            break;
        }
    }

    public void pcProvideFields(int i[])
    {
        for(int j = 0; j < i.length; j++) pcProvideField(i[j]);

    }

    /**
     * Copies one stored field from another instance by index. Case 4 copies the other instance's
     * value, or its default when that value is null.
     */
    protected void pcCopyField(ReportParameter reportparameter, int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j<0) throw new IllegalArgumentException();
        switch(j)
        {
        default:
            throw new IllegalArgumentException();

        case 0:
            pcsetCustomXml(reportparameter.pcgetCustomXml());
            return;

        case 1:
            pcsetId(reportparameter.pcgetId());
            return;

        case 2:
            pcsetName(reportparameter.pcgetName());
            return;

        case 3:
            pcsetReportSettings(reportparameter.pcgetReportSettings());
            return;

        case 4:
            pcsetValue(reportparameter.pcgetValue());
            break;
        }
    }

    /**
     * Both instances must share one StateManager, and it must be non-null. If both are null, the
     * first check passes and the second throws IllegalStateException.
     */
    public void pcCopyFields(Object obj, int ai[])
    {
        ReportParameter reportparameter = (ReportParameter)obj;
        if(reportparameter.pcStateManager!= pcStateManager) throw new IllegalArgumentException();
        if(pcStateManager==null) throw new IllegalStateException();
        for(int i = 0; i < ai.length; i++) pcCopyField(reportparameter, ai[i]);

    }

    public Object pcGetGenericContext()
    {
        return pcStateManager == null ? null : pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId()
    {
        return pcStateManager == null ? null : pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        return pcStateManager == null ? false : pcStateManager.isDeleted();
    }

    public boolean pcIsDirty()
    {
        // dirtyCheck runs before isDirty so that the flag reflects the latest field values.
        if(pcStateManager == null)  return false;
        StateManager statemanager = pcStateManager;
        RedefinitionHelper.dirtyCheck(statemanager);
        return statemanager.isDirty();
    }

    public boolean pcIsNew()
    {
        return pcStateManager == null ? false : pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        return pcStateManager == null ? false : pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        return pcStateManager == null ? false : pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        return pcStateManager == null ? false : pcStateManager.serializing();
    }

    public void pcDirty(String s)
    {
        if(pcStateManager == null) return;
        pcStateManager.dirty(s);
    }

    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    public Object pcGetVersion()
    {
        return pcStateManager == null ? null : pcStateManager.getVersion();
    }

    /**
     * An existing manager decides what replaces it. A new one is installed directly only when none
     * is attached.
     */
    public synchronized void pcReplaceStateManager(StateManager statemanager)
        throws SecurityException
    {
        if(pcStateManager != null)
        pcStateManager = pcStateManager.replaceStateManager(statemanager);
        else
        pcStateManager = statemanager;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj)
    {
        // Always throws InternalException. Ids only flow from an IntId into the id field, through
        // pcCopyKeyFieldsFromObjectId.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj)
    {
        // Any object id other than an IntId fails here with ClassCastException. Index 1 plus the
        // inherited count addresses id.
        IntId intid = (IntId)obj;
        fieldconsumer.storeObjectField(1 + pcInheritedFieldCount, new Integer(intid.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj)
    {
        IntId intid = (IntId)obj;
        pcsetId(new Integer(intid.getId()));
    }

    public Object pcNewObjectIdInstance(Object obj)
    {
        // Caches the class in reportParameterClass on first use. obj is cast to String and passed
        // with the class to IntId.
        return new IntId(reportParameterClass!=null?reportParameterClass:(reportParameterClass=loadClass("net.talvomex.rssp.entity.report.ReportParameter")), (String)obj);
    }

    public Object pcNewObjectIdInstance()
    {
        return new IntId(reportParameterClass!=null?reportParameterClass:(reportParameterClass=loadClass("net.talvomex.rssp.entity.report.ReportParameter")), pcgetId());
    }

    protected String pcgetCustomXml()
    {
        return customXml;
    }

    protected void pcsetCustomXml(String s)
    {
        customXml = s;
    }

    protected Integer pcgetId()
    {
        return id;
    }

    protected void pcsetId(Integer integer)
    {
        id = integer;
    }

    protected String pcgetName()
    {
        return name;
    }

    protected void pcsetName(String s)
    {
        name = s;
    }

    protected ReportSettings pcgetReportSettings()
    {
        return reportSettings;
    }

    protected void pcsetReportSettings(ReportSettings reportsettings)
    {
        reportSettings = reportsettings;
    }

    protected String pcgetValue()
    {
        // A null value falls back to defaultValue. The getter, provide, copy and writeExternal
        // paths all read value through here.
        return value != null ? value : defaultValue;
    }

    protected void pcsetValue(String s)
    {
        value = s;
    }

    /**
     * With a StateManager attached, it answers directly. Otherwise the result is TRUE when a
     * detached state other than DESERIALIZED is set, or when an id is present. Because
     * pcisDetachedStateDefinitive always returns false, every remaining case returns null.
     */
    public Boolean pcIsDetached()
    {
        if(pcStateManager != null)
        {
            if(pcStateManager.isDetached())	return Boolean.TRUE;
            else return Boolean.FALSE;
        }
        if(pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
        return Boolean.TRUE;
        if(pcgetId() != null)
        return Boolean.TRUE;
        return !pcisDetachedStateDefinitive() ? null : Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive()
    {
        boolean flag = false;
        return flag;
    }

    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object obj)
    {
        pcDetachedState = obj;
    }

    /**
     * Reads in exactly the order that writeExternal writes: the unstored attributes, the detached
     * state, the StateManager slot, then the five stored fields in index order.
     */
    public void readExternal(ObjectInput objectinput) throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(objectinput);
        pcSetDetachedState(objectinput.readObject());
        pcReplaceStateManager((StateManager)objectinput.readObject());
        pcsetCustomXml((String)objectinput.readObject());
        pcsetId((Integer)objectinput.readObject());
        pcsetName((String)objectinput.readObject());
        pcsetReportSettings((ReportSettings)objectinput.readObject());
        pcsetValue((String)objectinput.readObject());
    }

    protected void pcReadUnmanaged(ObjectInput objectinput) throws IOException, ClassNotFoundException
    {
        required = objectinput.readBoolean();
        hidden = objectinput.readBoolean();
        dataType = (ParameterDataType)objectinput.readObject();
        defaultValue = (String)objectinput.readObject();
        group = (String)objectinput.readObject();
        uiClass = (String)objectinput.readObject();
        allowMultipleSelections = objectinput.readBoolean();
        options = (ParameterOptions)objectinput.readObject();
    }

    /**
     * If a StateManager is attached and writeDetached returns true, nothing more is written here.
     * With no StateManager, the detached state and a null StateManager slot come before the
     * fields. Because pcgetValue is written, a null value with defaultValue "10" comes back from
     * readExternal with value "10".
     */
    public void writeExternal(ObjectOutput objectoutput)
            throws IOException
    {
        pcWriteUnmanaged(objectoutput);
        if(pcStateManager != null)
        {
            if(pcStateManager.writeDetached(objectoutput))
            return;
        } else
        {
            objectoutput.writeObject(pcGetDetachedState());
            objectoutput.writeObject(null);
        }
        objectoutput.writeObject(pcgetCustomXml());
        objectoutput.writeObject(pcgetId());
        objectoutput.writeObject(pcgetName());
        objectoutput.writeObject(pcgetReportSettings());
        objectoutput.writeObject(pcgetValue());
    }

    /**
     * The order must mirror pcReadUnmanaged: two booleans, four objects, a boolean, then options.
     */
    protected void pcWriteUnmanaged(ObjectOutput objectoutput) throws IOException
    {
        objectoutput.writeBoolean(required);
        objectoutput.writeBoolean(hidden);
        objectoutput.writeObject(dataType);
        objectoutput.writeObject(defaultValue);
        objectoutput.writeObject(group);
        objectoutput.writeObject(uiClass);
        objectoutput.writeBoolean(allowMultipleSelections);
        objectoutput.writeObject(options);
    }

    /**
     * Never assigned in this class, so it stays zero and absolute field indexes equal relative
     * ones.
     */
    private static int pcInheritedFieldCount;
    /**
     * The array order fixes indexes 0 to 4, which every switch and every getter and setter offset
     * uses. pcFieldTypes and pcFieldFlags must stay in the same order.
     */
    private static String[] pcFieldNames = {
        "customXml", "id", "name", "reportSettings", "value"
    };

    /**
     * Resolves the types in the same order as the names, caching the String, Integer and
     * ReportSettings classes in the static fields below.
     */
    private static Class[] pcFieldTypes = {
        (ReportParameter.stringClass == null ? (ReportParameter.stringClass = loadClass("java.lang.String")) : ReportParameter.stringClass), (ReportParameter.integerClass == null ? (ReportParameter.integerClass = loadClass("java.lang.Integer")) : ReportParameter.integerClass), (ReportParameter.stringClass == null ? (ReportParameter.stringClass = loadClass("java.lang.String")) : ReportParameter.stringClass), (ReportParameter.reportSettingsClass == null ? (ReportParameter.reportSettingsClass = loadClass("net.talvomex.rssp.entity.report.ReportSettings")) : ReportParameter.reportSettingsClass), (ReportParameter.stringClass == null ? (ReportParameter.stringClass = loadClass("java.lang.String")) : ReportParameter.stringClass)
    };

    private static byte[] pcFieldFlags = {
        26, 26, 26, 26, 26
    };

    /**
     * Never assigned, so null is registered as the superclass.
     */
    private static Class pcPCSuperclass;

    /**
     * Registers field names, types, flags, the alias and a prototype instance with PCRegistry when
     * the class initializes. Static initializers run in textual order, so the arrays above are
     * already filled.
     */
    static 
    {
        PCRegistry.register(ReportParameter.reportParameterClass!=null?ReportParameter.reportParameterClass:(ReportParameter.reportParameterClass=loadClass("net.talvomex.rssp.entity.report.ReportParameter")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ReportParameter", new ReportParameter());
    }

    /**
     * Null while the instance is unmanaged. The pc* queries then return false or null, and the
     * getters and setters use the fields directly.
     */
    protected transient StateManager pcStateManager;

    static Class stringClass;

    static Class integerClass ;

    static Class reportSettingsClass;

    static Class reportParameterClass;


    /**
     * Transient and set only through pcSetDetachedState, so it reaches another instance only
     * through writeExternal and readExternal.
     */
    private transient Object pcDetachedState;
}
