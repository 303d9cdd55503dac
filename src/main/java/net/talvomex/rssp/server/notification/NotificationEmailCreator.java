/*
 * Contract for producing the subject and content strings of a notification email.
 */
package net.talvomex.rssp.server.notification;

public interface NotificationEmailCreator
{  
   public String getContent();

   public String getSubject();
}
