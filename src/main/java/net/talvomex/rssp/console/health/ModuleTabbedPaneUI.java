package net.talvomex.rssp.console.health;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane look of the health modules. The tabs carry their own title components, which show
 * the selection by their label style, so no focus ring is drawn around the selected tab.
 */
public class ModuleTabbedPaneUI extends BasicTabbedPaneUI {

	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
			Rectangle iconRect, Rectangle textRect, boolean isSelected) {
	}
}
