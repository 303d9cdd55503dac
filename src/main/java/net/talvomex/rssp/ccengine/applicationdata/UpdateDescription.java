/*
 * Holds the dependency list and the available-update list for an update, and hands them back
 * unchanged. When there are no dependencies, each available XpuDefinition with a non-empty readme
 * file name gets a release-notes entry. That entry's text comes from the localized
 * "XpuInventory.readmeLabel" pattern.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.issdk.XpuDefinition;

/**
 * Wraps the udpate description file contents in a program component
 * 
 */
public class UpdateDescription implements Serializable {
	List updateDependencies;
	List updateAvailableUpdates;
	
	public UpdateDescription(List updateDependencies, List updateAvailableUpdates) { 
		this.updateDependencies = updateDependencies;
		this.updateAvailableUpdates = updateAvailableUpdates;
		// Both lists must be non-null, since this check and the loop dereference them.
		if ( ! hasDependencies() ) {
			for ( Iterator i = updateAvailableUpdates.iterator(); i.hasNext();) {
				XpuDefinition def = (XpuDefinition)i.next();
				String readmeFilename = def.getReadMeFileName();
				if ( (readmeFilename != null) && (readmeFilename.length() > 0) ) {
					// The readme file name fills argument {0} of the localized pattern.
					String message = MessageFormat.format( 
						I18n.getInstance().getI18n("XpuInventory.readmeLabel"), readmeFilename);
					def.addReleaseNotes(message, readmeFilename);
				}
			}
		}
	}
	
	public boolean hasDependencies() {
		return !updateDependencies.isEmpty();
	}

	public Iterator getAvailableIterator() {
		// The returned iterator and the getters work on the stored lists themselves.
		return updateAvailableUpdates.iterator();
	}
	
	public List getDependancies() {
		return updateDependencies;
	}
	
	public List getAvailableUpdates() {
		return updateAvailableUpdates;
	}
}
