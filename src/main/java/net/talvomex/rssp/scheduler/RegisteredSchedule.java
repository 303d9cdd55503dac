/*
 * Pairs a dashboard schedule id with an sp schedule id in a serializable value.
 */
package net.talvomex.rssp.scheduler;

import java.io.Serializable;

public class RegisteredSchedule implements Serializable {

	private int spScheduleId;
	private int dashboardScheduleId;

	/**
	 * The dashboard id comes first here, the opposite of the order in which the fields are
	 * declared.
	 */
	public RegisteredSchedule(int dashboardId, int spId){
		this.spScheduleId = spId;
		this.dashboardScheduleId = dashboardId;
	}

	public int getSpScheduleId() {
		return spScheduleId;
	}
	public int getDashboardScheduleId() {
		return dashboardScheduleId;
	}


}
