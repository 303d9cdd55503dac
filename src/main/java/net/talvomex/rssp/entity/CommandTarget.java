/*
 * Describes where a command is aimed: a component role plus a group, a host or sensor component,
 * or a site range, and a deleted marker. The isUsing methods answer only by null checks, and
 * nothing stops more than one kind of target from being set at once. equals, hashCode and toString
 * all cover the same six fields.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommandTarget implements Serializable {
    private Role componentRole;
    private Group targetGroup;
    private SensorInfo targetComponent;
    private Host host;
    private Integer siteRangeId;
    /**
     * Only the value 1 means deleted; any other number reads as not deleted.
     */
    private int deleted;


    public Role getComponentRole() {
        return componentRole;
    }

    public void setComponentRole(Role componentRole) {
        this.componentRole = componentRole;
    }

    public boolean isUsingGroup() {
        return targetGroup != null;
    }

    public boolean isUsingHost() {
        // A target counts as host-based when either a host or a single sensor component is set.
        return host != null || targetComponent != null;
    }

    public boolean isUsingSiteRange() {
        return siteRangeId != null;
    }

    public Group getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(Group targetGroup) {
        this.targetGroup = targetGroup;
    }

    public SensorInfo getTargetComponent() {
        return targetComponent;
    }

    public void setTargetComponent(SensorInfo targetComponent) {
        this.targetComponent = targetComponent;
    }
    public List getTargetComponentAsList() {
        // Always a new list, holding zero or one element, so callers can handle both cases with
        // the same list code.
        ArrayList outList = new ArrayList();
        if ( targetComponent != null ) outList.add( targetComponent );
        return outList;
    }

    public Host getHost() {
        return host;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    public Integer getSiteRangeId() {
        return siteRangeId;
    }

    public void setSiteRangeId(Integer siteRangeId) {
        this.siteRangeId = siteRangeId;
    }

    public boolean isDeleted() {
        return deleted == 1;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( !(o instanceof CommandTarget) ) return false;

        final CommandTarget commandTarget = (CommandTarget) o;

        // Compares the plain int first, then each object field, where two nulls count as equal and
        // one null does not.
        if ( deleted != commandTarget.deleted ) return false;
        if ( componentRole != null ? !componentRole.equals( commandTarget.componentRole ) : commandTarget.componentRole != null )
            return false;
        if ( host != null ? !host.equals( commandTarget.host ) : commandTarget.host != null ) return false;
        if ( siteRangeId != null ? !siteRangeId.equals( commandTarget.siteRangeId ) : commandTarget.siteRangeId != null )
            return false;
        if ( targetComponent != null ? !targetComponent.equals( commandTarget.targetComponent ) : commandTarget.targetComponent != null )
            return false;
        if ( targetGroup != null ? !targetGroup.equals( commandTarget.targetGroup ) : commandTarget.targetGroup != null )
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = ( componentRole != null ? componentRole.hashCode() : 0 );
        // Each step multiplies by 29 and adds the next field's hash, 0 for null, over the same
        // fields equals checks, so equal targets hash the same.
        result = 29 * result + ( targetGroup != null ? targetGroup.hashCode() : 0 );
        result = 29 * result + ( targetComponent != null ? targetComponent.hashCode() : 0 );
        result = 29 * result + ( host != null ? host.hashCode() : 0 );
        result = 29 * result + ( siteRangeId != null ? siteRangeId.hashCode() : 0 );
        result = 29 * result + deleted;
        return result;
    }

    public String toString() {
        // Every field is printed with a leading space, and null fields print as "null".
        StringBuffer buffer = new StringBuffer( " deleted="+deleted );
        buffer.append( " siteRangeID="+siteRangeId );
        buffer.append( " usingGroup="+isUsingGroup() );
        buffer.append( " targetGroup="+targetGroup );
        buffer.append( " host="+host );
        buffer.append( " targetComponent="+targetComponent );
        buffer.append( " componentRole="+componentRole );
        return buffer.toString();
    }
}
