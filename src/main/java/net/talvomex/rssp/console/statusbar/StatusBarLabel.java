/*
 * A label that shows its tooltip above itself, right-aligned with its edge. The position is
 * computed when the tooltip text is set, cached in newLocation, and reused for every hover.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;

@SuppressWarnings("serial")
public class StatusBarLabel extends JLabel {

	protected boolean recalculateSize = true;
	protected Point newLocation;

	public StatusBarLabel(String text) {
		super(text);
	}

	public StatusBarLabel(Icon icon) {
		super(icon);
	}

	public StatusBarLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}

	public Point getToolTipLocation(MouseEvent e) {
		// recalculateSize is false after the first computation, so hovering returns the cached
		// point; it does not follow later size changes of the label.
		return calculateNewTooltipLocation(recalculateSize);
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// Only a new tooltip text forces a recomputation.
		calculateNewTooltipLocation(true);
	}

	// Places the tooltip above the label, right-aligned with it
	private Point calculateNewTooltipLocation(boolean shouldRecalculate) {
		if (shouldRecalculate) {
			JToolTip tooltip = createToolTip();
			tooltip.setTipText(this.getToolTipText());
			Dimension size = tooltip.getPreferredSize();
			Dimension defaultButtonSize = getPreferredSize();
			// For example, a 120x20 tooltip over a 40-pixel-wide label gives (-80, -20): above the
			// label, with both right edges at the same x.
			newLocation = new Point(0 - size.width + defaultButtonSize.width,
					(0 - size.height));
			recalculateSize = false;
		}
		return newLocation;
	}
}
