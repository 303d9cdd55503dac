package net.talvomex.rssp.entity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Holds the parsed IPR classification document; access is synchronized so readers never see a load
 * half done.
 */
public class DCAIPRMetadata
{
    private Document IPRClassificationDoc = null;
    
    public synchronized void loadIPRMetadata(String iprMetdataFile) throws IOException
    {
        // read DCA IPR meta file; parse failures leave the previous document in place
        File IPRClassification = new File(iprMetdataFile);        
        // A missing file throws FileNotFoundException from here, before the try, so that case
        // reaches the caller.
        InputStream classification_fis = new BufferedInputStream(new FileInputStream(IPRClassification));
        
        try 
        {
            // The document is replaced only when parsing succeeds.
            IPRClassificationDoc = XmlUtil.parse(classification_fis);
        }
        catch (IOException e)
        {
            return;
        }
        catch (JDOMException e) 
        {
            return;
        }
        finally 
        {
            if (classification_fis != null)
                classification_fis.close();
        }
    }    
        
    /**
     * Returns the categories element of the loaded IPR classification document.
     * @return the categories element, or null if no document is loaded
     */
    public synchronized Element getIPRCategories()
    {         
        if(IPRClassificationDoc == null)
            return null; // IPR categories data not loaded!
        
        Element root = IPRClassificationDoc.getRootElement();                 
            
        // Looked up in the root's own namespace; returns null if there is no such child.
        Element elem = root.getChild("categories", root.getNamespace());
        
        return elem;            
    }
}
