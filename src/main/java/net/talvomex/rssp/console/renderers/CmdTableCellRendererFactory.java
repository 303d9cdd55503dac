package net.talvomex.rssp.console.renderers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.BestNameHostLabelRenderer;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Maps value classes to shared renderer instances. Each factory builds its own set, tied to the
 * TabContext given at construction.
 */
public class CmdTableCellRendererFactory {
  
  private Map renderers = new HashMap();

  public CmdTableCellRendererFactory(TabContext context) {
    renderers.put(Role.class, new RoleTableCellRenderer());
    renderers.put(Host.class, new BestNameHostLabelRenderer());
    renderers.put(Date.class, new RowHighlightDateCellRenderer(context));
    renderers.put(RepositoryItem.class, new RepositoryItemCellRenderer());
    renderers.put(SensorInfo.class, new SensorInfoTableCellRenderer());
    renderers.put(AbstractCommand.class, new CommandTableCellRenderer(context));
    renderers.put(Group.class, new GroupTableCellRenderer(context));
  }
  
  /**
   * Returns the TableCellRenderer that should be used to display values of the specified class.
   * This is determined by walking up the class hierarchy starting from aClass. If a cell renderer is
   * found for a parent class, that is returned. Otherwise, if no renderer is found for aClass
   * or any of its parents, a default row highlight cell renderer is returned.
   * 
   * 
   * @param aClass the TableModel class that needs a TableCellRenderer
   * @return the TableCellRenderer that should be used for the specified class
   */
  public TableCellRenderer getCellRenderer(Class aClass) {
    // Only superclasses are checked, never interfaces, so a key must be a class in the value's
    // superclass chain. A null aClass skips the loop and yields the default.
    Class clazzToCheck = aClass;
    TableCellRenderer cellRenderer = null;
    while (clazzToCheck != null) {
      cellRenderer = (TableCellRenderer)renderers.get(clazzToCheck);
      if (cellRenderer != null) 
        break;
      clazzToCheck = clazzToCheck.getSuperclass();
    }
    if (cellRenderer == null) {
      // A new default renderer is created on every call that finds no match; it is not cached in
      // the map.
      cellRenderer = new RowHighlightCellRenderer();
    }
    return cellRenderer;
  }

 
}
