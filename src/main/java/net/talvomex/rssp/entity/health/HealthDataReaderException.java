/*
 * A checked exception that carries a message and no cause.
 */
package net.talvomex.rssp.entity.health;

import java.io.Serializable;

public class HealthDataReaderException extends Exception implements Serializable {
    public HealthDataReaderException(String message) {
        super(message);
    }
}
