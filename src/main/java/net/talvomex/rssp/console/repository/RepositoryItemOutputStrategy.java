/*
 * Turns an input item into a repository item for import. It reads the item's bytes from disk,
 * parses them into a fresh item made by the dialog strategy, and asks the server for the stored
 * item that matches. Parsing gets a map from role id to sensor, built from the current site's
 * roles. A read failure becomes an InvalidRepositoryItemException, and a server failure aborts the
 * command.
 */
package net.talvomex.rssp.console.repository;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.RepositoryItemInterface;
import net.talvomex.rssp.entity.RepositoryItemParser;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.util.FileUtil;

public class RepositoryItemOutputStrategy implements ItemOutputStrategy {
  private RepositoryItemStrategy dialogStrategy;
  private TabContext context;

  public RepositoryItemOutputStrategy(RepositoryItemStrategy aDialogStrategy, TabContext context) {
    dialogStrategy = aDialogStrategy;
    this.context = context;
  }

  public RepositoryItemInterface getOutputItem(RepositoryItemInterface inputItem)
      throws InvalidRepositoryItemException, CommandAbortedException {
    // Starts as an empty array so the variable is assigned on every path; the catch block always
    // throws, so the parser never sees this empty value.
    byte[] fileContents = new byte[0];
    try {
      // The cast requires the input item to also be a File; any other type throws
      // ClassCastException, which the IOException handler does not catch.
      File file = (File) inputItem;
      fileContents = FileUtil.readFile(file);
    }
    catch (IOException e) {
      Object[] args = {inputItem.getName()};
      LocalizedMessage msg = new LocalizedMessage(
          "ImportRepositoryItemCommand.ErrorReadingFile", args);
      throw new InvalidRepositoryItemException(msg, e);
    }

    // The fresh item takes the input's name into parsing. Afterwards the parsed values are copied
    // onto it, and this item, not parsedItem, is what the server is asked to match.
    RepositoryItem outputItem = dialogStrategy.createEmptyRepositoryItem();
    outputItem.setName(inputItem.getName());
    RepositoryItem parsedItem = RepositoryItemParser.parse(outputItem, new ByteArray(fileContents),
        getSensorsById());
    RepositoryItemParser.copyParsedValues(outputItem, parsedItem);

    // Ask the server for the stored item matching the parsed one.
    try {
      CommandBroker broker = (CommandBroker) context
          .getRemoteObject(CommandBroker.class);
      return broker.getMatchingItem(outputItem);
    }
    catch (LocalizedException e) {
      // Only the message is passed on; the localized exception is not kept as a cause.
      throw new CommandAbortedException(e.getMessage());
    }
  }

  /**
   * Keyed by role id; if two sensors share a role id, the later one in the site's list replaces
   * the earlier.
   */
  private Map getSensorsById() {
    Map map = new HashMap();
    List sensors = context.getRoles(context.getCurrentSite());
    for (Iterator iter = sensors.iterator(); iter.hasNext();) {
      Sensor sensor = (Sensor) iter.next();
      map.put(sensor.getRoleId(), sensor);
    }

    return map;

  }

  /**
   * Returns false, so items that are not writable are never overwritten through this strategy.
   */
  public boolean allowsOverwriteOfNonWritableItems() {
    return false;
  }
}
