/*
 * Builds a PermissionMapper from every permission target and action in the database. It evicts
 * both entity types from the second-level cache first so the reads reflect current rows. createNew
 * inserts one target in its own transaction and then rebuilds the mapper.
 */
package net.talvomex.rssp.security.acl;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.JpaUtil;
import net.talvomex.rssp.db.PermissionActionDAO;
import net.talvomex.rssp.db.PermissionTargetDAO;

public class PermissionMapperFactory 
{

	public static PermissionMapper create()
	throws DBSException
	{
	// Without this eviction, getAll could return cached rows and miss a target just committed by
	// createNew.
	JpaUtil.evictAllFromL2(PermissionTargetValue.class);
	JpaUtil.evictAllFromL2(PermissionActionValue.class);
	
	return new PermissionMapperImpl(PermissionTargetDAO.getAll(),
									PermissionActionDAO.getAll());
	}	
	
	public static PermissionMapper createNew(String target)
	throws DBSException
	{
		JpaSessionManager.manageTransaction();
		PermissionTargetDAO ptDAO = new PermissionTargetDAO(JpaSessionManager.getEntityManager());
		// The given string serves as both constructor arguments.
		PermissionTargetValue ptv = new PermissionTargetValue(target, target);
		PermissionTargetValue ret = ptDAO.create(ptv);
		// The commit must come before create() so the new target is among the rows it reads.
		JpaSessionManager.commitTransaction();
		return create();
	}

}
