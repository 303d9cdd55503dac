package net.talvomex.gui.style;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A box with a header line (title and optional icon) over its content, framed by a
 * {@link ShadowBorder}.
 */
public class BoxHeaderPanel extends JPanel {

	private JLabel titleLabel;

	public BoxHeaderPanel(String title, JComponent content) {
		super(new BorderLayout());
		setOpaque(false);
		setBorder(new ShadowBorder());

		titleLabel = new JLabel(title);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));

		JPanel header = new GradientHeader();
		header.add(titleLabel, BorderLayout.CENTER);
		header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(204, 204, 204)));

		add(header, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public String getTitle() {
		return titleLabel.getText();
	}

	public void setTitleIcon(Icon icon) {
		titleLabel.setIcon(icon);
	}

	/**
	 * Header strip with a light gradient behind the title.
	 */
	private static class GradientHeader extends WatermarkPanel {
		GradientHeader() {
			super(new BorderLayout(), new GradientPainter(new Color(245, 245, 255), new Color(220, 225, 240)));
		}
	}
}
