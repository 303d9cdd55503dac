package net.talvomex.rssp.server.updater;

import java.util.HashMap;

import net.talvomex.rssp.entity.AnalysisUpdateRequest;
import net.talvomex.rssp.entity.GroupSensorMetricsUpdateRequest;
import net.talvomex.rssp.entity.LicenseUpdateRequest;
import net.talvomex.rssp.entity.MetricsUpdateRequest;
import net.talvomex.rssp.entity.SensorInfoRequest;
import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.exceptions.UpdateProcessingException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
* Class which serves the mapping requests for the update request processing framework.
*/
public class UpdateRequestMapper 
{
    /**
    * Static mapping lookup variables
    */
    private static HashMap updateRequestMap = new HashMap();

    /**
    * Static initializer to build map.
    */
    static {
        // Lookup is by exact request class, so a subclass of one of these types finds no worker
        // unless it is registered itself.
        updateRequestMap.put(SensorInfoRequest.class, new SensorInfoUpdateRequestWorker());
        updateRequestMap.put(AnalysisUpdateRequest.class, new AnalysisUpdateWorker());
        updateRequestMap.put(MetricsUpdateRequest.class, new MetricsUpdateWorker());
        updateRequestMap.put(GroupSensorMetricsUpdateRequest.class, new GroupSensorMetricsUpdateWorker());
        updateRequestMap.put(LicenseUpdateRequest.class, new LicenseUpdateWorker());
    }


    /**
    * Gets the instance of the update request worker for the associated update request.
    *
    * @param request Update request.
    * @return UpdateRequestWorker implementation for the submitted update request.
    * @exception UpdateProcessingException if an associated worker implementation cannot be found.
    */
    public static UpdateRequestWorker getUpdateRequestWorker(UpdateRequest request)
        throws UpdateProcessingException
    {
        UpdateRequestWorker worker = null;
        Class clazz = null;
        if(request != null) {
            //Get class object
            clazz = request.getClass();
        } 
        // A null request looks up a null key, finds nothing, and fails below with an empty class
        // name.
        worker = (UpdateRequestWorker)updateRequestMap.get(clazz);
        if(worker == null) {
            String name = "";
            if(clazz != null) {
                name = clazz.getName();
            }
            Object[] args = new Object[] {name};
            LocalizedMessage msg = new LocalizedMessage("UpdateRequestMapper.NoWorkerForRequest", args);
            // A missing mapping is reported as a processing error instead of returning null.
            throw new UpdateProcessingException(msg);
        }
        return worker;
    }


    /**
    * Registers a new worker for processing the associated request.
    *
    * @param request Update request.
    * @param worker UpdateRequestWorker implementation.
    */
    public static void addUpdateRequestWorker(UpdateRequest request, UpdateRequestWorker worker) {
        if(request != null) {
            // The worker is registered under the request's runtime class, replacing any worker
            // already mapped there.
            addUpdateRequestWorker(request.getClass(), worker);
        }
    }


    /**
    * Registers a new worker for processing the associated request.
    *
    * @param clazz Class type of update request.
    * @param worker UpdateRequestWorker implementation.
    */
    public static void addUpdateRequestWorker(Class clazz, UpdateRequestWorker worker) {
        if(clazz != null) {
            // A null worker can be stored this way. Lookups for that class then fail as if nothing
            // were registered.
            updateRequestMap.put(clazz, worker);
        }
    }


}
