/*
 * Shows a property sheet page reporting whether the single selected agent has a sensor identity.
 * The constructor takes the first focused object as the Agent and creates an empty panel. refresh
 * runs a remote lookup through the context. It fetches the full SensorInfo by component ID, then
 * the identity object by the sensor GUID. The result goes into the shared identity field, which
 * the UI step reads to show a good or bad watermark message. Nothing on the page is editable, so
 * save does nothing and changes always count as saved.
 */
package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

import org.jdom.Element;

public class AgentIdentityPropertySheetContentController extends PropertySheetContentController	
{
	Agent agent;
	/**
	 * Written by refresh's execute step and read by its updateUI step; null means no identity was
	 * returned.
	 */
	Object identity;
	JPanel mainPanel;
	
	private static final String PK_AGENT_IDENTITY_TITLE = "iss.properties.agentIdentity.title"; 
	private static final String PK_AGENT_IDENTITY_GOOD = "iss.properties.agentIdentity.good";
	private static final String PK_AGENT_IDENTITY_BAD = "iss.properties.agentIdentity.bad";
	
	/**
	 * @see PropertySheetContentController#PropertySheetContentController(String, TabContext, List, Element)
	 */
	public AgentIdentityPropertySheetContentController(String factoryName, TabContext context, List focusedObjects, Element propertyTabDef)
	{
		super(factoryName, context, focusedObjects, propertyTabDef);
		// The first focused object must be an Agent and the list must not be empty, or
		// construction throws.
		agent = (Agent)focusedObjects.get(0);
		buildUI();
		
	}
	
	/**
	 * @see PropertySheetContentController#initTitle()
	 */
	protected void initTitle() 
	{
		super.initTitle();
		// Falls back to the identity title only when the superclass left no title.
		if (title==null)
			title = I18n.getInstance().getI18n(PK_AGENT_IDENTITY_TITLE);
	}
	
	/**
	 * @see PropertySheetContentController#initIcon()
	 */
	protected void initIcon() 
	{
		super.initIcon();
		// Falls back to the certificate warning icon only when the superclass set none.
		if (icon==null)
			icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_CERT_WARN);
	}
	
	protected void buildUI()
	{
		// Stays empty until a successful refresh adds the message panel.
		mainPanel = new JPanel(new BorderLayout(10, 10));
	}
	
	/**
	 * @see PropertySheetContentController#createActions()
	 */
	protected void createActions() 
	{
		
	}
	
	/**
	 * @see PropertySheetContentController#save()
	 */
	public void save() {
	}
	
	/**
	 * @see PropertySheetContentController#areChangesSaved()
	 */
	protected boolean areChangesSaved() 
	{
		// The page edits nothing, so nothing is ever pending.
		return true;
	}
	
	/**
	 * @see PropertySheetContentController#getView()
	 */
	public JComponent getView() 
	{
		return mainPanel;
	}
	
	/**
	 * @see PropertySheetContentController#refresh()
	 */
	public void refresh() 
	{
		context.executeAsynchronous( new AsynchronousCall() 
			{
				public Object execute() throws Exception
				{
					// Lookups run only with exactly one selection. Otherwise FALSE is returned and
					// updateUI leaves the panel as it is.
					if (focusedObjects.size()==1)
					{
						CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class, true);
						// The full SensorInfo is fetched because it carries the GUID the identity
						// lookup needs.
						SensorInfo sensorInfoFull = commandBroker.getSensorInfo(new Integer(agent.getComponentId().intValue()));
						identity = commandBroker.getSensorIdentityObject(sensorInfoFull.getSensorGuid() );
						return Boolean.TRUE;
					}
					else
						return Boolean.FALSE;
				}

				public void updateUI(Object result)
				{
					// The result is the Boolean returned by execute; FALSE skips all UI changes.
					if ( ((Boolean)result).booleanValue() )
					{
						// Old content is removed first so repeated refreshes do not stack panels.
						// The panel is revalidated and repainted after the new content is added.
						mainPanel.removeAll();
						JPanel panel = null;
						// A non-null identity gets the check mark message; a null one gets the
						// alert message.
						if (identity!=null)
						{
							String title = I18n.getInstance().getI18n(PK_AGENT_IDENTITY_TITLE);
							String message = I18n.getInstance().getI18n(PK_AGENT_IDENTITY_GOOD);
							ImageIcon imageIcon = ImageManager.getInstance().getImage("WM_checkMark.png");
							panel = WatermarkMessagePanel.baseMessagePanel(title, message, imageIcon);
						}
						else
						{
							String title = I18n.getInstance().getI18n(PK_AGENT_IDENTITY_TITLE);
							String message = I18n.getInstance().getI18n(PK_AGENT_IDENTITY_BAD);
							ImageIcon imageIcon = ImageManager.getInstance().getImage("WM_genericAlert.png");
							panel = WatermarkMessagePanel.baseMessagePanel(title, message, imageIcon);
						}
						mainPanel.add(panel, BorderLayout.CENTER);
						mainPanel.revalidate();
						mainPanel.repaint();
					}
				}

				public void onException(Throwable e)
				{
					// Remote or lookup failures are shown as an error, and the panel keeps its
					// previous content.
					context.showError(e);
				}
		});
	}

	public NavigationObject getCurrentViewOnScreen()
	{
		// Lets navigation history rebuild this page for the same definition and selection.
		return new AgentIdentityPropertySheetNavObject(getFactoryName(), propertySheetDef, focusedObjects); 
	}
	
	public void populateToolbar(ViewToolBar viewSpecificToolbar) 
	{
		
	}
}
