package net.talvomex.rssp.server.updater;

import java.util.Map;

import net.talvomex.rssp.entity.MetricsUpdateRequest;
import net.talvomex.rssp.entity.MetricsUpdateResult;
import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.UpdateResult;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.log4j.Logger;

/**
* Class which processes group metrics update messages.
*/
public class MetricsUpdateWorker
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
        // The cast fails with a ClassCastException if a request of another type is mapped here.
        Logger.getLogger(getClass().getName()).debug("execute()");

        //Cast
        MetricsUpdateRequest request = (MetricsUpdateRequest)req;

        //Execute
        AnalysisBroker broker = LocalServiceFacade.getServiceFacade().getAnalysisBroker();
        // The group input and the filters are passed through, and their meaning is left to the
        // broker.
        Map metricsData = broker.readGroupMetrics(request.getGroupMetricsInput(), request.getFilters());

        // The request is returned with the data so the caller can match the reply.
        return new MetricsUpdateResult(request, metricsData);
    }


}
