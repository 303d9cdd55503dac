/*
 * Keeps the group tree cached by GroupHandler in step with group changes announced over JMS. The
 * context class loader is set before the message object is read. Only RemoteConsoleTreeChange
 * messages whose payload is a Group are acted on, and only while a tree is cached. Only
 * JMSException is caught and logged.
 */
package net.talvomex.rssp.server.database;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.utils.jms.SiteProtectorEARContextClassLoader;

import org.apache.log4j.Logger;

public class GroupChangeListener  implements MessageListener {
  private static final Logger  log = Logger.getLogger (GroupChangeListener.class);
  

  public void onMessage(Message message) {
    SiteProtectorEARContextClassLoader.setContextClassLoader(this.getClass());
    try {
      ObjectMessage om = (ObjectMessage)message;
      if (!(om.getObject() instanceof RemoteConsoleTreeChange)) {
        // not interested in other messages
        return;
      }
      RemoteConsoleTreeChange treeChange = (RemoteConsoleTreeChange)om.getObject();
      Object payload = treeChange.getPayload();
      
      if (!(payload instanceof Group)) { 
        // not interested in other messages 
        return;
      }

      Group group = (Group)payload;
      log.debug("JMS notification: Group " + group.getName() + " " + treeChange.getType());
      Tree tree = GroupHandler.getCachedTree();
      // Without a cached tree there is nothing to keep in sync, so the change is dropped.
      if (tree == null) {
        log.debug("Nothing cached yet; we don't care about updates.");
        return;
      }
      // Both "changeGroup" and "moveGroup" are handled by adding the group again, the same as
      // "newGroup". Any other change type falls through and leaves the tree unchanged.
      if (treeChange.getType().equals("newGroup")) {
        tree.add(group);
      } else if (treeChange.getType().equals("deleteGroup")) {
        tree.remove(group);
      } else if (treeChange.getType().equals("changeGroup")) {
        tree.add(group);
      } else if (treeChange.getType().equals("moveGroup")) {
        tree.add(group);
      }
    }
    catch (JMSException e) {
      log.error("Could not handle group change event due to exception", e);
    }    
  }
}
