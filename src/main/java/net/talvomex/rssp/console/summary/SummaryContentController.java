package net.talvomex.rssp.console.summary;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.FullyVisiblePopupMenu;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.style.GradientPainter;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.CancelTabAction;
import net.talvomex.rssp.console.CancelWindowAction;
import net.talvomex.rssp.console.ConsoleOptionsAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.PortletsInternalConfigElement;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.PortletsConfigElement;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.grouping.UngroupedNode;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.history.SummaryViewNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;

import org.jdom.Element;

/**
 * Class which controls a Summary Panel view following the MVC pattern.
 */
public class SummaryContentController extends RightHandContentController implements ActionListener
{
	/**
	 * Switches summaryPanel between the portlet card and the no-portlet card. Only refresh(List)
	 * chooses which card is shown, based on whether any portlets are selected.
	 */
	private CardLayout cardLayout;
	
	/**
	 * Displays the set of summary information.
	 * Resets itself as the group/site selections change.
	 */
	private JPanel summaryPanel;
	
	/** Displays the list of portlets for the site summary information. */
	private JPanel siteSummaryPanel;

	/** Left half of the summary page. */
	private JPanel leftPanel;

	/** Right half of the summary page. */
	private JPanel rightPanel ;
	
	//hyperlink to open the System Display Preferences dialog box.
	private HyperlinkLabel configLabel;

	private MouseAdapter mouseAdapter;

	/** List of Portlet instances to iterate over when clearing out all the portlets. */
	private LinkedList portlets = new LinkedList(); // Portlet

	private JPopupMenu portletMenu;
	
	/**
	 * Card names, used in the constructor to register the two cards and in refresh(List) to show
	 * one of them. Both places must use the same strings.
	 */
	private final static String SITE_SUMMARY_PANEL   = "siteSummary";
	private final static String NOPORTLET_SUMMARY_PANEL = "noportletSummary";
	

	/**
	 * Content Controller constructor
	 * @param name the name we should use for this controller
	 * @param context the TabContext created by the main application
	 * @see net.talvomex.rssp.console.TabContext
	 */
	public SummaryContentController(String name, TabContext context) 
	{
		// The portlets are built from config in setupSiteSummaryPanel, which calls findPortlet.
		// findPortlet needs the portlets list, which the field initializer creates before this
		// constructor body runs.
		super(name, context);	

		setupSiteSummaryPanel();
		JScrollPane pane = new JScrollPane(siteSummaryPanel);
		pane.setBorder(BorderFactory.createEmptyBorder());
		pane.getVerticalScrollBar().setUnitIncrement(10);
		// The layout helpers below pull in the portlets, and the scroll pane wraps
		// siteSummaryPanel. So siteSummaryPanel must exist before the pane is created.
		pane.getVerticalScrollBar().transferFocus();

		cardLayout = new CardLayout();
		summaryPanel = new JPanel(cardLayout);
		summaryPanel.add(pane, SITE_SUMMARY_PANEL);
		summaryPanel.add(setupNoPortletPane(),NOPORTLET_SUMMARY_PANEL);
		
		// createActions puts entries into summaryPanel's action map, so it must run after
		// summaryPanel is created.
		createActions();
	}

	public boolean isCancelable()
	{
		return true;
	}
	

	
	/**
	 * This method is responsible for showing the "noportletSummary" panel if the "summary"
	 * tab in the console does not have any current portlets selected.
	 * @return a JPanel component with the appropriate message panel information.
	 */
	private JPanel setupNoPortletPane()
	{
		String title = I18n.getInstance().getI18n("iss.summary.noportlets.label");
		String message = I18n.getInstance().getI18n("iss.summary.noportlets.message");
		ImageIcon imageIcon = ImageManager.getInstance().getImage("WM_genericAlert.png");
		String text = I18n.getInstance().getI18n("iss.summary.noportlets.link");
		configLabel = new HyperlinkLabel(text);
		// configLabel is assigned here and given its action later, in refresh(List). refresh must
		// not run before this method has been called.
		return  WatermarkMessagePanel.hyperlinkMessagePanel(title, message, imageIcon,configLabel);
	}
	
	/**
	 * This method is responsible for showing the "siteSummary" panel if the "summary"
	 * tab in the console does have current portlets selected.
	 */
	private void setupSiteSummaryPanel()
	{
		// The siteSummaryPanel is used to put the portlets on and offers a 
		// popup menu to select which portlets should be visible.
		siteSummaryPanel = new WatermarkPanel(new GradientPainter(Color.WHITE,new Color(245,245,255)));
		siteSummaryPanel.setBackground(Color.WHITE);
		siteSummaryPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		leftPanel  = new JPanel();
		leftPanel.setOpaque(false);
		rightPanel = new JPanel();
		rightPanel.setOpaque(false);
		
		
		SpringLayout layout = new SpringLayout();
		siteSummaryPanel.setLayout(layout);
		siteSummaryPanel.add(leftPanel);
		siteSummaryPanel.add(rightPanel);
		
		SpringLayout.Constraints cp = layout.getConstraints(siteSummaryPanel);
		SpringLayout.Constraints lp = layout.getConstraints(leftPanel);
		SpringLayout.Constraints rp = layout.getConstraints(rightPanel);
		
		layout.putConstraint(SpringLayout.WEST, leftPanel, 0, SpringLayout.WEST, siteSummaryPanel);
		layout.putConstraint(SpringLayout.NORTH, leftPanel, 0, SpringLayout.NORTH, siteSummaryPanel);
		layout.putConstraint(SpringLayout.NORTH, rightPanel, 0, SpringLayout.NORTH, siteSummaryPanel);		
		// With the 16 pixel gap and a half width of (panel width / 2 - 13) for each side, the
		// total is 16 - 26 = 10 pixels narrower than the panel. The 5 pixel empty border on each
		// side adds up to the same 10 pixels. For example, a 1000 pixel panel gives two columns of
		// 487 pixels and 10 pixels of slack.
		layout.putConstraint(SpringLayout.WEST, rightPanel, 16, SpringLayout.EAST, leftPanel);
		
		int spacer = 13;		
		// WidthSpring reads the panel's current size on every call, so the column width follows
		// the panel when it is resized. Before the first layout the size is 0, which makes each
		// half -13.
		Spring halfWidth = Spring.sum(Spring.scale(new WidthSpring(siteSummaryPanel),0.5f),Spring.minus(Spring.constant(spacer)));
		
		// The container height is the taller of the two columns, so the scroll pane can scroll far
		// enough to show the longer column.
		cp.setHeight(Spring.max(Spring.height(leftPanel),Spring.height(rightPanel)));  
		lp.setWidth(halfWidth);
		rp.setWidth(halfWidth);  
		
		mouseAdapter = new MouseAdapter() 
		{
			public void mouseReleased(MouseEvent e) 
			{
				if(e.isPopupTrigger()) 
				{
					// The checkbox states are recomputed from the live portlet list every time the
					// menu opens. A selection can change through the popup menu or through the
					// action menu, so the state is not cached.
					toggleVisible(portletMenu);
		
					portletMenu.show(siteSummaryPanel, e.getX(), e.getY());
					
				}
			}
		};
		siteSummaryPanel.addMouseListener(mouseAdapter);
		
		PortletsConfigElement configElement = getPortletConfigElement();
		PortletsInternalConfigElement internalConfigElement = getPortletsInternalConfigElement();
		
		// Reuse the previous portlet instances if they are found, otherwise construct new ones
		setSelectedPortlets(buildPortlets(configElement, internalConfigElement));
		
		createPopupMenu(internalConfigElement);
	}
	
	// ==============================================================================
	//
	//    Portlet management step
	//
	// ==============================================================================
	
	
	/**
	 * @return an instance of a PortletsInternalConfigElement object
	 * @see net.talvomex.rssp.console.PortletsInternalConfigElement
	 */
	private PortletsInternalConfigElement getPortletsInternalConfigElement() 
	{
		PortletsInternalConfigElement internalConfigElement = new PortletsInternalConfigElement();
				
		// The load call returns the object to use, which may not be the instance passed in, so the
		// returned value replaces the local variable.
		internalConfigElement = (PortletsInternalConfigElement)context.getAppContext().loadInternalConfigElement(internalConfigElement);
		return internalConfigElement;
	}

	/**
	 * @return an instance of a PortletsConfigElement object
	 * @see net.talvomex.rssp.console.config.PortletsConfigElement
	 */
	private PortletsConfigElement getPortletConfigElement() 
	{
		PortletsConfigElement  configElement = new PortletsConfigElement();
		configElement = (PortletsConfigElement)context.loadConfigElement(configElement);
		return configElement;
	}
	
	/**
	 * This method is responsible for building the list of checkbox menu items, one per
	 * portlet selection option.
	 * @param internalConfigElement a PortletsInternalConfigElement
	 */
	private void createPopupMenu(PortletsInternalConfigElement internalConfigElement) 
	{
		// this is the popup menu to display the portlet selection options
		portletMenu = new FullyVisiblePopupMenu();

		List available = internalConfigElement.getAvailablePortletNames();
		Iterator avIt = available.iterator();
		while (avIt.hasNext()) 
		{
			String name = (String) avIt.next();
			JCheckBoxMenuItem menuItem = createPortletMenuOption(name);
			portletMenu.add(menuItem);
		}
		context.showActionDescriptionsFor(portletMenu);	
	}
	
	/**
	 * This method is responsible for building a single checkbox menu item, according to the
	 * portlet name passed in the parameter.
	 * @param name a String value
	 * @return JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem createPortletMenuOption(final String name)
	{
		BlockableTabAppAction action = new BlockableTabAppAction(I18n.getInstance().getI18n(name),  context) 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Toggles the portlet: if it is currently shown it is removed, otherwise it is
				// added. Both branches only write the config. The view changes later, when
				// configChanged sees the portlets key and rebuilds.
				Portlet portlet = findPortlet(name);
				
				if (portlet != null) 
				{
					removePortlet(portlet.getName());
				} 
				else 
				{
					addPortlet(name);
				}
			}
		};		

		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(action);
		
		String description = I18n.getInstance().getI18n("iss.summary.portlet.description" , 
				new Object[]{action.getValue(Action.NAME) });
		
		action.putValue(Action.LONG_DESCRIPTION,description);
		
		
		// Toggling is enabled only for an authenticated site, or for a group or site range in the
		// tree. For any non-tree controller, or when nothing is selected, it is disabled.
		action.addActionEnabler(new ActionEnabler()
				{
					public boolean shouldEnable()
					{
						ContentController contentController = context.getActiveContentController();
						
						if ( contentController instanceof GenericTreeController)
						{
							GenericTreeController treeController = (GenericTreeController)contentController;
							
							ManagedObject managedObject = treeController.getCurrentManagedObject();
							if ( managedObject instanceof SiteNode)
							{
								SiteMemento siteMemento = ((SiteNode)managedObject).getSiteMemento();
								return treeController.isAuthenticated(siteMemento);
							}
							return managedObject != null && (managedObject.isGroup() || managedObject.isSiteRange());	
						}
						else
						{
							return false;
						}
					}
				}
		);
		
		menuItem.setSelected(findPortlet(name) != null);
		
		// toggleVisible reads this "name" client property back to look up the portlet. The key
		// must match in both places.
		menuItem.putClientProperty("name", name);
		return menuItem;
	}
	
	/**
	 * This method is responsible for taking any new Portlet instances that we may need and
	 * rebuild them in the GUI.
	 */
	public void rebuildPortlets() 
	{
		PortletsConfigElement  configElement = getPortletConfigElement();
		PortletsInternalConfigElement internalConfigElement = getPortletsInternalConfigElement();
		// Reuse the previous portlet instances if they are found, otherwise construct new ones
		LinkedList newportletList = buildPortlets(configElement, internalConfigElement);
		
		summaryPanel.revalidate();
		summaryPanel.repaint();
		
		// Work out which portlet names are new before setSelectedPortlets replaces the list. After
		// the swap, findPortlet would already find the new ones.
		ArrayList addedPortlets = new ArrayList();
		
		Iterator it = newportletList.iterator();
		while (it.hasNext()) 
		{
			Portlet portlet = (Portlet)it.next();
			
			if(findPortlet(portlet.getName()) == null) 
			{
				addedPortlets.add(portlet.getName());
			}
		}
		
		setSelectedPortlets(newportletList);
		
		// Only the newly added portlets are refreshed. If the list is empty, refresh(List) has
		// nothing to do.
		if (context.isAuthenticated(context.getCurrentSite()))
			refresh(addedPortlets);
	}
	
	/**
	 * This method is responsible for setting the internal LinkedList of Portlets to the 
	 * list passed in the parameter.
	 * @param portletList
	 */
	protected void setSelectedPortlets(LinkedList portletList) 
	{
		// The list is replaced rather than copied. Any earlier reference to the old list keeps its
		// old contents.
		portlets = portletList;
	}

	/**
	 * This method is responsible for actually assembling all of the Portlet objects
	 * used in the ConsoleSummaryPage
	 * @param configElement a PortletsConfigElement
	 * @param internalConfigElement a PortletsInternalConfigElement
	 * @return LinkedList - portletList
	 */
	protected LinkedList buildPortlets(PortletsConfigElement configElement, PortletsInternalConfigElement internalConfigElement) 
	{
		// Building also re-lays out leftPanel and rightPanel, so this has visible effects in the
		// view before setSelectedPortlets is called.
		LinkedList newportletList = loadPortlets(configElement, internalConfigElement);
		setupPortlets(newportletList);
		return newportletList;
	}
	
	/**
	 * This method is responsible for actually assembling all of the Portlet objects
	 * used in the ConsoleSummaryPage
	 * @param configElement a PortletsConfigElement
	 * @param internalConfigElement a PortletsInternalConfigElement
	 * @return LinkedList - list if actually instantiated Portlet instances
	 */
	private LinkedList loadPortlets(PortletsConfigElement configElement, PortletsInternalConfigElement internalConfigElement) 
	{
		List selectedPortlets = configElement.getSelectedPortletNames();
		LinkedList newportlets = new LinkedList();
		
		Iterator it = selectedPortlets.iterator();
		while (it.hasNext()) 
		{
			String portletName = (String)it.next();
			
			Element portletElement = internalConfigElement.getPortletElement(portletName);
			// Existing instances are reused by name. This keeps their views and state; only newly
			// selected names are constructed.
			Portlet portlet = findPortlet(portletName);
			
			if (portlet == null) 
			{
				// constructPortlet returns null on failure, and that portlet is then left out of
				// the list.
				Portlet newportlet = constructPortlet(portletName, portletElement);
				if (newportlet != null)
				{
					newportlets.add(newportlet);
				}
			}
			else 
			{
				newportlets.add(portlet);
			}
		}
		
		return newportlets;
	}

	/**
	 * This method is reponsible for attempting to find a Portlet instance in our internal collection, based upon the 
	 * name that has been passed in.
	 * @param name a known name of a deployed portlet
	 * @return a Portlet instance or null, if it could not be located
	 * @see net.talvomex.rssp.console.summary.Portlet
	 */
	 private Portlet findPortlet(String name) 
	 {
		Iterator portletIt = portlets.iterator();
		while (portletIt.hasNext()){
			Portlet portlet = (Portlet)portletIt.next();
			if(portlet.getName().equals(name))
				return portlet;
		}
		return null;
	}
	
	/**
	 * @return boolean - is true if any of the portlets is blocked
	 */
	@Override
	public boolean shouldBlock() 
	{
		for(Object portlet : portlets)
		{
			
			// Every portlet is assumed to also be a SummaryViewTreeBlockingWindow. If one is not,
			// this cast throws ClassCastException.
			SummaryViewTreeBlockingWindow window = (SummaryViewTreeBlockingWindow)portlet;
			if ( window.isBlocked() )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method is responsible for knowing the class name that is associated to the portlet and 
	 * then locating it and attempting to instantiate an instance of the class associated with this
	 * portlet
	 * @param portletName String portlet identifier (i.e. 'portlet1')
	 * @param portletElement a JDOM Element object which houses all of the elements
	 * @return a Portlet instance or null if one could not be instantiated.
	 * @see net.talvomex.rssp.console.summary.Portlet
	 */
	private Portlet constructPortlet(String portletName, Element portletElement) 
	{
		Exception exception = null;
		
		try 
		{
			// The portlet class must be public and have a public constructor taking (String,
			// Element, TabContext). If portletElement is null, this line throws
			// NullPointerException, which none of the catch blocks below handle.
			String className = portletElement.getAttributeValue("class");
			Class portletClass = Class.forName(className);
			Constructor portletConst =
				portletClass.getConstructor(
						new Class[] { 
								String.class, 
								Element.class,
								TabContext.class });
			Portlet portlet = 
				(Portlet)portletConst.newInstance(
						new Object[] { portletName, portletElement, 
								context});
			addCommonPortletActions(portlet);
			return portlet;
		} catch (ClassNotFoundException e) {
			exception = e;
		} catch (NoSuchMethodException e) {
			exception = e;
		} catch (InstantiationException e) {
			exception = e;
		} catch (IllegalAccessException e) {
			exception = e;
		} catch (InvocationTargetException e) {
			exception = e;
		}
		
		if (exception != null) 
		{
			// Each reflection failure is reported once, and the method then returns null.
			context.showError("Unable to construct portlet", exception);
		}
		
		return null;
	}
	
	/**
	 * This method is responsible for assembling the Portlets into the left, right panels
	 * and building the final visual elements associated to the ConsoleSummaryPage
	 * @param portletList - list of Portlet instances
	 */
	private void setupPortlets(List portletList) 
	{
		TableLayout leftLayout = new TableLayout();
		leftLayout.insertColumn(0, TableLayout.FILL);
		TableLayout rightLayout = new TableLayout();
		rightLayout.insertColumn(0, TableLayout.FILL);
		
		leftPanel.removeAll();
		rightPanel.removeAll();
		leftPanel.setLayout(leftLayout);
		rightPanel.setLayout(rightLayout);
		
		int count = 0;
		Iterator i = portletList.iterator();

		while (i.hasNext()) 
		{
			Portlet portlet = (Portlet)i.next();

			// Portlets alternate between columns in selection order. Indexes 0, 2, 4 go to the
			// left, 1, 3, 5 to the right.
			if (count % 2 == 0)
				addPortlet(portlet, leftPanel, leftLayout);
			else
				addPortlet(portlet, rightPanel, rightLayout);

			count++;
		}
	}

	
	private void addPortlet(Portlet portlet, JPanel panel, TableLayout layout) 
	{
		// Each portlet takes two rows: a preferred-height row for its view, then a fixed 15 pixel
		// gap row below it.
		int row = layout.getNumRow();
		layout.insertRow(row, TableLayout.PREFERRED);
		panel.add(portlet.getView(), "0 " + row);
		row = layout.getNumRow();
		layout.insertRow(row, 15);
	}
	
	/**
	 * This method is responsible for constructing some of the common actions that may be 
	 * added to all portlets.
	 * @param portlet Portlet instance
	 * @see net.talvomex.rssp.console.summary.PortletRefreshAction
	 * @see net.talvomex.rssp.console.CancelWindowAction
	 * @see net.talvomex.rssp.console.summary.ClosePortletAction
	 */
	private void addCommonPortletActions(Portlet portlet) 
	{
		PortletPanel view = portlet.getView();
		
		// The actions are registered in the view's ActionMap before the header buttons are added,
		// because the buttons are looked up from that same map.
		view.getActionMap().put(
				PortletPanel.REFRESH,
				new PortletRefreshAction(context, portlet, this));
		
		view.getActionMap().put(
				PortletPanel.CANCEL,
				new CancelWindowAction(context, portlet));
		
		view.getActionMap().put(
				PortletPanel.CLOSE,
				new ClosePortletAction(context, portlet, this));
		
		portlet.getView().addHeaderButton(
				context,
				view.getActionMap().get(PortletPanel.REFRESH));
		
		portlet.getView().addHeaderButton(
				context,
				view.getActionMap().get(PortletPanel.CANCEL));
		
		portlet.getView().addHeaderButton(
				context,
				view.getActionMap().get(PortletPanel.CLOSE));
	}
	
	/**
	 * This method is responsible for representing the popup menu, which represents
	 * the selected Portlets for a user.
	 * @param me MenuElement
	 */
	private void toggleVisible(MenuElement me) 
	{
		MenuElement[] menu = me.getSubElements();
		
		for (int i = 0; i < menu.length; i++) 
		{
			if (menu[i] instanceof JCheckBoxMenuItem) 
			{
				JCheckBoxMenuItem item = (JCheckBoxMenuItem)menu[i];
				String name = (String)item.getClientProperty("name");
				item.setSelected(findPortlet(name) != null);
			}
		}
	}
	
	//ActionNames
	private void createActions() 
	{
		summaryPanel.getActionMap().put( 
				"iss.menu.view.refresh",
				new BlockableTabAppAction(context) 
				{
					public void actionPerformed(ActionEvent e)
					{
						refresh();
					}
				}
		);
		summaryPanel.getActionMap().put( 
				"iss.menu.view.cancel",
				new CancelTabAction(context.getWindowContext()));

	}
	
	
	public void configChanged(String key) 
	{
		// When the portlet selection changes, the portlets are rebuilt. When the time format
		// changes, every portlet is refreshed so that times are shown in the new format.
		if (key.equals("/iss/console/summary/portlets")) 
		{
			rebuildPortlets();
		}
		else if(key.equals("/iss/console/base/time/@format"))
		{
			for(Portlet portlet:(LinkedList<Portlet>)portlets)
			{
				refreshPortlet(portlet);
			}
		}
	}
	
	/**
	 * @see net.talvomex.rssp.console.RightHandContentController#getView()
	 */
	public JComponent getView() 
	{
		return summaryPanel;
	}

	
	/**
	 * @see net.talvomex.rssp.console.RightHandContentController#refresh()
	 */
	public void refresh()
	{
	  // This passes the shared EMPTY_LIST instance, which refresh(List) checks by identity to mean
	  // "all portlets". A different empty list does not mean "all"; it means "nothing to do".
	  refresh(Collections.EMPTY_LIST);
	}
	
	/**
	 * Shows the no-portlet panel when no portlets are selected; otherwise sets
	 * the portlets to a busy state on a separate thread and refreshes the given
	 * portlets, or all of them when the list is empty.
	 * @see PortletPanel#setBusy(boolean)
	*/
	public void refresh(List portletList) 
	{
		ManagedObject obj = getCurrentManagedObject();
		
		if ( portlets.size() == 0)
		{
			updateStatusBar();
			configLabel.setAction(new ConsoleOptionsAction(context.getWindowContext(),SummaryConfigForm.class));
			cardLayout.show(summaryPanel,NOPORTLET_SUMMARY_PANEL);
		}
		else
		{
			cardLayout.show(summaryPanel,SITE_SUMMARY_PANEL);

			if (portletList != Collections.EMPTY_LIST && portletList.size() <= 0)
			{
				return;//nothing to do...
			}
			
			// The permission check uses obj, but the choice of message below uses the
			// currentManagedObject field.
			if (context.isPermissionGranted(PermissionUtil.READ_GROUP,obj ) == false) 
			{
				if ( ( currentManagedObject instanceof UngroupedNode) == false &&
						( currentManagedObject instanceof SiteRangeNode) == false  )
				{
					context.showAccessDenied(PermissionUtil.READ_GROUP);	
				}
				else
				{
					context.showAccessDenied(PermissionUtil.MANAGE_UNGROUPED);
				}
				return;
			}

			AsynchronousTransaction transaction = AsynchronousTransaction.createEmptyTransaction(context);
			transaction.executeCall(context.getCurrentSite(), new AsynchronousCall() 
			{
				public Object execute() throws Exception 
				{
					// Every portlet is first marked busy. The ones that are not refreshed are then
					// cleared again in the else branch below.
					setBusyPortlets(true);
					
					Iterator i = portlets.iterator();
					while (i.hasNext()) 
					{
						Portlet portlet = (Portlet)i.next();
						// refresh only the requested portlets, or all of them
						// when no particular portlets were requested
						if(   (portletList != Collections.EMPTY_LIST &&
								portletList.contains(portlet.getName())) ||
								(portletList ==  Collections.EMPTY_LIST ))
						{
							refreshPortlet(portlet);
						}
						else
						{
							portlet.getView().setBusy(false);
						}
					}
					
					return null;
				}
				
				public void updateUI(Object result) 
				{
				}
				
				public void onException(Throwable e) 
				{
					SummaryContentController.this.context.showError(
							e.getMessage(),
							e);
				}
			});
		}
	}
	
	/**
	 * @see net.talvomex.rssp.console.RightHandContentController#clear()
	 */
	public void clear() 
	{
		Iterator i = portlets.iterator();
		
		while(i.hasNext()){
			Portlet portlet = (Portlet)i.next();
			portlet.clear();
		}
	}

	public boolean updateOnGroupChange() 
	{
		return Boolean.parseBoolean(context.getConfig("/iss/console/summary/updateContent/@groupChange", "true"));
	}

	private void setBusyPortlets(boolean isBusy) 
	{
		Iterator i = portlets.iterator();
		while (i.hasNext()) 
		{
			Portlet portlet = (Portlet)i.next();
			portlet.getView().setBusy(isBusy);
		}
	}
	
	/**
	 * iterates the list of portlets and it adds the portlet menu which will
	 * reconfigure the active portlets on the summary page
	 * @see net.talvomex.rssp.console.RightHandContentController#populateActionMenu(javax.swing.JMenu)
	 */
	public boolean populateActionMenu(JMenu actionMenu) 
	{
		List available = getPortletsInternalConfigElement().getAvailablePortletNames();
		Iterator avIt = available.iterator();
		while (avIt.hasNext()) 
		{
			String name = (String) avIt.next();
			JCheckBoxMenuItem menuItem = createPortletMenuOption(name);
			actionMenu.add(menuItem);
		}
		
		return true;
	}
	
	public AsynchronousCall getAsychCallForPortlet(Portlet portlet, ManagedObject obj)
	{
		if ( obj instanceof GroupNode)
		{
			return portlet.getGroupRefresh(context, (GroupNode)obj, isRecursionOn() );
		}
		else if ( obj instanceof SiteRangeNode)
		{
			return portlet.getSiteRangeRefresh(context, (SiteRangeNode)obj, isRecursionOn() );
		}
		else if ( obj instanceof UngroupedNode)
		{
			return null;
		}
		else if ( obj instanceof SiteNode)
		{
			return portlet.getSiteRefresh(context, (SiteNode)obj,  isRecursionOn());
		}
		else
		{
			return null;
		}
	}
	
	public void dispose()
	{
		siteSummaryPanel.removeMouseListener(mouseAdapter);
	}
	

	public void setViewStateFrom(NavigationObject obj)
	{
	}
	
	public NavigationObject getCurrentViewOnScreen()
	{
		return new SummaryViewNavObject();
	}
	
	public void removePortlet(String name) 
	{
		PortletsConfigElement  configElement = getPortletConfigElement();
		
		List selectedPortlets = configElement.getSelectedPortletNames();
		selectedPortlets.remove(name);
		configElement.setSelectedPortletNames(selectedPortlets.iterator());
		context.setConfigObject(configElement.getKey(), configElement);
	}
	

	
	public void addPortlet(String name) 
	{
		PortletsConfigElement  configElement = getPortletConfigElement();
		List selectedPortlets = configElement.getSelectedPortletNames();
		selectedPortlets.add(name);
		
		configElement.setSelectedPortletNames(selectedPortlets.iterator());
		context.setConfigObject(configElement.getKey(), configElement);
		
	}

	public void actionPerformed(ActionEvent e) 
	{
		siteSummaryPanel.repaint();
	}

	
	public void updateStatusBar()
	{
		super.updateStatusBar();
	}
	
	/**
	 * Executes a refresh for a particular portlet
	 * @param portlet
	 */
	public void refreshPortlet(final Portlet portlet) 
	{
		context.executeAsynchronous( new AsynchronousCall()
		{
			public Object execute() throws Exception
			{
				// The timer fires every 77 ms and calls actionPerformed, which repaints
				// siteSummaryPanel to animate the busy state while the call runs.
				final Timer animationTimer = new Timer(77,SummaryContentController.this);
				try
				{
					animationTimer.start();
					
					portlet.getView().setBusy(true);
					portlet.getView().setCancelled(false);
					
					AsynchronousCall call = SummaryContentController.this.getAsychCallForPortlet(portlet,
							SummaryContentController.this.getCurrentManagedObject());
					
					if ( call != null)
					{
						// The call runs on this worker thread. Only updateUI and clearing the busy
						// flag are moved to the event dispatch thread.
						final Object obj  = call.execute();
						final AsynchronousCall theCall = call;
						
						SwingUtilities.invokeLater(new Runnable() 
						{
							public void run() 
							{
								theCall.updateUI(obj);
								portlet.getView().setBusy(false);
							}
						}
						);
					}
					else
					{
						portlet.getView().setBusy(false);
					}
				}
				finally
				{
					// The timer is stopped even if the call throws.
					animationTimer.stop();
				}
				return null;
			}

			public void updateUI(Object result)
			{
			}
			
			public void onException(Throwable e)
			{
				portlet.getView().setBusy(false);
				SummaryContentController.this.context.showError(
						e.getMessage(),
						e);
			}
		}
		);
	}
	
	/**
	 * This is a Spring implementation that reacts to changes in the 
	 * size of the underlying Component.
	 */
	static class WidthSpring extends Spring
	{
		Component comp;
		
		public WidthSpring(Component comp)
		{
			this.comp = comp;
		}
		
		public int getMinimumValue() 
		{
			return comp.getSize().width;
		}

		public int getPreferredValue() 
		{
			return comp.getSize().width;
		}

		public int getMaximumValue() 
		{
			return comp.getSize().width;
		}
		
		public int getValue() 
		{
			return comp.getSize().width;
		}
		
		public void setValue(int value) {}
	}

}
