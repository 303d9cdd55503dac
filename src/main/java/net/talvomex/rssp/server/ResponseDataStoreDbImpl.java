/*
 * Implements the response data store on top of a relational database, translating between Response
 * entities and ResponseDAO/BinaryDataDAO rows obtained from a replaceable SCSObjectFactory. Reads
 * convert each DAO with convertFromSCS and may immediately rewrite a response through
 * upgradeResponse when its editor key is empty, so a read can also perform a stored update. Writes
 * that touch both the response contents and its row share one connection with auto-commit off,
 * commit once, and always roll back, restore auto-commit and close in a finally block. Every
 * failure is wrapped in a ResponseDataStoreException built and logged by
 * createAndLogResponseDataStoreException, and every successful add, update or delete writes an
 * audit entry.
 */
package net.talvomex.rssp.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.RepositoryItemParser;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.DuplicateRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.ResponseDataStoreException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.NoTokenForThreadException;

import org.apache.log4j.Logger;

/**
 * This class performs Response operation with a database.
 *
 */
public class ResponseDataStoreDbImpl extends ResponseDataStore {

  /**
   * The SCSObjectFactory for this class.
   */
  private SCSObjectFactory objFactory = new SCSObjectFactory();
  /**
   * The Category for logging from this class.
   */
  private Logger logCategory = null;

  /**
   * Constructor.
   */
  public ResponseDataStoreDbImpl() {
    super();
    // The logger is named after the runtime class, so a subclass logs under its own name rather
    // than this one.
    logCategory = Logger.getLogger(this.getClass().getName());
    // Initializes the ServerSideRoleManager instance.
    ServerSideRoleManager.getInstance();
  }

  /**
   * Replaces the current instance of SCSObjectFactory with the one provided.
   *
   * @param newFactory The new SCSObjectFactory to use in data store.
   */
  public void setObjectFactory(SCSObjectFactory newFactory) {
    // Every DAO lookup, DAO creation and content parse in this class goes through objFactory, so
    // the replacement affects all later calls on this instance.
    objFactory = newFactory;
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#getMatchingResponse(
   *                                             net.talvomex.rssp.entity.Response)
   */
  @Override
  public Response getMatchingResponse(Response response)
                                     throws ResponseDataStoreException {
    try {
      ResponseDAO responseDAO = objFactory.getResponse();
      // The DAO is filled in place by the lookup; whether a stored row matched is read back from
      // it through isItemIDSet rather than from a return value.
      responseDAO.getMatchingItem(response);
      if (!responseDAO.isItemIDSet()) {
        // With no match, the caller's own object is returned, flagged as not existing;
        // createResponse relies on this flag to detect duplicates.
        response.setExists(false);
        return response;
      }
      // With a match, a fresh Response is built from the stored row, so its ids, role and
      // timestamps come from the database, not from the argument.
      Response existingResponse = convertFromSCS(responseDAO);
      existingResponse.setExists(true);      
      return existingResponse;
    } catch (DBSException dbse) {
      // The message arguments are the name, role and format version, which describe the response
      // being matched.
      Object[] args = new Object[] {response.getName(),
                  response.getRole().toString(), response.getFormatVersion()};
      LocalizedMessage msg = new LocalizedMessage(
                            "ResponseDataStoreDbImpl.GetResponseIdentDbException",
                            args);
      throw createAndLogResponseDataStoreException(msg, dbse);
    } catch (UnsupportedRoleException ure) {
      LocalizedMessage msg = new LocalizedMessage(
                                "ResponseDataStoreDbImpl.UnsupportedRole");
      throw createAndLogResponseDataStoreException(msg, ure);
    }
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#updateResponsesForRole(
   *                                             net.talvomex.rssp.entity.Role,
   *                                             boolean)
   */
  @Override
  public boolean updateResponsesForRole(Role role, boolean handleInvalid) 
            throws ResponseDataStoreException, InvalidRepositoryItemException,
            NoTokenForThreadException {
    try {
      // The returned list is discarded; the call is made for its side effect of upgrading every
      // response of the role through loadResponseObjects.
      getResponsesForRole(role, handleInvalid);
    } catch (UpgradeSuccessWithErrorsException e) {
      // With handleInvalid true, an item that failed to upgrade is skipped and reported through
      // this exception, so false means the other responses were still processed.
      return false;
    }
    return true;
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#getResponsesForRole(
   *                                             net.talvomex.rssp.entity.Role)
   */
  @Override
  public ArrayList getResponsesForRole(Role role) 
       throws ResponseDataStoreException, InvalidRepositoryItemException,
              NoTokenForThreadException {
    try {
      // Passing false makes the first response that fails to upgrade abort the whole read with
      // InvalidRepositoryItemException.
      return this.getResponsesForRole(role, false);
    } catch (UpgradeSuccessWithErrorsException e) {
      // The upgrade-with-errors exception is mapped to the same exception type that an invalid
      // item produces when handleInvalid is false.
      throw new InvalidRepositoryItemException();
    }
  }
    
  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#getResponsesForRole(
   *                                             net.talvomex.rssp.entity.Role,
   *                                             boolean)
   */
  @Override
  public ArrayList getResponsesForRole(Role role, boolean handleInvalid) 
       throws ResponseDataStoreException, InvalidRepositoryItemException,
              UpgradeSuccessWithErrorsException,
              NoTokenForThreadException {
    Object[] arrName = new Object[] {"getResponsesForRole"};
    ResponseDAO responseObj = null;
    int responseType = 0;
    Vector responses = null;
    ArrayList outList = new ArrayList();
    try {
      // Both validation failures are thrown inside the try, but neither is a DBSException or
      // UnsupportedRoleException, so they pass through the catch clauses unchanged.
      if (role == null) {
        LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput",
                                                    arrName);
        throw createAndLogResponseDataStoreException(msg, null);
      }
      if (!role.isSensor()) {
        // Responses are only supported for sensor roles.
        Object[] args = new Object[] {role.toString()};
        LocalizedMessage msg = new LocalizedMessage(
                              "ResponseDataStoreDbImpl.InvalidResponseRole",
                              args);
        throw createAndLogResponseDataStoreException(msg, null);
      }
      responseObj = objFactory.getResponse();
      // The role id serves directly as the response type key for the lookup.
      responseType = role.getId();
      responses = responseObj.getAllResponseDAOByType(responseType);
      // Each stored response is converted and upgraded into outList; the result is false only if
      // some item failed and was skipped.
      boolean upgradeSuccess = loadResponseObjects(responses, outList,
              handleInvalid);
      // When handleInvalid is false a failing item has already thrown, so this check only fires in
      // the tolerant mode, after outList holds every item that did upgrade.
      if (!upgradeSuccess && handleInvalid) {
          UpgradeSuccessWithErrorsException successWithErrors =
              new UpgradeSuccessWithErrorsException();
          throw successWithErrors;
      }
      return outList;
    } catch (DBSException dbse) {
      // responseType is still 0 if the factory call at the top of the try failed before the role
      // id was read, so the message can show 0 rather than the role.
      Object[] args = new Object[] {new Integer(responseType)};
      LocalizedMessage msg = new LocalizedMessage(
                               "ResponseDataStoreDbImpl.GetResTypeDbException",
                               args);
      throw createAndLogResponseDataStoreException(msg, dbse);
    } catch (UnsupportedRoleException ure) {
      LocalizedMessage msg = new LocalizedMessage(
                              "ResponseDataStoreDbImpl.UnsupportedRole");
      throw createAndLogResponseDataStoreException(msg, ure);
    }
  }
  
  
  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#getAllResponses()
   */
  @Override
  public ArrayList getAllResponses()
      throws ResponseDataStoreException, InvalidRepositoryItemException,
             NoTokenForThreadException {    	
    ResponseDAO responseObj = null;
    Vector responses = null;
    ArrayList outList = new ArrayList();
    try {      
      responseObj = objFactory.getResponse();
      ResponseDAO dao = responseObj;
      // The static lookup returns responses of every role, unlike the role-filtered query in
      // getResponsesForRole.
      responses = ResponseDAO.getAllResponseDAO();      
      // Invalid items are not tolerated here: the first one that fails to upgrade propagates
      // InvalidRepositoryItemException, and the boolean result is unused.
      loadResponseObjects(responses, outList, false);
      return outList;
    } catch (DBSException dbse) {      
      LocalizedMessage msg = new LocalizedMessage(
                               "ResponseDataStoreDbImpl.GetAllResponsesDbException");
      throw createAndLogResponseDataStoreException(msg, dbse);
    } catch (UnsupportedRoleException ure) {    	
      LocalizedMessage msg = new LocalizedMessage(
                              "ResponseDataStoreDbImpl.UnsupportedRole");
      throw createAndLogResponseDataStoreException(msg, ure);
    }    
  }
  
  /**
   * Converts and upgrades the given ResponseDAOs and adds them to outList.
   * Returns false if an invalid response was skipped.
   */
  private boolean loadResponseObjects(Vector responses, ArrayList outList,
          boolean handleInvalid) 
          throws UnsupportedRoleException, ResponseDataStoreException,
                 InvalidRepositoryItemException,
                 NoTokenForThreadException {
      // Responses are processed in the order the DAO vector holds them, and valid items keep that
      // order in outList.
      Iterator iter = responses.iterator();
      boolean allItemsValid = true;
      while (iter.hasNext()) {
          // Conversion sits outside the inner try, so an unsupported role aborts the loop even in
          // tolerant mode; only upgrade failures are skipped.
          Response oneResponse = convertFromSCS((ResponseDAO)iter.next());
          try {
              upgradeResponse(oneResponse);
              outList.add(oneResponse);
          } catch (InvalidRepositoryItemException e) {
              // Example: three DAOs where the second fails to upgrade; with handleInvalid true,
              // outList gets the first and third and false is returned.
              if (handleInvalid) {
                  logCategory.info("Error upgrading response '" +
                                   oneResponse.getName() + "'.  Error: " + e.toString());
                  allItemsValid = false;
              } else {
                  // In strict mode the first item may already be in outList when this throws; the
                  // callers build outList locally and discard it on failure.
                  throw e;
              }
          }
      }
      // True also when the vector is empty, since no item had a chance to fail.
      return allItemsValid;
  }
  
  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#getResponseContents(
   *                                           net.talvomex.rssp.entity.Response)
   */
  @Override
  public ByteArray getResponseContents(Response response)
       throws ResponseDataStoreException {
    Object[] arrName = new Object[] {"getResponseContents"};
    BinaryDataDAO data = null;
    ByteArray bytes = null;
    try {
      if (response == null) {
        LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput",
                                                    arrName);
        throw createAndLogResponseDataStoreException(msg, null);
      }
      // The binary content is looked up by the response's content id, not its response id; the two
      // are separate keys.
      data = objFactory.getBinaryData(response.getContentId());
      // The raw bytes from the DAO are wrapped as the returned ByteArray.
      bytes = new ByteArray (data.getContent());
      return bytes;
    } catch (DBSException dbse) {
      LocalizedMessage msg = new LocalizedMessage(
                              "ResponseDataStoreDbImpl.GetResDataDbException");
      throw createAndLogResponseDataStoreException(msg, dbse);
    }
  }

  /**
   * Audits the addition, deletion, or the update of a response. It determines
   * the text to write to the audit log entry based on the
   * auditConstant passed in, and the response name and sensor type.
   * Note: The sensor type is the printable name from
   *       Role.getName().
   * @param auditConstant The type of entry to write to the audit log.
   * @param response The response that has been manipulated.
   *
   */
  private void auditDocumentStoreModify(AuditConstant auditConstant,
                                        Response response) {
    // Audit field labels are taken from the server message bundle, so the audit keys follow that
    // bundle's localized text.
    ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
    Map auditValues = new HashMap();
    auditValues.put(bundle.getString("auditEntityResponse"), 
                    response.getDisplayName());
    // The sensor type recorded is the role's printable name from getName, not its numeric id.
    auditValues.put(bundle.getString("auditEntitySensorType"),
                    response.getRole().getName());
    // Called only after the database change has succeeded, so failed operations leave no audit
    // entry.
    AuditManager.addAuditEntry(auditConstant, auditValues);
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#updateResponse(
   *                         net.talvomex.rssp.entity.Response)
   */
  @Override
  public Response updateResponse(Response response)
                               throws ResponseDataStoreException,
                              NoTokenForThreadException {
    Object[] arrName = new Object[] {"updateResponse"};
    ResponseDAO updResponse = null;
    try {
      if (response == null) {
          LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput",
                  arrName);
          ResponseDataStoreException rdse =
                  new ResponseDataStoreException(msg);
          logCategory.error(rdse.toString());
          throw rdse;
      }
      // The current user is resolved before any DAO work, so a missing thread token fails before
      // anything is written.
      String login = UserInfoManager.getInstance().getCurrentUserName();
      // The stored row is loaded by response id and only name, description and canned flag are
      // changed; contents, role and format version are left as stored.
      updResponse = objFactory.getResponse(response.getResponseId());
      updResponse.setDescription(response.getDescription());
      updResponse.setResponseName(response.getName());
      updResponse.setCanned(response.isCanned());
      updResponse.setLastModifiedBy(login);
      // This update takes no shared connection, so it does not join a transaction with any other
      // write.
      updResponse.update();
      // The last-modified time is copied back from the DAO after the update, so the caller sees
      // the value the store recorded.
      response.setLastModified(new Date(updResponse.getLastModifiedAtDate()));
      // The same audit constant is used for metadata-only and full content updates.
      auditDocumentStoreModify(AuditConstant.POLICY_RESPONSE_UPDATE, response);
      return response;
    } catch (DBSException dbse) {
      LocalizedMessage msg = createRDSDIBundleMessage(response,
                    "ResponseDataStoreDbImpl.UpdateResDataDbException");
      throw createAndLogResponseDataStoreException(msg, dbse);
    }
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#updateResponse(
   *                          net.talvomex.rssp.entity.Response,
   *                          net.talvomex.rssp.entity.ByteArray)
   */
  @Override
  public Response updateResponse(Response response,
                                 ByteArray responseContents)
              throws ResponseDataStoreException,
                     InvalidRepositoryItemException,
                    NoTokenForThreadException {
    Object[] arrName = new Object[] {"updateResponse"};
    BinaryDataDAO updData = null;
    ResponseDAO updResponse = null;
    Connection dbConnection = null;
    // The new contents are parsed first so the stored metadata can be refreshed from what the
    // contents declare.
    RepositoryItem parsedItem = objFactory.parseItem(response,
                                                     responseContents);
    // Example: if the contents parse into a different RepositoryItem subclass than the response,
    // the update stops here before any database work.
    if (!(response.getClass().equals(parsedItem.getClass()))) {
      Object [] args = new Object[1];
      args[0] = response.getName();
      LocalizedMessage msg =
        new LocalizedMessage("RepositoryItemParser.IncompatibleItem",
                             args);
      throw new InvalidRepositoryItemException(msg);
    }

    // Parsed values overwrite the caller's response, so the row written below reflects the
    // contents rather than what the caller set.
    RepositoryItemParser.copyParsedValues(response,
                                          parsedItem);

    try {
      try {
        dbConnection = DBSManager.getConnection();
        // Auto-commit is turned off so the binary data update and the response row update commit
        // together or not at all.
        dbConnection.setAutoCommit(false);
        if ((response == null) || (responseContents == null)) {
            LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput",
                    arrName);
            ResponseDataStoreException rdse = new ResponseDataStoreException(msg);
            logCategory.error(rdse.toString());
            throw rdse;
        }
        String login = UserInfoManager.getInstance().getCurrentUserName();
        // The existing binary row is reused: it is loaded by content id and overwritten, keeping
        // the same binary id.
        updData = objFactory.getBinaryData(response.getContentId());
        updData.setBinaryDataType(BinaryDataConstants.RESPONSE_FILE);
        updData.setContent(responseContents.getContents());
        // The checksum is computed after setContent so it covers the new bytes.
        updData.computeChecksum();
        // Contents are written before the response row, which then points at this binary id.
        updData.update(dbConnection);
        updResponse = objFactory.getResponse(response.getResponseId());
        // Unlike the metadata-only overload, this update also rewrites role, editor key, validity
        // and format version from the parsed response.
        updResponse.setRoleID(response.getRole().getId());
        updResponse.setDescription(response.getDescription());
        updResponse.setResponseName(response.getName());
        updResponse.setCanned(response.isCanned());
        updResponse.setEditorKey(response.getEditorKey());
        // The boolean validity is stored as 1 or 0; convertFromSCS reads any positive value back
        // as valid.
        updResponse.setValid(response.isValid()?1:0);
        updResponse.setLastModifiedBy(login);
        updResponse.setBinaryDataID(updData.getBinaryDataID());
        updResponse.setFormatVersion(
                          response.getFormatVersion().toString());
        updResponse.update(dbConnection);
        // Timestamp and sensor versions are copied back from the DAO after the update so the
        // returned response matches the stored row.
        response.setLastModified(new Date(updResponse.getLastModifiedAtDate()));
        response.setSensorVersions(updResponse.getSensorVersions());
        // Commit happens before auditing; the finally block then runs on every exit.
        dbConnection.commit();
        auditDocumentStoreModify(AuditConstant.POLICY_RESPONSE_UPDATE,
                                 response);
        return response;
      } catch (DBSException dbse) {
        LocalizedMessage msg = createRDSDIBundleMessage(response,
                      "ResponseDataStoreDbImpl.UpdateResDataDbException");
        throw createAndLogResponseDataStoreException(msg, dbse);
      } finally {
        if (dbConnection != null) {
          // After a successful commit the rollback has nothing left to undo; after a failure it
          // discards the partial writes, and auto-commit is restored before the connection is
          // closed.
          dbConnection.rollback();
          dbConnection.setAutoCommit(true);
          dbConnection.close();
        }
      }
    } catch (SQLException sqle) {
      // SQL failures from connection handling, commit or cleanup are wrapped in a DBSException
      // that keeps the original SQLException as its cause.
      DBSException dbse = new DBSException(createRDSDIBundleMessage(response,
                      "ResponseDataStoreDbImpl.UpdateResDataDbException"),
                      sqle);
      // The SQLException is handed to the shared DAO handler before the store exception is built
      // and thrown.
      DAOCommon.handleSQLException(sqle);
      LocalizedMessage sqlMessage =
          createRDSDIBundleMessage(response,
                      "ResponseDataStoreDbImpl.UpdateResDataDbException");
      throw createAndLogResponseDataStoreException(sqlMessage, dbse);
    }
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#createResponse(
   *                           net.talvomex.rssp.entity.Response,
   *                           net.talvomex.rssp.entity.ByteArray)
   */
  @Override
  public Response createResponse(Response response, ByteArray responseContents)
                     throws ResponseDataStoreException,
                    InvalidRepositoryItemException,
                    NoTokenForThreadException,
                    DuplicateRepositoryItemException {
    Object[] arrName = new Object[] {"createResponse"};
    BinaryDataDAO insData = null;
    ResponseDAO insResponse = null;
    Connection dbConnection = null;
    // Parsing happens before the duplicate check so the check uses the values declared in the
    // contents.
    RepositoryItem repositoryItem = objFactory.parseItem(response,
                                                         responseContents);

    // Unlike updateResponse, no class compatibility check is made before the parsed values are
    // copied.
    RepositoryItemParser.copyParsedValues(response,
                                          repositoryItem);
    // A matching stored response stops the create before any connection is opened.
    if (getMatchingResponse(response).exists()) {
        throw new DuplicateRepositoryItemException(response);
    }
    try {      
      try {
        dbConnection = DBSManager.getConnection();
        dbConnection.setAutoCommit(false);
        if ((response == null) || (responseContents == null)) {
            LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput",
                    arrName);
            ResponseDataStoreException rdse = 
                new ResponseDataStoreException(msg);
            logCategory.error(rdse.toString());
            throw rdse;
        }
        String login = UserInfoManager.getInstance().getCurrentUserName();
        // A new binary row is created for the contents, and the response name is stored as its
        // file name.
        insData = objFactory.getBinaryData();
        insData.setBinaryDataType(BinaryDataConstants.RESPONSE_FILE);
        insData.setContent(responseContents.getContents());
        insData.setFileName(response.getName());
        insData.computeChecksum();
        insData.add(dbConnection);
        // The content must be inserted first because its generated id becomes the response's
        // content id, which convertToSCS copies into the new row.
        response.setContentId(insData.getBinaryDataID());
        // convertToSCS builds a new DAO with deleted false and the product id taken from the
        // sensor role.
        insResponse = convertToSCS(response);
        insResponse.setLastModifiedBy(login);
        // The response row is inserted on the same connection, so a failure here also discards the
        // binary row inserted above.
        insResponse.add(dbConnection);
        response.setLastModified(new Date(insResponse.getLastModifiedAtDate()));
        response.setSensorVersions(insResponse.getSensorVersions());
        // The generated response id is copied back so the caller's object can be used in later
        // updates and deletes.
        response.setResponseId(insResponse.getResponseID());
        dbConnection.commit();
        // The audit entry is written after the commit, using the response's display name and role.
        auditDocumentStoreModify(AuditConstant.POLICY_RESPONSE_ADD, response);
        return response;
      } catch (DBSException dbse) {
        LocalizedMessage msg = createRDSDIBundleMessage(response,
                      "ResponseDataStoreDbImpl.AddResDataException");
        throw createAndLogResponseDataStoreException(msg, dbse);
      } finally {
        if (dbConnection != null) {
          // Rollback runs on every exit; after the commit it has nothing left to undo.
          dbConnection.rollback();  
          dbConnection.setAutoCommit(true);
          dbConnection.close();
        }
      }
    } catch (SQLException sqle) {
      DBSException dbse = new DBSException(createRDSDIBundleMessage(response,
                      "ResponseDataStoreDbImpl.AddResDataException"),
                      sqle);
      DAOCommon.handleSQLException(sqle);
      LocalizedMessage sqlMessage =
          createRDSDIBundleMessage(response,
                      "ResponseDataStoreDbImpl.AddResDataException");
      throw createAndLogResponseDataStoreException(sqlMessage, dbse);
    }
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#deleteResponse(
   *                                            net.talvomex.rssp.entity.Response)
   */
  @Override
  public void deleteResponse(Response response) throws ResponseDataStoreException,
                                                             NoTokenForThreadException {
    Object[] arrName = new Object[] {"deleteResponse"};
    ResponseDAO delResponse = null;
    Connection dbConnection = null;
    try {
      try {
        dbConnection = DBSManager.getConnection();
        dbConnection.setAutoCommit(false);
        if (response == null) {
            LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput",
                    arrName);
            throw createAndLogResponseDataStoreException(msg, null);
        }
        String login = UserInfoManager.getInstance().getCurrentUserName();
        // The row is loaded by response id; the other fields of the caller's response are not
        // compared with the stored row.
        delResponse = objFactory.getResponse(response.getResponseId());
        delResponse.setLastModifiedBy(login);
        // The deleting user is set on the DAO before delete, and the delete runs on the
        // transaction connection.
        delResponse.delete(dbConnection);
        dbConnection.commit();
        // The audit uses the caller's response object for its display name and role.
        auditDocumentStoreModify(AuditConstant.POLICY_RESPONSE_DELETE,
                                 response);
      } catch (DBSException dbse) {
        LocalizedMessage sqlMessage =
          createRDSDIBundleMessage(response,
                          "ResponseDataStoreDbImpl.DeleteResDataException");
        throw createAndLogResponseDataStoreException(sqlMessage, dbse);
      } finally {
        if (dbConnection != null) {
          // On a failure before the commit, the rollback discards the delete.
          dbConnection.rollback();  
          dbConnection.setAutoCommit(true);
          dbConnection.close();
        }
      }
    } catch (SQLException sqle) {
      DBSException dbse = new DBSException(createRDSDIBundleMessage(response,
                      "ResponseDataStoreDbImpl.DeleteResDataException"),
                      sqle);
      DAOCommon.handleSQLException(sqle);
      LocalizedMessage sqlMessage =
          createRDSDIBundleMessage(response,
                          "ResponseDataStoreDbImpl.DeleteResDataException");
      throw createAndLogResponseDataStoreException(sqlMessage, dbse);
    }
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.ResponseDataStore#getResponseFromId(int)
   */
  @Override
  public Response getResponseFromId(int id)
            throws ResponseDataStoreException,
              InvalidRepositoryItemException,
              NoTokenForThreadException {
    try {
      // The row is loaded by id and converted; an unsupported role surfaces as
      // UnsupportedRoleException from the conversion.
      ResponseDAO insResponse = objFactory.getResponse(id);
      Response response = convertFromSCS(insResponse);
      // A response with an empty editor key is rewritten in the store before being returned, so
      // this read may perform a database update.
      upgradeResponse(response);
      return response;
    } catch (DBSException dbse) {
        Object[] args = new Object[] {new Integer(id)};
      LocalizedMessage msg = new LocalizedMessage(
                            "ResponseDataStoreDbImpl.GetResDataDbException",
                            args);
      throw createAndLogResponseDataStoreException(msg, dbse);
    } catch (UnsupportedRoleException ure) {
        // Both failure kinds use the same message key with the requested id.
        Object[] args = new Object[] {new Integer(id)};
      LocalizedMessage msg = new LocalizedMessage(
                            "ResponseDataStoreDbImpl.GetResDataDbException",
                            args);
      throw createAndLogResponseDataStoreException(msg, ure);
    }
  }

  /**
   * Converts a ResponseDAO into a Response.
   *
   * @param response The ResponseDAO from the data source.
   *
   * @return The converted Response.
   *
   * @throws UnsupportedRoleException If the role represented by this response
   *                                  is not supported by this server.
   */
  private Response convertFromSCS(ResponseDAO response)
          throws UnsupportedRoleException {
    // Only a stored canned value of exactly 1 means canned; for example 2 gives false.
    Response cvtResponse = new Response(response.getCanned() == 1);
    cvtResponse.setDescription(response.getDescription());
    cvtResponse.setLastModified(new Date(response.getLastModifiedAtDate()));
    cvtResponse.setSensorVersions(response.getSensorVersions());
    cvtResponse.setFormatVersion(response.getFormatVersion());
    cvtResponse.setName(response.getResponseName());
    cvtResponse.setResponseId(response.getResponseID());
    cvtResponse.setContentId(response.getBinaryDataID());
    // The role id is resolved through the role manager, which throws UnsupportedRoleException for
    // a role this server does not support.
    cvtResponse.setRole(ServerSideRoleManager.getInstance().
                                     getSensor(response.getRoleID()));
    cvtResponse.setEditorKey(response.getEditorKey());
    // Any positive stored value counts as valid; for example 2 gives true, while 0 gives false.
    cvtResponse.setValid(response.getValid()>0);
    cvtResponse.setAclId(response.getAclID());
    return cvtResponse;
  }

  /**
   * Converts a Response into a ResponseDAO.
   *
   * @param response The Response to convert.
   *
   * @return The ResponseDAO to use in the data source.
   *
   * @throws DBSException If this method cannot create a ResponseDAO.
   */
  private ResponseDAO convertToSCS(Response response) throws DBSException {
    // A new, unsaved DAO is created from the factory, so the result is only fit for add, not for
    // updating an existing row.
    ResponseDAO cvtResponse = objFactory.getResponse();
    cvtResponse.setDescription(response.getDescription());
    cvtResponse.setResponseName(response.getName());
    cvtResponse.setRoleID(response.getRole().getId());
    // The role is cast to Sensor for its product id, so the response must carry a sensor role;
    // getResponsesForRole enforces this on reads.
    cvtResponse.setProductID(((Sensor)response.getRole()).getProductId());
    cvtResponse.setBinaryDataID(response.getContentId());
    // New rows always start as not deleted.
    cvtResponse.setDeleted(false);
    cvtResponse.setFormatVersion(response.getFormatVersion().toString());
    cvtResponse.setCanned(response.isCanned());
    cvtResponse.setEditorKey(response.getEditorKey());
    // Validity is stored as 1 or 0, matching the encoding convertFromSCS reads back.
    cvtResponse.setValid(response.isValid()?1:0);
    cvtResponse.setAclID(response.getAclId());
    return cvtResponse;
  }

  /**
   * Upgrades a response that has an empty editor key by re-parsing and
   * storing its contents again.
   * The input response should not be null.  Exceptions may be thrown if 
   * response is null.
   * @param response
   * @throws ResponseDataStoreException
   * @throws InvalidRepositoryItemException
   */
  private void upgradeResponse(Response response) 
      throws ResponseDataStoreException,
        InvalidRepositoryItemException,
        NoTokenForThreadException  {

    // Only responses with an empty editor key are upgraded; all others return without touching the
    // store.
    if (response.getEditorKey().equals("")) {
      ByteArray responseContents = getResponseContents(response);
      // The stored contents are re-parsed and written back through the full update. The caller's
      // object is updated in place because updateResponse mutates and returns the same instance,
      // so reassigning the local has no further effect.
      response = updateResponse(response, responseContents);
    }
  }

  /**
   * Creates a ResponseDataStoreException from a LocalizedMessage and logs it.
   *
   * @param msg The LocalizedMessage to log and create the ResponseDataStoreException with.
   * @param dbse The cause of the ResponseDataStoreException.
   *
   * @return The ResponseDataStoreException that was created.
   */
  private ResponseDataStoreException createAndLogResponseDataStoreException(LocalizedMessage msg,
                                                                    Exception dbse) {
    ResponseDataStoreException rdse;
    // A null cause selects the single-argument constructor, used for validation errors that have
    // no underlying exception.
    if (dbse == null) {
      rdse = new ResponseDataStoreException(msg);
    } else {
      rdse = new ResponseDataStoreException(msg, dbse);
    }
    // Every created exception is logged at error level, so callers throw the result without
    // logging it again.
    logCategory.error(rdse.toString());
    // The stack trace is logged only at debug level to keep error logs short.
    if (logCategory.isDebugEnabled()) {
      logCategory.debug(new LocalizedMessage("Common.StackTrace"), rdse);
    }
    // The exception is returned rather than thrown so that callers can write throw and the
    // compiler sees that the path ends.
    return rdse;
  }

  /**
   * Creates the proper LocalizedMessage for the given Response and msgKey.
   * Note: The following tokens are passed in: the Response id.
   *
   * @param response The Response to create the message for.
   * @param msgKey The message key for which this message is to be
   *          created.
   *
   * @return The LocalizedMessage that was created.
   */
  private LocalizedMessage createRDSDIBundleMessage(Response response,
                                            String msgKey) {
    // The only message argument is the response id, so the response must be non-null when this is
    // called from the catch blocks.
    Object[] args = new Object[] {new Integer(response.getResponseId())};
    LocalizedMessage msg = new LocalizedMessage(msgKey, args);
    return msg;
  }
}
