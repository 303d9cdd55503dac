package net.talvomex.cpe;

import net.talvomex.cpe.model.Policy;

/**
 * Told whenever a value of the edited policy changes.
 */
public interface PolicyAttributeChangedListener {

    void policyAttributeChanged(Policy policy);
}
