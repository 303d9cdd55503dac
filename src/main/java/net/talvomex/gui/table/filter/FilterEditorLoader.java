/*
 * Callback a filter table can use to open the filter editor.
 */
package net.talvomex.gui.table.filter;

public interface FilterEditorLoader {

	public void openFilterEditor();
}
