package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.health.HealthComponentResult;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * A Panel that displays one or more alternative panels where only one is
 * displayed at any one time. The card panel contains a series of clickable
 * labels that reveal the alternative panels. Each panel in the card panel has
 * an icon and a formal name. The user selects the panel by clicking the name of
 * the panel.
 */
@Deprecated
public class ModuleCardPanel extends JPanel {

	private JPanel clickPanel;
	private JScrollPane mainPane;
	private static final Color PURPLE = new Color(153, 50, 204);

	private HealthComponentResult healthResult;
	private TabContext context;
	private Map<String, Element> moduleViewMap;
	private Map<String, JComponent> componentMap;
	private HealthPanelFactory panelFactory;
	private String currentModuleTitle = null;

	private static Logger logger = Logger.getLogger(ModuleCardPanel.class); 

	/**
	 * Constructor. Creates a card panel with the row of clickable labels on
	 * top and the scrollable area for the revealed panel below.
	 */
	public ModuleCardPanel(HealthComponentResult healthResult, TabContext context, HealthPanelFactory panelFactory) {


		this.healthResult = healthResult;
		this.context = context;
		this.moduleViewMap = new HashMap<String, Element>();
		this.componentMap = new HashMap<String, JComponent>();
		this.panelFactory = panelFactory;
		// Values -1 and -2 are TableLayout FILL and PREFERRED: the single column fills the width,
		// the link row takes its preferred height and the scroll area fills the rest.
		double[][] size = { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL } };
		TableLayout tableLayout = new TableLayout(size);

		setLayout(tableLayout);

		clickPanel = new GradientPanel(new Color(13684682), Color.WHITE);
		clickPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		clickPanel.setOpaque(false);
		clickPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 10, 0));
		// A 20 pixel strut is added before the first link and after each one, so links are spaced
		// evenly.
		clickPanel.add(Box.createHorizontalStrut(20));
		mainPane = makeScrollPane(new JPanel());
		add(clickPanel, "0,0");
		add(mainPane, "0,1");

	}

	/**
	 * Create a reveal panel component. A reveal panel component reveals the
	 * panel represented by the specified name and will show an icon and name
	 * for the component.
	 * 
	 * @param title
	 *            the name of the panel
	 * @param icon
	 *            the icon for the panel
	 */
	public void addPanel(String title, Icon icon, Element moduleView) {

		clickPanel.add(makeClickComponent(title, icon));
		clickPanel.add(Box.createHorizontalStrut(20));
		// Titles are the map keys, so adding the same title twice replaces the earlier view; a
		// title added by both overloads shows the component, which is looked up first.
		moduleViewMap.put(title, moduleView);
	}

	public void addPanel(String title, Icon icon, JComponent component) {
		clickPanel.add(makeClickComponent(title, icon));
		clickPanel.add(Box.createHorizontalStrut(20));
		componentMap.put(title, component);
	}

	/**
	 * Searches only one level into the link panels built by makeClickComponent and matches by
	 * exact title text; returns null when nothing matches.
	 */
	private HyperlinkLabel findHyperlinkLabel(String title) {
		Component[] components = clickPanel.getComponents();
		for (Component comp: components) {
			if (comp instanceof JPanel) {
				Component[] panelComps = ((JPanel)comp).getComponents();
				for (Component panelComp: panelComps) {
					if (panelComp instanceof HyperlinkLabel) {
						HyperlinkLabel hyperlink = (HyperlinkLabel)panelComp;
						if (hyperlink.getText().equals(title)) {
							return hyperlink;
						}
					}
				}

			}
		}
		return null;
	}

	/**
	 * Show the panel given the specified name, which was added to the card
	 * panel by way of the addPanel method.
	 * 
	 * @param title
	 *            the name of the panel
	 */
	public void show(String title) {
		// If no link has this title the label is null and highlightHyperlink throws
		// NullPointerException.
		show(title, findHyperlinkLabel(title));
	}

	public void show(String title, HyperlinkLabel hyperlink) {
		
		if (title==null) return;
		
		unhighlightHyperlinks();
		highlightHyperlink(hyperlink);

		// The title is recorded before the view is built, so it stays set even when factory
		// construction fails below.
		currentModuleTitle = title;

		JComponent component = componentMap.get(title);

		// Element-backed modules are built again on every show; only components added directly are
		// reused.
		if (component==null) {
			Element moduleView = moduleViewMap.get(title);
			HealthModuleFactoryInterface moduleFactory = null;
			try {
				moduleFactory = panelFactory.constructModule(moduleView);

			} catch (Exception e) {
				logger.error("Failed to construct factory for healthModule", e);
				// On factory failure the previous view is left in place.
				return;
			}

			component = moduleFactory.construct(healthResult, moduleView, context);
		}
		
		mainPane.getViewport().setView(component);		
		
		// Scrolls the new view back to its top left corner, since the viewport may keep the old
		// position.
		component.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
	}

	protected JScrollPane makeScrollPane(Component component) {

		JScrollPane scroll = new BorderlessScrollPane(component);
		scroll.getVerticalScrollBar().setUnitIncrement(10);
		// Horizontal scrolling is turned off, so module views must fit the width.
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		return scroll;
	}

	public String getCurrentModuleTitle() {
		return this.currentModuleTitle;
	}

	protected JComponent makeClickComponent(String title, Icon icon) {

		HyperlinkLabel hyperlink = new HyperlinkLabel();

		hyperlink.setFont(new Font("Arial", Font.PLAIN, 12));
		hyperlink.setOpaque(false);
		hyperlink.setText(title);
		hyperlink.setAction(new RevealPanelAction(title));

		// Two preferred-size columns: icon on the right of the first, link on the left of the
		// second, both vertically centred.
		double[][] size = { { TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
		TableLayout tableLayout = new TableLayout(size);

		JPanel linkPanel = new JPanel(tableLayout);
		JLabel iconLabel = new JLabel(icon);
		iconLabel.setOpaque(false);
		iconLabel.setBorder(BorderFactory.createEmptyBorder());
		linkPanel.add(iconLabel, "0,0,r,c");
		linkPanel.add(hyperlink, "1,0,l,c");
		linkPanel.setOpaque(false);

		return linkPanel;
	}

	protected void unhighlightHyperlinks() {
		Component[] components = clickPanel.getComponents();
		for (Component comp: components) {
			if (comp instanceof JPanel) {
				Component[] panelComps = ((JPanel)comp).getComponents();
				for (Component panelComp: panelComps) {
					if (panelComp instanceof HyperlinkLabel) {
						HyperlinkLabel hyperlink = (HyperlinkLabel)panelComp;
						hyperlink.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
					}
				}
			}
		}
	}

	protected void highlightHyperlink(HyperlinkLabel hyperlinkLabel) {
		hyperlinkLabel.setForeground(ModuleCardPanel.PURPLE);
	}

	/**
	 * Action denoting the component that triggers the display of a panel in the
	 * card panel.
	 */
	public class RevealPanelAction extends AbstractAction {
		protected final String title;

		/**
		 * Constructor. Constructs a reveal panel action for the panel having
		 * the specified panel name.
		 * 
		 * @param tabTitle
		 *            panel name
		 */
		public RevealPanelAction(String tabTitle) {
			title = tabTitle;
		}

		/**
		 * Shows the panel that this action represents. When shown it is revealed
		 * within the body of the card panel.
		 * 
		 * @param e
		 *            event whose source is the clicked hyperlink label
		 */
		public void actionPerformed(ActionEvent e) {
			
			// The event source must be the HyperlinkLabel the action was attached to, which
			// makeClickComponent guarantees.
			HyperlinkLabel hyperlink = (HyperlinkLabel)e.getSource();
			show(title, hyperlink);			
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension superPreferredSize = super.getPreferredSize();
		// The click row height is added on top of the layout's preferred height.
		superPreferredSize.setSize(superPreferredSize.getWidth(), superPreferredSize.getHeight() + clickPanel.getPreferredSize().getHeight()); 
		return superPreferredSize;
	}
	
	public static void main(String[] args) throws Exception {

		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		JFrame frame = new JFrame("Carded Panel");
		frame.getContentPane().setLayout(new BorderLayout(5, 5));

		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
