/*
 * Builds the report-parameter page: each visible parameter's component goes onto a tab chosen by
 * its group, and the page checks them and reacts to tab changes. Parameters with the same non-null
 * group share a tab; those with no group each get their own. Components are kept in a map by
 * parameter name for lookup. verify runs tab by tab and switches to the first tab whose component
 * fails. Showing a tab calls componentShown on that tab's components.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class ReportParameters extends AbstractReportParameters implements ChangeListener 
{
	private JTabbedPane tabbedPane;
	private ReportTemplate template;
	private TabContext context;
	/**
	 * Keyed by parameter name, so a later parameter with the same name replaces the earlier entry
	 * in the map, though both stay on their tabs.
	 */
	private Map<String, ParameterComponent> parameterComponentMap;
	
	public ReportParameters(ReportSettings settings, ReportTemplate template, TabContext context)
	{
		this.template = template;
		this.context = context;
		
		// A 5-pixel margin on every side around one filling cell, which the tabbed pane occupies
		// as "1, 1".
		double[][] sizes = new double[][] { {5, TableLayout.FILL, 5}, {5, TableLayout.FILL, 5 }  };
		
		setLayout(new TableLayout(sizes));
		
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(this);
		
		parameterComponentMap = new HashMap<String, ParameterComponent>();
		
		for(ReportParameter parameter : settings.getParameters())
		{
			// Hidden parameters get no component and are missing from the map. A parameter whose
			// getParameterComponent throws is reported and skipped, and building continues with
			// the next.
			if (!parameter.isHidden())
			{
				try
				{
					ParameterComponent comp = parameter.getParameterComponent();
					
					if (comp != null)
					{
						addParameterComponent(comp, parameter);
						// Added even if building the component's UI failed, because TabComponent
						// catches its own exceptions.
						parameterComponentMap.put(parameter.getName(), comp);
					}
				}
				catch(Exception e)
				{
					context.showError(e);
				}
			}
		}
		
		add(tabbedPane, "1, 1");
	}
	
	public ParameterComponent getParameterComponent(String name)
	{
		if (parameterComponentMap.containsKey(name))
		{
			return parameterComponentMap.get(name);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Tells each component on the newly selected tab that it is shown. This assumes every tab is a
	 * TabComponent and that a tab is selected.
	 */
	public void stateChanged(ChangeEvent e)
	{
		TabComponent tabComponent = (TabComponent)tabbedPane.getSelectedComponent();
		
		for(ParameterComponent parameterComponent : tabComponent.getParameterComponents())
		{
			parameterComponent.componentShown(context);
		}
	}
	
	public Icon getIcon()
	{
		return ImageManager.getInstance().getLargeIcon(ImageManager.ICON_REPORT_PARAMETERS);
	}
	
	public String getTitle()
	{
		return I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.ReportParameters.ReportParameters");
	}
	
	/**
	 * Checks tabs in display order and, within a tab, components in the order they were added. It
	 * stops at the first failure and selects that tab so the user sees the problem.
	 */
	public boolean verify()
	{
		for(int index = 0; index < tabbedPane.getTabCount(); index++)
		{
			TabComponent tabComponent = (TabComponent)tabbedPane.getComponentAt(index);
			
			for(ParameterComponent parameterComponent : tabComponent.getParameterComponents())
			{
				if (!parameterComponent.verify(context))
				{
					tabbedPane.setSelectedIndex(index);
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Puts the component on the first tab with the same non-null group; otherwise it opens a new
	 * tab. The new tab's title is the localized group name, or the parameter name if there is no
	 * group, looked up through the template in the repository's report-template directory.
	 */
	private void addParameterComponent(ParameterComponent component, ReportParameter parameter)
	{
		for(int index = 0; index < tabbedPane.getTabCount(); index++)
		{
			TabComponent tabComponent = (TabComponent)tabbedPane.getComponentAt(index);
			String parameterGroup = tabComponent.getParameterGroup();
			
			if (parameterGroup != null && parameterGroup.equals(parameter.getGroup()))
			{
				tabComponent.addParameterComponent(component);
				return;
			}
		}
		
		TabComponent tabComponent = new TabComponent(parameter.getGroup(), component);

		File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
		String tabTitle = (parameter.getGroup() != null) ? template.getI18n(parameter.getGroup(), templateDirectory) : template.getI18n(parameter.getName(), templateDirectory);
		tabbedPane.addTab(tabTitle, tabComponent);
	}
	
	class TabComponent extends BorderlessScrollPane
	{
		/**
		 * Overriding scrollRectToVisible with no body keeps the viewport from jumping when a child
		 * takes focus.
		 */
		private JPanel panel = new JPanel()
		{
			/**
			 * Disables auto-scrolling of the viewport.
			 * 
			 * @param r The rectangle to ignore.
			 */
			public void scrollRectToVisible(Rectangle r)
			{
				// Intentionally Blank
			}
		};
		private String parameterGroup;
		private List<ParameterComponent> parameterComponents = new ArrayList<ParameterComponent>();
		
		public TabComponent(String parameterGroup, ParameterComponent component)
		{
			this.parameterGroup = parameterGroup;
			
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			addParameterComponent(component);
			
			setViewportView(panel);
		}
		
		public String getParameterGroup()
		{
			return parameterGroup;
		}
		
		/**
		 * Builds the child's UI with the outer template and context and left-aligns it in the
		 * vertical stack. It records the component only if building succeeded, so verify and
		 * stateChanged never see a component that failed to build.
		 */
		public void addParameterComponent(ParameterComponent component)
		{
			try
			{
				if (getComponentCount() > 0)
				{
					panel.add(Box.createVerticalStrut(10));
				}
				
				JComponent comp = component.getComponent(template, context);
				
				comp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				panel.add(comp);
				
				parameterComponents.add(component);
			}
			catch(Exception e)
			{
				context.showError(e);
			}
		}
		
		public List<ParameterComponent> getParameterComponents()
		{
			return parameterComponents;
		}
		
		/**
		 * Adds vertical glue under the stacked components when the tab is displayed, so they sit
		 * at the top instead of being spread out.
		 */
		public void addNotify()
		{
			panel.add(Box.createVerticalGlue());
			super.addNotify();
		}
	}
	
	/**
	 * Standalone window that tries out a box layout of a labelled field, a strut, a text area and
	 * coloured glue; the page above does not use it.
	 */
	public static void main(String[] args)
	{
		JPanel outPanel = new JPanel();
		outPanel.setLayout(new BoxLayout(outPanel, BoxLayout.Y_AXIS));
		
		JPanel inPanel = new JPanel();
		double[][]sizes = new double[][]{{TableLayout.PREFERRED, 10, TableLayout.FILL}, {TableLayout.PREFERRED}};
		inPanel.setLayout(new TableLayout(sizes));
		inPanel.add(new JLabel("test"), "0, 0");
		inPanel.add(new JTextField("fooobar"), "2, 0");
		inPanel.setBorder(BorderFactory.createLineBorder(Color.red));
		outPanel.add(inPanel);
		
		outPanel.add(Box.createVerticalStrut(10));
		
		outPanel.add(new JTextArea());
		
		JComponent vglue = (JComponent)Box.createGlue();
		vglue.setBackground(Color.green);
		vglue.setBorder(BorderFactory.createLineBorder(Color.yellow));
		
		outPanel.add(vglue);
		
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(outPanel);
		frame.pack();
		frame.setVisible(true);
	}
}
