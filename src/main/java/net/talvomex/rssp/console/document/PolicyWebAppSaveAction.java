/*
 * Saves changed web-app policies from a console tab: when the controller reports no pending
 * changes it shows an information dialog and returns false, otherwise it disables the tab, checks
 * save state, passes the changed policies to doSave and re-enables the tab.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.InputEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.browser.PolicyWebAppContentController;
import net.talvomex.rssp.entity.ImageManager;

public class PolicyWebAppSaveAction extends AbstractSavePolicyAction {
	public PolicyWebAppSaveAction(String name, TabContext context, PolicyWebAppContentController contentController) {
		super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SAVE), context, contentController);
		// The shortcut is Ctrl plus the first character of the localized string, so that string
		// must not be empty.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ViewMeshPolicyAction.Save.getKeyStroke").charAt(0), InputEvent.CTRL_MASK));
		this.contentController = contentController;
	}

	@Override
	public boolean save() {
		if (!getContentController().isPendingChanges()) {
			JOptionPane.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n("net.talvomex.rssp.console.document.PolicyWebAppSaveAction.NothingToSave.msg"), I18n.getInstance().getI18n("net.talvomex.rssp.console.document.PolicyWebAppSaveAction.NothingToSave.title"), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		getContentController().getContext().disableTab();
		// The && short-circuits, so doSave runs only when updateSaveState returns true; otherwise
		// nothing is saved and false is returned.
		boolean ret = updateSaveState() && getContentController().doSave(getContentController().getChangedPolicies());
		getContentController().getContext().enableTab();
		return ret;
	}

	/**
	 * Casts the inherited controller back to the web-app type the constructor received.
	 */
	protected PolicyWebAppContentController getContentController() {
		return (PolicyWebAppContentController) contentController;
	}
}
