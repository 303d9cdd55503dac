/*
 * Serializable result of an update request, linking back to its request and holding an exception,
 * if any.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public interface UpdateResult extends Serializable {
    public UpdateRequest getRequest();
    public void setException(Exception exception);
    public Exception getException();
}
