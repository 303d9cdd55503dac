/*
 * Wraps one LegacyPolicyDAO and forwards every read, write and persistence call to it, so a Policy
 * holds no state of its own beyond that DAO. Instances come from a primary key, from an existing
 * DAO, or as a batch from getAllPolicy. Setters only change the DAO in memory until add or update
 * is called.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LegacyPolicyDAO;

public class Policy
{
	private LegacyPolicyDAO 		policyDAO 		= null;
		
	public Policy()
	{
		policyDAO = new LegacyPolicyDAO();
	}
	
	/**
	 * Loads the DAO for the given primary key; a DBSException from that lookup reaches the caller.
	 */
	public Policy( int iPrimaryKey ) throws DBSException
	{
		policyDAO = new LegacyPolicyDAO( iPrimaryKey );
	}
	
	public Policy( LegacyPolicyDAO dao ) throws DBSException
	{
		policyDAO = dao;
	}

	public int getPolicyType()
	{		
		return policyDAO.getProductID();
	}	
	
	public int getProductID() {
		return policyDAO.getProductID();
	}
	
	public String getFileName()
	{
		return policyDAO.getFileName();
	}		

	public void setFileName(String fileName)
	{
		policyDAO.setFileName( fileName );
	}		

	public int getPolicyID()
	{
		return policyDAO.getPolicyID();
	}
	
	public String getPolicyName()
	{
		return policyDAO.getPolicyName();
	}	

	public void setPolicyName(String name)
	{
		policyDAO.setPolicyName( name );
	}	
	
	/**
	 * Returns all policies stored in the database.
	 */
	public static Vector getAllPolicy( ) throws DBSException
	{
		// Each DAO from the database is wrapped in the order the DAO list returns them, and an
		// empty result gives an empty Vector.
		Vector vecPolicy = new Vector();
		Vector vecPolicyDAO = LegacyPolicyDAO.getAllPolicyDAO();
		
		Iterator iterator = vecPolicyDAO.iterator();
		
		while ( iterator.hasNext() )
		{
			LegacyPolicyDAO 	policyDAO = (LegacyPolicyDAO)iterator.next();
			
			Policy policy = new Policy( policyDAO );
			
			vecPolicy.add( policy );
		}
		
		return vecPolicy;
	}
	
	/**
	 * This method adds the policy to the database.
	 * 
	 * @throws DBSException
	 */
	public void add( ) throws DBSException
	{		
		policyDAO.add();
	}
	
	public void setPolicyID( int id )
	{
		policyDAO.setPolicyID( id );		
	}

	public void delete() throws DBSException
	{
		policyDAO.delete();
	}
	
	public void update() throws DBSException 
	{
		policyDAO.update();
	}

	public String toString()
	{
		// No separators are inserted, so ID 3 with name "A" gives "PolicyID:3PolicyName:A"
		// followed directly by the type and file name parts.
		StringBuffer output = new StringBuffer();
		
		output.append( "PolicyID:" + getPolicyID() );
		output.append( "PolicyName:" + getPolicyName() );
		output.append( "PolicyType:" + getPolicyType() );
		output.append( "FileName:" + getFileName() );
		
		return output.toString();
	}
}
