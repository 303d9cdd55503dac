package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.talvomex.rssp.security.acl.AclPermission;

/**
 * Represents a generalized role in terms of capabilities, services and license
 * strategy.
 */
public abstract class Role implements Serializable, RolePlayer, Comparable {

	/**
	 * Fixed version so serialized roles stay compatible. The icon is transient and is not restored
	 * by deserialization.
	 */
	static final long serialVersionUID = 1;

	protected int roleId = -1;
	protected String name;
	protected char mnemonic;
	protected transient ImageIcon icon;

	protected ArrayList operations = new ArrayList();
	protected HashMap services = new HashMap();
	protected ArrayList hostServices = new ArrayList();
	protected ArrayList leafOperationsList = new ArrayList();
	protected HashMap leafServiecsMap = new HashMap();

	public Role getRole() {
		return this;
	}

	public int getId() {
		return roleId;
	}

	public String getName() {
		return name;
	}

	public char getMnemonic() {
		return mnemonic;
	}

	public abstract ImageIcon getIcon();

	public void setId(int id) {
		this.roleId = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMnemonic(char c) {
		this.mnemonic = c;
	}

	public String toString() {
		return getName();
	}

	public boolean isSensor() {
		return false;
	}

	public boolean isValidSoftwareRole() {
		return false;
	}

	/**
	 * @return the licensable module that counts the components of this role that the site
	 *         manages, or null when managing them takes no license
	 */
	public String getManagementLicensableModule() {
		return null;
	}

	public LicenseStrategy getLicenseStrategy() {
		return new UnlicensedStrategy();
	}

	public List getOperations() {
		return operations;
	}

	public List getHostServices() {
		return hostServices;
	}

	public List getLeafOperations() {
		return leafOperationsList;
	}

	public Map getServices() {
		return services;
	}

	public Map getLeafServices() {
		return leafServiecsMap;
	}

	/**
	 * Services are keyed by the target role's class, so every instance of a class shares one
	 * entry.
	 */
	public boolean containsServiceFor(Role targetRole) {
		return services.containsKey(targetRole.getClass());
	}

	public String getServiceNameFor(Role targetRole) {
		return (String) services.get(targetRole.getClass());
	}

	protected void addOperation(String operationName) {
		operations.add(operationName);
	}

	/**
	 * @param serviceName
	 *            - the name of a host service
	 */
	protected void addHostService(String serviceName) {
		hostServices.add(serviceName);
	}

	/**
	 * Registers an operation in the list of leaf operations of this role.
	 */
	protected void addLeafOperation(String operationName) {
		leafOperationsList.add(operationName);
	}

	protected void addService(Class targetRoleClass, String serviceName) {
		services.put(targetRoleClass, serviceName);
	}

	protected void addLeafService(Class targetRoleClass, String serviceName) {
		leafServiecsMap.put(targetRoleClass, serviceName);
	}

	/**
	 * @return <code>true</code> if the argument is of the receiver's exact
	 *         class
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Any two roles of the same concrete class are equal, whatever their id or name.
		return (obj.getClass() == this.getClass());
	}

	/**
	 * @return A hashcode that's a function of receiver class.
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return getClass().hashCode();
	}

	public int compareTo(Object o) {
		// Orders roles by name under the default locale's collator, so roles equal under equals
		// can still compare nonzero.
		return Collator.getInstance().compare(getName(), ((Role) o).getName());
	}

	/**
	 * Returns the permission for a given path and action. This base
	 * implementation returns the Agent execute permission regardless of the
	 * arguments.
	 */
	public AclPermission getPermission(String path, String actionName) {
		return new AclPermission("Agent", "Execute"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
