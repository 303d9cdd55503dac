package net.talvomex.rssp.db;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.StringUtil;

abstract public class RepositoryItemDAO
{
   /**
    * Marker for ids not yet assigned. It is public and not final, so it can be reassigned, and
    * isItemIDSet treats every negative value as unset.
    */
   public static int ID_NOT_SET = -1;
   public static String EMPTY_STRING = "";
   
   /**
    * Default constructor.
    */
   public RepositoryItemDAO()
   {
   }

   /**
    * Convenience constructor to create a DAO based on a unique identifier
    * @param iID the item id to read from the database
    * @throws DBSException
    */
   public RepositoryItemDAO(int iID) throws DBSException {
       Connection conn = null;
       CallableStatement cstmt = null;
       ResultSet rs = null;
       DBSException error = null;
       
       // The outer try turns SQLException into a DBSException, while the inner finally closes the
       // result set and statement before the connection is closed in the outer finally.
       try {
           try {
               conn = getConnection();
               cstmt = conn.prepareCall(getStoredProcGet());
               cstmt.setInt(1, iID);
               rs = cstmt.executeQuery();
               
               // No matching row is an error for this constructor, unlike getMatchingItem, which
               // leaves the DAO unchanged.
               if (!rs.next())
               {
                   error = createDBSExceptionForUpdates(null, getNoRecordMsgKey(), new Object[] { new Integer(iID) } );
               }
               else
               {
                 // populate the attributes from the result set
                 populateDAOFromResultSet(RepositoryItemDAO.this, rs);              
               }
           }
           finally
           {
               if (rs != null) {rs.close();rs=null;}
               if (cstmt != null) {cstmt.close();cstmt=null;}
           }
       }
       catch (SQLException sqle)
       {
           // A SQL failure is reported with the same no-record message as a missing row, and the
           // SQLException is not attached to the DBSException.
           error = createDBSExceptionForUpdates(null, getNoRecordMsgKey(), new Object[] { new Integer(iID) } );
           DAOCommon.handleSQLException(sqle);
       }
       finally 
       {
           DAOCommon.close(conn);
           
           // throw any error from the 'finally' block
           if (error != null)
           {
               // The error is thrown only after the connection is closed, so no path leaks the
               // connection.
               throw error;
           }            
       }        
   }

   protected abstract int getBinaryDataType();
   
   protected abstract String getNoContentMsgKey();
   
   protected abstract String getNoRecordMsgKey();
   
   protected abstract String getIdInUseMsgKey();
   
   protected abstract String getIdMustBeSetMsgKey();
   
   // Sub classes supply the names of the stored procedures
   
   protected abstract String getStoredProcGet();
   protected abstract String getStoredProcGetByName();
   protected abstract String getStoredProcGetAll();
   protected abstract String getStoredProcGetAllByType();
   protected abstract String getStoredProcAdd();
   protected abstract String getStoredProcDelete();
   protected abstract String getStoredProcUpdate();

   private int m_iBinaryDataID = ID_NOT_SET;
   private int m_iItemID       = ID_NOT_SET;
   private String m_strName = EMPTY_STRING;
   private String m_strDescription = EMPTY_STRING;
   private String m_strFileName = EMPTY_STRING;
   private String m_strFormatVersion = EMPTY_STRING;
   private String m_strSensorVersions = EMPTY_STRING;
   private int m_iRoleID = ID_NOT_SET;
   private int m_iProductID = ID_NOT_SET;
   private int m_iDeleted = 0;
   private String m_strLastModifiedAt = EMPTY_STRING;
   private String m_strLastModifiedBy = EMPTY_STRING;
   private long m_lLastModifiedAtDate = 0L;
   private int m_iCanned = 0;
   private String m_editorKey = EMPTY_STRING;
   private int m_iValid = 1;
   private int m_iAclID = ID_NOT_SET;
   
   /**
    * Read bytes from the file identified by fileName and store them in
    * the binary data record referred to by this DAO's binaryDataID
    * attribute, creating that record if it does not exist yet.
    * 
    * @param fileName The file name of the file to read the data from
    * @throws DBSException if there is a database error during the update
    * @throws java.io.IOException if there is a problem reading the file
    */
   public void readFromFile(String fileName) throws DBSException, IOException
   {
      BinaryDataDAO bdd = null;
      
      // A positive binaryDataID means the content record already exists and is overwritten in
      // place. Otherwise a new record is added and its id is stored on this DAO.
      if (getBinaryDataID() > 0)
      {
        bdd = new BinaryDataDAO(getBinaryDataID());
        
        bdd.readFromFile(fileName);
        bdd.setBinaryDataType(getBinaryDataType());
        
        bdd.update();
      }
      else
      {
        bdd = new BinaryDataDAO();
        
        bdd.readFromFile(fileName);
        bdd.setBinaryDataType(getBinaryDataType());
         
        bdd.add();
        // Only this in-memory id changes. The item row keeps its old binary reference until add or
        // update is called on this DAO.
        setBinaryDataID(bdd.getBinaryDataID());

      }
               
      bdd = null;
   }
 
   /**
    * Writes the binary data referred to by this DAO's binaryDataID
    * attribute to the file specified.
    * 
    * @param fileName The name of the file to write the data to
    * @throws DBSException If no binary data is set for this item
    * @throws java.io.IOException If the file could not be created, or
    *                             there is a problem writing the file.
    */
   public void writeToFile(String fileName) throws DBSException, IOException
   {
      BinaryDataDAO bdd = null;

      // Zero or negative means no content is attached, reported with the subclass's no-content
      // message and this item's id.
      if (getBinaryDataID() <= 0)
      {
         Object[] args = { new Integer(getItemID()) };
         LocalizedMessage msg = new LocalizedMessage(getNoContentMsgKey(), args);
         throw new DBSException(msg);
      }

      bdd = new BinaryDataDAO(getBinaryDataID());
      bdd.writeToFile(fileName);

      bdd = null;
   }
   
   /**
    * Get the description attribute
    */
   public String getDescription()
   {
       return m_strDescription;
   }
   /**
    * Set the description attribute
    */
   public void setDescription(String description)
   { 
       m_strDescription = description;
   }
   
   /**
    * Get the sensorVersions attribute
    */
   public String getSensorVersions()
   {
       return m_strSensorVersions;
   }
   /**
    * Set the sensorVersions attribute
    */
   public void setSensorVersions(String sensorVersions)
   { 
       m_strSensorVersions = sensorVersions;
   }
   
    /**
     * Get the formatVersion attribute
     */
    public String getFormatVersion()
    {
        return m_strFormatVersion;
    }
    
    /**
     * Set the formatVersion attribute
     */
    public void setFormatVersion(String formatVersions)
    { 
        m_strFormatVersion = formatVersions;
    }
   
   /**
    * Get the deleted attribute (1 = deleted, 0 = not deleted)
    */
   public int getDeleted()
   {
       return m_iDeleted;
   }
   
   /**
    * Set the deleted attribute (1 = deleted, 0 = not deleted)
    */
   public void setDeleted(int deleted)
   { 
       m_iDeleted = deleted;
   }

   /**
    * Set the deleted attribute.  This is a convenience method that simply
    * converts the given boolean value to true=1 or false=0 and calls
    * {@link #setDeleted(int)}.
    * 
    * @param bDeleted set the deleted attribute to {1|0} for {true|false}
    */
   public void setDeleted(boolean bDeleted)
   {
      int iDeleted = (bDeleted ? 1 : 0);
      
      setDeleted(iDeleted);
   }
   
   /**
    * Get the lastModifiedBy attribute
    */
   public String getLastModifiedBy()
   {
       return m_strLastModifiedBy;
   }

   /**
    * Set the lastModifiedBy attribute
    */
   public void setLastModifiedBy(String by)
   {
       m_strLastModifiedBy = by;
   }

   /**
    * Get the lastModifiedAt attribute
    */
   public String getLastModifiedAt()
   {
       return m_strLastModifiedAt;
   }

   private void setLastModifiedAt(String at)
   {
       m_strLastModifiedAt = at;
   }

   /**
    * Get the lastModifiedAtDate attribute
    */
   public long getLastModifiedAtDate()
   {
       return m_lLastModifiedAtDate;
   }

   private void setLastModifiedAtDate(long l)
   {
       m_lLastModifiedAtDate = l;
   }

   /**
    * Check to see if the ItemID attribute has been set.
    *
    * @return true if the item id is set
    */
   public boolean isItemIDSet()
   {
      // Zero counts as set. Only negative ids, such as ID_NOT_SET, mean the item has not been
      // stored.
      return (m_iItemID >= 0);
   }
   
   /**
    * Get the fileName attribute
    */
   public String getFileName()
   {
      return m_strFileName;
   }

   /**
    * Set the fileName attribute
    */
   public void setFileName(String fileName) 
   { 
     m_strFileName = fileName;
   }

   /**
    * Set the itemID attribute
    */
   public void setItemID(int itemID) 
   { 
     m_iItemID = itemID;
   }

   public int getItemID() 
   { 
     return m_iItemID;
   }
   
   public String getName()
   {
       return m_strName;
   }

   public void setName(String name)
   {
       m_strName = name;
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
   * Get the product id associated with the item.
   */
   public int getProductID()
   {
      return m_iProductID;
   }
   
   /**
   * Set the product id associated with the item.
   */
   public void setProductID( int type )
   {
       m_iProductID = type;
   }
   
   public int getRoleID() 
   { 
     return m_iRoleID;
   }
   
   /**
    *  Set the Role attribute.
    */
   public void setRoleID(int id)
   {
       m_iRoleID = id;
   }

   /**
    * Get the value of the canned (read-only) attribute.
    * 
    * @return 1 if this item is read-only, 0 if it is not
    */
   public int getCanned()
   {
      return m_iCanned;
   }
   
   /**
    * Set the value of the canned (read-only) attribute.
    * 
    * @param ro 1 if this item is read-only, 0 if it is not
    */
   public void setCanned(int ro)
   {
       m_iCanned = ro;
   }

   /**
    * Convenience method to convert the given <code>boolean</code> value
    * to an <code>int</code> where <i>true = 1</i> and <i>false = 0</i>.
    */
   public void setCanned(boolean ro)
   {
       int iro = (ro ? 1 : 0);

       setCanned(iro);
   }

   /**
    * Get the value of the valid (1) or invalid (0).
    * 
    * @return 1 if valid, 0 if not
    */
   public int getValid()
   {
      return m_iValid;
   }
   /**
    * Set the value of the valid (1) or invalid (0).
    * 
    * @param valid 1 if valid, 0 if not
    */
   public void setValid(int valid)
   {
       m_iValid = valid;
   }
   
   /**
    * Get the EditorKey attribute
    */
   public String getEditorKey()
   {
      return m_editorKey;
   }

   /**
    * Set the EditorKey attribute
    */
   public void setEditorKey( String editorKey )
   {
       m_editorKey = editorKey;
   }

   /**
    * Set the foreign key ACL attribute.
    */
   public void setAclID( int aclID )
   {
       m_iAclID = aclID;
   }

   /**
    * Get the foreign key ACL attribute.
    */
   public int getAclID()
   {
      return m_iAclID;
   }
   /**
    * Convenience method to get a matching RepositoryItem based on it's 
    * name, format version and role (ie. item type).
    * 
    * @param item The RepositoryItem with the name, format version and role to search for 
    * @throws DBSException If there is a problem getting the RepositoryItem
    * 
    * @see net.talvomex.rssp.entity.RepositoryItem#getRole()
    * @see net.talvomex.rssp.entity.RepositoryItem#getName()
    * 
    */
   public void getMatchingItem(RepositoryItem item) throws DBSException
   {
      // This throws NullPointerException if the item's format version or role is null.
      getMatchingItem(item.getName(), item.getFormatVersion().toString(), item.getRole().getId());
   }

   /**
    * Convenience method to get a matching RepositoryItem based on it's 
    * name, format version and role id.
    * 
    * @param item The RepositoryItemDAO with the name, format version and role to search for 
    * @throws DBSException If there is a problem getting the RepositoryItem
    * 
    * @see net.talvomex.rssp.db.RepositoryItemDAO#getName
    * @see net.talvomex.rssp.db.RepositoryItemDAO#getRoleID
    *
    */
   public void getMatchingItem(RepositoryItemDAO item) throws DBSException
   {
      // getFormatVersion can be null, for example after a read of a NULL column, and toString
      // would then throw NullPointerException.
      getMatchingItem(item.getName(), item.getFormatVersion().toString(), item.getRoleID());
   }
  
   private void getMatchingItem(String itemName, String formatVersion, int roleId) throws DBSException
   {
       Connection conn = null;
       CallableStatement cstmt = null;
       ResultSet rs = null;
       DBSException error = null;

       try {
           try {
               conn = getConnection();
               cstmt = conn.prepareCall(getStoredProcGetByName());
               cstmt.setString(1, itemName);
               cstmt.setString(2,formatVersion);
               cstmt.setInt(3, roleId);
               rs = cstmt.executeQuery();
                          
               // Only the first matching row is used. When nothing matches, the DAO keeps its
               // current values and no error is raised.
               if (rs.next())
               {
                   populateDAOFromResultSet(RepositoryItemDAO.this, rs);
               }
           }
           finally
           {
              if (rs != null) {rs.close();rs=null;}
              if (cstmt != null) {cstmt.close();cstmt=null;}
           }
       }
       catch (SQLException sqle)
       {
           // The message uses this DAO's current item id, not the searched name, and is ID_NOT_SET
           // if nothing has been loaded yet.
           error = createDBSExceptionForUpdates(null, getNoRecordMsgKey(), new Object[] { new Integer(getItemID()) } );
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
   }

   /**
    * Gets a vector of RepositoryItemDAO objects.
    * 
    * @param  itemClass              The RepositoryItemDAO subclass to create for each record
    * @param  strStoredProcedureCall The stored procedure call to execute
    * @return Vector       A vector holding all of the records 
    * @throws DBSException
    * @throws IllegalAccessException
    * @throws InstantiationException
    */
   protected static Vector getAllItemDAO(Class itemClass, String strStoredProcedureCall) throws DBSException, IllegalAccessException, InstantiationException 
   {
      // initialize variables
      Vector              vecItem        = new Vector();
      Connection          conn           = null;
      CallableStatement   cstmt          = null;
      ResultSet           rs             = null;
      DBSException        error          = null;

      // start a try/finally block
      try 
      {
          try
          {
              conn = getConnection();

              cstmt = conn.prepareCall(strStoredProcedureCall);

              rs = cstmt.executeQuery();

              while (rs.next())
              {
                  // create a new object of type itemClass
                  RepositoryItemDAO aItem = (RepositoryItemDAO)itemClass.newInstance();
                  
                  populateDAOFromResultSet(aItem, rs);
                  
                  vecItem.add(aItem);
              }
          }
          finally
          {
              if (rs != null) {rs.close();rs=null;}
              if (cstmt != null) {cstmt.close();cstmt=null;}
          }
      }
      catch (SQLException sqle) {
          // All rows gathered before the failure are discarded; the caller receives only the
          // exception.
          error = createDBSExceptionForUpdates(null, "RepositoryItem.ExceptionWhileGetting");
          DAOCommon.handleSQLException(sqle);
      }
      finally {
         DAOCommon.close(conn);

         // throw any error from the 'finally' block
         if (error != null)
         {
            throw error;
         }
      }

      // return the vector
      return vecItem;
   }
   
   /**
    * Gets a vector of RepositoryItemDAO objects with the given role.
    * 
    * @param  roleID       The role id of the items to get
    * @return Vector       A vector holding all of the records 
    * @throws DBSException
    */
   public Vector getAllItemDAOByType( int roleID ) throws DBSException 
   {
      // initialize variables
      Vector              vecItem        = new Vector();
      Connection          conn           = null;
      CallableStatement   cstmt          = null;
      ResultSet           rs             = null;
      DBSException        error          = null;

      // start a try/finally block
      try 
      {
          try
          {
              conn = getConnection();

              cstmt = conn.prepareCall(getStoredProcGetAllByType( ));
              cstmt.setInt(1, roleID);
              
              rs = cstmt.executeQuery();

              while (rs.next())
              {
                  // create a new object of the subclass type
                  RepositoryItemDAO aItem = createNewItem();
                  
                  populateDAOFromResultSet(aItem, rs);
                  
                  vecItem.add(aItem);
              }
          }
          finally
          {
              if (rs != null) {rs.close();rs=null;}
              if (cstmt != null) {cstmt.close();cstmt=null;}
          }
      }
      catch (SQLException sqle) {
          error = createDBSExceptionForUpdates(null, "RepositoryItem.ExceptionWhileGetting");
          DAOCommon.handleSQLException(sqle);
      }
      finally {
         DAOCommon.close(conn);

         // throw any error from the 'finally' block
         if (error != null)
         {
            throw error;
         }
      }

      // return the vector
      return vecItem;
   }
  
   protected abstract RepositoryItemDAO createNewItem();

   /**
    * Adds the current DAO to the database.  This method is a convenience
    * method to allow the programmer to add a DAO to the database using a 
    * connection obtained from the connection pool.  An 
    * <code>idInUseException</code> is thrown if the DAO's ID is already set.
    * 
    * @throws DBSException 
    */
   public void add() throws DBSException
   {
      // throw an error if the item id is set
      if (isItemIDSet())
      {
          
          // An item that already has an id (zero or more) cannot be added again; use update
          // instead.
          throw createDBSExceptionForUpdates(null, getIdInUseMsgKey(), new Object[] { new Integer(getItemID()) } );
      }

      // initialize variables
      Connection        conn  = null;
      DBSException      error = null;

      // start a try/finally block
      try
      {
          try
          {
              conn = getConnection();
              // add(Connection) checks the id again, which is harmless because this check has
              // already passed.
              add(conn);
          }
          finally
          {
              // The connection is closed whether or not the add succeeded, before any error is
              // rethrown.
              DAOCommon.close(conn);
          }
      }
      catch (SQLException sqle) 
      {
          error = createDBSExceptionForUpdates(null, "RepositoryItem.ExceptionWhileAdding");
          DAOCommon.handleSQLException(sqle);
      }
      finally
      {
        if (error != null)
        {
            throw error;
        }
      }
   }

   /**
    * Adds the current DAO to the database.  This method is a convenience
    * method to allow the programmer to add a DAO to the database using an
    * existing connection.  An <code>idInUseException</code> is thrown if the 
    * DAO's ID is already set.
    * 
    * @throws DBSException
    * @param dbConnection
    */
   public void add(Connection dbConnection) throws DBSException
   {
      // throw an error if the item id is set
      if (isItemIDSet())
      {
          
          throw createDBSExceptionForUpdates(null, getIdInUseMsgKey(), new Object[] { new Integer(getItemID()) } );
      }
      
      // initialize variables
      CallableStatement       cstmt = null;
      DBSException          error = null;
      
      // start a try/finally block
      try
      {
         try
         {
             cstmt = dbConnection.prepareCall(getStoredProcAdd());

             // set output parameter
             cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
             
             // register output parameter for sensorversions
             cstmt.registerOutParameter(14, java.sql.Types.VARCHAR);    
             
             // register out param and set aclID
             cstmt.registerOutParameter(15, java.sql.Types.INTEGER);

             // set any null input parameters
             if (StringUtil.isNullOrEmpty(getName())) 
             {
                cstmt.setNull(2, java.sql.Types.VARCHAR);
             }
             else
             {
                cstmt.setString(2, getName());
             }
             if (StringUtil.isNullOrEmpty(getDescription())) 
             {
                cstmt.setNull(3, java.sql.Types.VARCHAR);
             }
             else
             {
                cstmt.setString(3, getDescription());
             }
             if (StringUtil.isNullOrEmpty(getFileName())) 
             {
                cstmt.setNull(4, java.sql.Types.VARCHAR);
             }
             else
             {
                cstmt.setString(4, getFileName());
             }
             if (StringUtil.isNullOrEmpty(getFormatVersion())) 
             {
                cstmt.setNull(5, java.sql.Types.VARCHAR);
             }
             else
             {
                cstmt.setString(5, getFormatVersion());
             }
             
             cstmt.setInt   (6, getRoleID());
             
             cstmt.setInt   (7, getDeleted());
             
             // Sets lastModifiedAtDate before the call runs, so the in-memory value changes even
             // when the insert later fails.
             setLastModifiedAtDate(System.currentTimeMillis());
             TimeZone tz = TimeZone.getDefault();
             int ofs = tz.getOffset(new Date().getTime());
             // The timestamp is the current time minus the default zone's current offset, so the
             // stored value is the wall-clock reading in UTC when the driver renders it in local
             // time. Example: at UTC+2 (offset 7200000 ms), a local time of 14:00 is stored as
             // 12:00. getLastModifiedAtDate keeps the unshifted millis.
             Timestamp timeStamp = new Timestamp(getLastModifiedAtDate() - ofs);
             
             cstmt.setTimestamp(8, timeStamp);
             if (StringUtil.isNullOrEmpty(getLastModifiedBy())) 
             {
                cstmt.setNull(9, java.sql.Types.VARCHAR);
             }
             else
             {
                cstmt.setString(9, getLastModifiedBy());
             }
             
             // set the binaryDataID if set
             if (getBinaryDataID() <= 0)
             {
                cstmt.setNull(10, java.sql.Types.INTEGER);    
             }
             else
             {
                cstmt.setInt   (10, getBinaryDataID());
             }
             
             cstmt.setInt      (11, getCanned());
             // The editor key is passed through as it is, with no null handling, unlike the other
             // text fields.
             cstmt.setString   (12, getEditorKey());         
             cstmt.setInt      (13, getValid());         
                     
             // set access control id otherwise set it to null 
            if (getAclID() == ID_NOT_SET){
               cstmt.setNull(15, java.sql.Types.INTEGER);
              } else {
               cstmt.setInt(15, getAclID());
              } 
         
             // execute the query
             executeNoResultSetExpected(cstmt);
     
             // set the dao id equal to our output parameter
             setItemID   (cstmt.getInt   (1));
             
             // set sensorversions
             setSensorVersions(cstmt.getString(14));
             
               // set aclid
            setAclID(cstmt.getInt(15));
         }
         finally
         {
            if (cstmt != null) {cstmt.close();cstmt=null;}
         }
      }
      catch (SQLException sqle) 
      {
          error = createDBSExceptionForUpdates(null, "RepositoryItem.ExceptionWhileAdding");
          DAOCommon.handleSQLException(sqle);
      }
      finally
      {
         if (error != null)
         {
            throw error;
         }
      }
  }
 
  /**
   * Deletes the current DAO from the database.  If the DAO's ID is not set,
   * an exception will be thrown.
   * 
   * @throws DBSException
   */
  public void delete() throws DBSException
  {
     // initialize variables
     Connection        conn  = null;
     DBSException      error = null;

     // start a try/finally block
     try 
     {
         try
         {
             conn = getConnection();
             delete(conn);
         }
         finally
         {
             DAOCommon.close(conn);
         }
     }
     catch (SQLException sqle) {
         error = createDBSExceptionForUpdates(null, "RepositoryItem.ExceptionWhileDeleting");
         DAOCommon.handleSQLException(sqle);
     }
     finally 
     {
        // throw any error from the 'finally' block
        if (error != null)
        {
           throw error;
        }
     }
  }

  /**
   * Deletes the current DAO from the database.  If the DAO's ID is not set,
   * an no_id exception will be thrown.
   * 
   * @throws DBSException
   */
  public void delete(Connection dbConnection) throws DBSException
  {
     // initialize variables
     CallableStatement       cstmt = null;
     DBSException          error = null;

     // throw an error if the item id is not set
     if (!isItemIDSet())
     {
         
         // The id must be set before delete is called, since the procedure identifies the row only
         // by item id.
         throw createDBSExceptionForUpdates(null, getIdMustBeSetMsgKey());
     }
     
     // start a try/finally block
     try
     {
        try
        {
            cstmt = dbConnection.prepareCall(getStoredProcDelete());

            // set the ID input parameter
            cstmt.setInt(1, getItemID());

            // execute the query
            cstmt.executeUpdate();
        }
        finally
        {
            if (cstmt != null) {cstmt.close();cstmt=null;}
        }
     }
      catch (SQLException sqle) {
          error = createDBSExceptionForUpdates(null, "RepositoryItem.ExceptionWhileDeleting");
          DAOCommon.handleSQLException(sqle);
      }
      finally
      {
         // throw any error from the 'finally' block
         if (error != null)
         {
            throw error;
         }
      }
  }

   /**
    * Updates the DAO in the database using a connection obtained from
    * the connection pool.
    * 
    * @throws DBSException
    */
   public void update()
     throws DBSException
   {
      DBSException error = null;
      
      // initialize variables
      Connection        conn  = null;
      
      // start try/finally
      try
      {
          try
          {
              conn = getConnection();
              update(conn);
          }
          finally
          {
              DAOCommon.close(conn);
          }
      }
      // catch and throw db exception with embedded id message
      catch(SQLException sqle)
      {
          // Unlike add and delete, update attaches the SQLException as the cause together with the
          // item id.
          error = createDBSExceptionForUpdates(sqle, "RepositoryItem.ExceptionWhileUpdating", new Object[] { new Integer(getItemID()) } );
          DAOCommon.handleSQLException(sqle);
      }
      finally
      {
         // throw any error from the 'finally' block
         if (error != null)
         {
            throw error;
         }
      }
   }

   /**
    * Updates the DAO in the database.  If the DAO's ID is not set, a no_id
    * exception is thrown.
    * 
    * @throws DBSException
    */
   public void update(Connection aConn)
     throws DBSException
   {
      // throw an error if the item id is not set
      if (!isItemIDSet())
      {
         // This throws directly, without createDBSExceptionForUpdates, so no arguments are added
         // to the message.
         LocalizedMessage msg = new LocalizedMessage(getIdMustBeSetMsgKey());
         throw new DBSException(msg);
      }

      // initialize variables
      DBSException            error  = null;
      CallableStatement       cstmt  = null;
      
      // start a try/finally block
      try
      {
        try
        {
            cstmt = aConn.prepareCall(getStoredProcUpdate());
            
            // set output parameter
            cstmt.registerOutParameter(14, java.sql.Types.VARCHAR);
        
            // Parameter 1 is the item id, a key and not a value to change. This order differs from
            // add, where parameter 1 is the output id.
            cstmt.setInt   (1, getItemID());
            
            if (StringUtil.isNullOrEmpty(getName())) 
            {
                cstmt.setNull(2, java.sql.Types.VARCHAR);
            }
            else
            {
               cstmt.setString(2, getName());
            }
            if (StringUtil.isNullOrEmpty(getDescription())) 
            {
                cstmt.setNull(3, java.sql.Types.VARCHAR);
            }
            else
            {
               cstmt.setString(3, getDescription());
            }
            if (StringUtil.isNullOrEmpty(getFileName())) 
            {
                cstmt.setNull(4, java.sql.Types.VARCHAR);
            }
            else
            {
               cstmt.setString(4, getFileName());
            }
            if (StringUtil.isNullOrEmpty(getFormatVersion())) 
            {
                cstmt.setNull(5, java.sql.Types.VARCHAR);
            }
            else
            {
               cstmt.setString(5, getFormatVersion());
            }
                
            cstmt.setInt   (6, getRoleID());
            
            cstmt.setInt   (7, getDeleted());
            
            // Sets lastModifiedAtDate before the call runs, so it still holds the new time even if
            // the update then fails.
            setLastModifiedAtDate(System.currentTimeMillis());
             TimeZone tz = TimeZone.getDefault();
             int ofs = tz.getOffset(new Date().getTime());
             // The Timestamp uses a second read of System.currentTimeMillis, so it can differ by a
             // few milliseconds from lastModifiedAtDate set just above. The offset is subtracted
             // the same way as in add, giving a UTC wall-clock value.
             Timestamp timeStamp = new Timestamp(System.currentTimeMillis() - ofs);
             
             cstmt.setTimestamp(8, timeStamp);
             if (StringUtil.isNullOrEmpty(getLastModifiedBy())) 
            {
                cstmt.setNull(9, java.sql.Types.VARCHAR);
            }
            else
            {
               cstmt.setString(9, getLastModifiedBy());
            }
            
            // set the binaryDataID if set
            if (getBinaryDataID() <= 0)
            {
                cstmt.setNull(10, java.sql.Types.INTEGER);    
            }
            else
            {
               cstmt.setInt   (10, getBinaryDataID());
            }       

            cstmt.setInt   (11, getCanned());
            cstmt.setString(12, getEditorKey());
            cstmt.setInt   (13, getValid());

            // execute the query
            executeNoResultSetExpected(cstmt);
            
            // set sensorversions
            setSensorVersions(cstmt.getString(14));
        }
        finally
        {
           if (cstmt != null) {cstmt.close();cstmt=null;}
        }
      }
      catch (SQLException sqle) {
          error = createDBSExceptionForUpdates(sqle, "RepositoryItem.ExceptionWhileUpdating", new Object[] { new Integer(getItemID()) } );
          DAOCommon.handleSQLException(sqle);
      }
      finally
      {
         // throw any error from the 'finally' block
         if (error != null)
         {
            throw error;
         }
      }
   }

  /**
   * Executes the callable statement and consumes any result sets and
   * update counts associated with a call to an update method.
   * 
   * @param cstmt
   * @throws SQLException 
   */
  private void executeNoResultSetExpected(CallableStatement cstmt) throws SQLException
  {
     // Some drivers queue extra result sets or update counts after a procedure call. Draining them
     // here ensures the OUT parameters read afterwards are available.
     cstmt.executeUpdate();
     
      // loop until there are no more result sets or update counts
      do {
      } while (
          cstmt.getMoreResults() || cstmt.getUpdateCount() != -1
      );
  }

  /**
   * Gets a connection from the DBSManager.
   * 
   * @throws SQLException 
   */
  public static Connection getConnection() throws SQLException, DBSException
  {
     // Every public operation without a Connection argument takes one here and closes it itself.
     // Methods that accept a Connection leave closing it to the caller.
     return DBSManager.getConnection();
  }

   private static DBSException createDBSExceptionForUpdates(SQLException sqle, String msgKey, Object[] args)
   {
      DBSException error = null;

      LocalizedMessage msg = null;
      
      // A null or empty args array selects the message constructor without arguments.
      if (null != args && args.length > 0)
      {
          msg = new LocalizedMessage(msgKey, args);
      }
      else
      {
          msg = new LocalizedMessage(msgKey);
      }
      
      // The SQLException is attached as the cause only when given; most callers pass null.
      if (null != sqle)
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
   * Base class method to populate a RepositoryItemDAO object from a
   * ResultSet obtained from a query against the RepositoryItem table.
   */
   protected static void populateDAOFromResultSet(RepositoryItemDAO dao, ResultSet rs) throws SQLException
   {
       // index of the next column to read
       int iNextIndex = 1;

       {
           // The column order here must match every stored procedure used with this method: id,
           // name, description, file name, format version, role, product, deleted, last modified
           // at, last modified by, binary data id, canned, editor key, valid, sensor versions, acl
           // id. Each read advances iNextIndex by one, so inserting a column shifts every later
           // field.
           dao.setItemID               (rs.getInt(    iNextIndex++ ));
           dao.setName                 (rs.getString( iNextIndex++ ));
           dao.setDescription          (rs.getString( iNextIndex++ ));
           dao.setFileName          (rs.getString( iNextIndex++ ));

           dao.setFormatVersion          (rs.getString( iNextIndex++ ));
           dao.setRoleID               (rs.getInt(    iNextIndex++ ));
           // Only rows read from the database set productID; add and update never send it.
           dao.setProductID            (rs.getInt(    iNextIndex++ ));
           dao.setDeleted              (rs.getInt(    iNextIndex++ ));
           dao.setLastModifiedAt       (rs.getString( iNextIndex++ ));
            // Read the same last modified column again as a timestamp and convert to long.
           dao.setLastModifiedAtDate   (TimestampUtil.getTimestamp(rs, iNextIndex - 1).getTime());
           dao.setLastModifiedBy       (rs.getString( iNextIndex++ ));
           dao.setBinaryDataID         (rs.getInt(    iNextIndex++ ));
           dao.setCanned               (rs.getInt(    iNextIndex++ ));
           dao.setEditorKey            (rs.getString( iNextIndex++ ));
           dao.setValid                (rs.getInt(    iNextIndex++ ));               
           // set the sensorversions from the resultset at the specified position.
           dao.setSensorVersions       (rs.getString( iNextIndex++ ));
           // set aclID taken from the resultset at the specified position
           dao.setAclID(rs.getInt( iNextIndex++ ));
       }    
   }
    
}
