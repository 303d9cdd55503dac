package net.talvomex.rssp.entity;

/**
 * A policy object identified by a component's globally unique identifier (GUID).
 */
public interface GuidPolicy extends PolicyObject
{
    /**
     * Identified by both a numeric id and a GUID string.
     */
    public Integer getId();
    public void setId(Integer anId);
    
    public String getGuid();
    public void setGuid(String g);
    
    public boolean isReadOnly();
    public void setReadOnly(boolean r);
    
    public boolean isHidden();
    public void setHidden(boolean h);
}
