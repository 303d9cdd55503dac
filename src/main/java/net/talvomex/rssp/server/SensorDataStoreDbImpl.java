/*
 * Stores sensor records as IssComponentDAO rows and converts those rows to and from SensorInfo.
 * Each read path fetches DAOs, either through the replaceable objFactory or through static DAO
 * queries, and passes each one through getSensorInfoFromDAO. That method resolves the role and
 * copies the columns. setSensorInfo uses the component id to choose between insert and update. On
 * an insert of a non-core component it also pushes matching local encryption keys to the engine
 * over an IssdkDaemon control channel. Database failures are logged and rethrown as
 * SensorDataStoreException, except in getSensorCountByRole and foundAgentVersion, which let
 * DBSException reach the caller.
 */
package net.talvomex.rssp.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSErrorHandler;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.SensorDataStoreException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.IssdkDaemon;
import net.talvomex.rssp.security.AuthenticationException;

import org.apache.log4j.Logger;

/**
 * An implementation of sensor data store that stores sensor data in a
 * persistent datastore defined in SensorDataStore.
 */
public class SensorDataStoreDbImpl extends SensorDataStore
{
    /**
     * Supplies IssComponentDAO instances for add, load-by-id and the host and event-collector
     * queries, and can be replaced through setObjectFactory. updatePolicyGroup builds its own DAO,
     * and the role query runs through a static DAO method, so neither depends on this factory.
     */
    private SCSObjectFactory objFactory = new SCSObjectFactory();
    private Logger logCategory = null;

    /**
     * Fails fast when the secure properties bundle can't be found. The ConfigBundleException is
     * wrapped in a SensorDataStoreException whose message carries the file name and this class
     * name. It is logged as fatal and thrown, so the constructor never completes without the
     * bundle.
     */
    public SensorDataStoreDbImpl() throws SensorDataStoreException
    {
        // This is assigned before the try so the catch block can log. The logger is named after
        // the runtime class, so a subclass logs under its own name.
        this.logCategory = Logger.getLogger(this.getClass().getName());

        try
        {
            ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
            // The returned bundle isn't kept; the only effect here is that find either succeeds or
            // throws ConfigBundleException.
            finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
        }
        catch(ConfigBundleException cbe)
        {
            Object[] arrName =
                {PropertyBundleConstants.getSecurePropertiesFileName(), "SensorDataStoreDbImpl"};
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.ConfigLoadFailure", arrName);
            SensorDataStoreException sdse = new SensorDataStoreException(msg, cbe);
            if (logCategory != null)
                logCategory.fatal(sdse.toString());
            throw sdse;
        }
    }
    /**
     * Replaces the DAO source for every later call that goes through objFactory. Calls that are
     * already running keep whatever DAOs they fetched before the swap.
     */
    public void setObjectFactory(SCSObjectFactory newFactory)
    {
        this.objFactory = newFactory;
    }

    /**
     * Inserts or updates one sensor and returns the same SensorInfo instance; on an insert, its
     * component id is filled in from the new row. The method is synchronized on this store, so
     * adds and updates through one instance never interleave. A null argument raises InvalidInput,
     * and a DBSException from the DAO becomes SetSensorDbException.
     */
    public synchronized SensorInfo setSensorInfo(SensorInfo sensorInfo) throws SensorDataStoreException, AuthenticationException
    {
        IssdkDaemon daemon =null;
        String originalSoftwareName = null;
        int sensorType = 0;
        try
        {
            testInputAndThrowError("setSensorInfo", sensorInfo);
            boolean adding = false;
            //check if this is an add or an update
            IssComponentDAO component = null;

            // get user name - maybe null on a sink update
            String login = UserInfoManager.getInstance().getCurrentUserName() ; //ok to be null here, auditor will handle it

            // A component id equal to INVALID_COMPONENT_ID marks a sensor that hasn't been stored
            // yet, so it takes the add branch. A SensorInfo built by getSensorInfoFromDAO carries
            // the stored id and takes the update branch.
            if(sensorInfo.getComponentId().intValue() == ComponentConstants.INVALID_COMPONENT_ID.intValue())
            {
                // this is an add
                adding = true;
                // This is a fresh, unsaved DAO whose fields are filled in before add() writes the
                // row. The sensor's role must be a Sensor; otherwise the cast on the next line
                // throws ClassCastException, and no catch in this method handles it.
                component = objFactory.getIssComponent();
                //get the roleobject
                sensorType = ((Sensor)sensorInfo.getRole()).getProductId();
                component.setHostID(sensorInfo.getHostId());
                component.setRoleID(sensorInfo.getRole().getId());
                component.setSensorName(sensorInfo.getSensorName());
                component.setGUID(sensorInfo.getGuid());
                // A missing event collector is stored as 0.
                component.setEventCollectorID(translateIntegerToPrimitive(sensorInfo));
                component.setStatus(ComponentConstants.STATUS_UNKNOWN);
                component.setSensorType(sensorType);
                component.setLastModifiedBy(login); //will usually be non-null
                component.setDeleted(false); // de-delete
                // Writes the row. A DBSException here skips the audit and the key push and
                // surfaces as SetSensorDbException.
                component.add();

                // audit first add add(always), then update(successful)
                ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
                // The audit detail maps the localized sensor-name label to the new sensor's name.
                // The entry is written after every successful add and before the key push, so a
                // failed push can't suppress it.
                HashMap map = new HashMap();
                map.put(bundle.getString( "Audit.SensorName"),sensorInfo.getSensorName() );
                AuditManager.addAuditEntry(AuditConstant.AGENT_ADD, map);

                //set the internal componentId of the sensorInfo
                sensorInfo.setComponentId(component.getComponentID());

                // check if the engine supports encryption and push the matching local keys
                // note: only if the engine is a native engine
                if(!component.isCoreComponent())
                {
                 // Any Throwable in the key push is caught and logged only at debug level. Key
                 // distribution therefore never fails the add; by this point the row and its audit
                 // entry already exist, and the method still returns the SensorInfo.
                 try
                  {
                    // We must load the component just added
                    component = objFactory.getIssComponent(sensorInfo.getComponentId().intValue());

                    //the daemon object is useful to put certicom keys
                    daemon = new IssdkDaemon();
                    // The component was reloaded by its new id just above, and its stored IP
                    // address chooses the daemon to contact. Only a return of 0 leads on to the
                    // key checks; any other value goes straight to closing the channel.
                    int iConnectToDeamon = (int)daemon.openControlChannel(component.getIPAddress());

                    //if is connect to daemon ok
                    if(iConnectToDeamon==0)
                    {


                        //** get information about keys folder ( and its sub dirs)
                        boolean bSupportCerticom = false;
                        boolean bSupportRSA = false;
                        String strCeritcomNRA = "CerticomNRA";
                        String strRSA = "RSA";
                        // Lists the sub-directories of the engine path plus "Keys". A directory
                        // named CerticomNRA or RSA, in any letter case, marks that kind of key as
                        // supported. A null listing leaves both flags false, so no key is pushed.
                        String[] strKeysSubDirs = daemon.getChildDirs(daemon.getEnginePath(component.getSensorName())+"Keys");
                        if(strKeysSubDirs!=null)
                        {
                            for(int i=0;i<strKeysSubDirs.length;i++)
                            {
                                if(strKeysSubDirs[i].equalsIgnoreCase(strCeritcomNRA))
                                    bSupportCerticom = true;
                                if(strKeysSubDirs[i].equalsIgnoreCase(strRSA))
                                    bSupportRSA = true;
                            }//for
                        }//if(strKeysSubDirs!=null)

                        //if the engine support Certicom or RSA encryption
                        if( bSupportCerticom || bSupportRSA )
                        {

                            // retrieve pushable local keys and put to engine
                            String[] KeyNames    = daemon.getLocalEncKeyNames();
                            // for each keys
                            for (int i = 0; i < KeyNames.length; i++)
                            {
                                //set information about key to send
                                String strKeyName = KeyNames[i];
                                // A local key belongs to a kind when its name starts with that
                                // kind's directory name, ignoring case. For example, "rsa_1"
                                // counts as RSA and "certicomnra2" as Certicom. A name that
                                // matches neither kind is never pushed.
                                boolean bIsCerticomKey = strKeyName.toLowerCase().startsWith(strCeritcomNRA.toLowerCase());
                                boolean bIsRsaKey = strKeyName.toLowerCase().startsWith(strRSA.toLowerCase());

                                //if we must send this key
                                if((bIsCerticomKey && bSupportCerticom) ||
                                   (bIsRsaKey && bSupportRSA) )
                                {
                                        //try to put key to engine
                                        int iPutKey = daemon.putEncKey(component.getSensorName(), strKeyName);
                                        //if putEncKey returned an error
                                        if (iPutKey!=0)
                                        {
                                            // log the error if the DEBUG option is enabled
                                            if (logCategory.isDebugEnabled())	logCategory.error(daemon.getErrorMessage(iPutKey));
                                            // to avoid further attempts
                                            if (bIsCerticomKey)  bSupportCerticom = false;
                                            // After the first failed put of a kind, that kind's
                                            // flag is cleared. The remaining keys of the same kind
                                            // are then skipped, while the other kind carries on.
                                            // The error text is logged only when debug is enabled.
                                            if (bIsRsaKey)       bSupportRSA = false;
                                        }//if (iPutKey!=0)
                                }//if
                            }	// end for loops
                        }//if( bSupportCerticom || bSupportRSA )
                    }//if(iConnectToDeamon==0)
                    // Reached whether or not the channel opened; it closes the channel and
                    // releases the native instance before the reference is dropped.
                    daemon.closeControlChannel();
                    daemon.cleanupNativeInstance(); //close the channel and delete the object
                    daemon = null;
                  }
                  catch (Throwable t)
                  {
                  		// log the error if the DEBUG option is enabled
                  		if (logCategory.isDebugEnabled())
                  			logCategory.error(t.getClass().getName()+":"+t.getMessage());

                  }


                }
            }
            else //update
            {
                // The update path loads the stored row by id and overwrites only the sensor name,
                // event collector, logging level and last-modified user. Host, role, GUID and
                // status keep their stored values.
                component = objFactory.getIssComponent(sensorInfo.getComponentId().intValue());
                originalSoftwareName = component.getSensorName();
                component.setLastModifiedBy(login);
                component.setSensorName(sensorInfo.getSensorName());
                component.setEventCollectorID(translateIntegerToPrimitive(sensorInfo));
                // A null logging level is written as -1.
                component.setLoggingLevel(sensorInfo.getLoggingLevel()==null? -1 : sensorInfo.getLoggingLevel().intValue());

                component.update();
            }

            // The debug trace reports the component id as added or updated, based on the flag set
            // in the add branch.
            if (logCategory.isDebugEnabled())
            {
                Object[] arrTrace = {new Integer(component.getComponentID())};
                LocalizedMessage trace = null;
                if(adding)
                    trace = new LocalizedMessage("SensorDataStoreDbImpl.AddedComponent", arrTrace);
                else
                    trace = new LocalizedMessage("SensorDataStoreDbImpl.UpdatedComponent", arrTrace);
                logCategory.debug(trace.renderMessage());
            }
            return sensorInfo;
        }
        catch(DBSException dbse)
        {
            // Only DBSException is translated here. The InvalidInput SensorDataStoreException from
            // the null check and any runtime exception pass through unchanged.
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.SetSensorDbException");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, dbse);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() ){
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
                }

            throw sdse;
        }
    }

    /**
     * Converts the event collector id on the SensorInfo to an int for the DAO, using 0 when it is
     * null. For example, null gives 0 and 17 gives 17.
     */
    private int translateIntegerToPrimitive(SensorInfo sensorInfo)
    {
        return sensorInfo.getEventCollectorComponentId() == null
                              ? 0 :  sensorInfo.getEventCollectorCompId().intValue();
    }

    /**
     * Passes the list and the group id to IssComponentDAO.updatePolicyGroup in a single call, on a
     * DAO it creates itself. A DBSException is reported under the same SetSensorDbException key
     * that setSensorInfo uses.
     */
    public synchronized void updatePolicyGroup(List sensorInfoList, Integer groupId ) throws SensorDataStoreException
    {
        try
        {
           IssComponentDAO dao = new IssComponentDAO();
           dao.updatePolicyGroup(sensorInfoList,groupId);
             }
        catch(DBSException dbse)
        {
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.SetSensorDbException");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, dbse);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() ){
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
                }

            throw sdse;
        }
    }


    /**
     * Returns one SensorInfo for each component row with the given host id, in the order of the
     * DAO's Vector. A null host id raises InvalidInput, a null Vector raises InvalidResult, and an
     * empty Vector gives an empty list. If any row's role isn't a sensor, getSensorInfoFromDAO
     * throws and the whole call fails.
     */
    public List getSensorInfoList(Integer hostIDInteger)
        throws SensorDataStoreException
    {
        int hostID = -1;
        List sensorList = new LinkedList();
        SensorInfo sensorInfo = null;
        IssComponentDAO component = null;
        String exceptionMsg = null;
        Vector compVector = null;

        try
        {
            testInputAndThrowError("getSensorInfoList", hostIDInteger);
            hostID = hostIDInteger.intValue();
            component = objFactory.getIssComponent();

            // The query runs on a fresh factory DAO; the same variable is then reused as the loop
            // cursor.
            compVector = component.getAllComponentDAOWithHostID(hostID);

            if (compVector == null)
            {
                Object[] arr = {"getSensorInfoList"};
                LocalizedMessage msg
                    = new LocalizedMessage("SensorDataStoreDbImpl.InvalidResult", arr);
                SensorDataStoreException sdse = new SensorDataStoreException(msg);
                logCategory.error(sdse.toString());
                throw sdse;
            }

            Iterator iterator = compVector.iterator();
            while(iterator.hasNext())
            {
                component = (IssComponentDAO)iterator.next();
                sensorInfo = this.getSensorInfoFromDAO(component);

                sensorList.add(sensorInfo);

                if ( logCategory.isDebugEnabled() )
                {
                    Object[] arr = { new Integer(component.getComponentID()) };
                    LocalizedMessage trace
                        = new LocalizedMessage("SensorDataStoreDbImpl.GotComponent", arr);
                    logCategory.debug(trace.renderMessage());
                }
            }
            return sensorList;
        }
        catch(DBSException dbse)
        {
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.GetSensorDbException");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, dbse);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() )
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
            throw sdse;
        }
    }

    /**
     * Rejects null with the InvalidInput message that names getSensorInfoList, then delegates to
     * the int overload.
     */
    public List getSensorInfoListByRole(Integer roleId)
    throws SensorDataStoreException
    {
        testInputAndThrowError("getSensorInfoList", roleId);
        return getSensorInfoListByRole(roleId.intValue());
    }

    /**
     * Delegates straight to the static DAO query. Unlike the listing methods, it lets DBSException
     * reach the caller without wrapping.
     */
    public Map getSensorCountByRole() throws DBSException
    {
        return IssComponentDAO.getSensorCountByRole();
    }
    /**
     * Like getSensorCountByRole, this is a direct pass-through to the static DAO method, with
     * DBSException left unwrapped.
     */
    public boolean foundAgentVersion(Integer roleId,String minVersionReq)throws DBSException
    {
      return IssComponentDAO.foundAgentVersion(roleId,minVersionReq);
    }
    /**
     * Fetches the rows for one role through the static getAllComponentDAOWithRoleID and converts
     * each through getSensorInfoFromDAO, keeping the DAO's order. A DBSException becomes
     * GetSensorDbException.
     */
    protected List getSensorInfoListByRole(int roleId)
                              throws SensorDataStoreException
    {
        List sensorList = new LinkedList();
        SensorInfo sensorInfo = null;
        IssComponentDAO component = null;
        String exceptionMsg = null;
        Vector compVector = null;

        try
        {

            component = objFactory.getIssComponent();

            compVector = IssComponentDAO.getAllComponentDAOWithRoleID(roleId);

            Iterator iterator = compVector.iterator();
            while(iterator.hasNext())
            {
                component = (IssComponentDAO)iterator.next();
                sensorInfo = this.getSensorInfoFromDAO(component);
                sensorList.add(sensorInfo);

                if ( logCategory.isDebugEnabled() )
                {
                    Object[] arr = { new Integer(component.getComponentID()) };
                    LocalizedMessage trace
                        = new LocalizedMessage("SensorDataStoreDbImpl.GotComponent", arr);
                    logCategory.debug(trace.renderMessage());
                }
            }
            return sensorList;
        }
        catch(DBSException dbse)
        {
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.GetSensorDbException");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, dbse);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() )
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
            throw sdse;
        }
    }

    /**
     * Loads one component by id and converts it. A null id raises InvalidInput. If the factory
     * returns null, getSensorInfoFromDAO reports it as InvalidResult naming getSensorInfo.
     */
    public SensorInfo getSensorInfo(Integer sensorId)
                              throws SensorDataStoreException
    {
        try
        {
            testInputAndThrowError("getSensorInfo", sensorId);
           IssComponentDAO component = objFactory.getIssComponent(sensorId.intValue());

            SensorInfo sensorInfo = this.getSensorInfoFromDAO(component);
            if ( logCategory.isDebugEnabled() )
            {
                Object[] arr = { new Integer(component.getComponentID()) };
                LocalizedMessage trace
                    = new LocalizedMessage("SensorDataStoreDbImpl.GotComponent", arr);
                logCategory.debug(trace.renderMessage());
            }
            return sensorInfo;
        }
        catch(DBSException dbse)
        {
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.GetSensorDbException");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, dbse);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() )
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
            throw sdse;
        }
    }

    /******************************************************************
     * Pre: component is an valid, initialized IssComponentDAO object.
     * Post: If a component cannot be found a SensorDataStoreException
     *       is thrown.  Otherwise, the IssComponentDAO is validated
     *       and returned as SensorInfo
     ******************************************************************/
    public SensorInfo getSensorInfoFromDAO(IssComponentDAO component)
                                            throws SensorDataStoreException
    {
        // The catch below handles only UnsupportedRoleException. The SensorDataStoreException
        // thrown for a null component leaves this method as it is.
        try
        {
            if (component == null)
            {
                Object[] arr = {"getSensorInfo"};
                LocalizedMessage msg
                    = new LocalizedMessage("SensorDataStoreDbImpl.InvalidResult", arr);
                SensorDataStoreException sdse = new SensorDataStoreException(msg);
                logCategory.error(sdse.toString());
                throw sdse;
            }

            //get the role object
            Sensor roleObject
                = ServerSideRoleManager.getInstance().getSensor(component.getRoleID());
            //ensure that this role is a sensor
            if (! roleObject.isSensor())
            {
                //make an uknown role exception
                Object[] args = {new Integer(component.getRoleID())};
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.InvalidRoleID", args);
                // A row whose role object isn't a sensor stops the conversion. The exception is
                // caught at the end of this method and rewrapped, so callers only ever see
                // SensorDataStoreException.
                throw new UnsupportedRoleException(msg);
            }
            // Stamps the row's role id onto the role object from the role manager before it is
            // attached to the SensorInfo.
            roleObject.setId(component.getRoleID());

            // A new SensorInfo is built for each row. Any field not set below keeps SensorInfo's
            // default, and so does the state description when the row's value is null.
            SensorInfo sensorInfo = new SensorInfo();

            // The host is rebuilt from the row's host columns, with the host name stored as the
            // NetBIOS name.
            Host h = new Host(component.getHostID());
            h.setIpAddress(component.getIPAddress());
            h.setDnsName(component.getDNSName());
            h.setNetBiosName(component.getHostName());
            sensorInfo.setHost(h);

            sensorInfo.setSensorName(component.getSensorName());
            sensorInfo.setSensorGuid(component.getGUID());
            sensorInfo.setRole(roleObject);
            sensorInfo.setComponentId(component.getComponentID());
            sensorInfo.setVersion(component.getVersion());
            sensorInfo.setPolicy(component.getPolicyFileName());
            sensorInfo.setResponse(component.getResponseFileName());
            sensorInfo.setInstalledXpu(component.getLastInstalledXPU());
            sensorInfo.setAvailableXpu(component.getAvailableXPU());
            sensorInfo.setStatus(component.getStatus());
            sensorInfo.setLastPushedPolicyId(component.getLastPushedPolicyID());
            sensorInfo.setLastResponseId(component.getLastResponseID());
            sensorInfo.setPropertyId(component.getPropertiyFileID());
            sensorInfo.setPolicyGroupId(component.getPolicyGroupID());
            sensorInfo.setEventCollectorComponentId(component.getEventCollectorID());
            sensorInfo.setEventCollectorStatus(component.getECStatus());
            sensorInfo.setLoggingLevel(component.getLoggingLevel());
            sensorInfo.setOptionFlag(component.getOptionFlag());
            sensorInfo.setModelDescription(component.getModelDescription());
            sensorInfo.setXpuStatus(component.getXPUState());
            sensorInfo.setXpuStateDescription(component.getXpuStateDescription());
            //heartbeat
            sensorInfo.setLastHeartbeat(
                (component.getLastHeartBeatCalendar() != null) ?
                   component.getLastHeartBeatCalendar().getTime() : null );
            //state description, heartbeat code returns null, sometimes
            if (component.getStateDescription() != null)
                sensorInfo.setStateDescription(component.getStateDescription());

            sensorInfo.setEventCollectorComponentId(component.getEventCollectorID());
            sensorInfo.setOnDemandStatus(component.getOnDemandStatus());

            // The Calendar column is turned into a Date, and a null Calendar stays null; the last
            // heartbeat above follows the same rule.
            sensorInfo.setLastInstalledXPUDate( ( component.getLastInstalledXPUDateCalenar()!= null ) ?
                                                      component.getLastInstalledXPUDateCalenar().getTime() : null );
            return sensorInfo;

        }
        catch(UnsupportedRoleException ure)
        {
            // The new message omits the role id, which stays available in the wrapped cause.
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.UnsupportedRole");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, ure);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() )
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
            throw sdse;
        }
    }

    /******************************************************************
     * Pre: eventCollectorID is the component id of the event
     *      collector; it must be greater than zero.
     *
     * Post: A list of SensorInfo objects for the sensors polled by
     *       the given event collector.
     ******************************************************************/
    public List getSensorsForEventCollector(int eventCollectorID) throws SensorDataStoreException
    {
        List sensorList = new LinkedList();
        SensorInfo sensorInfo = null;
        IssComponentDAO component = null;
        Vector compVector = null;

        try
        {
            // Ids of 0 or below are rejected before any query. For example, 0 raises InvalidInput
            // naming getSensorsForEventCollector.
            if (eventCollectorID <= 0 )
            {
                Object[] arrName = {"getSensorsForEventCollector"};
                LocalizedMessage msg
                    = new LocalizedMessage("Common.InvalidInput", arrName);
                SensorDataStoreException sdse = new SensorDataStoreException(msg);
                logCategory.error(sdse.toString());
                throw sdse;
            }
            component = objFactory.getIssComponent();
            compVector = component.getAllComponentsForEventCollector(eventCollectorID);

            // A null Vector from the DAO is treated as a failed query. An empty Vector is not, and
            // yields an empty list.
            if (compVector == null)
            {
                Object[] arr = {"getSensorsForEventCollector"};
                LocalizedMessage msg
                    = new LocalizedMessage("SensorDataStoreDbImpl.InvalidResult", arr);
                SensorDataStoreException sdse = new SensorDataStoreException(msg);
                logCategory.error( sdse.toString() );
                throw sdse;
            }

            Iterator iterator = compVector.iterator();
            while(iterator.hasNext())
            {
                component = (IssComponentDAO)iterator.next();
                sensorInfo = this.getSensorInfoFromDAO(component);
                sensorList.add(sensorInfo);

                if ( logCategory.isDebugEnabled() )
                {
                    Object[] arr = { new Integer(component.getComponentID()) };
                    LocalizedMessage trace
                    = new LocalizedMessage("SensorDataStoreDbImpl.GotComponent", arr);
                    logCategory.debug(trace.renderMessage());
                }
            }
            return sensorList;
        }
        catch(DBSException dbse)
        {
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.GetSensorDbException");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, dbse);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() )
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
            throw sdse;
        }
    }

    /**
     * Deletes one sensor's row inside a manual transaction on its own connection, then writes an
     * AGENT_DELETE audit entry. Every failure is first passed to the matching DBSErrorHandler
     * method when a handler is registered, then wrapped into one DeleteSensorDbException. This
     * includes the InvalidInput raised for a null sensorInfo.
     */
    public void deleteSensorInfo(SensorInfo sensorInfo) throws SensorDataStoreException
    {
        Connection conn = null;
        Exception exc = null;
        try
        {
            try
            {
                conn = DBSManager.getConnection();//get an underlying connection
                // Auto-commit is turned off so that delete(conn) and the commit form one unit. The
                // null check comes after this, so even a null argument opens a connection and then
                // releases it.
                conn.setAutoCommit(false);
                testInputAndThrowError("deleteSensorInfo", sensorInfo);
                String login = UserInfoManager.getInstance().getCurrentUserName() ;
                IssComponentDAO component
                    = objFactory.getIssComponent(sensorInfo.getComponentId().intValue());
                component.setLastModifiedBy(login);
                // The DAO deletes through this connection, so its changes belong to this
                // transaction until the commit.
                component.delete(conn);
                conn.commit();

                //add the audits
                ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
                HashMap map = new HashMap();
                // The audit uses the sensor name from the row as it was loaded and runs after the
                // commit. If the audit fails, the call still reports a failed delete even though
                // the delete is already committed.
                map.put(bundle.getString( "Audit.SensorName" ),component.getSensorName()  );
                AuditManager.addAuditEntry(AuditConstant.AGENT_DELETE, map);
            }
            finally
            {
                if(conn != null)
                {
                    // This runs on every path. After a commit the rollback has nothing left to
                    // undo; after an earlier failure it discards the uncommitted delete.
                    // Auto-commit is restored before the connection is closed, and a SQLException
                    // raised here is caught by the outer handlers like any other.
                    conn.rollback();
                    conn.setAutoCommit(true);
                    conn.close();
                }
            }
        }
        catch (SQLException sqle)
        {
            DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
            if (handler != null)
                handler.handleDBSQLErrors(sqle);
            exc = sqle;
        }
        catch (DBSException dbse)
        {
            DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
            if (handler != null)
                handler.handleDBSErrors(dbse);
            exc = dbse;
        }
        catch (Exception e)
        {
            DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
            if (handler != null)
                handler.handleUnknownErrors(e);
            exc = e;
        }
        // The three catch blocks store their exception in exc instead of throwing. All of them
        // then share this one wrap, log and throw step.
        if (exc != null)
        {
            LocalizedMessage msg
                = new LocalizedMessage("SensorDataStoreDbImpl.DeleteSensorDbException");
            SensorDataStoreException sdse = new SensorDataStoreException(msg, exc);
            logCategory.error(sdse.toString());
            if ( logCategory.isDebugEnabled() )
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), sdse);
            throw sdse;
        }
    }

    /**
     * A shared null guard, where arg names the calling operation in the InvalidInput message. For
     * example, a null host id in getSensorInfoList is reported under "getSensorInfoList". Non-null
     * values pass this check regardless of content.
     */
    protected void testInputAndThrowError(String arg, Object testObject)
                                            throws SensorDataStoreException
    {
        if (testObject == null)
        {
            Object[] objectArg = {arg};
            LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", objectArg);
            SensorDataStoreException sdse = new SensorDataStoreException(msg);
            logCategory.error(sdse.toString());
            throw sdse;
        }
    }
}
