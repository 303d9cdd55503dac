package net.talvomex.rssp.issdk;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The ISSDK component of an engine (sensor, agent manager, fusion module, scanner...), made by the
 * native side for the engine type.
 */
public class IssdkEngine extends IssdkComponent
{
    /**
     * @param engineType the engine type name (see EngineType)
     * @param componentID the component (sensor instance) id
     * @throws IssdkException if the native side makes no controller for the type
     */
    public IssdkEngine(String engineType, long componentID) throws IssdkException
    {
        try
        {
            createComponent(CreateEngine(engineType, componentID));
        }
        catch (UnsatisfiedLinkError e)
        {
            System.out.println(e.getMessage());
        }
        // A zero handle means no controller was made, e.g. for an unknown engine type.
        if (0L == GetControllerInstance())
        {
            throw new IssdkException("Bad type given " + engineType);
        }
    }

    /**
     * Applies the policy file to the engine.
     * @param sfmPrefix prefix of the engine's policy (SFM) files
     * @return 0, or the error code
     */
    public int applyPolicyFile(String fileName, String sfmPrefix)
    {
        return ApplyPolicyFile(GetControllerInstance(), fileName, sfmPrefix);
    }

    /**
     * @return 0, or the error code
     */
    public int applyResponseFile(String fileName)
    {
        return ApplyResponseFile(GetControllerInstance(), fileName);
    }

    /**
     * @return 0, or the error code
     */
    public int pauseSensor()
    {
        return Pause(GetControllerInstance());
    }

    /**
     * @return 0, or the error code
     */
    public int resumeSensor()
    {
        return Resume(GetControllerInstance());
    }

    /**
     * Sends a CML request to the engine (scanners).
     * @param nResult receives the result code
     * @return the engine's response
     */
    public String sendCML(String cml, Integer nResult)
    {
        return SendCML(GetControllerInstance(), cml, nResult);
    }

    /**
     * @param nResult receives the result code
     * @param nStatus receives the status
     * @param vAttr receives the status attributes
     * @return the status description
     */
    public String getSensorStatusEx(Integer nResult, Integer nStatus, Hashtable vAttr)
    {
        return GetSensorStatusEx(GetControllerInstance(), nResult, nStatus, vAttr);
    }

    /**
     * @param nResult receives the result code
     * @param nStatus receives the status
     * @param sensorVector receives the sensors of the fusion module
     * @return the status description
     */
    public String getFusionStatus(Integer nResult, Integer nStatus, Vector sensorVector)
    {
        return GetFusionStatus(GetControllerInstance(), nResult, nStatus, sensorVector);
    }

    private native long CreateEngine(String engineType, long componentID);
    private native int ApplyPolicyFile(long controllerInstance, String fileName, String sfmPrefix);
    private native int ApplyResponseFile(long controllerInstance, String fileName);
    private native int Pause(long controllerInstance);
    private native int Resume(long controllerInstance);
    private native String SendCML(long controllerInstance, String cml, Integer nResult);
    private native String GetSensorStatusEx(long controllerInstance, Integer nResult, Integer nStatus, Hashtable vAttr);
    private native String GetFusionStatus(long controllerInstance, Integer nResult, Integer nStatus, Vector sensorVector);
}
