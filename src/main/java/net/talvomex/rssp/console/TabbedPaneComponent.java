/*
 * Horizontal box holding a single label that shows a tab's title and icon, kept in fields so the
 * getters return what the label displays. Each setter updates its field and the label together,
 * and setIcon also repaints the box.
 */
package net.talvomex.rssp.console;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TabbedPaneComponent extends Box {

	protected Icon icon;
	protected String title;
	protected JLabel tabLabel;
	
	public TabbedPaneComponent(String title, Icon icon)
	{
		super(BoxLayout.X_AXIS);
		this.icon = icon;
		this.title = title;
	
		tabLabel = new JLabel(this.title, this.icon, SwingConstants.CENTER);
		add(tabLabel);
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		tabLabel.setIcon(icon);
		repaint();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		tabLabel.setText(title);
	}
}
