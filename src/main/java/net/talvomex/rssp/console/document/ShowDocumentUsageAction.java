package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

/**
 * Action for showing document usages, enabled by the given ActionContextStrategy.
 */
public class ShowDocumentUsageAction extends BlockableTabAppAction
{
	ActionContextStrategy strategy;
	
	/**
	 * @param context the tab context parent
	 * @param theStrategy the strategy providing the action enabler
	 */
	public ShowDocumentUsageAction(TabContext context, ActionContextStrategy theStrategy)
	{
		super( I18n.getInstance().getI18n("iss.document.showUsages"), context); //$NON-NLS-1$
				
		strategy = theStrategy;
		
		putValue( LONG_DESCRIPTION, I18n.getInstance().getI18n( "iss.document.showUsages.description" ) ); //$NON-NLS-1$
		
		// The action is enabled only through the strategy's single-selection enabler, so it
		// applies to exactly one selected document.
		addActionEnabler( strategy.createSingleSelectionActionEnabler() );
	}

	public void actionPerformed(ActionEvent evt)
	{
	}
}
