/*
 * Turns the inputs of a group-metrics query into strings. The groups in a Tree become a
 * parenthesized id list, and three booleans become "Y" or "N". All values are fixed at
 * construction, and equals compares them field by field.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Iterator;

public class GroupMetricsInput implements Serializable{

    private String idList;
    private String sourceStringFlag;
    private String targetStringFlag;
    private String sensorStringFlag;

    public GroupMetricsInput(Tree currentTree,
			     boolean srcFlag,
			     boolean trgFlag,
			     boolean snsrFlag) {
        idList = buildCommaListFromObjectList(currentTree);
        sourceStringFlag = buildYorNFromBoolean(srcFlag);
        targetStringFlag = buildYorNFromBoolean(trgFlag);
        sensorStringFlag = buildYorNFromBoolean(snsrFlag);
    }

    /**
     * @return The group ids as a parenthesized comma list, e.g. (1,2,3), or null if there are none.
     */
    public String getGroupList(){ return idList; }
    public String getSourceStringFlag(){ return sourceStringFlag; }
    public String getTargetStringFlag(){ return targetStringFlag; }
    public String getSensorStringFlag(){ return sensorStringFlag; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupMetricsInput)) return false;
        GroupMetricsInput obj = (GroupMetricsInput)o;
        if (this == obj) return true;
        // A field that is null on the argument matches any value here. A null field here against a
        // non-null one on the argument returns false.
        if (obj.idList != null && !obj.idList.equals(idList))
            return false;
        if (obj.sensorStringFlag != null && !obj.sensorStringFlag.equals(sensorStringFlag))
            return false;
        if (obj.sourceStringFlag != null && !obj.sourceStringFlag.equals(sourceStringFlag))
            return false;
        if (obj.targetStringFlag != null && !obj.targetStringFlag.equals(targetStringFlag))
            return false;
        return true;
    }

    /**
     * A null or empty tree gives null. Otherwise it lists the group ids in iteration order, so
     * groups 3, 7 and 9 give "(3,7,9)".
     */
    private String buildCommaListFromObjectList(Tree currentTree) {
        if (currentTree == null || currentTree.isEmpty()) return null;
        StringBuffer buf = new StringBuffer("(");
        Iterator i = currentTree.iterator();
        while (i.hasNext()) {
            // Each element is cast to Group, so the tree must hold only Groups.
            Group g = (Group)i.next();
            buf.append(g.getId());
            // The comma is added only when another element follows, so the list never ends with
            // one.
            if (i.hasNext()) buf.append(",");
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * true gives "Y" and false gives "N", so the flag strings are never null.
     */
    private String buildYorNFromBoolean(boolean flag) {
        String strFlag = null;
        if (flag == true) {
            strFlag = "Y";
        } else
            strFlag = "N";
        return strFlag;
    }
}
