/*
 * Turns one SensorInfo and its place in a sensor tree into cells for a sensor table: each getter
 * reads one value and wraps it in a new RenderableTableData. Every cell carries the same three
 * tree values (occurancesInSubTree, directDescendant, recursion), so the renderer can treat all
 * cells of a row alike. Cells are built fresh on each call from the current sensorInfo,
 * policyGroup and eventCollectorMap. The no-argument constructor leaves sensorInfo and the map
 * null, so all getters except getPolicyFrom need the full constructor first.
 */
package net.talvomex.rssp.web.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.server.ServerSideRoleManager;

/**
 * This class contains all data to correctly render the information the
 * RSSP Console -> Sensor Management screen.
 */
public class SensorData implements Serializable {
    private SensorInfo sensorInfo;
    /**
     * Keys are event collector component ids and values are their SensorInfo, as getEventManager
     * reads it; an id missing from the map simply yields an empty name.
     */
    private Map eventCollectorMap;
    private String policyGroup;
    /**
     * These defaults (0, false, false) are what a bean made by the no-argument constructor passes
     * into every cell.
     */
    private int occurancesInSubTree=0;
    private boolean directDescendant=false;
    private boolean recursion=false;
    private static String STATUS_OFFLINE;

    public SensorData() {}

    /**
     * Create a new SensorData instance.
     *
     * @param sensorInfo The SensorInfo to use when building table data
     * @param eventCollectorMap The Map of Event Collector id to Event Collector
     *
     */
    public SensorData(SensorInfo sensorInfo, Map eventCollectorMap,
                      String policyGroup, boolean recursion,
                      boolean directDescendant, int occurancesInSubTree) {
        this.sensorInfo = sensorInfo;
        this.eventCollectorMap = eventCollectorMap;
        this.policyGroup = policyGroup;
        this.recursion=recursion;
        this.directDescendant=directDescendant;
        this.occurancesInSubTree=occurancesInSubTree;
        STATUS_OFFLINE = I18n.getInstance().getI18n("SensorTableItem.Status.Offline");
    }

    /**
     * The whole SensorInfo goes in as the cell value rather than one field, so the type text is
     * left for the cell to derive from it.
     */
    public RenderableTableData getSensorType() {
        return new RenderableTableData(sensorInfo,
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getSensorName() {
        return new RenderableTableData(sensorInfo.getSensorName(),
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getHost() {
        return new RenderableTableData(sensorInfo.getHost(),
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getStatus() {
        // The sensor's role must be a Sensor or the cast throws; its reportsTo id is resolved to
        // the Sensor it reports to, and the display status is computed relative to that sensor.
        String reportsTo = ((Sensor) sensorInfo.getRole()).reportsTo();
        Sensor reportsToType = ServerSideRoleManager.getInstance().getSensor(reportsTo);

        return new RenderableTableData(sensorInfo.getDisplayStatus(reportsToType),
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getVersion() {
        return new RenderableTableData(sensorInfo.getVersionAndInstalledXpu(),
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getAvailableUpdate() {
        return new RenderableTableData(sensorInfo.getAvailableXPU(),
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getPolicy() {
        return new RenderableTableData(sensorInfo.getPolicy(),
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getResponse() {
        return new RenderableTableData(sensorInfo.getResponse(),
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    public RenderableTableData getLastContacted() {
        // The heartbeat goes into the cell as a Date object, not as text.
        Date date = sensorInfo.getLastHeartbeat();

        return new RenderableTableData(date,
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    /**
     * The policy source comes from the constructor's policyGroup, not from sensorInfo, so it
     * reflects where in the tree the policy was taken from.
     */
    public RenderableTableData getPolicyFrom() {
        return new RenderableTableData(policyGroup,
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }

    /**
     * Resolves the assigned collector through eventCollectorMap: for example an id of 7 looks up
     * key 7, and that SensorInfo's full software name becomes the cell text. Lookup uses Integer
     * equality, so the map must be keyed by Integer.
     */
    public RenderableTableData getEventManager() {
        // store the name of the EC
        String fullName = null;

        // get the event manager id assigned to this sensor
        Integer eventCollectorId = sensorInfo.getEventCollectorComponentId();

        // get ecInfo based on id from the ecInfo map
        SensorInfo ecInfo =
                (SensorInfo)this.eventCollectorMap.get(eventCollectorId);

        // if an event collector is assigned, update the name
        if (ecInfo != null) {
            fullName = ecInfo.getFullSoftwareName();
        }

        // Covers both no collector found and a collector with no name, so the cell text is never
        // null.
        if (fullName == null) {
            fullName = "";
        }

        return new RenderableTableData(fullName,
                                        occurancesInSubTree,
                                        directDescendant,
                                        recursion);
    }
}
