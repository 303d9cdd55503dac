/*
 * Group principal identified by a SID, a DbPrincipal subclass stored in its own NTGroup table
 * joined to Principal, with a display name and a SID. Its two fields continue DbPrincipal's
 * numbering, so name is absolute field 3 and SID field 4. Each field method handles those two
 * numbers and passes lower ones to the superclass. Setting a SID while the name is null resolves
 * the name through NTPrincipalModule.resolveSIDs, falling back to the SID itself. Equality and
 * hashing use only the SID. Serialization writes sid as unmanaged data before the inherited
 * fields, and name and SID after them.
 */
package net.talvomex.rssp.security.principal;

import java.io.Externalizable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import net.talvomex.rssp.security.server.NTPrincipalModule;
import net.talvomex.rssp.security.server.NTUser;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;

import org.apache.log4j.Logger;
import org.apache.openjpa.enhance.PersistenceCapable;

@Entity
@Table(name="NTGroup")
@Inheritance(strategy=InheritanceType.JOINED)
public class NTGroup extends DbPrincipal implements SIDPrincipal, /* enhanced */ Externalizable, PersistenceCapable {
	private static final Logger log = Logger.getLogger(NTGroup.class);
	private String name;
	private String sid;
	public NTGroup() {
		super();
		// Only this constructor sets "N"; an instance built with NTGroup(String) keeps the
		// inherited "U".
		type = "N";
	}
	public NTGroup(String sid) {
		super();
		// Goes through setSID, and with no manager attached yet, the name is resolved at once from
		// the SID.
		setSID(sid);
	}
	@Column(name="NTGroupName")
	public String getName() { if (pcStateManager == null) return pcgetName(); pcStateManager.accessingField(pcInheritedFieldCount + 0); return pcgetName(); }
	protected void setName(String name) {if (pcStateManager == null) { pcsetName(name); return;} pcStateManager.settingStringField(this,  pcInheritedFieldCount + 0, pcgetName(), name, 0); }
	/**
	 * Reads the field directly without consulting a manager, so a name that was not loaded or
	 * resolved shows as null.
	 */
	public String toString() { return name; }
	
	public String getSID() { if (pcStateManager == null) return pcgetSID(); pcStateManager.accessingField(pcInheritedFieldCount + 1); return pcgetSID(); }
	public void setSID(String sid) { if (pcStateManager == null) { pcsetSID(sid); return; } pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetSID(), sid, 0); }
	
	/*enhanced + */
	public boolean equals(Object obj) {
		// Groups are equal when their SIDs match, regardless of id or name; hashCode uses the same
		// SID, so the two stay consistent.
		if(this == obj) return true;
		if(!(obj instanceof NTGroup)) return false;
		NTGroup ntg = (NTGroup)obj;
		return (sid.equals(ntg.getSID()));
	}
	public int hashCode() {
		return sid.hashCode();
	}
	
    public int pcGetEnhancementContractVersion() { return 2; }
    /**
     * Evaluates to 3, from DbPrincipal, which places name and SID at absolute fields 3 and 4.
     */
    private static int pcInheritedFieldCount = net.talvomex.rssp.security.principal.DbPrincipal.pcGetManagedFieldCount();
    private static java.lang.String[] pcFieldNames = {"name","sID"};
    private static java.lang.Class[] pcFieldTypes = {net.talvomex.rssp.security.principal.NTGroup.stringClass != null ? net.talvomex.rssp.security.principal.NTGroup.stringClass : (net.talvomex.rssp.security.principal.NTGroup.stringClass = net.talvomex.rssp.security.principal.NTGroup.classForName("java.lang.String")),net.talvomex.rssp.security.principal.NTGroup.stringClass != null ? net.talvomex.rssp.security.principal.NTGroup.stringClass: (net.talvomex.rssp.security.principal.NTGroup.stringClass = net.talvomex.rssp.security.principal.NTGroup.classForName("java.lang.String"))};
    private static byte[] pcFieldFlags = {26,26};
    /**
     * Names DbPrincipal as the persistent superclass, whose fields 0 to 2 come before this class's
     * fields.
     */
    private static java.lang.Class pcPCSuperclass = net.talvomex.rssp.security.principal.NTGroup.dbPrincipalClass != null ? net.talvomex.rssp.security.principal.NTGroup.dbPrincipalClass : (net.talvomex.rssp.security.principal.NTGroup.dbPrincipalClass = net.talvomex.rssp.security.principal.NTGroup.classForName("net.talvomex.rssp.security.principal.DbPrincipal"));
    static java.lang.Class dbPrincipalClass;
    static java.lang.Class stringClass;
    static java.lang.Class ntGroupClass;
    static{
        org.apache.openjpa.enhance.PCRegistry.register(net.talvomex.rssp.security.principal.NTGroup.ntGroupClass != null ? net.talvomex.rssp.security.principal.NTGroup.ntGroupClass : (net.talvomex.rssp.security.principal.NTGroup.ntGroupClass = net.talvomex.rssp.security.principal.NTGroup.classForName("net.talvomex.rssp.security.principal.NTGroup")), net.talvomex.rssp.security.principal.NTGroup.pcFieldNames, net.talvomex.rssp.security.principal.NTGroup.pcFieldTypes, net.talvomex.rssp.security.principal.NTGroup.pcFieldFlags, net.talvomex.rssp.security.principal.NTGroup.pcPCSuperclass, "NTGroup", new net.talvomex.rssp.security.principal.NTGroup());
    }
    static java.lang.Class classForName(String s){ try{return java.lang.Class.forName(s);}catch(java.lang.ClassNotFoundException e){ throw new java.lang.NoClassDefFoundError(e.getMessage());}}
    protected void pcClearFields(){ super.pcClearFields(); pcsetName(null); pcsetSID(null); }
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, java.lang.Object oid, boolean flag){ net.talvomex.rssp.security.principal.NTGroup result = new net.talvomex.rssp.security.principal.NTGroup(); if(flag) result.pcClearFields(); result.pcStateManager = stateManager; result.pcCopyKeyFieldsFromObjectId(oid); return result; }
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, boolean flag){ net.talvomex.rssp.security.principal.NTGroup result = new net.talvomex.rssp.security.principal.NTGroup(); if(flag) result.pcClearFields(); result.pcStateManager = stateManager; return result; }
    /**
     * 2 + 3 = 5 managed fields in total; a further subclass would start numbering at 5.
     */
    protected static int pcGetManagedFieldCount(){ return 2 + net.talvomex.rssp.security.principal.DbPrincipal.pcGetManagedFieldCount(); }
    /**
     * Example: i = 4 gives index 1 and refreshes SID from the manager; i = 1 gives a negative
     * index and is handled by DbPrincipal as type.
     */
    public void pcReplaceField(int i)  {
        int index = i - pcInheritedFieldCount;
        if(index < 0) {
        	super.pcReplaceField(i);
        	return;
        }
        switch(index) {
        case 0: pcsetName(pcStateManager.replaceStringField(this, i));return;
        case 1: pcsetSID(pcStateManager.replaceStringField(this, i));return;
        }
        throw new IllegalArgumentException();
    }
    public void pcReplaceFields(int[] fieldNumbers){
        for(int i = 0; i < fieldNumbers.length; i++) {
            pcReplaceField(fieldNumbers[i]);
        }
    }
    public void pcProvideField(int i){
        int index = i - pcInheritedFieldCount;
        if(index < 0) {
        	super.pcProvideField(i);
        	return;
        }
        switch(index) {
        case 0: pcStateManager.providedStringField(this, i, pcgetName());return;
        case 1: pcStateManager.providedStringField(this, i, pcgetSID());return;
        }
        throw new IllegalArgumentException();
    }
    public void pcProvideFields(int[] fieldNumbers){
        for(int i = 0; i < fieldNumbers.length; i++) {
            pcProvideField(fieldNumbers[i]);
        }
    }
    protected void pcCopyField(NTGroup ntGroup, int i){
        int index = i - pcInheritedFieldCount;
        if(index < 0){
        	super.pcCopyField(ntGroup, i);
        	return;
        }
        switch(index){
        case 0:
            pcsetName(ntGroup.pcgetName());
            return;

        case 1:
            pcsetSID(ntGroup.pcgetSID());
            return;
        }
        throw new IllegalArgumentException();
    }
    public void pcCopyFields(java.lang.Object obj, int[] fieldNumbers){
        NTGroup ntGroup = (NTGroup)obj;
        // Same rule as in DbPrincipal: a shared, non-null manager is required before any field is
        // copied.
        if(ntGroup.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if(pcStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < fieldNumbers.length; i++)
            pcCopyField(ntGroup, fieldNumbers[i]);
    }
    protected String pcgetName() { return name; }
    protected void pcsetName(String name) { this.name = name; }
    
    protected String pcgetSID() { return sid; }
    /**
     * Stores the SID and, when the name is still null, fills the name from a lookup. The managed
     * setter, the constructor, readExternal and pcReplaceField all pass through here.
     */
    protected void pcsetSID(String sid) {
    	log.debug("Entering setSID() for SID " + sid);

    	this.sid = sid;

    	// resolve the group name from the SID when no name is known yet
    	if(sid != null && getName() == null) {
    		NTUser ntuser = null;
    		NTUser[] accounts = null;

    		try{
    			accounts = NTPrincipalModule.resolveSIDs(new String[]{sid});
    		} catch (SPLoginInterfaceException e) {
    			log.error(e.getMessage(), e);
    		}
    		if(accounts != null && accounts.length > 0){
    			// Only the first resolved account is used.
    			ntuser = accounts[0];
    		} else {
    			log.error("Failed to resolve NT Group name for SID: " + sid);
    		}

    		if(ntuser != null) {
    			// Example: domain DOM and account admins give DOM\admins; the field is assigned
    			// directly, bypassing the manager.
    			name = ntuser.getDomain() + "\\" + ntuser.getName();
    			log.debug("Successfully resolved NT Group " + name + " for SID " + sid);
    		} else {
    			log.error("The resolved NT Group was null, so returning SID instead");
    			// The fallback keeps the name non-null by using the raw SID.
    			name = sid;
    		}
    	}
   }
    /**
     * Reads the base fields in DbPrincipal's order, then name before SID, so a stored name is
     * already in place when pcsetSID runs and no lookup happens unless that name is null.
     */
    public void readExternal(java.io.ObjectInput oi) throws java.io.IOException, java.lang.ClassNotFoundException {
        pcReadUnmanaged(oi);
        pcSetDetachedState(oi.readObject());
        pcReplaceStateManager((org.apache.openjpa.enhance.StateManager)oi.readObject());
        pcsetId((java.lang.Integer)oi.readObject());
        pcsetType((java.lang.String)oi.readObject());
        pcsetUserGroups((java.util.Collection)oi.readObject());
        if(pcStateManager != null)
            pcStateManager.proxyDetachedDeserialized(2);
        pcsetName((java.lang.String)oi.readObject());
        pcsetSID((java.lang.String)oi.readObject());
    }
    protected void pcReadUnmanaged(java.io.ObjectInput oi) throws java.io.IOException, java.lang.ClassNotFoundException {
        super.pcReadUnmanaged(oi);
        // sid comes first because pcWriteUnmanaged writes it before any managed data.
        sid = (java.lang.String)oi.readObject();
    }
    /**
     * Writes the same layout as DbPrincipal, then name and SID, matching the order readExternal
     * reads.
     */
    public void writeExternal(java.io.ObjectOutput oo) throws java.io.IOException {
        pcWriteUnmanaged(oo);
        if(pcStateManager != null){
            if(pcStateManager.writeDetached(oo))
                return;
        } else {
            oo.writeObject(pcGetDetachedState());
            oo.writeObject(null);
        }
        oo.writeObject(pcgetId());
        oo.writeObject(pcgetType());
        oo.writeObject(pcgetUserGroups());
        oo.writeObject(pcgetName());
        oo.writeObject(pcgetSID());
    }
    protected void pcWriteUnmanaged(java.io.ObjectOutput oo) throws java.io.IOException {
        super.pcWriteUnmanaged(oo);
        // Written ahead of every managed field, matching pcReadUnmanaged.
        oo.writeObject(sid);
    }
	/*enhanced - */
}
