/*
 * Swing action, bound to Ctrl+F4, that closes the window's current tab. It is enabled only while
 * more than one tab is open, so the last tab cannot be closed through it.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Command to close current page.<p>
 *
 */
public class CloseTabAction extends AppAction {

	////
	//
	// Fields
	//
	private WindowContext windowController;

	////
	//
	// Constructors
	//
	public CloseTabAction(WindowContext windowController) {
		this.windowController = windowController;
		putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.CLOSE_TAB_ICON));
		putValue(Action.NAME, I18n.getInstance().getI18n("iss.menu.object.closeTab"));
		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				// With one tab left this returns false, which keeps at least one tab open.
				return windowController.getTabCount() > 1;
			}
		});
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));

		// Initially disabled
		setEnabled(false);
	}

	////
	//
	// Overrides
	//
	public void actionPerformed(ActionEvent e) {
		try {
			windowController.closeCurrentTab();
		} catch (Exception ex) {
			// Failures are only printed to standard error, and the user sees no message.
			ex.printStackTrace();
		}
	}

}
