/*
 * Listens for server messages and, for an SPCoreUpdate job shutdown message, shows a warning over
 * the main window naming the site and the host taken from the message payload.
 */
package net.talvomex.rssp.console;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.ccengine.applicationdata.SPCoreUpdateJobShutdownServerMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * a listener for SPCoreUpdateJobShutdown server message.
 */
public class SPCoreUpdateJobShutdownServerMessageConsumer implements MessageConsumer
{

   private WindowController controller;


   public SPCoreUpdateJobShutdownServerMessageConsumer(WindowController controller)
   {
      this.controller = controller;
   }


   public boolean consume(SiteMemento siteMemento, IssMessage message)
   {
      // Both the message class and its type string must match; the payload is cast to String and
      // used as the host name.
      if(message instanceof SPCoreUpdateJobShutdownServerMessage && "SPCoreUpdate".equals(message.getType()))
      {

         String hostName = (String) message.getPayload();
         JOptionPaneMultiLine.showMessageDialog(controller.getMainWindow(),
                     I18n.getInstance().getI18n("SPCoreUpdateJobShutdownServerMessage.message",siteMemento.getSite(),hostName),
                     I18nCommon.WARNING.getString(),
                     JOptionPane.WARNING_MESSAGE);
      }

      // Returns false whether or not a warning was shown.
      return false;
   }// consume()

}
