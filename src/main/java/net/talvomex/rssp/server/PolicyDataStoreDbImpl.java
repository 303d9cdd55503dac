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
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.RepositoryItemParser;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.DuplicateRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.PolicyDataStoreException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;

import org.apache.log4j.Logger;

/**
 * Database-backed PolicyDataStore. Each policy is stored as a LegacyPolicyDAO row plus a
 * BinaryDataDAO row holding its contents; this class converts between those rows and Policy
 * transfer objects. Every DBSException or UnsupportedRoleException is rethrown as a
 * PolicyDataStoreException after being logged.
 */
public class PolicyDataStoreDbImpl extends PolicyDataStore
{
   /**
    * Every DAO is obtained through this factory, so replacing it with setObjectFactory changes
    * where all reads and writes go.
    */
   private SCSObjectFactory objFactory = new SCSObjectFactory();
   private Logger logCategory = null;

   /**
    * No-arg constructor.
    */
   public PolicyDataStoreDbImpl()
   {
      logCategory = Logger.getLogger(getClass().getName());
   }

   /**
    * Set the factory used for building DAOs.
    *
    * @param  newFactory  the factory used for building DAOs
    */
   public void setObjectFactory(SCSObjectFactory newFactory)
   {
      objFactory = newFactory;
   }

   /**
    * Retrieve the matching policy from our datastore.
    *
    * @param  policy  the policy to match
    */
   @Override
   public Policy getMatchingPolicy(Policy policy) throws PolicyDataStoreException
   {
      try
      {
         LegacyPolicyDAO policyDAO = objFactory.getPolicy();
         // A lookup that finds nothing is reported by the DAO leaving its item ID unset, not by an
         // exception.
         policyDAO.getMatchingItem(policy);
         // When nothing matches, the caller's own object comes back marked as not existing. When a
         // row matches, a new Policy built from that row is returned instead of the caller's
         // object.
         if (!policyDAO.isItemIDSet())
            policy.setExists(false);
         else
         {
            Policy existingPolicy = convertFromSCS(policyDAO);
            existingPolicy.setExists(true);
            return existingPolicy;
         }
         return policy;
      }
      catch (DBSException dbse)
      {
         Object[] args = {policy.getName(), policy.getRole().toString(),
            policy.getFormatVersion()};
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.GetPolicyIdentDbException", args);
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
      catch (UnsupportedRoleException ure)
      {
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.UnsupportedRole");
         throw createAndLogPolicyDataStoreException(msg, ure);
      }
   }

   /**
    * Implementation of base class code to try to upgrade all policies in the
    * datastore for a specific role.
    *
    * @return  <tt>true</tt> if all policies in datastore were valid, and
    *          <tt>false</tt> if only some were valid.
    */
   @Override
   public boolean updatePoliciesForRole(Role role, boolean handleInvalid)
         throws PolicyDataStoreException, InvalidRepositoryItemException,
         AuthenticationException
   {
      try
      {
         // The list is thrown away; only the side effect of upgrading each policy as it loads
         // matters here. Invalid policies either end in an exception or, with handleInvalid, end
         // in UpgradeSuccessWithErrorsException, which becomes false.
         getPoliciesForRole(role, handleInvalid);
         return true;
      }
      catch (UpgradeSuccessWithErrorsException e)
      {
         return false;
      }
   }

   /**
    * Get the policies for a specific role.
    *
    * @param   role  the role to get policies for
    *
    * @return  a list of 'Policy' objects
    *
    * @exception  PolicyDataStoreException Any of several possible problems
    */
   @Override
   public ArrayList getPoliciesForRole(Role role) throws PolicyDataStoreException,
       InvalidRepositoryItemException, AuthenticationException
   {
      try
      {
         // With handleInvalid false, the first invalid policy is thrown as
         // InvalidRepositoryItemException rather than skipped.
         return getPoliciesForRole(role, false);
      }
      catch (UpgradeSuccessWithErrorsException e)
      {
         //we shouldn't be able to get this exception, because we're passing
         //false for handleInvalid in the method call.
         throw new InvalidRepositoryItemException();
      }
   }

   /**
    * Get the policies for a specific role.
    *
    * @param   role  the role to get policies for
    * @param   handleInvalid  if true, skip policies that are invalid instead of
    *    failing on them, and throw UpgradeSuccessWithErrorsException if any were skipped.
    *
    * @return  a list of 'Policy' objects
    *
    * @exception  PolicyDataStoreException Any of several possible problems
    * @exception  InvalidRepositoryItemException  thrown if there were validation errors that
    *             prevented upgrading the policy to a current format.
    * @exception  UpgradeSuccessWithErrorsException  one or more policies were invalid.
    */
   @Override
   public ArrayList getPoliciesForRole(Role role, boolean handleInvalid) throws
       PolicyDataStoreException, InvalidRepositoryItemException,
       UpgradeSuccessWithErrorsException, AuthenticationException
   {
      Object[] arrName =
      {
         "getPoliciesForRole"};
      LegacyPolicyDAO policyObj = null;
      int policyType = 0;
      Vector policies = null;
      ArrayList outList = new ArrayList();
      try
      {
         // Only sensor roles own policies, so any other role is rejected before the database is
         // touched.
         if ((role == null))
         {
            LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", arrName);
            PolicyDataStoreException pdse = new PolicyDataStoreException(msg);
            logCategory.error(pdse.toString());
            throw pdse;
         }
         else if (!role.isSensor())
         {
            Object[] args =
            {role.toString()};
            LocalizedMessage msg = new LocalizedMessage(
                  "PolicyDataStoreDbImpl.InvalidPolicyRole", args);
            throw createAndLogPolicyDataStoreException(msg, null);
         }
         else
         {
            policyObj = objFactory.getPolicy();
            // The role's ID is used as the policy type when querying.
            policies = policyObj.getAllPolicyDAOByType(role.getId());
            //with handleInvalid set, invalid policies are skipped while loading;
            //report that some were skipped with a different exception.
            if (!loadPolicyObjects(policies, outList, handleInvalid)
                && (handleInvalid))
            {
               UpgradeSuccessWithErrorsException successWithErrors =
                  new UpgradeSuccessWithErrorsException();
               throw successWithErrors;
            }
            return outList;
         }

      }
      catch (DBSException dbse)
      {
         Object[] args =
         {new Integer(role.getId())};
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.GetPolTypeDbException", args);
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
      catch (UnsupportedRoleException ure)
      {
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.UnsupportedRole");
         throw createAndLogPolicyDataStoreException(msg, ure);
      }

   }

   /**
    * Get all the policies in the datastore.  This is a utility method to provide
    * a way to check all policies in the datastore against the updated validation
    * code.
    *
    * @return  a list of 'Policy' objects
    *
    * @exception  PolicyDataStoreException Any of several possible problems
    */
   @Override
   public ArrayList getAllPolicies() throws PolicyDataStoreException,
         InvalidRepositoryItemException, AuthenticationException
   {
      LegacyPolicyDAO policyObj = null;
      Vector policies = null;
      ArrayList outList = new ArrayList();
      try
      {
         policyObj = objFactory.getPolicy();
         // This uses the static accessor for every policy, so policyObj is not what supplies the
         // rows.
         policies = LegacyPolicyDAO.getAllPolicyDAO();
         // Passing false means one policy that cannot be upgraded fails the whole call.
         loadPolicyObjects(policies, outList, false);
         return outList;
      }
      catch (DBSException dbse)
      {
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.GetAllPoliciesDbException");
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
      catch (UnsupportedRoleException ure)
      {
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.UnsupportedRole");
         throw createAndLogPolicyDataStoreException(msg, ure);
      }
   }

   /**
    * Load and convert policies from a vector into a given arraylist.
    * If a policy cannot be updated to a current format, and handleInvalid is set
    * to false, throw an exception.  If it is set to true, just exclude the
    * policy from the result set, and return false at the end of the method.
    */
   private boolean loadPolicyObjects(Vector policies, ArrayList outList,
         boolean handleInvalid) throws UnsupportedRoleException,
         PolicyDataStoreException, InvalidRepositoryItemException,
         AuthenticationException
   {
      Iterator iter = policies.iterator();
      boolean allItemsValid = true;

      while (iter.hasNext())
      {
         // The role is resolved during conversion, so an unsupported role escapes as
         // UnsupportedRoleException even when handleInvalid is true. Only upgrade failures are
         // skipped.
         Policy onePolicy = convertFromSCS((LegacyPolicyDAO) iter.next());
         try
         {
            // Upgrading may rewrite the stored row and contents, so simply listing policies can
            // write to the database.
            upgradePolicy(onePolicy);
            outList.add(onePolicy);
         }
         catch (InvalidRepositoryItemException e)
         {
            if (handleInvalid)
            {
               logCategory.info("Error upgrading policy '" +
                  onePolicy.getName() + "'.  Error: " + e.toString());
               allItemsValid = false;
            }
            else
               throw e;
         }
      }
      return allItemsValid;
   }

   /**
    * Retrieve the policy contents of a given policy from the common store.
    */
   @Override
   public ByteArray getPolicyContents(Policy policy) throws
       PolicyDataStoreException
   {
      Object[] arrName =
      {
         "getPolicyContents"};
      BinaryDataDAO data = null;
      ByteArray bytes = null;
      try
      {
         if ((policy == null))
         {
            LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", arrName);
            throw createAndLogPolicyDataStoreException(msg, null);
         }
         data = objFactory.getBinaryData(policy.getContentId());
         bytes = new ByteArray(data.getContent());
         return bytes;
      }
      catch (DBSException dbse)
      {
         // If policy is null, the null check above has already thrown a PolicyDataStoreException,
         // so this handler only runs with a non-null policy.
         LocalizedMessage msg = createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.GetPolDataDbException");
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
   }

   /**
    * Audit a successful document change.
    */
   private void auditDocumentStoreModify(AuditConstant constant, Policy policy)
   {
      ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
      Map auditValues = new HashMap();
      // The keys come from the server message bundle, so audit field names follow that bundle's
      // locale.
      auditValues.put(bundle.getString("auditEntityPolicy"), policy.getDisplayName());
      auditValues.put(bundle.getString("auditEntitySensorType"), policy.getRole().getName());
      AuditManager.addAuditEntry(constant, auditValues);
   }

   /**
    * Update a policy entry in the data store
    */
   @Override
   public Policy updatePolicy(Policy policy)
         throws PolicyDataStoreException, AuthenticationException
   {
      Object[] arrName =
      {
         "updatePolicy"};
      LegacyPolicyDAO updPolicy = null;
      try
      {
         if ((policy == null))
         {
            LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", arrName);
            throw createAndLogPolicyDataStoreException(msg, null);
         }
         String login = UserInfoManager.getInstance().getCurrentUserName();
         // This overload updates only the metadata columns; the stored contents and format fields
         // are left unchanged.
         updPolicy = objFactory.getPolicy(policy.getPolicyId());
         updPolicy.setDescription(policy.getDescription());
         updPolicy.setPolicyName(policy.getName());
         updPolicy.setCanned(policy.isCanned());
         updPolicy.setLastModifiedBy(login);
         updPolicy.update();
         // The stored modification time is copied back so the caller's object matches what the row
         // now holds.
         policy.setLastModified(new Date(updPolicy.getLastModifiedAtDate()));
         auditDocumentStoreModify(AuditConstant.POLICY_POLICY_UPDATE, policy);
         return policy;
      }
      catch (DBSException dbse)
      {
         LocalizedMessage msg = createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.UpdatePolDataDbException");
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
   }

   /**
    * Update a policy entry in the data store, including its contents
    */
   @Override
   public Policy updatePolicy(Policy policy, ByteArray policyContents)
         throws PolicyDataStoreException, InvalidRepositoryItemException,
         AuthenticationException
   {
      Object[] arrName =
      {
         "updatePolicy"};
      BinaryDataDAO updData = null;
      LegacyPolicyDAO updPolicy = null;
      Connection dbConnection = null;

      // The contents are parsed before any connection is opened. A parse failure or a type
      // mismatch throws InvalidRepositoryItemException with nothing written.
      RepositoryItem parsedItem = objFactory.parseItem(policy, policyContents);
      // The parsed contents must produce an item of exactly the same class as the policy being
      // updated; a subclass or superclass is rejected.
      if (!policy.getClass().equals(parsedItem.getClass()))
      {
         Object[] args = new Object[1];
         args[0] = policy.getName();
         LocalizedMessage msg =
            new LocalizedMessage("RepositoryItemParser.IncompatibleItem", args);
         throw new InvalidRepositoryItemException(msg);
      }

      // Values parsed from the contents, such as name and format, overwrite the policy's fields
      // before they are written, so the row agrees with the stored bytes.
      RepositoryItemParser.copyParsedValues(policy, parsedItem);

      try
      {
         try
         {
            dbConnection = DBSManager.getConnection();
            // The binary row and the policy row are written on one connection with auto-commit
            // off, so both are saved or neither is.
            dbConnection.setAutoCommit(false);
            if ((policy == null) || (policyContents == null))
            {
               LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", arrName);
               throw createAndLogPolicyDataStoreException(msg, null);
            }
            String login = UserInfoManager.getInstance().getCurrentUserName();
            updData = objFactory.getBinaryData(policy.getContentId());
            updData.setBinaryDataType(BinaryDataConstants.POLICY_FILE);
            updData.setContent(policyContents.getContents());
            updData.computeChecksum();
            // The contents must be written first, because their binary data ID is copied into the
            // policy row below.
            updData.update(dbConnection);
            updPolicy = objFactory.getPolicy(policy.getPolicyId());
            updPolicy.setRoleID(policy.getRole().getId());
            updPolicy.setDescription(policy.getDescription());
            updPolicy.setPolicyName(policy.getName());
            updPolicy.setCanned(policy.isCanned());
            updPolicy.setLastModifiedBy(login);
            updPolicy.setBinaryDataID(updData.getBinaryDataID());
            updPolicy.setEditorKey(policy.getEditorKey());
            updPolicy.setFormatVersion(policy.getFormatVersion().toString());
            updPolicy.setValid(policy.isValid() ? 1 : 0);
            updPolicy.update(dbConnection);
            policy.setLastModified(new Date(updPolicy.getLastModifiedAtDate()));
            policy.setSensorVersions(updPolicy.getSensorVersions());
            // If any step before this throws, the rollback in the finally block discards both
            // writes.
            dbConnection.commit();
            // The audit entry is written only after the commit, so a failed update is never
            // audited.
            auditDocumentStoreModify(AuditConstant.POLICY_POLICY_UPDATE, policy);
         }
         finally
         {
            //undo anything not committed
            if (dbConnection != null)
            {
               // Rollback also runs after a successful commit, when it has nothing left to undo.
               // The connection is put back into auto-commit mode before it is closed.
               dbConnection.rollback();
               dbConnection.setAutoCommit(true);
               dbConnection.close();
            }
         }
         return policy;
      }
      //catch SQL errors from the database layer
      catch (SQLException sqle)
      {
         DBSException dbse = new DBSException(
               createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.UpdatePolDataDbException"), sqle);
         // The SQLException is passed to the shared handler before being wrapped as a
         // PolicyDataStoreException.
         DAOCommon.handleSQLException(sqle);
         LocalizedMessage sqlMessage = createPDSDIBundleMessage(policy,
               "PolicyDataStoreDbImpl.UpdatePolDataDbException");
         throw createAndLogPolicyDataStoreException(sqlMessage, dbse);
      }
      catch (DBSException dbse)
      {
         LocalizedMessage msg = createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.UpdatePolDataDbException");
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
   }

   /**
    * Create and log a PolicyDataStoreException.
    */
   private PolicyDataStoreException createAndLogPolicyDataStoreException(
         LocalizedMessage msg, Exception dbse)
   {
      PolicyDataStoreException pdse;

      if (dbse == null)
         pdse = new PolicyDataStoreException(msg);
      else
         pdse = new PolicyDataStoreException(msg, dbse);

      logCategory.error(pdse.toString());
      // The full stack trace is logged only at debug level; the error level gets just the message.
      if (logCategory.isDebugEnabled())
         logCategory.debug(new LocalizedMessage("Common.StackTrace"), pdse);
      return pdse;
   }

   /**
    * Create a localized message for exceptions, with the policy ID as argument.
    */
   private LocalizedMessage createPDSDIBundleMessage(Policy policy, String msgKey)
   {
      Object[] args =
      {new Integer(policy.getPolicyId())};
      LocalizedMessage msg = new LocalizedMessage(msgKey, args);
      return msg;
   }

   /**
    * Get a policy entry from the data store
    * @param id a policy ID
    * @return the policy
    */
   @Override
   public Policy getPolicyFromId(int id) throws PolicyDataStoreException,
    InvalidRepositoryItemException, AuthenticationException
   {
      Policy policy;

      try
      {
         LegacyPolicyDAO insPolicy = objFactory.getPolicy(id);
         policy = convertFromSCS(insPolicy);
         // A policy with no editor key is re-parsed and rewritten while it is being read. Because
         // of that, this read can throw InvalidRepositoryItemException.
         upgradePolicy(policy);
         return policy;
      }
      catch (DBSException dbse)
      {
         Object[] args =
         {new Integer(id)};
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.UpdatePolDataDbException", args);
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
      catch (UnsupportedRoleException ure)
      {
         LocalizedMessage msg = new LocalizedMessage(
               "PolicyDataStoreDbImpl.UnsupportedRole");
         throw createAndLogPolicyDataStoreException(msg, ure);
      }
   }

   /**
    * Create an entry in the data store.
    */
   @Override
   public Policy createPolicy(Policy policy, ByteArray policyContents)
         throws PolicyDataStoreException, InvalidRepositoryItemException,
         AuthenticationException, DuplicateRepositoryItemException
   {
      Object[] arrName =
      {
         "createPolicy"};
      BinaryDataDAO insData = null;
      LegacyPolicyDAO insPolicy = null;
      Connection dbConnection = null;

      // The contents are parsed and their values copied into the policy before the duplicate
      // check, so the match uses the parsed name, role and format version.
      RepositoryItem repositoryItem = objFactory.parseItem(policy, policyContents);
      RepositoryItemParser.copyParsedValues(policy, repositoryItem);
      // The duplicate check runs in a separate lookup outside the insert transaction.
      if (getMatchingPolicy(policy).exists())
         throw new DuplicateRepositoryItemException(policy);

      try
      {
         try
         {
            // A null policy has already failed in the parse and duplicate-check calls above, so
            // this check can only catch null contents.
            if ((policy == null) || (policyContents == null))
            {
               LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", arrName);
               throw createAndLogPolicyDataStoreException(msg, null);
            }
            dbConnection = DBSManager.getConnection();
            dbConnection.setAutoCommit(false);
            String login = UserInfoManager.getInstance().getCurrentUserName();
            insData = objFactory.getBinaryData();
            insData.setBinaryDataType(BinaryDataConstants.POLICY_FILE);
            insData.setContent(policyContents.getContents());
            insData.setFileName(policy.getName());
            insData.computeChecksum();
            // Adding the binary row assigns its ID, which the policy row must reference. That is
            // why the contents are inserted first.
            insData.add(dbConnection);
            policy.setContentId(insData.getBinaryDataID());
            insPolicy = convertToSCS(policy);
            insPolicy.setLastModifiedBy(login);
            insPolicy.add(dbConnection);
            policy.setLastModified(new Date(insPolicy.getLastModifiedAtDate()));
            policy.setSensorVersions(insPolicy.getSensorVersions());
            // The database-assigned ID is copied back so the caller can address the new policy.
            policy.setPolicyId(insPolicy.getPolicyID());
            dbConnection.commit();
            auditDocumentStoreModify(AuditConstant.POLICY_POLICY_ADD, policy);
         }
         finally
         {
            //undo anything not committed
            if (dbConnection != null)
            {
               dbConnection.rollback();
               dbConnection.setAutoCommit(true);
               dbConnection.close();
            }
         }
         return policy;
      }
      //catch SQL errors from the database layer
      catch (SQLException sqle)
      {
         DBSException dbse = new DBSException(
               createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.AddPolDataException"), sqle);
         DAOCommon.handleSQLException(sqle);
         LocalizedMessage sqlMessage = createPDSDIBundleMessage(policy,
               "PolicyDataStoreDbImpl.AddPolDataException");
         throw createAndLogPolicyDataStoreException(sqlMessage, dbse);
      }
      catch (DBSException dbse)
      {
         LocalizedMessage msg = createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.AddPolDataException");
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
   }

   /** 
    * Delete an entry in the data store.
    */
   @Override
   public void deletePolicy(Policy policy)
         throws PolicyDataStoreException, AuthenticationException
   {
      Object[] arrName =
      {
         "deletePolicy"};
      LegacyPolicyDAO delPolicy = null;
      Connection dbConnection = null;
      try
      {
         try
         {
            if ((policy == null))
            {
               LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", arrName);
               throw createAndLogPolicyDataStoreException(msg, null);
            }
            dbConnection = DBSManager.getConnection();
            dbConnection.setAutoCommit(false);
            String login = UserInfoManager.getInstance().getCurrentUserName();
            delPolicy = objFactory.getPolicy(policy.getPolicyId());
            // The user is recorded on the DAO before the delete, so delete can use it.
            delPolicy.setLastModifiedBy(login);
            delPolicy.delete(dbConnection);
            dbConnection.commit();
            auditDocumentStoreModify(AuditConstant.POLICY_POLICY_DELETE, policy);
         }
         finally
         {
            //undo anything not committed
            if (dbConnection != null)
            {
               dbConnection.rollback();
               dbConnection.setAutoCommit(true);
               dbConnection.close();
            }
         }
         return;
      }
      //catch SQL errors from the database layer
      catch (SQLException sqle)
      {
         DBSException dbse = new DBSException(
               createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.DeletePolDataException"), sqle);
         DAOCommon.handleSQLException(sqle);
         LocalizedMessage sqlMessage = createPDSDIBundleMessage(policy,
               "PolicyDataStoreDbImpl.DeletePolDataException");
         throw createAndLogPolicyDataStoreException(sqlMessage, dbse);
      }
      catch (DBSException dbse)
      {
         LocalizedMessage msg = createPDSDIBundleMessage(policy, "PolicyDataStoreDbImpl.DeletePolDataException");
         throw createAndLogPolicyDataStoreException(msg, dbse);
      }
   }

   /**
    * Convert a policy from the DAO to the transfer object.
    */
   private Policy convertFromSCS(LegacyPolicyDAO policy)
         throws UnsupportedRoleException
   {
      Role role;
      // A canned value of 1 marks the policy as canned; any other value does not.
      Policy cvtPolicy = new Policy(policy.getCanned() == 1);

      cvtPolicy.setDescription(policy.getDescription());
      cvtPolicy.setLastModified(new Date(policy.getLastModifiedAtDate()));
      cvtPolicy.setSensorVersions(policy.getSensorVersions());
      cvtPolicy.setFormatVersion(policy.getFormatVersion());
      cvtPolicy.setName(policy.getPolicyName());
      cvtPolicy.setPolicyId(policy.getPolicyID());
      cvtPolicy.setContentId(policy.getBinaryDataID());
      // Throws UnsupportedRoleException when the stored role ID does not map to a known sensor.
      role = ServerSideRoleManager.getInstance().getSensor(policy.getRoleID());
      cvtPolicy.setRole(role);
      cvtPolicy.setEditorKey(policy.getEditorKey());
      // Any positive stored value counts as valid.
      cvtPolicy.setValid(policy.getValid() > 0);
      cvtPolicy.setAclId(policy.getAclID());

      return cvtPolicy;
   }

   /**
    * Create a data access object from a transfer object.
    *
    *@exception  DBSException  an error occurred in the data access layer
    */
   private LegacyPolicyDAO convertToSCS(Policy policy) throws DBSException
   {
      LegacyPolicyDAO cvtPolicy = objFactory.getPolicy();

      cvtPolicy.setDescription(policy.getDescription());
      cvtPolicy.setPolicyName(policy.getName());
      cvtPolicy.setRoleID(policy.getRole().getId());
      // The role is cast to Sensor, so this assumes the policy's role is a sensor, as
      // getPoliciesForRole enforces.
      cvtPolicy.setProductID(((Sensor) policy.getRole()).getProductId());
      cvtPolicy.setBinaryDataID(policy.getContentId());
      // New rows are always written as not deleted.
      cvtPolicy.setDeleted(false);
      cvtPolicy.setFormatVersion(policy.getFormatVersion().toString());
      cvtPolicy.setCanned(policy.isCanned());
      cvtPolicy.setEditorKey(policy.getEditorKey());
      cvtPolicy.setValid((policy.isValid() ? 1 : 0));
      cvtPolicy.setAclID(policy.getAclId());

      return cvtPolicy;
   }

   /**
    * Attempt to make policy update to current format
    * Note that if an object was invalid, but we can't update it, an exception
    * will be thrown.
    *
    * @param policy  the policy to inspect
    *
    * @exception  PolicyDataStoreException  any of several possible problems
    * @exception  InvalidRepositoryItemException - if the upgrade failed
    */
   private void upgradePolicy(Policy policy) throws PolicyDataStoreException,
       InvalidRepositoryItemException, AuthenticationException
   {
      // An empty editor key is treated as the sign of a policy in an older format that still needs
      // rewriting. A null key would throw NullPointerException here.
      if (policy.getEditorKey().equals(""))
      {
         //no editor key yet: re-parse and store the contents
         ByteArray policyContents = getPolicyContents(policy);

         // This writes the re-parsed contents and metadata back to the database. The caller's
         // object is updated in place, so the reassignment has no effect outside this method.
         policy = updatePolicy(policy, policyContents);
      }
   }
}
