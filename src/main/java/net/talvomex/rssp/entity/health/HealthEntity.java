package net.talvomex.rssp.entity.health;

import java.io.Serializable;

/**
 * Something whose health is checked, known by its key (for example a health check).
 */
public class HealthEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    public HealthEntity(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "HealthEntity{key='" + key + "'}";
    }
}
