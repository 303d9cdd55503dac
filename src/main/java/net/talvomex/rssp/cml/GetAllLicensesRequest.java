package net.talvomex.rssp.cml;

import java.util.Date;

/**
 * This class provides access to the get all licenses request document in a
 * streamlined manner.
 *  
 */
public class GetAllLicensesRequest extends BasicRequest
{
    private String lmIdentity= null;

    private Date contentDate= null;

    /**
     * Constructs from parameters. Does not check for validation of parameters,
     * per note inline.
     * @param requestId - This is a numeric which identifies this request.
     *            The same attribute is added to the response so the consumer
     *            can correlate responses to requests.
     * @param aLmIdentity - This is the identity of a single licensable module
     *            which is being requested.
     * @param aContentDate - This is the final contentDate which the requesting
     *            agent has. But, this class does not validate whether such
     *            is true nor does it enforce any rules surrounding contentDate
     *            or maintenanceDate. Any rule enforcement is the responsibility
     *            of the consumer/developer.
     */
    public GetAllLicensesRequest (
        String requestId,
        String aLmIdentity,
        Date aContentDate)
    {
        super("get-all-licenses-request", requestId, CmlConstants.COMMON_NS_URI, CmlConstants.VERSION);

        lmIdentity = aLmIdentity;
        contentDate = aContentDate;

        // The root element gets an identity attribute alongside request-id and schema-version.
        asDocument ( ).getRootElement ( ).setAttribute ("identity", lmIdentity);

        // Only the day is kept in yyyy-MM-dd form; the time of day in contentDate is lost.
        asDocument ( ).getRootElement ( ).setAttribute (
            "content-date",
            CmlConstants.asDateString (contentDate));
    }

    public String getLmIdentity ()
    {
        return lmIdentity;
    }

    public Date getContentDate ()
    {
        return contentDate;
    }

}
