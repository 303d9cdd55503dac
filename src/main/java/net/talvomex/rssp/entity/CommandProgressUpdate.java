package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

/**
 * This message sent when progress is updated
 */
public class CommandProgressUpdate extends IssMessage {
    private Integer identifier;

    /**
     * Constructor
     * @param identifier Integer       identifier associated with the progress update (commandJobId or commandScheduleId)
     * @param progressUpdate Integer   The progress update value
     */
    public CommandProgressUpdate( Integer identifier, Integer progressUpdate ) {
        // The progress value is carried as the payload, and getProgress casts it back, so it must
        // stay an Integer.
        super( progressUpdate, "JobStatusUpdated" );
        this.identifier = identifier;
    }

    /**
     * The unique identifying integer for this job or schedule
     * @return Integer
     */
    public Integer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
    /**
     * Get the progress value from the message
     * @return Integer
     */
    public Integer getProgress() {
        // The cast succeeds only because the constructor stores an Integer payload; a null payload
        // gives null.
        return (Integer)getPayload();
    }

    /**
     * Utility function to calculate and return an estimate of completeness as a percentage integer
     * @param numerator int
     * @param denominator int
     * @param bIsCompleted boolean   if TRUE and both values are not positive, then estimate is 100%
     * @return Integer
     */
    public static Integer calculateProgress( int numerator, int denominator, boolean bIsCompleted ) {
        // The ints are widened to float so the division is not truncated; for example, 1 of 3
        // gives 33 rather than 0.
        return calculateProgress( (float)numerator, (float)denominator, bIsCompleted );
    }

    /**
     * Utility function to calculate and return an estimate of completeness as a percentage integer
     * @param numerator int
     * @param denominator int
     * @return Integer
     */
    public static Integer calculateProgress( int numerator, int denominator ) {
        return calculateProgress( (float)numerator, (float)denominator, false );
    }

    /**
     * Utility function to calculate and return an estimate of completeness as a percentage integer
     * If denominator is not positive, return 0
     * @param numerator float
     * @param denominator float
     * @return Integer
     */
    public static Integer calculateProgress( float numerator, float denominator ) {
        return calculateProgress( numerator, denominator, false );
    }

    /**
     * Utility function to calculate and return an estimate of completeness as a percentage integer
     * If denominator is not positive, return 0
     * @param numerator float
     * @param denominator float
     * @param bIsCompleted boolean  if TRUE and both values are not positive, then estimate is 100%
     * @return Integer
     */
    public static Integer calculateProgress( float numerator, float denominator, boolean bIsCompleted ) {
        // A positive denominator yields a rounded percentage with no clamping; for example, 2 of 3
        // gives 67, and 5 of 4 gives 125.
        if ( denominator > 0 ) {
            return Math.round((numerator / denominator) * 100);
        } else if ( bIsCompleted && denominator <= 0 && numerator <= 0 ) {
            return 100;
        }
        return 0;
    }
}
