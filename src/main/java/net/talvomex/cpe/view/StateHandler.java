package net.talvomex.cpe.view;

import java.util.Map;

import net.talvomex.cpe.model.PolicyElement;

/**
 * Told the state of the edited policy whenever it changes. The map holds the key "error" while the
 * policy has errors (its value is the list of messages) and "dirty" while it has unsaved changes.
 */
public interface StateHandler {

    void setStates(Map states, PolicyElement policyElement);
}
