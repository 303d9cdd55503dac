package net.talvomex.rssp.server.health.readers;

import net.talvomex.rssp.entity.health.HealthDataReaderException;
import net.talvomex.rssp.entity.health.data.HealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * HealthDataReaders are used to construct HealthData from the result data of different types of
 * health checks.  Each reader is given a results object, and is expected to read from it and
 * return a complete HealthData object.  HealthDataReaders are expected to know about the results
 * object necessary for them to function, and need not be generic as to the type of results
 * object which they can handle.
 *
 * HealthDataReaders must be initialized with their query element so that they can properly set
 * themselves up.
 */

public abstract class HealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public abstract HealthData read(Object results, HealthDocumentAttachment attachment);


    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public abstract HealthData constructBlank(String errorMessage);



    /**
     * Initializes any data required for this reader from the query element provided.
     */
    public void setArguments(Element element) { /* Does nothing; optional */ }


    /**
     * Logs the message as an error together with an exception carrying the caller's stack trace.
     */
    protected void logError(String message) {
        // The logger is named after the concrete subclass, so messages show which reader logged
        // them.
        Logger logger = Logger.getLogger(getClass().getName());
        HealthDataReaderException readerException = new HealthDataReaderException(message);
        // The exception's stack is set to the current thread's stack, so the log shows where
        // logError was called.
        readerException.setStackTrace(Thread.currentThread().getStackTrace());
        logger.error(message, readerException);
    }
}
