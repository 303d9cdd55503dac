/*
 * Builds, when constructed, a map from each update type the service reports for one component to
 * that type's update description, fetched with one getXpuList call per type. A type counts as
 * available only when it has an entry, and an empty map means nothing needs updating.
 */
package net.talvomex.rssp.console.command.xpu;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.ccengine.applicationdata.UpdateDescription;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Mapping from xpu type to UpdateDescription, which contains list of available updates and/or description of dependencies on another update.
 */
public class XpuInventory implements Serializable {
   Map<XpuType, UpdateDescription> catalog;

   public XpuInventory(SensorControllerService service, Integer componentId) throws ServiceException {
      // A ServiceException from either service call escapes the constructor, so no inventory
      // exists with partial results.
      List availableXpuTypes = service.getAvailableUpdateTypes(componentId);
      catalog = new HashMap<XpuType, UpdateDescription>(availableXpuTypes.size());
      Iterator i = availableXpuTypes.iterator();
      while (i.hasNext()) {
         XpuType xpuType = (XpuType) i.next();
         UpdateDescription description = service.getXpuList(componentId, xpuType);
         catalog.put(xpuType, description);
      }
   }

   public boolean hasXpuType(XpuType xpuType) {
      return catalog.containsKey(xpuType);
   }

   public UpdateDescription getUpdateDescription(XpuType xpuType) {
      // Returns null for a type with no entry.
      return catalog.get(xpuType);
   }

   public boolean isUpToDate() {
      return catalog.isEmpty();
   }
}
