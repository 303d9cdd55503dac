/*
 * Holds the metadata of one observance column as a JPA entity keyed by its display name, plus
 * display state that is never stored: the AVP flag, width, sort position and order, and the site
 * CML directory. Each of the five persistent getters and setters goes through the OpenJPA state
 * manager when one is attached, reporting the access or change by field index. When none is
 * attached, they read or write the field directly. The pc methods implement the PersistenceCapable
 * contract. Field indices 0 to 4 follow the alphabetical order of pcFieldNames, and every switch,
 * the type table and the serialized field order must keep that order.
 */
package net.talvomex.rssp.entity.analysis;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.console.I18n;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * ObservanceColumn models a column of the observance table.  It also models columns that are
 * stored as AVP pairs in the AttributeValuePairs field of the observance table.
 */
@Entity
@Table(name="ObservanceColumn")
@DataCache(enabled = true)
public class ObservanceColumn implements Serializable, Cloneable, PersistenceCapable, Externalizable {
    private static final long serialVersionUID = 1L;

    /**
     * Sort order values. UNSORTED equals the -1 that sortOrder and sortPosition start with, so a
     * newly built column reports isSorted false.
     */
    public static final int UNSORTED = -1;
    public static final int SORT_ASCENDING = 0;
    public static final int SORT_DESCENDING = 1;

    private String databaseName;
    private String qualifiedColumnName;
    private String filterColumnName;
    /**
     * Only the field initializer gives Unsupported. pcClearFields sets it to null, so a cleared
     * instance has no category until the state manager supplies one.
     */
    private FilterCategory filterCategory = FilterCategory.Unsupported;
    private boolean displayable;
    /**
     * isAvp, width, sortPosition and sortOrder are not mapped. They cross serialization only
     * through pcWriteUnmanaged and pcReadUnmanaged.
     */
    private boolean isAvp = false;
    /**
     * Java-transient and not written by writeExternal, so it is null again after a column is
     * deserialized.
     */
    private transient String siteCmlDir;

    private int width = -1;
    private int sortPosition = -1;
    private int sortOrder = -1;

    @Id
    @Column(name="DisplayName", nullable=false, unique=true, updatable=false)
    public String getDatabaseName() {
        // With no state manager the entity is unmanaged, so the field is read directly. When
        // managed, accessingField with index 0 lets the manager load the key before it is read.
        if (pcStateManager == null) {
            return pcgetDatabaseName();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return pcgetDatabaseName();
    }

    @Column(name="QualifiedColName", nullable=false, updatable=false)
    public String getQualifiedColumnName() {
        if (pcStateManager == null) {
            return pcgetQualifiedColumnName();
        }
        // Index 4, not 1, because indices follow the alphabetical order of pcFieldNames rather
        // than the order of the declarations.
        pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return pcgetQualifiedColumnName();
    }

    @Column(name="FilterColName", nullable=false, updatable=false)
    public String getFilterColumnName() {
        if (pcStateManager == null) {
            return pcgetFilterColumnName();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return pcgetFilterColumnName();
    }

    @Column(name="Displayable", nullable=false, updatable=false)
    public boolean isDisplayable() {
        if (pcStateManager == null) {
            return pcisDisplayable();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcisDisplayable();
    }

    @Column(name="FilterCategory", nullable=false, updatable=false)
    @Enumerated(EnumType.ORDINAL)
    public FilterCategory getFilterCategory() {
        if (pcStateManager == null) {
            return pcgetFilterCategory();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return pcgetFilterCategory();
    }

    public void setFilterCategory(FilterCategory category) {
        if (pcStateManager == null) {
            pcsetFilterCategory(category);
            return;
        }
        // The field is not assigned here. The state manager receives index 2 together with the old
        // and the new value and handles the change.
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetFilterCategory(), category, 0);
    }

    public void setDisplayable(boolean displayable) {
        if (pcStateManager == null) {
            pcsetDisplayable(displayable);
            return;
        }
        pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 1, pcisDisplayable(), displayable, 0);
    }

    public void setDatabaseName(String columnName) {
        if (pcStateManager == null) {
            pcsetDatabaseName(columnName);
            return;
        }
        // Index 0 is the identity field; pcNewObjectIdInstance builds the StringId from this
        // value.
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetDatabaseName(), columnName, 0);
    }

    public void setQualifiedColumnName(String qualifiedName) {
        if (pcStateManager == null) {
            // pcsetQualifiedColumnName stores an empty string in place of null, so this name is
            // never null once it has been set through a setter.
            pcsetQualifiedColumnName(qualifiedName);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetQualifiedColumnName(), qualifiedName, 0);
    }

    public void setFilterColumnName(String name) {
        if (pcStateManager == null) {
            pcsetFilterColumnName(name);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 3, pcgetFilterColumnName(), name, 0);
    }

    /** If this is not a real column, then it's an AVP column that is part of the
     *  AttributeValuePairs field.
     */
    @Transient
    public boolean isAvpColumn() {
        return isAvp;
    }

    /**
     * Marking a column as AVP also forces its filter category to EventDetails; passing false leaves
     * the category as it is.
     */
    public void setAvpColumn(boolean avp) {
        isAvp = avp;
        if (avp) {
            filterCategory = FilterCategory.EventDetails;
        }
    }

    /**
     * IP reputation (IPR) columns: the reputation scores of the source and target addresses and
     * their locations.
     */
    @Transient
    public boolean isIPRColumn() {
        // Matches case-sensitively anywhere in the name. For example, "Source Reputation" matches
        // through the substring, and "Target Location" matches through isIPRGeo.
        return databaseName != null && (databaseName.indexOf("Reputation") >= 0 || isIPRGeo());
    }

    /**
     * The IP reputation location columns, whose values are the location enumerations of the
     * site's IPR metadata.
     */
    @Transient
    public boolean isIPRGeo() {
        // Only the suffix counts. "Source Location" is true, while "Location Name" is false.
        return databaseName != null && databaseName.endsWith("Location");
    }

    /**
     * The CML repository directory of the site this column comes from, where the IPR metadata
     * lies; null while not known.
     */
    @Transient
    public String getSiteCmlDir() {
        return siteCmlDir;
    }

    public void setSiteCmlDir(String siteCmlDir) {
        this.siteCmlDir = siteCmlDir;
    }

    @Transient
    public boolean isIp() {
        // Exact, case-sensitive comparison against three names, so "source ip" or "Source IP "
        // with a trailing space return false.
        return databaseName != null &&
            (databaseName.equals("Sensor IP") || databaseName.equals("Source IP") ||
                    databaseName.equals("Target IP"));
    }

    @Transient
    public String getI18nName() {
        String i18nName = databaseName;
        // AVP column names are shown exactly as stored. Only real columns are looked up in the
        // message resources.
        if (!isAvpColumn()) {
            I18n i18n = I18n.getInstance();
            // The key drops every space. "Source IP", for example, becomes the key
            // "iss.analysis.column.SourceIP".
            i18nName = i18n.getI18n("iss.analysis.column." + databaseName.replace(" ", ""));
        }
        return i18nName;
    }

    @Transient
    public int getWidth() {
        return width;
    }

    public void setWidth(int outputWidth) {
        this.width = outputWidth;
    }

    @Transient
    public boolean isSorted() {
        // Only sortOrder decides. sortPosition is not consulted, so a column with position 2 but
        // order -1 still counts as unsorted.
        return (sortOrder != UNSORTED);
    }

    @Transient
    public int getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(int position) {
        sortPosition = position;
    }

    @Transient
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int order) {
        sortOrder = order;
    }

    @Override
    public String toString() {
        // Renders the localized name, so lists and combo boxes that call toString show the
        // translated label.
        return getI18nName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        ObservanceColumn that = (ObservanceColumn) o;
        // Identity rests on databaseName alone. Two columns with null names are equal, and width,
        // sort state and category are ignored.
        return !(databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal columns always hash alike.
        return databaseName != null ? databaseName.hashCode() : 0;
    }

    public static ObservanceColumn getObservanceColumn(
        List<ObservanceColumn> observanceColumns, String columnName) {
        // Linear scan in which the first column with a matching name wins. A list holding
        // duplicates yields only the earlier one.
        for (ObservanceColumn column : observanceColumns) {
            if (column.getDatabaseName().equals(columnName)) {
                return column;
            }
        }
        // With no match, including an empty list, a new unmanaged column is returned that carries
        // only the name. It is not added to the list, so repeated calls return distinct objects.
        ObservanceColumn column = new ObservanceColumn();
        column.setDatabaseName(columnName);
        return column;
    }

    @Override
    public Object clone()
    {
        // The clone must not share the state manager of the original.
        Object o;
        try
        {
            // Object.clone makes a shallow copy. The strings, the enum and pcDetachedState are
            // shared references, while the int and boolean fields are copied.
            o = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException("Failed to clone ObservanceColumn", e);
        }
        ((ObservanceColumn) o).pcStateManager = null;
        return o;
    }



    //--------------------------------------------------
    // OpenJPA generated code to enhance class for persistence
    //--------------------------------------------------
     private static int pcInheritedFieldCount = 0;
     /**
      * Lazily filled Class caches, resolved through class$ on first use and reused afterwards.
      */
     static Class class$java$lang$String;
     static Class class$net$iss$rssp$entity$analysis$FilterCategory;
     static Class class$net$iss$rssp$entity$analysis$ObservanceColumn;
     /**
      * Position in this array is the field index used by every accessor, switch and state manager
      * call.
      */
     private static String[] pcFieldNames = { "databaseName", "displayable", "filterCategory", "filterColumnName", "qualifiedColumnName" };
     /**
      * Each entry gives the type of the field at the same position: String, boolean,
      * FilterCategory, String, String.
      */
     private static Class[] pcFieldTypes = new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Boolean.TYPE, (class$net$iss$rssp$entity$analysis$FilterCategory != null) ? class$net$iss$rssp$entity$analysis$FilterCategory : (class$net$iss$rssp$entity$analysis$FilterCategory = class$("net.talvomex.rssp.entity.analysis.FilterCategory")), (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) };
     private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26 };
     private static Class pcPCSuperclass = null;
     static
     {
         // Registers the field metadata and a prototype instance when the class loads, before any
         // persistence operation touches the type.
         PCRegistry.register(
             (class$net$iss$rssp$entity$analysis$ObservanceColumn != null) ? class$net$iss$rssp$entity$analysis$ObservanceColumn : (class$net$iss$rssp$entity$analysis$ObservanceColumn = class$("net.talvomex.rssp.entity.analysis.ObservanceColumn")),
             pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
             "ObservanceColumn",
             new ObservanceColumn());
     }

     protected transient StateManager pcStateManager;

     public int pcGetEnhancementContractVersion()
     {
         // Reports the enhancement contract version this class implements.
         return 2;
     }

    static Class class$(String className) {
         try{
            // A missing class is turned into NoClassDefFoundError, so a failed lookup surfaces as
            // a linkage error while the static tables are built.
            return Class.forName(className);
         }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
         }
     }

     protected void pcClearFields()
     {
         // Resets every managed field to its zero value. Because of pcsetQualifiedColumnName, the
         // qualified name ends up as "" rather than null.
         pcsetDatabaseName(null);
         pcsetDisplayable(false);
         pcsetFilterCategory(null);
         pcsetFilterColumnName(null);
         pcsetQualifiedColumnName(null);
     }

     public PersistenceCapable pcNewInstance(StateManager sm,
         Object oid, boolean clear)
     {
         // The instance is built with the default constructor first. Clearing then overrides the
         // initial Unsupported category and the other field defaults.
         ObservanceColumn result = new ObservanceColumn();
         if (clear)
         {
             result.pcClearFields();
         }
         result.pcStateManager = sm;
         // Loads databaseName from the StringId, so the new instance carries its key even before
         // other fields are fetched.
         result.pcCopyKeyFieldsFromObjectId(oid);
         return result;
     }

     public PersistenceCapable pcNewInstance(StateManager sm,
         boolean clear)
     {
         ObservanceColumn result = new ObservanceColumn();
         if (clear)
         {
             result.pcClearFields();
         }
         result.pcStateManager = sm;
         return result;
     }

     protected static int pcGetManagedFieldCount()
     {
         // Must equal the length of pcFieldNames; the switches accept exactly indices 0 to 4.
         return 5;
     }

     public void pcReplaceField(int index)
     {
         // Turns the absolute index into a local one. A negative result means the index belongs to
         // a superclass, which this type lacks.
         index -= pcInheritedFieldCount;
         if (index < 0)
         {
             throw new IllegalArgumentException();
         }
         switch (index)
         {
             case 0:
                 // Takes the value from the state manager and stores it through pcset, bypassing
                 // the intercepting setter so no new change is reported.
                 pcsetDatabaseName(pcStateManager.replaceStringField(
                     this, index + pcInheritedFieldCount));
                 break;
             case 1:
                 pcsetDisplayable(pcStateManager.replaceBooleanField(
                     this, index + pcInheritedFieldCount));
                 break;
             case 2:
                 pcsetFilterCategory((FilterCategory) (pcStateManager.replaceObjectField(
                     this, index + pcInheritedFieldCount)));
                 break;
             case 3:
                 pcsetFilterColumnName(pcStateManager.replaceStringField(
                     this, index + pcInheritedFieldCount));
                 break;
             case 4:
                 pcsetQualifiedColumnName(pcStateManager.replaceStringField(
                     this, index + pcInheritedFieldCount));
                 break;
             default:
                 throw new IllegalArgumentException();
         }
     }

     public void pcReplaceFields(int[] indices)
     {
         // Processes the indices in the given order without removing duplicates. A repeated index
         // is simply replaced again.
         for (int i = 0; i < indices.length; i++)
         {
             pcReplaceField(indices[i]);
         }
     }

     public void pcProvideField(int index)
     {
         index -= pcInheritedFieldCount;
         if (index < 0)
         {
             throw new IllegalArgumentException();
         }
         switch (index)
         {
             case 0:
                 // Hands the current raw value to the state manager, for example when it flushes
                 // or detaches this field.
                 pcStateManager.providedStringField(this, index + pcInheritedFieldCount, pcgetDatabaseName());
                 break;
             case 1:
                 pcStateManager.providedBooleanField(this, index + pcInheritedFieldCount, pcisDisplayable());
                 break;
             case 2:
                 pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetFilterCategory());
                 break;
             case 3:
                 pcStateManager.providedStringField(this, index + pcInheritedFieldCount, pcgetFilterColumnName());
                 break;
             case 4:
                 pcStateManager.providedStringField(this, index + pcInheritedFieldCount, pcgetQualifiedColumnName());
                 break;
             default:
                 throw new IllegalArgumentException();
         }
     }

     public void pcProvideFields(int[] indices)
     {
         for (int i = 0; i < indices.length; i++)
         {
             pcProvideField(indices[i]);
         }
     }

     protected void pcCopyField(ObservanceColumn from, int index)
     {
         index -= pcInheritedFieldCount;
         if (index < 0)
         {
             throw new IllegalArgumentException();
         }
         switch (index)
         {
             case 0:
                 // Copies the raw field value from the other instance without informing the state
                 // manager.
                 pcsetDatabaseName(from.pcgetDatabaseName());
                 break;
             case 1:
                 pcsetDisplayable(from.pcisDisplayable());
                 break;
             case 2:
                 pcsetFilterCategory(from.pcgetFilterCategory());
                 break;
             case 3:
                 pcsetFilterColumnName(from.pcgetFilterColumnName());
                 break;
             case 4:
                 pcsetQualifiedColumnName(from.pcgetQualifiedColumnName());
                 break;
             default:
                 throw new IllegalArgumentException();
         }
     }

     public void pcCopyFields(Object obj, int[] indices)
     {
         ObservanceColumn other = (ObservanceColumn) obj;
         // Both instances must share the same manager, checked first. Two unmanaged instances pass
         // that test but then fail the null check with IllegalStateException.
         if (other.pcStateManager != pcStateManager)
         {
             throw new IllegalArgumentException();
         }
         if (pcStateManager == null)
         {
             throw new IllegalStateException();
         }
         for (int i = 0; i < indices.length; i++)
         {
             pcCopyField(other, indices[i]);
         }
     }

     public Object pcGetGenericContext()
     {
         return (pcStateManager == null) ? null : pcStateManager.getGenericContext();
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
         // Runs the helper's dirty check on the manager before reading its dirty flag, so the
         // answer reflects the current field values.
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
         return (pcStateManager == null) ? false : pcStateManager.isTransactional();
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

     /**
      * Synchronized so concurrent replacements cannot interleave. An existing manager decides what
      * replaces it, and only a null field takes sm directly.
      */
     public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException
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

     public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid)
     {
         // Object ids are created from databaseName in pcNewObjectIdInstance, so both variants
         // that copy into an existing id throw InternalException.
         throw new InternalException();
     }

     public void pcCopyKeyFieldsToObjectId(Object oid)
     {
         throw new InternalException();
     }

     public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid)
     {
         // Passes the id string to the consumer as the value for index 0. A non-StringId oid fails
         // with ClassCastException.
         StringId o = (StringId) oid;
         consumer.storeStringField(0 + pcInheritedFieldCount, o.getId());
     }

     public void pcCopyKeyFieldsFromObjectId(Object oid)
     {
         StringId o = (StringId) oid;
         pcsetDatabaseName(o.getId());
     }

     public Object pcNewObjectIdInstance(Object oid)
     {
         // The oid must be the key string itself; any other type fails the cast.
         return new StringId((class$net$iss$rssp$entity$analysis$ObservanceColumn != null) ? class$net$iss$rssp$entity$analysis$ObservanceColumn : (class$net$iss$rssp$entity$analysis$ObservanceColumn = class$("net.talvomex.rssp.entity.analysis.ObservanceColumn")), (String) oid);
     }

     public Object pcNewObjectIdInstance()
     {
         return new StringId((class$net$iss$rssp$entity$analysis$ObservanceColumn != null) ? class$net$iss$rssp$entity$analysis$ObservanceColumn : (class$net$iss$rssp$entity$analysis$ObservanceColumn = class$("net.talvomex.rssp.entity.analysis.ObservanceColumn")), pcgetDatabaseName());
     }

     protected String pcgetDatabaseName()
     {
         return databaseName;
     }

     protected void pcsetDatabaseName(String val)
     {
         databaseName = val;
     }

     protected boolean pcisDisplayable()
     {
         return displayable;
     }

     protected void pcsetDisplayable(boolean val)
     {
         displayable = val;
     }

     protected FilterCategory pcgetFilterCategory()
     {
         return filterCategory;
     }

     protected void pcsetFilterCategory(FilterCategory val)
     {
         filterCategory = val;
     }

     protected String pcgetFilterColumnName()
     {
         return filterColumnName;
     }

     protected void pcsetFilterColumnName(String val)
     {
         filterColumnName = val;
     }

     protected String pcgetQualifiedColumnName()
     {
         return qualifiedColumnName;
     }

     protected void pcsetQualifiedColumnName(String val)
     {
         // Null maps to "", so this field reads back as empty rather than null after clearing or
         // after reading a null from a stream.
         qualifiedColumnName = (val == null) ? "" : val;
     }

     public Boolean pcIsDetached()
     {
         // Returns a three-way result: TRUE or FALSE when a manager answers, TRUE when a detached
         // state other than DESERIALIZED is present, and otherwise null for unknown.
         if (this.pcStateManager != null)
         {
             if (pcStateManager.isDetached())
             {
                 return Boolean.TRUE;
             }
             else
             {
                 return Boolean.FALSE;
             }
         }
         else if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
         {
             return Boolean.TRUE;
         }
         else if (!pcisDetachedStateDefinitive())
         {
             return null;
         }
         else
         {
             return Boolean.FALSE;
         }
     }

     private boolean pcisDetachedStateDefinitive()
     {
         // Always false, so an unmanaged instance without a detached state yields null from
         // pcIsDetached.
         return false;
     }

     /**
      * Java-transient, so default serialization skips it. writeExternal writes it explicitly when
      * no manager is attached.
      */
     private transient Object pcDetachedState;

     public Object pcGetDetachedState()
     {
         return pcDetachedState;
     }

     public void pcSetDetachedState(Object state)
     {
         pcDetachedState = state;
     }

     public void readExternal(ObjectInput in)
         throws IOException, ClassNotFoundException
     {
         // The read order must mirror writeExternal exactly: unmanaged fields, detached state,
         // state manager, then managed fields by index.
         pcReadUnmanaged(in);
         pcSetDetachedState(in.readObject());
         // Reads the manager object that the writer put in the stream, which is null when the
         // writer had no manager, and installs it through the normal replacement path.
         pcReplaceStateManager((StateManager) in.readObject());
         pcsetDatabaseName((String) in.readObject());
         pcsetDisplayable(in.readBoolean());
         pcsetFilterCategory((FilterCategory) in.readObject());
         if (pcStateManager != null)
         {
             // Called right after the filter category is read, with that field's index 2.
             pcStateManager.proxyDetachedDeserialized(2);
         }
         pcsetFilterColumnName((String) in.readObject());
         pcsetQualifiedColumnName((String) in.readObject());
     }

     protected void pcReadUnmanaged(ObjectInput in)
         throws IOException, ClassNotFoundException
     {
         isAvp = in.readBoolean();
         width = in.readInt();
         sortPosition = in.readInt();
         sortOrder = in.readInt();
     }

     public void writeExternal(ObjectOutput out)
         throws IOException
     {
         // The unmanaged fields always come first, whether or not a manager writes the rest.
         pcWriteUnmanaged(out);
         if (pcStateManager != null)
         {
             // A manager may write the detached form itself and return true, which ends the output
             // here.
             if (pcStateManager.writeDetached(out))
             {
                 return;
             }
         }
         else
         {
             // Without a manager, the detached state and a null manager are written so that
             // readExternal finds both slots before the fields.
             out.writeObject(pcGetDetachedState());
             out.writeObject(null);
         }
         out.writeObject(pcgetDatabaseName());
         out.writeBoolean(pcisDisplayable());
         out.writeObject(pcgetFilterCategory());
         out.writeObject(pcgetFilterColumnName());
         out.writeObject(pcgetQualifiedColumnName());
     }

     protected void pcWriteUnmanaged(ObjectOutput out)
         throws IOException
     {
         // The order isAvp, width, sortPosition, sortOrder must match pcReadUnmanaged, since the
         // stream carries no field names.
         out.writeBoolean(isAvp);
         out.writeInt(width);
         out.writeInt(sortPosition);
         out.writeInt(sortOrder);
     }

}
