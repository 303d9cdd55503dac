/*
 * Maps an entitlement's product, model, module, module group and licensing model to a unit counter
 * key string.
 */
package net.talvomex.rssp.licensing;

public interface GetUnitCounterKeyStrategy
{
	public String getUnitCounterKey( String productType, 
								 String modelType, 
								 String moduleType, 
								 String moduleGroupType, 
								 String licensingModel );

}
