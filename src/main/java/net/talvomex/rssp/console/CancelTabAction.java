/*
 * Swing action that cancels the work of the active tab. It is enabled only while that tab's
 * content can be cancelled and is blocking. When triggered, it asks the window context to cancel
 * the current tab and reports any failure in the tab.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Command to cancel current page.<p>
 *
 */
public class CancelTabAction extends AppAction {

	////
	//
	// Fields
	//
	private WindowContext windowContext;

	////
	//
	// Constructors
	//
	public CancelTabAction(WindowContext windowContext) {
		this.windowContext = windowContext;
		putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CANCEL));
		putValue(Action.NAME, I18n.getInstance().getI18n("iss.menu.view.cancel"));
		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				TabContext context = windowContext.getActiveTabContext();
				ContentController contentController = context.getActiveContentController();
				boolean isCancelable = contentController.isCancelable();

				// A tree controller wraps another content controller, so the tab also counts as
				// cancelable when only the wrapped controller is.
				if (contentController instanceof TreeController) {
					isCancelable = isCancelable || ((TreeController)contentController).getContentController().isCancelable(); 
				}
				
				// Being cancelable is not enough on its own: the active controller must also
				// report that it blocks.
				return isCancelable && contentController.shouldBlock();
			}
		});
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, InputEvent.ALT_DOWN_MASK));
		
		// Initially disabled
		setEnabled(false);
	}

	////
	//
	// Overrides
	//
	public void actionPerformed(ActionEvent e) {
		TabContext context = windowContext.getActiveTabContext();
		try {
			// cancel the current tab
			context.getWindowContext().cancelCurrentTab();
		} catch (Exception exc) {
			// Errors are shown in the active tab instead of escaping the event handler.
			context.showError(exc);
		}
	}

}
