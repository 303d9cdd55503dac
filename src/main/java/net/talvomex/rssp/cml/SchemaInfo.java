/*
 * Holds one schema's namespace, version, optional name, hex status code, latest-compatible flag
 * and optional schema body, and converts between that data and a schema-info element. The element
 * constructor reads all of these from attributes and from a schema child. The other constructors
 * set only the namespace and version, optionally with a copy of a schema document's root.
 * asElement writes back only non-default values, so a code of 0, a false flag and a null name are
 * left out.
 */
package net.talvomex.rssp.cml;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Class that represents a schema/namespace combination  
 */
public class SchemaInfo implements Cloneable
{
    public final static String ELEMENT_NAME="schema-info";
    public final static String NAMESPACE_ATTRIBUTE="namespace";
    public final static String GET_LATEST_COMPATIBLE_ATTRIBUTE="get-latest-compatible";
    public final static String CODE_ATTRIBUTE="code";
    public final static String VERSION_ATTRIBUTE="version";
    public final static String NAME_ATTRIBUTE="name";

    /**
     * Fields have package access, so classes in this package can change them without going through
     * the setters.
     */
    Namespace namespace;
    String name=null;
    String schemaVersion;
    boolean latestCompatible=false;
    int code=0;
    Element schemaContents=null;
    
    public SchemaInfo(Element elem)
    {
        namespace = Namespace.getNamespace(elem.getAttributeValue(NAMESPACE_ATTRIBUTE));
        schemaVersion = elem.getAttributeValue(VERSION_ATTRIBUTE);
        name = elem.getAttributeValue(NAME_ATTRIBUTE);
        // Boolean.valueOf is true only for "true" in any letter case; a missing attribute defaults
        // to "false".
        latestCompatible = Boolean.valueOf(elem.getAttributeValue(GET_LATEST_COMPATIBLE_ATTRIBUTE, "false")).booleanValue();
        // The code is hex without a prefix, parsed as a long and narrowed to int so values up to
        // ffffffff fit. For example, "80000000" becomes -2147483648, and asElement writes it back
        // with Integer.toHexString, which gives "80000000" again.
        code = (int) Long.parseLong(elem.getAttributeValue(CODE_ATTRIBUTE, "0"), 16);
        // Null when there is no schema child in that namespace.
        schemaContents = elem.getChild("schema", CmlConstants.SCHEMA_W3C_NAMESPACE);
    }
    
    public SchemaInfo(Namespace aNamespace, String aSchemaVersion)
    {
        namespace=aNamespace;
        schemaVersion = aSchemaVersion;
    }
    
    public SchemaInfo(Namespace aNamespace, String aVersion, Document aSchemaContents)
    {
        namespace=aNamespace;
        schemaVersion = aVersion;
        // The root is cloned so the stored element has no parent and the caller's document is left
        // unchanged.
        schemaContents= (Element)aSchemaContents.getRootElement().clone();
    }

    @Override
    public Object clone()  throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the namespace and the
        // schemaContents element with this object.
        return super.clone();
    }
    
    public Element asElement()
    {
        Element elem = new Element(ELEMENT_NAME, CmlConstants.COMMON_NAMESPACE);
        // The namespace is written by URI only; its prefix is not kept.
        elem.setAttribute(NAMESPACE_ATTRIBUTE, namespace.getURI());
        if(name!=null)
        {
            elem.setAttribute(NAME_ATTRIBUTE, name);
        }
        elem.setAttribute(VERSION_ATTRIBUTE, schemaVersion);
        if(code != 0)
        {
            elem.setAttribute(CODE_ATTRIBUTE, Integer.toHexString(code));
        }
        
        if(latestCompatible)
        {
            elem.setAttribute(GET_LATEST_COMPATIBLE_ATTRIBUTE, Boolean.toString(latestCompatible));
        }
        
        if(schemaContents!=null)
        {
            // The body is cloned again on every call, so each returned element owns its own copy
            // and can be added to another parent.
            elem.addContent((Element)schemaContents.clone());
        }
        return elem;
    }

    /**
     * The namespace of the schema.
     */
    public Namespace getNamespace()
    {
        return namespace;
    }

    /**
     * @param namespace The namespace to set
     */
    public void setNamespace(Namespace namespace)
    {
        this.namespace = namespace;
    }
    
    public String getSchemaVersion()
    {
        return schemaVersion;
    }
    
    public void setSchemaVersion(String schemaVersion)
    {
        this.schemaVersion = schemaVersion;
    }
    
    public boolean isLatestCompatible()
    {
        return latestCompatible;
    }
    
    public void setLatestCompatible(boolean latestCompatible)
    {
        this.latestCompatible=latestCompatible;
    }
    
    public int getCode()
    {
        return code;
    }
    
    public void setCode(int code)
    {
        this.code=code;
    }
    
    public void setSchema(Document schemaDoc)
    {
        // Replaces any earlier body with a detached copy of the document's root.
        schemaContents = (Element)schemaDoc.getRootElement().clone();
    }
    
    /**
     * A convenience field that can be used to give the schema a more descriptive name if desired 
     * @return String the name of the schema (null if not supplied)
     */
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    
}
