/*
 * Holds one stored binary record (ID, type, content bytes, checksum, file name and last-modified
 * data) and moves it between memory, local files and the database. Content comes in through
 * setContent, readFromFile, readFromInputStream or a query row, and is saved with add or update,
 * which call stored procedures and turn SQL failures into DBSException with a localized message
 * key. Each write has a form that opens and closes its own connection and a form that uses a
 * caller's connection and closes only its statement. Static methods load lists of records or a
 * single record by license, and update or delete rows by a comma-separated ID list.
 */
package net.talvomex.rssp.db;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.utils.IssChecksum;
import net.talvomex.rssp.utils.TimestampUtil;

import org.apache.log4j.Logger;

public class BinaryDataDAO
{
	/**
	 * Marker for an unknown ID or type; isBinaryDataIDSet needs a value above 0 and add and update
	 * send NULL for types at or below 0, so -1 counts as unset for both.
	 */
	public final int ID_NOT_SET = -1;
	public static final String EMPTY_STRING = "";
    public static final int CHECKSUM_LENGTH = 16;
	/**
	 * Passed to setMaxFieldSize on queries that return content: 50*1024*1024 = 52,428,800 bytes,
	 * and JDBC drivers drop any bytes of a binary column beyond this limit.
	 */
	public static final int MAX_FIELD_SIZE = 50*1024*1024;

    protected Logger trace;
	public Logger getTrace() { return trace;};
    
    /**
     * Statement, connection and result set are instance fields shared by the instance methods, so
     * setUser binds into whichever statement the calling method prepared last; the static queries
     * use their own locals instead.
     */
    private CallableStatement cstmt = null;
    private Connection  conn = null;
    private ResultSet rs = null;

	// Chunk size used when writing the content out to a file
	private final int BUFFER_SIZE = 64*1024;

	/**
	 * Stays -1 until read from a query row or returned by the add procedure.
	 */
	private int 	m_iBinaryDataID =	      ID_NOT_SET;
	private int		m_iBinaryDataType = 	  ID_NOT_SET;		
	private String	m_strFileName = 	      EMPTY_STRING;		
	private int     m_iLength =               0;
	private int     m_iChecksum =             0;
	/**
	 * Tracks whether m_iChecksum matches m_bContent: setContent and readFromFile clear it,
	 * computeChecksum and setChecksum set it, and add and update read it to decide what checksum
	 * to send.
	 */
	private boolean m_hasChecksum =           false;
	private byte    m_bContent[] =            null;	
	private Date    m_lastModifiedTime;
	private String  lastModifiedBy;

	public BinaryDataDAO()
	{
        trace = Logger.getLogger("BinaryDataDAO");	
	};
	

   

	/**
	 * Loads the record with the given ID through iss_GetBinaryData, filling this object from the
	 * first row. An empty result and an SQLException both end in a DBSException keyed
	 * BinaryData.NoRecordForID, thrown only after the result set, statement and connection are
	 * closed in the finally block.
	 */
	public BinaryDataDAO(int binaryDataID)
		throws DBSException 
	{
        trace = Logger.getLogger("BinaryDataDAO"); 

		trace.debug("calling BinaryDataDAO(int binID) with binID=" + binaryDataID);

		DBSException error = null;

		String strStoredProcedure = "{call iss_GetBinaryData (?)}";
		
		try
		{
			conn = getConnection();
			trace.debug("getConnetion i ok");
			cstmt =						conn.prepareCall(strStoredProcedure);
			trace.debug("prepareCall - ok");
			cstmt.setInt(1, 			binaryDataID);
			trace.debug("setInt - ok");
			cstmt.setMaxFieldSize(MAX_FIELD_SIZE);	
			trace.debug("setMaxFieldSize - ok");
			rs = 			cstmt.executeQuery();				
			trace.debug("executeQuery - ok");
			if (!rs.next())
			{
				trace.error("resultset is empty");
				error = createDBSExceptionForUpdates(null, "BinaryData.NoRecordForID", new Object[]{new Integer(binaryDataID)});
			} 
			else // The record was retrieved.  Encapsulate all of the data fields into the data access object.
			{
				populateDAOFromResultSet(this, rs);
			}
		}
		catch (SQLException sqle)
		{
			trace.error("caught sql exception: Msg =", sqle);
			error = createDBSExceptionForUpdates(null, "BinaryData.NoRecordForID", new Object[]{new Integer(binaryDataID)});
			// The SQLException also goes to the shared handler before the localized error is
			// thrown from the finally block.
			DAOCommon.handleSQLException(sqle);

		}
		finally
		{	 
			
			DAOCommon.close(rs, cstmt, conn);
			if (error != null)
			{
				throw error;
			}

		}
	}

	public String 			getFileName()					{return m_strFileName;};
	public byte[]			getContent()					{return m_bContent;};
	/**
	 * Keeps the length in step with the array: null gives length 0, otherwise the array's length.
	 */
	public void				setContent(byte[] bContent)   
	{
		m_bContent = bContent; 
		setLength((m_bContent == null) ? 0 : m_bContent.length);
		// New content makes any earlier checksum stale.
		m_hasChecksum = false;
	};

	/**
	 * Compares content byte by byte with Arrays.equals, so two records with null content count as
	 * equal, while a null or non-DAO argument gives false.
	 */
	public boolean			hasSameContentAs(Object object)
	{
		boolean bResult = false;
		if (object != null &&
			object instanceof BinaryDataDAO)
		{
			BinaryDataDAO bdd = (BinaryDataDAO)object;
			bResult = Arrays.equals(getContent(), bdd.getContent());
		}
		return bResult;
	}
	
	
	public Date				getLastModifiedTime()					{return m_lastModifiedTime;};
	
	public int		   	    getChecksum()					{return m_iChecksum;};
	/**
	 * Derives the checksum from the current content with IssChecksum and marks it valid; add calls
	 * this itself when no valid checksum is held, update does not.
	 */
	public void	            computeChecksum()				
	{
		setChecksum(IssChecksum.getChecksum(getContent()));
		m_hasChecksum = true;
	}
	
	public void                setChecksum(int checksum)
	{
		m_iChecksum = checksum;
		m_hasChecksum = true;
    }
	
	/**
	 * IDs of 0 and below, ID_NOT_SET included, count as unset; delete and update refuse to run
	 * until this is true.
	 */
	public boolean			isBinaryDataIDSet()					{return m_iBinaryDataID > 0;};
	public int				getLength()							{return m_iLength;};
	
	private void			setLength(int iLength)
	{
		m_iLength = iLength;
	};

	/**
	 * A null stream clears content and length. Otherwise the buffer is sized by available(),
	 * filled with one read call, and the stream is closed; content is assigned directly rather
	 * than through setContent, so the checksum flag is left as it was.
	 */
	public void				readFromInputStream(InputStream inputStream)
		throws IOException
	{
		if (inputStream == null)
		{
			setContent(null);
			setLength(0);
		}
		else
		{
			setLength(inputStream.available());
			m_bContent = new byte[getLength()];
			inputStream.read(m_bContent);
			inputStream.close();
		}
	}



	public int				getBinaryDataID()					{return m_iBinaryDataID;};
	public void				setBinaryDataID(int iBinaryDataID)
	{
		m_iBinaryDataID = iBinaryDataID;
		
	}
	
	
	
	
	public int				getBinaryDataType()				{return m_iBinaryDataType;};
	public void				setBinaryDataType(int iBinaryDataType)
	{
		m_iBinaryDataType = iBinaryDataType;
	}
	
	
	
	
	public void				setFileName(String strFileName)
	{
		m_strFileName = strFileName;
	};
	

	/**
	 * Reads a whole file into content, throwing IOException when the file is missing or
	 * unreadable. The length set from file.length() is then replaced by readFromInputStream, which
	 * also closes the stream.
	 */
	public void readFromFile(String fileName)
		throws IOException
	{
		File file = new File(fileName);
		
		if (!file.exists() || !file.canRead())
		{
			throw new IOException("The file " + fileName + " doen't exist or cannot read.");
		}

		setLength((int)file.length());

		FileInputStream fileInputStream = new FileInputStream(file);
		DataInputStream dis = new DataInputStream(fileInputStream);
		readFromInputStream(dis);
		// Needed because readFromInputStream bypasses setContent and would otherwise leave a
		// checksum of older content marked valid.
		m_hasChecksum = false;
	}


	
	/**
	 * Copies content to the named file, creating or overwriting it, in chunks of at most
	 * BUFFER_SIZE bytes; null content throws IOException before any file is opened.
	 */
	public void writeToFile(String strDestinationFileName)
		throws IOException
	{
	
		if (m_bContent == null)
		{
			throw new IOException("There is no binary data is the database.");
		}

		File destFile = new File(strDestinationFileName);
		FileOutputStream fos = new FileOutputStream(destFile);

		ByteArrayInputStream bais = new ByteArrayInputStream(m_bContent);
		DataInputStream dis = new DataInputStream(bais);
		int remaining = dis.available();
		// The buffer is the smaller of content size and 64 KiB. For 153,600 bytes the loop writes
		// 65,536, 65,536 and 22,528; for empty content the buffer has length 0, the loop is
		// skipped and an empty file results.
		int move = (remaining > BUFFER_SIZE) ? BUFFER_SIZE : remaining;
		byte[] buffer = new byte[move];
		while(remaining > 0)
		{
			move = dis.read(buffer);
			fos.write(buffer, 0, move);
			remaining -= move;
		}
		buffer = null;

		fos.close();
		
	}
	
	/**
	 * Opens its own connection, inserts through add(Connection) and closes the connection; an
	 * SQLException from getting the connection becomes ExceptionWhileAdding, while a DBSException
	 * from add(Connection) passes through after the close.
	 */
	public synchronized void add()
	    throws DBSException
	{
		DBSException error = null;
		
		try
		{   
			conn = getConnection();
		
			add(conn);
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileAdding");
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
			/* close the connection */
			DAOCommon.close(conn);
			if (error != null)
			{
				throw error;
			}
		}	
		

	}
	
	/**
	 * Inserts this record with iss_AddBinaryData on a caller-owned connection, which stays open;
	 * only the statement is closed. The new ID comes back in output parameter 1 and replaces this
	 * object's ID.
	 */
	public synchronized void add(Connection dbConnection)
		throws DBSException
	{
		String strStoredProcedure = "{call iss_AddBinaryData (?,?,?,?,?,?,?)}";
		
		DBSException error = null;
		try
		{
			cstmt = 					dbConnection.prepareCall(strStoredProcedure);
			cstmt.setMaxFieldSize(MAX_FIELD_SIZE);				
			cstmt.registerOutParameter(1, Types.INTEGER);
			// add operation - IN params
			if (getBinaryDataType() <= 0)
			{
				cstmt.setNull(2, Types.INTEGER);
			}
			else
			{
				cstmt.setInt(2, getBinaryDataType());
			}
			if (m_bContent != null)
				cstmt.setBytes(3, m_bContent); 				
			else
				cstmt.setBytes(3, null);
			// With no valid checksum held, one is computed from the content here so the stored
			// checksum matches the stored bytes.
			if (!m_hasChecksum)
				computeChecksum();
            cstmt.setInt(4, m_iChecksum);
		
		
			if (m_strFileName == null)
			{
				cstmt.setNull(5, Types.VARCHAR);
			}
			else
			{
				cstmt.setString(5, m_strFileName);
			}
			//Set Delete Ref Count
			cstmt.setInt(6,this.getDeleteRefCount());
			// Must follow prepareCall because setUser binds into the cstmt field.
			setUser(7);
			
			// Call the stored procedure via the callable statement.
			cstmt.executeUpdate();
					
			// Drain any pending results of the processed stored procedure before
			// reading the output parameter.
			while(cstmt.getMoreResults() || cstmt.getUpdateCount() != -1);
			// retrieve output param
			int binaryDataID = cstmt.getInt(1);
			setBinaryDataID(binaryDataID);	
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileAdding");
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
			/* close the callable statement */
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
				}
			}
			catch (SQLException sqle)
			{
				// A failure while closing the statement replaces any earlier error, so the thrown
				// DBSException carries the later cause.
				error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileAdding");
				DAOCommon.handleSQLException(sqle);
			}
			if (error != null)
			{
				throw error;
			}
		}
	}
	
    /**
     * Binds the current thread's user ID at the given position; a user without an ID, or a thread
     * with no security token, gets SQL NULL instead.
     */
    private void setUser(int indexIntoStoredProcedure) throws SQLException
	{
		try
		{
			Integer userID = UserSecurityManager.getUser().getId();
			if (userID != null)
					cstmt.setInt(indexIntoStoredProcedure, userID.intValue());
			else
					cstmt.setNull(indexIntoStoredProcedure, Types.INTEGER);
		}
		catch (NoTokenForThreadException e)
		{
			cstmt.setNull(indexIntoStoredProcedure, Types.INTEGER);
		}
	}
	
	/**
	 * Same connection handling as add(): opens a connection, delegates to delete(Connection),
	 * closes it and rethrows any stored error.
	 */
	public void delete()
	    throws DBSException
	{
		DBSException error = null;
		
		try
		{
			conn = getConnection();
			delete(conn);
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileDeleting", new Object[]{new Integer(getBinaryDataID())});
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
			/* close the connection */
			DAOCommon.close(conn);
			if (error != null)
			{
				throw error;
			}
		}
		
	}
	
	/**
	 * Removes the record by ID with iss_DeleteBinaryData on the caller's connection, which stays
	 * open; the ID check throws BinaryData.IDMustBeSet before any statement is prepared.
	 */
	public void delete(Connection dbConnection)
	   throws DBSException
	{
		if (!isBinaryDataIDSet())
		{
			throw createDBSExceptionForUpdates(null, "BinaryData.IDMustBeSet");
		}

		String strStoredProcedure = "{call iss_DeleteBinaryData (?)}";

		DBSException error = null;
		try
		{

			cstmt = dbConnection.prepareCall(strStoredProcedure);
			cstmt.setInt(1, getBinaryDataID());
			cstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileDeleting", new Object[]{new Integer(getBinaryDataID())});
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
			/* close the callable statement */
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
				}
			}
			catch (SQLException sqle)
			{
				error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileDeleting", new Object[]{new Integer(getBinaryDataID())});
				DAOCommon.handleSQLException(sqle);
			}
			if (error != null)
			{
				throw error;
			}
		}
	}
	
	public void update()
	    throws DBSException
	{
		DBSException error = null;
		
		try
		{
			conn = getConnection();
			update(conn);
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileUpdating", new Object[]{new Integer(getBinaryDataID())});
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
			/* close the connection */
			DAOCommon.close(conn);
			if (error != null)
			{
				throw error;
			}
		}
	}
	
	/**
	 * Rewrites type, content, checksum and file name of the record with this ID through
	 * iss_UpdateBinaryData, recording the current user as parameter 6; unlike add, no checksum is
	 * computed here.
	 */
	public void update(Connection aConn)
	    throws DBSException
	{
		
	
		if (!isBinaryDataIDSet())
		{
			LocalizedMessage msg = new LocalizedMessage("BinaryData.IDMustBeSet");
			throw new DBSException(msg);
		}
		// update operation
		String strStoredProcedure = "{call iss_UpdateBinaryData (?,?,?,?,?,?)}";
		
		DBSException error = null;
		try
		{
			cstmt = 				aConn.prepareCall(strStoredProcedure);
			cstmt.setInt(1,			getBinaryDataID());
			cstmt.setMaxFieldSize(MAX_FIELD_SIZE);

			
			if (getBinaryDataType() <= 0)
			{
				cstmt.setNull(2, Types.INTEGER);
			}
			else
			{
				cstmt.setInt(2, getBinaryDataType());
			}

			
			// Null content is bound as a NULL BLOB.
			if (m_bContent == null)
				cstmt.setNull(3, Types.BLOB);
			else
				cstmt.setBytes(3, m_bContent);
		
		    // After setContent or readFromFile the flag is false, so the checksum is sent as NULL
		    // unless computeChecksum or setChecksum ran first.
		    if (!m_hasChecksum)
				cstmt.setNull(4, Types.INTEGER);
			else
				cstmt.setInt(4, m_iChecksum);
		
		
			if (m_strFileName == null)
			{
				cstmt.setNull(5, Types.VARCHAR);
			}
			else
			{
				cstmt.setString(5, m_strFileName);
			}
			
			setUser(6);			
			cstmt.executeUpdate();
			
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileUpdating", new Object[]{new Integer(getBinaryDataID())});
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
			/* close the callable statement */
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
				}
			}
			catch (SQLException sqle)
			{
				error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileUpdating", new Object[]{new Integer(getBinaryDataID())});
				DAOCommon.handleSQLException(sqle);
			}
			if (error != null)
			{
				throw error;
			}
		}
	}
	
	/**
	 * Builds one new DAO per remaining row, in result set order, with the column layout read by
	 * populateDAOFromResultSet.
	 */
	private static Vector createVectorThroughResultSet(ResultSet rs) throws SQLException
	{
		Vector vecAllBinaryDataDAO = new Vector();
		BinaryDataDAO bdd = null;
		// iterate over each record in the result set and put each into a BinaryDataDAO
		while (rs.next())
		{ 
			bdd = new BinaryDataDAO();
			populateDAOFromResultSet(bdd, rs);

			vecAllBinaryDataDAO.add(bdd);
		}
		return vecAllBinaryDataDAO;
		
	}
	
	/**
	 * Loads every record through iss_GetAllBinaryData; an SQLException becomes
	 * ExceptionWhileGetting, thrown after the resources are closed.
	 */
	public static Vector getAllBinaryDataDAO() throws DBSException
	{
		Connection   conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		String strStoredProcedure = "{call iss_GetAllBinaryData }";
		Vector vecAllBinaryDataDAO = new Vector();
		DBSException error = null;
		try
		{
			conn =     getConnection();
			cstmt = 				 conn.prepareCall(strStoredProcedure);
			rs = 					 cstmt.executeQuery();
			vecAllBinaryDataDAO =    createVectorThroughResultSet(rs);
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle,"BinaryData.ExceptionWhileGetting");
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{	 
			DAOCommon.close(rs, cstmt, conn);
			if (error != null)
			{
				throw error;
			}
		}

		return vecAllBinaryDataDAO;  
	}
	
    /**
     * Loads the record linked to a license ID and requires exactly one row: zero rows, or two or
     * more after each has overwritten the same object, throw ExceptionWhileGetting. An
     * SQLException is wrapped and thrown without going through DAOCommon.handleSQLException.
     */
    public static BinaryDataDAO getBinaryDataByLicenseID(int licenseID) throws DBSException
    {
    	Connection   conn = null;
        CallableStatement cstmt = null;
        ResultSet resultSet = null;
        String strStoredProcedure = "{call iss_GetBinaryDataByLicenseId (?)}";
        BinaryDataDAO binaryData = new BinaryDataDAO();
        try
        {
            conn = getConnection();
            cstmt = conn.prepareCall(strStoredProcedure);
            cstmt.setInt(1, licenseID);
            cstmt.setMaxFieldSize(MAX_FIELD_SIZE);
            resultSet = cstmt.executeQuery();
            int counts = 0;
            while (resultSet.next())
            {
                BinaryDataDAO.populateDAOFromResultSet(binaryData, resultSet);
                counts++;
            }
            if(counts != 1)
            {
                throw createDBSExceptionForUpdates(null,
                    "BinaryData.ExceptionWhileGetting");
            }
        }
        catch (SQLException sqle)
        {
            throw createDBSExceptionForUpdates(sqle,
                "BinaryData.ExceptionWhileGetting");
        }
        finally
        {
            DAOCommon.close(resultSet, cstmt, conn);
        }
        return binaryData;
    }

	/**
	 * Delegates with a flag of 0.
	 */
	public static Vector getAllBinaryDataDAOByType(int type, Date latestModifiedTime)
	    throws DBSException
	{
	    return getAllBinaryDataDAOByType(type, latestModifiedTime, 0);
	}
	
	/**
	 * Loads records of one type through iss_GetAllBinaryDataByType, passing the time bound and
	 * flag to the procedure, which decides how they filter.
	 */
	public static Vector getAllBinaryDataDAOByType(int type, Date latestModifiedTime, int flag)
		throws DBSException
	{
		Connection   conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		String strStoredProcedure = "{call iss_GetAllBinaryDataByType(?,?,?)}";
		Vector vecAllBinaryDataDAO = new Vector();
		DBSException error = null;
		try
		{
			try
			{
				conn = getConnection();
				cstmt = conn.prepareCall(strStoredProcedure);		
				cstmt.setInt(1,type);	
				// A null date is sent as a NULL timestamp; otherwise its millisecond value is
				// bound through TimestampUtil with a GMT calendar rather than the default time
				// zone.
				if (latestModifiedTime == null)
				{					
					cstmt.setNull( 2, java.sql.Types.TIMESTAMP);
				}
				else
				{
					TimestampUtil.setTimestamp(cstmt, 
											2, 
										   new Timestamp(latestModifiedTime.getTime()), 
										   Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			    }
				cstmt.setInt(3, flag);
				cstmt.setMaxFieldSize(MAX_FIELD_SIZE);
				rs = 					 cstmt.executeQuery();
				vecAllBinaryDataDAO =    createVectorThroughResultSet(rs);
			}
			finally
			{
				// The inner finally closes result set and statement; the outer one closes the
				// connection and then throws any stored error.
				if (rs != null)
					rs.close();
				if (cstmt != null)
					cstmt.close();
			}
			
		}
		catch (SQLException sqle)
		{
			error = createDBSExceptionForUpdates(sqle, "BinaryData.ExceptionWhileGetting");
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{	 
			DAOCommon.close(conn);
			if (error != null)
			{
				throw error;
			}
		}

		return vecAllBinaryDataDAO;  
	}
	
	/**
	 * Compares only the stored checksum values and computes nothing; a record whose checksum was
	 * never set compares with 0.
	 */
	public boolean hasSameChecksum(BinaryDataDAO bdd)
	{
		return (this.getChecksum() == bdd.getChecksum());
	}


	@Override
	public String toString()
	{
		StringBuffer output = new StringBuffer();
		output.append("BinaryDataID:" + getBinaryDataID());

		return output.toString();
	}
	
	
	/**
	 * Sets DeleteRefCount to iCount on every row whose ID is in a comma-separated list. Errors, a
	 * malformed list included, are passed to DAOCommon.handleSQLException; this method itself
	 * declares no exception.
	 */
	public static void updateDeleteRefCount(String binaryIDsToDelete, int iCount)
	{
		Connection connection = null;
		Statement statement = null;
		try
		{
			int[] ids = parseBinaryDataIDs(binaryIDsToDelete);
			connection = getConnection();
			String strQuery = 	
				"UPDATE BinaryData SET DeleteRefCount = ?" + 
				" WHERE BinaryDataID IN " +
						"(" + buildPlaceholders(ids.length) + ")" ;
			PreparedStatement pstmt = connection.prepareStatement(strQuery);
			statement = pstmt;
			// Position 1 holds the count, so IDs take positions 2 onward: for "12, 7,30" the query
			// ends IN (?,?,?) and 12, 7 and 30 fill positions 2, 3 and 4.
			pstmt.setInt(1, iCount);
			for (int i = 0; i < ids.length; i++)
			{
				pstmt.setInt(i + 2, ids[i]);
			}
			pstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
		/* Close the statement and the connection */
			DAOCommon.close(statement, connection);
		}
	}
	
	/**
	 * Deletes the rows whose IDs appear in the comma-separated list, with the same parsing and
	 * error handling as updateDeleteRefCount; here the IDs start at position 1.
	 */
	public static void deleteTempBinaryData(String binaryIDsToDelete)
	{
		Connection connection = null;
		Statement statement = null;
		try
		{
			int[] ids = parseBinaryDataIDs(binaryIDsToDelete);
			connection = getConnection();
			String strQuery = 	
				"DELETE FROM  BinaryData WHERE BinaryDataID IN " +
						"(" + buildPlaceholders(ids.length) + ")" ;
			PreparedStatement pstmt = connection.prepareStatement(strQuery);
			statement = pstmt;
			for (int i = 0; i < ids.length; i++)
			{
				pstmt.setInt(i + 1, ids[i]);
			}
			pstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			DAOCommon.handleSQLException(sqle);
		}
		finally
		{
		/* Close the statement and the connection */
			DAOCommon.close(statement, connection);
		}
		
	}
	
	private static Connection getConnection() throws SQLException
		{
			return DBSManager.getConnection();
		}

	/**
	 * Splits on commas and trims each part. A null list, or any part that is not an integer,
	 * throws SQLException before a connection is opened; an empty string yields one empty part and
	 * so fails as an invalid ID.
	 */
	private static int[] parseBinaryDataIDs(String binaryIDs) throws SQLException
	{
		if (binaryIDs == null)
		{
			throw new SQLException("No BinaryDataIDs given");
		}
		String[] parts = binaryIDs.split(",");
		int[] ids = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			try
			{
				ids[i] = Integer.parseInt(parts[i].trim());
			}
			catch (NumberFormatException e)
			{
				throw new SQLException("Invalid BinaryDataID: " + parts[i]);
			}
		}
		return ids;
	}

	/**
	 * Returns count question marks joined by commas, such as ?,?,? for 3, so each ID is bound as a
	 * parameter rather than written into the SQL text.
	 */
	private static String buildPlaceholders(int count)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++)
		{
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	/***
	 * This is a convenience function that creates the appropriate DBSException based on whether or
	 * not sqle is null.
	 * @param sqle An SQLException or null if one is not available.
	 * @param msgKey the message key
	 * @param params the message arguments, or null if there are none
	 */
	private static DBSException createDBSExceptionForUpdates(SQLException sqle, String msgKey, Object[] params)
	{
		LocalizedMessage msg = null;
		DBSException error = null;

		if (params != null && params.length > 0)
		{
			msg = new LocalizedMessage(msgKey, params);
		}
		else
		{
			msg = new LocalizedMessage(msgKey);
		}
		if (sqle != null)
		{
			error = new DBSException(msg, sqle);
		}
		else
		{
			error = new DBSException(msg);
		}
		return error;
		
	}

	  private static DBSException createDBSExceptionForUpdates(SQLException sqle, String msgKey)
	{
		return createDBSExceptionForUpdates(sqle, msgKey, null);
	}   
		  
	  /**
	   * Reads columns 1 to 7 in fixed order: ID, type, content, checksum, file name, last-modified
	   * time and last-modified-by. Checksum is set after content because setContent clears the
	   * checksum flag and setChecksum marks it valid again; a null timestamp leaves the earlier
	   * modified time in place.
	   */
	  public static void populateDAOFromResultSet(BinaryDataDAO dao, ResultSet resultSet) throws SQLException
	  {
		  
		  Logger log = dao.getTrace();
		  int iParamCounter = 0;
		  dao.setBinaryDataID(resultSet.getInt(++iParamCounter));		    			  
		  dao.setBinaryDataType(resultSet.getInt(++iParamCounter));
		  dao.setContent(resultSet.getBytes(++iParamCounter));
		  dao.setChecksum(resultSet.getInt(++iParamCounter));
		  dao.setFileName(resultSet.getString(++iParamCounter));			    
		  log.debug("before get timestamp:");
		  Timestamp lastTime = TimestampUtil.getTimestamp(resultSet, ++iParamCounter);
		  log.debug("get timstamp - ok");
		  if (lastTime != null)
		  {
			  dao.m_lastModifiedTime = new Date(lastTime.getTime());
		  }
		  dao.setLastModifiedBy(resultSet.getString(++iParamCounter));
		  
      }
	private void setLastModifiedBy(String lastUserToModify)
	{
		lastModifiedBy = lastUserToModify;
	}
    public String getLastModifiedBy()
    {
    	return lastModifiedBy;
    }

    /**
     * Sent as parameter 6 by add; stays 0 unless set, and is not read back from query rows.
     */
    private int m_iDeleteRefCount = 0;
    public int getDeleteRefCount()
    {
    	return m_iDeleteRefCount;
    }
    
    public void setDeleteRefCount(int iCount)
    {
    	m_iDeleteRefCount = iCount;
    } 

}
