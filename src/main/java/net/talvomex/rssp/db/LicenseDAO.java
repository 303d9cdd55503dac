/*
 * Stores and reads license records through JDBC stored-procedure calls and a few plain SQL
 * statements. An instance holds one license row in its fields. It is filled by the ID constructor
 * or by populateDAOFromResultSet, edited through setters, and written with add, update or delete;
 * readFromFile and writeToFile move its license file content through BinaryDataDAO. Static methods
 * read lists of licenses, desktop licenses, statistics, nag messages and contact infos, mapping
 * each row through a populate method, and write statistics, contact infos and license updates.
 * Several writes turn auto-commit off, commit at the end and roll back in finally. add and
 * addDesktopAgentLicense also queue an ActionDetailsDAO job on the same connection, so the job and
 * the license row commit together.
 */
package net.talvomex.rssp.db;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.entity.ContactInfo;
import net.talvomex.rssp.entity.DesktopLicense;
import net.talvomex.rssp.entity.IssLicense;
import net.talvomex.rssp.entity.LicenseMessage;
import net.talvomex.rssp.entity.LicenseStats;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.License;
import net.talvomex.rssp.issdk.LicenseManager;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.StringUtil;

/**
 * Instances are mutable and hold no connection. Methods that run SQL here get a connection from
 * getConnection or DBSManager and release it through DAOCommon. updateLicenseByGUIDLM is the
 * exception: it works on a connection its caller supplies.
 */
public class LicenseDAO 
{
    /**
     * -1 marks an unsaved license or a missing binary data row. isLicenseIDSet treats any value of
     * 0 or more as set, so only negative IDs count as unset.
     */
    public static int ID_NOT_SET = -1;
    public static String EMPTY_STRING = "";
    
    /**
     * Key of the BinaryDataDAO row holding the license file. A value of 0 or less means there is
     * no such row: readFromFile then adds one, and add and update send NULL.
     */
    private int m_iBinaryDataID = ID_NOT_SET;
    private int m_iLicenseID = ID_NOT_SET;
    /**
     * Strings start empty rather than null. add and update write an empty or null value as NULL,
     * and a NULL column read back by populateDAOFromResultSet becomes null, not empty.
     */
    private String m_strName = EMPTY_STRING;
    private String m_strFeatures = EMPTY_STRING;
    private String m_strFeatureDescription = EMPTY_STRING;
    /**
     * Only negative counts are written as NULL, so the default 0 is stored as 0.
     */
    private int m_iDeviceCount = 0;
    /**
     * add with createJob set ignores this field and writes 6; otherwise a negative value is
     * written as NULL.
     */
    private int m_iState = 0;
    private String m_strStateDescription = EMPTY_STRING;
    private String m_strMaintenanceDateString = EMPTY_STRING;
    private String m_strExpireDateString = EMPTY_STRING;
    private String m_licenseGUID = EMPTY_STRING;
    /**
     * add and update write an empty or null GUID as NULL.
     */
    private String m_strLicContactInfoGUID = ""; 
    
    /**
     * add and update write a value of 0 or less as NULL. ResultSet.getInt returns 0 for a NULL
     * column, so a NULL read by populateDAOFromResultSet is written back as NULL again.
     */
    private int m_iStatNameID = ID_NOT_SET;
    
    /**
     * Column positions of the rows from iss_getLicStats; populateLicenseStats reads the same
     * positions as literal numbers.
     */
    private static final int STATS_NAME_ID = 1;
    private static final int STATS_NAME = 2;
    private static final int STATS_LIMIT_UPDATED = 3;
    private static final int STATS_CNT_UPDATED = 4;
    private static final int STATS_LICENSE_LIMIT = 5;
    private static final int STATS_IN_LIC_COMPLIANCE = 6;
    private static final int STATS_PROVISIONED_CNT = 7;
    private static final int STATS_MAINT_LIMIT = 8;
    private static final int STATS_MAINT_CNT = 9;
    private static final int STATS_IN_MAINT_COMPLIANCE = 10;
    private static final int STATS_LIC_STAT_START_DATE = 11;
    private static final int STATS_MAINT_START_DATE = 12;
    private static final int STATS_30_DAY_EXP = 13;
    private static final int STATS_30_DAY_MAINT_EXP = 14;
    private static final int STATS_60_DAY_EXP = 15;
    private static final int STATS_60_AY_MAINT_EXP = 16;
    private static final int STATS_90_DAY_EXP = 17;
    private static final int STATS_90_DAY_MAIN_EXP = 18;
    private static final int STATS_STATE_DESC = 19;
    private static final int STATS_MODE = 20;
    private static final int STATS_PHASE = 21;
    private static final int STATS_LMNAME = 22;
    
    /**
     * Column positions of the rows from iss_GetLicenseByStatName, as populateLicense reads them.
     */
    private static final int LIC_ID = 1;
    private static final int LIC_NAME = 2;
    private static final int LIC_BINARY_DATA_ID = 3;
    private static final int LIC_FEATURES = 4;
    private static final int LIC_DEVICE_COUNT = 5;
    private static final int LIC_MAINT_DATE = 6;
    private static final int LIC_EXP_DATE = 7;
    private static final int LIC_STATE = 8;
    private static final int LIC_STATE_DESCR = 9;
    private static final int LIC_TYPE = 10;
    private static final int LIC_KEY_STRING = 11;
    private static final int LIC_STAT_NAME_ID = 12;
    private static final int LIC_CONTACT_GUID = 13;
    private static final int LIC_NEWLIC_ID = 14;
    private static final int LIC_GUID = 15;
    
    /**
     * Column positions of the iss_GetAllDesktopLicense rows, as populateDesktopLicense reads them.
     */
    private static final int DLIC_ID = 1;
    private static final int DLIC_NAME = 2;
    private static final int DLIC_FEATURES = 3;
    private static final int DLIC_DEVICE_COUNT = 4;
    private static final int DLIC_MAINT_DATE = 5;
    private static final int DLIC_EXP_DATE = 6;
    private static final int DLIC_STATE = 7;
    private static final int DLIC_STATE_DESCR = 8;
    private static final int DLIC_KEY_STRING = 9;
    private static final int DLIC_LIC_REPLACEMENT_ID = 10;
    private static final int DLIC_DESCRIPTION = 11;
    private static final int DLIC_AGENT_COUNT = 12;
    
    /**
     * Column positions of the iss_GetLicNagMsg rows, as populateNagMessages reads them.
     */
    private static final int NAG_INCOMPLIANCE = 1;
    private static final int NAG_MESSAGE = 2;
    private static final int NAG_LIC_TYPE = 3;
    private static final int NAG_LICENSE_ID = 4;
    private static final int NAG_STAT_NAME_ID = 5;
    private static final int NAG_DETAILS = 6;
    
    public int getStatNameID()
    {
      return m_iStatNameID;   
    }
    
    public void setStatNameID(int id)
    {
      m_iStatNameID = id;
    }

    public void setLicContactInfoGUID(String guid)
    {
      m_strLicContactInfoGUID = guid;  
    }
    
    public String getLicContactInfoGUID()
    {
      return m_strLicContactInfoGUID;  
    }
    
    
    /**
     * Looks for the letter p in either case anywhere in the feature string. For example "abP"
     * gives true, "ab" gives false, and a null string gives false without throwing.
     */
    public boolean isSiteProtectorKey()
    {
        return (m_strFeatures != null) && 
          ( (m_strFeatures.indexOf('p') >= 0) || (m_strFeatures.indexOf('P') >=0));
    }
    
    /**
     * Stores the file's bytes as binary data of type 2. Only the binary data ID changes in this
     * object; the license row learns the new ID only when add or update runs afterwards.
     */
    public void readFromFile(String fileName)
        throws DBSException, IOException
    {
        BinaryDataDAO bdd = null;
        
        // A positive ID overwrites the existing binary row in place, so repeated reads keep one
        // row per license.
        if (getBinaryDataID() > 0)
        {
            bdd = new BinaryDataDAO(getBinaryDataID());
            bdd.readFromFile(fileName);
            bdd.setBinaryDataType(2);
            bdd.update();
        }
        else
        {
            // With no usable ID a new binary row is added, and its generated ID is copied back so
            // later calls take the update branch.
            bdd = new BinaryDataDAO();
            bdd.readFromFile(fileName);
            bdd.setBinaryDataType(2);
            bdd.add();
            setBinaryDataID(bdd.getBinaryDataID());
        }
        
        bdd = null;
    }

    public void writeToFile(String fileName)
        throws DBSException, IOException
    {
        BinaryDataDAO bdd = null;
        
        // With no binary data ID, a DBSException carrying the license ID is thrown before any file
        // is touched.
        if (getBinaryDataID() <= 0)
        {
            Object[] arr = {new Integer(getLicenseID())};
            LocalizedMessage msg = new LocalizedMessage("PolicyDAO.NoPolicyContent", arr);
            throw new DBSException(msg);
        }
        
        bdd = new BinaryDataDAO(getBinaryDataID());
        bdd.writeToFile(fileName);
        bdd = null;
    }

    public String getFeatureDescription() 
    {
        return m_strFeatureDescription;
    }

    public void setFeatureDescription(String description) 
    {
        m_strFeatureDescription = description;
    }

    public String getFeatures() 
    {
        return m_strFeatures;
    }

    public void setFeatures(String features) 
    {
        m_strFeatures = features;
    }

    public int getDeviceCount() 
    {
        return m_iDeviceCount;
    }

    public void setDeviceCount(int count) 
    {
        m_iDeviceCount = count;
    }

    public int getState() 
    {
        return m_iState;
    }

    public void setState(int state) 
    {
        m_iState = state;
    }

    public String getStateDescription() 
    {
        return m_strStateDescription;
    }

    public void setStateDescription(String description) 
    {
        m_strStateDescription = description;
    }

    public String getMaintenanceDateString() 
    {
        return m_strMaintenanceDateString;
    }

    public void setMaintenanceDateString(String date) 
    {
        m_strMaintenanceDateString = date;
    }

    public void setExpireDateString(String date) 
    {
        m_strExpireDateString = date;
    }

    public String getExpireDateString() 
    {
        return m_strExpireDateString;
    }

    /**
     * 0 counts as set, so only negative IDs such as ID_NOT_SET pass the guard in add and fail the
     * guards in update and delete.
     */
    public boolean isLicenseIDSet()
    {
        return m_iLicenseID >= 0;
    }

    public String getName() 
    {
        return m_strName;
    }

    public void setName(String name) 
    {
        m_strName = name;
    }
    
    public void setLicenseID(int licenseID)
    {
        m_iLicenseID = licenseID;
    }

    public int getLicenseID() 
    {
        return m_iLicenseID;
    }
    
    public String getLicenseGUID()
    {
      return m_licenseGUID;  
    }
    
    /**
     * Sets the value that getLicenseGUID returns and that add and update bind as their last
     * parameter.
     */
    public void setGUID(String GUID)
    {
      m_licenseGUID = GUID;    
    }

    public int getBinaryDataID() 
    {
        return m_iBinaryDataID;
    }

    public void setBinaryDataID(int id) 
    {
        m_iBinaryDataID = id;
    }


	/**
	 * Default Constructor
	 */
	public LicenseDAO()
	{
		// Does nothing
	}
    
    /**
     * Constructor
     * @param license_id The ID of the associated license record
     * @throws DBSException
     */
    public LicenseDAO(int license_id)
        throws DBSException 
    {
        Connection conn	= null; 
        CallableStatement cstmt = null;
        ResultSet rs = null;
        String strStoredProcedureCall = "{call iss_GetLicense(?)}";

        DBSException error = null;
            
        try {
                // The ID constructor fills this very object from the first iss_GetLicense row,
                // using the 16-column layout that populateDAOFromResultSet reads.
                conn = getConnection();
                cstmt = conn.prepareCall(strStoredProcedureCall);
                cstmt.setInt(1, license_id);

                rs = cstmt.executeQuery();

                // Only the first row is used. With no row, the error is built here and thrown from
                // finally after the result set, statement and connection are closed, so the caller
                // sees LicenseDAO.NoRecordForID with the ID.
                if (rs.next()){
                    populateDAOFromResultSet(this, rs);
                } 
                else {
                    Object[] arr = { new Integer(license_id) };
                    LocalizedMessage msg = new LocalizedMessage("LicenseDAO.NoRecordForID",arr);
                    error = new DBSException(msg);
                }
        }
        catch (SQLException sqle){
            // On these paths error stays null, so whether the caller gets an exception depends on
            // the DAOCommon handlers.
            DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e){
            DAOCommon.handleUnknownException(e);
        }
        finally
        {
            DAOCommon.close(rs, cstmt, conn);

            if (error != null)
                throw error;
        }
    }
    
     /**
      * Lists the licenses for one statistics name ID as entity License objects built by
      * populateLicense. An ID of 0 is sent as SQL NULL rather than 0.
      */
     public static List getAllLicensesByProdNameId(int statsNameId) throws DBSException
    {
      List licenseStats = new ArrayList();
      
      String strStoredProcedureCall = "{call iss_GetLicenseByStatName (?)}";
      Connection conn = null;
      CallableStatement cstmt = null;
      ResultSet rs = null;

      DBSException error = null;
      try
      {
        conn = getConnection();

        cstmt = conn.prepareCall(strStoredProcedureCall);
        
        if (statsNameId == 0)
        {
          cstmt.setNull(1, Types.INTEGER);
        }
        else
        {
          cstmt.setInt(1, statsNameId);  
        }
       

        rs = cstmt.executeQuery();

        while (rs.next())
        {
          licenseStats.add(populateLicense(rs));
        }
      } 
      catch (SQLException sqle)
      {
        DAOCommon.handleSQLException(sqle);
        // After the handler runs, the failure is wrapped in a DBSException; finally still closes
        // the result set, statement and connection before it propagates.
        LocalizedMessage msg = new LocalizedMessage(
            "LicenseDAO.SQLExceptionInGetAllLicenseStats");
        throw new DBSException(msg, sqle);
      } 
      finally
      {
        DAOCommon.close(rs, cstmt, conn);
      }
      
      return licenseStats;
    }
    
    /**
     * Maps each iss_GetAllDesktopLicense row through populateDesktopLicense, in the order the
     * procedure returns them; an empty result gives an empty Vector.
     */
    public static Vector getAllDesktopLicenses() throws DBSException
    {
      Vector licenses = new Vector();
      
      String strStoredProcedureCall = "{call iss_GetAllDesktopLicense }";
      Connection conn = null;
      CallableStatement cstmt = null;
      ResultSet rs = null;

      DBSException error = null;
      try
      {
        conn = getConnection();

        cstmt = conn.prepareCall(strStoredProcedureCall);

        rs = cstmt.executeQuery();

        while (rs.next())
        {
          licenses.add(populateDesktopLicense(rs));
        }
      } 
      catch (SQLException sqle)
      {
        DAOCommon.handleSQLException(sqle);
        LocalizedMessage msg = new LocalizedMessage(
            "LicenseDAO.SQLExceptionInGetAllDesktopLicenses");
        throw new DBSException(msg, sqle);
      } 
      finally
      {
        DAOCommon.close(rs, cstmt, conn);
      }
     
      
      
      return licenses;
        
    }
    
    /**
     * Rows whose message column is NULL come back from populateNagMessages as null and are left
     * out of the list.
     */
    public static List getAllNaggingMsgs() throws DBSException
    {
      List licMessages = new ArrayList();
      String strStoredProcedureCall = "{call iss_GetLicNagMsg}";
      Connection conn = null;
      CallableStatement cstmt = null;
      ResultSet rs = null;

      DBSException error = null;
      try
      {
        conn = getConnection();

        cstmt = conn.prepareCall(strStoredProcedureCall);

        rs = cstmt.executeQuery();

        while (rs.next())
        {
          // Mapping a row can call getContactInfos, which opens a second connection while this
          // result set is still open.
          LicenseMessage msg = populateNagMessages(rs);
          if (msg != null)
          {
            licMessages.add(msg);
          }
        }
      } 
      catch (SQLException sqle)
      {
        DAOCommon.handleSQLException(sqle);
        LocalizedMessage msg = new LocalizedMessage(
            "LicenseDAO.SQLExceptionInGetNagMsgs");
        throw new DBSException(msg, sqle);
      } 
      finally
      {
        DAOCommon.close(rs, cstmt, conn);
      }
      
      return licMessages;
      
    }
    
    
    /**
     * Builds one LicenseDAO per iss_getAllLicense row. An SQLException's DBSException is held in
     * error and thrown only after the resources are closed. A Throwable that is not an Exception
     * is only printed, and the rows collected so far are returned.
     */
    public static Vector getAllLicenseDAO()
    throws DBSException 
    {
        Vector vecLicense = new Vector();
        
        String strStoredProcedureCall = "{call iss_getAllLicense}";
        Connection conn			= null; 
        CallableStatement cstmt = null;
        ResultSet rs = null;
        DBSException error = null;
        
        try {
            conn = getConnection();
            cstmt = conn.prepareCall(strStoredProcedureCall);
            rs = cstmt.executeQuery();
            
            while (rs.next())
            {
                LicenseDAO aLicense = new LicenseDAO();
                populateDAOFromResultSet(aLicense, rs);
                vecLicense.add(aLicense);
            }
            
        }
        catch (SQLException sqle) {
            DAOCommon.handleSQLException(sqle);
            
            LocalizedMessage msg = new LocalizedMessage(
                    "LicenseDAO.SQLExceptionInGetAllLicenseDAO");
            error = new DBSException(msg, sqle);
        }
        catch (Exception e) {
            DAOCommon.handleUnknownException(e);
        }
        catch(Throwable t)
        {
          t.printStackTrace();
        }
        
        // Closing happens after the catch blocks rather than in finally, which is why the
        // SQLException path stores its exception in error instead of throwing it.
        DAOCommon.close(rs, cstmt, conn);
        
        if (error != null)
            throw error;
        
        return vecLicense;
    }
    
    
  /**
   * type selects the procedure: 33 runs iss_GetLicContactInfo, 12 runs
   * iss_GetLicContactInfoBylicId, and any other value throws IllegalArgumentException before a
   * connection is opened.
   */
  public static List getContactInfos(int id, int type)
      throws DBSException
  {
    List contacts = new ArrayList();
    
    String strStoredProcedureCall;
    if(type == 33)
    {
      strStoredProcedureCall = "{call iss_GetLicContactInfo (?)}"; 
    }
    else if(type == 12)
    {
      strStoredProcedureCall = "{call iss_GetLicContactInfoBylicId (?)}";    
    }
    else
    {
      throw new IllegalArgumentException(
          "LicenseDAO.getContactInfos was invoked with an invalid invoke type.");
    }
    Connection conn			= null; 
    CallableStatement cstmt = null;
    ResultSet rs = null;
    DBSException error = null;
    
    try
    {
      conn = getConnection();
      
      cstmt = conn.prepareCall(strStoredProcedureCall);
      
      // Only with type 33 does an id of 0 become SQL NULL. Type 12 binds the id as given, so an id
      // of 0 is sent as 0.
      if ( (type == 33) && (id == 0))
      {
        cstmt.setNull(1, Types.INTEGER);
      }
      else
      {
        cstmt.setInt(1, id);  
      }
      
      rs = cstmt.executeQuery();
      
      while (rs.next())
      {
         // Each row is mapped through populateContacts.
         contacts.add(populateContacts(rs));
      }
    }
    catch (SQLException sqle) 
    {
      DAOCommon.handleSQLException(sqle);
      
      LocalizedMessage msg = new LocalizedMessage(
              "LicenseDAO.SQLExceptionInGetContactInfo");
      throw new DBSException(msg, sqle);
    }
    finally
    {
      DAOCommon.close(rs, cstmt, conn); 
    }

    return contacts;
  }
  
  public static Vector getAllContactInfos()
      throws DBSException
  {
    // Passes id 0 with type 33, which binds NULL to the procedure's parameter.
    Vector vec = new Vector(getContactInfos(0, 33));
    
    return vec;
  }
  
    public static Vector getAllLicenseEntries()
        throws DBSException
    {
        // Loads every license through getAllLicenseDAO, passes the Vector to
        // LicenseManager.convertAllFromDAO and returns what that call builds.
        return LicenseManager.convertAllFromDAO(getAllLicenseDAO());
    }
    
    public static Vector getAllLicenseStats()
        throws DBSException
    {
        // Unlike getAllLicensesByProdNameId, this passes 0 on as the integer 0, not as NULL.
        return new Vector(getLicenseStats(0));
    }
    
    public static List getLicenseStats(int siteId)
        throws DBSException
    {
        List licenseStats = new ArrayList();
        
        String strStoredProcedureCall = "{call iss_getLicStats (?)}";
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        DBSException error = null;
        try
        {
            conn = getConnection();

            cstmt = conn.prepareCall(strStoredProcedureCall);
            cstmt.setInt(1, siteId);
            
            rs = cstmt.executeQuery();

            while (rs.next())
            {
                // Each row is mapped by populateLicenseStats; no rows gives an empty list.
                licenseStats.add(populateLicenseStats(rs));
            }
        } 
        catch (SQLException sqle)
        {
            DAOCommon.handleSQLException(sqle);
            LocalizedMessage msg = new LocalizedMessage(
                "LicenseDAO.SQLExceptionInGetAllLicenseStats");
            throw new DBSException(msg, sqle);
        } 
        finally
        {
            DAOCommon.close(rs, cstmt, conn);
        }
        return licenseStats;
    }
    
    /**
     * Inserts a desktop license and, for a positive controller ID, queues a job for that
     * controller in the same transaction. keyString is written to both the second and the eleventh
     * parameter. The returned DesktopLicense carries the new ID and the value 6 that is also
     * written as the eighth parameter.
     */
    public static IssLicense addDesktopAgentLicense(String keyString,
      String description, int controllerId, String username)  throws DBSException
    {
      DesktopLicense license = null;
      
      String strStoredProcedureCall = "{call iss_AddDesktopLicense(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      Connection conn = null;
      CallableStatement cstmt = null;
      try
      {
          try
          {
              conn = getConnection();
              conn.setAutoCommit(false);
              cstmt = conn.prepareCall(strStoredProcedureCall);
              
              cstmt.registerOutParameter(1, Types.INTEGER);
              
              // The check runs after the connection is opened with auto-commit off. A null or
              // empty key therefore passes through finally, which rolls back and closes, and then
              // reaches the outer catch (Exception).
              if (StringUtil.isNullOrEmpty(keyString))
              {
                throw new IllegalArgumentException("Try to save an empty or null Desktop License String.");  
              }
              
              cstmt.setString(2, keyString);
              cstmt.setNull(3, Types.VARCHAR);
              cstmt.setNull(4, Types.SMALLINT);
              cstmt.setNull(5, Types.VARCHAR);
              cstmt.setNull(6, Types.VARCHAR);
              cstmt.setNull(7, Types.VARCHAR);
              cstmt.setInt(8, 6);
              cstmt.setNull(9, Types.VARCHAR);
              cstmt.setInt(10, 1);
              cstmt.setString(11, keyString);
              cstmt.setNull(12, Types.INTEGER);
              cstmt.setString(13, description);
              
              
              // Drains update counts until none is positive, because JDBC output parameters should
              // be read after the statement's results are processed. getUpdateCount returns -1
              // when no result remains, which also ends the loop.
              int updateCount = cstmt.executeUpdate();
              while (updateCount > 0){
                  cstmt.getMoreResults();
                  updateCount = cstmt.getUpdateCount();
              }
              
              // Output parameter 1 holds the license ID the procedure generated.
              int licenseID = cstmt.getInt(1);
              
              license = new DesktopLicense(licenseID, keyString, description, 6);
              
              
              // A job is queued only when both controllerId and licenseID are above 0. A
              // controller ID of -99, 0 or any other negative value skips it.
              if ( (controllerId != -99) && (controllerId > 0) && (licenseID > 0) )
              {
                ActionDetailsDAO add = new ActionDetailsDAO();
                add.setActionType(15);
                add.setNextRunDate((GregorianCalendar)GregorianCalendar.getInstance());
                Sensor licenseSensor = ServerSideRoleManager.getInstance().sensorWithLink(
                  DesktopLicense.class.getName(), "");
                add.setRoleID(licenseSensor.getRoleId());
                add.setControllerId(controllerId);
                add.setScheduledBy(username);
                add.setLastModifiedBy(username);
                add.setItemID(licenseID);
                add.setArguments(keyString);
                // Passing conn keeps the job insert inside this transaction, so the commit below
                // stores it together with the license row, and a failure rolls both back.
                add.add(conn);
              }
              
              conn.commit();
          }
          finally
          {
              // Runs on success and on failure. After a commit the rollback has no pending work;
              // after a failure it undoes the license insert and any job row. Auto-commit is
              // restored before the connection goes back to DAOCommon.
              if (cstmt != null)
                  cstmt.close();
              if (conn != null){
                  conn.rollback();
                  conn.setAutoCommit(true);
                  DAOCommon.close(conn);
              }
          }
      }
      catch (SQLException sqle){
          DAOCommon.handleSQLException(sqle);
        throw new DBSException(new LocalizedMessage("LicenseDAO.AddNewDesktopLicense"), sqle);
      }
      catch (Exception e){
          DAOCommon.handleUnknownException(e);
        throw new DBSException(new LocalizedMessage("LicenseDAO.AddNewDesktopLicense"), e);
      }
      
      return license;
      
      
    }
    
    /**
     * Sets a desktop license's replacement link and description in one auto-commit call. Any
     * negative replacement ID, including -1, is written as NULL; populateDesktopLicense reads that
     * NULL back as 0 and turns it into -1 again.
     */
    public static void updateDesktopLicenseProperty(int licId, int newReplacementId, String newDescription)  
        throws DBSException
    {
       String strStoredProcedureCall = "{call iss_UpdateDesktopLicenseProperty(?,?,?)}";
       Connection conn = null;
       CallableStatement cstmt = null;

       try
       {
         conn = getConnection();

         cstmt = conn.prepareCall(strStoredProcedureCall);
         cstmt.setInt(1, licId);
         
         if ( (newReplacementId == -1) || (newReplacementId < 0) )
         {
           cstmt.setNull(2, Types.INTEGER);  
         }
         else
         {
           cstmt.setInt(2, newReplacementId);
         }
         
         // The description is bound as given, with no conversion of empty strings to NULL.
         cstmt.setString(3, newDescription);
         
         cstmt.executeUpdate();
       } 
       catch (SQLException sqle)
       {
           DAOCommon.handleSQLException(sqle);
         throw new DBSException(new LocalizedMessage("LicenseDAO.UpdateDesktopLicense"), sqle);
       } 
       catch (Exception e)
       {
           DAOCommon.handleUnknownException(e);
          throw new DBSException(new LocalizedMessage("LicenseDAO.UpdateDesktopLicense"), e);
       }
       finally
       {
         DAOCommon.close(cstmt, conn);
       }
    }
    
  /**
   * Maps the first eleven columns, in order, onto the ContactInfo constructor's arguments.
   */
  private static ContactInfo populateContacts(ResultSet rs)
      throws SQLException
  {
    String guid = rs.getString(1);
    String name = rs.getString(2);
    String title = rs.getString(3);
    String company = rs.getString(4);
    String add1 = rs.getString(5);
    String add2 = rs.getString(6);
    String city = rs.getString(7);
    String state = rs.getString(8);
    String postCode = rs.getString(9);
    String country = rs.getString(10);
    String email = rs.getString(11);
    
    // twelfth column is read but not used
    rs.getString(12);
    
    return new ContactInfo(guid, name, title, company, add1, add2, city, 
        state, postCode, country, email);
  }
    
    
    
    /**
     * Reads columns by position in the STATS_* layout, though not in index order. Both compliance
     * flags are trimmed of surrounding whitespace, so "1  " becomes "1", while a NULL stays null.
     */
    private static LicenseStats populateLicenseStats(ResultSet rs)
        throws SQLException
    {
        int statNameId = rs.getInt(1);
        String sensorTypeName = rs.getString(2);
        String licenseLimit = rs.getString(5);
        String provisionedCounts = rs.getString(7);
        String maintCounts = rs.getString(9);
        String maintLimits = rs.getString(8);
        
        String _30dayExp = rs.getString(13);
        String _30dayMaintExp = rs.getString(14);
        String _60dayExp = rs.getString(15);
        String _60dayMaintExp = rs.getString(16);
        String _90dayExp = rs.getString(17);
        String _90dayMaintExp = rs.getString(18);
        
        String inLicComplianceStr = rs.getString(6);
        if (inLicComplianceStr != null)
        {
          inLicComplianceStr = inLicComplianceStr.trim();
        }
        
        String inMaintComplianceStr = rs.getString(10);
        if (inMaintComplianceStr != null)
        {
          inMaintComplianceStr = inMaintComplianceStr.trim();
        }
        
        String licStartDateString = rs.getString(11);
        
        String strStateDesc = rs.getString(19);
        String strMode = rs.getString(20);
        String strPhase = rs.getString(21);
        String strLMName = rs.getString(22);
        
        // maint license start date
        String strMaintStartDate = rs.getString(12);
        String strLimitDate = rs.getString(3);
        String strCountDate = rs.getString(4);
        
        LicenseStats licStats = new LicenseStats(statNameId, 
          sensorTypeName, provisionedCounts, licenseLimit, 
          maintCounts, maintLimits, _30dayExp, 
          _30dayMaintExp, _60dayExp, _60dayMaintExp, 
          _90dayExp, _90dayMaintExp, inLicComplianceStr, 
          inMaintComplianceStr, licStartDateString,
          strStateDesc, strMode, strPhase, strLMName);
        
        // The maintenance start date and the limit and count update times are set after
        // construction, through setters.
        licStats.setMaintLicStartDateStr(strMaintStartDate);
        licStats.setLimitUpdateTimeStr(strLimitDate);
        licStats.setCountUpdateTimeStr(strCountDate);
        
        return licStats;
    }

    /**
     * Adds an ISS license to the RSS system.  This basically writes the license
     * to the database so that it can be found anywhere the method is called.
     * 
     * @throws DBSException
     */
    public void add(String username) 
        throws DBSException 
    {
        // Always asks for a job, so the stored state is forced to 6.
        add(true, username);
    }

    /**
     * Adds an ISS license to the RSS system.  This basically writes the license
     * to the database so that it can be found anywhere the method is called.
     * 
     * @param createJob Indicates whether or not to create a job.
     * @throws DBSException
     */
    public void add(boolean createJob, String username) 
        throws DBSException 
    {
        // Refuses an object whose ID is already 0 or more, so an instance loaded from the database
        // or already added cannot be inserted a second time.
        if (isLicenseIDSet())
        {
            Object[] arr = {new Integer(getLicenseID())};
            LocalizedMessage msg = new LocalizedMessage(
                    "LicenseDAO.IDAlreadyInUse", arr);
            throw new DBSException(msg);
        }
        
        String strStoredProcedureCall 
            = "{call iss_AddLicense(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        Connection conn = null;
        CallableStatement cstmt = null;
        
        try {
            try {
                conn = getConnection();
                conn.setAutoCommit(false);
                cstmt = conn.prepareCall(strStoredProcedureCall);
                // Parameter 1 returns the generated ID. Parameters 2 to 16 follow the column order
                // that populateDAOFromResultSet reads back, with empty strings and non-positive
                // IDs written as NULL.
                cstmt.registerOutParameter(1, Types.INTEGER);
                
                if (StringUtil.isNullOrEmpty(m_strName))
                    cstmt.setNull(2, Types.VARCHAR);
                else
                    cstmt.setString(2, m_strName);
                
                if (getBinaryDataID() <= 0)
                    cstmt.setNull(3, Types.INTEGER);
                else
                    cstmt.setInt(3, getBinaryDataID());
                
                if (StringUtil.isNullOrEmpty(m_strFeatures))
                    cstmt.setNull(4, Types.VARCHAR);
                else
                    cstmt.setString(4, m_strFeatures);
                
                if (StringUtil.isNullOrEmpty(m_strFeatureDescription))
                    cstmt.setNull(5, Types.VARCHAR);
                else
                    cstmt.setString(5, m_strFeatureDescription);
                
                // Only negative counts become NULL; 0 is stored as 0.
                if (m_iDeviceCount < 0)
                    cstmt.setNull(6, Types.INTEGER);
                else
                    cstmt.setInt(6, m_iDeviceCount);
                
                if (StringUtil.isNullOrEmpty(m_strMaintenanceDateString))
                    cstmt.setNull(7, Types.VARCHAR);
                else
                    cstmt.setString(7, m_strMaintenanceDateString);
                
                if (StringUtil.isNullOrEmpty(m_strExpireDateString))
                    cstmt.setNull(8, Types.VARCHAR);
                else
                    cstmt.setString(8, m_strExpireDateString);
                
                // With createJob the state is forced to 6, the value getNewlyAddedLicense selects
                // on. Without it, the field's own state is written, and a negative value is
                // written as NULL.
                if (! createJob)
                {
                    if (m_iState < 0){
                        cstmt.setNull(9, Types.INTEGER);
                    } else {
                        cstmt.setInt(9, m_iState);
                    }
                }
                else
                    cstmt.setInt(9, 6);
                
                if (StringUtil.isNullOrEmpty(m_strStateDescription))
                    cstmt.setNull(10, Types.VARCHAR);
                else
                    cstmt.setString(10, m_strStateDescription);
                
                // Parameters 11, 12 and 15 are fixed at 0, NULL and NULL, as in update.
                cstmt.setInt(11, 0);
                cstmt.setNull(12, Types.VARCHAR);
                
                if (getStatNameID() <= 0)
                    cstmt.setNull(13, Types.INTEGER);
                else
                    cstmt.setInt(13, getStatNameID());
                
                if (StringUtil.isNullOrEmpty(getLicContactInfoGUID()))
                    cstmt.setNull(14, Types.VARCHAR);
                else
                    cstmt.setString(14, getLicContactInfoGUID());
                
                cstmt.setNull(15, Types.INTEGER);
                
                if (StringUtil.isNullOrEmpty(getLicenseGUID()))
                    cstmt.setNull(16, Types.VARCHAR);
                else
                    cstmt.setString(16, getLicenseGUID());
                
                int updateCount = cstmt.executeUpdate();
                while (updateCount > 0)
                {
                    cstmt.getMoreResults();
                    updateCount = cstmt.getUpdateCount();
                }
                
                // The generated ID is stored before the job is built because it becomes the job's
                // item ID. It also makes isLicenseIDSet true, so a second add on this object is
                // refused.
                int licenseID = cstmt.getInt(1);
                setLicenseID(licenseID);
                
                if (createJob)
                {
                    ActionDetailsDAO add = new ActionDetailsDAO();
                    add.setActionType(15);
                    add.setNextRunDate(
                            (GregorianCalendar)GregorianCalendar.getInstance());
                    Sensor licenseSensor 
                    = ServerSideRoleManager.getInstance().sensorWithLink(
                            IssLicense.class.getName(), "");
                    add.setRoleID(licenseSensor.getRoleId());
                    add.setScheduledBy(username);
                    add.setLastModifiedBy(username);
                    // The job carries the fixed argument ADD and, unlike the job in
                    // addDesktopAgentLicense, no controller ID.
                    add.setArguments("ADD");
                    add.setItemID(licenseID);
                    add.add(conn);
                }
            	conn.commit();
            }
            finally
            {
            	// Runs on success and on failure: after a commit the rollback finds nothing
            	// pending, and after a failure it undoes the license insert and the job insert
            	// together.
            	if (cstmt != null)
            		cstmt.close();
            	if (conn != null){
            		conn.rollback();
            		conn.setAutoCommit(true);
            		DAOCommon.close(conn);
            	}
            }
            
        }
        catch (SQLException sqle){
            // Failures go to the DAOCommon handlers; this method builds no DBSException of its
            // own.
            DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e){
            DAOCommon.handleUnknownException(e);
        }
    }
    
     /**
      * Removes every Statistic row whose StatNameID equals the stats object's ID, using one plain
      * SQL statement in auto-commit mode. Having no matching rows is not an error.
      */
     public static void deleteLicStats(LicenseStats licStats) throws DBSException
    {
      Connection conn = null;
      PreparedStatement stmt = null;
      
      try
      {
        conn = DBSManager.getConnection();
        try
        {
          stmt = conn.prepareStatement(
            "DELETE FROM Statistic WHERE StatNameID = ?");
          stmt.setInt(1, licStats.getId());
          
          stmt.executeUpdate();
        }
        finally
        {
          DAOCommon.close(stmt, conn);
        }
      }
      catch (SQLException sqle){
          DAOCommon.handleSQLException(sqle);
      }
      catch (Exception e){
          DAOCommon.handleUnknownException(e);
      }
      
    }
    
    /**
     * Writes a contact through iss_UpdateLicContactInfo. The ID and the name are bound as given,
     * and the other nine fields become NULL when null or empty.
     */
    public static void addUpdateContactInfo(ContactInfo contact) throws DBSException
    {
        String strStoredProcedureCall 
          = "{call iss_UpdateLicContactInfo(?,?,?,?,?,?,?,?,?,?,?,?)}";
          
      Connection conn = null;
      CallableStatement cstmt = null;
  
      try
      {
        conn = getConnection();
        cstmt = conn.prepareCall(strStoredProcedureCall);
        cstmt.setString(1, contact.getId());
        cstmt.setString(2, contact.getName());
        
        if (StringUtil.isNullOrEmpty(contact.getTitle()))
          cstmt.setNull(3, Types.VARCHAR);
        else
          cstmt.setString(3, contact.getTitle());
        
        if (StringUtil.isNullOrEmpty(contact.getCompanyName()))
          cstmt.setNull(4, Types.VARCHAR);
        else
          cstmt.setString(4, contact.getCompanyName());
        
        if (StringUtil.isNullOrEmpty(contact.getAddress_1()))
          cstmt.setNull(5, Types.VARCHAR);
        else
          cstmt.setString(5, contact.getAddress_1());
        
        if (StringUtil.isNullOrEmpty(contact.getAddress_2()))
          cstmt.setNull(6, Types.VARCHAR);
        else
          cstmt.setString(6, contact.getAddress_2());
        
        if (StringUtil.isNullOrEmpty(contact.getCity()))
          cstmt.setNull(7, Types.VARCHAR);
        else
          cstmt.setString(7, contact.getCity());
        
        if (StringUtil.isNullOrEmpty(contact.getState()))
          cstmt.setNull(8, Types.VARCHAR);
        else
          cstmt.setString(8, contact.getState());
        
        if (StringUtil.isNullOrEmpty(contact.getPostCode()))
          cstmt.setNull(9, Types.VARCHAR);
        else
          cstmt.setString(9, contact.getPostCode());
        
        if (StringUtil.isNullOrEmpty(contact.getCountry()))
          cstmt.setNull(10, Types.VARCHAR);
        else
          cstmt.setString(10, contact.getCountry());
        
        if (StringUtil.isNullOrEmpty(contact.getEmail()))
          cstmt.setNull(11, Types.VARCHAR);
        else
          cstmt.setString(11, contact.getEmail());
        
        // Parameter 12 is always NULL; populateContacts likewise reads a twelfth column and
        // discards it.
        cstmt.setNull(12, Types.VARCHAR);
        
        cstmt.executeUpdate();
      }
      catch (SQLException sqle){
          DAOCommon.handleSQLException(sqle);
      }
      catch (Exception e){
          DAOCommon.handleUnknownException(e);
      }
      finally
      {
        DAOCommon.close(cstmt, conn);
      }
    }
    
    /**
     * Deletes the contact only when no License row refers to its GUID. A contact still in use
     * stays in place, and the statement simply affects no rows.
     */
    public static void deleteContactInfo(ContactInfo contact) throws DBSException
    {
      Connection conn = null;
      PreparedStatement stmt = null;
      
      try
      {
        conn = DBSManager.getConnection();
        try
        {
          stmt = conn.prepareStatement(
            "DELETE FROM LicContactInfo WHERE LicContactInfoGUID = ? " +
            "AND LicContactInfoGUID NOT IN " +
            "(SELECT DISTINCT LicContactInfoGUID FROM License)");
          stmt.setString(1, contact.getId());
          
          stmt.executeUpdate();
        }
        finally{
          DAOCommon.close(stmt, conn);
        }
      }
      catch (SQLException sqle){
          DAOCommon.handleSQLException(sqle);
      }
      catch (Exception e){
          DAOCommon.handleUnknownException(e);
      }
      
    }

    /**
     * Binds NULL for null or empty values, so "" becomes NULL and "x" is bound as "x".
     * addUpdateLicStats is its only caller here.
     */
    private static void setString(CallableStatement cstmt, int index, 
        String value) throws SQLException
    {
      if (StringUtil.isNullOrEmpty(value))
      {
        cstmt.setNull(index, Types.VARCHAR);
      }
      else
      {
        cstmt.setString(index, value);
      }
    }

    /**
     * Writes one statistics row, keyed by the stats ID, through iss_updateLicStats in auto-commit
     * mode. Every string value goes through setString, so empty strings are stored as NULL.
     */
    public static void addUpdateLicStats(LicenseStats licStats) throws DBSException
    {
        String strStoredProcedureCall 
          = "{call iss_updateLicStats(?,?,?,?,?,?,?,?," +
            "?,?,?,?,?,?,?,?,?,?,?,?)}";
          
      Connection conn = null;
      CallableStatement cstmt = null;
  
      try
      {
        conn = getConnection();
        cstmt = conn.prepareCall(strStoredProcedureCall);
        
        cstmt.setInt(1, licStats.getId());
        setString(cstmt, 2, licStats.getLimitUpdateTimeStr());
        setString(cstmt, 3, licStats.getCountUpdateTimeStr());
        setString(cstmt, 4, licStats.getLimits());
        setString(cstmt, 5, licStats.getInLicenseCompliance());
        setString(cstmt, 6, licStats.getCounts());
        setString(cstmt, 7, licStats.getMaintLimits());
        setString(cstmt, 8, licStats.getMaintCounts());
        setString(cstmt, 9, licStats.getInMaintLicenseCompliance());
        setString(cstmt, 10, licStats.getLicenseStartDateStr());
        setString(cstmt, 11, licStats.getMaintLicStartDateStr());
        
        setString(cstmt, 12, licStats.get30dayExpiredCounts());
        setString(cstmt, 13, licStats.get30dayExpiredMaintCounts());
        setString(cstmt, 14, licStats.get60dayExpiredCounts());
        setString(cstmt, 15, licStats.get60dayExpiredMaintCounts());
        setString(cstmt, 16, licStats.get90dayExpiredCounts());
        setString(cstmt, 17, licStats.get90dayExpiredMaintCounts());
        setString(cstmt, 18, licStats.getStateDesc());
        
        setString(cstmt, 19, licStats.getMode());
        setString(cstmt, 20, licStats.getPhase());
        
        cstmt.executeUpdate();
        
      }
      catch (SQLException sqle){
          DAOCommon.handleSQLException(sqle);
      }
      catch (Exception e){
          DAOCommon.handleUnknownException(e);
      }
      finally
      {
        DAOCommon.close(cstmt, conn);
      }
    }
    
    /**
     * Applies every ISS SDK license in the Vector inside one transaction: if any update throws,
     * none is committed, because the finally block rolls back before closing. Each element must be
     * a License; any other element makes the cast throw, and the whole batch is rolled back.
     */
    public static void updateLicense(Vector vecIssdkLicenses)
        throws DBSException
    {
        Connection conn = null;
        CallableStatement cstmt = null;
        
        try {
            try {
                conn = getConnection();
                conn.setAutoCommit(false);
                
                for (int i = 0; i < vecIssdkLicenses.size(); i++)
                {
                    License issdkLicense = (License)vecIssdkLicenses.get(i);
                    // Each call reuses conn and commits nothing itself, which is what lets one
                    // commit cover the whole Vector.
                    updateLicenseByGUIDLM(issdkLicense, conn);
                }

                conn.commit();
            }
            finally
            {
                if (cstmt != null)
                    cstmt.close();
                
                if (conn != null){
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DAOCommon.close(conn);
                }
            }
        }
        catch (SQLException sqle){
            DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e){
            DAOCommon.handleUnknownException(e);
        }
    }
    
    /**
     * Updates one license row on the caller's connection without committing, so it joins the
     * caller's transaction. Parameter 4 is always NULL. The key ID and the binary data ID are
     * bound as integers even when they are zero or negative.
     */
    public static void updateLicenseByGUIDLM(License issdkLicense, 
        Connection conn)
        throws SQLException
    {
        String strStoredProcedureCall 
            = "{call iss_UpdateLicenseByGUIDLM(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        CallableStatement cstmt = null;
        
        cstmt = conn.prepareCall(strStoredProcedureCall);
        cstmt.setInt(1, (int)issdkLicense.GetKeyID());
        
        if (StringUtil.isNullOrEmpty(issdkLicense.GetKeyName()))
            cstmt.setNull(2, Types.VARCHAR);
        else
            cstmt.setString(2, issdkLicense.GetKeyName());
        
        cstmt.setInt(3, (int)issdkLicense.getBinaryDataID());
        
        // the stored key string lives in the Features column; leave it untouched
        cstmt.setNull(4, Types.VARCHAR);
        if (StringUtil.isNullOrEmpty(issdkLicense.GetFeaturesLongDesc()) )
            cstmt.setNull(5, Types.VARCHAR);
        else
            cstmt.setString(5, issdkLicense.GetFeaturesLongDesc());
            
        // The SDK's device count is cast to int, and a negative count goes out as NULL.
        int iDeviceCount = (int)issdkLicense.GetDeviceCount();
        
        if (iDeviceCount < 0)
            cstmt.setNull(6, Types.INTEGER);
        else
            cstmt.setInt(6, iDeviceCount);
        
        if (StringUtil.isNullOrEmpty(issdkLicense.GetMaintDate()))
            cstmt.setNull(7, Types.VARCHAR);
        else
            cstmt.setString(7, issdkLicense.GetMaintDate());
        
        if (StringUtil.isNullOrEmpty(issdkLicense.GetExpDate()))
            cstmt.setNull(8, Types.VARCHAR);
        else
            cstmt.setString(8, issdkLicense.GetExpDate());
        
        // A status of 6 is sent as -1, while a status of 3 stays 3. Unlike in update, this value
        // is always bound as an integer and never as NULL.
        int iState = (int)issdkLicense.GetLicenseStatus();
        
        if (iState == 6)
            iState = -1;
        
        cstmt.setInt(9, iState);
        
        if (StringUtil.isNullOrEmpty(issdkLicense.GetLicenseStatusString()))
            cstmt.setNull(10, Types.VARCHAR);
        else
            cstmt.setString(10, issdkLicense.GetLicenseStatusString());

        // Parameters 11 to 13 are fixed. The statistics name ID, the contact GUID and the license
        // GUID follow in parameters 14 to 16, with non-positive IDs and empty strings as NULL.
        cstmt.setInt(11, 0); 
        cstmt.setNull(12, Types.VARCHAR);
        cstmt.setNull(13, Types.INTEGER);
        
        int iStateNameID = (int)issdkLicense.getStatNameID();
        
        if (iStateNameID <= 0)
            cstmt.setNull(14, Types.INTEGER);
        else
            cstmt.setInt(14, iStateNameID);
        
        if (StringUtil.isNullOrEmpty(issdkLicense.getContactGUID()))
            cstmt.setNull(15, Types.VARCHAR);
        else
            cstmt.setString(15, issdkLicense.getContactGUID());
        
        if (StringUtil.isNullOrEmpty(issdkLicense.GetLicGUID()))
            cstmt.setNull(16, Types.VARCHAR);
        else
            cstmt.setString(16, issdkLicense.GetLicGUID());

        cstmt.executeUpdate();
    }
    
    /**
     * Deletes through iss_DeleteLicenseByGUID inside a transaction; the finally block rolls back
     * if the commit was not reached.
     */
    public static void deleteLicensesByGUID(String guid)
        throws DBSException 
    {
        Connection conn = null;
        CallableStatement cstmt = null;
        
        try {
            try {
                conn = getConnection();
                conn.setAutoCommit(false);
                
                cstmt = conn.prepareCall("{call iss_DeleteLicenseByGUID(?)}");
                cstmt.setString(1, guid);
                cstmt.executeUpdate();
                
                conn.commit();
            }
            finally
            {
                if (cstmt != null)
                    cstmt.close();
                
                if (conn != null){
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DAOCommon.close(conn);
                }
            }
        }
        catch (SQLException sqle){
            DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e){
            DAOCommon.handleUnknownException(e);
        }
    }
    
    /**
     * Queues a job through ActionDetailsDAO.add() with no connection passed, so it is not part of
     * any transaction opened in this class. The job's arguments are the given list of deleted
     * names.
     */
    public static void createDeleteJob(String listGUID, 
        String username, String listOfDeletedNames)
        throws DBSException
    {
        ActionDetailsDAO add = new ActionDetailsDAO();
        add.setActionType(15);
        add.setNextRunDate((GregorianCalendar)GregorianCalendar.getInstance());
        Sensor licenseSensor 
        = ServerSideRoleManager.getInstance().sensorWithLink(
                IssLicense.class.getName(), "");
        add.setRoleID(licenseSensor.getRoleId());
        add.setScheduledBy(username);
        add.setLastModifiedBy(username);
        add.setArguments(listOfDeletedNames);
        add.add();
    }
    
    /**
     * Deletes by ID in auto-commit mode, without the isLicenseIDSet check that delete() makes. SQL
     * and other exceptions go to DAOCommon and are then rethrown as a DBSException.
     */
    public static void deleteLicenseById(int id)
        throws DBSException 
    {
        Connection conn = null;
        CallableStatement cstmt = null;
        
        try {
            try {
                conn = getConnection();
                
                cstmt = conn.prepareCall("{call iss_DeleteLicense(?)}");
                cstmt.setInt(1, id);
                cstmt.executeUpdate();
            }
            finally
            {
                DAOCommon.close(cstmt, conn);
            }
        }
        catch (SQLException sqle)
        {
            DAOCommon.handleSQLException(sqle);
            throw new DBSException(
                new LocalizedMessage("LicenseDAO.SQLExceptionInDeleteLicense"), 
                sqle);
        }
        catch (Exception e)
        {
            DAOCommon.handleUnknownException(e);
            throw new DBSException(
                    new LocalizedMessage("LicenseDAO.SQLExceptionInDeleteLicense"),  
                    e);
        }
    }

    /**
     * Deletes a license from the RSS system.  This method basically removes the
     * license from the database so that it will no longer be found anywhere
     * that the method is called.
     * 
     * @throws DBSException
     */
    public void delete() 
        throws DBSException 
    {
        // Needs an ID of 0 or more; ID_NOT_SET throws LicenseDAO.IDMustBeSet before any connection
        // is opened.
        if ( ! isLicenseIDSet())
        {
            LocalizedMessage msg = new LocalizedMessage(
                    "LicenseDAO.IDMustBeSet");
            throw new DBSException(msg);
        }
        
        Connection conn = null;
        CallableStatement cstmt = null;
        
        try {
            try {
                conn = getConnection();
                conn.setAutoCommit(false);

                cstmt = conn.prepareCall("{call iss_DeleteLicense(?)}");
                cstmt.setInt(1, getLicenseID());
                cstmt.executeUpdate();
                
                // The commit must come before the finally block, whose rollback would otherwise
                // discard the delete.
                conn.commit();
            }
            finally
            {
                if (cstmt != null)
                    cstmt.close();
                
                if (conn != null){
                    conn.rollback();
                    conn.setAutoCommit(true);
                    DAOCommon.close(conn);
                }
            }
        }
        catch (SQLException sqle){
            DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e){
            DAOCommon.handleUnknownException(e);
        }
    }
    
    public static void deleteDesktopLicense(int id) throws DBSException
    {
      
      String strStoredProcedureCall = "{call iss_DeleteDesktopLicense(?)}";
      Connection conn = null;
      CallableStatement cstmt = null;

      // The ID check sits outside the try, so 0 or a negative ID throws IllegalArgumentException
      // directly rather than being wrapped in a DBSException.
      if (id <= 0)
      {
        throw new IllegalArgumentException("Try to delete a DesktopLicense that does not have a valid id.");  
      }

      try
      {
        conn = getConnection();
        cstmt = conn.prepareCall(strStoredProcedureCall);
        

        cstmt.setInt(1, id);
        
        cstmt.executeUpdate();
      }
      catch (SQLException sqle)
      {
          DAOCommon.handleSQLException(sqle);
          sqle.printStackTrace();
        throw new DBSException(new LocalizedMessage("LicenseDAO.AddNewDesktopLicense"), sqle);
      }
      catch (Exception e)
      {
          DAOCommon.handleUnknownException(e);
        throw new DBSException(new LocalizedMessage("LicenseDAO.AddNewDesktopLicense"), e);
      }
      finally
      {
        DAOCommon.close(cstmt, conn);
      }
    }

    /**
     * Updates an ISS license within the RSS system.  This method basically 
     * writes the changed license to the database so that it can be found 
     * anywhere the method is called.
     * 
     * @throws DBSException
     */
    public void update() 
        throws DBSException 
    {
        // Needs an ID of 0 or more, as in delete; the check happens before any connection is
        // opened.
        if ( ! isLicenseIDSet())
        {
            LocalizedMessage msg = new LocalizedMessage(
                    "LicenseDAO.IDMustBeSet");
            throw new DBSException(msg);
        }
        
        // Same parameter layout as add, but parameter 1 binds this license's ID, and the state
        // comes from the field, with negative values as NULL and no forcing to 6. Runs in
        // auto-commit mode.
        String strStoredProcedureCall 
            = "{call iss_UpdateLicense(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        Connection conn = null;
        CallableStatement cstmt = null;
        
        try {
            conn = getConnection();
            cstmt = conn.prepareCall(strStoredProcedureCall);
            cstmt.setInt(1, getLicenseID());
            
            if (StringUtil.isNullOrEmpty(m_strName))
                cstmt.setNull(2, Types.VARCHAR);
            else
                cstmt.setString(2, m_strName);
            
            if (getBinaryDataID() <= 0)
                cstmt.setNull(3, Types.INTEGER);
            else
                cstmt.setInt(3, getBinaryDataID());
            
            if (StringUtil.isNullOrEmpty(m_strFeatures))
                cstmt.setNull(4, Types.VARCHAR);
            else
                cstmt.setString(4, m_strFeatures);
            
            if (StringUtil.isNullOrEmpty(m_strFeatureDescription))
                cstmt.setNull(5, Types.VARCHAR);
            else
                cstmt.setString(5, m_strFeatureDescription);
            
            if (m_iDeviceCount < 0)
                cstmt.setNull(6, Types.INTEGER);
            else
                cstmt.setInt(6, m_iDeviceCount);
            
            if (StringUtil.isNullOrEmpty(m_strMaintenanceDateString))
                cstmt.setNull(7, Types.VARCHAR);
            else
                cstmt.setString(7, m_strMaintenanceDateString);
            
            if (StringUtil.isNullOrEmpty(m_strExpireDateString))
                cstmt.setNull(8, Types.VARCHAR);
            else
                cstmt.setString(8, m_strExpireDateString);
            
            if (m_iState < 0){
                cstmt.setNull(9, Types.INTEGER);
            } else {
                cstmt.setInt(9, m_iState);
            }
            
            if (StringUtil.isNullOrEmpty(m_strStateDescription))
                cstmt.setNull(10, Types.VARCHAR);
            else
                cstmt.setString(10, m_strStateDescription);
            
            cstmt.setInt(11, 0);
            cstmt.setNull(12, Types.VARCHAR);
            
            if (getStatNameID() <= 0)
                cstmt.setNull(13, Types.INTEGER);
            else
                cstmt.setInt(13, getStatNameID());
            
            if (StringUtil.isNullOrEmpty(getLicContactInfoGUID()))
                cstmt.setNull(14, Types.VARCHAR);
            else
                cstmt.setString(14, getLicContactInfoGUID());
            
            cstmt.setNull(15, Types.INTEGER);
            
            if (StringUtil.isNullOrEmpty(getLicenseGUID()))
                cstmt.setNull(16, Types.VARCHAR);
            else
                cstmt.setString(16, getLicenseGUID());
            
            cstmt.executeUpdate();
        }
        catch (SQLException sqle){
            DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e){
            DAOCommon.handleUnknownException(e);
        }
        finally
        {
            DAOCommon.close(cstmt, conn);
        }
    }

    @Override
    public boolean equals(Object object)
    {
        // Equality uses the license ID alone, so two unsaved objects that both hold ID_NOT_SET
        // compare equal.
        if ((object == null) || ! (object instanceof LicenseDAO))
            return false;
        
        return getLicenseID() == ((LicenseDAO)object).getLicenseID();
    }
    
    /**
     * This method looks up to see if the license contains the same 
     * content as the argument license passed into the method
     * @param license
     */
    public boolean hasSameContentAs(LicenseDAO license)
        throws DBSException 
    {
        // Matching binary data IDs return true without reading any data, including when both are
        // ID_NOT_SET. Otherwise both binary rows are loaded and their contents compared by
        // BinaryDataDAO.
        int binaryDataID = license.getBinaryDataID();
        
        if (binaryDataID == getBinaryDataID())
            return true;
        
        BinaryDataDAO bdd1 = new BinaryDataDAO(getBinaryDataID());
        BinaryDataDAO bdd2 = new BinaryDataDAO(license.getBinaryDataID());
        return bdd1.hasSameContentAs(bdd2);
    }

    @Override
    public String toString()
    {
        // Name and features print as null when their database columns were NULL.
        StringBuffer output = new StringBuffer();
        
        output.append("LicenseID:" + getLicenseID());
        output.append(",Name:" + getName());
        output.append(",Features:" + getFeatures());
        
        return output.toString();
    }
    
    private static Connection getConnection()
        throws SQLException 
    {
        // The single place where most methods here get a connection; deleteLicStats and
        // deleteContactInfo call DBSManager directly instead.
        Connection conn	= null;
        conn = DBSManager.getConnection();
        return conn;
    }
    
    /**
     * Populates a license data access object from the result set.
     */
    protected static void populateDAOFromResultSet(LicenseDAO dao, ResultSet rs)
	    throws SQLException 
	{
         // Reads the 16-column layout of the iss_GetLicense and iss_getAllLicense rows. getInt
         // returns 0 for SQL NULL, so a NULL binary data ID reads as 0, which readFromFile treats
         // as no binary row and add and update write back as NULL.
         dao.setLicenseID(rs.getInt(1));
         dao.setName(rs.getString(2));
         dao.setBinaryDataID(rs.getInt(3));
         dao.setFeatures(rs.getString(4));
         dao.setFeatureDescription(rs.getString(5));
         // A NULL device count reads as 0 and is later written back as 0, not NULL.
         dao.setDeviceCount(rs.getInt(6));
         dao.setMaintenanceDateString(rs.getString(7));
         dao.setExpireDateString(rs.getString(8));
         dao.setState(rs.getInt(9));
         dao.setStateDescription(rs.getString(10));
         // columns 11 and 12 are skipped
         
         dao.setStatNameID(rs.getInt(13));
         dao.setLicContactInfoGUID(rs.getString(14));
         // column 15 is skipped
         dao.setGUID(rs.getString(16));
		
    }
    
    private static net.talvomex.rssp.entity.License populateLicense(ResultSet rs)
        throws SQLException
    {
        // Reads the LIC_* layout, whose positions differ from the 16-column layout used by
        // populateDAOFromResultSet; column 4 here becomes the entity's sensor type.
        int id = rs.getInt(1);
        String licName = rs.getString(2);
        String sensorType = rs.getString(4);
        int deviceCount = rs.getInt(5);
        String expDate = rs.getString(7);
        String maintDate = rs.getString(6);
        String stateDescr = rs.getString(9);
        int state = rs.getInt(8);
        String guid = rs.getString(15);
        int iStatNameID = rs.getInt(12);
        String strLicContactInfoGUID = rs.getString(13);
        int iBinaryDataID = rs.getInt(3);
        
        return new net.talvomex.rssp.entity.License(id, licName, sensorType, deviceCount,
            expDate, maintDate, stateDescr, state, guid, 
            iStatNameID, strLicContactInfoGUID, iBinaryDataID);
    }
    
    private static DesktopLicense populateDesktopLicense(ResultSet rs)
      throws SQLException
    {
      // A NULL features column yields a default-constructed Features object and is not parsed.
      DesktopLicense.Features features = null;
      int licId = rs.getInt(1);
      String featuresString = rs.getString(3);
      if(featuresString == null)
      {
        features = new DesktopLicense.Features();
      }
      else
      {
        features = DesktopLicense.parse(featuresString);
      }
      int licReplacementId = rs.getInt(10);
      // A replacement ID of 0, which getInt also returns for NULL, is mapped to -1, so callers see
      // the same value that updateDesktopLicenseProperty turns into NULL.
      if(licReplacementId == 0)
      {
        licReplacementId = -1;
      }
      String nameStr = rs.getString(2);
      String desrStr = rs.getString(11);
      String expStr = rs.getString(6);
      String maintExpStr = rs.getString(5);
      int deviceCounts = rs.getInt(4);
      int agentCounts = rs.getInt(12);
      int licenseState = rs.getInt(7);
      DesktopLicense desktopLicense = new DesktopLicense(licId, licReplacementId, nameStr, desrStr, expStr, maintExpStr, deviceCounts, agentCounts, features, licenseState);
      
      return desktopLicense;
        
    }

    private static LicenseMessage populateNagMessages(ResultSet rs)
        throws SQLException, DBSException
    {
      // Compliance is true only when column 1 equals 1; any other value, including 0 from a NULL,
      // is false.
      short complianceInt = rs.getShort(1);
      boolean inCompliance = complianceInt == 1;
      String msg = rs.getString(2);
      // Rows without message text return null, and getAllNaggingMsgs drops them.
      if (msg == null) 
      {
        return null;
      }
      int licenseType = rs.getInt(3);
      
      int licenseId = rs.getInt(4);
      int statsNameId = rs.getInt(5);
      
      // Column 6 is read and discarded.
      rs.getString(6);
      List contacts = null;
      int messageId = 0;
      
      // When the license type is 0 and the statistics name ID is positive, contacts are loaded for
      // that ID, which also becomes the message ID. Otherwise contacts stay null and the license
      // ID is used; for example, type 0 with a stats ID of 0 gives the license ID.
      if ((licenseType == 0) && (statsNameId > 0))
      {
        // Opens a separate connection for each row that qualifies, while the caller's result set
        // is still open.
        contacts = LicenseDAO.getContactInfos(statsNameId, 33);
        messageId = statsNameId;
      }
      else
      {
        messageId = licenseId;
      }
      
      return new LicenseMessage(contacts, messageId, 
          msg, licenseType, inCompliance);
    }
    
    public static void calculateLicStats() throws DBSException
    {
      // Runs iss_CalculateLicStats with no arguments in auto-commit mode; failures go to the
      // DAOCommon handlers.
      String strStoredProcedureCall = "{call iss_CalculateLicStats }";
      Connection conn	= null; 
      CallableStatement cstmt = null;

      try {
          conn = getConnection();
          cstmt = conn.prepareCall(strStoredProcedureCall);
          cstmt.executeUpdate();

      }
      catch (SQLException sqle){
          DAOCommon.handleSQLException(sqle);
      }
      catch (Exception e){
          DAOCommon.handleUnknownException(e);
      }
      finally
      {
          DAOCommon.close(cstmt, conn);
      }
    }
    
    public static Vector getNewlyAddedLicense()
    throws DBSException 
    {
        // Same query and error handling as getAllLicenseDAO, but only rows in state 6 are kept,
        // the state that add writes when it creates a job.
        Vector vecLicense = new Vector();
        
        String strStoredProcedureCall = "{call iss_getAllLicense}";
        Connection conn			= null; 
        CallableStatement cstmt = null;
        ResultSet rs = null;
        DBSException error = null;
        
        try {
            conn = getConnection();
            cstmt = conn.prepareCall(strStoredProcedureCall);
            rs = cstmt.executeQuery();
            
            while (rs.next())
            {
                LicenseDAO aLicense = new LicenseDAO();
                populateDAOFromResultSet(aLicense, rs);
                // A row with a NULL state reads as 0 and is skipped.
                if(aLicense.getState()== 6)
                    vecLicense.add(aLicense);
            }
            
        }
        catch (SQLException sqle) {
            DAOCommon.handleSQLException(sqle);
            
            LocalizedMessage msg = new LocalizedMessage(
                    "LicenseDAO.SQLExceptionInGetAllLicenseDAO");
            error = new DBSException(msg, sqle);
        }
        catch (Exception e) {
            DAOCommon.handleUnknownException(e);
        }
        catch(Throwable t)
        {
          t.printStackTrace();
        }
        
        DAOCommon.close(rs, cstmt, conn);
        
        if (error != null)
            throw error;
        
        return vecLicense;
    }
    
    

}
