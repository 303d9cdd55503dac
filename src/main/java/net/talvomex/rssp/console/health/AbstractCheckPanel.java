/*
 * Builds a collapsible panel for one health check result, taking its title, short description,
 * status text and remedy from a HealthProperties lookup keyed by the result's key, subkey and
 * state. The constructor stores the result and context, sets the title and then builds the header
 * links. Those links enable, disable or configure triggers, and they appear only when the check
 * entity has a threshold. Their actions are found through the active content controller, which
 * must be a PropertiesContentController holding a HealthSummaryPropertySheetContentController.
 * Subclasses build their bodies from the bold label helpers, the remedy link and decorate.
 */
package net.talvomex.rssp.console.health;

import java.awt.Color;
import java.awt.Font;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.health.collapsible.CollapsiblePanel;
import net.talvomex.rssp.console.health.collapsible.CollapsiblePanelHeader;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.console.properties.PropertiesContentController;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthStatusState;

public class AbstractCheckPanel extends CollapsiblePanel
{
	/**
	 * Shared by every label made through createBoldLabel; it is static and not final, so
	 * reassigning it changes labels in all panels created afterwards.
	 */
	protected static Font font = new Font("SansSerif", Font.BOLD, 12);

	private HealthCheckState state;

	/**
	 * Most text getters delegate to this, so it must be assigned before anything reads titles or
	 * descriptions.
	 */
	private HealthProperties healthProperties;

	private Icon icon;

	private TabContext context;

	private Properties i18n;

	private HealthCheckResult result;

	public AbstractCheckPanel(HealthCheckResult result, Properties i18n,
			Icon icon, TabContext context)
	{
		// The superclass constructor receives the icon and state before any field of this class is
		// assigned.
		super(icon, result.getState());
		healthProperties = new HealthProperties(i18n, result.getKey(), result
				.getSubKey(), result.getState().toString());
		this.icon = icon;
		this.state = result.getState();
		this.context = context;
		this.i18n = i18n;
		this.result = result;

		// This depends on healthProperties being set above; moving the assignment below this call
		// would make getTitle throw a NullPointerException.
		setTitle(getTitle());
		// This runs last because it reads result and context, both assigned above.
		createCustomHeaderPanel();
	}

	public TabContext getContext()
	{
		return context;
	}

	public Icon getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return healthProperties.getTitle();
	}

	public String getShortDesc()
	{
		return healthProperties.getShortDesc();
	}

	public String getResultDesc()
	{
		// Unclassified results skip the property lookup and show a generic unknown-status string.
		if (state.equals(HealthCheckState.Unclassified))
		{
			return I18n.getInstance().getI18n("iss.health.status.unknown");
		}
		return healthProperties.getStatus();
	}

	public String getRemedy()
	{
		return healthProperties.getRemedy();
	}

	public boolean shouldShowRemedy()
	{
		// The remedy is offered only when the help action maps the remedy text to a help topic.
		return getHelpAction().isHelpTopicMapped();
	}

	public boolean shouldShowStatus()
	{
		// Because && binds tighter than ||, this reads as (not Informational and status not
		// default) or Unclassified; an Informational result with a custom status gives false, and
		// an Unclassified one always gives true.
		return (state != HealthCheckState.Informational
				&& !healthProperties.isDefaultValue(".status") || state == HealthCheckState.Unclassified);
	}

	/**
	 * This method returns the value of the key if there is a non-empty
	 * property for it. Otherwise it returns the key itself.
	 */
	protected String getKeyOrProperty(String key)
	{
		String property = healthProperties.getProperty(key);
		// Missing and empty properties both fall back to the key, so getKeyOrProperty("a.b") with
		// no such property returns "a.b".
		if (property == null || property.equals(""))
		{
			property = key;
		}
		return property;
	}

	protected JLabel createCheckTitleLabel()
	{
		return createBoldLabel(I18n.getInstance().getI18n(
				"iss.health.check.title"));
	}

	/**
	 * This panel will put the links to enable or disable triggers in the
	 * header of the health status check panel.
	 */
	protected void createCustomHeaderPanel()
	{
		JPanel customHeaderPanel = new JPanel();
		customHeaderPanel.setLayout(new BoxLayout(customHeaderPanel,
				BoxLayout.X_AXIS));
		customHeaderPanel.setOpaque(false);

		// The enable/disable link needs only a threshold, but the configure link also needs the
		// threshold not to be ignored.
		if (shouldShowEnableLink())
		{
			customHeaderPanel.add(createEnableThresholdLink());
		}
		if (shouldShowConfigureLink())
		{
			// The strut is added only when an enable link precedes it, so a lone link has no
			// leading gap.
			if (customHeaderPanel.getComponentCount() > 0)
			{
				customHeaderPanel.add(Box.createHorizontalStrut(5));
			}
			customHeaderPanel.add(createConfigureLink());
		}

		// With no links the header keeps whatever custom component it already had.
		if (customHeaderPanel.getComponentCount() > 0)
		{
			setHeaderCustomComponent(customHeaderPanel);
		}
	}

	protected boolean shouldShowConfigureLink()
	{
		// Casts the result's entity to HealthCheckEntity, so any other entity type throws
		// ClassCastException here.
		HealthCheckThreshold threshold = ((HealthCheckEntity) result
				.getHealthEntity()).getThreshold();
		return threshold != null && !threshold.isIgnore();
	}

	protected boolean shouldShowEnableLink()
	{
		HealthCheckThreshold threshold = ((HealthCheckEntity) result
				.getHealthEntity()).getThreshold();
		return threshold != null;
	}

	protected HyperlinkLabel createConfigureLink()
	{
		return new HyperlinkLabel(I18n.getInstance().getI18n(
				"iss.properties.healthSummary.configTriggers.configure"),
				createThresholdsAction());
	}

	protected HyperlinkLabel createEnableThresholdLink()
	{
		HealthCheckThreshold threshold = ((HealthCheckEntity) result
				.getHealthEntity()).getThreshold();
		// Never null when called from createCustomHeaderPanel, because shouldShowEnableLink
		// already requires a threshold.
		if (threshold == null)
		{
			return null;
		}
		else if (threshold.isIgnore())
		{
			// An ignored threshold gets an enable link that builds its action with true; an active
			// one gets a disable link built with false.
			return new HyperlinkLabel(I18n.getInstance().getI18n(
					"iss.properties.healthSummary.configTriggers.enable"),
					createIgnoreAction(true));
		}
		else
		{
			return new HyperlinkLabel(I18n.getInstance().getI18n(
					"iss.properties.healthSummary.configTriggers.disable"),
					createIgnoreAction(false));
		}
	}

	protected IgnoreHealthTriggersAction createIgnoreAction(boolean willEnable)
	{
		// Returns null when the active controller is not a PropertiesContentController or holds no
		// health controller, and the link is then built with that null action.
		ContentController controller = getContext()
				.getActiveContentController();
		if (controller instanceof PropertiesContentController)
		{
			HealthSummaryPropertySheetContentController health = (HealthSummaryPropertySheetContentController) ((PropertiesContentController) controller)
					.getControllerOfType(HealthSummaryPropertySheetContentController.class);
			if (health != null)
			{
				HealthCheckThreshold threshold = ((HealthCheckEntity) result
						.getHealthEntity()).getThreshold();

				return new IgnoreHealthTriggersAction(context
						.getWindowContext(), health, health
						.getSensorInfo(), result, threshold, willEnable);
			}
		}
		return null;
	}

	protected HealthTriggersAction createThresholdsAction()
	{
		ContentController controller = getContext()
				.getActiveContentController();
		if (controller instanceof PropertiesContentController)
		{
			HealthSummaryPropertySheetContentController health = (HealthSummaryPropertySheetContentController) ((PropertiesContentController) controller)
					.getControllerOfType(HealthSummaryPropertySheetContentController.class);
			if (health != null)
			{
				HealthCheckThreshold threshold = ((HealthCheckEntity) result
						.getHealthEntity()).getThreshold();

				// Unlike the ignore action, this also passes the check title and the sensor's i18n
				// bundle.
				return new HealthTriggersAction(context.getWindowContext(),
						health, health.getSensorInfo(), result, threshold,
						healthProperties.getTitle(), i18n);
			}
		}
		return null;
	}

	protected JLabel createStatusTitleLabel()
	{
		return createBoldLabel(I18n.getInstance().getI18n(
				"iss.health.status.title"));
	}

	protected JLabel createRemedyTitleLabel()
	{
		return createBoldLabel(I18n.getInstance().getI18n(
				"iss.health.remedy.title"));
	}

	protected HyperlinkLabel createRemedyLink()
	{
		HyperlinkLabel hlabel = new HyperlinkLabel(chooseRemedyTextLabel(),
				getHelpAction());
		hlabel.setOpaque(false);

		return hlabel;
	}

	protected HelpStandardDialog getHelpAction()
	{
		// The help topic is looked up by the runtime subclass and the remedy text.
		return (HelpStandardDialog) getContext().getHelpAction(getClass(),
				getRemedy());
	}

	protected String chooseRemedyTextLabel()
	{
		// Healthy checks get their own link text; every other status shares one text.
		if (HealthStatusState.Healthy.equals(state.getStatusState()))
		{
			return I18n.getInstance().getI18n(
					"iss.health.remedy.linktext.healthy");
		}

		return I18n.getInstance().getI18n(
				"iss.health.remedy.linktext.otherstates");
	}

	public static JLabel createBoldLabel(String text)
	{
		JLabel boldLabel = new JLabel(text);
		boldLabel.setFont(font);

		return boldLabel;
	}

	/**
	 * A Healthy status collapses the panel and any other status expands it.
	 */
	protected void setExpanded(HealthCheckResult result)
	{
		if (result.getState().getStatusState().equals(HealthStatusState.Healthy))
		{
			setExpanded(false);
		}
		else
		{
			setExpanded(true);
		}
	}

	/**
	 * This method draws a border around the passed JComponent
	 */
	protected void decorate(JComponent component)
	{
		// Outer 11-pixel light gray line around an inner etched border, set on a white background.
		Border coloredBorder = BorderFactory.createLineBorder(
				CollapsiblePanelHeader.LIGHT_GRAY, 11);
		Border border = BorderFactory.createCompoundBorder(coloredBorder,
				BorderFactory.createEtchedBorder());
		component.setBorder(border);
		component.setBackground(Color.WHITE);

	}

}
