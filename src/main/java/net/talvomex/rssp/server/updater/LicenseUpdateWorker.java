package net.talvomex.rssp.server.updater;

import net.talvomex.rssp.entity.LicenseComplianceUpdateResult;
import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.UpdateResult;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.log4j.Logger;

/**
* Class which processes license update request messages.
*/
public class LicenseUpdateWorker
    implements UpdateRequestWorker
{

    /**
    * Processes the submitted update request.
    *
    * @param request Update request.
    * @return Update result.
    * @exception Exception if processing fails.
    */
    public UpdateResult execute(UpdateRequest request) throws Exception {
        // Unlike the other workers there is no cast, so any request type mapped to this worker is
        // accepted.
        Logger.getLogger(getClass().getName()).debug("execute()");

        //Execute
        CommandBroker broker = LocalServiceFacade.getServiceFacade().getCommandBroker();
        // The warning messages are read fresh from the command broker on every request.
        LicenseComplianceUpdateResult result = new LicenseComplianceUpdateResult(
                request, broker.getLicenseWarningMessages());
        return result;
    }


}
