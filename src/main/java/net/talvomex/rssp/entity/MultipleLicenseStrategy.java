package net.talvomex.rssp.entity;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

/**
 * This interface defines the functionality required to configure
 * the licenses on Ecm based on one of a number of strategies. 
 */
public interface MultipleLicenseStrategy {
    

	/**
	 * Provides the role quantities and the component list that a licensing strategy works from.
	 */
	public static interface ComponentAccessor {
		public Set<RoleQuantity> getRoleQuantities() throws Exception;
		
		public Collection<ComponentInfo> getComponents();
	}
	
	/**
	 * Pairs a role with a count; the fields are package-visible and are never changed after
	 * construction.
	 */
	public static class RoleQuantity {
		Role role;
		int quantity;
		
		public RoleQuantity(Role role, int quantity) {
			this.role = role;
			this.quantity = quantity;
		}
		
		public Role getRole() {
			return role;
		}
		
		public int getQuantity() {
			return quantity;
		}
	}
	
	/**
	 * Handles the given components using the specified
	 * <code>LicensingServiceProxy</code>.
	 * 
	 * @param lsp the <code>LicensingServiceProxy</code> instance to use.
	 * @param componentHandler the components to handle
	 * @throws Exception if there is a problem.
	 */
	public void handleComponents(
			LicensingServiceProxy lsp, 
			Map componentHandler) throws Exception;
	
	/**
	 * Enable or disable logging for the implementor class.
	 * @param enableIt boolean
	 */
	public void enableLogging(boolean enableIt);
	
	
	/**
	 * Return the boolean value given for the logging indicator.
	 * @return true if logging is enabled
	 */
	public boolean isLoggingEnabled();
	
}
