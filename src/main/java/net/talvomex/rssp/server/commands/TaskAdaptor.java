/*
 * Builds a TaskCommand from a Task by resolving its agent namespace to a Sensor and its work URI
 * to a JDOM action element through ServerSideRoleManager.
 */
package net.talvomex.rssp.server.commands;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.jdom.Element;

public class TaskAdaptor {

    public static TaskCommand createTaskCommand(Task task) {
        ServerSideRoleManager manager = ServerSideRoleManager.getInstance();
        Sensor sensorType = manager.getSensorForNamespace(task.getAgentNamespace());
        // The map value for the work URI is cast to a JDOM Element.
        Element action = (Element)manager.getWorkUriToAction().get(task.getWorkUri());   
        return new TaskCommand(task, sensorType, action);
    }
}
