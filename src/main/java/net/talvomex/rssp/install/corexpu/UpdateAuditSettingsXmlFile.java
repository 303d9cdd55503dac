/*
 * Reads an audit settings XML file, adds value="true" flag elements under several sections of its
 * audit element, and writes the result pretty-printed to a second file. fixConfigXml parses, calls
 * makeTheChange, then writes; since the change runs before the writer is opened, a failure there
 * leaves the destination untouched, and main only prints the error.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/*
 * This utility will add the set of parameters to the audit settings xml file.*/
public class UpdateAuditSettingsXmlFile{
    public static void main(String[] args) {
    	if( args == null || args.length < 2){
    		System.out.println( "UpdateAuditSettingsXmlFile needs 2 arguments, source filename and destination filename");
    		System.exit( 1);
    	}

    	try{
    		UpdateAuditSettingsXmlFile.fixConfigXml( args[0], args[1]);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

   private static void fixConfigXml(String strSource, String strDestination) throws Exception{
       Document document = XmlUtil.parse( new FileInputStream( strSource));

       document = UpdateAuditSettingsXmlFile.makeTheChange( document);
       XMLOutputter outputter = new XMLOutputter( Format.getPrettyFormat());
       // FileWriter writes with the platform default charset.
       BufferedWriter bufferedWriter = new BufferedWriter( new FileWriter( strDestination));
       outputter.output( document, bufferedWriter);
       bufferedWriter.close();
       document = null;
   }

   /**
    * Requires the root to have an audit child holding general, policy, analysis, report and health
    * children; getChild returns null for a missing one and the next call throws. Elements are
    * appended without checking for existing ones, so a second run adds duplicates everywhere
    * except report.
    */
   private static Document makeTheChange(Document document) {
       Element root = document.getRootElement();
       Element node = null;

       // add the deleteuser complete node
       node = new Element("deleteUser");
       node.setAttribute("value", "true");
       root.getChild("audit").getChild("general").addContent( node);

       // add the deniedPermissions node
       node = new Element("deniedPermissions");
       node.setAttribute("value", "true");
       root.getChild("audit").getChild("general").addContent( node);

       // add the permission node
       node = new Element("permission");
       node.setAttribute("value", "true");
       root.getChild("audit").getChild("policy").addContent( node);

       // add the scannerknown account node
       node = new Element("scannerKnownAccount");
       node.setAttribute("value", "true");
       root.getChild("audit").getChild("policy").addContent( node);

       // add the analysis view node
       for (String tag : new String[]{ "report", "schedule", "saveview" }) {
           node = new Element(tag);
           node.setAttribute("value", "true");
           root.getChild("audit").getChild("analysis").addContent( node);
       }

       String[] values = new String[]{ "add", "run", "schedule", "view", "delete", "import", "deleteschedule", "deletetemplate", "permission"};
       // Clearing report first makes it hold exactly the nine elements below, in this order,
       // whatever it held before.
       root.getChild("audit").getChild("report").removeContent();
       for (String tag : values) {
           node = new Element(tag);
           node.setAttribute("value", "true");
           root.getChild("audit").getChild("report").addContent( node);
       }

       // Health flags are appended after any existing health children.
       String[] values2 = new String[]{"ignoreHealthCheck", "enableHealthCheck"};
       for (String tag : values2) {
           node = new Element(tag);
           node.setAttribute("value", "true");
           root.getChild("audit").getChild("health").addContent( node);
       }

       return document;
   }
}
