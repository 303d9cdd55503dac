package net.talvomex.rssp.server;

import java.util.ArrayList;

import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.exceptions.DuplicateRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.ResponseDataStoreException;
import net.talvomex.rssp.security.AuthenticationException;

/**
 * This abstract class defines the class constant "DATABASE", the one supported
 * type of data store. This value is used in the RSSP server configuration.
 * The purpose of this class is , it contains the
 * methods for the sensor to retrieve the information about the responses
 * available in the data store maintained in the server side. It also contains a
 * static factory method "createInstance(String dataStoreType)" which will
 * instantiate a ResponseDataStore either a database implementation or it will
 * be null depending upon the argument of this method
 */
public abstract class ResponseDataStore {
    // CONSTANTS

    /**
     * Defines the string "C_DATABASE" which defining type of the dataStore
     * maintained in database. This is used in the RSSP server configuration
     * file.
     */
    public static final String DATABASE = "C_DATABASE";

    // Metjods
    /**
     * Factory method to create an instance of <b>ResponseDataStore</b> based on
     * the value of the parameter <b>dataStoreType</b>.
     *
     * @param dataStoreType
     *            The type of datastore of which the instance need to be
     *            returned. Currently only the "DATABASE" datastore is
     *            supported.
     * @return A reference to a <b>ResponseDataStore</b> object if the parameter
     *         matches with any of the constants of this class or <b>null</b> if
     *         it does not match the "DATABASE" constants.
     */
    public static ResponseDataStore createInstance(String dataStoreType) {
        // The comparison is exact and case-sensitive. A null dataStoreType throws a
        // NullPointerException instead of returning null, and any string other than DATABASE
        // yields null, which callers must check before use.
        if (dataStoreType.equals(ResponseDataStore.DATABASE))
            return new ResponseDataStoreDbImpl();
        else
            return null;

    }

   

    /**
     * This method returns the contents of the given response.
     *
     * @param r
     *            An instance of a <b>Response</b> object.
     *
     * @return A <b>ByteArray</b> it holds the contents of the response.
     *
     * @exception net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     *
     * @see net.talvomex.rssp.entity.Response
     * @see net.talvomex.rssp.entity.ByteArray
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     */
    public abstract ByteArray getResponseContents(Response r) throws ResponseDataStoreException;

    /**
     * This method will return an ArrayList of all the responses that will be applicable to the sensor
     * with the given role object.
     *
     * @param r
     *  	  It is the role object of the sensor whose responses are returned.
     *
     * @return An <b>ArrayList</b> object having information about the responses
     *  	   of a particular sensor corresponding to a particular role object.
     *
     * @exception net.talvomex.rssp.security.AuthenticationException
     * @exception net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @exception net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     *
     * @see net.talvomex.rssp.security.AuthenticationException
     * @see net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     */
    public abstract ArrayList getResponsesForRole(Role r) throws ResponseDataStoreException,
            InvalidRepositoryItemException, AuthenticationException;

    
    /**
     * This method will return an ArrayList of all the responses that will be applicable to the sensor
     * with the given role object.
     *
     * @param r
     *  	  It is the role object of the sensor whose responses are returned.
     *
     * @param flag
     *  	  This parameter is of boolean type and controls how the responses
     *  	  for the role are selected.
     *
     * @exception net.talvomex.rssp.security.AuthenticationException
     * @exception net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @exception net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     * @exception net.talvomex.rssp.server.UpgradeSuccessWithErrorsException
     *
     * @see net.talvomex.rssp.security.AuthenticationException
     * @see net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     * @see net.talvomex.rssp.server.UpgradeSuccessWithErrorsException
     */
    public abstract ArrayList getResponsesForRole(Role r, boolean flag) throws ResponseDataStoreException,
            InvalidRepositoryItemException, UpgradeSuccessWithErrorsException, AuthenticationException;


    /**
     * This method will return an ArrayList of all the responses that are present in the data store.
     *
     *
     * @return An <b>ArrayList</b> object having information about all the responses in the data store.
     *
     * @exception net.talvomex.rssp.security.AuthenticationException
     * @exception net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @exception net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     *
     * @see net.talvomex.rssp.security.AuthenticationException
     * @see net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     */
    public abstract ArrayList getAllResponses() throws ResponseDataStoreException,
            InvalidRepositoryItemException, AuthenticationException;


     /**
     * This method makes the responses corresponding to a particular role active or inactive.
     *
     * @param r
     *  	  It is the role object of the sensor whose responses are updated.
     * @param active
     *  	  If the value is true then the responses are made active else they will be made inactive
     * @return Returns a boolean value after carrying out the specified operation.
     *
     * @exception net.talvomex.rssp.security.AuthenticationException
     * @exception net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @exception net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     *
     * @see net.talvomex.rssp.security.AuthenticationException
     * @see net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     */
    public abstract boolean updateResponsesForRole(Role r , boolean active) throws ResponseDataStoreException,
            InvalidRepositoryItemException, AuthenticationException;


    /**
     * This method will create a response with the given contents in the data store.
     *
     * @param r
     *            This is the Response object which contains the required
     *            attributes about the response(eg; role object ).
     *
     * @param contents
     *            This is the content of the response in the form of a
     *            byte-array.
     *
     * @return Response This is an instance of the newly created response.
     *
     * @exception ResponseDataStoreException
     *                Denotes an error occuring in the response data store
     * @exception InvalidRepositoryItemException
     *                Denotes an error occuring due to an invalid response or
     *                response contents
     * @exception AuthenticationException
     *                Denotes an error occuring to an authentication failure
     * @exception DuplicateRepositoryItemException
     *                Denotes a duplicate entry exception
     *
     * @see net.talvomex.rssp.entity.Response
     * @see net.talvomex.rssp.security.AuthenticationException
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     *
     * @see net.talvomex.rssp.entity.exceptions.DuplicateRepositoryItemException
     */
    public abstract Response createResponse(Response r, ByteArray contents) throws ResponseDataStoreException,
            InvalidRepositoryItemException, AuthenticationException, DuplicateRepositoryItemException;

    /**
     * <p>
     * This method will update a partial response
     * </p>
     *
     * @param r
     *            the changed response object
     *
     * @return updated response object
     *
     * @exception ResponseDataStoreException
     *                Denotes an error occuring in the response data store
     * @exception InvalidRepositoryItemException
     *                Denotes an error occuring due to an invalid response or
     *                response contents
     * @exception AuthenticationException
     *                Denotes an error occuring to an authentication failure
     *
     * @see AuthenticationException
     * @see ResponseDataStoreException
     * @see Response
     */
    public abstract Response updateResponse(Response r) throws ResponseDataStoreException,
            InvalidRepositoryItemException, AuthenticationException;

    /**
     * This method will update an entire response together with its contents.
     *
     * @param r
     *            This is the Response object which contains the required
     *            attributes about the response(eg; role object ).
     *
     * @param contents
     *            This is the content of the response in the form of a
     *            byte-array.
     *
     * @return Response This is an instance of the updated response.
     *
     * @exception ResponseDataStoreException
     *                Denotes an error occuring in the response data store
     * @exception InvalidRepositoryItemException
     *                Denotes an error occuring due to an invalid response or
     *                response contents
     * @exception AuthenticationException
     *                Denotes an error occuring to an authentication failure
     *
     * @see net.talvomex.rssp.entity.Response
     * @see net.talvomex.rssp.security.AuthenticationException
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     */
    public abstract Response updateResponse(Response r, ByteArray contents) throws ResponseDataStoreException,
            InvalidRepositoryItemException, AuthenticationException;

    /**
     * This method will delete the given response from the data store.
     *
     * @param r
     *            Response object which needs to be deleted.
     *
     * @exception ResponseDataStoreException
     *                Denotes an error occuring in the response data store
     * @exception AuthenticationException
     *                Denotes an error occuring to an authentication failure
     *
     * @see net.talvomex.rssp.entity.Response
     * @see net.talvomex.rssp.security.AuthenticationException
     */
    public abstract void deleteResponse(Response r) throws ResponseDataStoreException,
            AuthenticationException;

    /**
     * This method will retrieve a Response object from a response with the
     * passed in ID.
     *
     * @param responseID
     *            The unique identifer for the object.
     *
     * @return A unique response <b>Response</b> object.
     *
     * @exception ResponseDataStoreException
     *                Denotes an error occuring in the response data store
     * @exception InvalidRepositoryItemException
     *                Denotes an error occuring due to an invalid response or
     *                response contents
     * @exception AuthenticationException
     *                Denotes an error occuring to an authentication failure
     *
     * @see net.talvomex.rssp.entity.Response
     * @see net.talvomex.rssp.security.AuthenticationException
     * @see net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     */
    public abstract Response getResponseFromId(int responseID) throws ResponseDataStoreException,
            InvalidRepositoryItemException, AuthenticationException;

    /**
     * This method will take a response object and retrieve the response
     * in the data store that matches it.
     *
     * @param rsp
     *            This is the response object that needs to be matched.
     *
     * @return The matching <b>Response</b> object.
     *
     * @exception ResponseDataStoreException
     *                Denotes an error occuring in the response data store
     *
     * @see net.talvomex.rssp.entity.Response
     * @see net.talvomex.rssp.entity.exceptions.ResponseDataStoreException
     *
     */
    public abstract Response getMatchingResponse(Response rsp) throws ResponseDataStoreException;
}
