package net.talvomex.gui;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class JSpinnerWithNumberEditor extends JSpinner {

	public JSpinnerWithNumberEditor(int alignment) {
		super();
		init(alignment);
	}

	public JSpinnerWithNumberEditor(SpinnerModel model, int alignment) {
		super(model);
		init(alignment);
	}

	protected void init(int alignment) {
		// Preserve the spinner's original font and restore it after the
		// NumberEditor has been installed.
		Font jSpinnerOriginalFont = getEditor().getFont();
		// The pattern "0" shows at least one integer digit and no fraction, so fractional model
		// values display rounded.
		JSpinner.NumberEditor numedit = new JSpinner.NumberEditor(this, "0");
		numedit.getTextField().setHorizontalAlignment(alignment);
		Insets portMargResultSet = numedit.getTextField().getMargin();
		portMargResultSet.left = 2; // add a slight margin
		numedit.getTextField().setMargin(portMargResultSet);
		// set select all on gain focus - our numerical fields are all about
		// replacing values so do it automatically
		numedit.getTextField().addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				numedit.getTextField().selectAll();
			}
		});

		numedit.getTextField().setEditable(true);
		setEditor(numedit);
		// Runs after setEditor so the saved font wins over whatever the new editor brings.
		setFont(jSpinnerOriginalFont);
	}
}
