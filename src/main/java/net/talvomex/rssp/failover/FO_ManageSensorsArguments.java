/*
 * Wraps the manage-sensors job arguments as a JDOM document whose root is a Job element in the NS
 * namespace, with the DSN name held in the Name attribute of a DSNName child. The constructor
 * starts from an empty Job root and then tries to parse the given string; parse failures,
 * including a null string, are ignored and leave the empty root in place. Getters fall back to an
 * empty DSN name or null content instead of throwing.
 */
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

public class FO_ManageSensorsArguments {
    protected final static String JOB = "Job";
    protected final static String NS =
        "http://www.talvomex.net/rssp/entity/FailoverManageSensors";
    protected final static String DSNNAME = "DSNName";
    protected final static String DN = "Name";

    Namespace namespace =  null;
    Document document = null;


    public FO_ManageSensorsArguments(String strArg)  {
        namespace = Namespace.getNamespace(NS);
        Element elementRoot = new Element(JOB, namespace);
        document = new Document(elementRoot);
        setDocumentContent(strArg);
    }


    public String getDocumentContent() {
        String strArg = null;
        try {
            // Pretty-printed; returns null only if writing fails.
            XMLOutputter outp = new XMLOutputter(Format.getPrettyFormat());
            StringWriter strWriter = new StringWriter();
            BufferedWriter writer = new BufferedWriter(strWriter);

            outp.output(document, writer);
            writer.close();

            StringBuffer buff = strWriter.getBuffer();
            strArg = buff.toString();

        }catch(IOException e){
        }
        return strArg;
    }

    public void setDocumentContent(String strArg) {
        try {
            // A null argument throws NullPointerException on getBytes, which is caught below like
            // a parse error.
            document = XmlUtil.parse(new ByteArrayInputStream(strArg.getBytes()));
        } catch (JDOMException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }
    }

    public String getDSNName() {
        String dsnName = "";
        try {
            // The child must be in the NS namespace. For example, a DSNName child with Name="ecdb"
            // yields ecdb, while a missing child or attribute raises NullPointerException and
            // leaves the empty string.
            Element element = document.getRootElement().getChild(DSNNAME, namespace);
            dsnName = element.getAttribute(DN).getValue();
        } catch (NullPointerException e) {
        }
        return dsnName;
    }

    public void setDSNName(String dsnName) {
        // Removing first keeps at most one DSNName child.
        document.getRootElement().removeChildren(DSNNAME, namespace);
        Element element = new Element(DSNNAME, namespace);
        element.setAttribute(DN, dsnName);
        document.getRootElement().addContent(element);
    }

    public String toString() {
        return "DSN Name: " + getDSNName();
    }
}
