/*
 * Value object naming a document type by namespace and schema version; it serves as the key for
 * type caches. Equality and hashing are null-safe over both strings, and ordering compares the
 * "namespace#version" text. It can be built from strings, from a two-element array or from an
 * element's attributes, and it derives the editing web app path from its fields.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.rssp.entity.policy.webapp.PolicyDescriptor;
import net.talvomex.rssp.server.policy.WebappPolicy;

import org.jdom.Element;

/**
 * Identifies a document type by its namespace and schema version.
 * 
 */

public class DocumentTypeMemento implements Serializable, Comparable
{
	/**
	 * Attribute names read from type files and document elements.
	 */
	public final static transient String NAMESPACE = "namespace";
	public final static transient String SCHEMA_VERSION = "schemaVersion";

	/**
	 * Positions read by the array constructor.
	 */
	public final static int NAMESPACE_INDEX = 0;
	public final static int SCHEMAVERSION_INDEX = 1;
	public static final DocumentTypeMemento NULL_INSTANCE = new DocumentTypeMemento("", "");

	private String namespace;
	private String schemaVersion;

	public DocumentTypeMemento(Object[] params)
	{
		// Both entries must be non-null, because toString is called on each of them.
		this(params[NAMESPACE_INDEX].toString(),
			 params[SCHEMAVERSION_INDEX].toString());
	}

	public DocumentTypeMemento(String namespace, String schemaVersion)
	{
		this.namespace = namespace;
		this.schemaVersion = schemaVersion;
	}

	public static DocumentTypeMemento parseDocumentTypeMemento(Element documentElement)
	{
		String namespace = documentElement.getAttributeValue(NAMESPACE);
		String schemaVersion = documentElement.getAttributeValue(SCHEMA_VERSION);
		// Both attributes are required; if either is missing, the exception carries the element's
		// text.
		if (namespace != null && schemaVersion != null)
		{
			return new DocumentTypeMemento(namespace, schemaVersion);
		}
		else
		{
			throw new IllegalArgumentException(documentElement.toString());
		}
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getSchemaVersion()
	{
		return schemaVersion;
	}

	/**
	 * @return the context path of the web application that edits policies of this type
	 */
	public String getPolicyWebapp()
	{
		return WebappPolicy.CONTEXT_PATH;
	}

	/**
	 * @return the path of this type below the policy web application: the namespace without its
	 *         host, then the schema version, for example "/cml/CommonDocuments/LmiLinks/1.0"
	 */
	public String getPolicyURI()
	{
		// The host prefix is removed only when the namespace begins with it; any other namespace
		// is used whole.
		String path = namespace.startsWith(PolicyDescriptor.NAMESPACE_HOST)
			? namespace.substring(PolicyDescriptor.NAMESPACE_HOST.length()) : namespace;
		return path + "/" + schemaVersion;
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof DocumentTypeMemento)) return false;

		final DocumentTypeMemento documentTypeMemento = (DocumentTypeMemento)o;

		if (namespace != null ? !namespace.equals(documentTypeMemento.namespace) : documentTypeMemento.namespace != null) return false;
		if (schemaVersion != null ? !schemaVersion.equals(documentTypeMemento.schemaVersion) : documentTypeMemento.schemaVersion != null) return false;

		return true;
	}

	public int hashCode()
	{
		int result;
		result = (namespace != null ? namespace.hashCode() : 0);
		// Combines the two string hashes with the multiplier 29. Equal mementos hash alike,
		// because equals compares the same two fields.
		result = 29 * result + (schemaVersion != null ? schemaVersion.hashCode() : 0);
		return result;
	}

	public String toString()
	{
		return namespace + "#" + schemaVersion;
	}

	public int compareTo(Object o)
	{
		// Compares "namespace#version" strings, so "a#1" sorts before "a#2"; any object is
		// compared through its toString.
		return toString().compareTo(o.toString());
	}
}
