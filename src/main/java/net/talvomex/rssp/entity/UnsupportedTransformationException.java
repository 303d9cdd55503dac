package net.talvomex.rssp.entity;

/**
 * Neither version is passed to Exception, so getMessage() is null; callers read the getters.
 */
public class UnsupportedTransformationException extends Exception {
    
    /*
     * The sensor version of the 'from' document.
     */
    private String fromSensorVersion;

    /*
     * The sensor version of the 'to' document.
     */
    private String toSensorVersion;

    public UnsupportedTransformationException (String fromSensorVersion, String toSensorVersion) {
        this.fromSensorVersion = fromSensorVersion;
        this.toSensorVersion = toSensorVersion;
    }

    public String getFromSensorVersion() {
        return fromSensorVersion;
    }

    public String getToSensorVersion() {
        return toSensorVersion;
    }
}
