/*
 * A health result for one check, optionally narrowed by a subkey. It can carry arbitrary content
 * data alongside its state and severity.
 */
package net.talvomex.rssp.entity.health;

import java.io.Serializable;

import net.talvomex.rssp.entity.SiteNotificationSeverity;

public class HealthCheckResult extends AbstractHealthResult implements Serializable {

    public static final String XML_ELEMENT_NAME = "checkResult";
    private String subKey;
    /**
     * Protected so subclasses can reach it; clone does not carry it over.
     */
    protected Object contentData;

    public HealthCheckResult(HealthEntity check, String subkey, HealthCheckState state,
                             SiteNotificationSeverity severity, Object contentData) {
        setHealthEntity(check);
        this.subKey = subkey;
        setState(state);
        setSeverity(severity);
        this.contentData = contentData;
    }

    @Override
    public String getSubKey() {
        return subKey;
    }

    public String getCompleteCheckKey() {
        // For example, key "disk" with subkey "c" gives "disk.c", while a null or empty subkey
        // gives just "disk".
        return getKey() + (subKey != null && !subKey.equals("") ? "." + subKey : "");
    }


    public HealthCheckResult clone() {
        // The copy keeps the entity, subkey, state and severity, but its content data is null.
        return new HealthCheckResult(getHealthEntity(), subKey, getState(), getSeverity(), null); // content data is not copied
    }

    public Object getContentData() {
        return contentData;
    }

    @Override
    public String getElementName() {
        return XML_ELEMENT_NAME;
    }

    @Override
    public String toString() {
        return super.toString() + "HealthCheckResult{" +
                "subKey='" + subKey + '\'' +
                '}';
    }
}
