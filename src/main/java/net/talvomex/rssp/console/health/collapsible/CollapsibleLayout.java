package net.talvomex.rssp.console.health.collapsible;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children top to bottom, each as wide as the container and as tall as it
 * prefers, with a gap between them; hidden children (a collapsed body) take no room.
 */
public class CollapsibleLayout implements LayoutManager {

	private int gap;

	public CollapsibleLayout(int gap) {
		this.gap = gap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	private Dimension layoutSize(Container parent, boolean minimum) {
		Insets insets = parent.getInsets();
		int width = 0;
		int height = 0;
		int visibleCount = 0;
		for (Component component : parent.getComponents()) {
			if (component.isVisible()) {
				Dimension size = minimum ? component.getMinimumSize() : component.getPreferredSize();
				width = Math.max(width, size.width);
				height += size.height;
				visibleCount++;
			}
		}
		if (visibleCount > 1) {
			height += gap * (visibleCount - 1);
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (Component component : parent.getComponents()) {
			if (component.isVisible()) {
				int height = component.getPreferredSize().height;
				component.setBounds(insets.left, y, width, height);
				y += height + gap;
			}
		}
	}
}
