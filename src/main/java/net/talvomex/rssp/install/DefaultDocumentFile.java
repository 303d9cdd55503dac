/*
 * Holds a document file's path, schema version, display name and raw bytes behind the DocumentFile
 * interface. The namespace is not passed in but derived from the path's last '/'-separated
 * segment.
 */
package net.talvomex.rssp.install;

import java.io.IOException;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.entity.DocumentTypeMemento;

/**
 * Default implementation of a DocumentFile entity.
 */
public class DefaultDocumentFile implements DocumentFile {

	private String namespace;
	private String schemaVersion;
	private String fileName;
	private String name;
	private byte[] contents;

	public DefaultDocumentFile(String fileName, String schemaVersion,
			String name, byte[] contents) {
		this.fileName = fileName;
		// For example, "schemas/foo.xsd" gives the namespace "foo.xsd".
		this.namespace = DatabaseSeed.getShortName(fileName);
		this.schemaVersion = schemaVersion;
		this.name = name;
		this.contents = contents;
	}

	/**
	 * Builds a new memento on each call from the namespace and schema version.
	 */
	public DocumentTypeMemento getDocumentTypeMemento() {
		return new DocumentTypeMemento(getNamespace(), getSchemaVersion());
	}

	public String getNamespace() {
		return namespace;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	public byte[] getContents() {
		return contents;
	}

	public void validateSchema(CmlRepository cmlRepository)
			throws MissingSchemaException, IOException {
		// not implemented
	}
}
