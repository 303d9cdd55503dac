package net.talvomex.rssp.server.database;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.ADManageHeartBeatSetting;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.SiteRangeSummaryInfo;
import net.talvomex.rssp.entity.exceptions.InvalidSiteRangeException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.IpConversion;
import net.talvomex.util.SingleIpComponent;

import org.apache.log4j.Logger;

/**
 * <b>Responsibilities:</b><br>
 *
 * To perform all database operations pertaining to ip subnets.<br>
 * <br>
 *
 * <b>Thread Safety:</b><br>
 *
 * This class is thread-safe due to there being no class-level state<br>
 * <br>
 *
 **/
public class SiteRangeHandler extends DatabaseObjectHandlerBase implements DatabaseObjectHandler
{
   /**  Write Ordinal for SiteRange Id  */
   public static final int WRT_SITERANGE_ID = 1;

   /**  Write Ordinal for start of SiteRange subnet ip range   */
   public static final int WRT_SITERANGE_START = 2;

   /**  Write Ordinal for End of SiteRange subnet ip range   */
   public static final int WRT_SITERANGE_END = 3;

   /**  Write Ordinal for SiteRange description   */
   public static final int WRT_SITERANGE_DESC = 4;

   /**  Write Ordinal for start of SiteRange (IPv6) subnet ip range   */
   public static final int WRT_SITERANGE_STARTIPv6 = 5;

   /**  Write Ordinal for End of SiteRange (IPv6) subnet ip range  */
   public static final int WRT_SITERANGE_ENDIPv6 = 6;

   /**  Write Ordinal for CIDR representation of an IPv6 range */
   public static final int IPV6_CIDR_NOTATION = 7;

   /**  Read Ordinal for SiteRange Id  */
   public static final int GET_SITERANGE_ID = 1;

   /**  Read Ordinal for start of SiteRange subnet ip range   */
   public static final int GET_SITERANGE_START = 2;

   /**  Read Ordinal for End of SiteRange subnet ip range   */
   public static final int GET_SITERANGE_END = 3;

   /**  Read Ordinal for SiteRange description   */
   public static final int GET_SITERANGE_DESC = 4;

   /**  Read Ordinal for start of SiteRange (IPv6) subnet ip range   */
   public static final int GET_SITERANGE_STARTIPv6 = 5;

   /**  Read Ordinal for End of SiteRange (IPv6) subnet ip range  */
   public static final int GET_SITERANGE_ENDIPv6 = 6;

   /**  Read Ordinal for SiteRange summary Id  */
   public static final int GSRS_SITERANGE_ID = 1;

   /**  Read Ordinal for host count SiteRange */
   public static final int GSRS_HOST_COUNT = 1;

   /**  Read Ordinal for # of active sensors for the subnet range  */
   public static final int GSRS_ACTIVE_SENSORS = 2;

   /**  Read Ordinal for # of inactive sensors for the subnet range  */
   public static final int GSRS_INACTIVE_SENSORS = 3;

   /**  Delete Ordinal */
   public static final int DEL_SITERANGE_ID = 1;

   /**  Update Ordinal */
   public static final int SITE_ID = 1;
   /**
    * The remaining site update ordinals follow Iss_UpdateSiteBySiteID's parameter order; SITE_ID
    * above is parameter 1 and WITHADGROUP is the tenth.
    */
   public static final int SITE_NAME = 2;
   public static final int SITE_DESC = 3;
   public static final int IP_LOOKUP = 4;
   public static final int DNS_LOOKUP = 5;
   public static final int IPORDNS = 6;
   public static final int PORT = 7;
   public static final int LASTLOADTIME = 8;
   public static final int GUID = 9;
   public static final int WITHADGROUP = 10;

  /**
   * Constructs a SiteRangeHandler object.
   *
   * @param username  user name used to create database connection
   * @param password  password used to create db connection
   **/
  public SiteRangeHandler(String username, String password)
  {
    super( Logger.getLogger( SiteRangeHandler.class.getName() ),
      username, password);
  }


  /**
   * Write method of the database handler.   Adds the site range to the
   * database if it has no id yet, otherwise updates the existing one.
   *
   * @param   objToWrite      <code>SiteRangeItem</code> to be saved
   * @exception  DataAccessException  if there was an error during writing.
   **/
  public void write( Object objToWrite ) throws DataAccessException
  {
    // Any object that is not a SiteRangeItem fails this cast, and the ClassCastException reaches
    // the caller through handleUnknownException.
    SiteRangeItem item = (SiteRangeItem) objToWrite;

    Connection conn = null;
    CallableStatement callable = null;
    ResultSet rs = null;
    int updateCount = 0;
    boolean query;

    //
    //  Try to save this to the database
    //

    try
    {
      conn = DBSManager.getConnection(user, passwd);

      // An unassigned item is inserted and receives its id from the procedure; an assigned one is
      // updated in place under its existing id.
      if(!item.isAssigned())
      {
        callable =  conn.prepareCall("{call Iss_AddSiteRange(?, ?, ?, ?, ?, ?, ?)}");
        // Parameter 1 is registered as an output so the new row's id can be read once every result
        // has been consumed.
        callable.registerOutParameter(WRT_SITERANGE_ID, Types.INTEGER);

        // Parameters for IPv4
        if(item.getStartIpNbr() != null  && item.getEndIpNbr() != null) {
          callable.setBigDecimal(WRT_SITERANGE_START, new BigDecimal(item.getStartIpNbr()));
          callable.setBigDecimal(WRT_SITERANGE_END, new BigDecimal(item.getEndIpNbr()));
        } else {
          // Set IPv4 parameters to null if it is an IPv6
          callable.setBigDecimal(WRT_SITERANGE_START, null);
          callable.setBigDecimal(WRT_SITERANGE_END, null);					
        }
        callable.setString(WRT_SITERANGE_DESC, null);
        // Parameters for IPv6
        callable.setString(WRT_SITERANGE_STARTIPv6, item.getStartIpAddress().getIPv6());
        callable.setString(WRT_SITERANGE_ENDIPv6, item.getEndIpAddress().getIPv6());
        callable.setString(IPV6_CIDR_NOTATION, item.getCIDRforIPv6());

        query = callable.execute();

        updateCount = callable.getUpdateCount();

        // Every result set and update count has to be consumed before the output parameter can be
        // read reliably, so the loop runs until execute and getMoreResults report neither a result
        // set nor an update count.
        while( query || updateCount >= 0 ) // "more results to process" loop
        {
          if (query)
          {
            // The rows are read and discarded; only draining them matters here.
            rs = callable.getResultSet();

            // Drain the result set
            while (rs.next())
            {
            }

            rs.close();
          }

          // set update count for next iteration
          query = callable.getMoreResults();
          updateCount = callable.getUpdateCount();
        }

        // Get the identity of the newly inserted row
        int id = callable.getInt(WRT_SITERANGE_ID);

        // Assign the id to the site range item
        item.setId(new Integer(id));
      }
      else
      {
        callable = conn.prepareCall("{call Iss_UpdateSiteRange(?, ?, ?, ?, ?, ?, ?)}");

        // GET_SITERANGE_ID and WRT_SITERANGE_ID are both 1, so the id sits in the first position,
        // which the insert uses for its output parameter.
        callable.setInt(GET_SITERANGE_ID, item.getId().intValue());

        // Parameters for IPv4
        if(item.getStartIpNbr() != null  && item.getEndIpNbr() != null) {
          callable.setBigDecimal(WRT_SITERANGE_START, new BigDecimal(item.getStartIpNbr()));
          callable.setBigDecimal(WRT_SITERANGE_END, new BigDecimal(item.getEndIpNbr()));
        } else {
          callable.setBigDecimal(WRT_SITERANGE_START, null);
          callable.setBigDecimal(WRT_SITERANGE_END, null);					
        }
        callable.setString(WRT_SITERANGE_DESC, null);	
        // Parameters for IPv6
        callable.setString(WRT_SITERANGE_STARTIPv6, item.getStartIpAddress().getIPv6());
        callable.setString(WRT_SITERANGE_ENDIPv6, item.getEndIpAddress().getIPv6());
        callable.setString(IPV6_CIDR_NOTATION, item.getCIDRforIPv6());

        // No output is read on update, so executeUpdate is enough and no result draining is
        // needed.
        callable.executeUpdate();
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
      // Closing happens on every path, including failures while the connection is being obtained,
      // when all three references are still null.
      DAOCommon.close(rs, callable, conn);
    }
  }

  /**
   * Read method of the database handler.  Not supported.
   * @param identityId  The object id to query the database with.
   * @exception  DataAccessException  always.
   **/
  public Object read( int identityId ) throws DataAccessException
  {
    Object[] oa = { "read" };
    LocalizedMessage bmsg = new LocalizedMessage(
      "SiteRangeHandler.MethodNotImplemented", oa);
    throw new DataAccessException( bmsg );
  }


  /**
   * Read all method of the database handler.  Creates a default range
   * if none exists.
   * @return  all site ranges keyed by id
   **/
  public Map readAll() throws DataAccessException
  {
    Connection conn = null;

    CallableStatement callable = null;
    ResultSet rs = null;
    SiteRangeItem item = null;
    Map allRanges = new HashMap();
    Integer id = null;

    BigDecimal ipStartNum = null;
    BigDecimal ipEndNum = null;

    try
    {
      conn = DBSManager.getConnection(user, passwd);

      callable = conn.prepareCall("{call Iss_GetAllSiteRange }");

      rs = callable.executeQuery();

      while ( rs.next() )
      {
        // A row that has both IPv4 numbers is built as an IPv4 range; otherwise its IPv6 columns
        // decide the type.
        id = new Integer(rs.getInt(GET_SITERANGE_ID));
        ipStartNum = rs.getBigDecimal(GET_SITERANGE_START);
        ipEndNum   = rs.getBigDecimal(GET_SITERANGE_END);

        if (ipStartNum != null  && ipEndNum != null) {
          item =  new SiteRangeItem(id, ipStartNum.toBigInteger(), ipEndNum.toBigInteger());
        } else {
          // Get IPv6 parameters
          String startIpv6 = rs.getString(GET_SITERANGE_STARTIPv6);
          String endIpv6 = rs.getString(GET_SITERANGE_ENDIPv6);

          // One IPv6 end is enough to build the item, so a row with only one IPv6 value yields a
          // SingleIpComponent holding null for the other end.
          if(startIpv6 != null || endIpv6 != null) {		
          item = new SiteRangeItem(id, new SingleIpComponent(startIpv6), new SingleIpComponent(endIpv6));
          item.setCIDRforIPv6(rs.getString(IPV6_CIDR_NOTATION)); 
          } else {
            // Should never happen
            Object[] oa = { id };
            LocalizedMessage msg = new LocalizedMessage(
                "SiteRangeHandler.InvalidRange", oa);
            // A row with neither IPv4 nor IPv6 bounds aborts the whole read instead of being
            // skipped.
            throw new DataAccessException(msg);
          }
        }
       
        // The ids are the keys, so a repeated id keeps only the last row read.
        allRanges.put(id, item);
      }

      // An empty table is seeded with one default IPv4 range that is written and then returned, so
      // callers always get at least one range unless seeding fails.
      if( allRanges.isEmpty() )
      {
        try
        {
          SiteRangeItem siteRange = new SiteRangeItem( IpConversion.toIpNbr("192.168.1.1"), IpConversion.toIpNbr("192.168.1.254"));
          // write assigns the generated id to siteRange, which makes getId usable as the map key
          // on the next line.
          write(siteRange);
          allRanges.put(siteRange.getId(), siteRange);
        }
        catch( InvalidSiteRangeException ire )
        {
          // If building the default range fails, the error is logged and an empty map is returned
          // instead of an exception.
          Logger.getLogger( SiteRangeHandler.class.getName() ).error( "This shouldn't have happened", ire );
        }
      }
    }
    catch (SQLException sqle)
    {
      throw handleSQLException(sqle);
    }
    catch( InvalidSiteRangeException ire )
    {
      // This branch handles the InvalidSiteRangeException thrown by the SiteRangeItem constructors
      // inside the row loop; the one from seeding is caught above.
      throw createDbException( ire );
    }
    catch (Exception e)
    {
      throw handleUnknownException(e);
    }
    finally
    {
      DAOCommon.close(rs, callable, conn);
    }

    return allRanges;
  }

  /**
   * Delete method of the database handler.
   *
   * @param objectToRemove  The object to remove.
   * @exception DataAccessException
   **/
  public void delete( Object objectToRemove	) throws DataAccessException
  {
    Connection conn = null;
    CallableStatement callable = null;
    // Objects that are not SiteRangeItems, or items with no id, fail before any statement is
    // prepared, and the failure passes through handleUnknownException.
    SiteRangeItem item = (SiteRangeItem) objectToRemove;

    try
    {
      conn = DBSManager.getConnection(user, passwd);
      callable = conn.prepareCall("{call Iss_DeleteSiteRange(?)}");
      callable.setInt(DEL_SITERANGE_ID, item.getId().intValue());
      callable.executeUpdate();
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
      DAOCommon.close(callable, conn);
    }
  }

  /**
   *  Not supported.
   */
  public void deleteAll() throws DataAccessException
  {
    Object[] oa = { "deleteAll" };
    LocalizedMessage bmsg = new LocalizedMessage(
      "SiteRangeHandler.MethodNotImplemented", oa);
    throw new DataAccessException( bmsg );
  }

  /**
   *
   *  Creates a DataAccessException aggregating a Db exception for
   *  our logging/comfort convenience.
   */
  private DataAccessException createDbException( InvalidSiteRangeException ire )
  {
    LocalizedMessage msg = new LocalizedMessage( 
      "DatabaseObjectHandler.DbIntegrityException" );
    DataAccessException dae = new DataAccessException( msg, ire );
    // The error is always logged; the stack trace is logged only at debug level.
    logCategory.error(dae.toString());

    if(logCategory.isDebugEnabled())
    {
      LocalizedMessage st = new LocalizedMessage( "Common.StackTrace" ); 
      logCategory.debug( st, dae );
    }
    return dae;

  }

 /****
  *  Method used to return summary info about a particular siteRange
  *
  *  @param   siteRange   the siterange to get summary info about
  *
  *  @exception EntityNotFoundException    thrown if the siterange doesn't
  *                                        exist
  *  @exception DataAccessException        thrown on other data access
  *                                        problems
  *
  *  @return   SiteRangeSummaryInfo summary info about the siteRange
  *
  ****/
  public SiteRangeSummaryInfo getSummaryFor( SiteRangeItem siteRange )
  throws EntityNotFoundException, DataAccessException
  {
    String strAddresses;
    SiteRangeSummaryInfo item;
    Connection conn = null;
    CallableStatement callable = null;
    ResultSet rs = null;
    int hostCount = 0;
    int activeSensors = 0;
    int inactiveSensors = 0;

    try
    {
      conn = DBSManager.getConnection(user, passwd);

      callable = conn.prepareCall("{call iss_SiteRangeSummary_Get(?)}");

      // GSRS_SITERANGE_ID and GSRS_HOST_COUNT are both 1 because one indexes the call parameter
      // and the other the result column.
      callable.setInt(GSRS_SITERANGE_ID, siteRange.getId().intValue());

      rs = callable.executeQuery();


      // The return value of next() is ignored; when the procedure returns no row, the getInt calls
      // that follow throw an SQLException.
      rs.next();

      hostCount = rs.getInt(GSRS_HOST_COUNT);

      activeSensors = rs.getInt(GSRS_ACTIVE_SENSORS);

      inactiveSensors = rs.getInt(GSRS_INACTIVE_SENSORS);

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

    //Populate the info object

    if (siteRange.getCIDRforIPv6() != null) {
      strAddresses = siteRange.getCIDRforIPv6();			
    } else {
      strAddresses = siteRange.getStartIpAddress().toString() + " - " + siteRange.getEndIpAddress().toString();
    }
      

    item = new SiteRangeSummaryInfo(strAddresses, hostCount, activeSensors, inactiveSensors);

    return item;
  }

  /**
   * Updates the AD group setting of a site; the other site fields are
   * passed as empty values.
   */
  public void UpdateManageHeartBeatPolicy(ADManageHeartBeatSetting adManangeHeartBeatSetting) throws EntityNotFoundException, DataAccessException
  {
    Connection conn = null;
    CallableStatement callable = null;
    try
    {

      conn = DBSManager.getConnection(user, passwd);
      // Only the site id and the AD group flag carry data; every other parameter is passed as an
      // empty string or zero.
      callable = conn.prepareCall("{call Iss_UpdateSiteBySiteID(?,?,?,?,?,?,?,?,?,?)}");
      callable.setInt(SITE_ID,adManangeHeartBeatSetting.getSiteID());
      callable.setString(SITE_NAME, "");
      callable.setString(SITE_DESC, "");
      callable.setString(IP_LOOKUP, "");
      callable.setString(DNS_LOOKUP, "");
      callable.setString(IPORDNS, "");
      callable.setInt(PORT,0);
      callable.setString(LASTLOADTIME, "");
      callable.setString(GUID,"");
      callable.setInt(WITHADGROUP,adManangeHeartBeatSetting.getUserSelected());
      callable.execute();
    }
    catch (SQLException sqlexception)
    {
      throw handleSQLException(sqlexception);
    }
    catch(Exception e)
    {
       throw handleUnknownException(e);
    }
    finally
        {
        DAOCommon.close(callable, conn);
        }
  }
}
