/*
 * Shows a row of hyperlinks above a single card area, in the manner of a tabbed pane. Each
 * addPanel call registers a title with its map and adds a link; the first link is highlighted and
 * shown at once. Showing a title empties the card area and asks the TimeSeriesHealthCheckFactory
 * to build a new component from the shared chart map and that title's map, so a card is rebuilt on
 * every click. SpringLayout pins the links to the top right with the card area below, and the
 * panel's own size springs follow the card area.
 */
package net.talvomex.rssp.console.health;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

import net.talvomex.gui.HyperlinkLabel;

/**
 * This panel acts as a sort of tabbed pane without actually using a JTabbedPane
 * component. The top panel shows the clickable hyperlinks to choose the
 * category of information, like the tabs in a JTabbedPane. The bottom panel
 * shows the card constructed for the chosen category.
 */
public class CheckComponentCardPanel extends JPanel
{
	private Box clickPanel;

	private JPanel cardPanel;

	private CardLayout cardLayout;

	private static final Color PURPLE = new Color(153, 50, 204);

	private TimeSeriesHealthCheckFactory tshcf;

	/**
	 * Passed unchanged to every card the factory constructs.
	 */
	private Map chartMap;

	/**
	 * A repeated title replaces its map but still adds another link.
	 */
	private Map<String, Map> cardMaps;

	public CheckComponentCardPanel(TimeSeriesHealthCheckFactory tshcf,
			Map chartMap)
	{
		this.tshcf = tshcf;
		cardMaps = new HashMap<String, Map>();
		this.chartMap = chartMap;
		setOpaque(false);
		SpringLayout springLayout = new SpringLayout();
		setLayout(springLayout);

		// create panel for holding the mouse clickable titles
		clickPanel = Box.createHorizontalBox();
		clickPanel.setOpaque(false);

		cardPanel = new JPanel();
		cardPanel.setLayout(new BorderLayout(5, 5));

		add(clickPanel);
		// Only the east edges are tied, so the links sit right-aligned with no left constraint.
		springLayout.putConstraint(SpringLayout.EAST, clickPanel, 0,
				SpringLayout.EAST, this);

		springLayout.putConstraint(SpringLayout.NORTH, clickPanel, 0,
				SpringLayout.NORTH, this);
		add(cardPanel);
		springLayout.putConstraint(SpringLayout.NORTH, cardPanel, 0,
				SpringLayout.SOUTH, clickPanel);

		SpringLayout.Constraints mainConstraints = springLayout
				.getConstraints(this);
		// The container's size springs follow only the card area, so the link row's height is left
		// out; getPreferredSize adds it back.
		mainConstraints.setHeight(Spring.height(cardPanel));
		mainConstraints.setWidth(Spring.width(cardPanel));
	}

	public void addPanel(String title, Map cardMap)
	{
		boolean firstHyperlink = false;
		// A strut follows every link, so the count never returns to zero and only the first call
		// is treated as first.
		if (clickPanel.getComponentCount() == 0)
		{
			firstHyperlink = true;
		}

		clickPanel.add(makeClickComponent(title, firstHyperlink));
		clickPanel.add(Box.createHorizontalStrut(5));

		cardMaps.put(title, cardMap);

		if (firstHyperlink)
		{
			show(title);
		}
	}

	public void show(String title)
	{
		// The old card is removed and the area is revalidated and repainted, because the content
		// changes after layout.
		cardPanel.removeAll();
		// A title with no entry passes a null map to the factory.
		Component c = tshcf.constructCard(title, chartMap, cardMaps.get(title));
		cardPanel.add(c);
		cardPanel.revalidate();
		cardPanel.repaint();
	}

	protected JComponent makeClickComponent(String title, boolean firstLink)
	{
		HyperlinkLabel hyperlink = new HyperlinkLabel();

		hyperlink.setFont(new Font("SansSerif", Font.PLAIN, 10));
		hyperlink.setText(title);
		hyperlink.setAction(new RevealPanelAction(title));
		if (firstLink)
		{
			// Only the first link starts highlighted; after that, highlighting changes through
			// RevealPanelAction.
			hyperlink.setForeground(PURPLE);
		}

		return hyperlink;
	}

	protected void unhighlightHyperlinks()
	{
		Component[] components = clickPanel.getComponents();
		for (Component comp : components)
		{
			if (comp instanceof HyperlinkLabel)
			{
				HyperlinkLabel hyperlink = (HyperlinkLabel) comp;
				hyperlink.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
			}
		}
	}

	protected void highlightHyperlink(HyperlinkLabel hyperlinkLabel)
	{
		hyperlinkLabel.setForeground(PURPLE);
	}

	public class RevealPanelAction extends AbstractAction
	{
		protected final String title;

		public RevealPanelAction(String title)
		{
			this.title = title;
		}

		public void actionPerformed(ActionEvent e)
		{
			show(title);
			// All links are reset before the clicked one is colored; the cast assumes the event
			// comes from a HyperlinkLabel.
			unhighlightHyperlinks();
			HyperlinkLabel hyperlink = (HyperlinkLabel) e.getSource();
			highlightHyperlink(hyperlink);
		}

	}

	public Dimension getPreferredSize()
	{
		Dimension superPreferredSize = super.getPreferredSize();

		// For example, a 200-pixel-high card area plus a 15-pixel link row gives a preferred
		// height of 215.
		superPreferredSize.setSize(superPreferredSize.getWidth(),
				superPreferredSize.getHeight()
						+ clickPanel.getPreferredSize().getHeight());
		return superPreferredSize;
	}

	public static void main(String[] args) throws Exception
	{
		// Opens an empty frame with the system look and feel; it does not create this panel.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		JFrame frame = new JFrame("Carded Panel");
		frame.getContentPane().setLayout(new BorderLayout(5, 5));
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
