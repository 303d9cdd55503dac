package net.talvomex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu that always displays fully on screen. If the popup menu is too
 * large to fully show on screen at the requested (x, y), then the popup is
 * displayed far enough up and/or left to display fully on screen.
 */
public class FullyVisiblePopupMenu extends JPopupMenu {

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JPopupMenu#createActionComponent(javax.swing.Action)
	 */
	@Override
	protected JMenuItem createActionComponent(Action a) {
		return new JMenuItem(a);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JPopupMenu#show(java.awt.Component, int, int)
	 */
	@Override
	public void show(Component invoker, int x, int y) {
		Rectangle boundsScreen = invoker.getGraphicsConfiguration().getBounds();
		Dimension sizeScreen = boundsScreen.getSize();
		// The usable area subtracts taskbar-like insets, but the origin is not shifted by the top
		// or left inset.
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(invoker.getGraphicsConfiguration());
		int width = sizeScreen.width - insets.left - insets.right;
		int height = sizeScreen.height - insets.top - insets.bottom;
		sizeScreen.setSize(width, height);
		Dimension sizeThis = getPreferredSize();
		Point pointInvoker = invoker.getLocationOnScreen();
		// The limits are relative to the invoker, since x and y are in its coordinate space:
		// screen width 1000, invoker at 900 and menu width 200 give maxX of -100.
		int maxX = boundsScreen.x + sizeScreen.width - pointInvoker.x - sizeThis.width;
		int maxY = boundsScreen.y + sizeScreen.height - pointInvoker.y - sizeThis.height;
		// Only overflow to the right or bottom is corrected. A menu larger than the screen still
		// gets a position off the top or left.
		int showX = (x > maxX) ? maxX : x;
		int showY = (y > maxY) ? maxY : y;
		super.show(invoker, showX, showY);
	}
}
