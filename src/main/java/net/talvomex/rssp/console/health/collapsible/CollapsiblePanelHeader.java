package net.talvomex.rssp.console.health.collapsible;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.talvomex.rssp.console.health.AbstractCheckPanel;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.health.HealthCheckState;

/**
 * Header View of a CollapsiblePanel contains logic about the title bar of the
 * collapsible panel and as such contains UI components such as the title,
 * border, gradients, and control widgets such as collapse/expand
 */
public class CollapsiblePanelHeader extends JPanel {
	/**
	 * Gradient Color configuration
	 */
	public static final Color MEDIUM_GRAY = new Color(181, 181, 181);
	public static final Color LIGHT_GRAY = new Color(241, 241, 241);
	public static final Color MEDIUM_RED = new Color(173, 25, 25);
	public static final Color LIGHT_RED = new Color(255, 191, 191);
	public static final Color MEDIUM_YELLOW = new Color(205, 184, 12);
	public static final Color LIGHT_YELLOW = new Color(250, 250, 130);

	/**
	 * Icons representing the +/- control widgets
	 */
	private static final ImageIcon COLLAPSE = ImageManager.getInstance()
			.getSmallIcon(ImageManager.ICON_PANEL_COLLAPSE);
	private static final ImageIcon EXPAND = ImageManager.getInstance()
			.getSmallIcon(ImageManager.ICON_PANEL_EXPAND);

	/**
	 * Borders which are rendered for the header when expanded and collapsed
	 */
	protected static final Border BOTTOM_BORDER = new BottomBorder(Color.BLACK);
	protected static final Border INVISIBLE_BORDER = BorderFactory
			.createEmptyBorder(1, 1, 0, 1);

	/**
	 * Constant values for the title bar padding
	 */
	private static final int SPACE = 2;
	private static final int GAP = 8;

	/**
	 * The default idea here is that the components will be laid out in three regions: 
	 * [ICON] [TITLE]	...			  [HEADER_COMPONENT] [COLLAPSE]
	 */
	private JLabel iconLabel;
	private JLabel titleLabel;
	private JLabel collapseLabel;
	private CollapsiblePanel parent;
	private JComponent customHeaderComponent;
	private HealthCheckState state;

	/**
	 * Creates a new CollapsiblePanelHeader
	 * 
	 * @param parent
	 *            - the parent CollapsiblePanel
	 * @param icon
	 *            - the image that will be on the left side of the header
	 * @param customHeaderComponent
	 * 			  - the component that will be on the right side of the header
	 */
	public CollapsiblePanelHeader(final CollapsiblePanel parent, Icon icon,
			JComponent customHeaderComponent, HealthCheckState state) {
		super();

		this.customHeaderComponent = customHeaderComponent;

		// store reference to panel.
		this.parent = parent;

		// collapseLabel is created inside setupCollapseExpand, which must run before the label is
		// added and constrained below.
		this.state = state;
		
		// setup the collapse/expand ability
		setupCollapseExpand();

		// initialize border and background
		this.setBorder(BOTTOM_BORDER);
		// Only the cleared area uses this color. paintComponent then covers it with a gradient
		// chosen by state.
		this.setBackground(MEDIUM_GRAY);

		// set the layout for this component
		SpringLayout layout = new SpringLayout();
		this.setLayout(layout);

		// Default LEFT area: setup the icon area
		iconLabel = new JLabel(icon);
		this.add(iconLabel);

		// Default LEFT area: setup the title area
		titleLabel = AbstractCheckPanel.createBoldLabel("");
		this.add(titleLabel);

		// Default RIGHT area: setup collapse image
		this.add(collapseLabel);

		// Default LEFT area: setup layout between panel, icon, and title
		
		// position the icon with respect to the top left corner
		layout.putConstraint(SpringLayout.NORTH, iconLabel, SPACE,
				SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, iconLabel, SPACE,
				SpringLayout.WEST, this);
		
		// position the label to the right of the icon
		layout.putConstraint(SpringLayout.NORTH, titleLabel, SPACE,
				SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, titleLabel, GAP,
				SpringLayout.EAST, iconLabel);

		// Default RIGHT area: setup layout between panel and collapse image
		// where the collapse image is positioned at the top right of the
		// collapsible panel
		layout.putConstraint(SpringLayout.NORTH, collapseLabel, SPACE,
				SpringLayout.NORTH, this);
		// East offsets are measured from the panel's east edge, so -SPACE places the image 2 px in
		// from the right.
		layout.putConstraint(SpringLayout.EAST, collapseLabel, -SPACE,
				SpringLayout.EAST, this);

		// add the initial custom header component; it is positioned when it
		// gets replaced through setCustomHeaderComponent
		this.add(customHeaderComponent);

		// Set the height and width of the component
		SpringLayout.Constraints c = layout.getConstraints(this);
		// Height is 2 * SPACE plus the tallest child. For example, with a 16 px icon, a 14 px
		// title and a 12 px collapse image, the height is 4 + 16 = 20.
		c.setHeight(getMaxSpringHeight());
		// Width follows the panel's own width, so the header stretches with its container.
		c.setWidth(Spring.width(this));
	}

	/**
	 * Simply sets the title
	 * 
	 * @param title
	 *            - Title which would be set on the panel
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * Sets a custom header component
	 * 
	 * @param newHeaderComponent
	 *            - the new component to place on the right hand side of the
	 *            panel.
	 */
	public void setCustomHeaderComponent(JComponent newHeaderComponent) {
		// A null component is ignored, and the current one stays in place.
		if (newHeaderComponent != null) {

			// swap out components
			remove(customHeaderComponent);
			customHeaderComponent = newHeaderComponent;
			this.add(customHeaderComponent);

			// position the new component to the left of the collapse image
			SpringLayout layout = (SpringLayout) this.getLayout();

			layout.putConstraint(SpringLayout.NORTH, customHeaderComponent,
					SPACE, SpringLayout.NORTH, this);
			// -GAP keeps the new component's right edge 8 px left of the collapse image.
			layout.putConstraint(SpringLayout.EAST, customHeaderComponent,
					-GAP, SpringLayout.WEST, collapseLabel);
		}
	}

	/**
	 * Creates the collapse image and lets a left click on the header toggle
	 * the parent panel
	 */
	private void setupCollapseExpand() {

		// set the image based icon
		collapseLabel = new JLabel(COLLAPSE);

		// set the expand/collapse functionality
		MouseListener mouseListener = new MouseAdapter() {
			/**
			 * Toggles the parent panel on a left click on the header
			 */
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only left clicks anywhere on the header toggle the panel. Other buttons do
				// nothing.
				if (SwingUtilities.isLeftMouseButton(e)) {

					// expand/collapse all of the children
					parent.setExpanded(!parent.isExpanded());

					// switch the collapse/expand images
					setExpanded(parent.isExpanded());
				}
			}
		};

		addMouseListener(mouseListener);
	}

	/**
	 * Sets whether or not the header is expanded or collapsed
	 * 
	 * @param expanded
	 *            - determines whether or not the panels contents will be
	 *            expanded or collapsed. As well as setting the icons
	 *            appropriate for the state of the panel.
	 */
	public void setExpanded(boolean expanded) {
		if (expanded) {
			// Expanded shows the EXPAND icon with a bottom line separating header and body.
			collapseLabel.setIcon(EXPAND);
			this.setBorder(BOTTOM_BORDER);
		} else {
			collapseLabel.setIcon(COLLAPSE);
			// Collapsed keeps 1 px on top, left and right but drops the bottom line, since no body
			// follows.
			this.setBorder(INVISIBLE_BORDER);
		}
	}

	/**
	 * Returns a height that represents the max height of the current header
	 * 
	 * @return - the height for the header is calculated as follows:
	 * 			- [magnitude of largest child]+[ total padding for component]
	 */
	private Spring getMaxSpringHeight() {
		// Height springs are bound to the components present now, including the placeholder custom
		// component.
		Spring leftAreaHeight = Spring.max(Spring.height(iconLabel),
				Spring.height(titleLabel));
		Spring rightAreaHeight = Spring.max(
				Spring.height(customHeaderComponent),
				Spring.height(collapseLabel));
		return Spring.sum(Spring.constant(SPACE * 2), Spring.max(leftAreaHeight,
				rightAreaHeight));
	}

	/**
	 * Responsible for drawing the background of the header
	 * 
	 * @param g
	 *            - Graphics object assist with drawing
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		Dimension d = getSize();

		g2d.setBackground(this.getBackground());
		// Clears to the background color before the gradient is drawn over it.
		g2d.clearRect(0, 0, d.width, d.height);

		// draw with the logical shape
		Shape drawShape = getShape(d);

		// The gradient runs vertically from the light color at the top to the medium color at the
		// bottom.
		g2d.setPaint(getGradientPaint(d));
		g2d.fill(drawShape);
	}

	/**
	 * Sets the gradient paint depending on the state of panel
	 */
	private GradientPaint getGradientPaint(Dimension d) {
	
		// Switching on a null state throws NullPointerException. Any state other than Fail or
		// Warning is drawn in gray.
		switch (this.state) {
			case Fail:
				return new GradientPaint(0.0f, 0.0f, LIGHT_RED, 0.0f, d.height,
						MEDIUM_RED);
			case Warning:
				return new GradientPaint(0.0f, 0.0f, LIGHT_YELLOW, 0.0f, d.height,
						MEDIUM_YELLOW);
			default:
				return new GradientPaint(0.0f, 0.0f, LIGHT_GRAY, 0.0f, d.height,
						MEDIUM_GRAY);
		}
	}

	private Shape getShape(Dimension d) {
		return new Rectangle2D.Float(0, 0, d.width, d.height);
	}

}
