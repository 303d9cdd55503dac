/*
 * Wraps a QuartzTrigger as an editable CommandSchedule and converts between the two. The
 * constructor builds a schedule only for non-event-driven triggers and fills it from the trigger's
 * start time, end time and cron expression. Every getReference call writes the schedule back into
 * the trigger and rebuilds the cron expression. setSchedule swaps in a new schedule and fires a
 * reference update, while setReference always throws, so the wrapped trigger is never replaced.
 * Event-driven triggers keep a null schedule and are not rewritten.
 */
package net.talvomex.rssp.console.document;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.server.commands.QuartzTrigger;
import net.talvomex.rssp.utils.ReferenceWrapper;
import net.talvomex.scheduler.ScheduleCalendar;
import net.talvomex.scheduler.ScheduleItem;

public class CommandScheduleAdapter extends ReferenceWrapper<QuartzTrigger> {
    /**
     * Null for event-driven triggers.
     */
    private CommandSchedule schedule;
    public CommandScheduleAdapter(QuartzTrigger trigger) {
        super(trigger);

        if(!trigger.isEventDriven()) {
            schedule = new CommandSchedule(trigger.getTimeZone());
        }
        updateSchedule(trigger);
    }

    public CommandSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(CommandSchedule schedule) {
        this.schedule = schedule;
        fireReferenceUpdate();
    }

    /**
     * Reading the reference mutates the trigger, so edits made to the schedule reach the trigger
     * only when the reference is next read.
     */
    public QuartzTrigger getReference() {
        QuartzTrigger trigger = super.getReference();

        updateTrigger(trigger);
        return trigger;
    }

    public void setReference(QuartzTrigger reference) {
        throw new UnsupportedOperationException("Do not set the reference on this guy");        
    }

    public String getDescription() {
        return schedule.getDescription();
    }

    public boolean isEventDriven() {
        // Reads through super because this class's getReference calls updateTrigger, which calls
        // this method, and that would recurse.
        return super.getReference().isEventDriven();
    }

    private void updateTrigger(QuartzTrigger trigger) {

        if(!isEventDriven()) {
            // Anything we don't deal with goes in directly...
            
            trigger.updateStartTime(schedule.getStartDate().getTime());
            schedule.getEndDate();
            // An end date equal to the schedule's default end midnight means no end, so the
            // trigger's end time is cleared; updateSchedule maps a null end time back to that
            // default.
            if(schedule.getSchedule().getActiveEndDate() == schedule.getSchedule().getDefaultEndDateMidnight()) {
                trigger.setEndTime(null);
            } else {
                trigger.setEndTime(schedule.getEndDate().getTime());
            }
            trigger.setImmediate(schedule.isImmediate());
            trigger.setDescription(schedule.getDescription());

            ScheduleItem item = schedule.getSchedule();

            // Now just update the cron expression
            String newCron = null;
            if(schedule.isRecurring()) {
                StringBuilder cronString = new StringBuilder();
                // The expression starts with the start time's seconds, minutes and hours, then
                // adds the day-of-month, month and day-of-week fields; a daily run at 14:30:05
                // gives "5 30 14 * * ? ".
                addRunTimeToCron(cronString);
                // Frequency types: 2 daily, 3 weekly, 5 monthly by day of week, 4 monthly by day of month
                if(item.getFreqType() == 2) {
                    cronString.append("* ");
                    cronString.append("* ");
                    cronString.append("? ");
                } else if(item.getFreqType() == 3) {
                    cronString.append("? ");
                    cronString.append("* ");
                    addDayOfWeekString(cronString);
                } else if(item.getFreqType() == 5) {
                    cronString.append("? ");
                    cronString.append("* ");
                    // An interval of 2 and a relative value of 3 give "2#3", which updateSchedule
                    // splits back into the same pair.
                    cronString.append(schedule.getSchedule().getFreqInterval()+"#"+schedule.getSchedule().getFreqRelativeInt());
                } else if(item.getFreqType() == 4) {
                    // A day-of-month interval of 15 gives "15 * ? ".
                    cronString.append(item.getFreqInterval()+" ");
                    cronString.append("* ");
                    cronString.append("? ");
                }
                newCron = cronString.toString();
            }

            try {
                trigger.setCronExpression(newCron);
            } catch (ParseException e) {
                // A rejected expression surfaces as an unchecked exception from getReference.
                throw new RuntimeException("Could not set cron expression", e);
            }
        }
    }

    private StringBuilder addRunTimeToCron(StringBuilder cronString) {
        // The calendar reads the start time in the JVM's default time zone.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(schedule.getStartDate().getTime().getTime());
        cronString.append(calendar.get(Calendar.SECOND) + " ");
        cronString.append(calendar.get(Calendar.MINUTE) + " ");
        int hod = calendar.get(Calendar.HOUR);
        // HOUR runs from 0 to 11, so PM adds 12: 2 PM gives 14, midnight gives 0, and noon gives
        // 12.
        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            hod += 12;
        }

        cronString.append(hod + " ");
        return cronString;
    }

    // Each set bit i of the frequency interval becomes Quartz day of week i+1
    private void addDayOfWeekString(StringBuilder cronString) {
        boolean prependComma = false;
        // Bits are scanned from the lowest, so the days come out ascending and comma-joined: an
        // interval of 18 (bits 1 and 4) gives "2,5".
        for(int i = 0; i < 7; i++) {
            if((schedule.getSchedule().getFreqInterval() & (1<<i)) != 0) {
                if(prependComma) {
                    cronString.append(",");
                } else {
                    prependComma = true;
                }
                cronString.append( Integer.toString(i+1) );
            }
        }
    }

    /**
     * Does nothing when the schedule is null, as it is for event-driven triggers.
     */
    private void updateSchedule(QuartzTrigger trigger) {
        if(schedule != null) {
            // Update our schedule

            // Note -- if start time is null, cron will take care of it. Let's not
            // turn this into a date!
            ScheduleCalendar startCal = null;
            if( trigger.getStartTime() != null) {
                startCal = new ScheduleCalendar();
                startCal.setMillis(trigger.getStartTime().getTime());
            }

            long endTime = 0;
            if(trigger.getEndTime() == null) {
                endTime = schedule.getSchedule().getDefaultEndDateMidnight();
            } else {
                ScheduleCalendar endCal = new ScheduleCalendar();
                endCal.setMillis(trigger.getEndTime().getTime());
                // Any end time is rounded down to 12 AM of its day, in seconds since the epoch.
                endTime = endCal.get12AM().getSecondsSinceEpoch();
            }


            if(!trigger.isCron()) {
                // The immediate flag decides the run-once type (6 or 1) that setRunOnceSchedule sets.
                schedule.setRunOnceImmediately(trigger.isImmediate());
                // Without a start time, only the immediate flag is set.
                if(startCal != null) {
                    schedule.setRunOnceSchedule(startCal.get12AM().getSecondsSinceEpoch(), startCal.getTimeOfDayAsSeconds(), null);
                }
            } else if(startCal != null) {
                // The fields are split on single spaces, and indexes 3, 4 and 5 are the
                // day-of-month, month and day-of-week fields that updateTrigger writes; the time
                // of day comes from the start time, not from the cron expression.
                String[] cronStrs = trigger.getCronExpression().split(" ");

                // "* * ?" is daily, "? * list" is weekly, "? * n#m" is monthly by weekday, and "n
                // * ?" is monthly by day; any other pattern leaves the schedule unchanged.
                if(cronStrs[3].equals("*") && cronStrs[4].equals("*") && cronStrs[5].equals("?")) {
                    schedule.setRunDailySchedule(1, startCal.getTimeOfDayAsSeconds(), startCal.get12AM().getSecondsSinceEpoch(), endTime, startCal.getTimeOfDayAsSeconds(), null);
                } else if(cronStrs[3].equals("?") && cronStrs[4].equals("*") && cronStrs[5].indexOf("#") < 0) {
                    schedule.setRunWeeklySchedule(getWeeklyInterval(cronStrs[5]), 1, startCal.getTimeOfDayAsSeconds(), startCal.get12AM().getSecondsSinceEpoch(),endTime, startCal.getTimeOfDayAsSeconds(), null);
                } else if(cronStrs[3].equals("?") && cronStrs[4].equals("*") && cronStrs[5].indexOf("#") > 0) {
                    String[] dowMonthly = cronStrs[5].split("#");
                    schedule.setRunMonthlyDayOfWeekSchedule(Integer.parseInt(dowMonthly[0]), 1, Integer.parseInt(dowMonthly[1]), startCal.getTimeOfDayAsSeconds(), startCal.get12AM().getSecondsSinceEpoch(), endTime, startCal.getTimeOfDayAsSeconds(), null);
                } else if(!cronStrs[3].equals("*") && cronStrs[4].equals("*") && cronStrs[5].equals("?")) {
                    schedule.setRunMonthlyDayOfMonthSchedule(Integer.parseInt(cronStrs[3]), 1, startCal.getTimeOfDayAsSeconds(),  startCal.get12AM().getSecondsSinceEpoch(), endTime, startCal.getTimeOfDayAsSeconds(), null);
                }
            }
        }
    }

    /**
     * Inverse of addDayOfWeekString: "2,5" gives (1<<1)+(1<<4) = 18.
     */
    private int getWeeklyInterval(String dowString) {
        String[] days = dowString.split(",");

        int daysInt = 0;
        for (String dayString : days) {
            // Quartz day of week i maps to bit i-1
            daysInt += (1 << (Integer.parseInt(dayString)-1));
        }

        return daysInt;
    }
}
