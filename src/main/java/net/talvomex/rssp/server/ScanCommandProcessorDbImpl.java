package net.talvomex.rssp.server;

import java.util.HashMap;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;

/**
 * Handles ScanCommand.
 *
 */
public class ScanCommandProcessorDbImpl extends GenericCommandProcessorDbImpl {

  /**
     *This constructor only calls super.
     *@param command ScanCommand
     */
  public ScanCommandProcessorDbImpl(ScanCommand command) {
    super(command);
  }


  /**
   * Specifies the policy id and arguments, and the host group id if the scan targets a group.
   * @param action ActionDetailsDAO
   */
  protected void addCustomActionDetails(ActionDetailsDAO action)
      throws CommandIssueException {
    ScanCommand scanCommand = (ScanCommand) command;
    // The policy ID goes in as the item ID; the host group is set only for group scans, so it
    // stays unset otherwise.
    action.setItemID(scanCommand.getPolicyId());
    action.setArguments(scanCommand.getArguments());
    if (scanCommand.isTargetedAtGroup()) {
      action.setHostGroupID(scanCommand.getTargetGroupId());
    }
  }

  /**
   *This method add audit entry for ScanCommand.
   */
  protected void addAuditEntry(GenericCommand command, Object auditedObject, boolean isUpdate) {
    HashMap auditMap = new HashMap();
    ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
    // Both casts assume the command is a ScanCommand; any other type throws a ClassCastException.
    auditMap.put(bundle.getString("auditScanPolicy"),
        ((ScanCommand) command).getPolicyName());
    auditMap.put(bundle.getString("auditEntitySensorType"),
        ((ScanCommand) command).getSensorRole());
    AuditManager.addAuditEntry(AuditConstant.AGENT_SCAN, auditMap);

  }
}
