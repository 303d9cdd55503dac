/*
 * Holds the three options of an Active Directory group import and converts them to and from a
 * small namespaced XML document. getDocumentContent writes a Job root with ForcePolicy,
 * GrowEntireForest and StartingDomain children, each holding its value in a Value attribute.
 * setDocumentContent reads the same three children back, so the element names and namespace
 * constants must stay identical on both sides.
 */
package net.talvomex.rssp.entity;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ADGroupCommandArguments implements Serializable {
   
   public static final String JOB = "Job";
   public static final String NS = "http://www.talvomex.net/rssp/entity/GenericCommand";
   public static final Namespace NAMESPACE = Namespace.getNamespace(NS);
   public static final String FORCE_POLICY = "ForcePolicy";
   public static final String GROW_ENTIRE_FOREST = "GrowEntireForest";
   public static final String VALUE = "Value";
   public static final String STARTING_DOMAIN = "StartingDomain";

   /**
    * Defaults used by the no-argument constructor: an empty domain and both flags false.
    */
   private String startingDomain = "";
   private Boolean growForest = Boolean.FALSE;
   private Boolean forcePolicy = Boolean.FALSE;
   
   public ADGroupCommandArguments() {}
   
   public ADGroupCommandArguments(String strArguments) throws IOException, JDOMException{
      this();
      setDocumentContent(strArguments);
    }
  
   public String getDocumentContent() {
      String strArguments = null;
      try {
      	Element elementForcePolicy = null;
      	Element elementGrowForest = null;
      	Element elementStartingDomain = null;
      	
         // The root and all children share one namespace, so the output declares it once on the
         // root as the default namespace.
         Element elementRoot = new Element(JOB,NAMESPACE);
         Document document = new Document(elementRoot);

         elementForcePolicy = new Element(FORCE_POLICY,NAMESPACE); 
      	
         // Booleans are written as the text true or false, the form setDocumentContent reads back.
         elementForcePolicy.setAttribute(VALUE,forcePolicy.toString());
         
         elementGrowForest = new Element(GROW_ENTIRE_FOREST,NAMESPACE);
         elementGrowForest.setAttribute(VALUE,growForest.toString());
            
         elementStartingDomain = new Element(STARTING_DOMAIN,NAMESPACE);
         elementStartingDomain.setAttribute(VALUE,startingDomain);   

         elementRoot.addContent(elementForcePolicy);      
         elementRoot.addContent(elementGrowForest);
         elementRoot.addContent(elementStartingDomain);
            
         // Generate the formatted XML output
         XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
              
         StringWriter  writer = new StringWriter();
         BufferedWriter bufferedWriter = new BufferedWriter(writer);
         // With default values the pretty-printed result is an XML declaration followed by a Job
         // element containing ForcePolicy Value="false", GrowEntireForest Value="false" and
         // StartingDomain Value="".
         outputter.output(document, bufferedWriter);
         // Closing flushes the buffered writer into the StringWriter; reading the buffer before
         // this could miss buffered text.
         bufferedWriter.close();
         strArguments = writer.getBuffer().toString();

      } catch (IOException e){ 
      } 
      // Stays null when output threw IOException, since that exception is swallowed.
      return strArguments;
   }

   public void setDocumentContent(String strArguments) throws IOException, JDOMException {

      Document document = new Document();
      document = XmlUtil.parse(new ByteArrayInputStream(strArguments.getBytes()));

      //get the forcePolicy value
      Element elementForcePolicy = document.getRootElement().getChild(FORCE_POLICY,NAMESPACE);
      // new Boolean gives true only for the text true in any letter case; a missing Value
      // attribute or any other text gives false. A missing child element makes getChild return
      // null, and this line then throws NullPointerException after any earlier fields were already
      // updated.
      forcePolicy = new Boolean(elementForcePolicy.getAttributeValue(VALUE));
      
      //grow entire forest
      Element elementGrowForest = document.getRootElement().getChild(GROW_ENTIRE_FOREST,NAMESPACE);
      growForest = new Boolean(elementGrowForest.getAttributeValue(VALUE));

      //get the starting domain
      Element elementStartingDomain = document.getRootElement().getChild(STARTING_DOMAIN,NAMESPACE);
      // Unlike the flags, a missing Value attribute here stores null rather than a default.
      startingDomain = elementStartingDomain.getAttributeValue(VALUE);
      
   }
   public Boolean getForcePolicy(){
      return forcePolicy;
   }
   /**
    * Maps the primitive to the shared Boolean constants, so a value set through this path is never
    * null.
    */
   public void setForcePolicy(boolean enabled) {
      this.forcePolicy = enabled ? Boolean.TRUE : Boolean.FALSE;
   }
   
   public Boolean getGrowEntireGorest(){
      return growForest;
   }
   public void setGrowEntireForest(boolean enabled) {
      this.growForest = enabled ? Boolean.TRUE : Boolean.FALSE;
   }
   
   public String getStartingDomain(){
      return startingDomain;
   }
   public void setStartingDomain(String domain) {
      this.startingDomain = domain;
   }
   
   
   
   
}
