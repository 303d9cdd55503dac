package net.talvomex.rssp.server;

import java.util.ArrayList;

import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.exceptions.DuplicateRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.PolicyDataStoreException;
import net.talvomex.rssp.security.AuthenticationException;

public abstract class PolicyDataStore {
    public static final String DATABASE = "C_DATABASE";

    /**
     * Only DATABASE is supported; any other type returns null, and a null type throws a
     * NullPointerException.
     */
    public static PolicyDataStore createInstance(String dataStoreType) {
        if (dataStoreType.equals(DATABASE)) {
            return new PolicyDataStoreDbImpl();
        } else {
            return null;
        }
    }

    public abstract ByteArray getPolicyContents(Policy policy) throws PolicyDataStoreException;

    public abstract ArrayList getPoliciesForRole(Role role) throws PolicyDataStoreException, InvalidRepositoryItemException, AuthenticationException;

    public abstract ArrayList getPoliciesForRole(Role role, boolean upgrade) throws PolicyDataStoreException, InvalidRepositoryItemException, UpgradeSuccessWithErrorsException, AuthenticationException;

    public abstract ArrayList getAllPolicies() throws PolicyDataStoreException, InvalidRepositoryItemException, AuthenticationException;

    /**
     * Returns whether the update succeeded; the meaning of any is up to the implementation.
     */
    public abstract boolean updatePoliciesForRole(Role role, boolean any) throws PolicyDataStoreException, InvalidRepositoryItemException, AuthenticationException;

    /**
     * Creating a policy with a duplicate item throws DuplicateRepositoryItemException.
     */
    public abstract Policy createPolicy(Policy policy, ByteArray contents) throws PolicyDataStoreException, InvalidRepositoryItemException, AuthenticationException, DuplicateRepositoryItemException;

    /**
     * Stores changed policy information in the policy repository
     * 
     * @param policy the modified policy
     * @return the modified policy
     */
    public abstract Policy updatePolicy(Policy policy) throws PolicyDataStoreException, InvalidRepositoryItemException, AuthenticationException;

    /**
     * Stores changed policy information and contents in the policy repository 
     * @param policy the modified policy
     * @param contents the new contents
     * @return the modified policy
     * @throws PolicyDataStoreException
     * @throws InvalidRepositoryItemException
     * @throws AuthenticationException
     */
    public abstract Policy updatePolicy(Policy policy, ByteArray contents) throws PolicyDataStoreException, InvalidRepositoryItemException, AuthenticationException;
    
    /**
     * Removes a policy from the policy repository
     * 
     * @param policy the policy to remove
     */
    public abstract void deletePolicy(Policy policy) throws PolicyDataStoreException, AuthenticationException;

    /**
     * Returns a Policy from its ID
     */
    public abstract Policy getPolicyFromId(int policyId) throws PolicyDataStoreException, InvalidRepositoryItemException, AuthenticationException;

    /**
     * Returns a Policy that matches the given prototype or <code>null</code> if no such Policy exists
     */
    public abstract Policy getMatchingPolicy(Policy policyPrototype) throws PolicyDataStoreException;
}
