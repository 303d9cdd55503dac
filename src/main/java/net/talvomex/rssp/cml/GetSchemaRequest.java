package net.talvomex.rssp.cml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class GetSchemaRequest extends BasicRequest
{
	List schemaInfoList = new ArrayList();
	/**
	 * Constructs an empty request object which can be sent to the scanner to
	 * request a schema. The contents of the constructed object contain any
	 * number of schema-info element objects. Each schema-info element contains
	 * a namespace and schema-version attribute.
	 */
	public GetSchemaRequest()
	{
		super(CmlConstants.GET_SCHEMA_REQUEST, "0", CmlConstants.COMMON_NS_URI,
		    	CmlConstants.VERSION);
	}

	public GetSchemaRequest(InputStream is) throws JDOMException, IOException
	{
		super(is);
		Document doc = asDocument();
		Element root = doc.getRootElement();
		// The name check ignores case, but any other root name is rejected as a parse error.
		if(root.getName().equalsIgnoreCase(CmlConstants.GET_SCHEMA_REQUEST))
		{
			// Only schema-info children in the root's namespace are collected.
			List elementList = root.getChildren("schema-info", root.getNamespace());
			for(Iterator i =elementList.iterator(); i.hasNext();)
			{
				Element elem = (Element)i.next();
				schemaInfoList.add(new SchemaInfo(elem));
			}
		}
		else
		{
			throw new JDOMException("This is not a get-schema-request: " + 
			root.getName() + " not understood.");
		}
	}

	public Document asDocument()
	{
		// Existing schema-info elements are removed before every SchemaInfo element is appended,
		// so repeated calls leave one entry per SchemaInfo.
		Document doc = super.asDocument();
		Element elem = doc.getRootElement();
		elem.removeChildren("schema-info", elem.getNamespace());

		for(Iterator i = schemaInfoList.iterator(); i.hasNext(); )
		{
			SchemaInfo schemaInfo = (SchemaInfo)i.next();
			elem.addContent(schemaInfo.asElement());
		}
		return doc;
	}
	
	public void addSchemaInfo(SchemaInfo info)
	{
		schemaInfoList.add(info);
	}
	
	public int getSchemaInfoSize()
	{
		return schemaInfoList.size();
	}
	
	public SchemaInfo getSchemaInfo(int index)
	{
		return (SchemaInfo)schemaInfoList.get(index);
	}
	
	public Iterator iterator()
	{
		return schemaInfoList.iterator();
	}
}
