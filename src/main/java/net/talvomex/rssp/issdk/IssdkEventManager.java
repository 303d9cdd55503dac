package net.talvomex.rssp.issdk;

import java.util.Vector;

/**
 * Used for sending and receiving sensor events.
 *
 */
public class IssdkEventManager extends IssdkComponent {
    /**
     * Calls the native code to create the controller for the given component.
     *
     * @param ComponentID An integer describing the ComponentId to be used. This parameter
     *                    determines what event source will be accessed.
     * @throws IssdkException if no controller instance could be created
     */
    public IssdkEventManager(long ComponentID) throws IssdkException {
        // A missing native library only prints its message here; the zero-instance check below
        // then turns it into an IssdkException, so construction fails either way.
        try {
            long ControllerInstance = CreateController(ComponentID);
            this.createComponent(ControllerInstance);

        } catch (UnsatisfiedLinkError e) {
            System.out.println(e.getMessage());
        }
        // Zero means no controller was created, whether CreateController returned zero or never
        // ran.
        if (0 == this.GetControllerInstance()) {
            String strer = "Bad type given ";
            System.out.println(strer);
            throw new IssdkException(strer);
        }
    }

    /**
     * Takes a URI to a file and applies the policy program.
     *
     * @param srcFileName - URI to file to apply:
     * @return an integer that is an error code (if applicable).
     */

    public int applyPolicyFile(String srcFileName) {
        // Every native call passes the controller handle set in the constructor, which is never
        // zero once construction succeeds.
        return ApplyPolicyFile(this.GetControllerInstance(), srcFileName);
    }

    /**
     * Sets the list of sources of events.
     *
     * @param sensorVector A vector of EventSources to assign to this sensor.
     * @return an integer that is an error code (if applicable).
     */

    public int setEventSrcList(Vector sensorVector) {
        // The empty EventSource is handed to the native side as a sample of the element type; the
        // vector itself carries the real entries.
        EventSource sample = new EventSource();
        return SetEventSrcList(this.GetControllerInstance(), sensorVector, sample);
    }

    /**
     * Requests a pause for the current sensor.
     *
     * @return an integer that is an error code (if applicable).
     */

    public int pauseSensor() {
        return Pause(this.GetControllerInstance());
    }

    /**
     * Requests a resumption of the current sensor.
     *
     * @return an integer that is an error code (if applicable).
     */

    public int resumeSensor() {
        return Resume(this.GetControllerInstance());
    }

    /**
     * Retrieves the list of event sources of the current sensor.
     *
     * @param sensorVector The EventSource vector to be filled with the events currently available with the sensor.
     * @return an integer that is an error code (if applicable).
     */

    public int getEventSrcList(Vector sensorVector) {
        // Same sample-object convention as setEventSrcList; the native call fills sensorVector in
        // place.
        EventSource sample = new EventSource();
        return GetEventSrcListVector(this.GetControllerInstance(), sensorVector, sample);
    }

    /**
     * Takes a URI to a file and applies the response program.
     *
     * @param srcFileName - URI to file to apply:
     * @return an integer that is an error code (if applicable).
     */

    public int applyResponseFile(String srcFileName) {
        return ApplyResponseFile(this.GetControllerInstance(), srcFileName);
    }

    /**
     * Retrieves a status message from the native code.
     *
     * @param nStatus An integer which describes a status code (usually, the last
     *                error code).
     * @param nResult An integer result code.
     * @return a message describing the status.
     */

    public String getDetailedStatus(Integer nStatus, Integer nResult) {
        return GetDetailedStatus(this.GetControllerInstance(), nStatus, nResult);
    }

    /**
     * Returns the component ID of the current policy file.
     *
     * @return the component ID as reported by the native code
     */

    public int getCurrentPolicyFileComponentID() {
        return GetCurrentPolicyFileComponentID(this.GetControllerInstance());
    }

    /**
     * Installs a new FCP XPU file.
     *
     * @param file The file name of the file to read in and parse to create a new XPU.
     * @return an integer that is an error code (if applicable).
     */

    public int installFCPXPUFile(String file) {
        return InstallFCPXPUFile(this.GetControllerInstance(), file);
    }

    /**
     * Reports the VRMF version string from the base component rather than a separate native value.
     */
    @Override
    public String getVersion() {
        return this.getVRMFVersion();
    }

    /**
     * Each native method takes the raw controller handle as its first argument; the names must
     * match the native library's exports.
     */
    private native int GetEventSrcListVector(long ControllerInstance, Vector sensorVector, EventSource sample);

    private native String GetDetailedStatus(long ControllerInstance, Integer nStatus, Integer nResult);

    private native long CreateController(long ComponentID);

    private native int ApplyPolicyFile(long ControllerInstance, String srcFileName);

    private native int SetEventSrcList(long ControllerInstance, Vector sensorVector, EventSource sample);

    private native int Pause(long ControllerInstance);

    private native int Resume(long ControllerInstance);

    private native int ApplyResponseFile(long ControllerInstance, String srcFileName);

    private native int GetCurrentPolicyFileComponentID(long ControllerInstance);

    private native int InstallFCPXPUFile(long ControllerInstance, String file);
}
