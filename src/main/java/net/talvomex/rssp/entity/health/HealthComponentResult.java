/*
 * Collects one sensor's health results, keyed by check key, together with a list of info events.
 * getApplicationEvents merges the application artifacts found among the results with the info
 * events into one event list.
 */
package net.talvomex.rssp.entity.health;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.SensorInfo;

public class HealthComponentResult implements Serializable {
    /**
     * Package-private, unlike the other fields.
     */
    SensorInfo sensorInfo;
    private Map<String, HealthResult> checksMap;        // results keyed by check key
    private List<InfoEvent> infoEvents;                 // generic info bean used as events by the UI/TrayIcon


    public HealthComponentResult(SensorInfo sensorInfo, List<? extends HealthResult> checksList, List<InfoEvent> infoEvents) {
        this.sensorInfo = sensorInfo;
        this.checksMap = new HashMap();
        for (HealthResult check : checksList) {
            // Results are keyed by getKey only, so a later result with the same key replaces an
            // earlier one. For example, two HealthCheckResults for "disk" with subkeys "c" and "d"
            // leave only the second.
            checksMap.put(check.getKey(), check);
        }

        this.infoEvents = infoEvents;
    }

    public HealthComponentResult(SensorInfo sensorInfo, Map<String, HealthResult> checksMap, List<InfoEvent> infoEvents) {
        this.sensorInfo = sensorInfo;
        // The given map is stored as is, so changes the caller makes to it show through here.
        this.checksMap = checksMap;
        this.infoEvents = infoEvents;
    }

    public Map<String, HealthResult> getChecksMap() {
        return checksMap;
    }


    public Collection<HealthResult> getChecks() {
        // Returns a live view of the map's values, not a copy.
        return checksMap.values();
    }

    public SensorInfo getSensorInfo() {
        return sensorInfo;
    }

    public List<HealthEvent> getApplicationEvents() {
        // Builds a new list on each call: the artifacts come first, in the map's iteration order,
        // and every info event is appended after them.
        List<HealthEvent> artifacts = new ArrayList<HealthEvent>();

        // Add the app Arifacts from the checksList
        for (HealthResult result : getChecks()) {
            if (result instanceof ApplicationArtifact) {
                artifacts.add((ApplicationArtifact) result);
            }
        }

        // Add infoEvents
        artifacts.addAll(infoEvents);

        return artifacts;
    }

    @Override
    public String toString() {
        return "HealthComponentResult{" +
                "sensorInfo=" + sensorInfo +
                ", checksMap=" + checksMap +
                ", infoEvents=" + infoEvents +
                '}';
    }
}
