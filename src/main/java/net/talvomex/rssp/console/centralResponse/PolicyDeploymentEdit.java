package net.talvomex.rssp.console.centralResponse;

/**
 * <code>PolicyDeploymentEdit</code> defines the interface for a way to edit a
 * policy deployment (add, update, delete)
 *
 */
public interface PolicyDeploymentEdit
{
    /**
     * Update the central response
     *
     * @param value  the value that will be updated
     */
    void handleEdit(Object value);

    /**
     * Add a new central response
     *
     * @param value  the value that will be added
     */
    void handleAdd(Object value);

    /**
     * Remove the central response
     *
     * @param value  the value that will be deleted
     */
    void handleRemove(Object value);
}
