package net.talvomex.rssp.console.document;

import java.io.InputStream;
import java.net.URL;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * A PolicyDataStore implementation that delegates calls to other PolicyDataStore implementations.
 * 
 * Allows applications to save a policy to one place, but allow subsequent loads from another.
 */
public class DelegatingPolicyDataStore extends PolicyDataStore {

    /**
     * Every save and save-as question goes to this store.
     */
    PolicyDataStore saveStore;
    /**
     * Every read, name and read-only question goes to this store, so a saved policy can be loaded
     * again from a different place.
     */
    PolicyDataStore loadStore;

    /**
     * Construct the policy data store.
     *
     * @param saveStore The PolicyDataStore implementation where policies will be saved to.
     * @param loadStore The PolicyDataStore implementation where policies will be loaded from.
     */
    public DelegatingPolicyDataStore(PolicyDataStore saveStore, PolicyDataStore loadStore) {
        this.saveStore = saveStore;
        this.loadStore = loadStore;        
    }

    /***************************************************************************************
     ******** The next methods get information from the loadStore. *************************
     ***************************************************************************************/

    public URL getPolicyUrl() throws ResourceLoadingException {
        // The URL, name and read-only flag all describe the load source, not where saves go.
        return loadStore.getPolicyUrl();
    }

    public String getPolicyName() {
        return loadStore.getPolicyName();
    }

    public boolean isPolicyReadOnly() {
        return loadStore.isPolicyReadOnly();
    }


    /*******************************************************************************************
     ********** The next methods get information from the saveStore. ***************************
     *******************************************************************************************/

    public boolean supportsSaveAs() {
        return saveStore.supportsSaveAs();
    }

    /**
     * Save-as behaviour is decided by the save target alone.
     */
    public boolean setNewPolicyFromSaveAs() {
        return saveStore.setNewPolicyFromSaveAs();
    }

    public boolean shouldForceSaveAs() {
        return saveStore.shouldForceSaveAs();
    }


    /*******************************************************************************************
     ************* The next method gets the policy from the loadStore. *************************
     *******************************************************************************************/

    public InputStream getPolicyStream() throws ResourceLoadingException {
        // Content is always read from the load store, even right after a save to the save store.
        return loadStore.getPolicyStream();
    }


    /*******************************************************************************************
     ************** The remaining methods delegate to the saveStore. ***************************
     ******************************************************************************************/

    public boolean savePolicy(Policy aPolicy) {
        // The boolean result of the save store is returned unchanged.
        return saveStore.savePolicy(aPolicy);
    }

    public boolean savePrintingXmlPolicy(Policy policy) {
        return saveStore.savePrintingXmlPolicy(policy);
    }

    public boolean saveCensoredPolicy(Policy aPolicy) {
        return saveStore.saveCensoredPolicy(aPolicy);
    }
}
