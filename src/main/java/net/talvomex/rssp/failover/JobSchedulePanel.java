/*
 * Wraps a RecurrencePanel for editing a CommandSchedule, which starts at the current time in the
 * controller's time zone. init must run before getSchedule, because the recurrence panel is
 * created only in init.
 */
package net.talvomex.rssp.failover;

import java.util.Date;
import java.util.TimeZone;

import net.talvomex.rssp.console.command.RecurrencePanel;
import net.talvomex.rssp.entity.CommandSchedule;

public class JobSchedulePanel extends SynchWizardDialogPanel
{

   CommandSchedule commandSchedule;
   RecurrencePanel recPanel;
   public JobSchedulePanel(SynchWizardController controller)
   {
      this.controller = controller;
      String timeZoneId = controller.getCurrentTimeZone();
      commandSchedule = new CommandSchedule(new Date(),timeZoneId);
   }   
   
   public boolean init()
   {
      recPanel = new RecurrencePanel(commandSchedule,  
      TimeZone.getTimeZone(controller.getCurrentTimeZone()),  controller.getCurrentDateFormat());      
      init(recPanel);
      return true;
   }

   /**
    * Copies the panel's entries into the schedule before returning it; the last line reads
    * recPanel, so init must have run.
    */
   public CommandSchedule getSchedule()
   {
      if (recPanel != null)
      {
         recPanel.buildScheduleItem(this);
      }   
      return recPanel.getSchedule();
   }
   
   
  
}
