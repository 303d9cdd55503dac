package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * This is a Policy Data Access Object used in the Legacy virus and 
 * vuln tables.
 */
public class LegacyPolicyDAO extends RepositoryItemDAO
{

    /*
     * These constants are used to get Policy data from its corresponding stored procedure
     *  
     */       
    protected final static String GET_PROC    = "{call Iss_GetPolicy(?)}";
    /**
     * The three placeholders are bound by the base class; their order must match the procedure's
     * parameter list.
     */
    protected final static String GET_BY_IDENT_PROC = "{call Iss_GetPolicyByName(?,?,?)}";
    protected final static String GETALL_PROC = "{call Iss_getAllPolicy}";
    protected final static String GETBYTYPE_PROC = "{call Iss_getAllPolicyByProduct(?)}";
    /**
     * The placeholder count must match the number of parameters the base class binds for an add; a
     * mismatch fails only when the call runs.
     */
    protected final static String ADD_PROC    = "{call Iss_AddPolicy(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    /**
     * Update takes one parameter fewer than add, so the two strings cannot be swapped or shared.
     */
    protected final static String UPDATE_PROC = "{call Iss_UpdatePolicy(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    protected final static String DELETE_PROC = "{call Iss_DeletePolicy(?)}";

    /**
     * Takes the group id and the role id as input and returns
     * the group id and the binary data id of the matching policy.
     */
    protected final static String RECURSE_GROUP_POLICY = 
    		"{call Iss_RecurseGroupPolicy(?, ?, ?, ?)}";

    /**
     * These keys are looked up in the message properties by LocalizedMessage, so renaming one here
     * needs the same change in the properties file.
     */
    protected final static String NO_CONTENT_MSGKEY  = "PolicyDAO.NoPolicyContent";
    protected final static String NO_RECORD_MSGKEY   = "PolicyDAO.NoRecordForID";
    protected final static String ID_IN_USE_MSGKEY   = "PolicyDAO.IDAlreadyInUse";
    protected final static String ID_MUST_BE_SET_MSGKEY = "PolicyDAO.IDMustBeSet";

    /**
     * The constructor used to create a new policy record.
     */
    public LegacyPolicyDAO()
    {
    	 super();
    }

    /**
     * The constructor used to retrieve an existing policy record. It passes
     * the policy_id passed in as a parameter up to RepositoryItemDAO
     * (not used for new records).
     *
     * @param   policy_id the id of the record to retrieve.
     * @throws  DBSException error occurred while loading the record
     */

    public LegacyPolicyDAO(int policy_id)
      throws DBSException
    {
        /*
         * Pass call up to the super class so that it can retrieve
         * the requested policy record.
         */
        super(policy_id);
    }

    /**
     * Overrides Object.toString().
     *
     * @return  String containing printable version of Policy record.
     */

    @Override
	public String toString()
    {
        StringBuffer output = new StringBuffer();
        // Both values come from the base class, so a record not yet loaded prints whatever
        // defaults it holds.
        output.append("PolicyID:" + getPolicyID());
        output.append(",PolicyName:" + getPolicyName());
        return output.toString();
    }

    //	 //////////////////////////////////////////////////////////////////////////
    //
    // Translation methods in order to allow application developers to call
    // similarly named methods that make sense in the context of this
    // Policy class
    //
    //	 //////////////////////////////////////////////////////////////////////////
    
    /**
     * This translates the inherited getItemID() method to getPolicyID().
     * This method returns the value of Policy ID as an int.
     *
     * @return  int containing the ID of this policy.
     */
    
    public int getPolicyID()
    {
        return super.getItemID();
    }

    /**
     * This translates the inherited setItemID() method to setPolicyID().
     * This sets the value of Policy ID.
     *
     * @param   policyID int containing the policy ID.
     */

    public void setPolicyID(int policyID)
    {
        super.setItemID(policyID);
    }
    
    /**
     * This translates the inherited isItemIDSet() method to isPolicyIDSet().
     *
     * @return  false if the method setPolicyID() or setItemID() has
     *          not been called for this policy since the <code>LegacyPolicyDAO()</code>
     *          or <code>LegacyPolicyDAO(int)</code> constructors were called;
     *					otherwise, true.
     */
     
     public boolean isPolicyIDSet()
     {
        return super.isItemIDSet();
     }
     

     /**
      * Gets the name.
      */

     public String getPolicyName()
     {
        return super.getName();
     }

     /**
      * Sets the name.
      */
     
     public void setPolicyName(String name)
     {
        super.setName(name);
     }
    
    /**
     * A public method for getting a policy group id.  
     * This calls private function getPolicy_data_ids, which makes 
     * a call to the database which retrieves the data. 
     */
    public static int getPolicyGroupId(int groupId, int roleId)
      throws DBSException
    {
	    // Each call runs the stored procedure once, so asking for both ids this way costs two
	    // database round trips.
	    int[] ids = getPolicy_data_ids(groupId, roleId);
	    return ids[0];        
    }
    /**
     * Returns the binary data id 
     * to find the data for this policy.
     */
    public static int getPolicyBinaryDataId(int groupId, int roleId)
      throws DBSException
    {
        // Index 1 holds the binary data id, taken from output parameter 4 of the procedure.
        int[] ids = getPolicy_data_ids(groupId, roleId);
	    return ids[1];
    }
    
    /**
     * Returns a group id and a binary data id for the policy.
     */ 
    private static int[] getPolicy_data_ids(int groupId, int roleId)
      throws DBSException
    {
        /*
         * Declare variables.
         */
        Connection connection        = null;
        CallableStatement statement  = null;
        // Slot 0 holds the group id and slot 1 the binary data id; both stay 0 if the procedure
        // does not set them.
        int[] ids = new int[2];

        /*
         * Initialize all database-related variables and create
         * a statement for sending Stored Procedure calls to the database.
         */

        try 
        {
            /*
             * Get a connection to the Database.
             */
        	connection = getConnection();
            
            /*
             * Create a Callable Statement.
             */
            statement = connection.prepareCall(RECURSE_GROUP_POLICY);
            
            /*
             * Fill in the JDBC input parms of the stored procedure constant.
             */

            /* GROUP ID and ROLE ID */
            statement.setInt(1, groupId);
            // Parameters 1 and 2 are inputs and 3 and 4 are outputs; this order must match
            // RECURSE_GROUP_POLICY.
            statement.setInt(2, roleId);

            /* 
             * Register the output params of the group id and the binary data id
             */
            statement.registerOutParameter(3, java.sql.Types.INTEGER);
            statement.registerOutParameter(4, java.sql.Types.INTEGER);

            /*
             * Execute the stored procedure to process the data.
             */
            statement.execute();

            /*
             * Get the resultant output params.
             */
            ids[0] = statement.getInt(3);
            // getInt returns 0 for an SQL NULL output, so a missing match reads as id 0 rather
            // than failing.
            ids[1] = statement.getInt(4);
        }

        /*
         * Catch all SQL exceptions and throw one of our own.
         */
        catch (SQLException sqle)
        {
            System.out.println("sql error:" + sqle.getMessage());
            LocalizedMessage msg = new LocalizedMessage("PolicyDAO.ErrorRecusePolicy");
            
            // The original SQLException is kept as the cause so callers can still see the database
            // error.
            throw new DBSException(msg, sqle);
        }
        finally
        {
        	/*
        	 * Clean up
        	 */
        	DAOCommon.close(statement, connection);
        }
        // The statement and connection are closed before this return, so only the copied ints
        // leave the method.
        return ids;
    }
    
    /**
     * Create a vector of all policy DAO
     */
    
    public static Vector getAllPolicyDAO()
      throws DBSException
    {
    	Vector policies = null;
    	try
    	{
    		// The reflection exceptions are caught below and not rethrown, so on those failures
    		// this method returns null instead of an empty vector.
    		policies = getAllItemDAO(LegacyPolicyDAO.class, GETALL_PROC);
    	}
    	catch (IllegalAccessException iae)
    	{
    		System.out.println(iae.getMessage());
    		iae.printStackTrace();
    	}
    	catch(InstantiationException ie)
    	{
    		System.out.println(ie.getMessage());
    		ie.printStackTrace();
    	}
    	return policies;
    }
    
    
    /**
     * Create a vector of policy DAO by type
     */    

    public Vector getAllPolicyDAOByType(int roleID)
      throws DBSException
    {
		// The base class runs GETBYTYPE_PROC with this role id as its only parameter.
		return super.getAllItemDAOByType(roleID);
    }
    

    

	//////////////////////////
	// abstract methods
	//////////////////////////
	
	/**
	   * getBinaryDataType overrides the base class's method.
	   */

	@Override
	protected int getBinaryDataType()
	{
		// The base class uses this value to pick the binary data kind stored for policies; other
		// DAOs must return their own value.
		return BinaryDataConstants.POLICY_FILE;
	}

	/**
	   *  createNewItem overrides base class's method.
	   */

	@Override
	protected RepositoryItemDAO createNewItem()
	{
		// The base class builds result records through this factory, so it has to return this
		// subclass and no other.
		return new LegacyPolicyDAO();
	}


	/**
	   * getStoredProcGet overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the PolicyDAO stored procedure call for
	   *  get.
	   */

	@Override
	protected String getStoredProcGet()
	{
		return GET_PROC;
	}

	/**
	   * getStoredProcGetByName overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the PolicyDAO stored procedure call for
	   *  get by name.
	   */
	@Override
	protected String getStoredProcGetByName()
	{
		return GET_BY_IDENT_PROC;
	}



	/**
	   * getStoredProcGetAll overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the PolicyDAO stored procedure call for
	   *  get all.
	   */
    @Override
	protected String getStoredProcGetAll()
	{
		return GETALL_PROC;
	}

	/**
	   * getStoredProcGetAllByType overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the PolicyDAO stored procedure call for
	   *  get all by type.
	   */
    @Override
	protected String getStoredProcGetAllByType()
	{
		return GETBYTYPE_PROC;
	}


	/**
	   * getStoredProcAdd overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the PolicyDAO stored procedure call for
	   *  add.
	   */
	@Override
	protected String getStoredProcAdd()
	{
		return ADD_PROC;
	}


	/**
	   * getStoredProcUpdate overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the PolicyDAO stored procedure call for
	   *  update.
	   */
    @Override
	protected String getStoredProcUpdate()
	{
		return UPDATE_PROC;
	}

	/**
	   * getStoredProcDelete overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the PolicyDAO stored procedure call for
	   *  delete.
	   */
    @Override
	protected String getStoredProcDelete()
	{
		return DELETE_PROC;
	}

	/**
	   * getIdMustBeSetMsgKey overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the DAO's identifier must be set
	   * 	key in the properties file for use by LocalizedMessage.
	   */
    @Override
	protected String getIdMustBeSetMsgKey()
	{
		return ID_MUST_BE_SET_MSGKEY;
	}

	/**
	   * getNoContentMsgKey overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the DAO's no content key
	   * 	in the properties file for use by LocalizedMessage.
	   */
    @Override
	protected String getNoContentMsgKey()
	{
		return NO_CONTENT_MSGKEY;
	}

	/**
	   * getNoRecordMsgKey overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the DAO's no record key
	   * 	in the properties file for use by LocalizedMessage.
	   */
    @Override
	protected String getNoRecordMsgKey()
	{
		return NO_RECORD_MSGKEY;
	}

	/**
	   * getIdInUseMsgKey overrides RepositoryItemDAO's method.
	   *
	   * @return  String whose value is the DAO's id in use key
	   * 	in the properties file for use by LocalizedMessage.
	   */
    @Override
	protected String getIdInUseMsgKey()
	{
		return ID_IN_USE_MSGKEY;
	}



}
