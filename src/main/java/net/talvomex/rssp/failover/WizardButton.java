/*
 * A button with a fixed 70 by 45 preferred and minimum size that starts disabled until its owner
 * enables it.
 */
package net.talvomex.rssp.failover;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class WizardButton extends JButton {

	static final int BUTTON_WIDTH = 70;
	static final int BUTTON_HEIGHT = 45;

	public WizardButton(String label){
		super(label);
		setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
	    setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
	    setEnabled(false);
	    // Adds a 5-pixel empty margin outside the existing look-and-feel border instead of
	    // replacing it.
	    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), getBorder()));
	}
}
