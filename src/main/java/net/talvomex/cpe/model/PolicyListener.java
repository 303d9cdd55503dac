package net.talvomex.cpe.model;

/**
 * Told about changes of a policy's content.
 */
public interface PolicyListener {

    void valueChanged(TypeInstance instance);

    /**
     * @param edited true if the change is an edit of the policy, false if it only brought the
     * element up to date (for example with support data)
     */
    void structureChanged(PolicyElement element, boolean edited);
}
