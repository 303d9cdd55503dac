/*
 * Logs report engine progress callbacks at debug level, turning task start and end events, page
 * boundaries, query events and row fetches into readable messages. Nothing is built or logged
 * unless debug logging is enabled.
 */
package net.talvomex.rssp.reporting;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.IProgressMonitor;

public class BirtProgressMonitor implements IProgressMonitor {

    private final static String START = "Starting";
    private final static String END = "Ending";
    private final static Logger log = Logger.getLogger(BirtProgressMonitor.class.getName());

    /**
     * The meaning of value depends on task: it is a task kind code for task events, a page number
     * for page events, an element ID for query events, and a row number for row fetches.
     */
    public void onProgress(int task, int value) {
        if (log.isDebugEnabled()) {
            String taskString = "";
            // 1 = start of a task, 2 = end of a task; value identifies the task kind
            if ((task == IProgressMonitor.START_TASK) || (task == IProgressMonitor.END_TASK)) {
                taskString = START;
                // END_TASK replaces the default "Starting" prefix with "Ending".
                if (task == IProgressMonitor.END_TASK)
                    taskString = END;
                // Codes -1 through 4 are mapped to task names; any other code logs "Invalid Task"
                // without the start or end prefix.
                switch (value) {
                    case -1:
                        log.debug(taskString + " Unknown Task");
                        break;
                    case 0:
                        log.debug(taskString + " Get Parameter Definition Task");
                        break;
                    case 1:
                        log.debug(taskString + " Run Task");
                        break;
                    case 2:
                        log.debug(taskString + " Render Task");
                        break;
                    case 3:
                        log.debug(taskString + " Run and Render Task");
                        break;
                    case 4:
                        log.debug(taskString + " Data extraction Task");
                        break;
                    default:
                        log.debug("Invalid Task");
                }
            }
            if (task == IProgressMonitor.START_PAGE) {
                log.debug(START + " Page: " + value);
            }
            if (task == IProgressMonitor.END_PAGE) {
                log.debug(END + " Page: " + value);
            }
            if (task == IProgressMonitor.START_QUERY) {
                log.debug(START + " Query for Element ID: " + value);
            }
            if (task == IProgressMonitor.END_QUERY) {
                log.debug(END + " Query for Element ID: " + value);
            }
            if (task == IProgressMonitor.FETCH_ROW) {
                log.debug("Fetching Row: " + value);
            }
        }
    }
}
