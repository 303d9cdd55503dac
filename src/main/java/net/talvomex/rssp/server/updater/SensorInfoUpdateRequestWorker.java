package net.talvomex.rssp.server.updater;

import java.util.Map;

import net.talvomex.rssp.entity.SensorInfoRequest;
import net.talvomex.rssp.entity.SensorInfoResult;
import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.UpdateResult;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.log4j.Logger;

/**
* Class which implements the UpdateRequestWorker interface for processing 
* sensor information update request messages.
*/
public class SensorInfoUpdateRequestWorker
    implements UpdateRequestWorker
{

    /**
    * Processes the submitted sensor info update request.
    *
    * @param request Update request.
    * @return Update result.
    * @exception Exception if processing fails.
    */
    public UpdateResult execute(UpdateRequest request)
        throws Exception 
    {
        // A single shared instance serves all requests, so all state stays local to this call.
        Logger.getLogger(getClass().getName()).debug("execute()");

        //Execute
        GroupBroker broker = LocalServiceFacade.getServiceFacade().getGroupBroker();
        Map sensorInfoMap = null;
        // A query group takes precedence. The site range is used only when no group is set.
        if(((SensorInfoRequest)request).getQueryGroup() != null) {
            // The recursion flag applies only to group queries. Both paths pass the same row
            // limit.
            sensorInfoMap = broker.getAllSoftwareFor(
                    ((SensorInfoRequest)request).getQueryGroup(),
                    ((SensorInfoRequest)request).isRecursiveTraversal(),
                    ((SensorInfoRequest)request).getMaxAllowedRows())
                    .getResult();
        } else {
            // Reached only when the query group is null, so the site range is expected to be set.
            sensorInfoMap = broker.getAllSoftwareFor(((SensorInfoRequest)request).getQuerySiteRange(),
                    ((SensorInfoRequest)request).getMaxAllowedRows())
                    .getResult();
        }
        // The request is cast again here, so a request of the wrong type fails before this point.
        SensorInfoResult results = new SensorInfoResult((SensorInfoRequest)request, sensorInfoMap);

        return results;
    }

}
