package net.talvomex.rssp.db;

import java.util.Vector;

import net.talvomex.rssp.constants.BinaryDataConstants;

/**
 * Response binding of RepositoryItemDAO: the base class drives every database call through the
 * stored procedure strings and message keys that the overrides below return.
 */
public class ResponseDAO extends RepositoryItemDAO
{
	protected static final String GET_PROC             = "{call Iss_GetResponse(?)}";
	protected static final String GET_BY_IDENT_PROC    = "{call Iss_GetResponseByName(?,?,?)}";
	protected static final String GETALL_PROC          = "{call Iss_getAllResponse}";
	protected static final String GETBYTYPE_PROC	   = "{call Iss_getAllResponseByProduct(?)}" ;
	/**
	 * Iss_AddResponse takes fifteen parameters and Iss_UpdateResponse fourteen, so the base class
	 * must bind exactly that many when it uses these strings.
	 */
	protected static final String ADD_PROC             = "{call Iss_AddResponse(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	protected static final String UPDATE_PROC          = "{call Iss_UpdateResponse(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	protected static final String DELETE_PROC          = "{call Iss_DeleteResponse(?)}";
	
	protected static final String NO_CONTENT_MSGKEY    = "ResponseDAO.NoResponseContent";
	protected static final String NO_RECORD_MSGKEY     = "ResponseDAO.NoRecordForID";
	protected static final String ID_IN_USE_MSGKEY     = "ResponseDAO.IDAlreadyInUse";
	protected static final String ID_MUST_BE_SET_MSGKEY = "ResponseDAO.IDMustBeSet";

	public ResponseDAO()
	{
		super();
	}
	
	/**
	 * Load a new ResponseDAO with the data from the
	 * database table for the specified ID
	 * 
	 * @param response_id
	 * @throws DBSException 
	 */
	public ResponseDAO(int response_id) throws DBSException 
	{
		// Loads the row for response_id through the base class, which calls the procedure from
		// getStoredProcGet.
		super(response_id);
	}
	
	/**
	 * This simple overridden toString method prints  
	 * out the ResponseDAO instance PK and its name
	 */
	public String toString()
	{
		StringBuffer output = new StringBuffer();
		
		output.append("ResponseID:"+getResponseID());
		output.append(",ResponseName:"+getResponseName());
		
		return output.toString();
	}
	
	/**
	 * Convenience family method for Parent accessor 
	 */
	public int getResponseID()
	{
		return super.getItemID();
	}

	/**
	 * Convenience family method for Parent accessor 
	 */
	public void setResponseID(int responseID)
	{
		super.setItemID(responseID);
	}

	/**
	 * Convenience family method for Parent accessor 
	 */
	public boolean isResponseIDSet()
	{
		return super.isItemIDSet();
	}
	
	/**
	 * Convenience family method for Parent accessor 
	 */
	public String getResponseName()
	{
		return super.getName();
	}

	/**
	 * Convenience family method for Parent accessor 
	 */
	public void setResponseName(String name)
	{
		super.setName(name);
	}
	
	
	/**
	 * Returns a Vector of ResponseDAO objects that represents all of the Responses
	 * found in the database.
	 * <P>
	 * On failure this prints an error to system.err & system.out.
	 * @return A Vector of ResponseDAO objects.
	 */
	public static Vector getAllResponseDAO() throws DBSException 
	{
		// Stays null when a reflection exception is caught, so callers can get null back instead
		// of an empty Vector.
		Vector responses = null;
		try
		{
			// Passing ResponseDAO.class lets the base class build one instance per row by
			// reflection; both exceptions caught below come from that step.
			responses = RepositoryItemDAO.getAllItemDAO(ResponseDAO.class, GETALL_PROC);
		}  
		catch (IllegalAccessException iae)
		{
			System.out.println(iae.getMessage());
			iae.printStackTrace();
		}
		catch (InstantiationException ie)
		{
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}
		
		return responses;
	}		 // getAllResponseDAO
	
	/**
	 * The argument is passed straight on as the single parameter of Iss_getAllResponseByProduct.
	 */
	public Vector getAllResponseDAOByType(int roleID) throws DBSException
	{
		return super.getAllItemDAOByType(roleID);
	}
	
    protected int getBinaryDataType()
    {
        // Marks the binary data kind the base class stores for responses; the value is not
        // explained here.
        return BinaryDataConstants.RESPONSE_FILE;
    }

	@Override
	protected RepositoryItemDAO createNewItem()
	{
		// Factory hook so the base class can build empty responses of this type.
		return new ResponseDAO();
	}

	@Override
	protected String getStoredProcGet()
	{
		return GET_PROC;
	}

	@Override
	protected String getStoredProcGetByName()
	{
		return GET_BY_IDENT_PROC;
	}

	@Override
	protected String getStoredProcGetAll()
	{
		return GETALL_PROC;
	}

	@Override
	protected String getStoredProcGetAllByType()
	{
		return GETBYTYPE_PROC;
	}

	@Override
	protected String getStoredProcAdd()
	{
		return ADD_PROC;
	}

	@Override
	protected String getStoredProcUpdate()
	{
		return UPDATE_PROC;
	}

	@Override
	protected String getStoredProcDelete()
	{
		return DELETE_PROC;
	}

	@Override
	protected String getIdMustBeSetMsgKey()
	{
		return ID_MUST_BE_SET_MSGKEY;
	}

	@Override
	protected String getNoContentMsgKey()
	{
		return NO_CONTENT_MSGKEY;
	}

	@Override
	protected String getNoRecordMsgKey()
	{
		return NO_RECORD_MSGKEY;
	}

	@Override
	protected String getIdInUseMsgKey()
	{
		return ID_IN_USE_MSGKEY;
	}
	
}
