package net.talvomex.rssp.server.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import net.talvomex.jms.TaskCommandAdd;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.utils.jms.SiteProtectorEARContextClassLoader;

import org.apache.log4j.Logger;

/**
 * A class for listening to TaskChange events and dealing with them accordingly.
 */
public class TaskChangeListener implements 
  MessageListener
  {

  /**
   * Handle a task change message; logs the payload of added tasks.
   *
   * @param   message  Message sent by listener indicating that task has changed
   */
  public void onMessage(Message message)
    {
    // Log messages from this listener go to a logger named after the runtime class.
    Logger 
      logger = Logger.getLogger(getClass());
    // The context class loader is set before getObject so the payload classes can be deserialized
    // in the application's class loader.
    SiteProtectorEARContextClassLoader.setContextClassLoader( getClass() );
    
    try
      {
      if (message instanceof ObjectMessage)
        {
        ObjectMessage
          objectMessage = (ObjectMessage) message;
          
        Object 
          object = objectMessage.getObject();

        if (object instanceof TaskCommandAdd)
          {
          TaskCommandAdd 
            taskCommandAdd = (TaskCommandAdd) object;

          Object
            payload = taskCommandAdd.getPayload();
            
          if (payload instanceof Properties)
            {
            // Only Properties payloads of TaskCommandAdd messages are logged; all other messages
            // are ignored.
            logger.debug(payload);
            }
          }
        }
      }
    catch (JMSException e)
      {
      // Only JMS failures are caught; runtime exceptions propagate to the JMS provider.
      logger.error(e, e);
      }
    }

  /**
   * Sends the phone home command through the job broker.
   * @param facade  facade used to obtain the job broker
   * @param command  the command to send
   * @throws ServiceException 
   */
  private void sendPhoneHome(ServiceFacade facade, ForceAgentUpdateCommand command) throws ServiceException
    {
    JobBroker 
      broker = facade.getJobBroker();
    broker.sendPhoneHome( command );
    }
    
  /**
   * Creates the command to send to Job Broker.
   */
  private ForceAgentUpdateCommand createForceUpdateCommand(Collection subscribers, ServiceFacade facade) throws ServiceException
    {
    List
      sensorInfos = new ArrayList(subscribers.size());
    // After the loop, role holds the role of the last subscriber; an empty collection leaves it
    // null.
    Sensor
      role = null;
    for (Iterator i = subscribers.iterator(); i.hasNext();)
      {
      Integer
        componentId = (Integer) i.next();
      
      SensorInfo
        info = facade.getCommandBroker().getSensorInfo(componentId);
      sensorInfos.add(info);
      role = (Sensor) info.getRole();
      }
    ForceAgentUpdateCommand
      command = new ForceAgentUpdateCommand(role, sensorInfos, TimeZone.getDefault());
    return( command );
    }
  }
