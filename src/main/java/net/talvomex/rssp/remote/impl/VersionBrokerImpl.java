/*
 * Serves software-update queries and package downloads over RMI. The constructor reads database
 * credentials, the updates directory and an SSL port from configuration. The check methods reject
 * unsupported OS values, read update records through UpdatesHandler and fill the caller's info
 * object with the updates that are newer than its client version. Packages are then fetched either
 * whole in one call or, in the V2 path, in fixed-size chunks over repeated calls, with the open
 * stream for each update kept in a shared map between calls. Every requested file path is first
 * checked to lie inside the updates directory.
 */
package net.talvomex.rssp.remote.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.ConsoleMode;
import net.talvomex.rssp.config.ConsoleModeServerConfigFileImpl;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.SPVersionInfo;
import net.talvomex.rssp.entity.SPVersionInfoV2;
import net.talvomex.rssp.entity.SPVersionUpdate;
import net.talvomex.rssp.entity.SPVersionUpdateV2;
import net.talvomex.rssp.entity.exceptions.VersioningException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.VersionBroker;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.server.database.UpdatesHandler;

import org.apache.log4j.Logger;

public class VersionBrokerImpl extends UnicastRemoteObject
    implements VersionBroker {

  /**
   * Bit mask of accepted OS values: a client OS passes when it shares a bit with 3, so 1 and 2
   * pass (3 & 1 = 1) while 4 fails (3 & 4 = 0).
   */
  public static final int SUPPORTED_OS = 3;

  /**
   * Largest chunk, in bytes, that one getUpdatePackageV2 call returns; a 600000-byte file would
   * normally arrive as 256000, 256000 and 88000 bytes, followed by an empty chunk.
   */
  public static final int BYTES_DOWNLOAD = 256000;


  private String webSSLPort = "";

  private Logger logCategory = null;

  /**
   * Database credentials handed to each UpdatesHandler that the check methods create.
   */
  private String user = "";
  private String passwd = "";
  /**
   * Updates directory from configuration, forced by the constructor to end in a separator so that
   * file names can be appended directly.
   */
  private String udpatesDir = "";
  /**
   * Counter shared by every caller of this instance; each checkVersionInfoV2 call raises it by one
   * and stamps the new value on the returned info.
   */
  private int updateOrdinal = 0;

  /**
   * Open streams of V2 downloads in progress, keyed by the update object; an entry lives from the
   * first chunk request until a request reads no more bytes, and lookups rely on the key's equals
   * and hashCode.
   */
  protected Map mapOpenUpdatePackages = new HashMap();

  /**
   * Reads db.user and db.password from the secure bundle and the updates directory and SSL port
   * from the main bundle; any ConfigBundleException is rethrown as ServiceException, so no
   * instance is returned with settings missing.
   */
  public VersionBrokerImpl(int port)
      throws RemoteException, ServiceException {

      super(port);

      try {

        logCategory = Logger.getLogger(this.getClass().getName());

        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle secureBundle =
            finder.find(PropertyBundleConstants.getSecurePropertiesFileName());

        user = secureBundle.getConfigProperty("db.user");
        passwd = secureBundle.getConfigProperty("db.password");

        ConfigBundle config = finder.find(PropertyBundleConstants.
                                          getConfigPropertiesFileName());

        udpatesDir = config.getConfigProperty("iss.update.dir");

        webSSLPort = config.getConfigProperty("iss.server.webserver.ssl.port");

        // Appends a separator when the last character is neither slash nor backslash, e.g.
        // "/srv/updates" becomes "/srv/updates/" while "/srv/updates/" stays as is; the value must
        // be non-empty, since charAt(-1) would throw.
        char c = udpatesDir.charAt( udpatesDir.length() - 1 );
        if (c != '\\' && c != '/' && c != File.separatorChar) {
          udpatesDir += File.separator;
        }

      }
      catch (ConfigBundleException e) {
        throw new ServiceException(e);
      }


  }

  public String getSSLPort(){
      return webSSLPort;
  }

  /**
   * Fills info with the V1 updates of the same update type whose version is newer than the
   * client's, and returns that same object; the status stays no-updates when none match.
   */
  public SPVersionInfo checkVersionInfo(SPVersionInfo info)
      throws VersioningException {

    LocalizedMessage bmsg = null;
    // A zero AND result means no supported OS bit is set; the exception is logged through
    // handleBundleException before it is thrown.
    if ((SUPPORTED_OS & info.getOS()) < 1) {
      Object[] args  = {new Integer(info.getOS())};
      bmsg = new LocalizedMessage("VersionBrokerImpl.InvalidOS",
                                       args);
      VersioningException ve = new VersioningException(bmsg);
      throw (VersioningException)handleBundleException(ve);
    }

    Map updateInfo = null;

    // A handler is built per call with the stored credentials; a DataAccessException becomes a
    // VersioningException that carries the cause.
    UpdatesHandler updatesHandler = new UpdatesHandler(user, passwd);
    try {
      updateInfo = updatesHandler.readAll();
    }
    catch (DataAccessException dae) {
      bmsg = new LocalizedMessage("VersionBrokerImpl.DatabaseFailure");
      throw new VersioningException(bmsg, dae);
    }

    this.loadUpdateInfo(updateInfo.values(), info);

    return info;
  }

  /**
   * Logs the address details of the server host and, when the map holds an InetAddress under the
   * key InetAddress's class name, those of the remote client; no state changes, and a failed local
   * lookup is only logged, not thrown.
   */
  public void setClientInfo(Map info)
    throws VersioningException {

    try {
      InetAddress local = InetAddress.getLocalHost();
      Object[] args = new Object[5];
      args[0] = "Local";
      // The address length separates IPv4 (4 bytes) from IPv6 (16 bytes) in the log line.
      args[1] = new Integer(local.getAddress().length);
      args[2] = local.getHostAddress();
      args[3] = local.getHostName();
      args[4] = local.getCanonicalHostName();
      logCategory.info(new LocalizedMessage("VersionBrokerImpl.HostInfo",
                                                    args));
    }
    catch (UnknownHostException e) {
      logCategory.error(e.getMessage());
    }

    InetAddress remote = (InetAddress)info.get(InetAddress.class.getName());
    if (remote != null){
      Object[] args = new Object[5];
      args[0] = "Remote";
      args[1] = new Integer(remote.getAddress().length);
      args[2] = remote.getHostAddress();
      args[3] = remote.getHostName();
      args[4] = remote.getCanonicalHostName();
      logCategory.info(new LocalizedMessage("VersionBrokerImpl.HostInfo",
                                                    args));
    }

  }

  /**
   * Stamps the server version on info, logs both server and client versions, and returns the same
   * object without touching the database.
   */
  public SPVersionInfoV2 getServerVersion(SPVersionInfoV2 info)
      throws VersioningException {

    info.setServerVersion(ServerUtils.getServerVersion());

      Object[] local = new Object[]{"Local", info.getServerVersion()};
      logCategory.info(new LocalizedMessage("VersionBrokerImpl.VersionInfo",
                                                    local));

      Object[] remote = new Object[]{"Remote", info.getClientVersion()};
      logCategory.info(new LocalizedMessage("VersionBrokerImpl.VersionInfo",
                                                    remote));

      return info;
  }

  /**
   * Runs the same OS test and database read as checkVersionInfo, but through readAllV2, and also
   * sets the server version and a fresh ordinal on the result.
   */
  public SPVersionInfoV2 checkVersionInfoV2(SPVersionInfoV2 info)
      throws VersioningException {

    LocalizedMessage bmsg = null;

      info.setServerVersion(ServerUtils.getServerVersion());

    if ((SUPPORTED_OS & info.getOS()) < 1) {
      Object[] args  = {new Integer(info.getOS())};
      bmsg = new LocalizedMessage("VersionBrokerImpl.InvalidOS",
                                       args);
      VersioningException ve = new VersioningException(bmsg);
      throw (VersioningException)handleBundleException(ve);
    }

    Map updateInfo = null;

    UpdatesHandler updatesHandler = new UpdatesHandler(user, passwd);
    try {
      updateInfo = updatesHandler.readAllV2();
    }
    catch (DataAccessException dae) {
      bmsg = new LocalizedMessage("VersionBrokerImpl.DatabaseFailure");
      throw new VersioningException(bmsg, dae);
    }

    // The matching updates are stamped with info's ordinal as it stands here, before the increment
    // below replaces it.
    this.loadUpdateInfoV2(updateInfo.values(), info);

      // For example, after two earlier V2 checks on this instance the counter is 2, so this call
      // returns ordinal 3.
      this.updateOrdinal++;
      info.setOrdinal(this.updateOrdinal);

      if (logCategory.isDebugEnabled()){

          Object[] args  = {new Integer(this.updateOrdinal)};
          logCategory.debug(new LocalizedMessage("VersionBrokerImpl.IncrementOrdinal",
                                                 args));

      }

    return info;
  }


  /**
   * Returns the whole update file in one ByteArray, the path being the updates directory plus the
   * file name from update; a path outside the directory or a missing file is reported as
   * FileNotFound, and other read errors as IOFailure.
   */
  public ByteArray getUpdatePackage(SPVersionUpdate update)
      throws VersioningException {

    LocalizedMessage bmsg = null;

    byte[] raw = null;
    ByteArray data = null;
    String updateFile = udpatesDir;

    try {

      FileInputStream fis = null;

      updateFile += update.getUpdateFile();

      File file = resolveUpdateFile(updateFile);
      fis = new FileInputStream(file);

      // The buffer is sized from file.length(), cast to int, and filled by a single read call.
      raw = new byte[(int) file.length()];
      fis.read(raw);

      fis.close();

      data = new ByteArray(raw);

    }
    catch (FileNotFoundException fnfe) {
      Object[] args  = {update.getUpdateFile(), update.getUpdateTag()};
      bmsg = new LocalizedMessage("VersionBrokerImpl.FileNotFound", args);
      throw new VersioningException(bmsg, fnfe);
    }
    catch (IOException ioe) {
      Object[] args  = {update.getUpdateFile(), update.getUpdateTag()};
      bmsg = new LocalizedMessage("VersionBrokerImpl.IOFailure", args);
      throw new VersioningException(bmsg, ioe);
    }

    return data;
  }

  /**
   * Returns the stream already open for this update, or opens one and records it in the map, so
   * the next call continues where the last read stopped.
   */
  protected FileInputStream getFIS(SPVersionUpdateV2 update)
      throws FileNotFoundException, IOException {

      FileInputStream fis = (FileInputStream)mapOpenUpdatePackages.get(update);

      if (fis == null){

          String updateFile = udpatesDir;
          updateFile += update.getUpdateFile();

          File file = resolveUpdateFile(updateFile);
          fis = new FileInputStream(file);

          mapOpenUpdatePackages.put(update, fis);
          if (logCategory.isDebugEnabled()){

              Object[] args = {new Integer(update.getOrdinal()),
                  new Integer(mapOpenUpdatePackages.size())};
              logCategory.debug(new LocalizedMessage("VersionBrokerImpl.MapPackageAdd",
                      args));
          }
      }

      return fis;

  }

  /**
   * Removes the update's map entry before closing the stream, so the entry is gone even if close
   * throws.
   */
  protected void disposeFIS(SPVersionUpdateV2 update, FileInputStream fis)
  throws IOException {

      mapOpenUpdatePackages.remove(update);
      if (logCategory.isDebugEnabled()){
          
          Object[] args = {new Integer(update.getOrdinal()),
                          new Integer(mapOpenUpdatePackages.size())};
          logCategory.debug(new LocalizedMessage("VersionBrokerImpl.MapPackageRemove",
                                                 args));
      }
      fis.close();

  }

    /**
     * Returns the next chunk of up to BYTES_DOWNLOAD bytes for the update; the caller repeats the
     * call until it gets an empty chunk, which is when the stream is closed and dropped from the
     * map, so a caller that stops early leaves its stream in the map.
     */
    public ByteArray getUpdatePackageV2(SPVersionUpdateV2 update)
    throws VersioningException {

      LocalizedMessage bmsg = null;

      byte[] raw = null;
      ByteArray data = null;

      try {

          FileInputStream fis = this.getFIS(update);

          raw = new byte[BYTES_DOWNLOAD];
          int bytes =fis.read(raw);

          // End of file is reported by read as -1; it is mapped to 0 so that the count is never
          // negative and the final call triggers disposal below.
          if (bytes == -1){
              //File has been read
              bytes = 0;
          }

          if (bytes == 0){
              this.disposeFIS(update, fis);
          }

          // The buffer is always BYTES_DOWNLOAD long; bytes gives how much of it is valid, and it
          // is 0 on the final call.
          data = new ByteArray(raw, bytes);
      }
      catch (FileNotFoundException fnfe) {
          Object[] args  = {update.getUpdateFile(), update.getUpdateTag()};
          bmsg = new LocalizedMessage("VersionBrokerImpl.FileNotFound", args);
          throw new VersioningException(bmsg, fnfe);
      }
      catch (IOException ioe) {
          Object[] args  = {update.getUpdateFile(), update.getUpdateTag()};
          bmsg = new LocalizedMessage("VersionBrokerImpl.IOFailure", args);
          throw new VersioningException(bmsg, ioe);
      }

      return data;
    }

  /**
   * Sets no-updates first, then, for each update of the client's update type whose compare against
   * the client version is positive, sets update-available and adds the update to the downloads;
   * updates of other types are skipped.
   */
  protected void loadUpdateInfo(Collection updates, SPVersionInfo info){

    SPVersionUpdate availableUpdate = null;
    boolean needsUpdate = false;

    info.setStatus(SPVersionInfo.STATUS_NO_UPDATES);

    for (Iterator it = updates.iterator(); it.hasNext(); ) {

      needsUpdate = false;
      availableUpdate = (SPVersionUpdate)it.next();

      if (availableUpdate.getUpdateType() != info.getUpdateType()){
        continue;
      }

      if (availableUpdate.compare(info.getClientVersion()) > 0){
        needsUpdate = true;
      }

      if (needsUpdate) {

        info.setStatus(SPVersionInfo.STATUS_UPDATE_AVAILABLE);
        info.addDownload(availableUpdate);
      }
    }

  }

  protected void loadUpdateInfoV2(Collection updates, SPVersionInfoV2 info){

    SPVersionUpdateV2 availableUpdate = null;
    boolean needsUpdate = false;

    info.setStatus(SPVersionInfoV2.STATUS_NO_UPDATES);

    for (Iterator it = updates.iterator(); it.hasNext(); ) {

      needsUpdate = false;
      availableUpdate = (SPVersionUpdateV2)it.next();

      if (availableUpdate.getUpdateType() != info.getUpdateType()){
        continue;
      }

      if (availableUpdate.compare(info.getClientVersion()) > 0){
        needsUpdate = true;
      }

      // A build number of 0 makes the update offered regardless of the version comparison.
      if (availableUpdate.getBuildNumber() == 0){
          needsUpdate = true;
      }

      if (needsUpdate) {

        info.setStatus(SPVersionInfoV2.STATUS_UPDATE_AVAILABLE);
        availableUpdate.setOrdinal(info.getOrdinal());

        // The size comes from the file's length; File.length() returns 0 for a missing file, and
        // intValue keeps only the low 32 bits.
        String updateFilePath = this.udpatesDir + availableUpdate.getUpdateFile();
        File file = new File(updateFilePath);

        availableUpdate.setUpdateSizeBytes(new Long(file.length()).intValue());

        info.addDownload(availableUpdate);
      }
    }

  }

  /**
   * Compares canonical paths, which resolve ".." segments, so a name such as "../other/x" lands
   * outside basePath and is refused with FileNotFoundException, which callers report as a missing
   * file.
   */
  private File resolveUpdateFile(String updateFile) throws IOException {

    String basePath = new File(udpatesDir).getCanonicalPath();
    // The trailing separator keeps a sibling such as "/srv/updates2/x" from passing a prefix test
    // against "/srv/updates".
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }

    File file = new File(updateFile);
    if (!file.getCanonicalPath().startsWith(basePath)) {
      throw new FileNotFoundException(updateFile);
    }

    return file;
  }

  /**
   * Logs the exception, adding its stack trace only at debug level, and returns it unchanged so
   * the caller can throw it.
   */
  private LocalizedException handleBundleException(LocalizedException be){

    logCategory.error(be.toString());
    if (logCategory.isDebugEnabled()){
      logCategory.debug(new LocalizedMessage("Common.StackTrace"), be);
    }

    return be;
  }
    
  /**
   * Returns the console mode read from the server config file through its shared instance.
   */
  public ConsoleMode getConsoleMode()
    throws ServiceException, RemoteException {

    return ConsoleModeServerConfigFileImpl.getInstance();
  }
}
