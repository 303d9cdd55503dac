/*
 * Edits an XML properties file in place using a guid passed on the command line: a testUrl param
 * is added to the update_services entry when absent, and every guid child of update_server takes
 * the new value. fixConfigXml parses the whole file before reopening it for writing.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.List;

import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class UpdateCoreLocalPropertiesXmlFile {

    public static void main(String[] args) {
    	if( args == null || args.length < 2){
    		System.out.println( "Need 2 arguments, filename guid");
    		System.exit( 1);
    	}

    	try{
            UpdateCoreLocalPropertiesXmlFile.fixConfigXml( args[0], args[1]);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Updates the file in place.
     */
    private static void fixConfigXml(String strSource, String strGuid) throws Exception{
        Document document = XmlUtil.parse( new FileInputStream( strSource));

        document = UpdateCoreLocalPropertiesXmlFile.makeTheChange( document, strGuid);
        Format format = Format.getPrettyFormat();
        format.setOmitEncoding( true);
        // The written file has no XML declaration or encoding line, only the pretty-printed root.
        format.setOmitDeclaration( true);
        XMLOutputter outputter = new XMLOutputter( format);
        // Writing back to strSource truncates the file; the tree is already in memory by this
        // point.
        BufferedWriter bufferedWriter = new BufferedWriter( new FileWriter( strSource));
        outputter.output( document, bufferedWriter);
        bufferedWriter.close();
        document = null;
    }

    /**
     * Adds a testUrl param to update_services if missing and sets the guid of update_server.
     */
    private static Document makeTheChange(Document document, String strGuid) {
        Element root = document.getRootElement();
        List<Element> list = root.getChildren();
        for (Element element : list) {
        	String strName = element.getAttributeValue("name");

        	// Reset for every root child, so each update_services entry is checked on its own.
        	boolean bTestUrlExists = false;
        	// Entry names are matched case-sensitively, while the testUrl and guid params are
        	// matched ignoring case.
        	if( "update_services".equals( strName)){
        		List<Element> entryList = element.getChildren();
        		for(Element entryElement : entryList){
        			if( "testUrl".equalsIgnoreCase( entryElement.getAttributeValue( "name"))){
        				bTestUrlExists = true;
        				break;
        			}
        		}

        		if( !bTestUrlExists){
                    // The new param gets the PolicyCommon namespace URI with no prefix, and
                    // ordinal "6" whatever ordinals already exist.
                    Element testUrlParam = new Element( "param", Namespace.getNamespace( "http://www.talvomex.net/cml/Core/PolicyCommon"));
                	testUrlParam.setAttribute( "name", "testUrl");
                	testUrlParam.setAttribute("value", "/iss/update_services/test");
                	testUrlParam.setAttribute( "ordinal", "6");

                	element.addContent( testUrlParam);
        		}

        	}else if( "update_server".equals(strName)){
            	// An empty guid leaves update_server untouched; otherwise each matching child is
            	// set, not just the first.
            	if( !StringUtil.isNullOrEmpty( strGuid)){
                    List<Element> entryList = element.getChildren();
                    for(Element entryElement : entryList){
                        if( "guid".equalsIgnoreCase( entryElement.getAttributeValue( "name"))){
                        	entryElement.setAttribute( "value", strGuid);
                        }
                    }
            	}
        	}
        }
        return document;
    }
}
