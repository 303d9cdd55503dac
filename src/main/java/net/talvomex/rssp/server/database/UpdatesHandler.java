package net.talvomex.rssp.server.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.SPVersionUpdate;
import net.talvomex.rssp.entity.SPVersionUpdateV2;
import net.talvomex.rssp.entity.exceptions.ViewNotFoundException;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * <b>Responsibilities:</b><br>
 * 
 * To perform all database operations pertaining to agent updates.<br><br>
 * 
 * <b>Thread Safety:</b><br>
 * 
 * This class is thread-safe due to there being no class-level state<br>
 * <br>
 * 
 **/
public class UpdatesHandler extends DatabaseObjectHandlerBase implements DatabaseObjectHandler
{
   /**  Read Ordinal for UpdateTag */
   public static final int GET_UPDATE_TAG = 1;

   /**  Read Ordinal for UpdateType */
   public static final int GET_UPDATE_TYPE = 2;

   /**  Read Ordinal for MajorVersion */
   public static final int GET_MAJOR_VERSION = 3;

   /**  Read Ordinal for MinorVersion */
   public static final int GET_MINOR_VERSION = 4;

   /**  Read Ordinal for YearPointRelease */
   public static final int GET_YEARPOINTRELEASE= 5;

   /**  Read Ordinal for BuildNumber */
   public static final int GET_BUILD_NUMBER = 6;

   /**  Read Ordinal for UpdateCmdLine */
   public static final int GET_UPDATE_CMDLINE = 7;

   /**  Read Ordinal for UpdateFile */
   public static final int GET_UPDATE_FILE= 8;

  /**
   * Constructs a UpdatesHandler object.
   *
   * @param username  user name used to create database connection
   * @param password  password used to create db connection
   **/
  public UpdatesHandler(String username, String password)
  {
    // Log output is written under this class's name.
    super( Logger.getLogger( UpdatesHandler.class.getName() ),
           username, password);
  }


  /**
   * Write method of the database handler.  Not supported.
   *
   * @param   objectToWrite  The object to write.
   * @exception  DataAccessException  always.
   **/
  public void write( Object objectToWrite ) throws DataAccessException
  {
    Object[] oa = { "write" };
    LocalizedMessage bmsg = new LocalizedMessage(
      "UpdatesHandler.MethodNotImplemented", oa);
    throw new DataAccessException( bmsg );
  }

  /**
   * Read method of the database handler.  Not supported.
   * @param objectId  The object id to query the database with.
   * @exception  DataAccessException  always.
   * @exception  ViewNotFoundException  declared by the handler contract.
   **/
  public Object read( int objectId ) throws DataAccessException, ViewNotFoundException
  {
    Object[] oa = { "read" };
    LocalizedMessage bmsg = new LocalizedMessage(
      "UpdatesHandler.MethodNotImplemented", oa);
    throw new DataAccessException( bmsg );
  }


  /**
   * Read all method of the database handler.
   * @return  all updates
   * @exception DataAccessException
   **/
  public Map readAll() throws DataAccessException
  {
    Connection conn = null;

    CallableStatement callable = null;
    ResultSet rs = null;
    Map map = new HashMap();
    SPVersionUpdate updates = null;

    try
    {
      conn = DBSManager.getConnection(user, passwd);

      callable = conn.prepareCall("{call Iss_GetAllUpdates }");

      rs = callable.executeQuery();

      while ( rs.next() )
      {
        // Each row produces a fresh object, so the map entries never share state.
        updates = new SPVersionUpdate();

        updates.setUpdateTag(rs.getString(GET_UPDATE_TAG));
        updates.setUpdateType(rs.getInt(GET_UPDATE_TYPE));
        updates.setMajorVersion(rs.getInt(GET_MAJOR_VERSION));
        updates.setMinorVersion(rs.getInt(GET_MINOR_VERSION));
        updates.setYearPointRelease( rs.getInt( GET_YEARPOINTRELEASE));
        updates.setBuildNumber( rs.getInt( GET_BUILD_NUMBER ));
        updates.setUpdateCmdLine( rs.getString( GET_UPDATE_CMDLINE));
        updates.setUpdateFile( rs.getString( GET_UPDATE_FILE));

        // The update tag is the key, so rows with the same tag collapse into one entry and the
        // last one read is kept.
        map.put(updates.getUpdateTag(), updates);
      }
    }
    catch (SQLException sqle)
    {
      throw handleSQLException(sqle);
    }
    catch (Exception e)
    {
      throw handleUnknownException(e);
    }
    finally
    {
      DAOCommon.close(rs, callable, conn);
    }

    return map;
  }

  /**
   * Read all method of the database handler, returning
   * <code>SPVersionUpdateV2</code> objects.
   * @return  all updates
   * @exception DataAccessException
   **/
  public Map readAllV2() throws DataAccessException
  {
    Connection conn = null;

    CallableStatement callable = null;
    ResultSet rs = null;
    Map map = new HashMap();
    SPVersionUpdateV2 updates = null;

    try
    {
      conn = DBSManager.getConnection(user, passwd);

      // This is the same procedure and column layout as readAll; only the entity class differs.
      callable = conn.prepareCall("{call Iss_GetAllUpdates }");

      rs = callable.executeQuery();

      while ( rs.next() )
      {
        updates = new SPVersionUpdateV2();

        updates.setUpdateTag(rs.getString(GET_UPDATE_TAG));
        updates.setUpdateType(rs.getInt(GET_UPDATE_TYPE));
        updates.setMajorVersion(rs.getInt(GET_MAJOR_VERSION));
        updates.setMinorVersion(rs.getInt(GET_MINOR_VERSION));
        updates.setYearPointRelease( rs.getInt( GET_YEARPOINTRELEASE));
        updates.setBuildNumber( rs.getInt( GET_BUILD_NUMBER ));
        updates.setUpdateCmdLine( rs.getString( GET_UPDATE_CMDLINE));
        updates.setUpdateFile( rs.getString( GET_UPDATE_FILE));

        // As in readAll, a duplicate update tag overwrites the earlier entry.
        map.put(updates.getUpdateTag(), updates);
      }
    }
    catch (SQLException sqle)
    {
      throw handleSQLException(sqle);
    }
    catch (Exception e)
    {
      throw handleUnknownException(e);
    }
    finally
    {
      DAOCommon.close(rs, callable, conn);
    }
    return map;
  }


  /**
   * Delete method of the database handler.  Not supported.
   *
   * @param objectToRemove  The object to remove.
   * 
   * @exception DataAccessException
   **/
  public void delete( Object objectToRemove
                    ) throws DataAccessException
  {
    Object[] oa = { "delete" };
    LocalizedMessage bmsg = new LocalizedMessage(
      "UpdatesHandler.MethodNotImplemented", oa);
    throw new DataAccessException( bmsg );
  }
  /**
   * Not supported; this always throws DataAccessException.
   */
  public void deleteAll() throws DataAccessException
  {
    Object[] oa = { "deleteAll" };
    LocalizedMessage bmsg = new LocalizedMessage(
      "UpdatesHandler.MethodNotImplemented", oa);
    throw new DataAccessException( bmsg );
  }
}
