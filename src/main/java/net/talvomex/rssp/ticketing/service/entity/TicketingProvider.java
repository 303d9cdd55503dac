/*
 * Describes one ticketing provider by numeric id, name, description and implementing class name.
 * These live in the class's own fields, not in the inherited name and description. Equality
 * compares only the provider id, and id 1 marks the native provider.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class TicketingProvider extends TicketingConfigInstance implements Serializable {

    private static final int NATIVE_PROVIDER_ID = 1;

    private int			iProviderID;
    private String		strProviderName;
    private String		strDescrition;
    private String		strClassName;


    /**
     * The implicit parent constructor first calls the overridden setName, setDescription and
     * setActive. Name and description are then replaced by the arguments, and the bIsActive
     * initializer resets the active flag to false.
     */
    public TicketingProvider( int providerID, String providerName, String providerDescription )
    {
        this.iProviderID = providerID;
        this.strProviderName = providerName;
        this.strDescrition = providerDescription;
    }

    /**
     * Name and description end up as empty strings from the parent defaults, and the provider id
     * stays 0.
     */
    public TicketingProvider() {}

    public int getProviderID() { return this.iProviderID; }

    public String getName() { return this.strProviderName; }

    public String getDescription()
    {
        return this.strDescrition;
    }

    public String toString() { return this.strProviderName; }

    public void setProviderID( int id ) { this.iProviderID = id; }

    public void setName( String name ){ this.strProviderName = name; }

    public void setDescription( String desc ) { this.strDescrition = desc; }

    public boolean equals( Object o )
    {
        return o != null && o instanceof TicketingProvider && ((TicketingProvider) o).getProviderID() == this.iProviderID;
    }

    public void setClassName( String name ) { this.strClassName = name; }
    public String getClassName( ) { return this.strClassName; }

    /**
     * This initializer runs after the parent constructor's setActive(true), so every new provider
     * starts inactive.
     */
    private boolean bIsActive = false;

    public boolean isActive()
    {
        return bIsActive;
    }

    public void setActive( boolean bool ) { bIsActive = bool; }

    public boolean isNativeTicketing() { return NATIVE_PROVIDER_ID == this.iProviderID; }
}
