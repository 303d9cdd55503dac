package net.talvomex.rssp.failover;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Wraps the job argument XML: a Job root in the FailoverReleaseSensors namespace with one DSNName
 * child holding a Name attribute.
 */
public class FO_ReleaseSensorsArguments
{

    protected static final String JOB = "Job";
    protected static final String NS = "http://www.talvomex.net/rssp/entity/FailoverReleaseSensors";
    protected static final String DSNNAME = "DSNName";
    protected static final String DN = "Name";
    /**
     * Element lookups match this namespace too, so argument XML without it yields no DSN name.
     */
    Namespace namespace = Namespace.getNamespace(NS);
    Document document;

    public FO_ReleaseSensorsArguments(String strArguments)
    {
        Element elementRoot = new Element(JOB, namespace);
        document = new Document(elementRoot);
        setDocumentContent(strArguments);
    }

    /**
     * Returns the content of these arguments in string-formatted XML.
     * 
     * @return String the string-formatted content of these arguments.
     */
    public String getDocumentContent()
    {
        // Stays null if writing fails, because the IOException is swallowed.
        String strArguments = null;
        try
        {
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            StringWriter writer = new StringWriter();
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            outputter.output(document, bufferedWriter);
            bufferedWriter.close();
            strArguments = writer.getBuffer().toString();
        }
        catch (IOException ioe)
        {
        }
        return strArguments;
    }
    /**
     * Resets the <code>Document</code> object with the value of the String
     * parameter.
     * 
     * @param strArguments
     *            the string-formatted XML that should replace the current contents
     *            of the <code>Document</code> object.
     */
    public void setDocumentContent(String strArguments)
    {
        try
        {
            // Uses the platform default charset for the bytes. Malformed XML keeps the previous
            // document, the empty Job root built in the constructor.
            document = XmlUtil.parse(new ByteArrayInputStream(strArguments.getBytes()));
        }
        catch (JDOMException e)
        {
        }
        catch (IOException e)
        {
        }
        catch (NullPointerException e)
        {
            // No arguments given, keep the current document.
        }
    }

    public String getDSNName()
    {
        String dsnName = "";
        try
        {
            // A missing DSNName element or Name attribute throws NullPointerException here, which
            // the catch turns into "".
            Element element = document.getRootElement().getChild(DSNNAME, namespace);
            dsnName = element.getAttribute(DN).getValue();
        }
        catch (NullPointerException npe)  
        {
            // do nothing, field may not have been set yet and that is ok
        }
        return dsnName;
    }
   
    public void setDSNName(String dsnName)
    {
        // Removes any existing DSNName elements first, so the document holds at most one.
        document.getRootElement().removeChildren(DSNNAME, namespace);
        Element element = new Element(DSNNAME, namespace);
        element.setAttribute(DN, dsnName);
        document.getRootElement().addContent(element);
    }
    public String toString() 
    {
        return "DSN Name: " + getDSNName();
    }    
}
