/*
 * Wraps an integer job status with its display name from ActionJobConstants, sorting by that name
 * and treating two objects as equal only when both code and name match.
 */
package net.talvomex.rssp.console.commandjob;

import java.text.Collator;

import net.talvomex.rssp.constants.ActionJobConstants;

public class CommandJobStatusObject implements Comparable {

    private int status;
    private String text;

    public CommandJobStatusObject(int status) {
        this.status = status;
        this.text = ActionJobConstants.getStatusName(status);
    }

    public int getStatus() {
        return status;
    }

    public String toString() {
        return text;
    }

    /**
     * Sorts by the locale's text order of the names, not by status code; the argument must be
     * another CommandJobStatusObject or the cast throws ClassCastException.
     */
    public int compareTo(Object o) {
        Collator c = Collator.getInstance();
        return c.compare(toString(), ((CommandJobStatusObject) o).toString());
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CommandJobStatusObject)) return false;

        final CommandJobStatusObject commandJobStatusObject = (CommandJobStatusObject) obj;

        // Two null names count as equal here.
        if (status != commandJobStatusObject.status) return false;
        if (text != null ? !text.equals(commandJobStatusObject.text) : commandJobStatusObject.text != null)
            return false;

        return true;
    }
}
