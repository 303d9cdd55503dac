/*
 * Wraps task results fetched through TaskServicesAPI as BinaryData, while the user name and
 * password go to the database handler base together with a logger for this class.
 */
package net.talvomex.rssp.db;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.server.TaskServicesAPI;
import net.talvomex.rssp.server.database.DatabaseObjectHandlerBase;

import org.apache.log4j.Logger;

/**
 * A class that loads task results as {@link BinaryData}
 */
public class DocumentHandler extends DatabaseObjectHandlerBase
{

	public DocumentHandler( String user, String passwd )
	{
		super(Logger.getLogger(DocumentHandler.class), user, passwd);
	}

    /**
     * Fetches results by task id and instance id with a null third argument and labels them with
     * the task's label; every numeric BinaryData field is set to zero.
     */
    public BinaryData loadTaskInstanceDetails(Task taskInstance) throws OperationFailedException {
        byte[] contents = TaskServicesAPI.getTaskResults(taskInstance.getTaskId(), taskInstance.getInstanceId(), null);
        return new BinaryData(0, 0, taskInstance.getLabel(), contents, 0);

    }
}
