/*
 * Pairs MixedPersistenceViewReader for reading with XMLPersistenceViewWriter for writing.
 */
package net.talvomex.rssp.console.analysis.io;

public class MixedPersistenceViewTranslator extends PersistenceViewTranslator {
	public MixedPersistenceViewTranslator() {
		super(new MixedPersistenceViewReader(), new XMLPersistenceViewWriter());
	}
}
