/*
 * Gives every handler call one shared accessor, which lazily creates one UserRoleServiceImpl on
 * first use. getInstance creates the accessor under the class lock.
 */
package net.talvomex.rssp.security.authenticationservices;

public class CustomAuthenticationAccessor {

    private CustomAuthenticationAccessor() {
        // singleton
    }

    private static CustomAuthenticationAccessor theInstance;

    public static synchronized CustomAuthenticationAccessor getInstance() {
        if (theInstance == null) {
            theInstance = new CustomAuthenticationAccessor();
        }
        return theInstance;
    }

    /**
     * The userRoleService.
     */
    private UserRoleService userRoleService;

    /**
     * Lazily creates a UserRoleServiceImpl and returns it as the userRoleService.
     * 
     * @return the UserRoleService.
     */
    public UserRoleService getUserRoleServiceImpl() {
        // Only the first call builds the service. Every later call returns the same object, so any
        // state it holds is shared by all requests.
        if (userRoleService == null) {
            userRoleService = new UserRoleServiceImpl();
        }
        return userRoleService;
    }
}
