/*
 * Close action for a tab's own close button. The button's component is registered through
 * setEnableOverideFrom. The action enables only when more than one tab exists and the mouse is
 * over that button, and firing it asks the tabbed pane to close the tab for that component.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.entity.ImageManager;

/*
	This CloseTabAction is used to close tab when user clicks the 'x' button on a tab.
*/
public class CloseTabActionFromTabbedPane extends AppAction {
	////
	//
	// Fields
	//
	private CloseableTabbedPane tabbedPane;
	/**
	 * This stays null until setEnableOverideFrom is called, and while it is null the action never
	 * enables.
	 */
	private CloseableTabbedPaneComponent closableParent = null;

	////
	//
	// Constructors
	//
	public CloseTabActionFromTabbedPane(final CloseableTabbedPane tabbedPane) {
		super(I18n.getInstance().getI18n("iss.menu.object.closeTab"), ImageManager.getInstance().getSmallIcon(ImageManager.CLOSE_TAB_ICON));
		
		this.tabbedPane = tabbedPane;
		
		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				if (tabbedPane.getTabCount() == 1)
					return false;
				
				return isMouseOverParent();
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
		// close the tab owning the button
		tabbedPane.closeTabFor(closableParent);
	}
	
	public void setEnableOverideFrom(CloseableTabbedPaneComponent closableParent) {
		this.closableParent = closableParent;
	}
	
	private boolean isMouseOverParent() {
		// The null check lets the enabler run before any component is registered.
		return (closableParent!=null && closableParent.isMouseOverButton());
	}
	
	@SuppressWarnings("unused")
	private boolean isSelectedTabMyParent() {
		return this.tabbedPane.getTabComponentAt(tabbedPane.getSelectedIndex()) == closableParent;
	}

}
