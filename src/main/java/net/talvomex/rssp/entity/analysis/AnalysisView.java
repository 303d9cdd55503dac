/*
 * Represents a saved analysis view as a JPA entity, holding its display name, the id of its owning
 * user, whether it is a system view, the file that stores its query, its ACL and the agent roles
 * it is meant for. When a StateManager is attached, each public getter and setter first reports to
 * it using a fixed field index; with no state manager attached, they read and write the fields
 * directly. getPersistenceView loads the view's content from its file under a caller-given
 * directory. isPermissionGrantedClient checks the current user against the view's owner and ACL.
 * readExternal and writeExternal must stay in step field for field.
 */
package net.talvomex.rssp.entity.analysis;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.PersistenceViewDefaults;
import net.talvomex.rssp.console.analysis.io.MixedPersistenceViewTranslator;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslator;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;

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
 * AnalysisView class.  Defines the view in the Analysis Tab.
 */

@Entity
@Table(name = "AnalysisView")
@DataCache(enabled = false)
public class AnalysisView implements Serializable, Cloneable, PersistenceCapable, Externalizable {

  /* Primary Key */
  private Integer id;

  /**
   * Name of the query not necessarily of the file.
   */
  private String name;

  /**
   * The UserId for the user who puts a query together.
   */
  private Integer userId;

  /**
   * Is this a system view or a user view.
   */
  private boolean system;

  /**
   * The name of the file holding the query.
   */
  private String filename;

  /**
   * The ACL pertaining to this Analysis View.
   */
  private AclValue acl;

  /**
   * The agent roles this view is meant for; none for a view that suits every agent.
   */
  private List<AnalysisRole> roles;

  /**
   * Constructor for AnalysisView class
   */
  public AnalysisView() {}

  /**
   * Leaves id, filename, acl and roles null; setNameAndFilename can fill in filename afterwards.
   */
  public AnalysisView(String name, Integer userId, boolean system) {
    this.name = name;
    this.userId = userId;
    this.system = system;
  }

  /**
   * Getter for id.
   *
   * @return --id
   */
  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "AnalysisViewID")
  public Integer getId() {
    // Field indices follow pcFieldNames order (aclId 0, filename 1, id 2, name 3, roles 4, system 5,
    // userId 6), offset by pcInheritedFieldCount; changing that order means changing every index here and
    // in the switch methods.
    if (pcStateManager == null) {
      // An instance with no state manager (new, detached or a clone) reads the field directly,
      // with nothing else involved.
      return pcgetId();
    }
    // Reporting the access first lets the state manager load the field if it is not loaded yet, so
    // the value read next is current.
    pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return pcgetId();
  }

  /**
   * Setter for id.
   *
   * @param id - id
   */
  public void setId(Integer id) {
    // With no state manager, the value is stored directly; otherwise the state manager receives
    // the old and new values and performs the write.
    if (pcStateManager == null) {
      pcsetId(id);
      return;
    }
    // The final 0 argument is passed unchanged to every setting call in this class.
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetId(), id, 0);
  }

  /**
   * Getter for query name
   *
   * @return --name
   */
  @Column(name = "ViewName", nullable = false)
  public String getName() {
    if (pcStateManager == null) {
      return pcgetName();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 3);
    return pcgetName();
  }

  /**
   * Set query name
   *
   * @param name - name
   */
  public void setName(String name) {
    if (pcStateManager == null) {
      pcsetName(name);
      return;
    }
    // String fields use settingStringField rather than settingObjectField, which matches the type
    // registered at index 3 in pcFieldTypes.
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 3, pcgetName(), name, 0);
  }

  /**
   * Getter for the agent roles this view is meant for.
   *
   * @return the roles; null or empty for a view that suits every agent
   */
  @OneToMany(mappedBy = "analysisView", fetch = FetchType.EAGER, targetEntity = AnalysisRole.class)
  public List<AnalysisRole> getRoles() {
    // Roles are mapped with EAGER fetch, so a managed load fills this list together with the view.
    if (pcStateManager == null) {
      return pcgetRoles();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 4);
    return pcgetRoles();
  }

  public void setRoles(List<AnalysisRole> roles) {
    if (pcStateManager == null) {
      pcsetRoles(roles);
      return;
    }
    // The list reference is handed over as it is; the state manager, not this method, decides what
    // is stored.
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetRoles(), roles, 0);
  }

  /**
   * Set query and file names
   *
   * @param name - name
   */
  public void setNameAndFilename(String name) {
    // Writes name and filename directly instead of calling setName and setFilename, so no state
    // manager is notified of either change.
    this.name = name;
    // A system view keeps its existing filename, and a null name leaves filename unchanged; a user
    // view named "Sales" gets the filename "Sales." followed by the configured extension.
    if (!system && name != null) {
      this.filename = name + "." + PersistenceViewDefaults.getExtension();
    }
  }

  public @Transient
  String getI18nName() {
    // For a system view the stored name is used as a key for I18n lookup; for a user view the name
    // is shown exactly as it was typed.
    if (isSystem()) {
      return I18n.getInstance().getI18n(name);
    } else {
      return getName();
    }
  }

  /**
   * Is this a system view.
   *
   * @return system
   */
  @Column(name = "IsSystem", nullable = false)
  public boolean isSystem() {
    if (pcStateManager == null) {
      return pcisSystem();
    }
    // Index 5 is system; the boolean calls keep the primitive type and avoid boxing.
    pcStateManager.accessingField(pcInheritedFieldCount + 5);
    return pcisSystem();
  }

  /**
   * Set isSystem boolean
   *
   * @param system - system
   */
  public void setSystem(boolean system) {
    if (pcStateManager == null) {
      pcsetSystem(system);
      return;
    }
    pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 5, pcisSystem(), system, 0);
  }

  /**
   * Returns UserId
   *
   * @return --userID
   */
  @Column(name = "UserID", nullable = false)
  public Integer getUserId() {
    if (pcStateManager == null) {
      return pcgetUserId();
    }
    // Index 6 is userId.
    pcStateManager.accessingField(pcInheritedFieldCount + 6);
    return pcgetUserId();
  }

  /**
   * Sets UserId
   *
   * @param userId - userId
   */
  public void setUserId(Integer userId) {
    if (pcStateManager == null) {
      pcsetUserId(userId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetUserId(), userId, 0);
  }


  /**
   * Getter for Filename
   *
   * @return --Filename
   */
  @Column(name = "FileName", nullable = false)
  public String getFilename() {
    if (pcStateManager == null) {
      return pcgetFilename();
    }
    // Index 1 is filename; getPersistenceView reads the file named here.
    pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return pcgetFilename();
  }

  /**
   * Sets Filename
   *
   * @param filename - filename
   */
  public void setFilename(String filename) {
    if (pcStateManager == null) {
      pcsetFilename(filename);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetFilename(), filename, 0);
  }


  /**
   * Returns the AclValue obj
   *
   * @return The Acl value pertaining to this Analysis View.
   */
  @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.ALL}, targetEntity = AclValue.class)
  @JoinColumn(name = "ACLID")
  public AclValue getAclId() {
    // The property is called aclId, but it reads and writes the acl field, which holds the whole
    // AclValue object and not only its id.
    if (pcStateManager == null) {
      return pcgetAclId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return pcgetAclId();
  }

  /**
   * Sets the AclValue id
   *
   * @param aclId -The acl value pertaining to this Analysis View.
   */
  public void setAclId(AclValue aclId) {
    if (pcStateManager == null) {
      pcsetAclId(aclId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetAclId(), aclId, 0);
  }

  /**
   * Returns name.
   *
   * @return the name.
   */
  public String toString() {
    // Lists and combo boxes therefore show the localized name rather than a summary of the fields.
    return getI18nName();
  }

  /**
   * Equals check.  Checks against name specifically.
   *
   * */
  public boolean equals(Object o) {
    // Only the name is compared, so two views with different ids but the same name are equal.
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AnalysisView that = (AnalysisView) o;
    if (name != null && !name.equals(that.name)) {
      return false;
    }
    return true;
  }

  /**
   * Returns name hashcode.
   *
   * */
  public int hashCode() {
    // Built from the name alone, which keeps equal views (same name) at the same hash value.
    return name.hashCode();
  }

  /**
   * Retrieves a PersistenceView object from the filename
   * @param tabContext context supplying the observance columns
   * @param basedir directory holding the view file
   * @return the view read from the file
   * @throws Exception if the file cannot be read
   */
  public PersistenceView getPersistenceView(TabContext tabContext, File basedir) throws Exception{
    // read the file
    File fileName = new File(basedir, filename);
    // The filename is resolved against basedir, and MixedPersistenceViewTranslator parses the file
    // at that absolute path.
    PersistenceViewTranslator translator = new MixedPersistenceViewTranslator();
    // PersistenceViewImpl.create receives the tab's observance columns together with the file path
    // and the translator.
    List<ObservanceColumn> observanceColumns = tabContext.getObservanceColumns();
    return PersistenceViewImpl.create(fileName.getAbsolutePath(),
        translator, observanceColumns);
  }

  /**
   * Returns clone.
   * @return clone
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone makes a shallow copy, so the roles list and the AclValue are shared with the
    // original.
    Object o = super.clone();
    // the copy must not share the state manager of the original
    ((AnalysisView)o).pcStateManager = null;
    return o;
  }
  /**
   * Throws a permission exception unless the current user owns this view
   * or is granted the given permission.
   *
   * @param aclPerm permission to check
   * @param tabContext context of the current user and site
   * @throws net.talvomex.rssp.remote.interfaces.ServiceException
   */
  public @Transient
  void isPermissionGrantedClient(AclPermission aclPerm, TabContext tabContext) throws ServiceException {
    
    // The user, the global ACL broker and the object ACL broker all come from the site that is
    // current in the tab context.
    User currUser = tabContext.getAppBusinessModel().getUser(tabContext.getCurrentSite());
    
    // get aclbrokers for grant check
    RemoteAclBroker globalAclBroker = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getAclBroker();
    // The global ACL must be loaded before it is checked out for the permission check below.
    globalAclBroker.loadGlobal();
    ObjectAclBroker aclBroker = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getObjectAclBroker();
    // Requires an ACL on this view; only its id is used to load the object's ACL into the broker.
    aclBroker.load(getAclId().getID());
    
    //check grant
    Acl objectAcl = aclBroker.checkout();
    // Ownership takes precedence: if the current user is found in the owner principal, the ACL
    // check is not evaluated at all.
    boolean permitted = PrincipalUtil.findIn(currUser, (DbPrincipal) aclBroker.getOwner())
    || AclUtil.checkPermission(objectAcl, currUser, aclPerm,
        globalAclBroker.checkout());
    // On denial, the exception is built from both the requested permission and this view.
    if (!permitted){
      // throw exception : access denied
      throw PermissionUtil.constructPermissionException(aclPerm, this);
    }
  }

// Persistence-capable support in the form generated by the OpenJPA enhancer.
static Class aclValueClass;
/**
 * These static Class fields start out null and are filled on first use by the inline ternaries, so
 * each Class.forName lookup runs at most once per name.
 */
static Class stringClass;
static Class integerClass;
static Class listClass;
static Class analysisViewClass;
/**
 * Transient, so default serialization ignores it; writeExternal and readExternal carry it
 * explicitly.
 */
private transient Object pcDetachedState;
/**
 * Null means the object is unmanaged, and every accessor checks for null before reporting to it.
 */
protected transient StateManager pcStateManager;
/**
 * The position of each name in this array is its field index, and the names are in alphabetical
 * order, which is why aclId is 0 and userId is 6.
 */
private static String[] pcFieldNames = new String[] {"aclId", "filename", "id", "name", "roles", "system", "userId"};
/**
 * Parallel to pcFieldNames: String occurs at indices 1 and 3 and Integer at 2 and 6, and the
 * primitive boolean uses Boolean.TYPE.
 */
private static Class[] pcFieldTypes = new Class[] {aclValueClass != null ? aclValueClass : (aclValueClass = loadClass("net.talvomex.rssp.security.acl.AclValue")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), listClass != null ? listClass : (listClass = loadClass("java.util.List")), Boolean.TYPE, integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))};
private static byte[] pcFieldFlags = new byte[] {26, 26, 26, 26, 5, 26, 26};
/**
 * Both are left at their defaults, meaning there is no persistent superclass and an offset of 0,
 * so local and absolute field indices coincide.
 */
private static Class pcPCSuperclass;
private static int pcInheritedFieldCount;

static {
    // Runs when the class loads and registers the field metadata plus a prototype instance, on
    // which the pcNewInstance methods can be called.
    Class c = (analysisViewClass != null) ? analysisViewClass : (analysisViewClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisView"));
    PCRegistry.register(c, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AnalysisView", new AnalysisView());
}

public int pcGetEnhancementContractVersion() {
    // Reports the enhancement contract version that this class implements.
    return 2;
}

/**
 * Converts the checked ClassNotFoundException to an Error so that it can be called from static
 * field initializers.
 */
static Class loadClass(String s) {
    try {
        return Class.forName(s);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}

/**
 * Resets every managed field to its Java default, with false for the primitive system flag and
 * null for all other fields.
 */
protected void pcClearFields() {
    pcsetAclId(null);
    pcsetFilename(null);
    pcsetId(null);
    pcsetName(null);
    pcsetRoles(null);
    pcsetSystem(false);
    pcsetUserId(null);
}

public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
    // Uses the public no-arg constructor, so the new object starts with null fields even when
    // clear is false.
    AnalysisView result = new AnalysisView();
    if (clear) {
        result.pcClearFields();
    }
    result.pcStateManager = sm;
    // The object id must be an IntId, since the copy casts it to IntId and takes the integer it
    // holds as the id.
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
}

public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
    AnalysisView result = new AnalysisView();
    if (clear) {
        result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
}

/**
 * Must equal the length of pcFieldNames and the number of switch cases below.
 */
protected static int pcGetManagedFieldCount() {
    return 7;
}

@SuppressWarnings("unchecked")
public void pcReplaceField(int index) {
    // Converts an absolute index to a local one; a negative result would point to a superclass
    // field, and this class has none.
    index -= pcInheritedFieldCount;
    if (index < 0) {
        throw new IllegalArgumentException();
    }
    switch (index) {
        case 0:
            // The state manager supplies the value and this method stores it raw; the cast must
            // match the type in pcFieldTypes.
            pcsetAclId((AclValue) this.pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
        case 1:
            pcsetFilename(this.pcStateManager.replaceStringField(this, index + pcInheritedFieldCount));
            return;
        case 2:
            pcsetId((Integer) this.pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
        case 3:
            pcsetName(this.pcStateManager.replaceStringField(this, index + pcInheritedFieldCount));
            return;
        case 4:
            pcsetRoles((List<AnalysisRole>) this.pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
        case 5:
            pcsetSystem(this.pcStateManager.replaceBooleanField(this, index + pcInheritedFieldCount));
            return;
        case 6:
            pcsetUserId((Integer) this.pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
        default:
            throw new IllegalArgumentException();
    }
}

public void pcReplaceFields(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
        this.pcReplaceField(indices[i]);
    }
}

/**
 * The reverse of pcReplaceField: the raw current value is pushed to the state manager under the
 * same index.
 */
public void pcProvideField(int index) {
    index -= pcInheritedFieldCount;
    if (index < 0) {
        throw new IllegalArgumentException();
    }
    switch (index) {
        case 0:
            this.pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetAclId());
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index + pcInheritedFieldCount, pcgetFilename());
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetId());
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index + pcInheritedFieldCount, pcgetName());
            return;
        case 4:
            this.pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetRoles());
            return;
        case 5:
            this.pcStateManager.providedBooleanField(this, index + pcInheritedFieldCount, pcisSystem());
            return;
        case 6:
            this.pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetUserId());
            return;
        default:
            throw new IllegalArgumentException();
    }
}

public void pcProvideFields(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
        this.pcProvideField(indices[i]);
    }
}

/**
 * Copies the raw value from another instance without telling any state manager; pcCopyFields calls
 * this only after checking that both instances share one.
 */
protected void pcCopyField(AnalysisView fromObj, int index) {
    index -= pcInheritedFieldCount;
    if (index < 0) {
        throw new IllegalArgumentException();
    }
    switch (index) {
        case 0:
            this.pcsetAclId(fromObj.pcgetAclId());
            return;
        case 1:
            this.pcsetFilename(fromObj.pcgetFilename());
            return;
        case 2:
            this.pcsetId(fromObj.pcgetId());
            return;
        case 3:
            this.pcsetName(fromObj.pcgetName());
            return;
        case 4:
            this.pcsetRoles(fromObj.pcgetRoles());
            return;
        case 5:
            this.pcsetSystem(fromObj.pcisSystem());
            return;
        case 6:
            this.pcsetUserId(fromObj.pcgetUserId());
            return;
        default:
            throw new IllegalArgumentException();
    }
}

public void pcCopyFields(Object fromObj, int[] indices) {
    AnalysisView f = (AnalysisView) fromObj;
    // Both instances must be attached to the same, non-null state manager.
    if (f.pcStateManager != pcStateManager) {
        throw new IllegalArgumentException();
    }
    if (pcStateManager == null) {
        throw new IllegalStateException();
    }
    for (int i = 0; i < indices.length; i++) {
        this.pcCopyField(f, indices[i]);
    }
}

/**
 * This and the following pc* queries return null, false, or nothing at all when no state manager
 * is attached.
 */
public Object pcGetGenericContext() {
    if (pcStateManager == null) {
        return null;
    }
    return pcStateManager.getGenericContext();
}

public Object pcFetchObjectId() {
    if (pcStateManager == null) {
        return null;
    }
    return pcStateManager.fetchObjectId();
}

public boolean pcIsDeleted() {
    if (pcStateManager == null) {
        return false;
    }
    return pcStateManager.isDeleted();
}

public boolean pcIsDirty() {
    if (pcStateManager == null) {
        return false;
    }
    StateManager sm = pcStateManager;
    // The dirty check runs first so that changes not reported through a setter are detected before
    // the dirty flag is read.
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
}

public boolean pcIsNew() {
    if (pcStateManager == null) {
        return false;
    }
    return pcStateManager.isNew();
}

public boolean pcIsPersistent() {
    if (pcStateManager == null) {
        return false;
    }
    return pcStateManager.isPersistent();
}

public boolean pcIsTransactional() {
    if (pcStateManager == null) {
        return false;
    }
    return pcStateManager.isTransactional();
}

public boolean pcSerializing() {
    if (pcStateManager == null) {
        return false;
    }
    return pcStateManager.serializing();
}

public void pcDirty(String fieldName) {
    if (pcStateManager == null) {
        return;
    }
    pcStateManager.dirty(fieldName);
}

public StateManager pcGetStateManager() {
    return pcStateManager;
}

public Object pcGetVersion() {
    if (pcStateManager == null) {
        return null;
    }
    return pcStateManager.getVersion();
}

/**
 * Synchronized so that concurrent replacements do not interleave; an existing manager decides the
 * successor through replaceStateManager.
 */
public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
    if (pcStateManager != null) {
        pcStateManager = pcStateManager.replaceStateManager(sm);
    } else {
        pcStateManager = sm;
    }
}

public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid) {
    throw new InternalException();
}

public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
}

public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
    IntId o = (IntId) oid;
    // For example, an IntId holding 42 makes the consumer store Integer 42 at index 2, which is
    // id.
    fm.storeObjectField(pcInheritedFieldCount + 2, new Integer(o.getId()));
}

public void pcCopyKeyFieldsFromObjectId(Object oid) {
    IntId o = (IntId) oid;
    // Same as above but writes id straight into this instance.
    pcsetId(new Integer(o.getId()));
}

public Object pcNewObjectIdInstance(Object oid) {
    return new IntId((analysisViewClass != null) ? analysisViewClass : (analysisViewClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisView")), (String) oid);
}

public Object pcNewObjectIdInstance() {
    // Wraps the current id together with this class; a null id is passed straight to the IntId
    // constructor.
    return new IntId((analysisViewClass != null) ? analysisViewClass : (analysisViewClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisView")), pcgetId());
}

/**
 * Raw accessors that never involve the state manager; the switches, equals and serialization go
 * through these.
 */
protected AclValue pcgetAclId() {
    return acl;
}

protected void pcsetAclId(AclValue value) {
    acl = value;
}

protected String pcgetFilename() {
    return filename;
}

protected void pcsetFilename(String value) {
    filename = value;
}

protected Integer pcgetId() {
    return id;
}

protected void pcsetId(Integer value) {
    id = value;
}

protected String pcgetName() {
    return name;
}

protected void pcsetName(String value) {
    name = value;
}

protected List<AnalysisRole> pcgetRoles() {
    return roles;
}

protected void pcsetRoles(List<AnalysisRole> value) {
    roles = value;
}

protected boolean pcisSystem() {
    return system;
}

protected void pcsetSystem(boolean value) {
    system = value;
}

protected Integer pcgetUserId() {
    return userId;
}

protected void pcsetUserId(Integer value) {
    userId = value;
}

public Boolean pcIsDetached() {
    if (pcStateManager != null) {
        if (pcStateManager.isDetached()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    // With no state manager, the object counts as detached if it has detached state other than the
    // DESERIALIZED marker or a non-null id; for example, an unsaved view given id 5 reports TRUE.
    if ((pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) || pcgetId() != null) {
        return Boolean.TRUE;
    }
    // pcisDetachedStateDefinitive is always false here, so the remaining case returns null,
    // meaning undecided, rather than FALSE.
    if (!pcisDetachedStateDefinitive()) {
        return null;
    }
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

@SuppressWarnings("unchecked")
public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {
    // Order has to match writeExternal exactly: unmanaged acl, detached state, state manager, then
    // the seven fields in index order.
    this.pcReadUnmanaged(in);
    // The detached state comes before the state manager, which may be null, matching the two
    // objects written by writeExternal.
    pcSetDetachedState(in.readObject());
    pcReplaceStateManager((StateManager) in.readObject());
    this.pcsetAclId((AclValue) in.readObject());
    this.pcsetFilename((String) in.readObject());
    this.pcsetId((Integer) in.readObject());
    this.pcsetName((String) in.readObject());
    this.pcsetRoles((List<AnalysisRole>) in.readObject());
    // Index 4 is roles; with a state manager present, the deserialized list is handed to
    // proxyDetachedDeserialized.
    if (pcStateManager != null) {
        pcStateManager.proxyDetachedDeserialized(4);
    }
    // readBoolean matches writeBoolean for the primitive system field.
    this.pcsetSystem(in.readBoolean());
    this.pcsetUserId((Integer) in.readObject());
}

protected void pcReadUnmanaged(ObjectInput in)
        throws IOException, ClassNotFoundException {
    // Reads the acl field raw; readExternal then reads and sets it again as field 0.
    this.acl = (AclValue) in.readObject();
}

public void writeExternal(ObjectOutput out)
        throws IOException {
    // The acl is written here and again below as field 0, so it appears twice in the stream.
    this.pcWriteUnmanaged(out);
    if (pcStateManager != null) {
        // When writeDetached returns true, the state manager has written the rest itself and the
        // field writes below are skipped.
        if (pcStateManager.writeDetached(out))
            return;
    } else {
        // Without a state manager, writes the detached state followed by a null in the state
        // manager's slot, so that readExternal always finds two objects.
        out.writeObject(pcGetDetachedState());
        out.writeObject(null);
    }
    out.writeObject(this.pcgetAclId());
    out.writeObject(this.pcgetFilename());
    out.writeObject(this.pcgetId());
    out.writeObject(this.pcgetName());
    out.writeObject(this.pcgetRoles());
    // Written as a primitive boolean, while the other six fields are written as objects.
    out.writeBoolean(this.pcisSystem());
    out.writeObject(this.pcgetUserId());
}

protected void pcWriteUnmanaged(ObjectOutput out)
        throws IOException {
    out.writeObject(this.acl);
}
}
