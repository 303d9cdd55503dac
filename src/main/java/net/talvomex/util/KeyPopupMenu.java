package net.talvomex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;

/**
 * A Popup menu that can be navigated with the keyboard: arrow keys move the
 * selection, Enter activates the selected item, Escape closes the menu and
 * letters activate items by mnemonic.
 */
public class KeyPopupMenu extends JPopupMenu implements KeyListener {

	// The invoker.
	JComponent thisInvoker;
	// Saved input map connected to the invoker.
	InputMap mapWhenInFocusedWindow, mapWhenFocused, mapWhenAncestorOfFocused;

	/**
	 * Listens on itself here; the invoker listener is added only while the menu is showing.
	 */
	public KeyPopupMenu(JComponent invoker) {
		super();
		thisInvoker = invoker;
		addKeyListener(this);
	}
	
	public void show(Component invoker, int x, int y) {
		Rectangle boundsScreen = invoker.getGraphicsConfiguration().getBounds();
		Dimension sizeScreen = boundsScreen.getSize();
		Dimension sizeThis = getPreferredSize();
		Point pointInvoker = invoker.getLocationOnScreen();
		// Only the right and bottom edges are clamped. For example, a screen 1280 wide at x 0, an
		// invoker at 1000 and a popup 200 wide give maxX 80, so a requested x of 150 becomes 80.
		// Negative positions are not clamped.
		int maxX = boundsScreen.x + sizeScreen.width - pointInvoker.x - sizeThis.width;
		int maxY = boundsScreen.y + sizeScreen.height - pointInvoker.y - sizeThis.height;
		int showX = (x > maxX) ? maxX : x;
		int showY = (y > maxY) ? maxY : y;
		super.show(invoker, showX, showY);
	}

	/**
	 * The invoker's bindings are saved and nulled so they do not fire while the popup is showing.
	 * The false branch restores them, so it must follow a true call, or the maps become null.
	 */
	public void menuSelectionChanged(boolean isIncluded) {
		if (isIncluded) {
			// Suspend invoker input maps while the popup is showing.
			mapWhenFocused = thisInvoker.getInputMap(JComponent.WHEN_FOCUSED);
			thisInvoker.setInputMap(JComponent.WHEN_FOCUSED, null);
			mapWhenAncestorOfFocused = thisInvoker.getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			thisInvoker.setInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
			mapWhenInFocusedWindow = thisInvoker.getInputMap(
				JComponent.WHEN_IN_FOCUSED_WINDOW);
			thisInvoker.setInputMap(
				JComponent.WHEN_IN_FOCUSED_WINDOW, null);
			// Disable the scroll panes that contain the invoker.
			JScrollPane scrollPane = new JScrollPane();
			Container container = thisInvoker.getParent();
			while (container != null) {
				if (scrollPane.getClass().isInstance(container)) {
					container.setEnabled(false);
				}
				container = container.getParent();
			}
			// Keys pressed in the invoker are routed here while the menu is showing.
			thisInvoker.addKeyListener(this);
			// The first item is armed on open, even when it is disabled.
			setSelectedIndex(0);
		} else {
			// Resume invoker input maps.
			thisInvoker.removeKeyListener(this);
			// Re-enable the scroll panes that contain the invoker.
			JScrollPane scrollPane = new JScrollPane();
			Container container = thisInvoker.getParent();
			while (container != null) {
				if (scrollPane.getClass().isInstance(container)) {
					container.setEnabled(true);
				}
				container = container.getParent();
			}
			thisInvoker.setInputMap(JComponent.WHEN_FOCUSED, mapWhenFocused);
			thisInvoker.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
				mapWhenAncestorOfFocused);
			thisInvoker.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW,
				mapWhenInFocusedWindow);
		}
		super.menuSelectionChanged(isIncluded);
	}

	public void keyPressed(KeyEvent e) {
		// Consumed so the invoker does not also act on the key.
		e.consume();
	}

	public void keyTyped(KeyEvent e) {
		e.consume();
	}

	public void keyReleased(KeyEvent e) {
		// Only unmodified keys are handled; Shift sets a modifier, so a shifted letter is ignored.
		if (e.getModifiers() == 0) {
			if (Character.isUpperCase(e.getKeyChar())
				|| Character.isLowerCase(e.getKeyChar())) {
				handleMnemonic(e);
			} else {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_ESCAPE:
						// Callback.
						menuSelectionChanged(false);
						break;
					case KeyEvent.VK_UP:
						handleUp();
						break;
					case KeyEvent.VK_DOWN:
						handleDown();
						break;
					case KeyEvent.VK_ENTER:
						handleEnter();
						break;
					default:
						break;
				}
			}
		}
		e.consume();
	}

	private int getSelectedIndex() {
		// 0 when no item is armed.
		int selected = 0;
		MenuElement[] menuElements = getSubElements();
		int length = menuElements.length;
		for (int i = 0; i < length; i++) {
			// Every sub-element must be a JMenuItem, or the cast throws.
			JMenuItem menuItem = (JMenuItem) menuElements[i];
			if (menuItem.isArmed()) {
				selected = i;
				break;
			}
		}
		return selected;
	}

	private void setSelectedIndex(int selected) {
		// Select desired index.
		MenuElement[] menuElements = getSubElements();
		int length = menuElements.length;
		for (int i = 0; i < length; i++) {
			JMenuItem menuItem = (JMenuItem) menuElements[i];
			menuItem.setArmed(i == selected);
		}
	}
	// execute menu item selected by mnemonic key
	@SuppressWarnings("deprecation")
	private void handleMnemonic(KeyEvent e) {
		MenuElement[] menuElements = getSubElements();
		// find out current index
		int index = getSelectedIndex();
		// create new index
		int length = menuElements.length;
		// length means no match has been found yet.
		int newIndex = length;
		int keyCode = e.getKeyCode();
		boolean isDuplicateMnemonic = false;
		// Starts after the current item, wraps, and ends on it. For length 4 and index 1, i runs
		// 2, 3, 4, 5, which are items 2, 3, 0, 1.
		for (int i = index + 1; i <= (length + index); i++) {
			JMenuItem menuItem = (JMenuItem) menuElements[i % length];
			if (menuItem.getComponent().isEnabled()) {
				// The key code is compared with the mnemonic key code; letter key codes equal the
				// uppercase characters.
				if (keyCode == menuItem.getMnemonic()) {
					if (newIndex == length) {
						newIndex = i % length;
					} else {
						isDuplicateMnemonic = true;
					}
				}
			}
		}
		// With a duplicate mnemonic, only the highlight moves to the next match, so repeated
		// presses cycle through the matches; a single match is activated.
		if (isDuplicateMnemonic) {
			// Highlight new index.
			setSelectedIndex(newIndex);
		} else if (newIndex < length) {
			// Select new index.
			setSelectedIndex(newIndex);
			JMenuItem menuItem = (JMenuItem) menuElements[newIndex];
			// Callback.
			menuSelectionChanged(false);
			menuItem.doClick();
		}
	}

	private void handleUp() {
		MenuElement[] menuElements = getSubElements();
		// find out current index
		int index = getSelectedIndex();
		// create new index
		int length = menuElements.length;
		// Adding length keeps the modulo non-negative: for length 4 and index 0 this gives 3, the
		// last item. An empty menu makes % length throw.
		int newIndex = index + length - 1;
		// Skip disabled menu items.
		while (newIndex > index
			&& !(menuElements[newIndex % length].getComponent().isEnabled())) {
			--newIndex;
			// Stops after one full cycle if all components are disabled.
		}
		// Select new index.
		setSelectedIndex(newIndex % length);
	}

	private void handleDown() {
		MenuElement[] menuElements = getSubElements();
		// find out current index
		int index = getSelectedIndex();
		// create new index
		int length = menuElements.length;
		// For length 4 and index 3 this gives 8, which is item 0.
		int newIndex = index + length + 1;
		// Skip disabled menu items.
		while (newIndex < index + 2 * length
			&& !(menuElements[newIndex % length].getComponent().isEnabled())) {
			++newIndex;
			// Stops after one full cycle if all components are disabled.
		}
		// select new index
		setSelectedIndex(newIndex % length);
	}

	private void handleEnter() {
		MenuElement[] menuElements = getSubElements();
		// find out current index
		int index = getSelectedIndex();
		// Requires at least one item.
		JMenuItem menuItem = (JMenuItem) menuElements[index];
		// The invoker state is restored before the click, so the action runs with the normal
		// bindings.
		menuSelectionChanged(false);
		// Fire ActionEvent.
		menuItem.doClick();
	}
}
