package net.talvomex.rssp.cml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class GetSchemaResponse extends BasicResponse
{
	List schemaInfoList = new ArrayList();
	/**
	 * Constructs an empty response object which can be send to the consumer
	 * which conatins any number of namespace objects.
	 * @param request
	 */
	public GetSchemaResponse(BasicRequest request) {
		super(CmlConstants.GET_SCHEMA_RESPONSE, request.getRequestID(), 
		    	CmlConstants.COMMON_NS_URI, CmlConstants.VERSION);
	}

	public void addSchemaInfo(SchemaInfo info)
	{
		schemaInfoList.add(info);
	}

	public Document asDocument()
	{
		// Like GetSchemaRequest, existing schema-info elements are removed before they are appended,
		// so repeated calls leave one entry per SchemaInfo.
		Document doc = super.asDocument();
		Element root = doc.getRootElement();
		root.removeChildren("schema-info", root.getNamespace());
		for(Iterator i = schemaInfoList.iterator(); i.hasNext(); )
		{
			SchemaInfo schemaInfo = (SchemaInfo)i.next();
			root.addContent(schemaInfo.asElement());
		}
		return doc;
	}

	public void addSchemaInfo(Namespace namespace, String version,
	    Document schemaDocument)
	{
		schemaInfoList.add(new SchemaInfo(namespace, version, schemaDocument));
	}

	public int size()
	{
		return schemaInfoList.size();
	}

	public SchemaInfo getSchemaInfo(int index)
	{
		return (SchemaInfo)schemaInfoList.get(index);
	}
}
