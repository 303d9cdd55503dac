/*
 * Writes the chosen rows of the asset table to a UTF-8, pretty-printed XML file. Each row becomes
 * an asset element under a policy root, with a nic child and one function child for each asset
 * function. Ids come from the Host entity behind the row, while the other fields are read as text
 * from fixed table model columns. A null value leaves its attribute out.
 */
package net.talvomex.rssp.console.asset;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.export.XMLExporter;
import net.talvomex.gui.table.filter.FilterGridTable;
import net.talvomex.gui.table.filter.FilterTableModel;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.Host;
import net.talvomex.util.IpConversion;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Export a specific tab's data to an XML format.
 */
public class AssetXMLExporter extends XMLExporter
{
      private AssetContentController controller;
      
      /**
       * Written as the root element's schema-version attribute.
       */
      private static final String SV_ASSET   = "1.0.0";
   
      /**
       * Creates an exporter for the given table and asset controller.
       */
      public AssetXMLExporter( EnhancedTable table, AssetContentController controller ) 
      {
          super( table );    
          this.controller = controller;
      }

      /** 
       * Export the table to an XML document.
       */
      protected void export( File file, int[] rows, int[] columns )
          throws DataExportingException, IOException
      {
          // The whole document is built in memory before the file is opened.
          Document doc = createDocument( rows );
    
          XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
          Writer writer = new BufferedWriter( 
                                 new OutputStreamWriter( 
                                 new FileOutputStream( file ), "UTF-8" ) );
      
          outputter.output( doc, writer );
    
          // Closing flushes the buffered writer; without it the file can be left short.
          writer.close();
      }
      /**
       * Create a JDOM Document of the data specified by the
       * relevant rows.
       * @param rowIndexes the relevant rows to create data from.
       */
      public Document createDocument( int[] rowIndexes )
      {
         // Namespaces
         Namespace namespace = Namespace.getNamespace("http://schemas.example/cml/SiteProtector/Asset");
         
         // Nodes
         Element rootElement = new Element("policy", namespace);
         rootElement.setAttribute("schema-version", SV_ASSET);
         
         Document doc = new Document( rootElement );
         
         // The controller's table wraps an entity model inside a filter model, and these casts
         // reach the entity model so that rows can be mapped to Host objects.
         FilterGridTable filterTable = (FilterGridTable)controller.getFilterGridTable();
         FilterTableModel filterTableModel = filterTable.getFilterTableModel();
         EntityTableModel entityTableModel = (EntityTableModel)filterTableModel.getDelegateModel();

         try 
         {
        	for ( int row: rowIndexes ) 
            {
               // Row indexes arrive in view order; translateVisualRow maps each one to the model
               // row whose Host supplies the asset and nic ids.
               int modelRow = controller.getFilterTable().translateVisualRow(row);
               Host asset  = (Host)entityTableModel.getEntity(modelRow);
               // A null id or nicId stays null, so setAttribute omits the attribute rather than
               // writing any text.
               String assetId = asset.getId()==null?null:asset.getId().toString();
               String nicId = asset.getNicId()==null?null:asset.getNicId().toString();
               
               // asset node
      	       Element assetElement = new Element("asset",namespace);
               doc.getRootElement().addContent(assetElement);
               setAttribute(assetElement, "id", assetId);
               // The number selects the table model column whose value becomes this attribute, and
               // getValue turns it into text.
               setAttribute(assetElement, "inventoryTag", getValue(row, 12));
               setAttribute(assetElement, "os", getValue(row, 5));
               setAttribute(assetElement, "owner", getValue(row, 11));
               setAttribute(assetElement, "domain", getValue(row, 4));
               setAttribute(assetElement, "netBiosName", getValue(row, 3));
               setAttribute(assetElement, "inventoryTag", getValue(row, 12));
               setAttribute(assetElement, "criticality", getValue(row, 9));
               
               // nic node
               Element nic = new Element("nic", namespace);
               assetElement.addContent(nic);
               setAttribute(nic, "id", nicId);
               setAttribute(nic, "ipv4",getValue(row, 2));
               setAttribute(nic, "dnsName",getValue(row, 1));
               setAttribute(nic, "ipv6",getValue(row, 13));
               setAttribute(nic, "macAddress",getValue(row, 14));
               
               int col = 0;
               // The functions are read through the view column that model column 0 maps to, and
               // each one becomes a function element carrying its name.
               @SuppressWarnings("unchecked")
               ArrayList<AssetFunction> functions = (ArrayList<AssetFunction>)table.getValueAt(row, table.convertColumnIndexToView(col));
               
               for ( AssetFunction function : functions ) 
               {
                  Element functionElement = new Element( "function", namespace );
                  assetElement.addContent(functionElement);
                  functionElement.setAttribute("name",function.getFunctionName());
               }
            }
         }
         
         catch( Exception e ) 
         {
         	  // Any failure while building is shown to the user and the document built so far is
         	  // still returned, so the file can hold only the rows before the failing one.
         	  controller.getContext().showError( e.getMessage(), e );
         }
         return doc;
      }
      
   
      /**
       * Returns one model cell as text, or null when the cell is null. An Inet6Address gives its
       * host name, and any value that is neither that nor a BigInteger uses toString.
       */
      private String getValue( int row, int col )
      {
         String ret = null;
         Object value = table.getModel().getValueAt(row,col);
         if( value != null )
         {
            if( value instanceof BigInteger )
            {
            	// A BigInteger whose int value is zero yields null, so no attribute is written;
            	// any other BigInteger is converted by IpConversion.toIp.
            	if ( ((BigInteger)value).intValue() == 0 ) {
            	   return null;
            	}
               BigInteger ip = (BigInteger)value;
               ret = IpConversion.toIp(ip);
            }
            else if( value instanceof Inet6Address )
               ret = ((InetAddress)value).getHostName();
            else
               ret = value.toString(); 
         }
         
         return ret;
      }
     
      private void setAttribute( Element e, String name, String value ) 
      {
         // Skipping a null name or value leaves the field out of the element entirely.
         if ( name != null && value != null ) {
            e.setAttribute(name, value);
         }
      }
}
