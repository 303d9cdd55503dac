package net.talvomex.rssp.server;

import net.talvomex.rssp.entity.GenericCommand;

/**
 * This class updates the database with DCA metadata update commands
 * 
 **/
public class DCAMetadataUpdateCommandProcessorDbImpl extends GenericCommandProcessorDbImpl
{
	/**
	 * Adds no behavior; all processing is inherited from GenericCommandProcessorDbImpl.
	 */
	public DCAMetadataUpdateCommandProcessorDbImpl(GenericCommand command)
	{
		super(command);
	}

}
