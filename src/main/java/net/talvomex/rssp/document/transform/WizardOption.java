/*
 * Describes one wizard choice, fixed at construction: its name, title and description for display,
 * the document type expected as CPE input, the transformation to run and the startup parameters to
 * use. The input type is stored as a separate namespace and schema version and combined only on
 * request.
 */
package net.talvomex.rssp.document.transform;

import net.talvomex.cpe.StartupParameters;
import net.talvomex.rssp.entity.DocumentTypeMemento;

public class WizardOption {

	private String name;
	private String title;
	private String description;
	/**
	 * Namespace half of the CPE input document type; getCpeInputDocTypeMemento pairs it with
	 * cpeInputSchemaVersion.
	 */
	private String cpeInputNamespace;
	private String cpeInputSchemaVersion;
	private Transformation transformation;
	private StartupParameters startupParameters;

	/**
	 * @param name
	 * @param title
	 * @param description
	 * @param cpeInputNamespace
	 * @param cpeInputSchemaVersion
	 * @param transformation
	 * @param startupParameters
	 */
	public WizardOption(String name, String title, String description, String cpeInputNamespace, String cpeInputSchemaVersion, Transformation transformation, StartupParameters startupParameters) {
		this.name = name;
		this.title = title;
		this.description = description;
		this.cpeInputNamespace = cpeInputNamespace;
		this.cpeInputSchemaVersion = cpeInputSchemaVersion;
		this.transformation = transformation;
		this.startupParameters = startupParameters;
	}

	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the cpeInputDocType
	 */
	public DocumentTypeMemento getCpeInputDocTypeMemento() {
		// A new memento is built on each call from the two stored strings.
		return new DocumentTypeMemento(cpeInputNamespace, cpeInputSchemaVersion );
	}


	public String getCpeInputNamespace() {
		return cpeInputNamespace;
	}


	public String getCpeInputSchemaVersion() {
		return cpeInputSchemaVersion;
	}


	/**
	 * @return the transformation
	 */
	public Transformation getTransformation() {
		return transformation;
	}
	
	/**
	 * @return the startupParameters
	 */
	public StartupParameters getStartupParameters() {
		return startupParameters;
	}

}
