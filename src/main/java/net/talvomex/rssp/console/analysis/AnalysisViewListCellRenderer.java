/*
 * Renders each AnalysisView in a list with an icon that depends on whether the view is a system
 * view, and adds padding around the text.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.border.Border;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.analysis.AnalysisView;

public class AnalysisViewListCellRenderer extends DefaultListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass first sets text, colors and the selection and focus border on this same
		// component; the lines below change that result.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		// Every list value must be an AnalysisView, otherwise this cast throws ClassCastException.
		AnalysisView analysisView = (AnalysisView) value;
		if (analysisView.isSystem()) {
			setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ANALYSIS));
		}
		else {
			setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ANALYSIS_USER));
		}
		Border currentBorder = getBorder();
		// Adds 2 pixels of padding on the top, left and bottom and 10 on the right. The superclass
		// sets a fresh border on every call, so the padding does not pile up between calls.
		setBorder(BorderFactory.createCompoundBorder(currentBorder, BorderFactory.createEmptyBorder(2,2,2,10)));
		return this;
	}
}
