/*
 * Maps a group row of the "Groups" table, with its id, name, description, parent and view ids,
 * type, ACL data, deletion mark, linked network interfaces and policy repository, and also carries
 * in-memory state that is not mapped: users, rules, host count, settings id and a policy map. Each
 * mapped property goes through a private pcGet/pcSet pair that works on the field directly when no
 * OpenJPA state manager is attached and otherwise reports the access or change to that manager.
 * The manager and this class agree on eleven field indexes, alphabetical from aclId (0) to viewId
 * (10), offset by pcInheritedFieldCount. The static block registers these indexes, and
 * pcReplaceField, pcProvideField, pcCopyField, readExternal and writeExternal all use the same
 * order. Serialization writes the unmapped values first, then detached state, state manager and
 * the eleven fields, and readExternal must read them back in exactly that sequence.
 */
package net.talvomex.rssp.entity;

import java.io.Externalizable;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.swing.Icon;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyRepositoryImpl;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.CollectionUtil;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.persistence.DataCache;

/**
 * Represents a group as persisted in the database.
 * <br>
 * A static none group (groupid=0) stands for "no group".
 */
@Entity
@Table(name =  "Groups")
@DataCache(enabled= false)
public class Group implements Serializable, Cloneable, DeploymentTarget, PersistenceCapable, Externalizable {

    /**
     * Because the class is Externalizable, the stream content comes from writeExternal and
     * readExternal rather than from default field serialization.
     */
    static final long serialVersionUID = 1L;

    /** if group is unassigned this is the id */
    public static final int UNASSIGNED = -1;

    /** The none group id, which is 0. */
    public static Group NONE_GROUP = new Group(null);

    /** Type of active directory group */
    public static Integer TYPE_ACTIVE_DIRECTORY = new Integer(4);

    /** ID of this group */
    protected Integer id = new Integer(UNASSIGNED);

    /** Name of this group */
    protected String name = "";

    /** Description of this group */
    protected String description ="";

    /** ParentID of the parent group of this group. */
    protected Integer parentId = null;

    /** Role of this group. */
    protected Role groupRole = null;

    /** Map of group policies */
    protected transient Map groupPolicy;

    /** Set of users assigned to this group. */
    protected HashSet userSet;

    /**
     * set of original users at the time that list of users
     * for group was stored.
     */
    private transient HashSet originalUsers;

    /** Type of this group e.g. Active Directory */
    protected Integer groupType;

    /** Number of hosts directly assigned to this group. */
    protected Integer hostCount = new Integer(0);

    /** The set of rules that makes up the group. */
    protected GroupRules rules;

    /** ID of the group settings. */
    protected Integer groupSettingsId = null;

    /** ID of the group view. */
    protected Integer viewId = null;

    /** The id for the ACL instance of this Group */
    protected Integer aclId=new Integer(-1);

    /** Inherit permissions from parent */
    protected Boolean inheritedACL=new Boolean(false);

    /**
     * Managed field index 1, even though it is a transient Java field; setDeleted routes writes
     * through the state manager, while setDeletedMark writes it directly.
     */
    private transient boolean deleted;

    /** Network interfaces linked to this group */
    private Set<NetworkInterface> networkInterfaces;

    /**
     * Backing field of the managed property named "policyRepository" (index 9); it is also written
     * among the unmanaged values, so it appears twice in the serialized stream.
     */
    private PolicyRepository repository;

    /** Whether a rule has been added to this group. */
    private int isGroupHasRule;

    /**
     * Plain int flag set through setRuleAdded; it is not one of the eleven managed fields, but
     * pcWriteUnmanaged and pcReadUnmanaged carry it across serialization.
     */
    public int isGroupHasRule() {
        return isGroupHasRule;
    }

    public void setRuleAdded(int ruleAdded) {
        this.isGroupHasRule = ruleAdded;
    }

    public Group() {
        // Every constructor path runs this, so userSet is never null for a constructed group, and
        // the user methods rely on that; the id starts at UNASSIGNED (-1).
        userSet = new HashSet();
    }

    public Group(String name) {
        this();
        // The name may be null, as it is for NONE_GROUP.
        this.name = name;
        this.description = "";
    }

    /**
     * Constructor that initialises some local variables.
     * @param parent The parent group, may be null.
     * @param name The name of this group.
     */
    public Group(Group parent, String name) {
        this(name);
        // With a null parent, parentId stays null and isRoot() is true; otherwise the parent's id
        // and view are copied, e.g. parent id 7 with view 3 gives parentId 7 and viewId 3.
        if(parent != null) {
            setParentId(parent.getId());
            setViewId(parent.getViewId());
        }
    }

    /**
     * The mapping is owned by the "group" property of PolicyRepositoryImpl; the value is held in
     * the repository field at managed index 9.
     */
    @OneToOne(targetEntity = PolicyRepositoryImpl.class,
            mappedBy = "group")
    public PolicyRepository getPolicyRepository() {
        return pcGetpolicyRepository(this);
    }

    public void setPolicyRepository(PolicyRepository policyRepository) {
        pcSetpolicyRepository(this, policyRepository);
    }

    @Transient
    public boolean isActiveDirGroup() {
        // Compares by equals against the boxed constant 4, so a null type gives false and only a
        // type of 4 gives true.
        return groupType == null ? false : groupType.equals(
                TYPE_ACTIVE_DIRECTORY);
    }

    /** Groups are equal if their id is equal. */
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        // Also returns false for a null argument, since instanceof fails on null.
        if ( !( obj instanceof Group ) ) {
            return false;
        }
        final Group g = (Group) obj;
        // Identity is the id alone, so any group with id 0 equals NONE_GROUP, and two groups that
        // both still have id -1 compare equal.
        return getId().equals( g.getId() );
    }

    /**
     * Clone of Group; the user set and rules are copied and the
     * state manager is not carried over.
     */
    public Object clone() {
        try {
            // Object.clone gives a shallow copy, so networkInterfaces, repository, groupPolicy and
            // originalUsers stay shared with the original.
            Object o = super.clone();
            ((Group) o).pcStateManager = null;
            // The clone has no state manager, so its pc accessors touch fields directly and it is
            // not tracked by the original's persistence context.
            Group clone = (Group) o;
            // HashSet.clone copies the set but not the User objects, so adding or removing users
            // on the clone leaves the original's set unchanged.
            clone.userSet = (HashSet) userSet.clone();
            if ( rules != null ) {
                clone.rules = (GroupRules) rules.clone();
            }
            return clone;

        } catch (CloneNotSupportedException e) {
            // Only the message text of the checked exception is kept in the unchecked one.
            throw new RuntimeException( e.toString() );
        }
    }

    /** The hashcode for a group is the hashcode of the id. */
    public int hashCode() {
        // Kept consistent with equals by using the id only; a group whose id changes, e.g. from -1
        // to a generated value, must not sit in a hash-based collection at that moment.
        return id.hashCode();
    }

    public String toString() {
        // For id 42 this returns "42"; the Object form is used only when id is null.
        return id != null ? id.toString() : super.toString();
    }

    @Transient
    public boolean isAssigned() {
        // A new Group() has id -1 and reports false; after setId(5) it reports true.
        return !id.equals( new Integer( UNASSIGNED ) );
    }

    /** Determine if this group is the root node of the tree. */
    @Transient
    public boolean isRoot() {
        // Only a null parentId marks a root; a parentId of 0 (the none group) is still a parent.
        return parentId == null;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "GroupId")
    public Integer getId() {
        // The database assigns the value through an identity column on insert.
        return pcGetid(this);
    }

    @Transient
    public String getLabel() {
        return getName();
    }

    public String getTypeIdLabel() {
        // The localized text for "group" and the id are joined with no separator, e.g. a
        // translation "Group" and id 12 give "Group12".
        return I18n.getInstance().getI18n("group") + getId();
    }

    public Icon getIcon() {
        return ImageManager.getInstance().getSmallIcon(
                ImageManager.ICON_FILE);
    }

    @Transient
    public List<UsageScope> getUsageScopes() {
        // A group with a repository reports two scopes, REPOSITORY_GROUP then GROUP; without one
        // it reports only GROUP.
        if(getPolicyRepository() != null)
            return Arrays.asList(UsageScope.REPOSITORY_GROUP, UsageScope.GROUP);
        else
            return Collections.singletonList(UsageScope.GROUP);
    }

    /**
     * Get the ID of the parent group for this group.
     * @return The group ID of the parent.
     */
    @Column( name = "ParentGroupId" )
    public Integer getParentId() {
        return pcGetparentId(this);
    }

    @Column( name = "GroupViewId" )
    public Integer getViewId() {
        return pcGetviewId(this);
    }

    @Transient
    public Integer getGroupSettingsId() {
        // Not mapped to a column; it survives serialization only through pcWriteUnmanaged.
        return this.groupSettingsId;
    }

    /**
     * Get the name of this group.
     * @return The name of this group.
     */
    @Column( name = "GroupName" )
    public String getName() {
        return pcGetname(this);
    }

    /**
     * Get the description of this group.
     * @return Description of the group.
     */
    @Column( name="GroupDesc" )
    public String getDescription() {
        return pcGetdescription(this);
    }

    /**
     * Return the number of hosts assigned to this group.
     * @return the host count.
     */
    @Transient
    public Integer getHostCount(){
        // Not mapped; the value is whatever setHostCount last stored, 0 by default.
        return hostCount;
    }

    /**
     * Return the group policies
     * @return the map of policies
     */
    public Map getGroupPolicy(){
        // Null until setGroupPolicy is called, and also after deserialization, because the map is
        // not written by writeExternal.
        return groupPolicy;
    }

    /**
     * Return group policy as string. Note that it will return null if called
     * before set policy.
     *
     * @param pattern
     * @return the formatted policies joined by the delimiter
     * @see #setGroupPolicy
     */
    @Transient
    public String getGroupPolicyText(String pattern, String delimeter){

        // Returns null rather than an empty string when no policy map has been set.
        if(groupPolicy == null){
            return null;
        }

        // An empty map leaves this as "", so callers get "" rather than null in that case.
        String strText = "";
        for(Iterator it = groupPolicy.values().iterator(); it.hasNext(); ){
            Policy policy = (Policy) it.next();
            // Argument {0} is the policy's role name and {1} the policy name.
            Object[] args = { policy.getRole().getName(), policy.getName() };
            // For pattern "{0}:{1}" and delimiter ", ", two policies with roles Admin and User
            // named p1 and p2 give "Admin:p1, User:p2", in the map's value iteration order.
            strText += MessageFormat.format(pattern, args);

            // The delimiter goes only between entries, never after the last one.
            if( it.hasNext() ) {
                strText += delimeter;
            }
        }

        return strText;
    }

    /**
     * Set the group policies
     * @param mapGroupPolicy map of policies
     */
    public void setGroupPolicy(Map mapGroupPolicy){
        this.groupPolicy = mapGroupPolicy;
    }

    @Transient
    public GroupRules getRules(){
        // Not mapped; copied by clone and carried by serialization only.
        return rules;
    }

    public void setId( Integer newId ) {
        pcSetid(this, newId);
    }

    public void setParentId( int newParentId ) {
        // Boxes the int and goes through the state-manager-aware overload.
        setParentId( new Integer( newParentId ) );
    }

    public void setParentId( Integer newParentId ) {
        pcSetparentId(this, newParentId);
    }

    public void setViewId( int newViewId ) {
        // Boxes the int and goes through the state-manager-aware overload.
        setViewId( new Integer( newViewId ) );
    }

    public void setViewId( Integer newViewId ) {
        pcSetviewId(this, newViewId);
    }

    public void setGroupSettingsId( Integer id ) {
        // Written directly, with no state manager involvement, because this value is not one of
        // the managed fields.
        this.groupSettingsId = id;
    }

    public void setName( String newName ) {
        pcSetname(this, newName);
    }

    /**
     * Set the group description
     * @param newDescription description of group
     */
    public void setDescription(String newDescription){
        pcSetdescription(this, newDescription);
    }

    public void setHostCount(Integer hostCount){
        // Written directly; the int overload below boxes a new Integer.
        this.hostCount = hostCount;
    }

    public void setHostCount(int hostCount){
        this.hostCount = new Integer(hostCount);
    }

    /**
     * Set the group rules
     * @param gRules group rules
     */
    public void setRules(GroupRules gRules) {
        this.rules = gRules;
    }

    /** Get the users assigned to this group. */
    @Transient
    public Set getUsers() {
        // Read-only view of the live set, so later addUser or removeUser calls show through it;
        // all changes must go through this class's user methods.
        return Collections.unmodifiableSet( userSet );
    }

    /** Assign a user to this group. */
    public void addUser( User user ){
        // HashSet semantics apply: a user already present by User.equals is not added twice.
        userSet.add( user );
    }

    /** Remove an assignment of a user to this group. */
    public void removeUser( User user ){
        // Has no effect when the user is not in the set.
        userSet.remove( user );
    }

    /**
     * Remember a copy of the current user set so that later changes
     * can be detected by {@link #haveUsersChanged()}.
     */
    public void storeOriginalUsers() {
        // Call this before editing users; the snapshot is a shallow copy, so later add and remove
        // calls on userSet do not alter it.
        this.originalUsers = (HashSet) userSet.clone();
    }

    /** Determine if the users of this group have changed. */
    public boolean haveUsersChanged() {
        // Compares the snapshot from storeOriginalUsers with the live set via
        // CollectionUtil.equals.
        return !CollectionUtil.equals( originalUsers, userSet );
    }

    /**
     * Clear out all the user associations from this group.
     */
    public void clearUsers() {
        // Empties the live set; a snapshot taken earlier keeps its contents, so haveUsersChanged
        // can report the difference.
        userSet.clear();
    }

    public void addAllUsers( Collection listOfUsers ) {
        userSet.addAll( listOfUsers );
    }

    /** Set the group type */
    public void setGroupType( Integer newGroupType ) {
        // Goes through the state manager when attached; isActiveDirGroup reads the field directly.
        pcSetgroupType(this, newGroupType);
    }

    @Column( name = "GroupTypeId" )
    protected Integer getGroupType() {
        // Managed index 3, mapped to the GroupTypeId column.
        return pcGetgroupType(this);
    }


    /* ====== ACL Additions ========= */
    public Integer getAclId() {
        // Managed index 0; it defaults to -1 until set.
        return pcGetaclId(this);
    }

    public void setAclId(Integer newAclId) {
        pcSetaclId(this, newAclId);
    }

    public Boolean isInheritedACL(){
        // Reads the field directly, without the state-manager access that getInheritedACL
        // performs.
        return this.inheritedACL;
    }

    @Column( name = "InheritedACL" )
    public Boolean getInheritedACL(){
        // Managed index 5, mapped to the InheritedACL column; it defaults to false.
        return pcGetinheritedACL(this);
    }

    public void setInheritedACL(Boolean newInheritedACL){
        pcSetinheritedACL(this, newInheritedACL);
    }

    /**
     * Set the deletion mark directly, without notifying the state manager.
     * @param newValue
     */
    public void setDeletedMark(boolean newValue){
        // Used where the flag must change without the state manager recording a field change.
        deleted = newValue;
    }

    public void setDeleted( boolean newDeleted ) {
        // When a state manager is attached, the change is reported through settingBooleanField at
        // index 1.
        pcSetdeleted( this, newDeleted );
    }

    public boolean isDeleted() {
        return pcIsdeleted(this);
    }

    public void setParent( Group parent ) {
        // Assigns parentId directly rather than through setParentId, so an attached state manager
        // is not told; a null parent makes the group a root.
        if ( parent != null ) {
            parentId = parent.getId();
        } else {
            this.parentId = null;
        }
    }


    @ManyToMany
    @JoinTable(		name = "GroupHostLinks",
            joinColumns = @JoinColumn(name = "GroupId"),
            inverseJoinColumns = @JoinColumn(name = "NetworkInterfaceID"))
    public Set<NetworkInterface> getNetworkInterfaces() {
        // The links live in the GroupHostLinks join table, which pairs GroupId with
        // NetworkInterfaceID.
        return pcGetnetworkInterfaces(this);
    }

    public void setNetworkInterfaces(Set<NetworkInterface> networkInterfaces) {
        this.pcSetnetworkInterfaces(this, networkInterfaces);
    }

    @Transient
    public Integer getDeploymentParentID() {
        // For deployment purposes the parent is simply the parent group id, which is null for a
        // root.
        return getParentId();
    }

    @Transient
    public Integer getPolicyGroupId() {
        // Any group equal to NONE_GROUP, meaning any group with id 0, yields null; all others
        // yield their id.
        return this.equals(NONE_GROUP) ? null : this.getId();
    }

    /**
     * Check if logged in client has needed permission on object.
     *
     * @param permission - permission for check
     * @return true if granted
     */
    public boolean isPermissionGrantedClient(TabContext tabContext,
                                             AclPermission permission)
    {
        // Delegates the decision to the client-side tab context, passing this group as the object
        // being checked.
        return tabContext.isPermissionGranted(permission, this);
    }


    /**
     * Check if logged in client has needed permission on object.
     *
     * @param permission - permission for check
     * @return true if granted
     */
    public boolean isPermissionGrantedServer(AclPermission permission)
            throws ServiceException {

        // Delegates to PermissionUtil on the server side; a ServiceException from that check
        // propagates to the caller.
        return PermissionUtil.checkPermission(permission, this);
    }

    public int pcGetEnhancementContractVersion ()
    {
        return 2;
    } 
    static java.lang.Class class$ (String s)
    {
        try
        {
            // Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError;
            // the static Class fields below cache the results.
            return java.lang.Class.forName (s);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError (e.getMessage());
        }
    } 
    /**
     * Offset added to every local field index; nothing in this class assigns it, so it stays 0 and
     * local index 6 is global index 6 (name).
     */
    private static int pcInheritedFieldCount ;
    private static java.lang.String[] pcFieldNames ;
    private static java.lang.Class[] pcFieldTypes ;
    private static byte[] pcFieldFlags ;
    /**
     * Never assigned here, so registration receives null as the persistent superclass.
     */
    private static java.lang.Class pcPCSuperclass ;

    static 
    {
        // NONE_GROUP was built earlier with the Group(String) constructor and id -1; no state
        // manager is attached yet, so this sets its id directly to 0.
        NONE_GROUP.setId(0);
        // The position of each name is its managed index; the switch statements, accessors and
        // serialization order all depend on this alphabetical order.
        pcFieldNames = new java.lang.String[]{"aclId", "deleted", "description", "groupType", "id", "inheritedACL", "name", "networkInterfaces", "parentId", "policyRepository", "viewId" };
        // Types are listed in the same order as the names, resolved lazily through class$ and
        // cached.
        pcFieldTypes = new java.lang.Class[]{(Group.integerClass != null) ? Group.integerClass : (Group.integerClass = Group.class$ ("java.lang.Integer")), java.lang.Boolean.TYPE, (Group.stringClass != null) ? Group.stringClass : (Group.stringClass = Group.class$ ("java.lang.String")), (Group.integerClass != null) ? Group.integerClass : (Group.integerClass = Group.class$ ("java.lang.Integer")), (Group.integerClass != null) ? Group.integerClass : (Group.integerClass = Group.class$ ("java.lang.Integer")), (Group.booleanClass != null) ? Group.booleanClass : (Group.booleanClass = Group.class$ ("java.lang.Boolean")), (Group.stringClass != null) ? Group.stringClass : (Group.stringClass = Group.class$ ("java.lang.String")), (Group.setClass != null) ? Group.setClass : (Group.setClass = Group.class$ ("java.util.Set")), (Group.integerClass != null) ? Group.integerClass : (Group.integerClass = Group.class$ ("java.lang.Integer")), (Group.policyRepositoryClass != null) ? Group.policyRepositoryClass : (Group.policyRepositoryClass = Group.class$ ("net.talvomex.rssp.entity.policy.PolicyRepository")), (Group.integerClass != null) ? Group.integerClass : (Group.integerClass = Group.class$ ("java.lang.Integer")) };
        // One flag entry per managed field, in the same order as the names.
        pcFieldFlags = new byte[]{26, 26, 26, 26, 26, 26, 26, 5, 26, 10, 26 };
        // Registers the metadata with OpenJPA, using a blank Group as the template from which
        // pcNewInstance creates instances.
        org.apache.openjpa.enhance.PCRegistry.register ((Group.groupClass != null) ? Group.groupClass : (Group.groupClass = Group.class$ ("net.talvomex.rssp.entity.Group")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Group", new Group ());
    } 
    /**
     * Null while the group is unmanaged; every pcGet/pcSet helper branches on it, and clone resets
     * it to null.
     */
    protected transient org.apache.openjpa.enhance.StateManager pcStateManager;

    private net.talvomex.rssp.entity.policy.PolicyRepository pcGetpolicyRepository (Group inst)
    {
        // Unmanaged groups read the field directly; otherwise accessingField(9) lets the manager
        // load the value before it is returned.
        if (inst.pcStateManager == null)
            return inst.repository;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 9);
        return inst.repository;
    } 
    private void pcSetpolicyRepository (Group inst, net.talvomex.rssp.entity.policy.PolicyRepository val)
    {
        if (inst.pcStateManager == null)
        {
            inst.repository = val;
            return;
        }
        // With a manager attached, the field is not assigned here; the manager receives the old
        // and new values and applies the change, through pcReplaceField where it needs to.
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 9, inst.repository, val, 0);
    } 
    /**
     * Cached class objects filled by class$ on first use.
     */
    static java.lang.Class integerClass;
    static java.lang.Class stringClass;
    private java.lang.String pcGetname (Group inst)
    {
        // Same access pattern as above, for name at index 6.
        if (inst.pcStateManager == null)
            return inst.name;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 6);
        return inst.name;
    } 
    private void pcSetname (Group inst, java.lang.String val)
    {
        // Same pattern for name; the manager is notified through the String-specific callback.
        if (inst.pcStateManager == null)
        {
            inst.name = val;
            return;
        }
        inst.pcStateManager.settingStringField (inst, Group.pcInheritedFieldCount + 6, inst.name, val, 0);
    } 
    private java.lang.String pcGetdescription (Group inst)
    {
        // Description uses index 2.
        if (inst.pcStateManager == null)
            return inst.description;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 2);
        return inst.description;
    } 
    private void pcSetdescription (Group inst, java.lang.String val)
    {
        if (inst.pcStateManager == null)
        {
            inst.description = val;
            return;
        }
        inst.pcStateManager.settingStringField (inst, Group.pcInheritedFieldCount + 2, inst.description, val, 0);
    } 
    private java.lang.Integer pcGetparentId (Group inst)
    {
        // parentId uses index 8.
        if (inst.pcStateManager == null)
            return inst.parentId;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 8);
        return inst.parentId;
    } 
    private void pcSetparentId (Group inst, java.lang.Integer val)
    {
        if (inst.pcStateManager == null)
        {
            inst.parentId = val;
            return;
        }
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 8, inst.parentId, val, 0);
    } 
    private java.lang.Integer pcGetviewId (Group inst)
    {
        // viewId uses index 10.
        if (inst.pcStateManager == null)
            return inst.viewId;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 10);
        return inst.viewId;
    } 
    private void pcSetviewId (Group inst, java.lang.Integer val)
    {
        if (inst.pcStateManager == null)
        {
            inst.viewId = val;
            return;
        }
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 10, inst.viewId, val, 0);
    } 
    private java.lang.Integer pcGetid (Group inst)
    {
        // The id uses index 4; equals and hashCode read it through here or directly.
        if (inst.pcStateManager == null)
            return inst.id;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 4);
        return inst.id;
    } 
    private void pcSetid (Group inst, java.lang.Integer val)
    {
        if (inst.pcStateManager == null)
        {
            inst.id = val;
            return;
        }
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 4, inst.id, val, 0);
    } 
    static java.lang.Class booleanClass;
    static java.lang.Class setClass;
    private java.util.Set pcGetnetworkInterfaces (Group inst)
    {
        // networkInterfaces uses index 7.
        if (inst.pcStateManager == null)
            return inst.networkInterfaces;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 7);
        return inst.networkInterfaces;
    } 
    private void pcSetnetworkInterfaces (Group inst, java.util.Set val)
    {
        if (inst.pcStateManager == null)
        {
            inst.networkInterfaces = val;
            return;
        }
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 7, inst.networkInterfaces, val, 0);
    } 
    private java.lang.Integer pcGetaclId (Group inst)
    {
        // aclId uses index 0.
        if (inst.pcStateManager == null)
            return inst.aclId;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 0);
        return inst.aclId;
    } 
    private void pcSetaclId (Group inst, java.lang.Integer val)
    {
        if (inst.pcStateManager == null)
        {
            inst.aclId = val;
            return;
        }
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 0, inst.aclId, val, 0);
    } 
    private java.lang.Boolean pcGetinheritedACL (Group inst)
    {
        // inheritedACL uses index 5.
        if (inst.pcStateManager == null)
            return inst.inheritedACL;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 5);
        return inst.inheritedACL;
    } 
    private void pcSetinheritedACL (Group inst, java.lang.Boolean val)
    {
        if (inst.pcStateManager == null)
        {
            inst.inheritedACL = val;
            return;
        }
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 5, inst.inheritedACL, val, 0);
    } 
    private boolean pcIsdeleted (Group inst)
    {
        // deleted uses index 1.
        if (inst.pcStateManager == null)
            return inst.deleted;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 1);
        return inst.deleted;
    } 
    private void pcSetdeleted (Group inst, boolean val)
    {
        if (inst.pcStateManager == null)
        {
            inst.deleted = val;
            return;
        }
        inst.pcStateManager.settingBooleanField (inst, Group.pcInheritedFieldCount + 1, inst.deleted, val, 0);
    } 
    static java.lang.Class policyRepositoryClass;
    private java.lang.Integer pcGetgroupType (Group inst)
    {
        // groupType uses index 3.
        if (inst.pcStateManager == null)
            return inst.groupType;
        inst.pcStateManager.accessingField (Group.pcInheritedFieldCount + 3);
        return inst.groupType;
    } 
    private void pcSetgroupType (Group inst, java.lang.Integer val)
    {
        if (inst.pcStateManager == null)
        {
            inst.groupType = val;
            return;
        }
        inst.pcStateManager.settingObjectField (inst, Group.pcInheritedFieldCount + 3, inst.groupType, val, 0);
    } 
    static java.lang.Class groupClass;
    private transient java.lang.Object pcDetachedState;
    /**
     * Resets every managed field to null or false without notifying any manager; unmanaged fields
     * such as userSet keep their constructor values.
     */
    protected void pcClearFields ()
    {
        pcsetAclId (null);
        pcsetDeleted (false);
        pcsetDescription (null);
        pcsetGroupType (null);
        pcsetId (null);
        pcsetInheritedACL (null);
        pcsetName (null);
        pcsetNetworkInterfaces (null);
        pcsetParentId (null);
        pcsetPolicyRepository (null);
        pcsetViewId (null);
    } 
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance (org.apache.openjpa.enhance.StateManager sm, java.lang.Object oid, boolean clear)
    {
        // A fresh Group starts with id -1 and an empty userSet; clearing is optional before the
        // manager is attached.
        final Group pc = new Group ();
        if (clear)
            pc.pcClearFields ();
        pc.pcStateManager = sm;
        // The id comes from the object id, so the new instance matches the row it represents.
        pc.pcCopyKeyFieldsFromObjectId (oid);
        return pc;
    } 
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance (org.apache.openjpa.enhance.StateManager sm, boolean clear)
    {
        final Group pc = new Group ();
        if (clear)
            pc.pcClearFields ();
        pc.pcStateManager = sm;
        return pc;
    } 
    protected static int pcGetManagedFieldCount ()
    {
        // Must equal the length of pcFieldNames and the number of switch cases (0 to 10).
        return 11;
    } 
    public void pcReplaceField (int index)
    {
        // Converts a global index to a local one; for example, index 4 with an offset of 0 selects
        // id.
        final int i = index - Group.pcInheritedFieldCount;
        if (i < 0)
            throw new java.lang.IllegalArgumentException ();
        switch (i)
        {
            case 0 :
                // The manager supplies the new value and it is stored without further
                // notification.
                pcsetAclId ((java.lang.Integer) pcStateManager.replaceObjectField (this, index));
                return;
            case 1 :
                pcsetDeleted (pcStateManager.replaceBooleanField (this, index));
                return;
            case 2 :
                pcsetDescription (pcStateManager.replaceStringField (this, index));
                return;
            case 3 :
                pcsetGroupType ((java.lang.Integer) pcStateManager.replaceObjectField (this, index));
                return;
            case 4 :
                pcsetId ((java.lang.Integer) pcStateManager.replaceObjectField (this, index));
                return;
            case 5 :
                pcsetInheritedACL ((java.lang.Boolean) pcStateManager.replaceObjectField (this, index));
                return;
            case 6 :
                pcsetName (pcStateManager.replaceStringField (this, index));
                return;
            case 7 :
                pcsetNetworkInterfaces ((java.util.Set) pcStateManager.replaceObjectField (this, index));
                return;
            case 8 :
                pcsetParentId ((java.lang.Integer) pcStateManager.replaceObjectField (this, index));
                return;
            case 9 :
                pcsetPolicyRepository ((net.talvomex.rssp.entity.policy.PolicyRepository) pcStateManager.replaceObjectField (this, index));
                return;
            case 10 :
                pcsetViewId ((java.lang.Integer) pcStateManager.replaceObjectField (this, index));
                return;
        }
        // Indexes beyond 10 are rejected here, and negative local indexes are rejected above.
        throw new java.lang.IllegalArgumentException ();
    } 
    public void pcReplaceFields (int[] indexes)
    {
        // Processes the indexes in the order given; an invalid one stops the loop with its
        // exception.
        for (int i = 0; i < indexes.length; i++)
        {
            pcReplaceField (indexes[i]);
        }
    } 
    public void pcProvideField (int index)
    {
        // Same index mapping as pcReplaceField, but current values are handed to the manager
        // instead of replaced.
        final int i = index - Group.pcInheritedFieldCount;
        if (i < 0)
            throw new java.lang.IllegalArgumentException ();
        switch (i)
        {
            case 0 :
                pcStateManager.providedObjectField (this, index, pcgetAclId ());
                return;
            case 1 :
                pcStateManager.providedBooleanField (this, index, pcisDeleted ());
                return;
            case 2 :
                pcStateManager.providedStringField (this, index, pcgetDescription ());
                return;
            case 3 :
                pcStateManager.providedObjectField (this, index, pcgetGroupType ());
                return;
            case 4 :
                pcStateManager.providedObjectField (this, index, pcgetId ());
                return;
            case 5 :
                pcStateManager.providedObjectField (this, index, pcgetInheritedACL ());
                return;
            case 6 :
                pcStateManager.providedStringField (this, index, pcgetName ());
                return;
            case 7 :
                pcStateManager.providedObjectField (this, index, pcgetNetworkInterfaces ());
                return;
            case 8 :
                pcStateManager.providedObjectField (this, index, pcgetParentId ());
                return;
            case 9 :
                pcStateManager.providedObjectField (this, index, pcgetPolicyRepository ());
                return;
            case 10 :
                pcStateManager.providedObjectField (this, index, pcgetViewId ());
                return;
        }
        throw new java.lang.IllegalArgumentException ();
    } 
    public void pcProvideFields (int[] indexes)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            pcProvideField (indexes[i]);
        }
    } 
    protected void pcCopyField (Group inst, int index)
    {
        // Copies one field from another instance using raw accessors, so neither instance's
        // manager is notified.
        final int i = index - Group.pcInheritedFieldCount;
        if (i < 0)
            throw new java.lang.IllegalArgumentException ();
        switch (i)
        {
            case 0 :
                pcsetAclId (inst.pcgetAclId ());
                return;
            case 1 :
                pcsetDeleted (inst.pcisDeleted ());
                return;
            case 2 :
                pcsetDescription (inst.pcgetDescription ());
                return;
            case 3 :
                pcsetGroupType (inst.pcgetGroupType ());
                return;
            case 4 :
                pcsetId (inst.pcgetId ());
                return;
            case 5 :
                pcsetInheritedACL (inst.pcgetInheritedACL ());
                return;
            case 6 :
                pcsetName (inst.pcgetName ());
                return;
            case 7 :
                pcsetNetworkInterfaces (inst.pcgetNetworkInterfaces ());
                return;
            case 8 :
                pcsetParentId (inst.pcgetParentId ());
                return;
            case 9 :
                pcsetPolicyRepository (inst.pcgetPolicyRepository ());
                return;
            case 10 :
                pcsetViewId (inst.pcgetViewId ());
                return;
        }
        throw new java.lang.IllegalArgumentException ();
    } 
    public void pcCopyFields (java.lang.Object o, int[] indexes)
    {
        final Group inst = (Group) o;
        // Both instances must share the same manager, and that manager must exist; two unmanaged
        // groups pass this check but fail the next.
        if (inst.pcStateManager != pcStateManager)
            throw new java.lang.IllegalArgumentException ();
        if (pcStateManager == null)
            throw new java.lang.IllegalStateException ();
        for (int i = 0; i < indexes.length; i++)
        {
            pcCopyField (inst, indexes[i]);
        }
    } 
    public java.lang.Object pcGetGenericContext ()
    {
        // Each of these status queries returns null or false for an unmanaged group instead of
        // throwing.
        return (pcStateManager == null) ? null : pcStateManager.getGenericContext ();
    } 
    public java.lang.Object pcFetchObjectId ()
    {
        return (pcStateManager == null) ? null : pcStateManager.fetchObjectId ();
    } 
    public boolean pcIsDeleted ()
    {
        return (pcStateManager == null) ? false : pcStateManager.isDeleted ();
    } 
    public boolean pcIsDirty ()
    {
        if (pcStateManager == null)
            return false;
        org.apache.openjpa.enhance.StateManager sm = pcStateManager;
        // Lets OpenJPA detect changes made to fields directly before dirtiness is reported.
        org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck (sm);
        return sm.isDirty ();
    } 
    public boolean pcIsNew ()
    {
        return (pcStateManager == null) ? false : pcStateManager.isNew ();
    } 
    public boolean pcIsPersistent ()
    {
        return (pcStateManager == null) ? false : pcStateManager.isPersistent ();
    } 
    public boolean pcIsTransactional ()
    {
        return (pcStateManager == null) ? false : pcStateManager.isTransactional ();
    } 
    public boolean pcSerializing ()
    {
        return (pcStateManager == null) ? false : pcStateManager.serializing ();
    } 
    public void pcDirty (java.lang.String fieldName)
    {
        if (pcStateManager == null)
            return;
        // Ignored for an unmanaged group.
        pcStateManager.dirty (fieldName);
    } 
    public org.apache.openjpa.enhance.StateManager pcGetStateManager ()
    {
        return pcStateManager;
    } 
    public java.lang.Object pcGetVersion ()
    {
        return (pcStateManager == null) ? null : pcStateManager.getVersion ();
    } 
    public synchronized void pcReplaceStateManager (org.apache.openjpa.enhance.StateManager sm) throws SecurityException
    {
        if (pcStateManager != null)
        {
            // An existing manager decides which manager to keep, so replacement is not a plain
            // assignment; the method is synchronized against concurrent swaps.
            pcStateManager = pcStateManager.replaceStateManager (sm);
        }
        else
            pcStateManager = sm;
    } 
    public void pcCopyKeyFieldsToObjectId (org.apache.openjpa.enhance.FieldSupplier fs, java.lang.Object oid)
    {
        // Always throws; keys flow only from an object id into the instance, never back.
        throw new org.apache.openjpa.util.InternalException ();
    } 
    public void pcCopyKeyFieldsToObjectId (java.lang.Object oid)
    {
        throw new org.apache.openjpa.util.InternalException ();
    } 
    public void pcCopyKeyFieldsFromObjectId (org.apache.openjpa.enhance.FieldConsumer consumer, java.lang.Object o)
    {
        // The object id must be an IntId; its int value is stored at global index 4, the id.
        final org.apache.openjpa.util.IntId oid = (org.apache.openjpa.util.IntId) o;
        consumer.storeObjectField (4 + pcInheritedFieldCount, new java.lang.Integer (oid.getId ()));
    } 
    public void pcCopyKeyFieldsFromObjectId (java.lang.Object o)
    {
        final org.apache.openjpa.util.IntId oid = (org.apache.openjpa.util.IntId) o;
        // Sets the id field directly, e.g. an IntId of 42 gives id 42.
        pcsetId (new java.lang.Integer (oid.getId ()));
    } 
    public java.lang.Object pcNewObjectIdInstance (java.lang.Object o)
    {
        // Builds an IntId from a string form of the key.
        return new org.apache.openjpa.util.IntId ((Group.groupClass != null) ? Group.groupClass : (Group.groupClass = Group.class$ ("net.talvomex.rssp.entity.Group")), (java.lang.String) o);
    } 
    public java.lang.Object pcNewObjectIdInstance ()
    {
        // Builds an IntId from the current id.
        return new org.apache.openjpa.util.IntId ((Group.groupClass != null) ? Group.groupClass : (Group.groupClass = Group.class$ ("net.talvomex.rssp.entity.Group")), pcgetId ());
    } 

    protected java.lang.Integer pcgetAclId ()
    {
        // These raw accessors bypass the manager; manager callbacks, copying and serialization use
        // them.
        return aclId;
    } 
    protected void pcsetAclId (java.lang.Integer val)
    {
        aclId = val;
    } 
    protected boolean pcisDeleted ()
    {
        return deleted;
    } 
    protected void pcsetDeleted (boolean val)
    {
        deleted = val;
    } 
    protected java.lang.String pcgetDescription ()
    {
        return description;
    } 
    protected void pcsetDescription (java.lang.String val)
    {
        description = val;
    } 
    protected java.lang.Integer pcgetGroupType ()
    {
        return groupType;
    } 
    protected void pcsetGroupType (java.lang.Integer val)
    {
        groupType = val;
    } 
    protected java.lang.Integer pcgetId ()
    {
        return id;
    } 
    protected void pcsetId (java.lang.Integer val)
    {
        id = val;
    } 
    protected java.lang.Boolean pcgetInheritedACL ()
    {
        return inheritedACL;
    } 
    protected void pcsetInheritedACL (java.lang.Boolean val)
    {
        inheritedACL = val;
    } 
    protected java.lang.String pcgetName ()
    {
        return name;
    } 
    protected void pcsetName (java.lang.String val)
    {
        name = val;
    } 
    protected java.util.Set pcgetNetworkInterfaces ()
    {
        return networkInterfaces;
    } 
    protected void pcsetNetworkInterfaces (java.util.Set val)
    {
        networkInterfaces = val;
    } 
    protected java.lang.Integer pcgetParentId ()
    {
        return parentId;
    } 
    protected void pcsetParentId (java.lang.Integer val)
    {
        parentId = val;
    } 
    protected net.talvomex.rssp.entity.policy.PolicyRepository pcgetPolicyRepository ()
    {
        return repository;
    } 
    protected void pcsetPolicyRepository (net.talvomex.rssp.entity.policy.PolicyRepository val)
    {
        repository = val;
    } 
    protected java.lang.Integer pcgetViewId ()
    {
        return viewId;
    } 
    protected void pcsetViewId (java.lang.Integer val)
    {
        viewId = val;
    } 



    public Boolean pcIsDetached ()
    {
	    // A manager, when present, gives the definitive answer.
	    if (pcStateManager != null)
		return (pcStateManager.isDetached ()) ? Boolean.TRUE : Boolean.FALSE;
	    // Detached state that is neither null nor the DESERIALIZED marker counts as detached.
	    if (pcGetDetachedState () != null && pcGetDetachedState () != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED)
		return Boolean.TRUE;
	    // An instance without a manager and with a non-null id is treated as detached.
	    if (pcgetId () != null)
		return Boolean.TRUE;
	    // pcisDetachedStateDefinitive returns false, so the remaining case yields null, meaning
	    // unknown.
	    return (pcisDetachedStateDefinitive ()) ? Boolean.FALSE : null;
    } 
    private boolean pcisDetachedStateDefinitive ()
    {
	    // Always false, which makes pcIsDetached return null when nothing else decides.
	    return false;
    } 
    
    public java.lang.Object pcGetDetachedState ()
    {
        // Null until set by pcSetDetachedState or readExternal.
        return pcDetachedState;
    } 
    public void pcSetDetachedState (java.lang.Object state)
    {
        pcDetachedState = state;
    } 
    public void readExternal (java.io.ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Unmanaged values come first, matching the writing order in writeExternal.
        pcReadUnmanaged (in);
        pcSetDetachedState (in.readObject ());
        // The stream holds the manager object written by writeDetached, or null when none was
        // attached.
        pcReplaceStateManager ((org.apache.openjpa.enhance.StateManager) in.readObject ());
        // The eleven managed fields follow in index order 0 to 10, matching pcWriteUnmanaged and
        // writeExternal.
        pcsetAclId ((java.lang.Integer) in.readObject ());
        pcsetDeleted (in.readBoolean ());
        pcsetDescription ((java.lang.String) in.readObject ());
        pcsetGroupType ((java.lang.Integer) in.readObject ());
        pcsetId ((java.lang.Integer) in.readObject ());
        pcsetInheritedACL ((java.lang.Boolean) in.readObject ());
        pcsetName ((java.lang.String) in.readObject ());
        pcsetNetworkInterfaces ((java.util.Set) in.readObject ());
        // Lets the manager process the collection at index 7 once it is read.
        if (pcStateManager != null) pcStateManager.proxyDetachedDeserialized (7);
        pcsetParentId ((java.lang.Integer) in.readObject ());
        // This overwrites the repository value read earlier by pcReadUnmanaged.
        pcsetPolicyRepository ((net.talvomex.rssp.entity.policy.PolicyRepository) in.readObject ());
        pcsetViewId ((java.lang.Integer) in.readObject ());
    } 
    protected void pcReadUnmanaged (java.io.ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Reads seven values in the order pcWriteUnmanaged wrote them; groupPolicy and
        // originalUsers are not among them, so they stay null after reading.
        groupRole = ((Role) in.readObject ());
        userSet = ((java.util.HashSet) in.readObject ());
        hostCount = ((java.lang.Integer) in.readObject ());
        rules = ((GroupRules) in.readObject ());
        groupSettingsId = ((java.lang.Integer) in.readObject ());
        repository = ((net.talvomex.rssp.entity.policy.PolicyRepository) in.readObject ());
        // Read as a primitive int, mirroring writeInt.
        isGroupHasRule = in.readInt ();
    } 
    public void writeExternal (java.io.ObjectOutput out) throws java.io.IOException
    {
        // Unmanaged values always go first, whatever the manager does afterwards.
        pcWriteUnmanaged (out);
        if (pcStateManager != null)
        {
            // If the manager reports that it has written the detached form itself, the field
            // values below are skipped.
            if (pcStateManager.writeDetached (out))
                return;
        }
        else
        {
            // Without a manager, the detached state is written and then null in the manager slot,
            // which readExternal reads back as no manager.
            out.writeObject (pcGetDetachedState ());
            out.writeObject (null);
        }
        // Field values are written in managed index order; the read sequence must match them one
        // for one.
        out.writeObject (pcgetAclId ());
        out.writeBoolean (pcisDeleted ());
        out.writeObject (pcgetDescription ());
        out.writeObject (pcgetGroupType ());
        out.writeObject (pcgetId ());
        out.writeObject (pcgetInheritedACL ());
        out.writeObject (pcgetName ());
        out.writeObject (pcgetNetworkInterfaces ());
        out.writeObject (pcgetParentId ());
        out.writeObject (pcgetPolicyRepository ());
        out.writeObject (pcgetViewId ());
    } 
    protected void pcWriteUnmanaged (java.io.ObjectOutput out) throws java.io.IOException
    {
        // Seven values in a fixed order, the last written as a primitive int; pcReadUnmanaged must
        // read them in the same order.
        out.writeObject (groupRole);
        out.writeObject (userSet);
        out.writeObject (hostCount);
        out.writeObject (rules);
        out.writeObject (groupSettingsId);
        out.writeObject (repository);
        out.writeInt (isGroupHasRule);
    } 
}
