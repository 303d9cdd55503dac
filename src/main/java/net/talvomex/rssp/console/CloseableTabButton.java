/*
 * Compact 16x16 tab close button that fires a given action and swaps its icon on hover. Entering
 * shows the active close icon. Leaving restores either that same icon or a disabled-looking one,
 * depending on iconAlwaysOn.
 */
package net.talvomex.rssp.console;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import net.talvomex.rssp.entity.ImageManager;

public class CloseableTabButton extends JButton {
	private boolean isHighlighted = false;
	private boolean iconAlwaysOn = false;

	public CloseableTabButton(Action closeAction, boolean iconAlwaysOn) {
		super(closeAction);
		this.iconAlwaysOn = iconAlwaysOn;
		Dimension dimension = new Dimension(16, 16);
		setPreferredSize(dimension);
		setMinimumSize(dimension);
		setFocusable(false);
		setText(null);
		// The button starts with the not-hovered look, matching a mouse that has not yet entered
		// it.
		setIcon(getMouseExitedIcon());
		setBorder(null);

		// The tooltip reuses the action's NAME, so the action must supply one.
		setToolTipText(closeAction.getValue(Action.NAME).toString());

		addMouseListener(new CloseableButtonMouseAdapter(this));
	}

	public CloseableTabButton(Action closeAction) {
		this(closeAction, false);
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public void setHighlighted(boolean isHighlighted) {
		this.isHighlighted = isHighlighted;
		// Every call re-enables the attached action, whether highlighting is being turned on or
		// off.
		getAction().setEnabled(true);
	}

	protected ImageIcon getMouseExitedIcon() {
		if (iconAlwaysOn)
			return ImageManager.getInstance().getSmallIcon(ImageManager.CLOSE_TAB_ICON);
		else
			return ImageManager.getInstance().getSmallIcon(ImageManager.CLOSE_TAB_ICON_DISABLED);
	}

	public class CloseableButtonMouseAdapter extends MouseAdapter {
		CloseableTabButton button;

		public CloseableButtonMouseAdapter(CloseableTabButton button) {
			this.button = button;
		}

		public void mouseEntered(MouseEvent e) {
			button.setHighlighted(true);
			button.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.CLOSE_TAB_ICON));
		}

		public void mouseExited(MouseEvent e) {
			button.setHighlighted(false);
			// getMouseExitedIcon belongs to the enclosing button and reads its iconAlwaysOn flag.
			button.setIcon(getMouseExitedIcon());
		}
	}
}
