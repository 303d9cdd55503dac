package net.talvomex.rssp.console.health.collapsible;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.health.HealthCheckState;

/**
 * A panel which can be expanded and collapsed, this Panel can be added to
 * containers to house arbitrary content. This panel keeps track of the state of
 * expanded vs collapsed so that it can render the collapse/expand controls for
 * the user with proper visual representation and interactivity
 */
public class CollapsiblePanel extends JPanel {

	/**
	 * The header associated with the panel
	 */
	private CollapsiblePanelHeader headerPanel;

	/**
	 * Border drawn around the panel
	 */
	private static final Border VISIBLE_BORDER = new LineBorder(Color.BLACK, 1,
			true);

	/**
	 * Booleans which represents whether or not the panel is expanded on screen
	 */
	private boolean expanded = true;

	/**
	 * Creates a new CollapsiblePanel with the following parameters..
	 * @param icon
	 *            - the Icon model that this panel should build
	 * @param state
	 * 			  - A health check state of this panel 
	 */
	public CollapsiblePanel(Icon icon, HealthCheckState state) {

		// initialize the border and opaqueness of this panel
		setBorder(VISIBLE_BORDER);
		// Not opaque, so the container's background shows around the rounded border.
		setOpaque(false);

		// setup the layout management
		setLayout(new CollapsibleLayout(0));

		// create the Header
		setupHeaderPanel(icon, state);
	}

	/**
	 * Sets the header component
	 * @param customHeaderComponent
	 */
	public void setHeaderCustomComponent(JComponent customHeaderComponent) {
		headerPanel.setCustomHeaderComponent(customHeaderComponent);
	}

	/**
	 * Creates the header of the collapsible panel
	 * @param icon
	 * 			- Logo which would be added in the panel
	 * @param state
	 * 			- A health check state of the panel
	 */
	private void setupHeaderPanel(Icon icon, HealthCheckState state) {
		// The empty label is a placeholder on the header's right side until
		// setHeaderCustomComponent swaps it out.
		headerPanel = new CollapsiblePanelHeader(this, icon, new JLabel(""),
				state);
		// The header must be the first child. setExpanded relies on index 0 being the header.
		this.add(headerPanel);
	}

	/**
	 * Sets the title of the panel
	 * @param title
	 * 			- Title which would be set to the panel
	 */
	public void setTitle(String title) {
		headerPanel.setTitle(title);
	}

	/**
	 * Sets whether or not the body of the panel is expanded or collapsed
	 * @param expand
	 * 			- if set to true, the body will be displayed
	 * 			- if set to false, the body will be hidden
	 */
	public void setExpanded(boolean expand) {
		// Starts at 1 so the header at index 0 stays visible. Only the body components are shown
		// or hidden.
		for (int i = 1; i < this.getComponentCount(); i++) {
			getComponent(i);
			this.getComponent(i).setVisible(expand);
		}
		expanded = expand;
		// Keeps the header's icon and border in step with the new state.
		headerPanel.setExpanded(expand);
	}

	/**
	 * Return whether or not the panel is currently expanded or collapsed
	 * @return - true if the node is expanded, false if not
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Stand-alone demo that shows one panel between two labels.
	 */
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("Panel Test");
		Icon largeIcon = ImageManager.getInstance().getIcon(
				ImageManager.ICON_HEALTH_CHECK_FAIL[0]);
		CollapsiblePanel collapsible = new CollapsiblePanel(largeIcon,
				HealthCheckState.Fail);
		collapsible.setHeaderCustomComponent(new HyperlinkLabel(
				"Configure"));
		// Added after the header, so it becomes body content that collapses.
		collapsible.add(new JLabel("all your bases are belong to us!"));
		collapsible.setTitle("Transaction Log");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel();
		panel.setLayout(new CollapsibleLayout(0));
		panel.add(new JLabel("Above"));
		panel.add(collapsible);
		panel.add(new JLabel("Below"));
		frame.getContentPane().add(panel);

		frame.pack();
		frame.setVisible(true);
	}
}
