/*
 * Marker type for update requests; it adds nothing beyond Serializable.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public interface UpdateRequest extends Serializable {
}
