/*
 * Records audit events in two steps: a trail row through iss_AddAuditTrail, then one info row
 * through iss_AddAuditInfo for each entry of a name/value map. Nothing is recorded until
 * setAuditBundle supplies a config bundle, and then only for constants whose config path holds
 * "true". The trail insert returns the new trail id, which ties each info row to its trail. Both
 * procedures go through shared static CallableStatementOption objects that hold their arguments
 * between setArgs and execution, so every use is wrapped in a synchronized block on that object.
 * The overloads fill in the current user's name and an empty map when the caller gives neither.
 */
package net.talvomex.rssp.db;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.logging.ExceptionLogger;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AuditManager 
{
  /**
   * Shared by all threads; its argument list is replaced on each call, so setArgs, executeUpdate
   * and getOutputValues must run under one lock on it.
   */
  private static final CallableStatementOption csoInsertAuditTrail = new CallableStatementOption("iss_AddAuditTrail");
	
  private static final CallableStatementOption csoInsertAuditInfo = new CallableStatementOption("iss_AddAuditInfo");

  /**
   * Static and null until setAuditBundle is called; while it is null, addAuditEntry records
   * nothing and returns 0.
   */
  private static ConfigBundle config;
  
  
  public AuditManager() 
  {
  }

  public static ConfigBundle getAuditBundle()
  {
    return config;
  }
  public static void setAuditBundle(ConfigBundle bundle) 
  {
    config = bundle;
  }
  
  /**
   * Returns 0 when auditing is off for this constant. It returns -1 when the trail insert throws
   * ServiceException before the id is read. Otherwise it returns the new trail id, even if a later
   * info insert fails, because that exception is caught after the id has been assigned.
   */
  public static int addAuditEntry(AuditConstant constant, String userName, Map values)
  {
    int auditAction = constant.getId();
    if( config == null )
    { 
      return 0;
    }
    else if ( "true".equalsIgnoreCase(config.getConfigProperty(constant.getPath())) )
    {
      ArrayList args = new ArrayList();
      ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
      
      if (values != null)
      {
        // Adding the location to the map before the trail insert makes it one of the info rows
        // written by addAuditInfo; note that the caller's map is modified.
        addLocationValue(bundle, values);
      }
	  
	  // A null user is recorded as the localized Audit.UserNotApplicable text, never as SQL NULL.
	  if (userName == null) {
		  args.add( new CallableStatementArgument(Types.VARCHAR, bundle.getString("Audit.UserNotApplicable")));
	  } else {
		  args.add(new CallableStatementArgument(Types.VARCHAR, userName));
	  }
      
      // The current time is sent with a GMT time zone so stored audit times do not depend on the
      // server's local zone.
      args.add(new CallableStatementArgument(Types.TIMESTAMP, (new Timestamp((new Date()).getTime())), 
                                             TimeZone.getTimeZone("GMT"))); 
      args.add(new CallableStatementArgument(Types.INTEGER, new Integer(auditAction)));
      args.add(new CallableStatementArgument(Types.INTEGER, null, true)); 
            
      ArrayList outputArgs = null;
      int auditTrailId = -1;
     try 
     { 
       // The output values are captured inside the lock because another thread's call could
       // overwrite them as soon as it is released.
       synchronized(csoInsertAuditTrail)
       {
         csoInsertAuditTrail.setArgs(args);
         DBAccessManager.executeUpdate(csoInsertAuditTrail);
         outputArgs = csoInsertAuditTrail.getOutputValues();
       }
       // The first output value is taken as the generated trail id and is used to link every info
       // row below.
       auditTrailId = ((Integer)outputArgs.get(0)).intValue();
       if (values != null)
       {
         addAuditInfo(auditTrailId, values);
       }                       
      } catch (ServiceException exc) 
        {
        ExceptionLogger.getInstance().log(exc, "AuditManager", exc);
        }
      return auditTrailId;
    }
    
    return 0;
    
    
 } 
 /**
  * Resolves the RMI client host to its canonical host name, and only when the map has no
  * Audit.Location entry yet. Outside an RMI call, getClientHost throws ServerNotActiveException
  * and the fixed text "Location Not Applicable" is stored. If the name lookup fails, ip already
  * holds the raw client host string, so that string is stored instead.
  */
 private static void addLocationValue(ResourceBundle bundle, Map values) 
 {
   String ip = bundle.getString("Audit.LocationNotAvailable");
   
   try 
   {
     if (values.containsKey(bundle.getString("Audit.Location")) == false)
     {  
       ip = RemoteServer.getClientHost();
	   InetAddress ia = InetAddress.getByName(ip);
	   ip = ia.getCanonicalHostName();	 
	   values.put(bundle.getString("Audit.Location"), ip);
	 }
   } catch(ServerNotActiveException se)
     {
       values.put(bundle.getString("Audit.Location"), "Location Not Applicable");
     } catch(UnknownHostException uhe)
       {
         values.put(bundle.getString("Audit.Location"), ip);
       }  
 }
 
 public static int addAuditEntry(AuditConstant constant, Map values)
 {
   User user = User.getCurrentUser();
   String userName = (user == null)? null: user.toString();
   return addAuditEntry(constant, userName, values);
 }
 
 /**
  * Passing an empty map rather than null means the location lookup still runs, so even this form
  * writes one info row holding the location.
  */
 public static int addAuditEntry(AuditConstant constant)
 {
   User user = User.getCurrentUser();
   String userName = (user == null)? null: user.toString();
   return addAuditEntry(constant, userName, new HashMap());
 }
 
 public static int addAuditEntry(AuditConstant constant, String userName)
 {
   return addAuditEntry(constant, userName, new HashMap());
 }
 
 /**
  * Writes one info row per map key, building five arguments for each: trail id, key, value text, a
  * type tag and a null INTEGER. The tag is "INT" for Integer values and "VARCHAR" for everything
  * else, null included. Values are sent as their toString() text. Each row is executed separately
  * under the csoInsertAuditInfo lock, and a ServiceException stops the loop and propagates to
  * addAuditEntry.
  */
 private static void addAuditInfo(int auditTrailId, Map values) throws ServiceException 
 {
   Iterator iter = values.keySet().iterator();
   ArrayList args = new ArrayList();

   while( iter.hasNext() )
   {
     args.add(new CallableStatementArgument(Types.INTEGER, new Integer(auditTrailId)));
     
     String keyName = (String)iter.next();
     Object value = values.get(keyName);
     
     args.add(new CallableStatementArgument(Types.VARCHAR, keyName));
     args.add(new CallableStatementArgument(Types.VARCHAR, (value == null)? null : value.toString()));
     
     if ( value instanceof java.lang.Integer ) 
     {
       args.add(new CallableStatementArgument(Types.VARCHAR, "INT")); 
	  } 
	  else if( (value instanceof java.lang.String) || (value == null) ) 
	  {
		  args.add(new CallableStatementArgument(Types.VARCHAR, "VARCHAR")); 
	  } 
	  else {
		  args.add(new CallableStatementArgument(Types.VARCHAR, "VARCHAR"));
	  }
     args.add( new CallableStatementArgument(Types.INTEGER, null));

    synchronized(csoInsertAuditInfo)
    {
      csoInsertAuditInfo.setArgs(args);
      DBAccessManager.executeUpdate(csoInsertAuditInfo);
    }
    // Clearing the reused list makes the next key's arguments start again at the first position
    // instead of piling up behind the previous five.
    args.clear();
  }
 }
}
