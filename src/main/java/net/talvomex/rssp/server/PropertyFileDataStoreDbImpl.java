package net.talvomex.rssp.server;

import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.PropertyFileDataStoreException;
import net.talvomex.rssp.entity.exceptions.PropertyFileNotFoundException;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * Database implementation of <b>PropertyFileDataStore</b>. The properties of a
 * sensor are looked up through the component of the sensor and read from the
 * database as binary data.
 *
 * Methods:
 * public BinaryData getProperties(SensorInfo si)
 *
 * If no property file is registered for the component of the sensor, a
 * <b>PropertyFileNotFoundException</b> is thrown. Any database error is reported
 * as a <b>PropertyFileDataStoreException</b>.
 */
public class PropertyFileDataStoreDbImpl extends PropertyFileDataStore {

    // Variables
    private Logger logCategory = null;

    // Methods
    /**
     * Default constructor. Initializes the log4j related objects.
     */
    public PropertyFileDataStoreDbImpl( ) {
        // The logger is named after the runtime class, so a subclass logs under its own name
        // rather than this one.
        logCategory = Logger.getLogger(this.getClass().getName());
    }

    /**
     * The sensor is resolved to its component first. The property file is bound to the component,
     * not to the sensor, so sensors that share a component get the same file.
     */
    public BinaryData getProperties( SensorInfo si ) throws PropertyFileDataStoreException {
        int compId = si.getComponentId();
        IssComponentDAO issDAO = null;
        BinaryData binaryDataObject = null;
        try {
            issDAO = new IssComponentDAO(compId);
            // Check whether the propFileId has been properly set or not
			// propFileId will have the value of 0 if the propFile for the given Id does not exist
            int fileId = issDAO.getPropertiyFileID();
			
			// A file id of 0 means the component has no property file. It is reported as a
			// not-found error instead of being passed on to BinaryDataDAO as an id.
			if( fileId == 0 ){
				
				// Rendering the message in the local settings and constructing the
                // exception from the local message.
                // Finally logging the exception into the log file.
				Object[] args = {si.getSensorName()};
				// The message argument is the sensor name, while the database error path below
				// uses the component id.
				LocalizedMessage lm_dbee = new LocalizedMessage( "PropertyFileStoreDbImpl.noConnectionDbException", args );
				PropertyFileNotFoundException pnfe = new PropertyFileNotFoundException(lm_dbee);
				logCategory.error(pnfe.toString()); 
				if(logCategory.isDebugEnabled()){  
					logCategory.debug(new LocalizedMessage( "Common.StackTrace" ) ,pnfe);
				}	
				// The not-found exception is thrown inside the try block but is not a
				// DBSException, so the catch below does not wrap it and it reaches the caller
				// unchanged.
				throw pnfe;
				
			}else{
				BinaryDataDAO dataDAO = new BinaryDataDAO(fileId);
				// The binary data id is boxed into an Integer for the BinaryData constructor. The
				// remaining fields are copied as read from the DAO.
				binaryDataObject = new BinaryData(Integer.valueOf( dataDAO.getBinaryDataID() ) , 
												dataDAO.getBinaryDataType(), 
												dataDAO.getFileName(),
                                                dataDAO.getContent(), 
												dataDAO.getChecksum(),
                                                dataDAO.getLastModifiedTime() );
			}
        } catch ( DBSException dbse ) {
            // Rendering the message in the local settings and constructing the
            // exception by passing both the local message & the DBSException.
            // Finally logging the exception into the log file.
            Object[] args = {new Integer(compId)};
            // Every DBSException, from either DAO, is turned into a PropertyFileDataStoreException
            // that keeps the original as its cause.
            LocalizedMessage msg = new LocalizedMessage("PropertyFileStoreDbImpl.getProperyFileDbException", args);
            PropertyFileDataStoreException pdse = new PropertyFileDataStoreException(msg, dbse);
            logCategory.error(pdse.toString());
            if ( logCategory.isDebugEnabled() ) {
                logCategory.debug(new LocalizedMessage("Common.StackTrace"), pdse);
            }
            throw pdse;
        }
        // This is reached only on the success path, so the returned value is never null here.
        return binaryDataObject;
    }
}
