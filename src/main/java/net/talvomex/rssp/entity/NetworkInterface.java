/*
 * Persists one network interface as an OpenJPA entity: IPv4 text with a numeric twin, a MAC
 * address, an IPv6 address split into two longs, two timestamps, and links to a Host, a Dns
 * record, agents and groups. Public accessors check pcStateManager and, when one is attached,
 * report reads and writes by field index before touching the field through the raw pc accessors.
 * The pc methods fulfil OpenJPA's PersistenceCapable contract, mapping indexes 0 to 12 to fields
 * in alphabetical order and building IntId object ids from id. Serialization writes the IPv6 cache
 * and halves first, then detach state and managed fields, and reads them back in that same order.
 */
package net.talvomex.rssp.entity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.HashSet;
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

import net.talvomex.util.IpConversion;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.persistence.FetchAttribute;
import org.apache.openjpa.persistence.FetchGroup;
import org.apache.openjpa.persistence.FetchGroups;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * Mapping annotations sit on the getters, so JPA uses property access; the permissions fetch group
 * loads asset and groups together, and the DataCache setting turns OpenJPA's data cache off for
 * this type.
 */
@Entity
@Table(name = "NetworkInterface")
@FetchGroups(@FetchGroup(name = "permissions", attributes = {@FetchAttribute(name = "asset"), @FetchAttribute(name = "groups")}))
@DataCache(enabled = false)
public class NetworkInterface implements Serializable, PersistenceCapable, Externalizable {
	
	/** The id. */
	private Integer id;
	
	/** The ipv4address. */
	private String ipv4address;
	
	/** The ipv4 number. */
	private long ipv4Number;
	
	/** The macaddress. */
	private String macaddress;
	
	/** The ipv6address. */
	private InetAddress ipv6address;
	
	/** The ipv6 high. */
	private Long ipv6High;
	
	/** The ipv6 low. */
	private Long ipv6Low;
	
	/** The host name resolved. */
	private Byte hostNameResolved;
	
	/** The asset. */
	private Host asset;
	
	/** The dns. */
	private Dns dns;
	
	/** The agents. */
	private Set<Agent> agents = new HashSet<Agent>(0);
	
	/** The groups. */
	private Set<Group> groups= new HashSet<Group>(0);
	
	/** The date added. */
	private Timestamp dateAdded;
	
	/** The last modified at. */
	private Timestamp lastModifiedAt;
	
	
	
	/**
	 * Instantiates a new network interface.
	 */
	public NetworkInterface() {
		// Both timestamps come from separate clock reads, so dateAdded can be a millisecond later
		// than lastModifiedAt; they are assigned to the fields directly, before any state manager
		// exists.
		lastModifiedAt = new Timestamp(System.currentTimeMillis());
		dateAdded = new Timestamp(System.currentTimeMillis());
		}
	
	/**
	 * Instantiates a new network interface.
	 *
	 * @param ipv4Address the ipv4 address
	 */
	public NetworkInterface(String ipv4Address) {
		// Calling this() first sets both timestamps; setIpv4address then finds no state manager on
		// the new instance and reaches pcsetIpv4address, which derives ipv4Number from the text.
		this();
		setIpv4address(ipv4Address);
	}
	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="NetworkInterfaceID", unique=false, nullable=false, insertable=true, updatable=true)
	public Integer getId() {
		if (pcStateManager == null) {
			return pcgetId();
		}
		// accessingField lets the state manager load the field before it is read; 6 is the
		// position of id in pcFieldNames and must stay in step with it.
		pcStateManager.accessingField(pcInheritedFieldCount + 6);
		return pcgetId();
	}
	
	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(Integer id) {
		// Unmanaged instances set the field in place; managed ones pass the old and new values to
		// the state manager, which records the change and stores the new value.
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetId(), id, 0);
	}
	
	/**
	 * Gets the ip v4address.
	 *
	 * @return the ip v4address
	 */
	@Column(name="IPV4Address", unique=false, nullable=true, insertable=true, updatable=true, length=47)
	public String getIpv4address() {
		if (pcStateManager == null) {
			return pcgetIpv4address();
		}
		// Index 8 is ipv4address; the value comes from pcgetIpv4address, which can rebuild the
		// text from ipv4Number when no text is cached.
		pcStateManager.accessingField(pcInheritedFieldCount + 8);
		return pcgetIpv4address();
	}
	
	/**
	 * Sets the ipv4address.
	 *
	 * @param ipv4Address the new ipv4address
	 */
	public void setIpv4address(String ipv4Address) {
		if (pcStateManager == null) {
			pcsetIpv4address(ipv4Address);
			return;
		}
		// If the state manager applies the value through pcReplaceField, case 8 calls
		// pcsetIpv4address, which also recomputes ipv4Number.
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 8, pcgetIpv4address(), ipv4Address, 0);
	}
	
	/**
	 * Calculate ip number.
	 */
	private void calculateIpNumber() {
		// Reads the raw field. Null text or the literal string "null" gives -1, so
		// isValidIpAddress reports false; other text is converted by IpConversion.toIpNbr. Its one
		// caller, pcsetIpv4address, passes only non-null text, so the -1 case comes from the
		// string "null".
		if (ipv4address!=null && !ipv4address.equals("null"))
		   ipv4Number = IpConversion.toIpNbr(ipv4address).longValue();
		else
		   ipv4Number = -1L;
	}
	
	/**
	 * Gets the date added.
	 *
	 * @return the date added
	 */
	@Column(name="DateAdded", unique=false, nullable=false, insertable=true, updatable=true, length=23)
	public Timestamp getDateAdded() {
		if (pcStateManager == null) {
			return pcgetDateAdded();
		}
		// Index 2; the column is non-null, and the constructor fills it.
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetDateAdded();
	}
	
	/**
	 * Sets the date added.
	 *
	 * @param dateAdded the new date added
	 */
	public void setDateAdded(Timestamp dateAdded) {
		if (pcStateManager == null) {
			pcsetDateAdded(dateAdded);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetDateAdded(), dateAdded, 0);
	}
	
	
	
	/**
	 * Gets the ipv4 number.
	 *
	 * @return the ipv4 number
	 */
	@Column(name="IPV4Nbr", unique=false, nullable=false, insertable=true, updatable=true, length=10)
	public long getIpv4Number() {
		if (pcStateManager == null) {
			return pcgetIpv4Number();
		}
		// Index 7; the column is non-null, and 0 means no text was set while -1 means the text was
		// the string "null".
		pcStateManager.accessingField(pcInheritedFieldCount + 7);
		return pcgetIpv4Number();
	}

	/**
	 * Sets the ipv4 number.
	 *
	 * @param ipv4Number the new ipv4 number
	 */
	protected void setIpv4Number(long ipv4Number) {
		// Goes through pcsetIpv4Number, which also drops the cached text so the getter rebuilds it
		// from the new number.
		if (pcStateManager == null) {
			pcsetIpv4Number(ipv4Number);
			return;
		}
		pcStateManager.settingLongField(this, pcInheritedFieldCount + 7, pcgetIpv4Number(), ipv4Number, 0);
	}

	/**
	 * Gets the last modified at.
	 *
	 * @return the last modified at
	 */
	@Column(name="LastModifiedAt", unique=false, nullable=false, insertable=true, updatable=true, length=23)
	public Timestamp getLastModifiedAt() {
		if (pcStateManager == null) {
			return pcgetLastModifiedAt();
		}
		// Index 11; like dateAdded it starts at construction time.
		pcStateManager.accessingField(pcInheritedFieldCount + 11);
		return pcgetLastModifiedAt();
	}

	/**
	 * Sets the last modified at.
	 *
	 * @param lastModifiedAt the new last modified at
	 */
	protected void setLastModifiedAt(Timestamp lastModifiedAt) {
		if (pcStateManager == null) {
			pcsetLastModifiedAt(lastModifiedAt);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 11, pcgetLastModifiedAt(), lastModifiedAt, 0);
	}
	
	/**
	 * Gets the macaddress.
	 *
	 * @return the macaddress
	 */
	@Column(name="MACAddress", unique=false, nullable=true, insertable=true, updatable=true, length=17)
	public String getMacaddress() {
		if (pcStateManager == null) {
			return pcgetMacaddress();
		}
		// Index 12; the column holds at most 17 characters.
		pcStateManager.accessingField(pcInheritedFieldCount + 12);
		return pcgetMacaddress();
	}
	
	/**
	 * Sets the macaddress.
	 *
	 * @param macaddress the new macaddress
	 */
	public void setMacaddress(String macaddress) {
		if (pcStateManager == null) {
			pcsetMacaddress(macaddress);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 12, pcgetMacaddress(), macaddress, 0);
	}
	
	
	
	
	/**
	 * Gets the ip v6 high.
	 *
	 * @return the ip v6 high
	 */
	@Column(name="IPv6High", nullable=true)
	protected Long getIpv6HighBytes() {
		// Index 9, the IPv6High column; these protected accessors carry the persisted halves,
		// while getIpv6address reads the raw ipv6High and ipv6Low fields.
		if (pcStateManager == null) {
			return pcgetIpv6HighBytes();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 9);
		return pcgetIpv6HighBytes();
	}

	
	
	
	
	
	/**
	 * Sets the ip v6 high bytes.
	 *
	 * @param ipv6High the new ip v6 high bytes
	 */
	protected void setIpv6HighBytes(Long ipv6High) {
		// Changing a half does not clear the cached InetAddress, so getIpv6address keeps returning
		// an address it has already built.
		if (pcStateManager == null) {
			pcsetIpv6HighBytes(ipv6High);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 9, pcgetIpv6HighBytes(), ipv6High, 0);
	}



	/**
	 * Gets the ip v6 low.
	 *
	 * @return the ip v6 low
	 */
	@Column(name="IPv6Low", nullable=true)
	protected Long getIpv6LowBytes() {
		if (pcStateManager == null) {
			return pcgetIpv6LowBytes();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 10);
		return pcgetIpv6LowBytes();
	}
	
	/**
	 * Sets the ip v6 low bytes.
	 *
	 * @param ipv6Low the new ip v6 low bytes
	 */
	protected void setIpv6LowBytes(Long ipv6Low) {
		// The same caching rule as for setIpv6HighBytes holds for the low half, index 10.
		if (pcStateManager == null) {
			pcsetIpv6LowBytes(ipv6Low);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 10, pcgetIpv6LowBytes(), ipv6Low, 0);
	}






	/** 
	 * Gets the IPv6 address.
	 * 
	 * @return the IPv6 address; if not yet set, it is built from the
	 *         stored high and low halves
	 * @throws RuntimeException if the address cannot be built
	 */	
	@Transient
	public InetAddress getIpv6address() {
		
		// Works on the raw fields without notifying the state manager, so it sees the halves
		// exactly as they sit in memory.
		try {
			// The built address is kept in ipv6address; later calls return it without re-reading
			// the halves.
			if(ipv6address == null)
				ipv6address = IpConversion.toInetAddress(ipv6High, ipv6Low);
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
		
		return ipv6address;
	}

	/** 
	 * Sets the IPv6 address.
	 * 
	 * @param ipv6address the IPv6 address text, or null
	 */	
	public void setIpv6address(final String ipv6address) {
		
		// This overload changes only the cached InetAddress; ipv6High and ipv6Low are left as they
		// were.
		if (ipv6address==null) {
			this.ipv6address=null;
		}
		else {
		try {
			// The brackets make getByName parse the text as an IPv6 literal rather than look it up
			// as a host name; for example "::1" is passed as "[::1]".
			this.ipv6address = InetAddress.getByName("[" + ipv6address + "]");
		} catch (UnknownHostException e) {
			// Text that is not a valid IPv6 literal leaves the address null instead of raising an
			// error.
			this.ipv6address=null;
		}
		}
	}


	/**
	 * Sets the ipv6address.
	 *
	 * @param ipv6address the new ipv6address
	 */
	public void setIpv6address(final InetAddress ipv6address) {
		// Keeps the cache and both halves in step: a non-null address is split by
		// IpConversion.toLongArray into element 0 (high) and element 1 (low), and null clears all
		// three. The fields are assigned directly, not through setIpv6HighBytes or
		// setIpv6LowBytes.
		this.ipv6address = ipv6address;
		
		if (ipv6address != null) {
			Long[] v6 = IpConversion.toLongArray(ipv6address);
			this.ipv6High = v6[0];
			this.ipv6Low = v6[1];
		}
		else {
		    this.ipv6Low=null;	
		    this.ipv6High=null;
		}
	  }
	
	/**
	 * Sets the ipv6.
	 *
	 * @param ipv6 the new ipv6
	 */
	@Transient
	public void setIpv6(final String ipv6) {
		// Converts the text with IpConversion.toInetAddress and hands it to the InetAddress
		// overload, so unlike the String overload of setIpv6address this also updates the stored
		// halves.
		setIpv6address(IpConversion.toInetAddress(ipv6));
	  }
	
	
	

	/**
	 * Gets the host name resolved.
	 *
	 * @return the host name resolved
	 */
	@Column(name="HostNameResolved", unique=false, nullable=true, insertable=true, updatable=true, length=3)
	public Byte getHostNameResolved() {
		if (pcStateManager == null) {
			return pcgetHostNameResolved();
		}
		// Index 5, a nullable Byte column.
		pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return pcgetHostNameResolved();
	}
	
	/**
	 * Sets the host name resolved.
	 *
	 * @param hostNameResolved the new host name resolved
	 */
	public void setHostNameResolved(Byte hostNameResolved) {
		if (pcStateManager == null) {
			pcsetHostNameResolved(hostNameResolved);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 5, pcgetHostNameResolved(), hostNameResolved, 0);
	}
	
	/**
	 * Gets the agents.
	 *
	 * @return the agents
	 */
	@OneToMany
	(mappedBy = "nic", targetEntity = SensorInfo.class)
	public Set<Agent> getAgents() {
		if (pcStateManager == null) {
			return pcgetAgents();
		}
		// Index 0; the relation is mapped by the nic property on the SensorInfo side, so that side
		// holds the link.
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetAgents();
	}
	
	/**
	 * Sets the agents.
	 *
	 * @param agents the new agents
	 */
	public void setAgents(Set<Agent> agents) {
		if (pcStateManager == null) {
			pcsetAgents(agents);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetAgents(), agents, 0);
	}
	
	/**
	 * Gets the asset.
	 *
	 * @return the asset
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="AssetID", unique=false, nullable=true, insertable=true, updatable=true)
	public Host getAsset() {
		if (pcStateManager == null) {
			return pcgetAsset();
		}
		// Index 1, loaded lazily; getNetBiosName and getNetBiosDomain read the asset field
		// directly, without the accessingField call that would load it.
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetAsset();
	}
	
	/**
	 * Sets the asset.
	 *
	 * @param asset the new asset
	 */
	public void setAsset(Host asset) {
		if (pcStateManager == null) {
			pcsetAsset(asset);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetAsset(), asset, 0);
	}
	
	/**
	 * Gets the dns.
	 *
	 * @return the dns
	 */
	@ManyToOne(cascade = {CascadeType.ALL}, fetch = FetchType.EAGER)
	@JoinColumn(name="DNSID")
	public Dns getDns() {
		if (pcStateManager == null) {
			return pcgetDns();
		}
		// Index 3, fetched eagerly; CascadeType.ALL makes persisting, merging or removing this
		// interface do the same to its Dns, including one created by setHostname.
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetDns();
	}
	
	/**
	 * Sets the dns.
	 *
	 * @param dns the new dns
	 */
	public void setDns(Dns dns) {
		if (pcStateManager == null) {
			pcsetDns(dns);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetDns(), dns, 0);
	}
	
	/**
	 * Gets the groups.
	 *
	 * @return the groups
	 */
	@ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "GroupHostLinks",
    joinColumns = @JoinColumn(name="NetworkInterfaceID", nullable = false,insertable = true, updatable = false),
    inverseJoinColumns = @JoinColumn(name = "GroupID", nullable = false, insertable = true,updatable = false))
	public Set<Group> getGroups() {
		if (pcStateManager == null) {
			return pcgetGroups();
		}
		// Index 4; links live in GroupHostLinks keyed by NetworkInterfaceID and GroupID, and both
		// join columns are marked non-updatable.
		pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return pcgetGroups();
	}
	
	/**
	 * Sets the groups.
	 *
	 * @param groups the new groups
	 */
	public void setGroups(Set<Group> groups) {
		if (pcStateManager == null) {
			pcsetGroups(groups);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetGroups(), groups, 0);
	}
	
	/**
	 * Gets the hostname.
	 *
	 * @return the hostname
	 */
	@Transient
	public String getHostname() {
		// Reads the raw dns field and returns null when no Dns is held.
		if (dns!=null) {
			return dns.getDnsname();
		}
		else {
		return null;
		}
	}
	
	/**
	 * Sets the hostname.
	 *
	 * @param dnsname the new hostname
	 */
	public void setHostname(String dnsname) {
		// A new Dns is made only when none is held and the name is non-null; in any other case,
		// including a null name, the dns reference is cleared. The field is assigned directly,
		// without the state manager.
		if (dns==null && dnsname!=null) {
			dns=new Dns(dnsname);
		}
		else {
			dns=null;
		}
	}
	
	
	/**
	 * Gets the best host name.
	 *
	 * @return the best host name
	 */
	@Transient
	public String getBestHostName() {
		if (getNetBiosName()!=null && !getNetBiosName().trim().equals("")) {
			return getNetBiosName();
		}
		else if (getDns()!=null && getDns().getDnsname()!=null && !getDns().getDnsname().trim().equals("")) {
			return getDns().getDnsname();
		}
		else if ( getIpv4address()!=null && !getIpv4address().trim().equals("") && !getIpv4address().trim().equals("0.0.0.0")) {
			return getIpv4address();
		}
		else {
			return "<Unknown>";
		}
	}
	
	
	/**
	 * Checks if is valid ip address.
	 *
	 * @return true, if is valid ip address
	 */
	@Transient
	public boolean isValidIpAddress() {
		// Reads the raw number: 0 (never set, or cleared by null text) and -1 (text "null") both
		// give false, as does any other negative value.
		return ipv4Number > 0L;
	}
	
	/**
	 * Gets the net bios name.
	 *
	 * @return the net bios name
	 */
	@Transient
	public String getNetBiosName() {
		// Null when no Host is linked; otherwise the Host supplies the name.
		return asset!=null?asset.getNetBiosName():null;
	}
		
	/**
	 * Gets the net bios domain.
	 *
	 * @return the net bios domain
	 */
	@Transient
	public String getNetBiosDomain() {
		return asset!=null?asset.getNetBiosDomain():null;
	}
	public int pcGetEnhancementContractVersion()
    {
        return 2;
    }

    // Resolves classes for the lazily filled Class fields; a missing class becomes
    // NoClassDefFoundError, which is unchecked, so the static initializers can call this without a
    // throws clause.
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // Resets each of the 13 managed fields to null, or 0 for ipv4Number, including the sets and
    // timestamps filled at construction; the unmanaged ipv6address cache is left untouched.
    protected void pcClearFields()
    {
        pcsetAgents(null);
        pcsetAsset(null);
        pcsetDateAdded(null);
        pcsetDns(null);
        pcsetGroups(null);
        pcsetHostNameResolved(null);
        pcsetId(null);
        // The number is cleared first; the null text that follows sets it to 0 again, so the pair
        // ends as 0 and null.
        pcsetIpv4Number(0L);
        pcsetIpv4address(null);
        pcsetIpv6HighBytes(null);
        pcsetIpv6LowBytes(null);
        pcsetLastModifiedAt(null);
        pcsetMacaddress(null);
    }

    // Builds an instance for the state manager to fill; obj must be an IntId, since
    // pcCopyKeyFieldsFromObjectId casts it, and its value becomes id.
    public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean clearFields)
    {
        NetworkInterface ni = new NetworkInterface();
        if(clearFields)
            ni.pcClearFields();
        ni.pcStateManager = statemanager;
        ni.pcCopyKeyFieldsFromObjectId(obj);
        return ni;
    }

    // Same as above without an object id, so id stays null.
    public PersistenceCapable pcNewInstance(StateManager statemanager, boolean clearFields)
    {
       NetworkInterface ni = new NetworkInterface();
        if(clearFields)
            ni.pcClearFields();
        ni.pcStateManager = statemanager;
        return ni;
    }

    // Must equal the length of pcFieldNames and the number of switch cases, 0 to 12, in the field
    // methods below.
    protected static int pcGetManagedFieldCount()
    {
        return 13;
    }

    // Fetches the value for absolute index i from the state manager and stores it with a raw pc
    // setter, so no further state manager callback follows. Since pcInheritedFieldCount is 0, i
    // equals the local index; anything below 0 or above 12 throws IllegalArgumentException.
    public void pcReplaceField(int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j)
        {
        case 0:
            pcsetAgents((Set)pcStateManager.replaceObjectField(this, i));
            return;

        case 1:
            pcsetAsset((Host)pcStateManager.replaceObjectField(this, i));
            return;

        case 2:
            pcsetDateAdded((Timestamp)pcStateManager.replaceObjectField(this, i));
            return;

        case 3:
            pcsetDns((Dns)pcStateManager.replaceObjectField(this, i));
            return;

        case 4:
            pcsetGroups((Set)pcStateManager.replaceObjectField(this, i));
            return;

        case 5:
            pcsetHostNameResolved((Byte)pcStateManager.replaceObjectField(this, i));
            return;

        case 6:
            pcsetId((Integer)pcStateManager.replaceObjectField(this, i));
            return;

        case 7:
            // Storing the number clears the IPv4 text, and storing the text (case 8) recomputes
            // the number, so when both are replaced in index order the number ends up derived from
            // the text, or 0 if the text is null.
            pcsetIpv4Number(pcStateManager.replaceLongField(this, i));
            return;

        case 8:
            pcsetIpv4address(pcStateManager.replaceStringField(this, i));
            return;

        case 9:
            pcsetIpv6HighBytes((Long)pcStateManager.replaceObjectField(this, i));
            return;

        case 10:
            pcsetIpv6LowBytes((Long)pcStateManager.replaceObjectField(this, i));
            return;

        case 11:
            pcsetLastModifiedAt((Timestamp)pcStateManager.replaceObjectField(this, i));
            return;

        case 12:
            pcsetMacaddress(pcStateManager.replaceStringField(this, i));
            return;
        }
        throw new IllegalArgumentException();
    }

    // Indexes are handled in array order, which decides the outcome for the IPv4 pair described in
    // pcReplaceField.
    public void pcReplaceFields(int[] fieldIndexes)
    {
        for(int i = 0; i < fieldIndexes.length; i++)
            pcReplaceField(fieldIndexes[i]);

    }

    // Hands the current value of index i to the state manager, read through the raw getters so no
    // accessingField call is triggered.
    public void pcProvideField(int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j)
        {
        case 0:
            pcStateManager.providedObjectField(this, i, pcgetAgents());
            return;

        case 1:
            pcStateManager.providedObjectField(this, i, pcgetAsset());
            return;

        case 2:
            pcStateManager.providedObjectField(this, i, pcgetDateAdded());
            return;

        case 3:
            pcStateManager.providedObjectField(this, i, pcgetDns());
            return;

        case 4:
            pcStateManager.providedObjectField(this, i, pcgetGroups());
            return;

        case 5:
            pcStateManager.providedObjectField(this, i, pcgetHostNameResolved());
            return;

        case 6:
            pcStateManager.providedObjectField(this, i, pcgetId());
            return;

        case 7:
            pcStateManager.providedLongField(this, i, pcgetIpv4Number());
            return;

        case 8:
            // pcgetIpv4address may rebuild and cache the text from ipv4Number before it is
            // provided.
            pcStateManager.providedStringField(this, i, pcgetIpv4address());
            return;

        case 9:
            pcStateManager.providedObjectField(this, i, pcgetIpv6HighBytes());
            return;

        case 10:
            pcStateManager.providedObjectField(this, i, pcgetIpv6LowBytes());
            return;

        case 11:
            pcStateManager.providedObjectField(this, i, pcgetLastModifiedAt());
            return;

        case 12:
            pcStateManager.providedStringField(this, i, pcgetMacaddress());
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fieldIndexes)
    {
        for(int i = 0; i < fieldIndexes.length; i++)
            pcProvideField(fieldIndexes[i]);

    }

    // Copies one field from another instance through the raw accessors; the IPv4 pair interacts
    // here the same way as in pcReplaceField.
    protected void pcCopyField(NetworkInterface ni,  int i)
    {
        int j = i - pcInheritedFieldCount;
        if(j < 0)
            throw new IllegalArgumentException();
        switch(j)
        {
        case 0:
            pcsetAgents(ni.pcgetAgents());
            return;

        case 1:
            pcsetAsset(ni.pcgetAsset());
            return;

        case 2:
            pcsetDateAdded(ni.pcgetDateAdded());
            return;

        case 3:
            pcsetDns(ni.pcgetDns());
            return;

        case 4:
            pcsetGroups(ni.pcgetGroups());
            return;

        case 5:
            pcsetHostNameResolved(ni.pcgetHostNameResolved());
            return;

        case 6:
            pcsetId(ni.pcgetId());
            return;

        case 7:
            pcsetIpv4Number(ni.pcgetIpv4Number());
            return;

        case 8:
            pcsetIpv4address(ni.pcgetIpv4address());
            return;

        case 9:
            pcsetIpv6HighBytes(ni.pcgetIpv6HighBytes());
            return;

        case 10:
            pcsetIpv6LowBytes(ni.pcgetIpv6LowBytes());
            return;

        case 11:
            pcsetLastModifiedAt(ni.pcgetLastModifiedAt());
            return;

        case 12:
            pcsetMacaddress(ni.pcgetMacaddress());
            return;
        }
        throw new IllegalArgumentException();
    }

    // Both instances must share one non-null state manager: a different manager throws
    // IllegalArgumentException first, and if both are null the next check throws
    // IllegalStateException.
    public void pcCopyFields(Object obj, int[] fieldIndexes)
    {
        NetworkInterface ni = (NetworkInterface)obj;
        if(ni.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if(pcStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < fieldIndexes.length; i++)
            pcCopyField(ni, fieldIndexes[i]);

    }

    // This and the state queries after it return null or false for an instance with no state
    // manager and otherwise defer to it.
    public Object pcGetGenericContext()
    {
        if(pcStateManager == null)
            return null;
        else
            return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId()
    {
        if(pcStateManager == null)
            return null;
        else
            return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        if(pcStateManager == null)
            return false;
        else
            return pcStateManager.isDeleted();
    }

    // Runs RedefinitionHelper.dirtyCheck on the state manager before asking isDirty, using one
    // local reference for both calls.
    public boolean pcIsDirty()
    {
        if(pcStateManager == null)
            return false;
        StateManager statemanager = pcStateManager;
        RedefinitionHelper.dirtyCheck(statemanager);
        return statemanager.isDirty();
    }

    public boolean pcIsNew()
    {
        if(pcStateManager == null)
            return false;
        else
            return pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        if(pcStateManager == null)
            return false;
        else
            return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        if(pcStateManager == null)
            return false;
        else
            return pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        if(pcStateManager == null)
            return false;
        else
            return pcStateManager.serializing();
    }

    // Marks the named field dirty; does nothing without a state manager.
    public void pcDirty(String s)
    {
        if(pcStateManager == null)
        {
            return;
        } else
        {
            pcStateManager.dirty(s);
            return;
        }
    }

    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    public Object pcGetVersion()
    {
        if(pcStateManager == null)
            return null;
        else
            return pcStateManager.getVersion();
    }

    // Synchronized so concurrent replacements do not interleave; an existing manager chooses its
    // successor through replaceStateManager and that result is stored, while a first manager is
    // assigned as given.
    public synchronized void pcReplaceStateManager(StateManager statemanager)
        throws SecurityException
    {
        if(pcStateManager != null)
        {
            pcStateManager = pcStateManager.replaceStateManager(statemanager);
            return;
        } else
        {
            pcStateManager = statemanager;
            return;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj)
    {
        throw new InternalException();
    }

    // Casts the object id to IntId and stores its int, boxed as Integer, into field 6 (id) through
    // the consumer; any other id type throws ClassCastException.
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj)
    {
        IntId cid = (IntId)obj;
        fieldconsumer.storeObjectField(6 + pcInheritedFieldCount, new Integer(cid.getId()));
    }

    // Same as above but sets id directly on this instance; pcNewInstance relies on it.
    public void pcCopyKeyFieldsFromObjectId(Object obj)
    {
        IntId cid = (IntId)obj;
        pcsetId(new Integer(cid.getId()));
    }

    // Builds an IntId from a string form of the key, resolving and caching this class's Class
    // object on first use.
    public Object pcNewObjectIdInstance(Object obj)
    {
        return new IntId(nicClass != null ? nicClass : (nicClass = loadClass("net.talvomex.rssp.entity.NetworkInterface")), (String)obj);
    }

    // Builds an IntId from the id field as currently held, read without the state manager.
    public Object pcNewObjectIdInstance()
    {
        return new IntId(nicClass != null ? nicClass : (nicClass = loadClass("net.talvomex.rssp.entity.NetworkInterface")), pcgetId());
    }

    
    // Raw accessors: they touch the field with no state manager involvement and serve both the
    // public accessors and the PersistenceCapable methods.
    protected Set pcgetAgents()
    {
        return agents;
    }

    protected void pcsetAgents(Set set)
    {
        agents = set;
    }

    protected Host pcgetAsset()
    {
        return asset;
    }

    protected void pcsetAsset(Host host)
    {
        asset = host;
    }

   
    protected Timestamp pcgetDateAdded()
    {
        return dateAdded;
    }

    protected void pcsetDateAdded(Timestamp timestamp)
    {
        dateAdded = timestamp;
    }

   
    protected Dns pcgetDns()
    {
        return dns;
    }

    protected void pcsetDns(Dns dns)
    {
        this.dns = dns;
    }

  

    protected Set pcgetGroups()
    {
        return groups;
    }

    protected void pcsetGroups(Set set)
    {
        groups = set;
    }

    

    protected Byte pcgetHostNameResolved()
    {
        return hostNameResolved;
    }

    protected void pcsetHostNameResolved(Byte resolved)
    {
        hostNameResolved = resolved;
    }

    

    protected Integer pcgetId()
    {
        return id;
    }

    protected void pcsetId(Integer integer)
    {
        id = integer;
    }
    
    
    
    

    protected long pcgetIpv4Number()
    {
        return ipv4Number;
    }

    // Clearing the text keeps the pair consistent, since the next pcgetIpv4address rebuilds it
    // from the new number; setting 0 leaves the text null, and the getter then returns null
    // because the rebuild is skipped for 0.
    protected void pcsetIpv4Number(long l)
    {
    	ipv4address = null;
        ipv4Number = l;
    }
    
    
    
    
    
    

    // A read with a side effect: it can fill the ipv4address field, so calling it may change raw
    // state.
    protected String pcgetIpv4address()
    {
    	// derive the dotted address from the stored number when it is not cached
    	if(ipv4Number != 0L && ipv4address == null)
    		ipv4address = IpConversion.toIp(Long.valueOf(ipv4Number));
    	
        return ipv4address;
    }

    protected void pcsetIpv4address(String s)
    {
        // Assigning the text first lets calculateIpNumber read it. A null argument clears the
        // stored number, so the getter does not rebuild the old address from it.
        ipv4address = s;
        if(ipv4address != null)
            calculateIpNumber();
        else
            ipv4Number = 0L;
    }
    

    protected Long pcgetIpv6HighBytes()
    {
        return ipv6High;
    }

    protected void pcsetIpv6HighBytes(Long high)
    {
        ipv6High = high;
    }

    protected Long pcgetIpv6LowBytes()
    {
        return ipv6Low;
    }

    protected void pcsetIpv6LowBytes(Long low)
    {
        ipv6Low = low;
    }
    
    

    protected Timestamp pcgetLastModifiedAt()
    {
        return lastModifiedAt;
    }

    protected void pcsetLastModifiedAt(Timestamp timestamp)
    {
        lastModifiedAt = timestamp;
    }
    
    

    protected String pcgetMacaddress()
    {
        return macaddress;
    }

    protected void pcsetMacaddress(String s)
    {
        macaddress = s;
    }

    // With a state manager its answer is final. Without one, a detached state other than the
    // DESERIALIZED marker means detached, and a non-null id also counts as detached; otherwise the
    // result is null, meaning unknown. A freshly constructed instance with no id therefore yields
    // null, not FALSE.
    public Boolean pcIsDetached()
    {
        if(pcStateManager != null)
        {
            if(pcStateManager.isDetached())
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        }
        if(pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        if(pcgetId() != null)
            return Boolean.TRUE;
        return !pcisDetachedStateDefinitive() ? null : Boolean.FALSE;
    }

    // Returning false makes pcIsDetached answer null instead of FALSE when it has no other
    // evidence.
    private boolean pcisDetachedStateDefinitive()
    {
        return false;
    }

    // Held in a transient field and carried through serialization explicitly by writeExternal and
    // readExternal.
    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object obj)
    {
        pcDetachedState = obj;
    }
    
    // Must read exactly what writeExternal wrote, in the same order: the three unmanaged IPv6
    // values, the detach state, the state manager slot, then the 13 managed fields in index order,
    // with the number as a primitive long.
    public void readExternal(ObjectInput objectinput)
        throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(objectinput);
        pcSetDetachedState(objectinput.readObject());
        // On an instance built for deserialization no manager is set yet, so pcReplaceStateManager
        // assigns whatever the stream holds.
        pcReplaceStateManager((StateManager)objectinput.readObject());
        pcsetAgents((Set)objectinput.readObject());
        // proxyDetachedDeserialized runs for indexes 0, 2, 4 and 11, the Set and Timestamp fields,
        // right after each is read.
        if(pcStateManager != null)
            pcStateManager.proxyDetachedDeserialized(0);
        pcsetAsset((Host)objectinput.readObject());
        pcsetDateAdded((Timestamp)objectinput.readObject());
        if(pcStateManager != null)
            pcStateManager.proxyDetachedDeserialized(2);
        pcsetDns((Dns)objectinput.readObject());
        pcsetGroups((Set)objectinput.readObject());
        if(pcStateManager != null)
            pcStateManager.proxyDetachedDeserialized(4);
        pcsetHostNameResolved((Byte)objectinput.readObject());
        pcsetId((Integer)objectinput.readObject());
        // The number is set before the text, and pcsetIpv4address recomputes the number whenever
        // the text is non-null, so the text read from the stream decides the final number.
        pcsetIpv4Number(objectinput.readLong());
        pcsetIpv4address((String)objectinput.readObject());
        pcsetIpv6HighBytes((Long)objectinput.readObject());
        pcsetIpv6LowBytes((Long)objectinput.readObject());
        pcsetLastModifiedAt((Timestamp)objectinput.readObject());
        if(pcStateManager != null)
            pcStateManager.proxyDetachedDeserialized(11);
        pcsetMacaddress((String)objectinput.readObject());
    }

    // The ipv6High and ipv6Low values read here are overwritten later in readExternal by managed
    // fields 9 and 10 from the same stream.
    protected void pcReadUnmanaged(ObjectInput objectinput)
        throws IOException, ClassNotFoundException
    {
    	ipv6address = (InetAddress)objectinput.readObject();
    	ipv6High = (Long)objectinput.readObject();
    	ipv6Low = (Long)objectinput.readObject();
    }

    public void writeExternal(ObjectOutput objectoutput)
        throws IOException
    {
        // Unmanaged values go first so readExternal can restore them before anything else.
        pcWriteUnmanaged(objectoutput);
        if(pcStateManager != null)
        {
            // When the state manager writes the detached form itself, the fields below are not
            // written.
            if(pcStateManager.writeDetached(objectoutput))
                return;
        } else
        {
            // Without a manager, the detach state and a null placeholder fill the two slots
            // readExternal reads before the fields.
            objectoutput.writeObject(pcGetDetachedState());
            objectoutput.writeObject(null);
        }
        objectoutput.writeObject(pcgetAgents());
        objectoutput.writeObject(pcgetAsset());
        objectoutput.writeObject(pcgetDateAdded());
        objectoutput.writeObject(pcgetDns());
        objectoutput.writeObject(pcgetGroups());
        objectoutput.writeObject(pcgetHostNameResolved());
        objectoutput.writeObject(pcgetId());
        // Written as a primitive long, matching readLong in readExternal.
        objectoutput.writeLong(pcgetIpv4Number());
        // pcgetIpv4address rebuilds the text from a non-zero number, so the stream carries text
        // whenever the number is non-zero and the reader recomputes the number from it.
        objectoutput.writeObject(pcgetIpv4address());
        objectoutput.writeObject(pcgetIpv6HighBytes());
        objectoutput.writeObject(pcgetIpv6LowBytes());
        objectoutput.writeObject(pcgetLastModifiedAt());
        objectoutput.writeObject(pcgetMacaddress());
    }

        // The IPv6 cache and halves are written outside the managed set, so the two halves appear
        // twice in the stream.
        protected void pcWriteUnmanaged(ObjectOutput objectoutput)
            throws IOException
        {
        	objectoutput.writeObject(ipv6address);
        	objectoutput.writeObject(ipv6High);
        	objectoutput.writeObject(ipv6Low);  
        }

        // 0 because there is no persistent superclass, so absolute field indexes equal local ones.
        private static int pcInheritedFieldCount = 0;
        // This order defines the field indexes used by every switch in the class and must match
        // pcFieldTypes and pcFieldFlags; "ipv6HighBytes" and "ipv6LowBytes" name the protected
        // properties, not the ipv6High and ipv6Low fields.
        private static String pcFieldNames[] = {
            "agents", "asset", "dateAdded", "dns", "groups", "hostNameResolved", "id", "ipv4Number", "ipv4address", "ipv6HighBytes", 
            "ipv6LowBytes", "lastModifiedAt", "macaddress"
        };
        // One type per index; Long.TYPE marks the primitive ipv4Number at index 7, and each class
        // reference is loaded once and cached in the static fields below.
        private static Class pcFieldTypes[] = {
            NetworkInterface.setClass != null ? NetworkInterface.setClass : (NetworkInterface.setClass = loadClass("java.util.Set")), NetworkInterface.hostClass != null ? NetworkInterface.hostClass : (NetworkInterface.hostClass = loadClass("net.talvomex.rssp.entity.Host")), NetworkInterface.timestampClass != null ? NetworkInterface.timestampClass : (NetworkInterface.timestampClass = loadClass("java.sql.Timestamp")), NetworkInterface.dnsClass != null ? NetworkInterface.dnsClass : (NetworkInterface.dnsClass = loadClass("net.talvomex.rssp.entity.Dns")), NetworkInterface.setClass != null ? NetworkInterface.setClass : (NetworkInterface.setClass = loadClass("java.util.Set")), NetworkInterface.byteClass != null ? NetworkInterface.byteClass : (NetworkInterface.byteClass = loadClass("java.lang.Byte")), NetworkInterface.integerClass != null ? NetworkInterface.integerClass : (NetworkInterface.integerClass = loadClass("java.lang.Integer")), Long.TYPE, NetworkInterface.stringClass != null ? NetworkInterface.stringClass : (NetworkInterface.stringClass = loadClass("java.lang.String")), NetworkInterface.longClass != null ? NetworkInterface.longClass : (NetworkInterface.longClass = loadClass("java.lang.Long")), NetworkInterface.longClass != null ? NetworkInterface.longClass : (NetworkInterface.longClass = loadClass("java.lang.Long")), NetworkInterface.timestampClass != null ? NetworkInterface.timestampClass : (NetworkInterface.timestampClass = loadClass("java.sql.Timestamp")), NetworkInterface.stringClass != null ? NetworkInterface.stringClass : (NetworkInterface.stringClass = loadClass("java.lang.String"))
        };
        // One flag byte per field in the same index order, handed to PCRegistry with the names and
        // types.
        private static byte pcFieldFlags[] = {
            5, 21, 26, 26, 10, 26, 26, 26, 26, 26, 
            26, 26, 26
        };
        // Left null, which is what PCRegistry receives for a class with no persistent superclass.
        private static Class pcPCSuperclass;
        // Transient, so default serialization skips it and writeExternal handles its slot
        // explicitly; null means the instance is unmanaged and the accessors use the fields
        // directly.
        protected transient StateManager pcStateManager;
        // These Class references start null and are filled by loadClass on first use.
        static Class setClass;//Class java/util/Set
        static Class hostClass;//Class net/talvomex/rssp/entity/Host
        static Class timestampClass;//Class java/sql/Timestamp
        static Class dnsClass;//Class net/talvomex/rssp/entity/Dns
        static Class byteClass;//Class java/lang/Byte
        static Class integerClass;//Class java/lang/Integer
        static Class stringClass;//Class java/lang/String
        static Class longClass;//Class java/lang/Long
        static Class nicClass;//Class net/talvomex/rssp/entity/NetworkInterface
        // Set through pcSetDetachedState and carried by writeExternal and readExternal.
        private transient Object pcDetachedState;

        // Registers the field metadata and a prototype instance with PCRegistry when the class
        // initializes; the arrays above are already filled because static initializers run in text
        // order.
        static 
        {
            PCRegistry.register(nicClass != null ? nicClass : (nicClass = loadClass("net.talvomex.rssp.entity.NetworkInterface")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "NetworkInterface", new NetworkInterface());
        }
}
