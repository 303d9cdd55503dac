package net.talvomex.rssp.server.updater;

import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.UpdateResult;

/**
* Interface which is implemented to support the processing of update request messages.
* Each UpdateRequest subclass will have an associated worker object which will handle the processing required with
* the specific data contained in the request message. Packaging of return messages is also an aspect of this 
* process.
*/
public interface UpdateRequestWorker 
{

    /**
    * Method which processes client update request messages.
    *
    * @param request Update request message.
    * @return Update result message.
    * @exception Exception if message processing fails. 
    */
    UpdateResult execute(UpdateRequest request) 
        throws Exception;

}
