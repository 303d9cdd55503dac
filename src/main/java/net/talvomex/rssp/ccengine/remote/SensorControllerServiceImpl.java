/*
 * Exposes sensor-controller operations to remote callers, mostly by finding a sensor component in
 * CCEngine's in-memory component vector and delegating to it. The componentFound overloads do that
 * lookup by numeric id or by IP address plus sensor name, and throw RemoteSiteException when
 * nothing matches. XPU files are written to, and read from, the directory given by
 * CCEngine.getXPUDir, and isInsideXpuDir rejects any name that resolves outside it. A file missing
 * there is first fetched through the ISSDK XPU manager. A static table, shared by every instance,
 * records upload outcomes by file name, and the scan and job-control methods turn failures into
 * OperationFailedException or ServiceException.
 */
package net.talvomex.rssp.ccengine.remote;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.ccengine.applicationdata.FailoverAgent;
import net.talvomex.rssp.ccengine.applicationdata.InternetScanner7;
import net.talvomex.rssp.ccengine.applicationdata.UpdateDescription;
import net.talvomex.rssp.ccengine.applicationdata.XpuStatus;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.failover.FailoverException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.ScanLog;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.rssp.licensing.EntitlementsConstants;
import net.talvomex.rssp.licensing.TokensDocumentDAO;
import net.talvomex.rssp.licensing.TokensDocumentDAOImpl;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class SensorControllerServiceImpl implements SensorControllerService
{
    /**
     * Base name of the resource bundle that supplies the localized texts this class puts into its
     * own replies.
     */
    public final static String SENSOR_CONTROLLER_SERVICE_BUNDLE = "net.talvomex.rssp.ccengine.i18n.ccengine";
    /**
     * Loaded once when the class initializes, so a missing bundle makes class initialization fail.
     * It is read only for the "UnableToRetrieveFile" and "NotUploadedYet" messages.
     */
    public static ResourceBundle i18n = ResourceBundle.getBundle(SENSOR_CONTROLLER_SERVICE_BUNDLE);

    /**
     * Returns an IssComponent for a given id
     */
    public IssComponent getComponent(Integer componentId)
    {
        try
        {
            // Reads the component directly from the database through the DAO rather than from
            // CCEngine's in-memory vector, so the result reflects stored values, not the live
            // component object.
            IssComponentDAO component = new IssComponentDAO(componentId.intValue());
            // Each DAO getter feeds the constructor positionally, so the argument order must match
            // the entity constructor exactly; swapping two same-typed arguments would compile and
            // silently exchange fields.
            IssComponent dumbDataObject = new IssComponent(
                component.getComponentID(),
                component.getGUID(),
                component.getCoreGUID(),
                component.getAvailableXPU(),
                component.getDaemonPort(),
                component.getEventCollectorID(),
                component.getEventPort(),
                component.getEventSourcePort(),
                component.getHostID(),
                component.getIPAddress(),
                component.getLastInstalledXPU(),
                component.getXpuContentDate(),
                component.getLastModifiedAt(),
                component.getLastModifiedBy(),
                component.getLastPushedPolicyID(),
                component.getLastResponseID(),
                component.getLicenseState(),
                component.getLoggingLevel(),
                component.getMasterConsole(),
                component.getPolicyFileName(),
                component.getResponseFileName(),
                component.getSensorName(),
                component.getSensorType(),
                component.getStateDescription(),
                component.getStatus(),
                component.getVersion(),
                component.getRoleID(),
                component.getRoleClassName(),
                component.getECStatus(),
                component.getECStateDescription(),
                component.getOptionFlag(),
                component.getEventCollectorName()
            );
            return dumbDataObject;
        }
        catch (DBSException dbse)
        {
            // A database failure is reported to the caller as null rather than as an exception, so
            // callers must check for null.
            return null;
        }
    }

    public Integer sendAutoRegisterInfoFile(File theRegisterFile)
    {
        return new Integer(0);
    }

    public void uploadXpuFile(Integer componentId, byte[] content, String strFileName)
                       throws ServiceException
    {
        // Upper bound on the copy buffer; smaller payloads get a buffer exactly their size.
        int BUFFER_SIZE = 65536; // 64k

        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentId.intValue());
        // The status is set to uploading before the path is validated or any byte is written.
        component.getXpuStatus().setStatusCode(XpuStatus.STATUS_UPLOADING_FILE);
        // Plain concatenation, so the XPU directory value must end with a separator; otherwise the
        // name lands beside the directory and the containment check below rejects it.
        String strDestinationFileName = CCEngine.getXPUDir() + strFileName;

        try
        {
            File destinationFile = new File(strDestinationFileName);
            // With an XPU directory of /opt/xpu/, a name of "../etc/x" canonicalizes to
            // /opt/etc/x, which fails the prefix test and ends as a ServiceException.
            if (!isInsideXpuDir(destinationFile))
            {
                throw new IOException("Invalid file name: " + strFileName);
            }
            // Creates the file, or truncates an existing file of the same name, before copying.
            FileOutputStream outputStream = new FileOutputStream(destinationFile);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(content));

            // On a ByteArrayInputStream, available() is the full remaining length, so totalBytes
            // starts at content.length.
            int totalBytes = dis.available();
            // For 150000 bytes the buffer is 65536, and the loop writes 65536, 65536 and then
            // 18928 bytes. Empty content gives a zero-length buffer, the loop never runs, and an
            // empty file is left behind.
            int chunkSize = (totalBytes > BUFFER_SIZE) ? BUFFER_SIZE : totalBytes;
            byte[] buffer = new byte[chunkSize];

            while (totalBytes > 0)
            {
                chunkSize = dis.read(buffer);
                outputStream.write(buffer, 0, chunkSize);
                totalBytes -= chunkSize;
            }
            buffer = null; // Eligible for gc

            outputStream.close();
            dis.close();
        }
        catch (IOException ioe)
        {
            // Only the message of the I/O failure crosses the remote boundary; the original
            // exception and its stack are dropped.
            throw new ServiceException(ioe.getMessage());
        }
    }

    public void installUpdateList(Integer componentIdObject, List xpuList, String authentication)
            throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentIdObject.intValue());
        // The component receives this service instance along with the list and the authentication
        // string, and does the installation itself.
        component.installXPUList(xpuList, authentication, this);
    }

    public void installUpdateList(String strIPAddress, String strSensorName, List xpuList, String authentication)
            throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(strIPAddress, strSensorName);
        // Same delegation as the id overload, but the component is located by exact IP address and
        // sensor name.
        component.installXPUList(xpuList, authentication, this);
    }

    public UpdateDescription getXpuList(Integer componentIdObject, XpuType xpuType)
                                 throws ServiceException
    {
        return getXpuList(componentFound(componentIdObject), xpuType);
    }

    public UpdateDescription getXpuList(String strIPAddress, String strSensorName,
                                        XpuType xpuType)
                                 throws ServiceException
    {
        return getXpuList(componentFound(strIPAddress, strSensorName), xpuType);
    }

    /**
     * Shared worker for both public lookups; the component must already be resolved and non-null.
     */
    public UpdateDescription getXpuList(net.talvomex.rssp.ccengine.applicationdata.IssComponent component,
                                        XpuType xpuType)
                                 throws ServiceException
    {
        CCEngine.debug("Console asks for XPU list for sensor #"+component.getComponentID()+
                       " with type : "+xpuType.getName());

        Vector vecXpuList         = new Vector();
        Vector vecDependencyList  = new Vector();
        // The ISSDK call fills both vectors as output parameters and returns 0 on success or an
        // ISSDK error code.
        int    iGetTypesReturn    = component.getUnitListVector (xpuType.toString(),
                                                                vecDependencyList,
                                                                vecXpuList);

        if (iGetTypesReturn != 0)
        {
            // A nonzero code is turned into text by the component's own ISSDK object, so the
            // message matches that sensor's SDK.
            throw new ServiceException(component.getIssdkComponent().getErrorMessage(iGetTypesReturn));
        }
        CCEngine.debug("Returning XPU list for sensor #"+component.getComponentID()+
                       " with type : "+xpuType.getName());
        return new UpdateDescription(vecDependencyList, vecXpuList);
    }

    /**
     * Unrecognized names are logged and skipped rather than failing the call, so the result can be
     * shorter than the input. Three names with one unknown give a two-element list in the original
     * order.
     */
    private List convertStringsToXpuTypes(List xpuTypeStrings)
    {
        List xpuTypes = new Vector();
        for (int i = 0; i < xpuTypeStrings.size(); i++)
        {
            try
            {
                xpuTypes.add(XpuType.getTypeForName((String)xpuTypeStrings.get(i)));
            }
            catch (IllegalArgumentException iae)
            {
                System.err.println("Couldn't convert string type: "+(String)xpuTypeStrings.get(i));
                CCEngine.error(iae.getMessage(), iae);
            }
        }
        return xpuTypes;
    }

    public List getAvailableUpdateTypes(Integer componentIdObject)
                                 throws ServiceException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentIdObject);
        Vector vector = new Vector();
        // This overload asks for the types only when the component reports an update. Otherwise
        // the empty vector converts to an empty list without any ISSDK call.
        if (component.hasUpdateAvailable())
        {
            int iGetTypesReturn = component.getUpdateAvailableTypes(vector);
            if (iGetTypesReturn != 0)
            {
                throw new ServiceException(component.getIssdkComponent().getErrorMessage(iGetTypesReturn));
            }
        }
        return convertStringsToXpuTypes(vector);
    }

    public List getAvailableUpdateTypes(String strIPAddress, String strSensorName)
                                 throws ServiceException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(strIPAddress, strSensorName);
        Vector vector = new Vector();
        // Unlike the id overload, this one queries the available types unconditionally, whether or
        // not an update is flagged.
        int iGetTypesReturn = component.getUpdateAvailableTypes(vector);

        if (iGetTypesReturn != 0)
        {
            throw new ServiceException(component.getIssdkComponent().getErrorMessage(iGetTypesReturn));
        }
        return convertStringsToXpuTypes(vector);
    }

    public boolean hasUpdateAvailable(Integer componentIdObject)
        throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(componentIdObject);
        return component.hasUpdateAvailable();
    }
    
    public boolean hasUpdateAvailable(String strIPAddress, String strSensorName)
        throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(strIPAddress, strSensorName);
        return component.hasUpdateAvailable();
    }

    /**
     * Every failure, including an unknown id, is logged and returned as null instead of being
     * thrown, unlike the IP and name overload below.
     */
    public XpuStatus getXpuStatus(Integer componentIdObject)
                           throws ServiceException
    {
        XpuStatus status = null;
        try
        {
            net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentIdObject);
            status = component.getXpuStatus();
        }
        catch (Throwable t)
        {
            CCEngine.error("error getting xpu status ..."+t);
        }

        return status;
    }
    
    public void clearXpuStatus(Integer componentId)
            throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(componentId);
        // Resets the status object the component holds in place, so later getXpuStatus calls for
        // this component see the cleared state.
        component.getXpuStatus().clearStatus();
    }

    public XpuStatus getXpuStatus(String strIPAddress, String strSensorName)
                           throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(strIPAddress, strSensorName);
        // Unlike the id overload, an unknown sensor propagates as RemoteSiteException here.
        return component.getXpuStatus();
    }

    public void refreshStatus(Integer componentId)
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = null;
        try
        {
            component = componentFound(componentId);
        }
        catch (RemoteSiteException re)
        {
            // An unknown id is silently ignored, so the caller cannot tell whether a refresh
            // happened.
            return;
        }
        component.refresh();
    }

    public void refreshStatus(String strIPAddress, String strSensorName)
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = null;
        try
        {
            component = componentFound(strIPAddress, strSensorName);
        }
        catch (RemoteSiteException re)
        {
            return;
        }
        component.refresh();
    }

    public Vector getDetailedInfo(Integer componentId)
    {
        CCEngine.debug("Console asks for detailed info for sensor #"+componentId);

        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = null;
        try
        {
            component = componentFound(componentId);
        }
        catch (RemoteSiteException re)
        {
            // An unknown id yields null here, while the IP and name overload throws
            // RemoteSiteException.
            return null;
        }
        CCEngine.debug("Returning detailed info for sensor #"+componentId+
                       " to the console");

        return component.getDetailedInfo();
    }

    public Vector getDetailedInfo(String strIPAddress, String strSensorName)
                           throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(strIPAddress, strSensorName);
        return component.getDetailedInfo();
    }

    /**
     * Reports ready only when the engine has started and at least one component is loaded; a null
     * or empty component vector counts as not ready.
     */
    public Boolean isSensorControllerReady()
    {
        if (!CCEngine.isEngineStarted())
        {
            return Boolean.FALSE;
        }
        if ((CCEngine.getIssComponentVector() == null) ||
            (CCEngine.getIssComponentVector().isEmpty()))
        {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Linear scan of the shared component vector. The first component with a matching id wins, so
     * duplicate ids always resolve to the earliest entry.
     */
    public net.talvomex.rssp.ccengine.applicationdata.IssComponent componentFound(int componentID)
             throws RemoteSiteException
    {
        // The flag is required because, after the loop, component still holds the last element
        // examined even when nothing matched.
        boolean
                  bFound    = false;
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = null;
        Iterator  it        = CCEngine.getIssComponentVector().iterator();

        while (it.hasNext())
        {
            component = (net.talvomex.rssp.ccengine.applicationdata.IssComponent)it.next();
            if (component.getComponentID() == componentID)
            {
                bFound = true;
                break;
            }
        }
        // The localized message carries the requested id, so the caller sees which sensor was
        // missing.
        if (!bFound)
        {
            throw new RemoteSiteException(
                              new LocalizedMessage(
                                  "SensorControllerService.CannotFindSensorWithId",
                                  Integer.valueOf(componentID)));
        }
        return component;
    }

    public net.talvomex.rssp.ccengine.applicationdata.IssComponent componentFound(Integer componentIdObject)
            throws RemoteSiteException
    {
        return componentFound(componentIdObject.intValue());
    }

    /**
     * Both IP address and sensor name must match by equals; a match on only one of them is not
     * enough.
     */
    public net.talvomex.rssp.ccengine.applicationdata.IssComponent componentFound(String strIPAddress,
                                                                             String strSensorName)
                                                                      throws RemoteSiteException
    {
        boolean
                  bFound    = false;
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = null;
        Iterator  it        = CCEngine.getIssComponentVector().iterator();

        while (it.hasNext())
        {
            component = (net.talvomex.rssp.ccengine.applicationdata.IssComponent)it.next();
            if (component.getIPAddress().equals(strIPAddress) &&
                component.getSensorName().equals(strSensorName))
            {
                bFound = true;
                break;
            }
        }
        if (!bFound)
        {
            // The message arguments are ordered sensor name first, then IP address, as the
            // resource key expects.
            throw new RemoteSiteException(
                              new LocalizedMessage(
                                  "SensorControllerService.CannotFindSensor",
                                  strSensorName, strIPAddress));
        }
        return component;
    }

    /**
     * Returns the file's bytes. A failed download or an I/O error comes back as message text
     * encoded into the byte array rather than as an exception, so callers receive bytes in every
     * case except other exceptions.
     */
    public byte[] loadBytesFromFile(String strFileNameRelativeToXPU)
                             throws RemoteSiteException
    {
        CCEngine.debug("File contents requested for "+strFileNameRelativeToXPU);

        try
        {
            // Built the same way as in uploadXpuFile, so the same trailing-separator rule applies
            // to the XPU directory.
            String strFileName = CCEngine.getXPUDir() + strFileNameRelativeToXPU;
            File file = new File(strFileName);

            // The thrown IOException is caught below and returned as message bytes, not as a
            // RemoteSiteException.
            if (!isInsideXpuDir(file))
            {
                throw new IOException("Invalid file name: " + strFileNameRelativeToXPU);
            }

            // A download is attempted only when the file is absent; an existing file is served as
            // it is, without checking for newer content.
            if (!file.exists())
            {
                Integer nStatus     = new Integer(0);
                
                CCEngine.debug("File not downloaded, requesting from IssdkXPUManager ");
                CCEngine.debug("Parameters: ("+strFileNameRelativeToXPU+", "+nStatus+", true)");
                int iDownLoadFile = 0;
                // Fall back to Keylib material if the OneTrust request fails
                boolean tryKeylib = true;
                // Any failure here, whether loading the tokens or calling the manager, leaves
                // tryKeylib set, so the second request still runs.
                try
                {
                    TokensDocumentDAO tokensDocumentDAO =
                        new TokensDocumentDAOImpl(CCEngine.getInstance().getPolicyBroker());
                    String tokens = tokensDocumentDAO.loadTokens().createTokenString(' ');
                    CCEngine.debug("Requesting file from IssdkXPUManager using OneTrust tokens");
                    iDownLoadFile = CCEngine.getIssdkXPUManager().getXpuSupportFile(
                                  EntitlementsConstants.ONE_TRUST_VERSION_1_0,
                                  tokens,
                                  strFileNameRelativeToXPU,
                                  nStatus,
                                  true);
                    CCEngine.debug("IssdkXPUManager returned status of "+iDownLoadFile);
                    // Only a return code of 0 counts as success; any other code falls through to
                    // the second attempt.
                    if (iDownLoadFile == 0)
                    {
                        tryKeylib = false;
                    }
                }
                catch (Exception e)
                {
                    CCEngine.error("Error loading OneTrust tokens", e);
                }

                if (tryKeylib)
                {
                    CCEngine.debug("Requesting file from IssdkXPUManager using Keylib material");
                    // The second attempt passes the KEYLIB constant and an empty token string, and
                    // its return code replaces the first one.
                    iDownLoadFile = CCEngine.getIssdkXPUManager().getXpuSupportFile(
                                  EntitlementsConstants.KEYLIB,
                                  "",
                                  strFileNameRelativeToXPU,
                                  nStatus,
                                  true);
                    CCEngine.debug("IssdkXPUManager returned status of "+iDownLoadFile);
                }

                // The error text is logged and also returned as the file content, so a caller that
                // does not inspect the bytes would treat the message as the file.
                if (iDownLoadFile != 0)
                {
                    CCEngine.error("Failed to download file "+
                                            strFileNameRelativeToXPU+
                                            ","+CCEngine.getIssdkInterface().
                                                         getErrorMessage(iDownLoadFile));
                    return new String("Failed to download file "+
                                            strFileNameRelativeToXPU+
                                            ","+CCEngine.getIssdkInterface().
                                                         getErrorMessage(iDownLoadFile)).getBytes();
                }
            }

            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            // The buffer is sized from file.length() and filled by a single read call.
            byte[] bytes = new byte[(int)file.length()];
            CCEngine.debug("File size: "+file.length());
            dis.read(bytes);
            dis.close();
            return bytes;
        }
        catch (IOException ioe)
        {
            CCEngine.debug("loadBytesFromFile: IOException "+ioe);

            // Combines the localized "unable to retrieve" text with the I/O message, separated by
            // a newline.
            return new String(i18n.getString("SensorControllerService.UnableToRetrieveFile")+"\n"+ioe.getMessage()).getBytes();
        }
        catch (Exception e)          
        {
            CCEngine.debug("loadBytesFromFile: Exception"+e);
              // Any non-I/O failure, such as an exception thrown by the first manager call's
              // setup, reaches the caller as a RemoteSiteException without the original cause.
              throw new RemoteSiteException();
        }
    }

    /**
     * Both paths are canonicalized, so "." and ".." segments are resolved before the prefix
     * comparison.
     */
    private static boolean isInsideXpuDir(File file) throws IOException
    {
        String base = new File(CCEngine.getXPUDir()).getCanonicalPath();
        // The trailing separator stops a sibling such as /opt/xpu2/f from passing as inside
        // /opt/xpu. It also means the XPU directory itself never counts as inside.
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public boolean testCredentials(String name, char[] password, Boolean ntAuth)
            throws ServiceException
    {
        try
        {
            return net.talvomex.rssp.ccengine.applicationdata.IssComponent.
                       testCredentials(name, password, ntAuth);
        }
        catch (SQLException e)
        {
            // SQL failures from the credential check are wrapped so the caller sees an operation
            // failure rather than a database exception.
            throw new OperationFailedException(e);
        }
    }

    public void createActionDetails(Integer componentIdObject, XpuType xpuType)
        throws RemoteSiteException
	{
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(componentIdObject);
        // Clears the component's XPU status before a new action-details record is created, so the
        // new action starts from a clean status.
        component.clearXpuStatus();
        // Passes the fixed values 8 and -1 along with the type's string form to the engine's
        // record creation.
        CCEngine.createActionDetails(component,
                                     8,
                                     -1,
                                     xpuType.toString());
    }

    // Maps uploaded file name to its error message (null if the upload succeeded)
    private static Hashtable htUploadedFiles = new Hashtable();
    /**
     * Returns the live static table rather than a copy, so changes made by callers affect every
     * later upload query.
     */
    public static Hashtable getUploadedFiles()
    {
        return htUploadedFiles;
    }

    public void uploadCompleted(String strFileName, String strErrorMessage)
    {

        // A later report for the same file name overwrites the earlier outcome.
        htUploadedFiles.put(strFileName, strErrorMessage);
        Enumeration keys = htUploadedFiles.keys();
        while (keys.hasMoreElements())
        {
            String keyName = (String)keys.nextElement();
        }
    }

    public static void clearUploadedFileEntry(String strFileName)
    {
        // Removing the entry makes isUploaded false again, and getMessageForUploadedFile falls
        // back to the not-uploaded text.
        htUploadedFiles.remove(strFileName);
    }

    public static boolean isUploaded(String strFileName)
    {
        // Tests only for the presence of the key, so a recorded failure still counts as uploaded.
        return htUploadedFiles.containsKey(strFileName);
    }

    public static String getMessageForUploadedFile(String strFileName)
    {
        // A file with no entry gets the localized "not uploaded yet" text instead of null.
        if (htUploadedFiles.containsKey(strFileName)) {
            return (String)htUploadedFiles.get(strFileName);
        }
        return i18n.getString("SensorControllerService.NotUploadedYet");
    }
    public void cancelActiveUpdateJob(Integer componentId, String reason)
        throws RemoteSiteException
    {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(componentId);
        // The reason string is handed to the component unchanged; an unknown id throws before any
        // cancellation.
        component.cancelActiveUpdateJob(reason);
    }

    // helper class
    static class LongWrapper
    {
        /**
         * A public, mutable boxed field, so holders of the wrapper can replace the value in place.
         */
        public Long longValue;

        public LongWrapper(long initialValue)
        {
            longValue = new Long(initialValue);
        }
    }

    public String otherSensorRunningXpuOnSameHostAsComponent(Integer componentId)
    {
        try
        {
            net.talvomex.rssp.ccengine.applicationdata.IssComponent component =
                                                               componentFound(componentId);
        // Resolves the host of the given sensor, then asks which sensor on that host is running an
        // XPU job.
        Integer hostId = new Integer(component.getHostID());
        return sensorNameRunningXpuOnHost(hostId);
        }
        catch (RemoteSiteException e)
        {
        }
        // An unknown component id is swallowed, and null is returned just as it would be for no
        // match.
        return null;
    }

    public String sensorNameRunningXpuOnHost(Integer iHostID)
    {
        // Pure delegation to the static ActionJob lookup keyed by host id.
        return ActionJob.sensorNameRunningXpuOnHost(iHostID);
    }

    public String sendCML(Integer componentId, String strCML, Integer nResult)
            throws OperationFailedException
    {
        String strResult = null;

        Throwable exception = null;
        try
        {
            // The cast assumes the component is an InternetScanner7; for any other component type
            // the ClassCastException is caught below and reported like any other failure.
            InternetScanner7 scanner7 = (InternetScanner7) componentFound(componentId);
            strResult = scanner7.sendCML(strCML, nResult);
        }
        catch (IssdkException issdke)
        {
            exception = issdke;
        }
        catch (Throwable e)
        {
            exception = e;
        }
        if (exception != null)
        {
            // Only the failure's message is kept, wrapped in a one-token localized message; the
            // exception type and stack are lost.
            LocalizedMessage msgDetail = new LocalizedMessage("Common.OneToken", exception.getMessage());
            throw new OperationFailedException(msgDetail);
        }
        return strResult;
    }

    public ScanLog getScanLog(Integer componentID, Integer iActionJobID)
            throws OperationFailedException
    {
        // The two-argument form always passes false for the return-scan-log flag.
        return getScanLog(componentID, iActionJobID, new Boolean(false));
    }

    public ScanLog getScanLog(Integer componentID, Integer iActionJobID, Boolean bReturnScanLog)
            throws OperationFailedException
    {
        Throwable exception = null;
        ScanLog scanLog = null;

        try
        {
            net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentID);
        
            // Unboxing a null job id or flag throws, and the exception is caught and wrapped like
            // any other failure.
            scanLog = ((InternetScanner7) component).getScanLog(iActionJobID.intValue(), bReturnScanLog.booleanValue());

        }
        catch (Throwable e)
        {
            exception = e;
        }
        if (exception != null)
        {
	    throw (new OperationFailedException(new Exception (exception.getMessage())));
        }

        return scanLog;
    }

    public void clearScanLog(Integer componentID, Integer iActionJobID)
            throws OperationFailedException
    {
	Throwable exception = null;

        try
	{
	    net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentID);
            ((InternetScanner7) component).deleteScanLog(iActionJobID);
        }
        catch (Throwable e)
        {
            exception = e;
        }

        if (exception != null)
        {
	    throw (new OperationFailedException(new Exception (exception.getMessage())));
        }

        return;
    }

    public ScanStatus getScanStatus(Integer componentID, Integer iActionJobID)
            throws OperationFailedException
    {
        ScanStatus status = null;
        Throwable exception = null;

        try
        {
            // Same cast and error handling as sendCML, but the message is wrapped in a plain
            // Exception instead of a localized one.
            InternetScanner7 scanner7 = (InternetScanner7) componentFound(componentID);
            status = scanner7.getScanStatus(iActionJobID);
        }
        catch (IssdkException issdke)
        {
            exception = issdke;
        }
        catch (Throwable e)
        {
            exception = e;
        }

        if (exception != null)
        {
	    throw (new OperationFailedException(new Exception (exception.getMessage())));
        }
        
        return status;
    }

    public Boolean cancelActionJob(Integer componentID, Integer iActionJobID, Integer iActionDetailsID) throws ServiceException, CancelJobFailedException
    {
        String strError = null;
        boolean bDeleted = false;
        try
        {
          try
          {
            // The action-details record is deleted, if not already deleted, before the job itself
            // is cancelled.
            ActionDetailsDAO add = new ActionDetailsDAO(iActionDetailsID.intValue());
            if (!add.isDeleted())
            {
              add.delete();
            }
          }
          catch (Exception e)
          {
            // A failure deleting the record is captured but does not stop the cancellation attempt
            // that follows.
            strError = e.getMessage();
          }
          net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentID);              
          bDeleted = component.cancelActionJob(iActionJobID);
        }
        catch (CancelJobFailedException cfe)
        {
          // Rethrown unchanged so the caller can tell a refused cancellation apart from general
          // service failures.
          throw cfe;          
        }
        catch (Throwable e)
        {
            strError = e.getMessage();
            // Every other failure, including an unknown component, becomes a ServiceException
            // carrying only the message.
            throw new ServiceException(strError);
        }           
        return new Boolean(bDeleted);        
    }
    
    public void acknowlegePostInstallMessage(Integer componentID) throws ServiceException
    {
      try
      {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentID);
        // Any exception, including an unknown component id, is converted to a ServiceException
        // with the same message.
        component.acknowlegePostInstallMessage();
      }
      catch (Exception e)
      {
      throw new ServiceException(e.getMessage());
      }
    }
    
    public List getRefreshedSensorCounts() throws IssdkException
    {
        Vector vecLicStats = new Vector();
        // The license refresh fills the vector as an output parameter; a nonzero return code means
        // failure.
        long lReturnCode =
            CCEngine.getIssdkLicense().refreshSensorCounts(vecLicStats);
        if (lReturnCode != 0)
          {
            // The error text comes from the license object for that specific code.
            throw new IssdkException(CCEngine.getIssdkLicense().getErrorMsg(lReturnCode));
          }
        return vecLicStats;
      }
    public List getPostInstallXpuMessages(Integer componentId) throws RemoteSiteException
    {
        // An unknown id throws RemoteSiteException; otherwise the component's own message list is
        // returned.
        return componentFound(componentId.intValue()).getPostInstallXpuMessages();
    }
    
    public Boolean pauseActionJob(Integer componentID, Integer iActionJobID, 
                                  Integer iActionDetailsID, String user)
      throws ServiceException, PauseJobFailedException
    {
      String strError = null;
      boolean bPaused = false;
      
      try
      {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentID);              
        // Same pattern as cancelActionJob, minus the record deletion: the job id and user go to
        // the component, and PauseJobFailedException passes through unchanged.
        bPaused = component.pauseActionJob(iActionJobID, user);
      }
      catch (PauseJobFailedException pjfe)
      {
        throw pjfe;          
      }
      catch (Throwable e)
      {
        strError = e.getMessage();
        throw new ServiceException(strError);
      }           
      return new Boolean(bPaused);      
    }
    
    public Boolean resumeActionJob(Integer componentID, Integer iActionJobID, 
                                  Integer iActionDetailsID, String user)
      throws ServiceException, ResumeJobFailedException
    {
      String strError = null;
      boolean bResumed = false;
      
      try
      {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentID);              
        // ResumeJobFailedException passes through unchanged; anything else becomes a
        // ServiceException.
        bResumed = component.resumeActionJob(iActionJobID, user);
      }
      catch (ResumeJobFailedException rjfe)
      {
        throw rjfe;          
      }
      catch (Throwable e)
      {
        strError = e.getMessage();
        throw new ServiceException(strError);
      }           
      return new Boolean(bResumed);      
    }
    
    public Boolean resumeAndCancel(Integer componentID, Integer iActionJobID, 
                                   Integer iActionDetailsID)
    throws ServiceException, CancelJobFailedException
    {
      String strError = null;
      boolean bSuccess = false;
      
      try
      {
        net.talvomex.rssp.ccengine.applicationdata.IssComponent component = componentFound(componentID);              
        // Reuses CancelJobFailedException as its specific failure, since the operation ends in a
        // cancellation.
        bSuccess = component.resumeAndCancel(iActionJobID);
      }
      catch (CancelJobFailedException rjfe)
      {
        throw rjfe;          
      }
      catch (Throwable e)
      {
        strError = e.getMessage();
        throw new ServiceException(strError);
      }           
      return new Boolean(bSuccess);            
    }
    
    public String checkDirectoryForSecureSync(Integer iActionJobType, String strPath)
      throws FailoverException
    {
      try
      {
        // Delegates the directory check to the static failover agent, and any exception becomes a
        // FailoverException that keeps the cause.
        return FailoverAgent.checkDirectory(iActionJobType, strPath);
      }
      catch (Exception e)
      {
        throw new FailoverException(e);
      }
    }
    
    public Boolean checkPrimarySiteServiceRunning()
    {
      // Wraps the primary-site check result as a Boolean for the remote interface.
      return new Boolean(FailoverAgent.checkPrimarySiteServiceRunning());
    }
}
