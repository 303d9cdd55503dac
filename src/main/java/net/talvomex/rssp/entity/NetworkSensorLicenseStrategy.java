package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This strategy indicates the device is a network sensor
 * or a gigabit sensor.  In either case,
 * the device should get a license for RealSecure.
 * If the sensor is a gigabit sensor
 * it should also get a license for RealSecure Gigabit.
 */
public class NetworkSensorLicenseStrategy extends DirectLicenseStrategy {
    /**
     * Adds the gigabit module on top of RealSecure when the sensor is gigabit, then defers to the
     * direct strategy.
     */
    private static Logger trace = Logger.getLogger(NetworkSensorLicenseStrategy.class);

    public NetworkSensorLicenseStrategy(Element def) {
        super(def);
    }

    public void handleComponent(LicensingServiceProxy proxy, ComponentInfo cInfo, Date sensorTypeTS, Map outOfLicenseMachines) throws IOException {
        if (cInfo.isGigabitSensor()) {
            if (logToFile())
                trace.debug("This is a gigabit sensor");
            setLicensableModules(Arrays.asList(new Object[]{"RealSecure", "RSGigabit"}));
        }
        else {
            if (logToFile())
                trace.debug("This is a network sensor");
            setLicensableModules(Arrays.asList(new Object[]{"RealSecure"}));
        }
        // Must run after the modules are set, since the parent licenses the current module list.
        super.handleComponent(proxy, cInfo, sensorTypeTS, outOfLicenseMachines);
    }
}
