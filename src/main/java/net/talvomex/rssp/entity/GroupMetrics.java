/*
 * Serializable holder for one group's metrics. It keeps high, medium and low counts, active and
 * inactive sensor counts, and a metrics type. Every value starts at zero and is read and set
 * through plain accessors.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class GroupMetrics implements Serializable {
    int groupId;
    int type = 0;
    int activeSensorCount = 0;
    int inActiveSensorCount = 0;
    int highCount;
    int mediumCount;
    int lowCount;

    public GroupMetrics() {
        groupId = 0;
        highCount = 0;
        mediumCount = 0;
        lowCount = 0;
        activeSensorCount = 0;
        inActiveSensorCount = 0;
    }

    public int getGroupId(){ return groupId; }

    public int getHighCount(){ return highCount; }
    public int getMediumCount(){ return mediumCount; }
    public int getLowCount(){ return lowCount; }
    public int getActiveSensorCount() { return activeSensorCount; }
    public int getInActiveSensorCount() { return inActiveSensorCount; }
    public int getMetricsType() { return type; }

    public void setGroupId(int id) { groupId = id; }
    public void setHighCount(int count) { highCount = count; }
    public void setMediumCount(int count) {mediumCount = count; }
    public void setLowCount(int count) { lowCount = count; }
    public void setActiveSensorCount(int count) { activeSensorCount = count; }
    public void setInActiveSensorCount(int count) { inActiveSensorCount = count; }
    public void setMetricsType(int type) { this.type = type; }

    @Override
    public String toString() {
        // Shows only the group id and the three severity counts, set off by newlines. For example,
        // group 4 with counts 1, 0 and 2 gives "GroupID 4 High 1 Medium 0 Low 2".
        String out =
            "\nGroupID "  + groupId + " High " + highCount + " Medium " + mediumCount + " Low " + lowCount + "\n";
        return out;
    }

}
