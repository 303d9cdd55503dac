/*
 * Swing action labelled "remove" with the small delete icon, tied to a tab context; it keeps the
 * given action context strategy in a package-visible field and registers one enabler that decides,
 * on each enablement check, whether the action may be enabled.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class RemoveDocumentFromWorkspaceAction extends BlockableTabAppAction  {

	ActionContextStrategy strategy;
	public RemoveDocumentFromWorkspaceAction(TabContext context, ActionContextStrategy theStrategy) {
		super(I18n.getInstance().getI18n("remove"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE), context);
		this.strategy=theStrategy;
		addActionEnabler(new ActionEnabler(){
			public boolean shouldEnable() {
				return false;
			}
		}
		);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
	}
}
