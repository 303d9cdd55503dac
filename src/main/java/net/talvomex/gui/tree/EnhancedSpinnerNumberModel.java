package net.talvomex.gui.tree;

import java.awt.Component;

import javax.swing.SpinnerNumberModel;

import net.talvomex.gui.JOptionPaneMultiLine;

/**
 * Number spinner model that tells the user, with the message set for it, when the arrows would take
 * the value past its minimum or maximum.
 */
public class EnhancedSpinnerNumberModel extends SpinnerNumberModel {

	private Component parent;

	private String minMessage;

	private String maxMessage;

	public EnhancedSpinnerNumberModel(Component parent, int value, int minimum, int maximum, int stepSize) {
		super(value, minimum, maximum, stepSize);
		this.parent = parent;
	}

	public void setMinMessage(String minMessage) {
		this.minMessage = minMessage;
	}

	public void setMaxMessage(String maxMessage) {
		this.maxMessage = maxMessage;
	}

	public Object getNextValue() {
		Object next = super.getNextValue();
		if (next == null && maxMessage != null) {
			JOptionPaneMultiLine.showMessageDialog(parent, maxMessage);
		}
		return next;
	}

	public Object getPreviousValue() {
		Object previous = super.getPreviousValue();
		if (previous == null && minMessage != null) {
			JOptionPaneMultiLine.showMessageDialog(parent, minMessage);
		}
		return previous;
	}
}
