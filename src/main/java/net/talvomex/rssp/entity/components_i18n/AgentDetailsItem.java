package net.talvomex.rssp.entity.components_i18n;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import net.talvomex.rssp.console.TabContext;

import org.apache.log4j.Logger;

//Provide the base class that all objects in the agent details XML stream will derive from. This class
//is simple on purpose. Basically it provides the xmlSerialize and xmlDeserialize functionality. It is important
//to note that the APIs for serialization do not serialize to a file.
public abstract class AgentDetailsItem implements Serializable {
 
	private static Logger logger = Logger.getLogger(AgentDetailsItem.class);
	
	/**
	* Returns an AgentDetailsItem *implementation* (e.g., AgentDetailsItemSimpleValue or
	* AgentDetailsItemPropertyValue) built from the specified xmlContent.
	* 
	* <p>If a blank or null xmlContent string is passed in then return a simple agent detail
	* item with an empty string value.
	* 
	* <p>In terms of error handling this method will return a fully initialized AgentDetailsItem
	* object in all cases. If there is an error, such as an Exception, the bad XML content
	* will be returned in the content of a simple value object.
	*/
	public static AgentDetailsItem xmlDeserialize(String xmlContent) {
		// Null or empty input yields an empty simple item instead of null.
		if( xmlContent == null || xmlContent.isEmpty()) {
			return AgentDetailsInfo.buildBlankItem();
		} 
		else {
			try {
				// The context is built from the registered subclass list on every call. An
				// unregistered subclass makes unmarshalling fail, and the call falls into the
				// fallback.
				JAXBContext jc = JAXBContext.newInstance(AgentDetailsItem.listAllAgentDetailClasses());
				InputStream xmlStream=new ByteArrayInputStream(xmlContent.getBytes());

				//Note: JAXB Unmarshaller is NOT thread safe, cannot be used in multi-thread
				Unmarshaller unmarshaller = jc.createUnmarshaller();

				// Parsing goes through a StAX reader with DTDs and external entities disabled, so
				// entity expansion is not processed. The byte decoding uses the platform default
				// charset.
				AgentDetailsItem readback = (AgentDetailsItem)unmarshaller.unmarshal(createSafeReader(xmlStream));

				return readback;
			} 
			catch (Exception e) {
				logger.warn("Failed to deserialize XML: " + xmlContent + ", reason: " + e.getMessage());
				// On any failure the raw XML text becomes the displayed value, and the call never
				// throws.
				return AgentDetailsInfo.buildSimpleItem(xmlContent);
			}
		}
	}

	// reader that refuses DTDs and external entities
	private static XMLStreamReader createSafeReader(InputStream xmlStream) throws XMLStreamException {
		XMLInputFactory xif = XMLInputFactory.newInstance();
		// Disabling DTD support blocks entity declarations. The second property additionally
		// blocks resolution of external entities.
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return xif.createXMLStreamReader(xmlStream);
	}
  
	/**
	* Serializes the given item to an XML fragment, or returns an empty string
	* if the item is null or cannot be serialized.
	*/
	public static synchronized String xmlSerialize(AgentDetailsItem object) {
		if( object == null ) {
			return "";
		}
	    
		//convert object to XML string
	    try {
	        return marshall(object);
        } 
	    catch (Throwable e) {
	        // Throwable is caught, so even Errors during marshalling end in an empty string rather
	        // than propagating.
	        logger.warn("Failed to serialize object AGAIN " + object.getClass() + " into XML:", e);
	        return "";
        }
	}
	
	private static String marshall(AgentDetailsItem object) throws JAXBException, XMLStreamException {
		// The context is built only for the runtime class, so the output root element is that
		// subclass's own element.
		JAXBContext jc = JAXBContext.newInstance(object.getClass());
		Marshaller marshaller = jc.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
		// Fragment mode omits the XML declaration, which keeps the output embeddable in a larger
		// document.
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		marshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "http://schema.example/");
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter writer = new StringWriter(1024);

		XMLOutputFactory xof = XMLOutputFactory.newInstance();
		XMLStreamWriter xtw = xof.createXMLStreamWriter(writer);

		// marshal to string
		marshaller.marshal(object, xtw);
		// The writer is closed to flush buffered output before the text is read.
		xtw.close();
		return new String(writer.toString());
	}

	/**
	* Deserialize an AgentDetailsItem from its XML form. If the content
	* cannot be deserialized, it is wrapped as it is in a message builder item.
	 */
	public static AgentDetailsItem xmlDeserializeECStateDescription(String xmlContent) 
	{
		if( xmlContent == null || xmlContent.isEmpty() ) 
		{
			return AgentDetailsInfo.buildBlankItem();
		} 
		else 
		{
			try 
			{
				JAXBContext jc = JAXBContext.newInstance(AgentDetailsItem.listAllAgentDetailClasses());
				InputStream xmlStream=new ByteArrayInputStream(xmlContent.getBytes());

				//Note: JAXB Unmarshaller is NOT thread safe, cannot be used in multi-thread
				Unmarshaller unmarshaller = jc.createUnmarshaller();

				AgentDetailsItem readback = (AgentDetailsItem)unmarshaller.unmarshal(createSafeReader(xmlStream));
				return readback;
			} 
			catch (Exception e) 
			{
				logger.info("xml deserialization failed, use the value as it is. ", e);
				// Unlike xmlDeserialize, a failure here wraps the content in a message-builder
				// item instead of a simple item.
				return AgentDetailsInfo.buildMsgBuilderItem(xmlContent);
			}
		}
	}
  
	 /**
	   * This implementation returns whatever getValue() returns after it's process with I18n.
	   * 
	   * @return Localized value.
	   */
	  public abstract String getLocalizedValue();
	  
	  /**
	   * This implementation returns whatever getValue() returns after it's process with I18n and using the TabContext for option substitution.
	   * 
	   * @return Localized value taking into account the option flag setting if applicable.
	   */
	  public abstract String getLocalizedValue(TabContext context);
  
	  /**
	   * This implementation may just return an empty string but implementations may do something more sophisticated.
	   * 
	   * @return A valid and non-null non-localized value to be displayed to the user.
	   */
	  public abstract String getValue();
	  
	  /**
	   * This implementation may just return an empty string but implementations may do something more sophisticated.
	   * 
	   * @return A valid formatted value to be displayed to the user .
	   */
	  public abstract String getFormattedValue();
  
	  //A new class need to be add to this list if it is a sub class of AgentDetailsItem typed property for AgentDetailsItem
	  public static Class[] listAllAgentDetailClasses(){
		  // This list must name every concrete subclass that can appear in stored XML. Otherwise
		  // deserialization falls back to plain text.
		  List<Class> classes=new ArrayList<Class>();
		  
		  classes.add(AgentDetailsItemControlChannelProperty.class);
		  classes.add(AgentDetailsItemCompositeProperty.class);
		  classes.add(AgentDetailsItemDateValue.class);
		  classes.add(AgentDetailsItemMsgBuilder.class);
		  classes.add(AgentDetailsItemSimpleValue.class);
		  
		  classes.add(AgentDetailsItemOptionFlagProperty.class);
		  classes.add(AgentDetailsItemPropertyValue.class);
		  classes.add(MasterConsoleIdentifier.class);
		  classes.add(XpuStatus.class);

		  return classes.toArray(new Class[classes.size()]);
	  }
  
	  /**
	   * 
	   * @return XML typed serial string associated with the overriding class
	   */
	  public String serialize() {
		  // The serialized form is the same XML produced by toString.
		  return toString();
	  }
	  
	    @Override
	    public String toString() {
	    	try {
			// If marshalling fails, this falls back to Object.toString, so toString never throws
			// but may return non-XML text.
			return marshall(this);
			} 
	    	catch (Exception e) {
				return super.toString();
			}
	    }
}
