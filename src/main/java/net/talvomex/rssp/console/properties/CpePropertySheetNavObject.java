/*
 * Adds nothing to SandboxEntryPropertySheetNavObject; the constructor passes its arguments
 * straight through, giving CPE entries a distinct navigation type with inherited behaviour.
 */
package net.talvomex.rssp.console.properties;

import java.util.List;

import org.jdom.Element;

public class CpePropertySheetNavObject extends SandboxEntryPropertySheetNavObject {

	public CpePropertySheetNavObject(
		String factoryName,
		Element thePropertySheetElement,
		List theSelectedObjects) {
		super(factoryName, thePropertySheetElement, theSelectedObjects);
	}

}
