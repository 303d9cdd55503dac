/*
 * Rewrites an XML config file into a second file: in the root's rmi-naming module the keystore
 * gbean is removed, and in the tomcat module the HTTPS connector gbean is renamed and trimmed.
 * fixConfigXml parses, has makeTheChange edit the tree, and writes it pretty-printed.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class UpdateConfigXmlFile {

    public static void main(String[] args) {
    	if( args == null || args.length < 2){
    		System.out.println( "UpdateConfigXmlFile needs 2 arguments, source filename and destination filename");
    		System.exit( 1);
    	}

    	try{
            UpdateConfigXmlFile.fixConfigXml( args[0], args[1]);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private static void fixConfigXml(String strSource, String strDestination) throws Exception{
        Document document = XmlUtil.parse( new FileInputStream( strSource));

        document = UpdateConfigXmlFile.makeTheChange( document);
        XMLOutputter outputter = new XMLOutputter( Format.getPrettyFormat());
        // FileWriter uses the platform default charset; the destination is opened only after the
        // tree is edited.
        BufferedWriter bufferedWriter = new BufferedWriter( new FileWriter( strDestination));
        outputter.output( document, bufferedWriter);
        bufferedWriter.close();
        document = null;
    }

    /**
     * Removes the keystore gbean from rmi-naming and strips the tomcat HTTPS connector
     * down to its host and port attributes.
     */
    private static Document makeTheChange(Document document) {
        Element root = document.getRootElement();
        List<Element> list = root.getChildren();
        for (Element element : list) {
        	// Module names are matched ignoring case; other root children pass through unchanged.
        	if( "geronimo/rmi-naming/1.1.1/car".equalsIgnoreCase( element.getAttributeValue( "name"))){
        		List<Element> gbeanList = element.getChildren();
        		Element toBeDeleted = null;
        		// Only the first matching gbean is taken; it is removed after the loop, because
        		// removing from the live child list while iterating it throws
        		// ConcurrentModificationException.
        		for(Element bean : gbeanList){
        			if( "org.apache.geronimo.security.keystore.FileKeystoreInstance".equalsIgnoreCase( bean.getAttributeValue( "gbeanInfo"))){
        				toBeDeleted = bean;
        				break;
        			}
        		}

        		if( toBeDeleted != null){
        			element.removeContent( toBeDeleted);
        		}
        	}else if( "geronimo/tomcat/1.1.1/car".equalsIgnoreCase( element.getAttributeValue( "name"))){
        		List<Element> gbeanList = element.getChildren();
        		Element toBeChanged = null;
        		for(Element bean : gbeanList){
        			if( "org.apache.geronimo.tomcat.HttpsConnectorGBean".equalsIgnoreCase( bean.getAttributeValue( "gbeanInfo"))){
        				toBeChanged = bean;
        				break;
        			}
        		}

        		if( toBeChanged != null){
        			// Dropping gbeanInfo and setting name to TomcatWebSSLConnector replaces
        			// whatever name the gbean had.
        			toBeChanged.removeAttribute( "gbeanInfo");
        			toBeChanged.setAttribute( "name", "TomcatWebSSLConnector");
        			List<Element> children = new ArrayList<Element>();
        			// Children are copied first so removeContent below does not alter the list
        			// being iterated.
        			children.addAll( toBeChanged.getChildren());
        			for(Element child: children){
        				// The child name test is case-sensitive: a child named "Port" is removed,
        				// while "host" and "port" stay.
        				if( "host".equals( child.getAttributeValue( "name")) || "port".equals( child.getAttributeValue( "name"))){
        					continue;
        				}

        				toBeChanged.removeContent( child);
        			}
        		}
        	}
        }
        return document;
    }
}
