package net.talvomex.rssp.issdk;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class derived from IssdkComponent class is designed for developing components
 * according to the Platform API CORE.
 *
 */
public class CoreComponent extends IssdkComponent {
    /**
     * Set the Sensor Version info.
     * @param vecVersions the Sensor Version information
     */
    public void setVersionVector(Vector vecVersions) {
        // A null vector is ignored, so the native side is never handed a null list or a count for
        // it.
        if (vecVersions == null) return;

        // The element count is passed alongside the vector so the native side knows how many
        // entries to read.
        SetVersionVector(vecVersions, vecVersions.size());
    }

    /**
     * Constructo of CoreComponent
     * @param sensorType Sensor type
     * @param ComponentID Sensor instance Id
     * @param IP the sensor IP address
     * @throws IssdkException
     */
    public CoreComponent(String sensorType, long ComponentID, String IP)
            throws IssdkException {
        try {
            // The controller handle returned here is handed to createComponent before anything
            // else uses GetControllerInstance.
            long ControllerInstance = CreateController(sensorType, ComponentID, IP);
            createComponent(ControllerInstance);
        } catch (UnsatisfiedLinkError e) {
            System.out.println(e.getMessage());
        }
        // A zero handle means no controller was created, for example an unknown sensor type or a
        // failed library load, so construction fails.
        if (0L == GetControllerInstance()) {
            String strer = "Bad type given ";
            System.out.println(strer);
            throw new IssdkException(strer);
        }
    }

    /**
     * Set the product version information to RSSP.
     * @param sVersion the product version
     * @param sMicroUpdate the product MicroUpdate info
     * @param sServiceRelease the product service release info
     */
    public int setProductVersion(String sVersion, String sMicroUpdate, String sServiceRelease){
       // Every native call after construction takes the controller handle that the constructor
       // checked was non-zero.
       return SetProductVersion(GetControllerInstance(), sVersion, sMicroUpdate, sServiceRelease);
    }

    /**
     * Forwards Result, Status and vAttr unchanged to the native status call together with the
     * controller handle.
     */
    public String getSensorStatusEx(Integer Result, Integer Status, Hashtable vAttr ) {
        return GetSensorStatusEx(GetControllerInstance(), Result, Status, vAttr );
    }

    private native long CreateController(String sensorType, long ComponentID,
                                         String IP);
    private native void SetVersionVector(Vector v,  int  count);
    private native int SetProductVersion(long controllerInstance, String sVersion, String sMicroUpdate, String sServiceRelease);
    private native String GetSensorStatusEx(long controllerInstance, Integer Result, Integer Status, Hashtable vAttr);
}
