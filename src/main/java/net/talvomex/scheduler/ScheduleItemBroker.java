package net.talvomex.scheduler;

/**
 * Implemented by things that load and store a schedule item.
 */
public interface ScheduleItemBroker {

    /**
     * Returns an instance of a schedule item.
     */
    public ScheduleItem getScheduleItem() throws Exception;    
    
    /**
     * Store the schedule item.
     */
    public void setScheduleItem(ScheduleItem scheduleItem) throws Exception;
}
