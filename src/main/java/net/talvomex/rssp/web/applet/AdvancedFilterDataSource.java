/*
 * Fetches the list of values for one filter dimension from the server using Java serialization.
 * The applet's document base is cut back to its directory and advancedfiltervalues.do is appended
 * to it. The column name is written as a single serialized object, and one object is read back. A
 * SessionTimeoutException sent by the server is rethrown to the caller, and any other reply that
 * is not an ArrayList becomes a ClassCastException.
 */
package net.talvomex.rssp.web.applet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import net.talvomex.cpe.CpeApplet;
import net.talvomex.rssp.web.SessionTimeoutException;

public class AdvancedFilterDataSource
{
	public static ArrayList getValuesByDimension(String columnName, CpeApplet cpeApplet) throws IOException, ClassNotFoundException, SessionTimeoutException
	{
		String documentBase = cpeApplet.getDocumentBase().toString();
        documentBase = documentBase.substring(0, documentBase.lastIndexOf("/"));
        
        URL url = new URL(new StringBuilder().append(documentBase)
							                 .append("/")
							                 .append("advancedfiltervalues.do")
							                 .toString());

        URLConnection uc = null;
        
        ObjectOutputStream objOut = null;
        ObjectInputStream objIn = null;
        InputStream in = null;
        
        Object result;
        
        try
        {
	        uc = url.openConnection();
	        
	        uc.setDoOutput(true);
	        uc.setDoInput(true);
	        
	        // With caching off, every call goes to the server for current values.
	        uc.setUseCaches(false);
	        uc.setRequestProperty("Content-type",
	                              "application/x-www-form-urlencoded");
	        
	        objOut = new ObjectOutputStream(uc.getOutputStream());
	        objOut.writeObject(columnName);
	        objOut.flush();
	        // The request body must be written and closed before getInputStream, which sends it
	        // and waits for the reply.
	        objOut.close();
	        
	        in = uc.getInputStream();
	        objIn = new ObjectInputStream(in);
	        
	        result = objIn.readObject();
	        
	        // The server reports an expired session by sending the exception object itself as the
	        // reply.
	        if (result instanceof SessionTimeoutException)
	        {
	            throw (SessionTimeoutException)result;
	        }
	        
	        if (!(result instanceof ArrayList))
	        {
	            throw new ClassCastException("Server returned a mismatch object, expected Arraylist actuall was "
	                                         + result.getClass());
	        }
        }
        finally
        {
	        // Both streams are closed even when the read or a type check throws; the null checks
	        // cover a failure before they were opened.
	        if (objIn != null)
	        {
	        	objIn.close();
	        }
	        
	        if (in != null)
	        {
	        	in.close();
	        }
        }
        
        return (ArrayList)result;
	}
}
