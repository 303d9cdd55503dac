/*
 * Pushes repository items to sensors as a session command. execute reads a map from each
 * RepositoryItem to a collection of target sensors under INKEY_ITEM_SENSOR_MAP and calls push once
 * per item. push copies the sensors into a list, takes the controller's immediate schedule, asks
 * the subclass for the matching GenericCommand and hands it to the controller to apply. Subclasses
 * only decide which command type to build.
 */
package net.talvomex.rssp.console.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

/**
 * 模板类，用户可以自定义PushRepositoryItemCommand，以实现将RepositoryItem用选定的命令分配给
 * item的所有目标Sensor。
 *
 */
public abstract class PushRepositoryItemCommand
    extends CommandTemplate
{

    // *************************************************************************
    // Constants
    // *************************************************************************

    /**
     * 输入参数，RepositoryItem到目标Sensor集合的映射。
     */
    public static final String  INKEY_ITEM_SENSOR_MAP =
            "PushRepositoryItemCommand.ItemSensorMap";

    // *************************************************************************
    // Private Data Members
    // *************************************************************************

    private RepositoryController repositoryController;

    // *************************************************************************
    // Constructors
    // *************************************************************************

    public PushRepositoryItemCommand( RepositoryController repositoryController )
    {
        super();

        // The controller supplies both the schedule and the apply step used by push.
        this.repositoryController = repositoryController;
    }

    // *************************************************************************
    // CommandTemplate Interface
    // *************************************************************************

    public void execute( Map session )
        throws Exception
    {
        // If the key is missing, the null map fails on the next line; an empty map pushes nothing.
        Map itemSensorMap = (Map) session.get( INKEY_ITEM_SENSOR_MAP );

        Iterator iter = itemSensorMap.keySet().iterator();
        // Items are pushed one at a time in the map's key order, each as its own command; if one
        // push throws, the remaining items are not pushed.
        while ( iter.hasNext() )
        {
            RepositoryItem item = (RepositoryItem) iter.next();

            push( item, (Collection) itemSensorMap.get( item ) );
        }
    }

    // *************************************************************************
    // Implementation
    // *************************************************************************

    /**
     * Send the required command to push out the RepositoryItemS associated with
     * the provided sensors.
     */
    public void push(
	        RepositoryItem item, 
	        Collection sensors )
        throws Exception
    {
        // Copied into an ArrayList because getCommand takes a List, while the map may hold any
        // Collection.
        List sensorList = new ArrayList( sensors );

        // Every push uses the immediate schedule; execute gives no way to pass a different one.
        CommandSchedule immediate =
            repositoryController.getImmediateCommandSchedule();

        GenericCommand command =
            getCommand( sensorList, item, immediate );

        // creates and applies GenericCommand
        repositoryController.applyCommand( command );
    }

    /**
     * Return a command that can push the given RepositoryItem and List of cells
     * to their destinations.
     */
    protected abstract GenericCommand getCommand(
        List cellList, RepositoryItem item, CommandSchedule cmdSchedule )
        throws UnsupportedRoleException,
               UnsupportedCommandException;
}
