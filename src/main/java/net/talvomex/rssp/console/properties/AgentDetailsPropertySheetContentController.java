package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

import org.jdom.Element;

/**
 * Read-only property sheet listing the details of the selected agent (name, type, status,
 * versions, ports, event collector...) as attribute and value rows, with a button that shows the
 * agent's log.
 */
public class AgentDetailsPropertySheetContentController extends PropertySheetContentController
{
	SensorInfo sensorInfo;
	JPanel mainPanel;
	AgentDetailsTableModel tableModel;

	/**
	 * @see PropertySheetContentController#PropertySheetContentController(String, TabContext, List, Element)
	 */
	public AgentDetailsPropertySheetContentController(String factoryName, TabContext context, List focusedObjects, Element propertyTabDef)
	{
		super(factoryName, context, focusedObjects, propertyTabDef);
		// Only the first focused object is shown; refresh loads it only when exactly one object is
		// selected.
		sensorInfo = (SensorInfo)focusedObjects.get(0);
		buildUI();
	}

	protected void initIcon()
	{
		super.initIcon();
		// The details icon is the fallback when the sheet definition names none.
		if (icon==null)
			icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_AGENT_DETAILS);
	}

	protected void buildUI()
	{
		tableModel = new AgentDetailsTableModel(null);
		JTable table = new JTable(tableModel);
		table.getTableHeader().setReorderingAllowed(false);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(new JButton(new ViewAgentLogsAction(I18n.getInstance().getI18n("iss.properties.agentDetails.logs"), context, sensorInfo)));

		mainPanel = new JPanel(new BorderLayout(10, 10));
		mainPanel.add(new BorderlessScrollPane(table), BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	}

	protected void createActions()
	{
	}

	public void save() {
	}

	/**
	 * The sheet is read-only, so there is never anything to save.
	 */
	protected boolean areChangesSaved()
	{
		return true;
	}

	public JComponent getView()
	{
		return mainPanel;
	}

	/**
	 * Reads the agent and its component record from the server and shows them.
	 */
	public void refresh()
	{
		context.executeAsynchronous( new AsynchronousCall()
			{
				private SensorInfo sensorInfoFull;

				public Object execute() throws Exception
				{
					CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class, true);
					int componentId = sensorInfo.getComponentId().intValue();
					sensorInfoFull = commandBroker.getSensorInfo(new Integer(componentId));
					for (IssComponentDAO component : commandBroker.getAllComponents())
					{
						if (component.getComponentID() == componentId)
						{
							return component;
						}
					}
					return null;
				}

				public void updateUI(Object result)
				{
					// An agent without a component record has no details to show.
					if (result != null)
					{
						tableModel.updateComponentInfo((IssComponentDAO)result, sensorInfoFull, null);
					}
				}

				public void onException(Throwable e)
				{
					context.showError(e);
				}
		});
	}

	public NavigationObject getCurrentViewOnScreen()
	{
		return new AgentDetailsPropertySheetNavObject(getFactoryName(), propertySheetDef, focusedObjects);
	}

	public void populateToolbar(ViewToolBar viewSpecificToolbar)
	{
	}
}
