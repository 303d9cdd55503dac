/*
 * Hands out data-access objects and parses repository items for server code. Each DAO getter
 * builds a new object on every call: the no-argument form uses the plain constructor, and the int
 * form passes the id to the matching constructor. Callers therefore never share an instance
 * through this class. parseItem is the one method that reaches further: it takes the current
 * sensor map from the ServerSideRoleManager singleton and hands it, with the item and its bytes,
 * to RepositoryItemParser.
 */
package net.talvomex.rssp.server;

import java.util.Map;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.RepositoryItemParser;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;

public class SCSObjectFactory
{
  public ScheduleDAO getSchedule()
        throws DBSException
  {
    return new ScheduleDAO();
  }

  public ActionDetailsDAO getActionDetails()
        throws DBSException
  {
    return new ActionDetailsDAO();
  }

  public ActionDetailsDAO getActionDetails(int actionDetailsId)
        throws DBSException
  {
    return new ActionDetailsDAO(actionDetailsId);
  }

  public IssComponentDAO getIssComponent()
        throws DBSException
  {
    return new IssComponentDAO();
  }

  public IssComponentDAO getIssComponent(int Id)
        throws DBSException
  {
    return new IssComponentDAO(Id);
  }

  public LegacyPolicyDAO getPolicy()
        throws DBSException
  {
    return new LegacyPolicyDAO();
  }

  public LegacyPolicyDAO getPolicy(int Id)
        throws DBSException
  {
    return new LegacyPolicyDAO(Id);
  }

  public ResponseDAO getResponse()
        throws DBSException
  {
    return new ResponseDAO();
  }

  public ResponseDAO getResponse(int Id)
        throws DBSException
  {
    return new ResponseDAO(Id);
  }

  public BinaryDataDAO getBinaryData()
        throws DBSException
  {
    return new BinaryDataDAO();
  }
  public BinaryDataDAO getBinaryData(int Id)
        throws DBSException
  {
    return new BinaryDataDAO(Id);
  }

  public LicenseDAO getLicense()
      throws DBSException
  {
    return new LicenseDAO();
  }

  public RepositoryItem parseItem(RepositoryItem originalItem, ByteArray itemContents)
        throws InvalidRepositoryItemException
  {
    // The sensor map is fetched on each call rather than kept in a field, so every parse sees the
    // role manager's map as it is at that moment. A parse failure reaches the caller as
    // InvalidRepositoryItemException.
    Map sensorIds = ServerSideRoleManager.getInstance().getSensorsById();
    return RepositoryItemParser.parse(originalItem, itemContents, sensorIds);
  }



}
