package net.talvomex.rssp.console.analysis;

import java.io.InputStream;

import net.talvomex.cpe.PolicySaveListener;
import net.talvomex.cpe.StreamPolicyDataStore;
import net.talvomex.cpe.model.Policy;

/**
 * Analysis policy data store.
 */
public class FAPolicyDataStore extends StreamPolicyDataStore {
    /**
     * Constructor. Create instance of class from policy stream and save policy listener.
     *
     * @param aPolicyStream the input stream of a policy file.
     * @param aSaveListener the save policy listener.
     */
    public FAPolicyDataStore(InputStream aPolicyStream, PolicySaveListener aSaveListener) {
        // The policy is read from the given stream under the "Analysis" label; the listener is
        // stored after super returns, so it is unset during the superclass constructor.
        super(aPolicyStream, "Analysis");
        saveListener = aSaveListener;
    }

    /**
     * Save the policy through the save policy listener.
     *
     * @return true if the policy was saved successfully; otherwise false.
     */
    @Override
    public boolean savePolicy(Policy p) {
        // Saving is delegated entirely to the listener given at construction; a null listener
        // fails here with a NullPointerException.
        return saveListener.savePolicy(p);
    }

    // save policy listener
    PolicySaveListener saveListener;
}
