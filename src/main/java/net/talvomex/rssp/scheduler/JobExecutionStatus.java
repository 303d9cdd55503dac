package net.talvomex.rssp.scheduler;

import java.io.Serializable;

/**
 * The execution status of a scheduled command, as the dashboard asks for it
 * (DashboardBroker.getStatus). Serializable so it can be sent.
 */
public class JobExecutionStatus implements Serializable {
}
