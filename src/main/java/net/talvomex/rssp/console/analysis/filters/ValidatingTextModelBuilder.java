/*
 * Converts a list of validated text entries into a Swing list model, and that model back into one
 * string.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.util.List;

import javax.swing.DefaultListModel;

import net.talvomex.rssp.components.validatingtext.ValidatedTextEntry;

public interface ValidatingTextModelBuilder {
	public DefaultListModel getListModel(List<ValidatedTextEntry> list);
	public String buildStringFromModel(DefaultListModel model); 
}
