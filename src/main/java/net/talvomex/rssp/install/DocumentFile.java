package net.talvomex.rssp.install;

import java.io.IOException;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.entity.DocumentTypeMemento;

/**
 * The Document File is a declaration of the methods that the database seeder
 * will require. The basic attributes of a document, plus the contents of the
 * file are the main requirements.
 */
public interface DocumentFile {

	/**
	 * The document type is identified by its namespace and schema version.
	 */
	DocumentTypeMemento getDocumentTypeMemento();

	String getNamespace();

	String getSchemaVersion();

	String getFileName();

	String getName();

	byte[] getContents();

	/**
	 * Checks the document against its schema in the given CML repository, and signals with
	 * MissingSchemaException when the schema is absent.
	 */
	void validateSchema(CmlRepository cmlRepository)
			throws MissingSchemaException, IOException;

}
