/*
 * Lists the states a job run can be in, each tied to a message key. toString returns the
 * translated text for that key, so a printed status shows its localized label instead of the
 * constant name.
 */
package net.talvomex.rssp.server.commands;

import net.talvomex.rssp.console.I18n;

public enum QuartzJobStatus{

    SCHEDULED("iss.job.status.scheduled"),
    IN_PROGRESS("iss.job.status.inProgress"),
    COMPLETED("iss.job.status.completed"),
    FAILED("iss.job.status.failed"),
    WAITING_FOR_EVENTS("iss.job.status.waitingForEvents"),
    CANCELED("iss.job.status.cancel");
	
	private String i18nKey;

    QuartzJobStatus(String i18nKey) {
        this.i18nKey = i18nKey;
    }
	
    @Override
    public String toString() {
        return I18n.getInstance().getI18n(i18nKey);
    }
}
