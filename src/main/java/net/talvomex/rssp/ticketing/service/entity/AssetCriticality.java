package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

/**
 * Instances are compared and hashed by criticality alone, so two objects with the same number but
 * different descriptions count as equal and land in the same hash bucket.
 */
public class AssetCriticality implements Serializable{

	/** The criticality of the asset.*/
	private int criticality;
	/** The corresponding description for the criticality.*/
	private String description;
	
	/**
	 * Initializes this instance's attributes.
	 */
	public AssetCriticality(int crit, String desc)
	{
		criticality = crit;
		description = desc;
	}
	
	/**
	 * Gets the criticality.
	 * @return The criticality.
	 */
	public int getCriticality()
	{
		return criticality;
	}
	
	/**
	 * Gets the description that corresponds with the criticality.
	 * @return The description.
	 */
	public String getDescString()
	{
		return description;
	}
	
	/**
	 * Gets the description of this AssetCriticality.
	 * @return The description.
	 */
	public String toString()
	{
		return description;
	}
	
	/**
	 * Changes the criticality to the specified value.
	 * @param  crit  The new criticality value.
	 */
	public void setCriticality(int crit)
	{
		// Changing the criticality changes both equals and hashCode, so an instance already used
		// as a key in a hash set or map should not be changed.
		criticality = crit;
	}
	
	/**
	 * Changes the description to the specified value.
	 * @param  desc  The new description.
	 */
	public void setDescription(String desc)
	{
		description = desc;
	}
	
	/**
	 * <p>Checks if the specified object is equal to this one. Two AssetCriticality
	 * objects are equal if they have identical criticalities (in fact, all
	 * criticality values are distinct so far).</p>
	 * <p>If a null argument passed in, false is returned.</p>
	 * <p>If the object being checked against this is not an AssetCriticality,
	 * false is returned, also.</p>
	 * @param  obj  The object to be compared against.
	 * @return <code>true</code> if equal, <code>false</code> otherwise.
	 */
    public boolean equals(Object obj)
    {
        // The instanceof test alone already yields false for null; the explicit null check adds
        // nothing to the result.
        if(obj == null || !(obj instanceof AssetCriticality))
        	return false;
        return ((AssetCriticality)obj).getCriticality() == criticality;
    }

    /**
     * Gets the hash code. The criticality should be distinct 
     * for each instance, so return criticality.
     * @return The hash code.
     */
    public int hashCode()
    {
    	// Returning the criticality keeps hashCode consistent with equals, since equal objects
    	// always share the same int.
    	return criticality;
    }

}
