package net.talvomex.rssp.console.repository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * <p>
 * Command responsible for creating a <code>Map</code> of
 * <code>RepositoryItem</code>s to <code>List</code>s of the
 * relevant sensors for each <code>RepositoryItem</code>.
 * </p>
 */
public class BuildRepositoryItemSensorMapCommand extends CommandTemplate {

    /**
     * Input key to a <code>List</code> of <code>RepositoryItem</code>s.
     */
    public static final String INKEY_ITEMS =
        "BuildRepositoryItemSensorMapCommand.Items";

    /**
     * Output key containing a <code>Map</code> of <code>RepositoryItem</code>s
     * to <code>List</code> of relevant <code>Sensor</code>s; the
     * <code>Map</code> will not be empty.
     */
    public static final String OUTKEY_ITEM_SENSOR_MAP =
        "BuildRepositoryItemSensorMapCommand.ItemSensorMap";

    private RepositoryController controller;

    /**
     * Create a new instance.
     *
     * @param aController an instance of a controller; may not be <code>null</code>
     */
    public BuildRepositoryItemSensorMapCommand(RepositoryController aController) {
        controller = aController;
    }

    @Override
    public void execute(Map session) throws Exception {
        // The input list must be present; a missing key causes a NullPointerException on
        // items.size().
        List items = (List) session.get(INKEY_ITEMS);
        Map itemSensorMap = new HashMap(items.size());

        Iterator it = items.iterator();
        while (it.hasNext()) {
            RepositoryItem item = (RepositoryItem) it.next();
            List sensors = controller.getRelevantSensors(item);

            // Items with no relevant sensors are left out of the map.
            if (!sensors.isEmpty()) {
                itemSensorMap.put(item, sensors);
            }
        }

        // The chain aborts when no item has sensors, so later commands can rely on a non-empty
        // map.
        if (!itemSensorMap.isEmpty()) {
            session.put(OUTKEY_ITEM_SENSOR_MAP, itemSensorMap);
        } else {
            throw new CommandAbortedException();
        }
    }

}
