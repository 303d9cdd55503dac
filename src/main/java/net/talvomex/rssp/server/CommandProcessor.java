/*
 * Contract for objects that carry out one issued command.
 */
package net.talvomex.rssp.server;

import net.talvomex.rssp.entity.exceptions.CommandIssueException;

public interface CommandProcessor {
  public void processCommand() throws CommandIssueException;
}
