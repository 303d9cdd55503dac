/*
 * Keeps the wrapper in step with the wrapped action: all its keys, such as name and icon, are
 * copied once when built, and afterwards only the enabled state follows through the property
 * listener until removePropertyChangeListener detaches it. Running it first moves focus off the
 * main window's focus owner, then on later event-queue passes hands focus back and only afterwards
 * runs the wrapped action, so the owner's focus-lost handling happens before the action.
 */
package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Wraps an action so that focus is moved away from the current focus owner and
 * back again before the wrapped action runs.
 * 
 */
public class FocusChangeAction extends AbstractAction implements
		PropertyChangeListener {
	private WindowContext context;
	private AbstractAction action;

	public FocusChangeAction(WindowContext context, AbstractAction action) {
		this.context = context;
		this.action = action;
		copyKeys();
		action.addPropertyChangeListener(this);
		setEnabled(action.isEnabled());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("enabled".equals(evt.getPropertyName())) {
			this.setEnabled(action.isEnabled());
		}
	}

	public void removePropertyChangeListener() {
		action.removePropertyChangeListener(this);
	}

	private void copyKeys() {
		Object[] keys = action.getKeys();
		for (int i = 0; keys != null && i < keys.length; i++) {
			String key = keys[i].toString();
			putValue(key, action.getValue(key));
		}
	}

	public void actionPerformed(final ActionEvent e) {
		final Component focusOwner = ((Window) context.getMainWindow())
				.getFocusOwner();
		if (focusOwner != null) {
			focusOwner.transferFocus();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (focusOwner != null) {
					focusOwner.requestFocusInWindow();
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						action.actionPerformed(e);
					}
				});
			}
		});
	}
}
