package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

/**
 * This message sent to a Pub-Sub message channel when the job status is updated, e.g. job completed or job started
 */
public class CommandJobStatusChanged extends IssMessage {

    /**
     * Constructor
     * @param changedEntity Object
     */
    public CommandJobStatusChanged( Object changedEntity ) {
        // The topic string is the same one CommandProgressUpdate uses, so subscribers to status
        // changes also receive progress messages.
        super( changedEntity, "JobStatusUpdated" );
    }

}
