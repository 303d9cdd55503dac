/*
 * Reuses the generic command processing and stores the command's target directory as the action's
 * argument string.
 */
package net.talvomex.rssp.server;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.entity.DownloadLogsCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;

public class DownloadLogsCommandProcessorDbImpl extends GenericCommandProcessorDbImpl {
  public DownloadLogsCommandProcessorDbImpl(DownloadLogsCommand command) {
    super(command);
  }

  protected void addCustomActionDetails(ActionDetailsDAO action)
      throws CommandIssueException {
    // The cast relies on the constructor receiving a DownloadLogsCommand.
    DownloadLogsCommand downloadCommand = (DownloadLogsCommand)command;
    action.setArguments(downloadCommand.getTargetDirectory());
  }
}
