package net.talvomex.rssp.server.updater;

import java.util.Map;

import net.talvomex.rssp.entity.GroupSensorMetricsUpdateRequest;
import net.talvomex.rssp.entity.GroupSensorMetricsUpdateResult;
import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.UpdateResult;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.log4j.Logger;

/**
* Class which processes group sensor metrics update messages.
*/
public class GroupSensorMetricsUpdateWorker
    implements UpdateRequestWorker
{

    /**
    * Processes the submitted update request.
    *
    * @param req Update request.
    * @return Update result.
    * @exception Exception if processing fails.
    */
    public UpdateResult execute(UpdateRequest req) throws Exception {
        // A single shared instance serves every request, so this worker must not keep per-request
        // state.
        Logger.getLogger(getClass().getName()).debug("execute()");

        //Cast
        GroupSensorMetricsUpdateRequest request = (GroupSensorMetricsUpdateRequest)req;

        //Execute
        AnalysisBroker broker = LocalServiceFacade.getServiceFacade().getAnalysisBroker();
        // The request holds no parameters for this read. The cast above only checks that the
        // mapper sent the right type.
        Map results = broker.readGroupSensorStatusMetrics();

        // The request is returned with the map so the reply can be matched to its query.
        return new GroupSensorMetricsUpdateResult(request, results);
    }


}
