/*
 * Tab-side operations the custom actions code calls to build and update actions and to read the
 * tab context, argument values and selection.
 */
package net.talvomex.rssp.console.customActions;

import java.util.List;

import net.talvomex.rssp.console.TabContext;

public interface CustomActionsStrategy {

	public void createCustomActions();
	public void updateCustomActions(CustomActionsElement element);
	public List<String> getArgumentColumns();
	public TabContext getContext();
	public int getSelectedRowCount();
	public String getArgumentValue(String argumentName);
	public String getViewName();

}
