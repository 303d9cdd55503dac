/*
 * Wraps a parsed CML policy as a DocumentFile, passing on its name, namespace, compatible schema
 * version and bytes. It can also check that the schema the policy needs exists in a schema
 * repository.
 */
package net.talvomex.rssp.install;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.CmlRepository;
import net.talvomex.policy.SchemaVersion;
import net.talvomex.rssp.entity.DocumentTypeMemento;

public class CmlDocumentFile implements DocumentFile {
	private CmlPolicy cmlPolicy;
	private String fileName;
	private String name;
	
	/**
	 * A policy without a name takes a short name made from the file name.
	 */
	public CmlDocumentFile( String fileName, CmlPolicy cmlPolicy ) {
		this.cmlPolicy = cmlPolicy;
		this.fileName = fileName;
		name = cmlPolicy.getName();
		if( name == null )
			name = DatabaseSeed.getShortName( fileName );
	}

	public DocumentTypeMemento getDocumentTypeMemento() {
		return new DocumentTypeMemento( getNamespace(), getSchemaVersion() );
	}

	public String getNamespace() {
		return cmlPolicy.getNamespace();
	}

	/**
	 * Returns the policy's compatible schema version, while validateSchema starts from the version
	 * the policy declares.
	 */
	public String getSchemaVersion() {
		return cmlPolicy.getCompatibleSchemaVersion();
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	public byte[] getContents() {
		return cmlPolicy.getContents();
	}

	public void validateSchema( CmlRepository cmlRepository ) throws MissingSchemaException, IOException {
		// With no repository, or no declared schema version, validation passes without any checks.
		if( cmlRepository == null )
			return;

		String namespace = cmlPolicy.getNamespace();
		String schemaVersion = cmlPolicy.getSchemaVersion();

		if( schemaVersion != null ) {
			SchemaVersion compatible = cmlRepository.getLatestCompatibleSchemaVersion( namespace, schemaVersion );
			// Uses the latest compatible schema version when there is one, and otherwise the
			// declared version.
			File schema = cmlRepository.getSchemaPath( namespace, compatible == null ? schemaVersion : compatible.toString() );
			// The message gives the expected schema path and the namespace.
			if( !schema.exists() ) {
				String msg = MessageFormat.format( "Missing a schema {0} for namespace {1}.  Check that the schema has been checked in the schema repository.", schema.getAbsolutePath(), namespace ); 
				throw new MissingSchemaException( msg );
			}
		}
	}
}
