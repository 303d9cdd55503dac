package net.talvomex.scheduler;

/**
 * Raised when a schedule item can't work out its run dates.
 */
public class ScheduleException extends Exception {

    public ScheduleException(String message) {
        super(message);
    }
}
