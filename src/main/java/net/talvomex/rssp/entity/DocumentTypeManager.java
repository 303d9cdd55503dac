/*
 * Caches document types by memento and indexes them by usage scope, loading each type file from
 * the CML repository the first time it is asked for. A lookup walks down the requested version,
 * trimming its last decimal until a type file is found. A match under a shorter version is cloned
 * under the requested version. When no version matches, a placeholder type with GROUP and AGENT
 * scopes is created. Every type found, cloned or created is added to both maps, so it also appears
 * in getDocumentTypes.
 */
package net.talvomex.rssp.entity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.talvomex.policy.CmlRepository;
import net.talvomex.policy.NumericVersion;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

public class DocumentTypeManager implements DocumentTypeResolver
{
	private static final Logger logger = Logger.getLogger(DocumentTypeManager.class);

	private CmlRepository cmlRepository;
	/**
	 * Primary cache; a new entry for an equal memento replaces the old one.
	 */
	private Map<DocumentTypeMemento, DocumentType> documentTypes = new HashMap<DocumentTypeMemento, DocumentType>();
	/**
	 * For each scope, the types that declare it. It is filled only through addDocumentType.
	 */
	private Map<UsageScope, Set<DocumentType>> docTypesByUsageScope = new HashMap<UsageScope, Set<DocumentType>>();


	public DocumentTypeManager(CmlRepository cmlRepository)
	{
		this.cmlRepository = cmlRepository;
	}

	public DocumentType getDocumentType(DocumentTypeMemento docTypeMemento)
	{
		NumericVersion version = new NumericVersion(docTypeMemento.getSchemaVersion());
		// Each pass looks the current version up in the cache or loads it. On a miss, the last
		// decimal is trimmed and the loop retries, so a more general type file stands in for a
		// more specific version.
		while (version.getDecimalCount() >= 0)
		{
			DocumentType docType = getDocumentType(docTypeMemento.getNamespace(), version);
			if (docType != null)
			{
				// Found under a trimmed version, the type is cloned with the requested version and
				// cached, so the caller gets the requested memento back.
				return getVersionedDocumentType(docType, docTypeMemento.getSchemaVersion());
			}
			// If version trimming does not change # of decimals in version, then loop will be infinite, so bail
			boolean countChanged = version.trimLastDecimal();
			if (!countChanged)
			{
				break;
			}

		}

		// Never returns null: an unknown type becomes a placeholder labelled "namespace#version"
		// in the GROUP and AGENT scopes.
		DocumentType emptyDocType = new DocumentType(docTypeMemento, Arrays.asList(new UsageScope[]{UsageScope.GROUP, UsageScope.AGENT}));
		addDocumentType(emptyDocType);
		return emptyDocType;

	}

	public Set<DocumentType> getDocumentTypes(UsageScope... usageScopes)
	{
		// A new set on each call, so callers may change it freely; scopes with no types add
		// nothing.
		Set<DocumentType> docTypes = new HashSet<DocumentType>();
		for (int i=0; i<usageScopes.length; i++)
		{
	    	UsageScope usageScope = usageScopes[i];

			Set<DocumentType> typesForScope = docTypesByUsageScope.get(usageScope);
			if (typesForScope != null)
			{
				docTypes.addAll(typesForScope);
			}
		}
		return docTypes;
	}

	private DocumentType getVersionedDocumentType(DocumentType docType, String schemaVersion)
	{
		if (docType.getTypeMemento().getSchemaVersion().equals(schemaVersion))
		{
			return docType;
		}
		else
		{
			DocumentType versionedDocumentType = docType.cloneForVersion(schemaVersion);
			addDocumentType(versionedDocumentType);
			return versionedDocumentType;
		}
	}

	private DocumentType getDocumentType(String namespace, NumericVersion version)
	{
		DocumentTypeMemento typeMemento = new DocumentTypeMemento(namespace, version.toString());
		DocumentType docType = documentTypes.get(typeMemento);
		if (docType == null)
		{
			// A null result counts as a miss, and the caller then trims the version.
			docType = loadDocumentType(namespace, version);
			if (docType != null)
			{
				addDocumentType(docType);
			}
		}
		return docType;
	}

	/**
	 * Overridable loading step; a missing file and any IO or parse error all give null, with only
	 * a short message logged.
	 */
	protected DocumentType loadDocumentType(String namespace, NumericVersion version)
	{
		try
		{
			File typeFile = cmlRepository.getSiteProtectorTypeFile(namespace, version);
			if (typeFile == null || !typeFile.exists())
			{
				return null;
			}
			else
			{
				return new DocumentType(typeFile);
			}
		}
		catch (IOException e)
		{
			logger.error("Error loading DocumentType file from CMLRepository");
			return null;
		}
		catch (JDOMException e)
		{
			logger.error("Error parsing DocumentType file from CMLRepository");
			return null;
		}
	}

	private void addDocumentType(DocumentType docType)
	{
		documentTypes.put(docType.getTypeMemento(), docType);
		// Because types are equal by memento, a scope set that already holds an equal type keeps
		// its earlier instance.
		recordUsageScopes(docType);
	}

	private void recordUsageScopes(DocumentType docType)
	{
		for (UsageScope usageScope : docType.getUsageScopes())
		{
			Set<DocumentType> docTypes = docTypesByUsageScope.get(usageScope);
			if (docTypes == null)
			{
				docTypes = new HashSet<DocumentType>();
				docTypesByUsageScope.put(usageScope, docTypes);
			}
			docTypes.add(docType);
		}
	}

	public int size()
	{
		return documentTypes.size();
	}


}
