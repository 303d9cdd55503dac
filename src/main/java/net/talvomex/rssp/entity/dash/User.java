package net.talvomex.rssp.entity.dash;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.NTGroupGetter;
import net.talvomex.rssp.security.principal.SIDPrincipal;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.utils.LazyProxyFactory;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.jdom.JDOMException;
import org.xml.sax.SAXException;

/**
 * A SiteProtector user: a Windows account known by its SID, with its login, domain, e-mail
 * address and console preferences. Its groups are the user groups it belongs to plus the NT
 * groups of its Windows account, which are set at login or loaded for scheduled jobs.
 */
@Entity
@Table(name = "SPUser")
@Inheritance(strategy = InheritanceType.JOINED)
public class User extends DbPrincipal implements SIDPrincipal, PersistenceCapable, Externalizable {

	private Boolean deleted = Boolean.FALSE;
	private String domain;
	private String email;
	private String login;
	private String sid;
	private String userPreferencesXml;

	/** NT groups of the Windows account; not persisted, but sent along with the user. */
	private List<NTGroup> ntGroups = new ArrayList<NTGroup>();
	private transient ConsoleConfig consoleConfig;
	private transient UserPreferences userPreferences;

	public User() {
		super();
	}

	public User(String login, String domain, String sid) {
		super();
		this.login = login;
		this.domain = domain;
		this.sid = sid;
	}

	/**
	 * @return the user bound to the current thread by the security manager, or null when the
	 *         thread works for no user
	 */
	public static User getCurrentUser() {
		try {
			return UserSecurityManager.getUser();
		} catch (NoTokenForThreadException e) {
			return null;
		}
	}

	/**
	 * @return the console tab the current request comes from, or null
	 */
	public static Integer getCurrentTabId() {
		try {
			return UserSecurityManager.getTabId();
		} catch (NoTokenForThreadException e) {
			return null;
		}
	}

	/**
	 * @return the query id of the current request, or null
	 */
	public static String getCurrentQueryId() {
		try {
			return UserSecurityManager.getQueryId();
		} catch (NoTokenForThreadException e) {
			return null;
		}
	}

	/**
	 * Display form of a user name: domain\name, or the name alone when there is no domain.
	 */
	public static String getI18nString(String domain, String name) {
		if (domain == null || domain.length() == 0) {
			return name;
		}
		return domain + "\\" + name;
	}

	@Column(name = "Login")
	public String getLogin() {
		if (pcStateManager == null)
			return pcgetLogin();
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetLogin();
	}

	public void setLogin(String login) {
		if (pcStateManager == null) {
			pcsetLogin(login);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 3, pcgetLogin(), login, 0);
	}

	/**
	 * The name of a user is its login.
	 */
	@Transient
	public String getName() {
		return getLogin();
	}

	@Column(name = "Domain")
	public String getDomain() {
		if (pcStateManager == null)
			return pcgetDomain();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetDomain();
	}

	public void setDomain(String domain) {
		if (pcStateManager == null) {
			pcsetDomain(domain);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetDomain(), domain, 0);
	}

	@Column(name = "SID")
	public String getSID() {
		if (pcStateManager == null)
			return pcgetSID();
		pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return pcgetSID();
	}

	public void setSID(String sid) {
		if (pcStateManager == null) {
			pcsetSID(sid);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetSID(), sid, 0);
	}

	@Column(name = "Email")
	public String getEmail() {
		if (pcStateManager == null)
			return pcgetEmail();
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetEmail();
	}

	public void setEmail(String email) {
		if (pcStateManager == null) {
			pcsetEmail(email);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetEmail(), email, 0);
	}

	@Column(name = "Deleted")
	public Boolean getDeleted() {
		if (pcStateManager == null)
			return pcgetDeleted();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetDeleted();
	}

	public void setDeleted(Boolean deleted) {
		if (pcStateManager == null) {
			pcsetDeleted(deleted);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetDeleted(), deleted, 0);
	}

	@Column(name = "UserPreferences")
	public String getUserPreferencesXml() {
		if (pcStateManager == null)
			return pcgetUserPreferencesXml();
		pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return pcgetUserPreferencesXml();
	}

	public void setUserPreferencesXml(String userPreferencesXml) {
		if (pcStateManager == null) {
			pcsetUserPreferencesXml(userPreferencesXml);
		} else {
			pcStateManager.settingStringField(this, pcInheritedFieldCount + 5, pcgetUserPreferencesXml(),
					userPreferencesXml, 0);
		}
		// the parsed preferences follow the stored XML
		userPreferences = null;
	}

	/**
	 * The preferences of this user, parsed from the stored XML the first time they are asked for.
	 *
	 * @param repository the CML repository of the site the preferences apply to
	 */
	@Transient
	public UserPreferences getUserPreferences(CmlRepository repository) throws JDOMException, IOException,
			SAXException {
		if (userPreferences == null) {
			userPreferences = new UserPreferences(getUserPreferencesXml());
		}
		return userPreferences;
	}

	public void setUserPreferences(UserPreferences userPreferences) {
		this.userPreferences = userPreferences;
	}

	/**
	 * The console settings (locale, time zone) of the session this user logged in with.
	 */
	@Transient
	public ConsoleConfig getConsoleConfig() {
		return consoleConfig;
	}

	public void setConsoleConfig(ConsoleConfig consoleConfig) {
		this.consoleConfig = consoleConfig;
	}

	public void setNTGroups(List<NTGroup> ntGroups) {
		this.ntGroups = ntGroups;
	}

	/**
	 * Looks the NT groups of this user's Windows account up by its SID; the look-up runs when
	 * the groups are first used.
	 */
	@SuppressWarnings("unchecked")
	public void loadGroups() {
		getUserGroups().size();
		setNTGroups((List<NTGroup>) LazyProxyFactory.createProxy(new NTGroupGetter(this),
				new Class<?>[] { List.class }));
	}

	/**
	 * @return the user groups and the NT groups of this user
	 */
	@Transient
	public Collection<? extends DbPrincipal> getGroups() {
		List<DbPrincipal> groups = new ArrayList<DbPrincipal>(getUserGroups());
		if (ntGroups != null) {
			groups.addAll(ntGroups);
		}
		return groups;
	}

	public String toString() {
		return getI18nString(getDomain(), getName());
	}

	/*enhanced + */
	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Field indexes follow the alphabetical order of pcFieldNames: deleted 0, domain 1, email 2,
	 * login 3, sID 4, userPreferencesXml 5, each offset by the fields of DbPrincipal.
	 */
	private static int pcInheritedFieldCount = DbPrincipal.pcGetManagedFieldCount();
	static Class dbPrincipalClass;
	static Class booleanClass;
	static Class stringClass;
	static Class userClass;
	private static String[] pcFieldNames = { "deleted", "domain", "email", "login", "sID", "userPreferencesXml" };
	private static Class[] pcFieldTypes = {
			(booleanClass != null) ? booleanClass : (booleanClass = classForName("java.lang.Boolean")),
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) };
	private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26 };
	private static Class pcPCSuperclass = (dbPrincipalClass != null) ? dbPrincipalClass
			: (dbPrincipalClass = classForName("net.talvomex.rssp.security.principal.DbPrincipal"));
	static {
		PCRegistry.register(
				(userClass != null) ? userClass : (userClass = classForName("net.talvomex.rssp.entity.dash.User")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "User", new User());
	}

	protected void pcClearFields() {
		super.pcClearFields();
		this.deleted = null;
		this.domain = null;
		this.email = null;
		this.login = null;
		this.sid = null;
		this.userPreferencesXml = null;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		User result = new User();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		User result = new User();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		return 6 + DbPrincipal.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int fieldIndex) {
		int idx = fieldIndex - pcInheritedFieldCount;
		if (idx < 0) {
			super.pcReplaceField(fieldIndex);
			return;
		}
		switch (idx) {
		case 0:
			this.deleted = (Boolean) pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		case 1:
			this.domain = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 2:
			this.email = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 3:
			this.login = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 4:
			this.sid = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 5:
			this.userPreferencesXml = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] arr) {
		for (int i = 0; i < arr.length; i++) {
			pcReplaceField(arr[i]);
		}
	}

	public void pcProvideField(int fieldIndex) {
		int idx = fieldIndex - pcInheritedFieldCount;
		if (idx < 0) {
			super.pcProvideField(fieldIndex);
			return;
		}
		switch (idx) {
		case 0:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetDeleted());
			return;
		case 1:
			pcStateManager.providedStringField(this, fieldIndex, pcgetDomain());
			return;
		case 2:
			pcStateManager.providedStringField(this, fieldIndex, pcgetEmail());
			return;
		case 3:
			pcStateManager.providedStringField(this, fieldIndex, pcgetLogin());
			return;
		case 4:
			pcStateManager.providedStringField(this, fieldIndex, pcgetSID());
			return;
		case 5:
			pcStateManager.providedStringField(this, fieldIndex, pcgetUserPreferencesXml());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] arr) {
		for (int i = 0; i < arr.length; i++) {
			pcProvideField(arr[i]);
		}
	}

	protected void pcCopyField(User inst, int fieldIndex) {
		int idx = fieldIndex - pcInheritedFieldCount;
		if (idx < 0) {
			super.pcCopyField(inst, fieldIndex);
			return;
		}
		switch (idx) {
		case 0:
			pcsetDeleted(inst.pcgetDeleted());
			return;
		case 1:
			pcsetDomain(inst.pcgetDomain());
			return;
		case 2:
			pcsetEmail(inst.pcgetEmail());
			return;
		case 3:
			pcsetLogin(inst.pcgetLogin());
			return;
		case 4:
			pcsetSID(inst.pcgetSID());
			return;
		case 5:
			pcsetUserPreferencesXml(inst.pcgetUserPreferencesXml());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object inst, int[] arr) {
		User locinst = (User) inst;
		if (locinst.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < arr.length; i++) {
			pcCopyField(locinst, arr[i]);
		}
	}

	protected Boolean pcgetDeleted() {
		return this.deleted;
	}

	protected void pcsetDeleted(Boolean param) {
		this.deleted = param;
	}

	protected String pcgetDomain() {
		return this.domain;
	}

	protected void pcsetDomain(String param) {
		this.domain = param;
	}

	protected String pcgetEmail() {
		return this.email;
	}

	protected void pcsetEmail(String param) {
		this.email = param;
	}

	protected String pcgetLogin() {
		return this.login;
	}

	protected void pcsetLogin(String param) {
		this.login = param;
	}

	protected String pcgetSID() {
		return this.sid;
	}

	protected void pcsetSID(String param) {
		this.sid = param;
	}

	protected String pcgetUserPreferencesXml() {
		return this.userPreferencesXml;
	}

	protected void pcsetUserPreferencesXml(String param) {
		this.userPreferencesXml = param;
	}

	/**
	 * The read order mirrors writeExternal: unmanaged data (the NT groups), detached state, state
	 * manager, the fields of DbPrincipal, then this class's fields in index order.
	 */
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		pcReadUnmanaged(in);
		pcSetDetachedState(in.readObject());
		pcReplaceStateManager((StateManager) in.readObject());
		pcsetId((Integer) in.readObject());
		pcsetType((String) in.readObject());
		pcsetUserGroups((Collection) in.readObject());
		if (pcStateManager != null)
			pcStateManager.proxyDetachedDeserialized(2);
		pcsetDeleted((Boolean) in.readObject());
		pcsetDomain((String) in.readObject());
		pcsetEmail((String) in.readObject());
		pcsetLogin((String) in.readObject());
		pcsetSID((String) in.readObject());
		pcsetUserPreferencesXml((String) in.readObject());
	}

	@SuppressWarnings("unchecked")
	protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException {
		super.pcReadUnmanaged(in);
		ntGroups = (List<NTGroup>) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		pcWriteUnmanaged(out);
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(out))
				return;
		} else {
			out.writeObject(pcGetDetachedState());
			out.writeObject(null);
		}
		out.writeObject(pcgetId());
		out.writeObject(pcgetType());
		out.writeObject(pcgetUserGroups());
		out.writeObject(pcgetDeleted());
		out.writeObject(pcgetDomain());
		out.writeObject(pcgetEmail());
		out.writeObject(pcgetLogin());
		out.writeObject(pcgetSID());
		out.writeObject(pcgetUserPreferencesXml());
	}

	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {
		super.pcWriteUnmanaged(out);
		// a lazily loaded list is sent as the plain list of its groups
		out.writeObject(ntGroups == null ? null : new ArrayList<NTGroup>(ntGroups));
	}
	/*enhanced - */
}
