package net.talvomex.gui.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * Panel laying its content out in the orientation of the default locale, so that for a
 * right-to-left language the view shifts to the other side.
 */
public class ShiftViewPanel extends JPanel {

	private ShiftViewPanel() {
		super(new BorderLayout());
	}

	/**
	 * Wraps the component so that it fills the panel.
	 */
	public static ShiftViewPanel createShiftViewPanel(Component component) {
		ShiftViewPanel panel = new ShiftViewPanel();
		panel.add(component, BorderLayout.CENTER);
		panel.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
		return panel;
	}

	/**
	 * Stacks the components at the top, one under the other, all as wide as the widest.
	 */
	public static ShiftViewPanel createShiftViewPanelForSameWidthComponents(Component[] components) {
		JPanel column = new JPanel(new GridLayout(0, 1, 0, 5));
		for (int i = 0; i < components.length; i++) {
			column.add(components[i]);
		}
		ShiftViewPanel panel = new ShiftViewPanel();
		panel.add(column, BorderLayout.NORTH);
		panel.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
		return panel;
	}
}
