/*
 * Gives a license response typed access to the license-data children of the root in the common
 * namespace.
 */
package net.talvomex.rssp.cml;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class GetAllLicensesResponse extends BasicResponse
{
    public GetAllLicensesResponse() {}

    public GetAllLicensesResponse(Document responseDoc)
    {
        super(responseDoc);
    }

    public GetAllLicensesResponse(String responseStr) throws IOException
    {
        super(responseStr);
    }

    public GetAllLicensesResponse(InputStream stream) throws IOException
    {
        super(stream);
    }

    public String getLicenseData()
    {
        Element rootElem = asDocument().getRootElement();

        // Returns the text of the first such child only, or null when there is none.
        return rootElem.getChildText("license-data", CmlConstants.COMMON_NAMESPACE);
    }

    public void addLicenseData(String data)
    {
        Element rootElem = asDocument().getRootElement();
        // Appends without replacing, so a second call adds another license-data element that
        // getLicenseData does not return.
        rootElem.addContent(new Element("license-data", CmlConstants.COMMON_NAMESPACE).setText(data));
    }

}
