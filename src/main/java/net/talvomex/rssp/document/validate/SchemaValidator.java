/*
 * Validates an XML document against one XML Schema using a single shared Xerces SAX parser. The
 * file and string overloads wrap their input in an InputSource and pass it to the InputSource
 * overload. That overload configures the parser once, then on each call sets the external schema
 * location, a resolver that serves the given schema, and a handler that rethrows errors. A
 * document counts as valid when parse returns, because the first error or fatal error ends parsing
 * as an exception. All parsing is serialized on the class lock because every call uses the same
 * parser.
 */
package net.talvomex.rssp.document.validate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;

/**
 * SchemaValidator is a class that performs xml schema validation on a file or a
 * string.  Validation errors are written to the log.
 *
 */
public class SchemaValidator {

   /**
    * validate() validates the <code>xml</code> file using the schema document
    * <code>xsd</code>.
    * @param xml
    * @param xsd
    * @param externalSchemaLocation
    * @return true if the document is valid, false if it could not be read
    */
   public static boolean validate(File xml, File xsd, String externalSchemaLocation) {
      // The schema file's bare name becomes the system id, so the resolver serves this schema for
      // any requested location ending in that name; a request for dir/a.xsd matches schema file
      // a.xsd. Every failure, including a validation error rethrown by the handler, is logged here
      // and becomes false.
      try {
         return validate(new InputSource(new FileInputStream(xml)), xsd.getName(),
               new InputSource(new FileInputStream(xsd)), externalSchemaLocation);
      } catch (FileNotFoundException e) {
        Logger.getLogger(SchemaValidator.class).error(e, e);
      } catch (SAXException e) {
        Logger.getLogger(SchemaValidator.class).error(e, e);
      } catch (IOException e) {
        Logger.getLogger(SchemaValidator.class).error(e, e);
      }
      
      return false;
   }


   /**
    * Validates XML held in a string, with the caller naming the system id the schema is matched
    * by. Only a missing schema file is caught and reported as false; validation errors and other
    * SAX or I/O failures propagate to the caller.
    */
   public static boolean validate(String xml, File xsd, String systemId, String externalSchemaLocation)
          throws IOException, SAXException  {
      try {
         // The string is turned into bytes with the platform default charset, so non-ASCII content
         // has to agree with the encoding the document declares or implies.
         return validate(new InputSource(
               new ByteArrayInputStream(xml.getBytes())), 
               systemId,
               new InputSource(new FileInputStream(xsd)),
               externalSchemaLocation);
      } catch (FileNotFoundException e) {
        Logger.getLogger(SchemaValidator.class).error(e, e);
      }
      
      return false;
   }

   /**
    * Returns true only when parse completes; validation problems never produce false here, because
    * the error handler throws and the exception leaves this method.
    */
   public static boolean validate(InputSource xmlSource, final String systemId, InputSource xsdSource,
         String externalSchemaLocation)
      throws SAXException, SAXNotRecognizedException, IOException {
     
      // The lock covers both lazy creation and the whole configure-and-parse sequence, since the
      // resolver, handler and schema location set below live on the one shared parser and another
      // thread would otherwise replace them mid-parse.
      synchronized (SchemaValidator.class) {
         if (parser == null) {
            parser = new SAXParser();
            // These features are set only when the parser is first built and stay on the shared
            // instance for all later calls.
            parser.setFeature(PK_VALIDATION, true); 
            parser.setFeature(PK_VALIDATION_SCHEMA, true);
            parser.setFeature(PK_VALIDATION_SCHEMA_FULL, true);
            // do not resolve external entities of the validated document
            parser.setFeature(PK_EXTERNAL_GENERAL_ENTITIES, false);
            parser.setFeature(PK_EXTERNAL_PARAMETER_ENTITIES, false);
         }
         
         // Set on every call before parsing; in Xerces this value lists namespace and location
         // pairs, and the system id the resolver receives derives from that location, which is why
         // the resolver compares by suffix.
         parser.setProperty(PK_VALIDATION_SCHEMA_LOCATION, externalSchemaLocation);
         
         parser.setEntityResolver(new SchemaEntityResolver(systemId, xsdSource));
         parser.setErrorHandler(new SchemaErrorHandler());
         parser.parse(xmlSource); 
      }

      return true;
   }


   /**
    * SchemaEntityResolver is a class that<br>
    * 1. could tell the SAX parser to use the provided schema.<br> 
    * 2. help feed schema document to the parser.
    *
    */
   public static class SchemaEntityResolver implements EntityResolver {
    
      private InputSource xsd = null; 
      private String systemId;
      
      public SchemaEntityResolver(String systemId, InputSource xsd) {
         this.systemId = systemId;
         this.xsd = xsd;
      }
    
    
      public InputSource resolveEntity (String publicId, String systemId) 
         throws SAXException, IOException {
         // Matching is by suffix because the parser may pass an expanded, absolute form of the
         // location. Returning null leaves any other entity to the parser's default resolution.
         if (xsd != null && systemId.endsWith(this.systemId)) {
        	return xsd;
         }
         
         return null;
      }
   }


   /**
    * Override default parser error handling
    */
   public static class SchemaErrorHandler implements ErrorHandler {
    
      /**
       * Warnings are dropped without logging.
       */
      public void warning(SAXParseException exception) throws SAXException {
      }
    
      /**
       * Rethrowing stops the parse at the first validation error, which is what makes validate
       * return normally only on a valid document.
       */
      public void error(SAXParseException exception) throws SAXException {
         Logger.getLogger(SchemaValidator.class).error(exception);
         throw exception;
      }

      public void fatalError(SAXParseException exception) throws SAXException {
         Logger.getLogger(SchemaValidator.class).error(exception);
         throw exception;
      }
   }

    

   /**
    * Created on the first validate call and reused afterwards; read and written only under the
    * class lock.
    */
   private static SAXParser parser = null;
    
   /**
    * Feature and property ids: the validation id and the two external-entity ids are standard SAX,
    * and the schema-related ones are Xerces specific.
    */
   private static final String PK_VALIDATION = 
           "http://xml.org/sax/features/validation";
   private static final String PK_VALIDATION_SCHEMA =
           "http://apache.org/xml/features/validation/schema";    
   private static final String PK_VALIDATION_SCHEMA_FULL = 
           "http://apache.org/xml/features/validation/schema-full-checking";
   private static final String PK_VALIDATION_SCHEMA_LOCATION =
           "http://apache.org/xml/properties/schema/external-schemaLocation";
   private static final String PK_EXTERNAL_GENERAL_ENTITIES =
           "http://xml.org/sax/features/external-general-entities";
   private static final String PK_EXTERNAL_PARAMETER_ENTITIES =
           "http://xml.org/sax/features/external-parameter-entities";
}
