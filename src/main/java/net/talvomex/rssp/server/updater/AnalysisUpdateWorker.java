package net.talvomex.rssp.server.updater;

import net.talvomex.rssp.entity.AnalysisUpdateRequest;
import net.talvomex.rssp.entity.AnalysisUpdateResult;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.UpdateResult;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.log4j.Logger;

/**
* Class which processes analysis update request messages.
*/
public class AnalysisUpdateWorker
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
        // Workers hold no fields, so the one instance the mapper keeps can serve every request.
        Logger.getLogger(getClass().getName()).debug("execute()");

        //Cast
        AnalysisUpdateRequest request = (AnalysisUpdateRequest)req;

        //Execute
        AnalysisBroker broker = LocalServiceFacade.getServiceFacade().getAnalysisBroker();
        // A ClassCastException above means the mapper sent a request of another type to this
        // worker. The view, the row limit and the recursion flag go to the broker unchanged.
        AnalysisViewResult results = broker.readAnalysisData(
            request.getPersistenceView(),
            request.getMaxCount(), 
            request.getRecursive());

        // The result carries the original request so the caller can match it to what it asked for.
        return new AnalysisUpdateResult(request, results);
    }


}
