/*
 * Models a network asset stored in the Asset table through OpenJPA. Addresses, DNS and MAC data
 * live on the first NetworkInterface in its list, while names, OS, owner, criticality and
 * bookkeeping values live on the host. Twelve fields are managed: their getters and setters go
 * through an attached StateManager when one exists, and the pc* methods let OpenJPA read, write,
 * copy and clear them by slot number in the order of pcFieldNames. Protection, vulnerabilities,
 * risk score, auto-group results and similar values are transient and travel only through Java
 * serialization, where writeExternal and readExternal must keep the same order. Every constructor
 * leaves at least one NetworkInterface in the list, and getFirstNic and the address accessors rely
 * on that.
 */
package net.talvomex.rssp.entity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.exceptions.FatalRuntimeException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.utils.NetbiosComponent;
import net.talvomex.util.IPUtils;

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
 * Instances are kept out of OpenJPA's data cache, and the class also serves as a table row through
 * getValue and sorts by its best display name.
 */
@Entity
@Table(name = "Asset")
@DataCache(enabled = false)
public class Host implements Serializable, Comparable, Cloneable, TableEntity, PersistenceCapable, Externalizable {

	public static final String NO_PROTECTION = "999999";
	/**
	 * Sentinel stored in vulnerabilities by the constructor, and by setVulnerabilities for null or
	 * empty input, so callers can compare against it instead of testing for null.
	 */
	public static final String NO_VULNS = "999999";

    static final long serialVersionUID = 1;
    /**
     * @uml.property name="id"
     */
    private Integer id;

	/**
	 * @uml.property name="nbName"
	 */
	private String nbName;
	/**
	 * @uml.property name="nbDomain"
	 */
	private String nbDomain;
	/**
	 * @uml.property name="hostOs"
	 */
	private String hostOs;
	/**
	 * @uml.property name="hostOsVersion"
	 */
	private String hostOsVersion;

    /**
     * @uml.property name="protection"
     * @uml.associationEnd
     */
    private List protection;
    /**
     * @gen storage=aggregation
     * @uml.property name="vulnerabilities"
     */
    private String vulnerabilities;


    /**
     * @uml.property name="highestPriorityTicket"
     * @uml.associationEnd
     */
    private TicketPriority highestPriorityTicket;

    /**
     * @uml.property name="scanDate"
     */
	private Date scanDate;

    /**
     * @uml.property name="VMHostAddress"
     */
	private String VMHostAddress;

    /**
     * @uml.property name="latestEvent"
     */
	private String latestEvent;
    /**
     * @uml.property name="inventoryTag"
     */
    private String inventoryTag;
    
    /**
     * @uml.property name="criticality"
     */
    private Integer criticality=0;

    /**
     * @uml.property name="owner"
     * @uml.associationEnd
     */
    private AssetOwner owner;

    /**
     * @uml.property name="assetFunctions"
     */
    private List<AssetFunction> assetFunctions;
    /**
     * @uml.property name="autoGroupTime"
     */
    private Timestamp autoGroupTime;
    /**
     * @uml.property name="autoGroupStatus"
     */
    private Integer autoGroupStatus;
    /**
     * @uml.property name="autoGroupDetails"
     */
    private String autoGroupDetails;

    /**
     * @uml.property name="groupIds"
     */
    private Set groupIds = new HashSet();

    /**
     * @uml.property name="networkInterfaces"
     */
    private List<NetworkInterface> networkInterfaces  = new ArrayList<NetworkInterface>(
    0);

    /**
     * @uml.property name="activeBit"
     */
    private int activeBit = 0;


    /**
     * @uml.property name="riskScore"
     */
    private Double riskScore;

    /**
     * @uml.property name="pcInheritedFieldCount"
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * Lazily filled Class caches used by pcFieldTypes and the IntId builders; classForName sets
     * each one on first use.
     */
    static Class listClass;
    static Class integerClass;
    static Class stringClass;
    static Class assetOwnerClass;
    static Class dateClass;
    static Class hostClass;
    /**
     * Managed field names in slot order. The position here is the slot number used by
     * pcReplaceField, pcProvideField, pcCopyField and the accessingField calls, e.g. id is 4 and
     * networkInterfaces is 8. The entries are property names, so netBiosDomain and netBiosName
     * stand for the nbDomain and nbName fields.
     */
    private static String[] pcFieldNames = { "assetFunctions", "criticality", "hostOs", "hostOsVersion", "id", "inventoryTag", "netBiosDomain", "netBiosName", "networkInterfaces", "owner", "scanDate", "vMHostAddress" };
    /**
     * Declared type of each managed field, matched one to one with pcFieldNames. The static
     * initializer passes names, types and flags to PCRegistry together with a sample Host, so the
     * no-arg constructor runs during class loading.
     */
    private static Class[] pcFieldTypes = new Class[]{ (listClass == null ? (listClass = classForName("java.util.List")) : listClass), (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (listClass == null ? (listClass = classForName("java.util.List")) : listClass), (assetOwnerClass == null ? (assetOwnerClass = classForName("net.talvomex.rssp.entity.AssetOwner")) : assetOwnerClass), (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass) };
    /**
     * Per-field flags passed to PCRegistry alongside the names; each entry must stay at the same
     * position as its field name.
     */
    private static byte[] pcFieldFlags = new byte[]{ 5, 26, 26, 26, 26, 26, 26, 26, 5, 21, 26, 26 };

    /**
     * @uml.property name="pcStateManager"
     * @uml.associationEnd
     */
    protected transient StateManager pcStateManager;

    /**
     * @uml.property name="pcDetachedState"
     */
    private transient Object pcDetachedState;

    /**
     * Never assigned, so registration passes null as the persistent superclass, matching
     * pcInheritedFieldCount being 0.
     */
    private static Class pcPCSuperclass;

    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     *
     * @param nicId
     * @uml.property name="nicId"
     */
    public void setNicId(Integer nicId) {
        // Writes the id onto the first NetworkInterface, not onto the host's own id field;
        // getNicId, equals, hashCode and isAssigned read it back from there.
        getFirstNic().setId(nicId);
    }

    /**
     * Runs the default constructor first, so the id lands on the freshly created interface and the
     * new host counts as assigned.
     */
    public Host(int setNicId) {
        this();
        setNicId(setNicId);
    }

    /**
     * Resolves a class for the lazy caches and turns ClassNotFoundException into
     * NoClassDefFoundError, so field initializers and the static block can call it without a
     * throws clause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Nulls every managed field through the raw setters, bypassing the state manager. Criticality
     * becomes 0 because pcsetCriticality maps null to 0. networkInterfaces becomes null, so the
     * address accessors cannot be used until that field is filled again.
     */
    protected void pcClearFields() {
        pcsetAssetFunctions(null);
        pcsetCriticality(null);
        pcsetHostOs(null);
        pcsetHostOsVersion(null);
        pcsetId(null);
        pcsetInventoryTag(null);
        pcsetNetBiosDomain(null);
        pcsetNetBiosName(null);
        pcsetNetworkInterfaces(null);
        pcsetOwner(null);
        pcsetScanDate(null);
        pcsetVMHostAddress(null);
    }

    /**
     * Creates an instance for OpenJPA, optionally clears its defaults, attaches the given manager
     * and copies the int id out of oid. Because the no-arg constructor runs first, the default
     * interface survives unless clear is true.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        Host result = new Host();
        if(clear)
            result.pcClearFields();
        //CHECKSTYLE:OFF
        result.pcStateManager = sm;
        //CHECKSTYLE:ON
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the factory above, but the id stays as the constructor left it, which is null.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        Host result = new Host();
        if(clear)
            result.pcClearFields();
        //CHECKSTYLE:OFF
        result.pcStateManager = sm;
        //CHECKSTYLE:ON
        return result;
    }

    /**
     * Must equal the length of pcFieldNames and the number of cases in pcReplaceField,
     * pcProvideField and pcCopyField.
     */
    protected static int pcGetManagedFieldCount() {
        return 12;
    }

    /**
     * Fetches one field value from the state manager and stores it straight into the field,
     * without calling the public setter; index 7, for example, loads nbName.
     */
    public void pcReplaceField(int index) {
        // With no inherited managed fields, the absolute index and the local slot are the same
        // number; a negative index is rejected before the switch.
        int field = index - pcInheritedFieldCount;
        if( field < 0 )
            throw new IllegalArgumentException();
        
        switch(field) {
        case 0: 
            assetFunctions = (List)pcStateManager.replaceObjectField(this, index);
            break;
        case 1: 
            // Goes through pcsetCriticality so a null supplied by the manager is stored as 0.
            pcsetCriticality((Integer)pcStateManager.replaceObjectField(this, index));
            break;
        case 2: 
            hostOs = pcStateManager.replaceStringField(this, index);
            break;
        case 3: 
            hostOsVersion = pcStateManager.replaceStringField(this, index);
            break;
        case 4: 
            id = (Integer)pcStateManager.replaceObjectField(this, index);
            break;
        case 5: 
            inventoryTag = pcStateManager.replaceStringField(this, index);
            break;
        case 6: 
            nbDomain = pcStateManager.replaceStringField(this, index);
            break;
        case 7: 
            nbName = pcStateManager.replaceStringField(this, index);
            break;
        case 8: 
            networkInterfaces = (List)pcStateManager.replaceObjectField(this, index);
            break;
        case 9: 
            owner = (AssetOwner)pcStateManager.replaceObjectField(this, index);
            break;
        case 10: 
            scanDate = (Date)pcStateManager.replaceObjectField(this, index);
            break;
        case 11: 
            VMHostAddress = pcStateManager.replaceStringField(this, index);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces fields in array order; an index outside 0 to 11 throws IllegalArgumentException
     * partway through, after the earlier entries have already been replaced.
     */
    public void pcReplaceFields(int[] indices) {
        int i = 0;
        for(; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Reverse of pcReplaceField: hands the current raw value of one slot to the manager, reading
     * the field directly so no accessingField callback fires.
     */
    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if( field < 0 )
            throw new IllegalArgumentException();
        
        switch(field) {
        case 0: 
            pcStateManager.providedObjectField(this, index, assetFunctions);
            break;
        case 1: 
            pcStateManager.providedObjectField(this, index, criticality);
            break;
        case 2: 
            pcStateManager.providedStringField(this, index, hostOs);
            break;
        case 3: 
            pcStateManager.providedStringField(this, index, hostOsVersion);
            break;
        case 4: 
            pcStateManager.providedObjectField(this, index, id);
            break;
        case 5: 
            pcStateManager.providedStringField(this, index, inventoryTag);
            break;
        case 6: 
            pcStateManager.providedStringField(this, index, nbDomain);
            break;
        case 7: 
            pcStateManager.providedStringField(this, index, nbName);
            break;
        case 8: 
            pcStateManager.providedObjectField(this, index, networkInterfaces);
            break;
        case 9: 
            pcStateManager.providedObjectField(this, index, owner);
            break;
        case 10: 
            pcStateManager.providedObjectField(this, index, scanDate);
            break;
        case 11: 
            pcStateManager.providedStringField(this, index, VMHostAddress);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Provides each listed slot in order under the same range rule as pcProvideField.
     */
    public void pcProvideFields(int[] indices) {
        int i = 0;
        for(; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    /**
     * Copies one raw value from another Host; lists, owner and dates are shared references, not
     * duplicates.
     */
    protected void pcCopyField(Host obj, int index) {
        int field = index - pcInheritedFieldCount;
        if( field < 0 )
            throw new IllegalArgumentException();
        
        switch(field) {
        case 0: 
            assetFunctions = obj.assetFunctions;
            break;
        case 1: 
            pcsetCriticality(obj.criticality);
            break;
        case 2: 
            hostOs = obj.hostOs;
            break;
        case 3: 
            hostOsVersion = obj.hostOsVersion;
            break;
        case 4: 
            id = obj.id;
            break;
        case 5: 
            inventoryTag = obj.inventoryTag;
            break;
        case 6: 
            nbDomain = obj.nbDomain;
            break;
        case 7: 
            nbName = obj.nbName;
            break;
        case 8: 
            networkInterfaces = obj.networkInterfaces;
            break;
        case 9: 
            owner = obj.owner;
            break;
        case 10: 
            scanDate = obj.scanDate;
            break;
        case 11: 
            VMHostAddress = obj.VMHostAddress;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both hosts must have the very same manager, otherwise IllegalArgumentException; two
     * unmanaged hosts pass that check and then fail with IllegalStateException.
     */
    public void pcCopyFields(Object from, int[] indices) {
        if(((Host)from).pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if(pcStateManager == null)
            throw new IllegalStateException();
        int i = 0;
        for(; i < indices.length; i++) {
            pcCopyField((Host)from, indices[i]);
        }
    }

    /**
     * This query and the status queries below answer from the state manager and fall back to null
     * or false for an unmanaged host.
     */
    public Object pcGetGenericContext() {
        if(pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if(pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if(pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }

    /**
     * Lets RedefinitionHelper examine the manager before isDirty is read.
     */
    public boolean pcIsDirty() {
        if(pcStateManager == null)
            return false;
        StateManager sm = pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        if(pcStateManager == null)
            return false;
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if(pcStateManager == null)
            return false;
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if(pcStateManager == null)
            return false;
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if(pcStateManager == null)
            return false;
        return pcStateManager.serializing();
    }

    /**
     * An unmanaged host ignores the call, so no change is recorded.
     */
    public void pcDirty(String fieldName) {
        if(pcStateManager == null)
            return;
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if(pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    /**
     * Synchronized so two replacements cannot interleave. An existing manager decides what
     * replaces it; only a host with no manager takes sm as given.
     */
    public synchronized void pcReplaceStateManager(StateManager sm)
        throws SecurityException {
        if(pcStateManager != null)
            //CHECKSTYLE:OFF
            pcStateManager = pcStateManager.replaceStateManager(sm);
            //CHECKSTYLE:ON
        else
            //CHECKSTYLE:OFF
            pcStateManager = sm;
            //CHECKSTYLE:ON
    }

    /**
     * Copying key fields into an object id is not supported by this class; both overloads throw
     * InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Passes the int from an IntId to the consumer under slot 4, the id slot; any other id type
     * fails the cast with ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        IntId o = (IntId)oid;
        fc.storeObjectField(4 + pcInheritedFieldCount, new Integer(o.getId()));
    }

    /**
     * Sets the id field directly from an IntId, without notifying the state manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        IntId o = (IntId)oid;
        id = new Integer(o.getId());
    }

    /**
     * Builds an IntId for Host from its string form; a non-String argument fails the cast.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new IntId((hostClass == null ? (hostClass = classForName("net.talvomex.rssp.entity.Host")) : hostClass), (String)oid);
    }

    /**
     * Builds an IntId from the current raw id field.
     */
    public Object pcNewObjectIdInstance() {
        return new IntId((hostClass == null ? (hostClass = classForName("net.talvomex.rssp.entity.Host")) : hostClass), id);
    }

    /**
     * Swaps out the default interface created by this() for nic and points nic back at this host,
     * so the list holds exactly that one interface.
     */
    public Host(NetworkInterface nic) {
        this();
        networkInterfaces.clear();
        networkInterfaces.add(nic);
        nic.setAsset(this);
    }

    /**
     * Starts unmanaged, with empty protection and function lists, the NO_VULNS sentinel, an
     * auto-group time of zero milliseconds, empty details, criticality 0 from its initializer and
     * an empty groupIds set.
     */
    public Host() {
        super();
        nbName = null;
        nbDomain = null;
        hostOs = null;
        id = null;
        scanDate = null;
        autoGroupTime = new Timestamp(0l);
        autoGroupStatus = null;
        autoGroupDetails = "";
        protection = new java.util.ArrayList();
        vulnerabilities = NO_VULNS;
        owner = null;
        assetFunctions = new ArrayList();

        // The back-reference matters because getNetworkInterfaces is mapped by the interface's
        // asset side, so the interface carries the link to its host.
        NetworkInterface nic = new NetworkInterface();
        nic.setAsset(this);
        this.networkInterfaces.add(nic);
        riskScore = null;
    }

    @Transient
    public Set getGroupIds() {
        return groupIds;
    }

    /**
     * Uses the best display name, which equals and compareTo also rely on.
     */
    public String toString() {
        return getBestHostName();

    }

    public int hashCode() {
        // unassigned hosts compare by name in equals, so they share one bucket
        if (this.getNicId() == null) {
            return 0;
        }
        return this.getNicId();
    }

    /**
     * Equality is decided by the first interface's id. An id on only one side makes the hosts
     * unequal; only two unassigned hosts fall back to names, so SERVER1 and server1 match.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain Host.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        if (this.getNicId() == null
        && ((Host) obj).getNicId() == null) {
            return this.toString().equalsIgnoreCase(obj.toString());
        }
        if (this.getNicId() == null) {
            return false;
        }
        return this.getNicId().equals(
        ((Host) obj).getNicId());
    }

    /**
     * Shallow copy: the lists, owner and interfaces stay shared with the original. Dropping the
     * state manager makes the copy unmanaged, so its accessors read fields directly.
     */
    public Object clone() {
        try {
            Host h = (Host) super.clone();
            h.pcStateManager = null;
            return h;
        } catch (CloneNotSupportedException e) {
            LocalizedMessage msg =
                new LocalizedMessage("Host.CloneNotSupportedException");
            throw new FatalRuntimeException(msg, e);
        }
    }

    @Id

    @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Column(name = "AssetID")
    public Integer getId() {
    	if (pcStateManager == null)
    		return id;
        
    	int i = pcInheritedFieldCount + 4;
    	pcStateManager.accessingField(i);
    	return id;
    }

    /**
     * When managed, the old and new values are handed to the manager, which is left to store the
     * new one; this method does not assign the field itself.
     */
    public void setId(Integer newId) {
    	if (pcStateManager == null) {
    		id = newId;
    		return;
    	}
        
    	pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, id, newId, 0);
    }

    @Transient
    public Integer getNicId() {
        return getFirstNic().getId();
    }


    @Column(name = "OSName")
    public String getHostOs() {
    	if (pcStateManager == null)
    		return hostOs;
        
    	int i = pcInheritedFieldCount + 2;
    	pcStateManager.accessingField(i);
    	return hostOs;
    }

    @Column(name = "OSVersion")
    public String getHostOsVersion() {
    	if (pcStateManager == null)
    		return hostOsVersion;
        
    	int i = pcInheritedFieldCount + 3;
    	pcStateManager.accessingField(i);
    	return hostOsVersion;
    }

    public void setHostOsVersion(String newOsv) {
    	if (pcStateManager == null) {
    		hostOsVersion = newOsv;
    		return;
    	}
        
    	pcStateManager.settingStringField(this, pcInheritedFieldCount + 3, hostOsVersion, newOsv, 0);
    }

    /**
     * Which branch runs depends on IPUtils. Text that isValid accepts updates only the IPv4 text
     * and leaves the stored number untouched, unlike the null and fallback branches, which zero
     * it.
     */
    public void setIpAddress(String newIO) {
        //clear the ipv4 address and number
        if (newIO == null) {
            getFirstNic().setIpv4address(
                newIO);
            getFirstNic().setIpv4Number(0L);
        //check for ipv4
        } else if (IPUtils.isValid(newIO)) {
            getFirstNic().setIpv4address(
                newIO);
        //check for ipv6
        } else if (IPUtils.isValidIPv6Format(newIO)) {
            getFirstNic().setIpv6(
                newIO);
        //keep the text as ipv4 address and clear the number
        } else {
            getFirstNic().setIpv4address(
                newIO);
            getFirstNic().setIpv4Number(0L);
        }
    }

    /**
     * A null name leaves DNS as it is. An existing Dns object is renamed in place; otherwise a new
     * one is created, and either way it is attached to the first interface.
     */
    public void setDnsName(String newDns) {
        if (newDns == null) {
            return;
        }
        Dns dns = getFirstNic().getDns();
        if (dns == null) {
            dns = new Dns();
        }
        dns.setDnsname(newDns);
        getFirstNic().setDns(
        dns);
    }

    /**
     * Managed slot 7; the backing field is nbName.
     */
    public void setNetBiosName(String newNetbiosName) {
    	if (pcStateManager == null) {
    		nbName = newNetbiosName;
    		return;
    	}
        
    	pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, nbName, newNetbiosName, 0);
    }

    /**
     * Managed slot 6; the backing field is nbDomain.
     */
    public void setNetBiosDomain(String newNetBiosDomain) {
    	if (pcStateManager == null) {
    		nbDomain = newNetBiosDomain;
    		return;
    	}
        
    	pcStateManager.settingStringField(this, pcInheritedFieldCount + 6, nbDomain, newNetBiosDomain, 0);
    }

    /**
     * longValue keeps only the low 64 bits of the value; null is ignored and the stored number
     * stays as it was.
     */
    public void setHostIpNbr(BigInteger newIpNbr) {
        if (newIpNbr != null) {
            getFirstNic().setIpv4Number(
                newIpNbr.longValue());
        }
    }

    /**
     * Any fraction is dropped before narrowing, e.g. 3232235777.9 stores 3232235777; null is
     * ignored.
     */
    public void setHostIpNbr(BigDecimal newIpNbr) {
        if (newIpNbr != null) {
            java.math.BigInteger ip = newIpNbr.toBigInteger();
            getFirstNic().setIpv4Number(
                ip.longValue());
        }
    }

    @Transient
    public String getIpAddress() {
        // IPv4 text wins over IPv6. An IPv6-only interface returns the InetAddress.getHostAddress
        // text, and an interface with neither returns null.
        if (getFirstNic().getIpv4address() != null) {
            return getFirstNic().getIpv4address();
        } else if (getFirstNic().getIpv6address() != null) {
            return getFirstNic().getIpv6address().getHostAddress();
        }
        return null;
    }

    @Transient
    public String getDnsName() {
        return getFirstNic().getDns() == null
            ? null
            : getFirstNic().getDns().getDnsname();
    }

    @Column(name = "Hostname")
    public String getNetBiosName() {
    	if (pcStateManager == null)
    		return nbName;
        
    	int i = pcInheritedFieldCount + 7;
    	pcStateManager.accessingField(i);
    	return nbName;
    }

    @Column(name = "Domain")
    public String getNetBiosDomain() {
    	if (pcStateManager == null)
    		return nbDomain;
        
    	int i = pcInheritedFieldCount + 6;
    	pcStateManager.accessingField(i);
    	return nbDomain;
    }

    @Transient
    public BigInteger getHostIpNbr() {
        // Builds the BigInteger from the decimal string of the first interface's IPv4 number, e.g.
        // 167772165 becomes 167772165.
        return new BigInteger(Long.toString(getFirstNic().getIpv4Number()));
    }

    public int compareTo(Object obj) {
        // Orders hosts by best display name using the default-locale Collator, so the order
        // follows locale rules rather than raw character codes; any argument is compared by its
        // toString.
        return Collator.getInstance().compare(this.toString(),
            obj.toString());
    }

    public void addGroupId(Integer groupId) {
        // groupIds is a HashSet, so adding the same id twice keeps one copy; the set is transient
        // and only travels through Java serialization.
        groupIds.add(groupId);
    }

    public void removeGroupId(Integer groupId) {
        groupIds.remove(groupId);
    }
    /**
     * @uml.property name="autoGroupTime"
     */
    @Transient
    public Timestamp getAutoGroupTime() {
        // Never null: the constructor and setAutoGroupTime both substitute a zero-millisecond
        // Timestamp.
        return autoGroupTime;
    }

    /**
     * @uml.property name="autoGroupStatus"
     */
    @Transient
    public Integer getAutoGroupStatus() {
        return autoGroupStatus;
    }

    /**
     * @uml.property name="autoGroupDetails"
     */
    @Transient
    public String getAutoGroupDetails() {
        return autoGroupDetails;
    }

    @Transient
    public String getAutoGroupMsg()
    {
        // A host that never received a status gets an empty message.
        if (autoGroupStatus == null)
        {
            return "";
        }
        String strTempl;
        // Only codes 1 to 5 have message keys; any other code, e.g. 7, yields an inline template
        // that names the code.
        if (autoGroupStatus.intValue() < 1 || autoGroupStatus.intValue() > 5)
        {
            strTempl = "<< Unknown auto-group result: code="
                     + autoGroupStatus.intValue()
                     + ", details={0} >>"
                     ;
        }
        else
        {
            // For code 3 the key is Host.autoGroupStatusMsg3.
            String msgKey = "Host.autoGroupStatusMsg"
                          + autoGroupStatus.intValue()
                          ;
            strTempl = I18n.getInstance().getI18n(msgKey);
        }
        // {0} in the chosen template is replaced by autoGroupDetails, under MessageFormat's
        // quoting rules.
        return MessageFormat.format(strTempl, autoGroupDetails);
    }
    /**
     * @uml.property name="protection"
     */
    @Transient
    public List getProtection() {
        return protection;
    }

    public void setProtection(List roles) {
        // Appends to the existing list rather than replacing it, so repeated calls accumulate
        // entries, and ArrayList.addAll throws NullPointerException for a null argument.
        protection.addAll(roles);
    }


    /**
     * @uml.property name="vulnerabilities"
     */
    @Transient
    public String getVulnerabilities() {
    	return vulnerabilities;
    }


    public void setVulnerabilities(String vulnList) {
        // Null or empty input stores the NO_VULNS sentinel, so getVulnerabilities does not return
        // null or an empty string after this call.
        if (vulnList != null && (!vulnList.equals(""))) {
            vulnerabilities = vulnList;
        } else {
            vulnerabilities = NO_VULNS;
        }
    }
    /**
     * @uml.property name="autoGroupTime"
     */
    @Transient
    public void setAutoGroupTime(Timestamp newAgTime) {
        // Null is replaced by a Timestamp at zero milliseconds, the same default the constructor
        // sets.
        if (newAgTime == null) {
            autoGroupTime = new Timestamp(0l);
        } else {
            autoGroupTime = newAgTime;
        }
    }
    /**
     * @uml.property name="autoGroupStatus"
     *
     */
    public void setAutoGroupStatus(Integer newAgStatus) {
        // Any value is accepted; values outside 1 to 5 are reported as unknown by getAutoGroupMsg.
        autoGroupStatus = newAgStatus;
    }

    /**
     * @param newAgDetails
     * @uml.property name="autoGroupDetails"
     */
    public void setAutoGroupDetails(String newAgDetails) {
        autoGroupDetails = newAgDetails;
    }

    public void setHostOs(String newOsName) {
    	// Managed slot 2; as with the other managed setters, the manager stores the value when
    	// attached.
    	if (pcStateManager == null) {
    		hostOs = newOsName;
    		return;
    	}
        
    	pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, hostOs, newOsName, 0);
    }
    
    @Transient
    public String getBestHostName() {

		if (   getNetBiosName() != null
			&& !getNetBiosName().trim().equals("")
			)
		{
			return getNetBiosName();
		}
        
		if (   getDnsName() != null
			&& !getDnsName().trim().equals("")
			)
		{
			return getDnsName();
		}
        
        // IPv6 comes before IPv4 here, the reverse of getIpAddress.
        if (  getIpV6() != null ) {
            return getIpV6().getHostAddress();
        }
        
		if (   getIpAddress() != null
			&& !getIpAddress().trim().equals("")
			&& !getIpAddress().trim().equals("0.0.0.0")
			)
		{
			return getIpAddress();
		}
        return "<Unknown>";
    }

    @Transient
    private String getBestOsName()
    {
        // Joins OS name and version with a space, e.g. A and 2.1 give A 2.1; a missing name gives
        // the version alone, and both missing give null.
        String str = getHostOs();
        if (str != null) {
            String ver = getHostOsVersion();
            if (ver != null) {
                str += " " + ver;
            }
        } else {
            str = getHostOsVersion();
        }
        return str;
    }

    
    @Transient
    public Object getValue(int column) {
        Object value = "";

        switch (column) {
            case 0:
                value = assetFunctions;
                break;
            case 1:
                value = getDnsName();
                break;
            case 2:
                value = getHostIpNbr();
                break;
            case 3:
                value = getNetBiosName();
                break;
            case 4:
                value = getNetBiosDomain();
                break;
            case 5:
                value = getBestOsName();
                break;
            case 6:
                value = getProtection();
                break;
            case 7:
                value = getRiskScore();
                break;
            case 8:
                value = getVulnerabilities();
                break;
            case 9:
                value = getCriticality();
                break;
            case 10:
                value = getHighestPriorityTicket();
                break;
            case 11:
                value = getOwner();
                break;
            case 12:
                value = getInventoryTag();
                break;
            case 13:
                value = getIpV6();
                break;
            case 14:
                value = getMacAddress();
                break;
            case 15:
                value = getScanDate();
                break;
            case 16:
                value = getVMHostAddress();
                break;
            case 17:
                value = getLatestEvent();
                break;
            default:
                value = "";

        }
        return value;
    }

    /**
     * Ignores both arguments, so table edits do not change the host.
     */
    public void setValue(int i, Object j) {
    }

    @Transient
    public int getColumnCount() {
        return 12;
    }

    @Column(name="AssetCriticality")
    public Integer getCriticality() {
    	if (pcStateManager == null)
    		return criticality;

    	int i = pcInheritedFieldCount + 1;
    	pcStateManager.accessingField(i);
    	return criticality;
    }

    /**
     * Null becomes 0 when unmanaged. When managed, any value the manager stores through
     * pcReplaceField also passes through pcsetCriticality.
     */
    public void setCriticality(Integer newCrit) {
    	if (pcStateManager == null) {
    		pcsetCriticality(newCrit);
    		return;
    	}
        
    	pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, criticality, newCrit, 0);
    }

    @ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.PERSIST)
    @JoinColumn(name = "AssetOwnerID")
    public AssetOwner getOwner() {
    	if (pcStateManager == null)
    		return owner;
        
    	int i = pcInheritedFieldCount + 9;
    	pcStateManager.accessingField(i);
    	return owner;
    }

    public void setOwner(AssetOwner newOwner) {
    	if (pcStateManager == null) {
    		owner = newOwner;
    		return;
    	}
        
    	pcStateManager.settingObjectField(this, pcInheritedFieldCount + 9, owner, newOwner, 0);
    }
    
/**
 * @return Returns the inventoryTag.
 * @uml.property name="inventoryTag"
 */
    @Column(name = "InventoryTag")
    public String getInventoryTag() {
    	if (pcStateManager == null)
    		return inventoryTag;
        
    	int i = pcInheritedFieldCount + 5;
    	pcStateManager.accessingField(i);
    	return inventoryTag;
    }

/**
 * @param inventoryTag The inventoryTag to set.
 * @uml.property name="inventoryTag"
 */
    public void setInventoryTag(String inventoryTag) {
    	// The parameter shadows the field, so this.inventoryTag is the old value handed to the
    	// manager.
    	if (pcStateManager == null) {
    		this.inventoryTag = inventoryTag;
    		return;
    	}
        
    	pcStateManager.settingStringField(this, pcInheritedFieldCount + 5, this.inventoryTag, inventoryTag, 0);
    }
    
    @Transient
    public InetAddress getIpV6() {
        return getFirstNic().getIpv6address();
    }
    
    @Transient
    public Long getIpV6High()  {
        return getFirstNic().getIpv6HighBytes();
    }
    @Transient
    public Long getIpV6Low()  {
        return getFirstNic().getIpv6LowBytes();
    }
    
    /**
     * Stores the address object on the first interface; the String overload below hands raw text
     * to the interface instead.
     */
    public void setIpV6(InetAddress ipv6) {
        getFirstNic().setIpv6address(ipv6);
    }
   

    @ManyToMany(cascade = CascadeType.PERSIST)
    @JoinTable(name = "AssetFunctionMember", joinColumns = @JoinColumn( name="AssetID"),
               inverseJoinColumns = @JoinColumn(name="AssetFunctionID"))

    public List<AssetFunction> getAssetFunctions() {
    	if (pcStateManager == null)
    		return assetFunctions;
        
    	int i = pcInheritedFieldCount + 0;
    	pcStateManager.accessingField(i);
    	return assetFunctions;
    }
    public void setAssetFunctions(List<AssetFunction> newStatus) {
    	if (pcStateManager == null) {
    		assetFunctions = newStatus;
    		return;
    	}
        
    	pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, assetFunctions, newStatus, 0);
    }

    @Transient
    public TicketPriority getHighestPriorityTicket() {
        // Transient and filled only through the setter or deserialization.
        return highestPriorityTicket;
    }

    public void setHighestPriorityTicket(TicketPriority p) {
        this.highestPriorityTicket = p;
    }

    /**
     * Adds to the field list directly rather than through the getter, so the list must be
     * non-null, which is not the case after pcClearFields.
     */
    public void addFunction(AssetFunction group) {
        this.assetFunctions.add(group);
    }

    public void setMacAddress(String mac) {
        getFirstNic().setMacaddress(mac);
    }
    
    /**
     * Managed slot 10; the parameter shadows the field, so this.scanDate is the old value.
     */
    public void setScanDate(Date scanDate) {
    	if (pcStateManager == null) {
    		this.scanDate = scanDate;
    		return;
    	}
        
    	pcStateManager.settingObjectField(this, pcInheritedFieldCount + 10, this.scanDate, scanDate, 0);
    }
    
    @Column(name="ISScanDate")
    public Date getScanDate() {
    	if (pcStateManager == null)
    		return scanDate;
        
    	int i = pcInheritedFieldCount + 10;
    	pcStateManager.accessingField(i);
    	return scanDate;
    }

    @Column(name="VMHostAddress")
    public String getVMHostAddress() {
    	if (pcStateManager == null)
    		return VMHostAddress;
        
    	int i = pcInheritedFieldCount + 11;
    	pcStateManager.accessingField(i);
    	return VMHostAddress;
    }
    
    public void setVMHostAddress(String vmAddress) {
    	if (pcStateManager == null) {
    		VMHostAddress = vmAddress;
    		return;
    	}
        
    	pcStateManager.settingStringField(this, pcInheritedFieldCount + 11, VMHostAddress, vmAddress, 0);
    }
    
/**
 * @return Returns the latestEvent.
 */
    @Transient
    public String getLatestEvent() {
        return latestEvent;
    }

/**
 * @param latestEvent The latestEvent to set.
 */
    public void setLatestEvent(String latestEvent) {
        this.latestEvent = latestEvent;
    }
    
    @Transient
    public String getMacAddress() {
        return getFirstNic().getMacaddress();
    }

	@Transient
    public boolean isValidIPAddress() {
        return getFirstNic()
                .isValidIpAddress();
    }

    @Transient
    public boolean isAssigned() {
        // A host counts as assigned once its first interface has an id, regardless of the host's
        // own id.
        return getNicId() != null;
    }

    @OneToMany(mappedBy = "asset", cascade=CascadeType.PERSIST)
    public List<NetworkInterface> getNetworkInterfaces() {
    	if (pcStateManager == null)
    		return networkInterfaces;
        
    	int i = pcInheritedFieldCount + 8;
    	pcStateManager.accessingField(i);
    	return networkInterfaces;
    }
    
    /**
     * Replacing the list with an empty one makes getFirstNic, and every address accessor built on
     * it, throw IndexOutOfBoundsException.
     */
    public void setNetworkInterfaces(List<NetworkInterface> newNics) {
    	if (pcStateManager == null) {
    		this.networkInterfaces = newNics;
    		return;
    	}
        
    	pcStateManager.settingObjectField(this, pcInheritedFieldCount + 8, networkInterfaces, newNics, 0);
    }
    
    @Transient
    protected NetworkInterface getFirstNic()
    {
        // Goes through the managed getter so the interface list is loaded first; element 0 is the
        // only interface the address, DNS and MAC accessors use.
        return getNetworkInterfaces()
               .get(0);
    }

    public void reverseDns() throws UnknownHostException {
	String dns;
	// Unresolvable text throws UnknownHostException. getCanonicalHostName returns the address text
	// itself when no name is found, which the comparison below treats as no result.
	InetAddress ria = InetAddress.getByName(this.getIpAddress());
	dns = ria.getCanonicalHostName();
	if (dns != null && !dns.equalsIgnoreCase(getIpAddress())) {
	    setDnsName(dns);
	}
    }

    public void lookupNetBios() {
		// Only non-empty results overwrite the stored name and domain, so an empty answer keeps
		// what the host already has.
		NetbiosComponent comp
			= new NetbiosComponent(getIpAddress(), 2);
		String s = comp.getName();
		if (s.length() > 0)
			setNetBiosName(s);
		s = comp.getDomain();
		if (s.length() > 0)
			setNetBiosDomain(s);
	}
	
	/**
	 * Update this Host object with attributes (possibly) provided by another
	 * Host object.
	 * @param newInfo - Host object containing any identifying information of
	 * interest.  May provide dns name, netbios name and domain.
	 */
	public void updateWithHostFields(Host newInfo) {
		// A null DNS name from newInfo is ignored by setDnsName, but null NetBIOS name or domain
		// values do overwrite the current ones.
		setDnsName(newInfo.getDnsName());
		setNetBiosName(newInfo.getNetBiosName());
		setNetBiosDomain(newInfo.getNetBiosDomain());
	}

	
    public void setIpV6(String ipv6) {
        getFirstNic().setIpv6(ipv6);
    }

    public void setActiveBit(int activeBit) {
        this.activeBit = activeBit;
    }

    @Transient
    public int getActiveBit() {
        return activeBit;
    }

    @Transient
    public Integer getRiskScore()
    {
        // Rounds the stored double half up, then narrows it to an int, e.g. 2.5 gives 3 and -2.5
        // gives -2; null stays null.
        return (riskScore == null ? null : Integer.valueOf((int)Math.round(riskScore.doubleValue())));
    }//end getRiskScore

	/**
	 * Set the risk score.
	 * @param newScore the new score, or null.
	 */
    public void setRiskScore(Double newScore)
    {
    	riskScore = newScore;
    }//end setRiskScore

    /**
     * Reads the non-managed values in exactly the order pcWriteUnmanaged writes them. activeBit is
     * a raw int between the objects, so any reordering shifts every later read. nbName and
     * nbDomain are read again later by readExternal, and those later values win.
     */
    protected void pcReadUnmanaged(ObjectInput input) throws IOException, ClassNotFoundException {
        //CHECKSTYLE:OFF
        nbName = (String)input.readObject();
        nbDomain = (String)input.readObject();
        protection = (List)input.readObject();
        vulnerabilities = (String)input.readObject();
        highestPriorityTicket = (TicketPriority)input.readObject();
        VMHostAddress = (String)input.readObject();
        latestEvent = (String)input.readObject();
        autoGroupTime = (Timestamp)input.readObject();
        autoGroupStatus = (Integer)input.readObject();
        autoGroupDetails = (String)input.readObject();
        groupIds = (Set)input.readObject();
        activeBit = input.readInt();
        riskScore = (Double)input.readObject();
        //CHECKSTYLE:ON
    }

    /**
     * nbName and nbDomain are written here and again among the managed fields by writeExternal.
     */
    protected void pcWriteUnmanaged(ObjectOutput output) throws IOException {
        output.writeObject(nbName);
        output.writeObject(nbDomain);
        output.writeObject(protection);
        output.writeObject(vulnerabilities);
        output.writeObject(highestPriorityTicket);
        output.writeObject(VMHostAddress);
        output.writeObject(latestEvent);
        output.writeObject(autoGroupTime);
        output.writeObject(autoGroupStatus);
        output.writeObject(autoGroupDetails);
        output.writeObject(groupIds);
        output.writeInt(activeBit);
        output.writeObject(riskScore);
    }

    //CHECKSTYLE:OFF
    protected List pcgetAssetFunctions() {
        return assetFunctions;
    }

    /**
     * These raw accessors read and write fields with no state manager involved; pcClearFields and
     * the externalization methods depend on them.
     */
    protected void pcsetAssetFunctions(List assetFunctions) {
        this.assetFunctions = assetFunctions;
    }

    protected Integer pcgetCriticality() {
        return criticality;
    }

    protected void pcsetCriticality(Integer criticality) {
        // Null maps to 0; every write of criticality in this class passes through here or starts
        // from the 0 initializer, so the field never holds null.
        if (criticality!=null) this.criticality = criticality;
        else this.criticality=0;
    }

    protected String pcgetHostOs() {
        return hostOs;
    }

    protected void pcsetHostOs(String hostOs) {
        this. hostOs = hostOs;
    }

    protected String pcgetHostOsVersion() {
        return hostOsVersion;
    }

    protected void pcsetHostOsVersion(String hostOsVersion) {
        this. hostOsVersion = hostOsVersion;
    }

    protected Integer pcgetId() {
        return id;
    }

    protected void pcsetId(Integer id) {
        this. id = id;
    }

    protected String pcgetInventoryTag() {
        return inventoryTag;
    }

    protected void pcsetInventoryTag(String inventoryTag) {
        this. inventoryTag = inventoryTag;
    }

    protected String pcgetNetBiosDomain() {
        return nbDomain;
    }

    protected void pcsetNetBiosDomain(String nbDomain) {
        this. nbDomain = nbDomain;
    }

    protected String pcgetNetBiosName() {
        return nbName;
    }

    protected void pcsetNetBiosName(String nbName) {
        this. nbName = nbName;
    }

    protected List pcgetNetworkInterfaces() {
        return networkInterfaces;
    }

    protected void pcsetNetworkInterfaces(List networkInterfaces) {
        this. networkInterfaces = networkInterfaces;
    }

    protected AssetOwner pcgetOwner() {
        return owner;
    }

    protected void pcsetOwner(AssetOwner owner) {
        this. owner = owner;
    }

    protected Date pcgetScanDate() {
        return scanDate;
    }

    protected void pcsetScanDate(Date scanDate) {
        this. scanDate = scanDate;
    }

    protected String pcgetVMHostAddress() {
        return VMHostAddress;
    }

    protected void pcsetVMHostAddress(String VMHostAddress) {
        this. VMHostAddress = VMHostAddress;
    }

    public Boolean pcIsDetached() {
        // When attached, the manager answers. Otherwise a detached state other than DESERIALIZED,
        // or a non-null id, counts as detached; in the remaining case pcisDetachedStateDefinitive
        // answers false, so the method returns null for undetermined.
        if (pcStateManager != null)
            return pcStateManager.isDetached() ? Boolean.TRUE : 
            Boolean.FALSE;
        if (pcGetDetachedState() != null && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) return Boolean.TRUE;
        //CHECKSTYLE:OFF
        if (pcgetId() != null) return Boolean.TRUE;
        //CHECKSTYLE:ON
        if (!pcisDetachedStateDefinitive()) return null;
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Mirrors writeExternal: unmanaged values first, then the detached state and state manager,
     * then the twelve managed fields in slot order. A restored manager is told after slots 0, 8
     * and 10 that the list and date values were deserialized.
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        pcReadUnmanaged(input);
        pcSetDetachedState(input.readObject());
        // The null written by an unmanaged host comes back here and leaves the host without a
        // manager.
        pcReplaceStateManager((StateManager)input.readObject());
        //CHECKSTYLE:OFF
        pcsetAssetFunctions((List)input.readObject());
        //CHECKSTYLE:ON
        if (pcStateManager != null) pcStateManager.proxyDetachedDeserialized(0);
        //CHECKSTYLE:OFF
        pcsetCriticality((Integer)input.readObject());
        pcsetHostOs((String)input.readObject());
        pcsetHostOsVersion((String)input.readObject());
        pcsetId((Integer)input.readObject());
        pcsetInventoryTag((String)input.readObject());
        pcsetNetBiosDomain((String)input.readObject());
        pcsetNetBiosName((String)input.readObject());
        pcsetNetworkInterfaces((List)input.readObject());
        //CHECKSTYLE:ON
        if (pcStateManager != null) pcStateManager.proxyDetachedDeserialized(8);
        //CHECKSTYLE:OFF
        pcsetOwner((AssetOwner)input.readObject());
        //CHECKSTYLE:ON
        //CHECKSTYLE:OFF
        pcsetScanDate((Date)input.readObject());
        //CHECKSTYLE:ON
        if (pcStateManager != null) pcStateManager.proxyDetachedDeserialized(10);
        //CHECKSTYLE:OFF
        pcsetVMHostAddress((String)input.readObject());
        //CHECKSTYLE:ON
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        // Unmanaged values always come first, so readExternal can read them before it knows which
        // form follows.
        pcWriteUnmanaged(output);
        if (pcStateManager != null) {
            // If the manager writes the detached form itself, the method returns here and writes
            // no managed fields; a false result lets the managed fields follow.
            if (pcStateManager.writeDetached(output)) return;
        } else {
            output.writeObject(pcGetDetachedState());
            // Placeholder that readExternal reads back as the state manager.
            output.writeObject(null);
        }
        //CHECKSTYLE:OFF
        output.writeObject(pcgetAssetFunctions());
        // The managed fields follow in slot order, which readExternal must match one for one.
        output.writeObject(pcgetCriticality());
        output.writeObject(pcgetHostOs());
        output.writeObject(pcgetHostOsVersion());
        output.writeObject(pcgetId());
        output.writeObject(pcgetInventoryTag());
        output.writeObject(pcgetNetBiosDomain());
        output.writeObject(pcgetNetBiosName());
        output.writeObject(pcgetNetworkInterfaces());
        output.writeObject(pcgetOwner());
        output.writeObject(pcgetScanDate());
        output.writeObject(pcgetVMHostAddress());
        //CHECKSTYLE:ON
    }
    //CHECKSTYLE:ON
    static {
        //CHECKSTYLE:OFF
        PCRegistry.register((hostClass == null ? (hostClass = classForName("net.talvomex.rssp.entity.Host")) : hostClass), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Host", (new Host()));
	}
	//CHECKSTYLE:ON
}
