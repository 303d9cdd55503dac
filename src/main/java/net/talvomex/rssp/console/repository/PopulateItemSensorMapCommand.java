/*
 * Turns the item list in the session into an item-to-sensors map aimed at one target sensor. This
 * is the map shape PushRepositoryItemCommand reads, though it is stored under this class's own
 * output key.
 */
package net.talvomex.rssp.console.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.SensorInfo;

public class PopulateItemSensorMapCommand  extends CommandTemplate {

    // *************************************************************************
    // Constants
    // *************************************************************************

    public static final String INKEY_ITEMS =
            "PopulateItemSensorMapCommand.Items";
    public static final String OUTKEY_ITEM_SENSOR_MAP =
            "PopulateItemSensorMapCommand.ItemSensorMap";

    // *************************************************************************
    // Data Members
    // *************************************************************************

    private SensorInfo          targetSensor;

    // *************************************************************************
    // Constructors
    // *************************************************************************

    public PopulateItemSensorMapCommand( SensorInfo aTargetSensor )
    {
        this.targetSensor = aTargetSensor;
    }

    // *************************************************************************
    // Command Details
    // *************************************************************************

    public void execute( Map session ) throws Exception
    {
        // Only the first item is used; a missing key or an empty list makes this line throw.
        RepositoryItem item = (RepositoryItem) ((List)session.get(INKEY_ITEMS)).get(0);

        Map itemSensorMap = new HashMap(1);
        // Arrays.asList gives a fixed-size one-element list, so a consumer must copy it before
        // adding sensors.
        itemSensorMap.put( item, Arrays.asList( new Object[]{ targetSensor } ) );

        session.put( OUTKEY_ITEM_SENSOR_MAP, itemSensorMap );
    }
}
